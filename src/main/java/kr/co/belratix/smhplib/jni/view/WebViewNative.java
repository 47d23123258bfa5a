/*
 * Wraps an Android WebView around a native peer whose address arrives in the constructor and is
 * passed back on every JNI call. loadUrl sorts URLs by kind. For file URLs it keeps the query for
 * page script and strips it from the URL. PDFs go to a remote viewer, video files go to an
 * external player watched by a polling runnable, and rtsp streams play in an overlaid SurfaceView.
 * All other URLs load in the WebView. Link clicks and alerts are handed to the native peer first,
 * and pop-up windows open in a full-screen dialog.
 */
package kr.co.belratix.smhplib.jni.view;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;

public class WebViewNative extends WebView implements NativeViewInterface {
    private final static String TAG = "WebViewNative";
    private final static boolean DEBUG = false;

    /**
     * Address of the native peer, where 0 means there is none. Each native call here is made only
     * after its pointer has been checked to be non-zero.
     */
    private long m_lNativePointer;

    private Uri localUri = null;

    public WebViewNative(Context context, long lNativePointer) {
        super(context);

        m_lNativePointer = lNativePointer;
        // 태그에 C++ 포인터를 셋팅한다.
        setTag(m_lNativePointer);

        WebSettings setting = getSettings();
        setting.setJavaScriptEnabled(true);

        // Local Storage 사용 여부, True로 설정하면 html5 local storage 사용할 수 있다.
        setting.setDomStorageEnabled(true);
        setting.setLoadWithOverviewMode(true);

        // 혼합 컨텐츠 로드 차단
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // 쿠키설정
        CookieManager cookie_manager = CookieManager.getInstance();
        cookie_manager.setAcceptCookie(true);	// 쿠키 설정
        cookie_manager.setAcceptThirdPartyCookies(this, true); //타사 쿠키 허용

        // 웹뷰 확대 축소 컨트롤 표시 off
        setting.setDisplayZoomControls(false);

        // 창열기
        setting.setSupportMultipleWindows(true);
        setting.setJavaScriptEnabled(true);
        
        // 이미지 설정
        setting.setLoadsImagesAutomatically(true);
        
        // JavaScript 창열기 지원
        setting.setJavaScriptCanOpenWindowsAutomatically(true);

        setting.setGeolocationEnabled(true);
        setting.setDomStorageEnabled(true);

        setWebViewClient(new WebViewNaiveClient());
        setWebChromeClient(new WebChromeNativeClient(context));

        setVerticalScrollbarOverlay(true);

        // Exposes this object to page JavaScript as "jsinterface". Only methods marked
        // @JavascriptInterface, here querystring(), can be called from script.
        addJavascriptInterface(this, "jsinterface");
        clearCache(true);
        
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Takes focus on touch down or up so that key input reaches this view. Returning false
        // leaves the event to WebView's own handling, so taps and scrolling still work.
        setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (v.hasFocus() == false) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
    }

    /**
     * true copies the JVM "http.agent" property into the settings. false sets an empty string,
     * which WebView treats as a request for its own default user agent.
     */
    public void setUserAgentString(boolean state){
        WebSettings setting = getSettings();
        if (state){
            setting.setUserAgentString(System.getProperty("http.agent"));
        }else{
            setting.setUserAgentString("");
        }
    }

    public void setDisplayZoomControls(boolean b) {
        WebSettings setting = getSettings();
        // Does nothing if the view has no settings object.
        if (setting == null) return;
        setting.setDisplayZoomControls(b);
    }

    public void setUseWideViewPort(boolean useWideViewPort, int scale) {
        WebSettings setting = getSettings();
        setting.setUseWideViewPort(useWideViewPort);
        // The scale is a percentage: 100 shows the page at 100%, and 0 leaves the choice to
        // WebView.
        setInitialScale(scale);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean bAutoOpen) {
        WebSettings setting = getSettings();
        // Logs the requested value before applying it.
        Logger.i(TAG, "setJavaScriptCanOpenWindowsAutomatically Call Success [" + bAutoOpen + "]");
        if(bAutoOpen == true) {
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
        } else {
            setting.setJavaScriptCanOpenWindowsAutomatically(false);
        }
    }

    public void setDomStorageEnabled(boolean bEnable) {
        WebSettings setting = getSettings();
        Logger.i(TAG, "setDomStorageEnabled Call Success [" + bEnable + "]");
        if(bEnable == true) {
            setting.setDomStorageEnabled(bEnable);
        } else {
            setting.setDomStorageEnabled(bEnable);
        }
    }

