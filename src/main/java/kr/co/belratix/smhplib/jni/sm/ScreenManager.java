/*
 * Bridges an Android activity or context to the native library loaded in the static initializer,
 * and gives static helpers a single shared manager to work through. getInstance(String) creates
 * that manager by reflection. init then stores its context, activity, window and content view and
 * calls nativeInit, and most static helpers call confirmWindowInit first, so they throw Error
 * until both steps are done. Script actions run through native callAction with a comma-joined
 * string: the action name first, then the names of local variables already set with setLocalVar.
 * Push extras are flattened into apns_-prefixed local variables this way. Native tasks are moved
 * to the main thread by runMainEvent, which posts to a Handler that calls
 * OSThread.onMainThreadSignal.
 */
package kr.co.belratix.smhplib.jni.sm;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.belratix.smhplib.jni.NativeInterface;
import kr.co.belratix.smhplib.jni.external.ExtSecurity;
import kr.co.belratix.smhplib.jni.external.KISAModule;
import kr.co.belratix.smhplib.jni.os.OSCommonFunction;
import kr.co.belratix.smhplib.jni.os.OSFile;
import kr.co.belratix.smhplib.jni.os.OSPDFViewer;
import kr.co.belratix.smhplib.jni.os.OSQRCode;
import kr.co.belratix.smhplib.jni.os.OSSSLSocketFunction;
import kr.co.belratix.smhplib.jni.os.OSThread;
import kr.co.belratix.smhplib.jni.os.OSTransitFrameListener;
import kr.co.belratix.smhplib.jni.os.OSUIControl;
import kr.co.belratix.smhplib.jni.util.FileUtil;
import kr.co.belratix.smhplib.jni.util.Logger;
import kr.co.belratix.smhplib.jni.util.StringUtil;
import kr.co.belratix.smhplib.jni.view.NativeViewInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScreenManager implements NativeInterface 
{
    private static final boolean DEBUG = true;
    private static final String TAG    = "ScreenManager";
	
    public static final int SECURITYKEYCTRL_REQUESTCODE  = 801;
    public static final int COMMON_PERMISSIN_REQUESTCODE = 1001;

	public static final int VARSCOPE_LOCAL  = 0;	
	public static final int VARSCOPE_COMMON = 1;	
	/**
	 * Static counters shared by the view-trace helpers. They are not per call, so printViewTrace
	 * resets both before each walk.
	 */
	private static int depth = 0;
	private static int count = 0;
	
	/**
	 * Static, so the value is shared by every manager. setOrientationLock writes orientationlock,
	 * and setPasssKeyEvent and isPassKeyEvent write and read passsKeyEvent.
	 */
	protected static boolean orientationlock;
	protected static boolean passsKeyEvent;
	/**
	 * Set to true before the load is attempted. It means "load attempted", not "load succeeded".
	 */
	public static boolean m_bLoadLibraryFlag = false;

	/**
	 * Created on the first add, then drained and emptied by _endFrameListener.
	 */
	private ArrayList<OSTransitFrameListener> listFrameListener = null;
	
	/**
	 * Public static default action name. runVaccine takes its action name as a parameter and does
	 * not read this field.
	 */
	public static String m_sVaccineActionName = "fnInitPage";		
	
	/**
	 * Replaced together with m_sVoiceArrayName by setVoiceActionName.
	 */
	public String m_sVoiceActionName = "android_voice_recognition";	
	public String m_sVoiceArrayName = "g_arrVoiceData";		
	
	/**
	 * checkPushData stores the name here so its nested runnable can read it later. Because the
	 * field is static, a second call made before the first runnable runs replaces the name that
	 * both runnables use.
	 */
	public static String strCheckPushDataActionName;
	
	/**
	 * Loads the native library at most once per process. The flag is raised before
	 * System.loadLibrary, so if loading throws, later calls return early and do not retry.
	 */
	public static void LibraryLogCheck()
	{
		if( m_bLoadLibraryFlag )
			return;
		
		m_bLoadLibraryFlag = true;
		// Native 함수가 추가되면 여기에서 추가하면 됨
		System.loadLibrary("smhpLib");
	}
	
	public static boolean isLoadLibrary()
	{
		return m_bLoadLibraryFlag ;
	}
		
	/**
	 * Runs when the class is initialized, so the library is loaded before any of the native
	 * methods below can be called.
	 */
	static 
	{
		LibraryLogCheck();
	}
	
	/**
	 * activity, window and contentView are filled only by init. context is the field that
	 * confirmWindowInit checks.
	 */
	private Activity activity;
	private Context  context;
	/**
	 * No Java code in this class assigns this field. It is passed to nativeInit and returned by
	 * getNativePointer.
	 */
	private long 	 m_lNativePointer;
	private Window   window;
	private ViewGroup contentView;
	private View 	 modalView;

  	/**
  	 * The edit text registered by setFocusEditView. hideSoftInputFromWindow hides the keyboard for
  	 * it and then clears it.
  	 */
  	public static EditText m_focusEditText = null;

	/**
	 * The one shared manager. Only getInstance(String) assigns it, and every static helper reads
	 * it.
	 */
	private static ScreenManager instance;
		
    /**
     * Reuses the scanner library's request code so that a scan result can be matched against this
     * constant.
     */
    public static final int OSQRCODE_REQUESTCODE = IntentIntegrator.REQUEST_CODE;
    public static OSUIControl    m_ForResultUIControl;
    public static OSQRCode       m_ForResultQRCode;

    // 메인 Thread 호출 메시지 코드
    private static final int UITHREAD_CALL_PROCESS = 0x01;
    
    // 메인 Thread 에서 사용할 Messagequeue
 	private Handler uiThreadMessageQueue = new Handler() {
		// The no-argument Handler constructor binds to the Looper of the thread that constructs
		// the manager. That thread must have a Looper, and messages are handled on it.
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.what == UITHREAD_CALL_PROCESS) {
				// obj holds the task id that runMainEvent boxed as a Long. Without it, no signal
				// is sent.
				if (msg != null && msg.obj != null) {
					OSThread.onMainThreadSignal((Long)msg.obj);
				}
			}
		}
	};
	
    /**
     * If no manager exists yet, the listener is dropped without notice.
     */
    public static void addFrameListener(OSTransitFrameListener theListener) {
    	ScreenManager screenManager = ScreenManager.getInstance();
    	if (screenManager == null) {
    		return;
    	}
    	screenManager._addFrameListener(theListener);
	}

	/**
	 * The list allows duplicates, so a listener added twice gets two end callbacks from the next
	 * _endFrameListener.
	 */
	public void _addFrameListener(OSTransitFrameListener theListener) {
	      if (listFrameListener == null) {
	          listFrameListener = new ArrayList<OSTransitFrameListener>();
	          if (listFrameListener == null) {
	              return;
	          }
	      }
	      listFrameListener.add(theListener);
	}

    public static void endFrameListener() {
    	ScreenManager screenManager = ScreenManager.getInstance();
    	if (screenManager == null) {
    		return;
    	}
    	screenManager._endFrameListener();
	}

	/**
	 * For each non-null listener, clears its animation and then fires onAnimationEnd. The list is
	 * then emptied, so each add yields exactly one callback.
	 */
	public void _endFrameListener() {
	    if (listFrameListener == null) {
	        return;
	    }

	    OSTransitFrameListener listenr = null;
	    // The size is read once before the loop. A listener added during a callback is not
	    // notified in this pass, and the clear() below removes it anyway.
	    int frameCount = listFrameListener.size();
	    for (int i = 0; i < frameCount; ++i) {
	        listenr = listFrameListener.get(i);
	        if (listenr == null) {
	            continue;
	        }
	        // set the current transition to null so we indicate the
	        // transfer complete to the client
	        listenr.clearAnimation();

	        // fire the frame transition complete method
	        listenr.onAnimationEnd(listenr.getAnimation());
	    }
	    listFrameListener.clear();
	}
	
	/**
	 * Next id to hand out. It starts at 1 and is advanced only by _generateViewId.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	/**
	 * Returns the current value and advances the counter with compare-and-set, retrying if another
	 * thread moved it in between. For example, when the current value is 0x00FFFFFF, that value is
	 * returned and 1 is stored.
	 */
	private static int _generateViewId() {
		for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
	}
	
	/**
	 * Below API 17 the local counter is used. From API 17 on the platform generator is used, and
	 * the two counters are independent.
	 */
	public static int generateViewId() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return _generateViewId();
		} else {
			return View.generateViewId();
		}
	}

	// Jni 파일에서 사용하는 함수 목록
	public native void SethandleOpenURL(String szUrl);
	
	public static native void startCheckDevelopServer(boolean bTest);
	
	public native void setMasterFilePath(String szMasterFilePath);
	public native void setBeforeXmlFileName(String szBeforeXmlFileName);
    
	public native void setFirstXmlFileName(String szFirstXmlFileName);
	
	public native void disconnectNetwork();
	/**
	 * finish() calls exitDelete with the current process id just before the process is killed.
	 */
	public native void exit(int nCode);
	public native void exitDelete(int nCode);
	
	
	public native void clearLocalArrayVar(String szVarName);
    public native boolean setLocalArrayVar(String szVarName, int nRow, int nCol, String csValue);
    public native boolean setCommonArrayVar(String szVarName, int nRow, int nCol, String csValue);

    public native void clearCommonArrayVar(String szVarName);
    public native int getRequestCount();
    
	public native boolean onConfigurationChanged(int nOrientation);
	
	/**
	 * Called by both init overloads with the window (which may be null), the android.R.id.content
	 * container id and the native pointer.
	 */
	private native boolean nativeInit(Window window, int nContainerID, long lNativePointer);
	/**
	 * initNonGUIIfNeed calls init only when this returns false.
	 */
	private native boolean nativeNonGUIInitCheck();
	public  native void startNativeScreenManager();

	// 등록된 파라미터를 붙여서 Action 을 호출하는 Runnable
	public static class ActionThreadRunner implements Runnable 
	{
		/**
		 * run() sends callAction this name followed by every added parameter, each separated by a
		 * comma.
		 */
		private String strActionName = null;
		/**
		 * Never null in practice, so the null checks in the constructor, AddParamData and run
		 * always pass.
		 */
		private List<String> mActionParamList = new ArrayList<String>();
		
		public ActionThreadRunner(String strActionName) {
			this.strActionName = strActionName;
			
			if( mActionParamList != null )
				mActionParamList.clear();
		}
		
		/**
		 * Parameters are appended in the order they are added, and that order is the order they
		 * follow the action name in the call string.
		 */
		public void AddParamData(String strParam) {
			if( mActionParamList == null )
				return;
			
			mActionParamList.add(strParam);
		}

		@Override
		public void run() {
			// Does nothing until a manager exists. It runs callAction on whichever thread executes
			// it, and the returned string is only logged.
			if( ScreenManager.getInstance() == null )
				return;

			if( mActionParamList == null  || strActionName == null)
				return;
			
			String strCallAction = strActionName;
			int nCount = mActionParamList.size();
			
			int nIndex = 1;
					
			Logger.i(TAG, "ActionThreadRunner CallStart [" + strActionName + "] ParamCount[" + nCount + "]");
			for( String strTemp : mActionParamList ) {
				Logger.i(TAG, "setActionVarData[" + strActionName + "] [" + nIndex + "][" + strTemp + "]");
				
				// For example, action "fnTest" with parameters "a" and "b" builds "fnTest,a,b".
				strCallAction += "," + strTemp;
				
				nIndex++;
			}
			
			String csReturnString = callAction(strCallAction);
			Logger.i(TAG, "ActionThreadRunner CallEnd [" + strActionName + "] ParamCount[" + nCount + "] csReturnString [" + csReturnString + "]");
			
		}
	}
	
    /**
     * Always returns 0 and only logs the call. GetVideoPlayerID below does the same.
     */
    public int GetVideoID() {
    	Logger.i(TAG, "ScreenManager GetVideoID Call Success" );
    	return 0;
    }
    
    public int GetVideoPlayerID() {
    	Logger.i(TAG, "ScreenManager GetVideoPlayerID Call Success" );
    	return 0;
    }    

	//--------------------------------------------------------------------------------------------------
	/**
	 *  confirmWindowInit 하기전에 초기화 하였는지 확인한다.
	 */
	public static void confirmWindowInit() {
		// Throws Error rather than an Exception, so catch (Exception) blocks, such as the one in
		// setLocalVarToNative, do not swallow a call made before init.
		if (instance == null || instance.context == null ) {
			throw new Error(String.format("ScreenManager' activity is null[%s]", instance));
		}
	}
	
	/**
	 * Same test as confirmWindowInit, but it answers false instead of throwing, and it logs the
	 * instance and context on success.
	 */
	public static boolean isConfirmWindowInit() {
		if (instance == null) {
			return false;
		}
		if (instance.context == null) {
			return false;
		}
		Logger.i(TAG, "instance " + instance + ", context " + instance.context);
		return true;
	}
	
	//--------------------------------------------------------------------------------------------------
	public static AccountManager getAccountManager() {
		// This getter and most of the context-backed getters below call confirmWindowInit first,
		// so using them before init raises Error instead of NullPointerException.
		confirmWindowInit();
		return AccountManager.get(instance.context);		
	}

	//--------------------------------------------------------------------------------------------------
	public static AssetManager getAssetManager() {
		confirmWindowInit();
		return instance.context.getAssets();
	}

	//--------------------------------------------------------------------------------------------------
	public static ConnectivityManager getConnectivityManager() 
	{
		if (instance != null && instance.context != null) 
		{
			confirmWindowInit();
			return (ConnectivityManager)instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} 
		else 
		{
			return (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		}
	}

	//--------------------------------------------------------------------------------------------------
	public static TelephonyManager getTelephonyManager() 
	{
		if (instance != null && instance.context != null) 
		{
			confirmWindowInit();
			return (TelephonyManager)instance.context.getSystemService(Context.TELEPHONY_SERVICE);
		} 
		else 
		{
			return (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  content 영역의 사각형 범위 
	 */
	public static Rect getContentFrame() {
		confirmWindowInit();
		Rect rect = new Rect();
		// compute actual position from display frame and contents frame
		View decorView = instance.window.getDecorView();
		decorView.getWindowVisibleDisplayFrame(rect);

		// Right and bottom are replaced by the decor view size, and bottom is then reduced by the
		// visible frame's top. For example, a 1080x2340 decor view with a visible top of 63 gives
		// right 1080 and bottom 2277. Left keeps the visible frame's value.
		rect.right  = decorView.getWidth();
		rect.bottom = decorView.getHeight();
		rect.bottom = rect.bottom - rect.top;

		// From Android Q on, the framework navigation-bar height is also subtracted. With a height
		// of 126, the example bottom becomes 2151.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 
		{
			rect.bottom = rect.bottom - getBottomNaviBarHeight() ;
		}

		rect.top    = 0;
		return rect;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  content 영역의 뷰 ( android.R.id.content )
	 */
	public static ViewGroup getContentView() {
		// Does not call confirmWindowInit. It returns null when there is no manager, or when init
		// was given a context that is not an Activity.
		ScreenManager manager = instance;
		if (manager == null) {
			return null;
		}
		return manager.contentView;
	}

	//--------------------------------------------------------------------------------------------------
	public static Display getDisplay() {
		confirmWindowInit();
		return ((WindowManager)instance.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
	//--------------------------------------------------------------------------------------------------

	public static String getDocumentDirectory() {
		confirmWindowInit();
		// The path is built by StringUtil.getPath from the app's private files directory and
		// "data".
		return StringUtil.getPath(instance.context.getFilesDir().getAbsolutePath(), "data", true);
	}
	
	//--------------------------------------------------------------------------------------------------
	public static String getPackagePath() {
		confirmWindowInit();
		// Returns the app's private files directory, not the install location of the package.
		return instance.context.getFilesDir().getAbsolutePath();
	}

	//--------------------------------------------------------------------------------------------------
	public static ScreenManager getInstance() {
		// Never creates an instance. It returns null until getInstance(String) has succeeded.
		return instance;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  Xml 이 최초 로딩이 완료된후 값을 초기화 하는 함수
	 */
	public static void InitXmlLoadAfter()
	{
		// Forwards only when the stored context is an XmlBridgeActivity. Otherwise it does
		// nothing.
		if( instance != null && instance.context != null )
		{
			if( instance.context instanceof XmlBridgeActivity )
			{
				XmlBridgeActivity activity = (XmlBridgeActivity)instance.context;
				activity.InitXmlLoadAfter();
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	public static ScreenManager getInstance(String className) {
		// Only the first call creates the manager, using the class's no-argument constructor.
		// Later calls ignore className and return the existing manager.
		if (instance == null) {
			try {
				Object object = Class.forName(className).newInstance();
				if (object instanceof ScreenManager) {
					new IllegalArgumentException(String.format("%s must be implement ScreenManager.", className ));
				}
				// If the class is not a ScreenManager, this cast throws ClassCastException, which
				// is not caught. The three reflection failures caught below leave instance null,
				// so null is returned.
				instance = (ScreenManager)object;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}	
		}
		return instance;
	}

	//--------------------------------------------------------------------------------------------------
	public static PackageManager getPackageManager() {
		confirmWindowInit();
		return instance.context.getPackageManager();
	}
	//--------------------------------------------------------------------------------------------------
	public static String getPackageName() {
		confirmWindowInit();
		return instance.context.getPackageName();
	}

	//--------------------------------------------------------------------------------------------------
	public static Resources getResources() {
		confirmWindowInit();
		return instance.context.getResources();
	}
	//--------------------------------------------------------------------------------------------------
	public static int getStatusBarHeight() {
		confirmWindowInit();
		// Statusbar 높이구하기
		Rect visibleRect = new Rect();
		Window window = instance.window;
		if(window != null) 
		{
			window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
		}
		// The visible frame's top edge is taken as the status-bar height. With no window, the rect
		// stays empty and 0 is returned.
		return visibleRect.top;		
	}
	
	public static int getBottomNaviBarHeight() 
	{
		confirmWindowInit();
		// Navigation bar 높이구하기
		Resources resources = getResources();
		// Looks up the framework dimension for the navigation bar, which exists whether or not a
		// bar is shown. Returns 0 when the identifier is not found.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android" );
		if (resourceId > 0) 
		{
			return getResources().getDimensionPixelSize( resourceId );
		}
		return 0;		
	}

	//--------------------------------------------------------------------------------------------------
	public static Object getSystemService(String name) {
		confirmWindowInit();
		return instance.context.getSystemService(name);
	}
	
	public static WifiManager getWifiManager() {
		confirmWindowInit();
		return (WifiManager)instance.context.getSystemService(Context.WIFI_SERVICE);
	}
	
	public static String getMacAddress() {
		confirmWindowInit();
		
		WifiManager wifiMan = (WifiManager) instance.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = null;
		try {
			wifiInfo = wifiMan.getConnectionInfo();
		}catch(Exception e) {
			// A failure here is logged and leaves wifiInfo null, which sends control to the
			// interface lookup below.
			Logger.e(TAG, "getMacAddress Exception", e);
		}

		if (wifiInfo == null) {
			return getMACAddress("wlan0");
		}

		String macAddress = wifiInfo.getMacAddress();
		int api = Build.VERSION.SDK_INT;
		// From Android M on, and whenever no address or the fixed placeholder address is returned,
		// the interface lookup is always used.
		if (macAddress == null || macAddress.equals("02:00:00:00:00:00") || api >= Build.VERSION_CODES.M) {
			macAddress = getMACAddress("wlan0");
		}
		return macAddress;
	}
	
	/**
	 * Scans network interfaces for the first one whose name matches, ignoring case. A null name
	 * matches the first interface found. A missing hardware address, no match, or any exception
	 * yields an empty string.
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName))
						continue;
				}
				byte[] mac = intf.getHardwareAddress();
				if (mac == null)
					return "";
				StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch (Exception ex) {
		} // for now eat exceptions
		return "";
	} 
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  is Show Keyboard
	 */
	public static boolean isKeyboardShown() 
	{
		confirmWindowInit();
		
		Rect visibleRect = new Rect();
		
		View decorView = instance.window.getDecorView();
		decorView.getWindowVisibleDisplayFrame(visibleRect);
		
		// Zeroing top makes height equal the visible bottom edge. For example, with a 2340-pixel
		// decor view, a visible bottom of 2340 means no keyboard, while a bottom of 1400 reports
		// the keyboard as shown.
		visibleRect.top = 0;
		if( visibleRect.height() != decorView.getHeight() )
			return true;
		
		return false;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  UI Thread invoke
	 */
	public static void runOnUiThread(Runnable runnable) {
		confirmWindowInit();
		// With an activity, the runnable runs now if already on the UI thread and is posted
		// otherwise. Without an activity, it runs on a new background thread, not the UI thread.
		if (instance.activity != null) {
			instance.activity.runOnUiThread(runnable);
		} else {
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
	
	// 현재 포커스를 가진 edit text 등록
	public static void setFocusEditView(EditText editview) {
		m_focusEditText = editview;
	}

    /**
     * Compares references. It answers false whenever nothing is registered, even when null is
     * passed.
     */
    public static boolean isFocusEditView(EditText editview) {
        if( m_focusEditText == null ) {
            return false;
        }

        return (m_focusEditText == editview);
    }
	
    public static void hideSoftInputFromWindow() {
        confirmWindowInit();
        
        Logger.i(TAG, "hideSoftInputFromWindow  [" + m_focusEditText + "]" );
		
        // A no-op when nothing is registered. After hiding the keyboard, the registration is
        // cleared, so a second call does nothing.
        if( m_focusEditText == null )
        	return;
        
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_focusEditText.getWindowToken(), 0);
		m_focusEditText = null;
    }
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  UI Thread invoke
	 */
	public static void runOnUiActionThread(Runnable runnable) {
		// A null runnable is ignored even before the init check. Unlike runOnUiThread, a call made
		// on the main thread runs the runnable synchronously before returning.
		if( runnable == null )
			return;
		
		confirmWindowInit();
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
			runnable.run();
		} else {
			if (instance.activity != null) {
				instance.activity.runOnUiThread(runnable);
			} else {
				Thread thread = new Thread(runnable);
				thread.start();
			}
		}
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  UI Thread Check
	 */
	public static boolean isUIThread() 
	{
		if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) 
		{
			return true;
		} 
		
		return false;
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  대화창 표시
	 */
	public static void showDialog(String szMessage) {
		confirmWindowInit();
		// The dialog has a message and no buttons, so only cancelling closes it. It is built on
		// the stored context, so that context must be able to host a dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(instance.context);
		builder.setMessage(szMessage);
		builder.show();
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  토스트 표시
	 */
	public static void showToast(String message, boolean isForceFailure) {
		confirmWindowInit();
		// Note the inversion: true selects the short duration and false the long one.
		Toast.makeText(instance.context, message, isForceFailure ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 * Activity 생성
	 */
	public static void startActivity(Intent intent) {
		confirmWindowInit();
		instance.context.startActivity(intent);
	}
	
	/**
	 * Without an activity, the intent is started from the context instead. nRetCode is then
	 * dropped and no result comes back.
	 */
	public static void startActivityForResult(Intent intent, int nRetCode) 
	{
		confirmWindowInit();
		ScreenManager screenManager = instance;
		if (screenManager.activity != null ) 
        {
			screenManager.activity.startActivityForResult(intent, nRetCode);
		} 
		else 
		{
			screenManager.context.startActivity(intent);
		}
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  현재 화면 캡쳐
	 */
	public void captureContents(long nControlID, String filePath) 
	{
		confirmWindowInit();
		// Views are looked up by tag through equals, so a Long tag and an Integer tag with the
		// same number do not match each other. Both forms are tried, then the first child of the
		// content view is used.
		View view = contentView.findViewWithTag(nControlID);
		if (view == null) {
			view = contentView.findViewWithTag((int)nControlID);
		}
		if (view == null) {
			// If neither tag matches and the content view has no children, view stays null, so
			// callers need a tagged view or at least one child.
			if (contentView.getChildCount() > 0) {
				view = contentView.getChildAt(0);
			}
		}
		
		// make sure all the containers have a path
		String directory = StringUtil.getDirectory(filePath);
		File outputFile = new File(directory);
		if (!outputFile.exists()) {
			// Missing parent directories are created, owner-only, before the PNG is written.
			outputFile.mkdirs();
			FileUtil.setPermissions(directory, 0700);
		}

		// The cached bitmap is compressed at full quality, and afterwards the cache is disabled,
		// destroyed and the bitmap recycled, so the bitmap must not be used after this method.
		view.buildDrawingCache();
		Bitmap bitmap =  view.getDrawingCache();
		
		try {
			// On success the file is restricted to owner read and write. Write failures are only
			// printed, and the cache cleanup below still runs.
			FileOutputStream fos = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			FileUtil.setPermissions(filePath, 0600);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
		bitmap.recycle();
	}

	public byte[] captureContents(long nControlID) 
	{
		confirmWindowInit();
		// Uses the same view lookup as the file variant above, but returns the PNG bytes in memory
		// instead of writing them.
		View view = contentView.findViewWithTag(nControlID);
		if (view == null) {
			view = contentView.findViewWithTag((int)nControlID);
		}
		if (view == null) {
			if (contentView.getChildCount() > 0) {
				view = contentView.getChildAt(0);
			}
		}
				
		view.buildDrawingCache();
		Bitmap bitmap =  view.getDrawingCache();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
		bitmap.recycle();
		
		return out.toByteArray();
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  프로그램 종료
	 */
	public void finish() {
		// Shutdown order: the bridge activity's onStopProcess, then the activity is moved back and
		// finished, then native exitDelete with this pid, then the bridge's requestProcessKill,
		// and finally the process is killed. The static instance is used rather than this object.
		boolean bBackground = false;
		XmlBridgeActivity aBridgeActive = null;
		if( instance.context instanceof XmlBridgeActivity )
		{
			bBackground = true;
			aBridgeActive = (XmlBridgeActivity)instance.context;
			aBridgeActive.onStopProcess();
		}
		if (instance.activity != null ) {
			instance.activity.moveTaskToBack(true);
			instance.activity.finish();
		}
		ScreenManager sm = ScreenManager.getInstance();
		if( sm != null )
		{
			sm.exitDelete(android.os.Process.myPid());
		}
		if( bBackground && aBridgeActive != null )
		{
			aBridgeActive.requestProcessKill(); 
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	// PUSH 알림음 번호 설정
    public void setPushSoundNumber(int nPush) {
    	ScreenManager sm = ScreenManager.getInstance();
		if( sm == null )
			return;    	
		
		// Forwards only when the manager's context is an XmlBridgeActivity. Otherwise the number
		// is dropped, and setPushSoundVibration below behaves the same way.
		if( sm.context instanceof XmlBridgeActivity )
		{
			XmlBridgeActivity aBridgeActive = (XmlBridgeActivity)sm.context;			
			aBridgeActive.setPushSoundNumber(nPush);
		}    	
    }

	public void setPushSoundVibration(boolean bVib) {
		ScreenManager sm = ScreenManager.getInstance();
		if( sm == null )
			return;    	
		
		if( sm.context instanceof XmlBridgeActivity )
		{
			XmlBridgeActivity aBridgeActive = (XmlBridgeActivity)sm.context;			
			aBridgeActive.setPushSoundVibration(bVib);
		}
	}
	    
	//--------------------------------------------------------------------------------------------------
	public Activity getActivity() {
		confirmWindowInit();
		// Null when init was given a context that is not an Activity.
		return activity;
	}
    //--------------------------------------------------------------------------------------------------
    public static Activity getStaticActivity()  
    {
        ScreenManager screenManager = getInstance();
	    if (screenManager == null) {
	        return null;
	    }
        return screenManager.getActivity();
    }

	//--------------------------------------------------------------------------------------------------
	public Context getContext() {
		confirmWindowInit();
		return context;
	}
	
    //--------------------------------------------------------------------------------------------------
    public static Context getStaticContext()  
    {
        ScreenManager screenManager = getInstance();
	    if (screenManager == null) {
	        return null;
	    }
        return screenManager.getContext();
    }

	/**
	 * Resolves the manager's context through getContext, so init must already have run, and then
	 * returns its application context.
	 */
	public static Context getAppContext() 
	{
		ScreenManager screenManager = getInstance();
		if (screenManager == null) 
		{
			return null;
		}
		
		Context context = screenManager.getContext();
		if( context == null )
			return null;
		
		return context.getApplicationContext();
	}
	
    //--------------------------------------------------------------------------------------------------
	public View getModalView() {
		return modalView;
	}

	//--------------------------------------------------------------------------------------------------
	@Override
	public long getNativePointer() {
		return m_lNativePointer;
	}
	

    //--------------------------------------------------------------------------------------------------
	/**
	 *  init function
	 */
	public boolean init(Context context) {
		// An Activity context must be an XmlBridgeActivity, because of the cast below. With any
		// other context, window and contentView keep their earlier values and nativeInit may
		// receive a null window.
		this.context  = context;
		
		if( context instanceof Activity ) 
		{
			activity = (Activity) context;
			
			XmlBridgeActivity popActivity = (XmlBridgeActivity)activity;
			popActivity.setScreenManager(this);
			
			window = activity.getWindow();
			contentView = (ViewGroup) activity.findViewById(android.R.id.content);
			contentView.setBackgroundColor(Color.WHITE);
		}
		
		// initProcess runs whatever nativeInit returns, and the native result is passed straight
		// back to the caller.
		boolean bInit = nativeInit(window, android.R.id.content, m_lNativePointer);
		
		initProcess();
		
		return bInit;
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  context 와 activity 를 따로 지정하는 init function
	 */
	public boolean init(Context context, Activity activity) {
		// For callers that keep a separate context, for example an application context, alongside
		// the activity that supplies the window. The activity must be an XmlBridgeActivity.
		this.context  = context;
		this.activity = activity;
		
		((XmlBridgeActivity)activity).setScreenManager(this);
		
		window = activity.getWindow();
		contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		contentView.setBackgroundColor(Color.WHITE);
		boolean bInit = nativeInit(window, android.R.id.content, m_lNativePointer);
		initProcess();
		return bInit;
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  init 이후 추가 작업
	 */
	private void initProcess() 
	{
		// aAssetManager 추가
		OSFile.setAAssetManaer(context.getAssets());		
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  NonGUI init function
	 */
	public boolean initNonGUIIfNeed(Context context) {
		// Returns false both when initialization is skipped and when init fails, so the result
		// does not tell the two apart.
		boolean bInit=false;
		if (nativeNonGUIInitCheck() == false) {
			bInit = init(context);
		}
		return bInit;
	}
	
	public boolean isPassKeyEvent() {
		return passsKeyEvent;
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  NotifyData 가 들어왔을때 후처리 부분
	 */
    protected void notifyData(ArrayList<Object> arrayList) 
	{
    }

	/**
	 * Subclasses override this method. The default only logs the header and each object's
	 * toString.
	 */
	protected void notifyData(String trCode, int requestCount, String blockCode, int blockCount, Object... objects) 
	{
		Logger.d(TAG, String.format("trCode[%s] requestId[%d] blockCode[%s] loopCount[%d] tokenCount[%d]", 
				trCode, requestCount, blockCode, blockCount, objects.length));
		
		for (int i = 0, count = objects.length; i < count; ++i) 
		{
			Logger.d(TAG, String.format("data[%s]", objects[i].toString()));
		}
	}

    //--------------------------------------------------------------------------------------------------
	/**
	 *  디바이스 회전
	 */
	public void rotateLandscapeDevice() {
		confirmWindowInit();
		// Does nothing without an activity, and rotatePortraitDevice below behaves the same way.
		if (activity != null) {
			Logger.i(TAG, "rotateLandscapeDevice Call Success **************************" );
			instance.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public void rotatePortraitDevice() {
		confirmWindowInit();
		if (activity != null) {
			Logger.i(TAG, "rotatePortraitDevice Call Success **************************" );
			instance.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  디바이스 회전 관련 API
	 */
	public void rotateDevice(int nType) 
	{
		confirmWindowInit();
	
		if (activity != null) 
		{
			// The orientation type is passed unchanged to the bridge activity, which decides
			// whether to apply it.
			XmlBridgeActivity bridgeActivity = (XmlBridgeActivity)activity;
			bridgeActivity.chekcAvailableOrientation(nType);
		}	
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  VoiceActionName, VoiceArrayName Setting/ 
	 */
	public void setVoiceActionName(String szActionName, String szArrayName) 
	{
		m_sVoiceActionName = szActionName;
		m_sVoiceArrayName   = szArrayName;
	}	

	public void setModalView(View modalView) {
		this.modalView = modalView;
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  set orientation enable / disable
	 */
	
	public void setOrientationLock(boolean b) 
	{
		confirmWindowInit();
		// The flag is stored even without an activity. When locked, tablets in landscape stay
		// landscape and everything else becomes portrait. Unlocking hands orientation back to the
		// sensor.
		orientationlock = b;
		if (activity != null) 
		{
			if (orientationlock) 
			{
				if( isTabletLand() == true )
				{
					Logger.i(TAG, "setOrientationLock1 Call Success **************************" );
					instance.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else
				{
					Logger.i(TAG, "setOrientationLock2 Call Success **************************" );
					instance.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} 
			else 
			{
				Logger.i(TAG, "setOrientationLock3 Call Success **************************" );
				instance.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  radio start with stream url.
	 */
	public static void radioStart(String radioStreamUrl) 
	{
		ScreenManager sm = ScreenManager.getInstance();
		if( sm == null )
			return;    	
		
		// Radio calls are forwarded only to an XmlBridgeActivity context. Otherwise start and stop
		// do nothing and radioIsPlay reports false.
		if( sm.context instanceof XmlBridgeActivity )
		{
			XmlBridgeActivity aBridgeActive = (XmlBridgeActivity)sm.context;			
			aBridgeActive.radioStart(radioStreamUrl);
		}
	}

	public static void radioStop() 
	{
		ScreenManager sm = ScreenManager.getInstance();
		if( sm == null )
			return;    	
		
		if( sm.context instanceof XmlBridgeActivity )
		{
			XmlBridgeActivity aBridgeActive = (XmlBridgeActivity)sm.context;			
			aBridgeActive.radioStop();
		}
	}
	
	public static boolean radioIsPlay() 
	{
		ScreenManager sm = ScreenManager.getInstance();
		if( sm == null )
			return false;    	
		
		if( sm.context instanceof XmlBridgeActivity )
		{
			XmlBridgeActivity aBridgeActive = (XmlBridgeActivity)sm.context;			
			return aBridgeActive.radioIsPlay();
		}
		
		return false;
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  set KeyEvent Pass / Non Pass
	 */
	public void setPasssKeyEvent(boolean b) {
		passsKeyEvent = b;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	//  Debugging 관련 부분
	//--------------------------------------------------------------------------------------------------
	private static void printSubViewTrace(ViewGroup viewGroup) {
		// Walks the tree depth-first. Each group is printed at the current depth before its
		// children, which are printed one level deeper, and every view, groups included, raises
		// count once.
		int count = viewGroup.getChildCount();
		View view;
		printViewDebug(viewGroup);
		depth++;
		
		for (int i = 0; i < count; ++i) {
			view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				printSubViewTrace((ViewGroup)view);
			} else {
				printViewDebug(view);
			}
		}
		depth--;
	}
	
	private static void printViewDebug(View view)  {
		count++;
		
		String text = null;
		// Native views describe themselves. Other views print class name, RelativeLayout margins,
		// and width and height from their layout params.
		if (view instanceof NativeViewInterface) {
			text = ((NativeViewInterface)view).getDescription();
		} else {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			int leftMargin = 0;
			int topMargin  = 0;
			int width  = layoutParams.width;
			int height = layoutParams.height;
			if (layoutParams instanceof RelativeLayout.LayoutParams) {
				leftMargin = ((RelativeLayout.LayoutParams)layoutParams).leftMargin;
				topMargin  = ((RelativeLayout.LayoutParams)layoutParams).topMargin;
			}
			text = String.format("%s x:%d y:%d w:%d h:%d", StringUtil.getSimpleClassName(view.getClass()), leftMargin, topMargin, width, height);
		}
		
		StringBuffer buffer = new StringBuffer();
		// Two spaces per level, so a view at depth 2 is printed with a four-space prefix.
		for (int i = 0; i < depth; ++i) {
			buffer.append("  ");
		}
		Logger.i(String.format("%s%s", buffer, text));
	}
	
	//--------------------------------------------------------------------------------------------------
	/**
	 *  view 계층 구조 출력
	 */
	public static void printViewTrace(ViewGroup viewGroup) 
	{
		depth = 0;
		count = 0;
		printSubViewTrace(viewGroup);
		Logger.i(String.format("view count=%d", count));
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 *  tablet model 확인
	 */
	public static boolean isTabletLand() 
	{
		// Has no null checks. It needs a manager whose context is an XmlBridgeActivity.
		XmlBridgeActivity bridgeActivity = (XmlBridgeActivity)instance.context;
		return bridgeActivity.isTabletLand(instance.context);
	}
	
	public void callNativeFunc(String funcName) 
	{
		Logger.i(String.format("FuncName [%s]", funcName));
	}
	
	// push 기능 setpush set
	public static void setPushSetFlag(boolean bPushSetFlag)
	{
		// The cast happens before the check, so a null context returns quietly, but a context of
		// any other type throws ClassCastException. getPushSetFlag below behaves the same way.
		XmlBridgeActivity bridgeContext = (XmlBridgeActivity)instance.context;
		if (bridgeContext == null) 
		{
			return ;
		}
		bridgeContext.setPushSetFlag(bPushSetFlag);
	}
	
	public static boolean getPushSetFlag()
	{
		XmlBridgeActivity bridgeContext = (XmlBridgeActivity)instance.context;
		if (bridgeContext == null) 
		{
			return false;
		}
		return bridgeContext.getPushSetFlag();
	}
	
	public static void callActionExec(String strActionName)
	{
		callAction(strActionName);
	}
	
	// 별도 Thread 에서 UI Thread 로 넘겨 push 데이터를 확인함
	public static void checkPushData(String strActionName)
	{
		// The background thread only hands the work back to the UI thread through runOnUiThread.
		// If that helper throws Error because init is missing, only the background thread ends.
		strCheckPushDataActionName = strActionName;
		
		Thread thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						ScreenManager screenManager = getInstance();
						if( screenManager == null )
							return;

						screenManager.checkAndSetPushValue(strCheckPushDataActionName);
					}
				});
			}
		});
		thread.start();		
	}	
	
	// 푸시 check
	public void checkAndSetPushValue(String strActionName)
	{
		XmlBridgeActivity bridgeActivity = (XmlBridgeActivity)getActivity();
		if (bridgeActivity == null) 
		{
			return;
		}		

		Intent intent = bridgeActivity.getIntent();
		if (intent == null) 
		{
			return;
		}
		
		// Missing extra reads as 0. States 1, 2 and 5 parse the push extras, and every other value
		// reports apns_state "4" with no push data.
		int apns_appstate = intent.getIntExtra("apns_appState", 0);

		// strActionName must be non-null. An empty name falls back to "fn_push_receive".
		if( strActionName.length() <= 0 )
			strActionName = "fn_push_receive";
		
		ScreenManager screenManager = ScreenManager.getInstance();
		if( screenManager == null )
			return;

		if( apns_appstate == 1 || apns_appstate == 2 || apns_appstate == 5 )
		{
			// The state extra is removed before the extras are read, so it is not copied as a push
			// variable and a later check of the same intent takes the other branch.
			intent.removeExtra("apns_appState");
			screenManager.parsePushData(intent.getExtras(), apns_appstate, strActionName);
		}
		else
		{
			// For example, state 0 with an empty name sets apns_state to "4" and calls
			// "fn_push_receive,apns_state".
			screenManager.setLocalVar("apns_state", "4");
			callAction(strActionName + ",apns_state");
		}
	}	
	
	/**
	 * Follows a path of keys taken from the tokenizer, starting at the bundle and descending into
	 * JSON. For example, tokens "data", "msg", "title" over a "data" extra holding
	 * {"msg":{"title":"Hi"}} return "Hi". A missing key, a non-JSON intermediate value or a parse
	 * failure yields an empty string.
	 */
	public static String getPushData(Bundle bundle, StringTokenizer st)
	{
		if( bundle == null || st == null )
		{
			Logger.i(TAG, "getPushData return null" );
			return "";
		}
		
		Set<String> lst = bundle.keySet();
		
		if( st.hasMoreTokens() == false )
			return "";
		
		String strFindTag = st.nextToken();
		for (String key : lst) 
		{
			if (key.equals(strFindTag) == false )
				continue;
			
			// String.valueOf turns a null extra into the text "null".
			String strRetString = String.valueOf(bundle.get(key));
			
			if( st.hasMoreTokens() == false ) // 마지막 까지 정상적으로 Token 분석
			{
				return strRetString;
			}
			
			if( strRetString.length() > 0 && strRetString.charAt(0) == '{' )
			{
				try
				{
					JSONObject jsonObject = new JSONObject(strRetString);
					
					return getPushJson(jsonObject, st);
				}
				catch(JSONException je)
				{
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Consumes one token per JSON level. A nested object recurses with the remaining tokens, and a
	 * scalar is returned immediately even when tokens remain. An array, a missing key or running
	 * out of tokens yields an empty string.
	 */
	public static String getPushJson(JSONObject json_values, StringTokenizer st)
	{
		String strRetString = "";
		
		if( json_values == null || st == null || st.hasMoreTokens() == false )
			return strRetString;		
		
		Iterator<String> iter = json_values.keys();
		
		String strFindTag = st.nextToken();
		while (iter.hasNext()) 
		{
            String key = iter.next(); 

			if (key.equals(strFindTag) == true ) 
			{
				String szString = null;
				try 
				{
					Object value = json_values.get(key);
					if( value instanceof JSONArray )
					{
						continue;
					}
					else if( value instanceof JSONObject )
					{
						JSONObject jsonobject = json_values.getJSONObject(key);
						
						return getPushJson( jsonobject, st);
					}
					else
					{
						szString = json_values.optString(key);
						return szString;
					}
				}
				catch( Throwable e )
				{
					Logger.d(TAG, "appTest Exception " + key + " : " + szString + ":"+ st +"," + e);
				}
			}
        }
		
		return strRetString;
	}
	
	/**
	 * Sets apns_state, then builds the call string: the action name (default "fn_push_receive")
	 * followed by the names of every variable it sets. Plain extras become apns_<key>, and JSON
	 * extras are flattened by parseJson. The finished string goes to callAction.
	 */
	public void parsePushData(Bundle bundle, int nApnAppState, String strActionName)
	{
		if( bundle == null ) {
			return;
		}
		
		setLocalVar("apns_state", nApnAppState + "");
		
		String strCallParam = null;
		
		if( strActionName == null || strActionName.length() <= 0  ) {
			strCallParam = "fn_push_receive";
		}else{
			strCallParam = strActionName;
		}
		strCallParam = strCallParam + ",apns_state";

		Set<String> lst = bundle.keySet();
		
		for( String strPushKey : lst)
		{
			JSONObject jsonObject = null;
			String strPushValue = String.valueOf(bundle.get(strPushKey));
			
			// For example, extras title "Hi" and data {"id":7} with an empty action set apns_title
			// and apns_data_id and call "fn_push_receive,apns_state,apns_title,apns_data_id".
			// Bundle key order is not defined, so the order of the names can vary.
			if( strPushValue != null && strPushValue.length() > 0 && strPushValue.charAt(0) == '{' )
			{
				try
				{
					// A value that starts with a brace but fails to parse is neither stored nor
					// added to the call string.
					jsonObject = new JSONObject(strPushValue);
				}
				catch(JSONException je)
				{
					
				}
			}
			else
			{
				String strSetValue = "apns_" + strPushKey;
				setLocalVar(strSetValue, strPushValue);
				
				strCallParam += "," + strSetValue;
			}
			
			if( jsonObject != null )
			{
				strCallParam = parseJson(jsonObject, "apns_" + strPushKey, strCallParam);
			}
		}
		
		callAction(strCallParam);
	}
	
	/**
	 * Joins nested keys with underscores. For example, prefix apns_data over {"sub":{"k":"v"}}
	 * sets apns_data_sub_k to "v" and appends ",apns_data_sub_k". Arrays are skipped, and a key
	 * that throws is logged and skipped.
	 */
	public String parseJson(JSONObject json_values, String strDataTag, String strCallParam)
	{
		if( json_values == null )
			return strCallParam;
		
		String strRetString = null;
		
		Iterator<String> iter = json_values.keys();
		 
		while (iter.hasNext()) 
		{
            String key = iter.next(); 
            
			try 
			{
				Object value = json_values.get(key);
				if( value instanceof JSONArray )
				{
					continue;
				}
				else if( value instanceof JSONObject )
				{
					String strTempString = strDataTag + "_" + key;
					JSONObject jsonobject = json_values.getJSONObject(key);
					strCallParam = parseJson( jsonobject, strTempString, strCallParam);
				}
				else
				{
					strRetString = json_values.optString(key);
					String strSetValue = strDataTag + "_" + key;
					setLocalVar(strSetValue, strRetString);
					strCallParam += "," + strSetValue;
				}
			}
			catch( Throwable e )
			{
				Logger.d(TAG, "Exception " + key + " : " + strRetString + "," + e);
			}
        }
		
		return strCallParam;
	}

	public static void setChangeBackground() 
	{
		// Starts the home screen, which sends this app to the background without finishing it.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		startActivity(intent);		
	}
	
	/**
	 * Returns the first launcher activity whose package matches this app's package name, ignoring
	 * case, or the context's own class name if none matches. The static version below is
	 * identical.
	 */
	protected String getLauncherClassName(Context context) {
		if (context == null) {
			return null;
		}
		final PackageManager pm = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		java.util.List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo app : apps) {
			if (app.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				return app.activityInfo.name;
			}
		}
		return context.getClass().getName();
	}
    
	public static String getStaticLauncherClassName(Context context) {
		if (context == null) {
			return null;
		}
		final PackageManager pm = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		java.util.List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo app : apps) {
			if (app.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				return app.activityInfo.name;
			}
		}
		return context.getClass().getName();
	}
	
	public static void setBadgeCount(int nBadgeCount, Context context) {
		if (context == null) {
			return;
		}
		// Broadcasts the count with this package's name and launcher class. Only receivers
		// listening for this action react to it.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", getStaticLauncherClassName(context));
		intent.putExtra("badge_count", nBadgeCount);
		context.sendBroadcast(intent);
	}
	
	public static void setBadgeCount(int nBadgeCount) {
		ScreenManager screenManager = getInstance();
		if (screenManager == null) {
		    return;
		}
		// getContext runs confirmWindowInit, so a manager without a context throws Error here
		// instead of returning.
		Context context = screenManager.getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", screenManager.getLauncherClassName(context));
		intent.putExtra("badge_count", nBadgeCount);
		context.sendBroadcast(intent);
	}	
	
	public static boolean setLocalVarToNative(String name, String value) 
	{
		boolean bSet = false;
		
		try
		{
			// Exceptions from the native call are logged and reported as false. Errors such as
			// UnsatisfiedLinkError are not caught.
			bSet = setLocalVar(name, value);
		}
		catch( Exception e )
		{
			Logger.e(TAG, "Exception OCCURS ************************* " + e);
		}
		
		return bSet;
	}

	// 메인 Thread로 가지고 오기위한 함수

	public void runMainEvent(long taskId) 
	{
		// Boxes the task id and queues it for the Handler above, returning at once.
		// OSThread.onMainThreadSignal runs later on the Handler's thread.
		Message message = uiThreadMessageQueue.obtainMessage(UITHREAD_CALL_PROCESS, new Long(taskId));
		uiThreadMessageQueue.sendMessage(message);
	}
	
	// 0 : Local, 1 : Common
	// '!' 로 시작하면 결과를 반대로 돌려줌
	public static int getVarScope(String strText)
	{
		boolean bInvert = false;
		String strTrans = null;
		
		if( strText == null || strText.length() <= 0 )
			return VARSCOPE_LOCAL;
		
		// A leading '!' inverts the result. Matching is case-sensitive, so "COMMON" gives 1,
		// "!COMMON" gives 0, "yes" gives 0, "!" alone gives 1, and null or an empty string gives
		// 0.
		if( strText.charAt(0) == '!' )
		{
			bInvert = true;
			strTrans = strText.substring(1);
		}
		else
		{
			bInvert = false;
			strTrans = strText;
		}
		
		if( strTrans.equals("COMMON") || strTrans.equals("TRUE") || strTrans.equals("YES") || strTrans.equals("1") )
		{
			if( bInvert == true )
				return VARSCOPE_LOCAL;
			else
				return VARSCOPE_COMMON;
		}
		
		if( bInvert == true )
		{
			return VARSCOPE_COMMON;
		}
		else
			return VARSCOPE_LOCAL;
	}
	
	public static int getStringResourceID(Context context, String resourceName) 
	{
		// Returns -1 for a null context, while getIdentifier returns 0 for a missing name, so
		// callers can tell the two cases apart.
		if( context == null )
			return -1;

		Resources res = context.getResources();
		return res.getIdentifier(resourceName, "string", context.getPackageName());
	}

	public static int getDrawableResourceID(Context context, String resourceName) 
	{
		if( context == null )
			return -1;
		
		Resources res = context.getResources();
		return res.getIdentifier(resourceName, "drawable", context.getPackageName());
	}
	
	public void addFunc() {
		// CommonFunction
		OSCommonFunction.addFunc();

		OSSSLSocketFunction.addFunc();
		KISAModule.addFunc();
		ExtSecurity.addFunc();
		OSQRCode.addFunc();
	}
		
    public void startScreenManager() 
    {
    	startNativeScreenManager();
	}
    	
	/**
	 * A null value is stored as an empty string. The text is encoded with the platform default
	 * charset, which is UTF-8 on Android. scope is passed in the native lineIndex position.
	 */
	public static boolean setArrayVarValueString(String name, int arrayIndex, int serIndex, int scope, String szValue) {
		if( szValue == null )
			szValue = "";
		
		return setArrayVarValue(name, arrayIndex, serIndex, scope, szValue.getBytes());
	}
    	
	public static String getArrayVarValueString(String name, int aIndex, int vIndex) {
		// Missing data reads as an empty string and is decoded with the same default charset used
		// by the setters.
		byte[] byteData = getArrayVarValue(name, aIndex, vIndex);
		if (byteData == null) {
			return "";
		}

		return new String(byteData);
	}
    	
	public static boolean setVarValueString(String varName, int scope, String szValue) {
		if( szValue == null )
			szValue = "";
		
		// scope is passed as the second native argument, the one named rowIndex.
		return setVarValue(varName, scope, szValue.getBytes());
	}
	
	public static String getVarValueString(String name) {
		byte[] byteData = getVarValue(name);
		if (byteData == null) {
			return "";
		}
		return new String(byteData);
	}

	// 모듈 이름을 Name 으로 parsing해오는 녀석

	public String getManagerParseTag(String name) {
		// Only "PDFVIEWER" maps to a class name, and any other name gives null. name must be
		// non-null.
		if (name.equals("PDFVIEWER")) {
			return OSPDFViewer.class.getCanonicalName();
		}
		
		return null;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	// native method
	//--------------------------------------------------------------------------------------------------
	public static native String callAction(String allParameter);
	
	
	public static native boolean isActionName(String szDisplayName);
	
	// 로그 호출부분[ C, C++ 부분 ]
	public static native void logJNI(String szLog);
	
	public static native void callActionTimer(String szTemp);
	
	// ActionView Native Method
    public static native boolean setLocalVar(String name, String value);
	public static native String getLocalVar(String name);

    public static native String getRandomKey();
    
	public static native int getHexChar(String value, int nCount);

	public static native boolean setCommonVar(String name, String value);
    public static native String getCommonVar(String name);
    
    public static native boolean setCommonVarByteArray(String name, byte[] data);
    public static native boolean setLocalVarByteArray(String name, byte[] data);

    public static native boolean setVarValue(String name, int rowIndex, byte[] value);
    public static native byte[] getVarValue(String name);
	public static native boolean setArrayVarValue(String name, int arrayIndex, int rowIndex, int lineIndex, byte[] value);
	public static native byte[] getArrayVarValue(String name, int arrayIndex, int vIndex);
	
	public static native int getArrayVarCount(String name);
	public static native boolean syncJava(String name);

	// Graphics, Control Native Method
	public static native String getWinwayChartViewValue(double d, String max, int arrayIndex);
	
	public static native double getWinwayChartValue(double d, String max, int arrayIndex);
	public static native double getWinwayChartServerValue(String serverName, String serviceName1, int arrayIndex);
		
	public static native Canvas getControlCanvas(String controlName);
	public static native String callControlAction(String allParameter, String value);

	/**
	 * Declared abstract, so every concrete manager created through getInstance(String) must supply
	 * it.
	 */
	public abstract void runVaccine(String strVaccineActionName);
}