    /**
     * Approved link targets take this path. It skips loadUrl's file-query and PDF handling and
     * keeps only the video and rtsp routing in openUrl.
     */
    private void directLoadUrl(String url) {
        openUrl(url);
    }

    @Override
    public void fastRelayout() {
        requestLayout();
    }

    /**
     * The transform, opacity, corner, gesture and activity-result hooks of NativeViewInterface
     * have no effect on this view, and getRotate always reports 0.
     */
    @Override
    public void getChildStaticTransformation(
            NativeViewInterface view,
            Transformation t
    ) {
    }

    @Override
	public void setOpacity(float opacity) {
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void setRotate(float rotate) {
    }

    @Override
    public long getNativePointer() {
        return m_lNativePointer;
    }

    @Override
	public float getRotate() {
        return 0;
    }

    @Override
	public void setCornerRadius(float corner) {
    }

    @Override
    public void setCornerRadiusColor(
            float radius, int backgroundColor, int borderColor, int borderWidth) {
    }

    @Override
	public void setStaticTransformationsEnabled(boolean enabled) {
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void setGesture() {
    }

    @Override
    public void removeGesture() {
    }

    @Override
    public void loadUrl(String url) {
        if (url.startsWith("file:///")) {
            localUri = Uri.parse(url);
            int index = url.indexOf("?");

            if (index > 0) {
                url = url.substring(0, index);
            }

            // UTF-8 is a charset every Java runtime must support. If decoding failed anyway, the
            // URL would stay undecoded.
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            localUri = null;
        }

		// Both ".pdf" and its escaped form "%2Epdf" are checked because non-file URLs arrive
		// undecoded. The whole URL is escaped with Uri.encode and passed as the viewer's url
		// parameter, which bypasses openUrl.
		if (url.endsWith("%2Epdf") || url.endsWith(".pdf")) {
			super.loadUrl(String.format("http://docs.google.com/viewer?embedded=true&url=%s", Uri.encode(url)));
		} else {
            openUrl(url);
        }
    }

    private void openUrl(String url) {
        // The suffix checks are case-sensitive, so ".MP4" is loaded by the WebView. HLS ".m3u8"
        // streams are also typed as "video/mp4" for the external player.
        if (url.endsWith("%2Emp4") || url.endsWith(".mp4") || url.endsWith("%2Em3u8") || url.endsWith(".m3u8")) {
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            videoIntent.setDataAndType(Uri.parse(url), "video/mp4");
            getContext().startActivity(videoIntent);
            // Posted instead of run directly, so the first check happens on a later turn of the
            // main loop, after startActivity has returned.
            handler.post(moviePlayerChecker);
        } else if(url.startsWith("rtsp")){
            switchVideoViewer(url);
        } else {
            super.loadUrl(url);
        }
    }

    @JavascriptInterface
    public String querystring() {
        return (localUri != null) ? localUri.getQuery() : "";
    }

    /**
     * Polls the task list while the external player is up. The first sighting calls
     * luanchMoviePlayer once, and each later sighting schedules another check 1000 ms later. When
     * the player is no longer found, returnWebView is called and isFirst is re-armed for the next
     * video.
     */
    Runnable moviePlayerChecker = new Runnable() {
        boolean isFirst = true;

        public void run() {
            boolean byApp = false;

            Context context = getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every task, which are returned most recent first.
            List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(Integer.MAX_VALUE);
            String myPackageName = context.getPackageName();

            // 외부 비디오 플레이어가 실행 중이면 계속 확인하고, 아니면 웹뷰로 복귀한다.
            // Each task is judged by its top activity: since Android 5 the list holds only the app's own
            // tasks, where a player started from here sits on top.
            for (ActivityManager.RunningTaskInfo info : infos) {
                // Reaching one of this app's own tasks first ends the scan with byApp still false,
                // so the player is treated as closed.
                if (myPackageName.equals(info.topActivity.getPackageName())) {
                    break;
                }

                // Only the single player package named here counts as the external player.
                if ("com.sec.android.app.videoplayer".equals(info.topActivity.getPackageName())) {
                    if (isFirst) {
                        isFirst = false;
                        if (0 != m_lNativePointer) {
                            luanchMoviePlayer(m_lNativePointer);
                        } else {
                            Logger.e(TAG, "Native address is null.");
                        }
                    }

                    byApp = true;
                    break;
                }
            }

            if (byApp) {
                handler.postDelayed(moviePlayerChecker, 1000);
            } else {
                isFirst = true;

                if (0 != m_lNativePointer) {
                    returnWebView(m_lNativePointer);
                } else {
                    Logger.e(TAG, "Native address is null.");
                }
            }
        }
    };

    /**
     * Routes link navigation: intent-style schemes go to other apps, and other URLs go to the
     * native peer.
     */
    class WebViewNaiveClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.e(TAG, String.format("%s[%d] url=%s", description, errorCode, failingUrl));
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Logger.i(TAG, String.format("shouldOverrideUrlLoading=%s", url));
            // Whether a hit-test result exists is passed to the native side as bHitTest.
            HitTestResult result = view.getHitTestResult();

            // The intent URI is parsed and given the BROWSABLE category, and its component and
            // selector are cleared. Only apps that match by action, data and category can then
            // receive it. If none resolves, the store page for the intent's package opens instead.
            // Parse or launch errors are only printed.
            if (url.startsWith("intent:") || url.startsWith("samsungpay:")) {
                PackageManager pm = ScreenManager.getPackageManager();
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (pm != null && pm.resolveActivity(intent, 0) != null) {
                        ScreenManager.startActivity(intent);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        ScreenManager.startActivity(marketIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // If the view is not a WebViewNative, or has no native peer, the URL is silently
            // dropped.
            if (view instanceof WebViewNative) {
                WebViewNative webView = (WebViewNative) view;

                if (webView.getNativePointer() != 0) {
                    // The native side decides whether this URL may load. A true answer loads it
                    // through directLoadUrl.
                    if (shouldStartLoad(webView.getNativePointer(), url, (result != null))) {
                        webView.directLoadUrl(url);
                    }
                }
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        }
    }

    // JS alert()를 네이티브 쪽 메시지 처리로 넘긴다.
    class WebChromeNativeClient extends WebChromeClient {
        private Context m_pContext = null;

        public WebChromeNativeClient(Context ctx) {
            m_pContext = ctx;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            Logger.i(TAG, "******* onJsAlert()");

            if(view instanceof WebViewNative) {
                WebViewNative nativeView = (WebViewNative)view;
                // Without a native peer, the alert falls through to the default WebChromeClient
                // handling below.
                long ptrAddress = nativeView.getNativePointer();

                if(ptrAddress != 0) {
                    Logger.d(TAG, "webView.getNativePointer()");

                    // Shown by the native side: the page goes on at once; otherwise the default dialog shows it.
                    if (runJavaScriptAlertPanelWithMessage(ptrAddress, message)) {
                        result.confirm();
                        return true;
                    }
                }
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Logger.i(TAG, "************ onCreateWindow");
            if (isDialog){
                Logger.i(TAG, "************ isDialog");
            }else{
                Logger.i(TAG, "************ not Dialog");
            }
            // The dialog uses the context from ScreenManager, not the one held by this client.
            final Context context = ScreenManager.getStaticContext();
            view.clearFormData();
            final WebView newWebView = new WebView(context);
            newWebView.setBackgroundColor(Color.WHITE);

            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setSupportZoom(true);
            newWebView.getSettings().setBuiltInZoomControls(true);
            newWebView.getSettings().setLoadWithOverviewMode(true);
            newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            newWebView.getSettings().setSupportMultipleWindows(true);

            final Dialog dialog = new Dialog(context);
            // Window features must be requested before setContentView adds content, so this order
            // has to stay.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(newWebView);

            // Widens the dialog window to the full width and height of its parent.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);
            ((WebViewTransport)resultMsg.obj).setWebView(newWebView);
            resultMsg.sendToTarget();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            newWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onCloseWindow(WebView window) {
                    Logger.i(TAG, "******* Dialog onCloseWindow()");
                    dialog.dismiss();
                    super.onCloseWindow(window);
                }
            });


            newWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Handled like the main client's intent links, but the second custom scheme
                    // here is a different one.
                    if (url.startsWith("intent:") || url.startsWith("konacard:")) {
                        PackageManager pm = ScreenManager.getPackageManager();
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            if (pm != null && pm.resolveActivity(intent, 0) != null) {
                                ScreenManager.startActivity(intent);
                            } else {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                                ScreenManager.startActivity(marketIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // Any other link loads in the pop-up itself, with no check by the native peer.
                    view.loadUrl(url);
                    return true;
                }
            });
            return true;
        }



        @Override
        public void onCloseWindow(WebView window) {
            Logger.i(TAG, "******* onCloseWindow()");
            super.onCloseWindow(window);
        }
    }

    /**
     * These are implemented in native code. Each takes the address of the peer the call concerns.
     */
    private native void luanchMoviePlayer(long  nativePointer);
    private native void returnWebView(long  nativePointer);
    private native String nativeGetDescription(long  nativePointer);
    private native boolean runJavaScriptAlertPanelWithMessage(long  nativePointer, String message);
    private native boolean shouldStartLoad(long  nativePointer, String strUrl, boolean bHitTest);

    @Override
    public void setLockScroll(boolean lock) {
        ViewParent parent = getParent();
        // Scroll locking is forwarded to a native-backed parent. Under any other parent, or with
        // no parent, the call has no effect.
        if(parent != null && parent instanceof NativeViewInterface) {
            NativeViewInterface nativeView = (NativeViewInterface)parent;
            nativeView.setLockScroll(lock);
        }
    }

    /**
     * The rtsp overlay currently shown, if any. A new stream replaces the reference without
     * touching the old view.
     */
    private VideoSurfaceView surfaceView = null;
    /**
     * This view must be attached to a ViewGroup parent. The overlay is added to that parent with
     * this view's layout params, and because it is added last it covers this view.
     */
    private void switchVideoViewer(String url) {
        surfaceView = new VideoSurfaceView(getContext());
        surfaceView.url = url;
        ((ViewGroup) getParent()).addView(surfaceView, getLayoutParams());
        // The surface is created only on a later layout pass, so registering the callback after
        // addView still receives surfaceCreated.
        surfaceView.getHolder().addCallback(surfaceView);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Every change of layout params also clears the shown page via clearView.
        clearView();
    }

    /**
     * Plays one rtsp stream for as long as it is attached. Attaching makes it modal and disables
     * the WebView. Back removes it, which undoes the modal state in onDetachedFromWindow and
     * releases the player in surfaceDestroyed.
     */
    class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        MediaPlayer mp;
        String url;

        public VideoSurfaceView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only the key-up of Back is consumed. The key-down and all other keys go on to normal
            // dispatch.
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                ((ViewGroup)getParent()).removeView(this);
                return true;
            }

            return super.dispatchKeyEvent(event);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            // Disables the page underneath while the video covers it. onDetachedFromWindow enables
            // it again.
            WebViewNative.this.setEnabled(false);

            ScreenManager screenMgr = ScreenManager.getInstance();

            // Without a ScreenManager instance, only the WebView's enabled state changes.
            if (screenMgr != null) {
                screenMgr.setOrientationLock(true);
                screenMgr.setPasssKeyEvent(true);
                screenMgr.setModalView(this);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();

            WebViewNative.this.setEnabled(true);

            ScreenManager screenMgr = ScreenManager.getInstance();

            if (screenMgr != null) {
                screenMgr.setOrientationLock(false);
                screenMgr.setPasssKeyEvent(false);
                screenMgr.setModalView(null);
            }
        }

        /**
         * prepare() is synchronous, so this waits on the UI thread until the stream is ready. If
         * it fails, the error is logged, the overlay stays blank, and the half-set-up player is
         * freed later in surfaceDestroyed.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                mp = new MediaPlayer();
                mp.setOnPreparedListener(this);
                mp.setOnCompletionListener(this);
                mp.setOnErrorListener(this);
                mp.setDataSource(url);
                mp.setDisplay(holder);
                mp.prepare();
                mp.start();
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "MediaPlayer data path is illegal.", e);
            } catch (IllegalStateException e) {
                Logger.e(TAG, "MediaPlayer data path is illegal state.", e);
            } catch (IOException e) {
                Logger.e(TAG, "MediaPlayer data path connect excepted.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Setting mp to null makes a second call here do nothing.
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning false makes MediaPlayer call onCompletion, which does nothing here. The
            // overlay stays until Back is pressed.
            return false;
        }
    }

    @Override
    public String getDescription() {
        // Without a peer, the native description is replaced by "null". For a 720×1280 view at
        // 0,0, the text ends "[0:0:720:1280]-null".
        if (m_lNativePointer == 0) {
            return String.format(
                    "%s[%d:%d:%d:%d]-%s",
                    StringUtil.getSimpleClassName(getClass()),
                    getLeft(), getTop(), getWidth(), getHeight(),
                    "null"
            );
        }

        return String.format(
                "%s[%d:%d:%d:%d]-%s",
                StringUtil.getSimpleClassName(getClass()),
                getLeft(), getTop(), getWidth(), getHeight(),
                nativeGetDescription(m_lNativePointer)
        );
    }

    /**
     * Bound to the Looper of the thread that builds this view. It is ready before the constructor
     * body runs, and both openUrl and moviePlayerChecker post to it.
     */
    private Handler handler = new Handler();
}
