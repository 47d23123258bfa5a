/*
 * Connects Android lifecycle, key, orientation and broadcast events to the ScreenManager singleton
 * and to native code. An OrientationEventListener is enabled in onResume and disabled in onPause.
 * It sorts device angles into four orientation constants and passes each to
 * chekcAvailableOrientation, which asks ScreenManager through onScreenConfigurationChange and then
 * calls setRequestedOrientationChild, which stores m_orientation. onStart registers the network
 * and screen receivers and, on the first start only, posts AppRunner to start ScreenManager;
 * onStop unregisters them and posts a delayed switch to BACKGROUND with nativeEnterBackground,
 * which onRestart reverses with nativeBecomeActive. Launch URI path segments are kept in appParams
 * for setFirstXmlFileName and onRestart.
 */
package kr.co.belratix.smhplib.jni.sm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import kr.co.belratix.smhplib.jni.io.ConnectionBroadcastReceiver;
import kr.co.belratix.smhplib.jni.os.OSCommonFunction;
import kr.co.belratix.smhplib.jni.os.OSQRCode;
import kr.co.belratix.smhplib.jni.os.OSUIControl;
import kr.co.belratix.smhplib.jni.util.AppUtil;
import kr.co.belratix.smhplib.jni.util.DeviceUtil;
import kr.co.belratix.smhplib.jni.util.Logger;

/**
 * Base activity whose screen, push, permission and activity results go through the static
 * ScreenManager instance; each use of ScreenManager.getInstance() is null-checked, so events that
 * arrive before a manager exists are dropped or passed to super.
 */
public class XmlBridgeActivity extends Activity implements SensorEventListener, IActivityCaller {
    private static final String TAG					= "XmlBridgeActivity";
    private static final boolean DEBUG 				= false;

    /**
     * When true, onScreenConfigurationChange turns each orientation a quarter turn before handing
     * it to ScreenManager, and chekcAvailableOrientation no longer holds back the first landscape
     * reading.
     */
    protected static boolean m_bPadOrientationFlag  = false;

    /**
     * Last orientation constant applied through setRequestedOrientationChild; it stays -1 until a
     * known constant is requested, and chekcAvailableOrientation re-applies it when ScreenManager
     * refuses a change.
     */
    private int m_orientation = -1;
    /**
     * Last orientation bucket passed to chekcAvailableOrientation; -1 means no reading has been
     * handled yet, which is how the first-landscape check recognises the first call.
     */
    private int prevOrientation = -1;
    /**
     * Switched to BACKGROUND only by the delayed task posted in onStop and back to ACTIVE only in
     * onRestart, so each transition notifies native code once until the opposite one happens.
     */
    private State state = State.ACTIVE;

    private BroadcastReceiver connectionBroadcastReceiver = new ConnectionBroadcastReceiver();
    private ScreenBroadcastReceiver screenBroadcastReceiver = new ScreenBroadcastReceiver();

    /**
     * Starts as an empty array rather than null, so onRestart and setFirstXmlFileName can loop
     * over it when the launch intent carried no URI.
     */
    protected String [] appParams = new String[0];
    /**
     * Read by onDestroy: while false, destroying the activity also moves the task back, finishes
     * and kills the process.
     */
    private boolean bAppSetup = false;
    
    private int iTabletFlag = -1;  // 0:phone 1:tablet land or wide landscape mode
    protected boolean m_bActivityonStart = false;

    private ScreenManager m_ScreenManager = null;
    private XmlBridgeActivity m_SelfActivity = null;

    /**
     * While true, AppRunner does not start ScreenManager.
     */
    protected boolean m_bVaccineCheckFlag = false;
	/**
	 * Guard that makes AppRunner call startScreenManager at most once for this activity instance.
	 */
	protected boolean m_bScreenManagerStartFlag = false;

	private boolean m_bFirstLandscapeStartFlag = false; // 현재 시작이 가로로 시작되는 경우 회전방지 체크

	/**
	 * Coarse foreground state used to pair nativeEnterBackground and nativeBecomeActive calls
	 * across onStop and onRestart.
	 */
	enum State {
        BACKGROUND,
        ACTIVE,
    }
    
    /**
     * App Setup App체크
     * @param _setup
     */
    public void setAppSetupCheck(boolean _setup) {
        bAppSetup = _setup;
    }
    
    /**
     * ScreenManager set
     * @param sm
     */
    public void setScreenManager(ScreenManager sm)
    {
    	m_ScreenManager = sm;
    }
    
    protected void InitXmlLoadAfter()
    {
    }
    
    /**
     * 가능한 방향 체크
     * @param tempOrientation turn에 필요한 방향값
     **/
    public void chekcAvailableOrientation(int tempOrientation){
        // Called by the orientation listener with one of the four DeviceUtil orientation
        // constants. It only acts when the value differs from the last one handled, so repeated
        // angle callbacks inside the same bucket cost nothing.
        Configuration configuration = getResources().getConfiguration();
        int currentOrientation = configuration.orientation;
        int currentOrientation2 = configuration.orientation;

        /* 이전 회전값과 다를 경우에만 가로 세로 모드가 지원되는지 체크 */
        if(prevOrientation == -1 || prevOrientation != tempOrientation){
        	
            Logger.i(TAG, String.format(Locale.getDefault(),"Configuration.oriention [%d] ori[%d] rota[%d] prevOrientation[%d] tempOrientation[%d]" ,
                    configuration.orientation,
                    this.getWindowManager().getDefaultDisplay().getOrientation(),
                    this.getWindowManager().getDefaultDisplay().getRotation(),
                    prevOrientation, tempOrientation));

            Logger.i(TAG, String.format(Locale.getDefault(),"ScreenManager.orientationlock [" + ScreenManager.orientationlock + "] m_bPadOrientationFlag[" + m_bPadOrientationFlag + "]" ));

			// 태블릿이 아니면 최초의 가로모드 시작은 회전시키지 않는다.
			if(this.m_bFirstLandscapeStartFlag  == false && prevOrientation == -1 && m_bPadOrientationFlag == false && (tempOrientation == DeviceUtil.UIInterfaceOrientationLandscapeRight || tempOrientation == DeviceUtil.UIInterfaceOrientationLandscapeLeft))
			{
				// On a non-pad device the first reading, if landscape, is recorded and ignored, so
				// an activity opened while the device lies sideways does not rotate until the user
				// turns it to another bucket.
				Logger.i(TAG, String.format(Locale.getDefault(),"태블릿이 아니면 최초의 가로모드로의 시작을 막는다. [%d]" ,tempOrientation));
				this.prevOrientation = tempOrientation;
				return;
			}
			
            // With ScreenManager.orientationlock set, nothing is requested, but prevOrientation is
            // still updated at the end, so the locked orientation is not checked again until the
            // device moves to a different bucket.
            if(!ScreenManager.orientationlock){
                ScreenManager.endFrameListener();

                // ScreenManager decides whether the screen content accepts the new orientation;
                // only an accepted value is passed on to Android as the requested orientation.
                if (onScreenConfigurationChange(tempOrientation)) {
                    Logger.i(TAG, String.format(Locale.getDefault(),"onScreenConfigurationChange return true tempOrientation[%d]" ,tempOrientation));
                    this.setRequestedOrientationChild(tempOrientation); /* 요청한 방향으로 화면 전환 */
                }else{
                    Logger.i(TAG, String.format(Locale.getDefault(),"onScreenConfigurationChange return false getRequestedOrientation[%d]" ,getRequestedOrientation()));
                    // On refusal the activity is pinned back to the last accepted orientation, but
                    // only while nothing is requested yet, so an existing fixed request is left
                    // alone.
                    if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        setRequestedOrientationChild(m_orientation);
                }
            }
        }
        // Reached after every non-returning path, including a lock or a refusal, so the same
        // bucket never triggers a second check in a row.
        prevOrientation = tempOrientation;
    }

    /**
     * Static so the orientation listener path can call it without an activity reference; returns
     * false when no ScreenManager exists, otherwise whatever sm.onConfigurationChanged reports for
     * the value passed in.
     */
    public static boolean onScreenConfigurationChange(int tempOrientation){
        ScreenManager sm = ScreenManager.getInstance();
        
        if(sm == null){
            return false;
        }

        // Pad mode turns each orientation a quarter turn, e.g. LandscapeLeft becomes Portrait and
        // Portrait becomes LandscapeLeft, while UnSpecified stays as it is.
        if(m_bPadOrientationFlag)
        {
            //static orientation 값 반대로 바꿔주기
            int orientation = -1;
            switch(tempOrientation){
                case DeviceUtil.UIInterfaceOrientationLandscapeRight :{
                    orientation = DeviceUtil.UIInterfaceOrientationPortraitUpsideDown;
                    break;
                }
                case DeviceUtil.UIInterfaceOrientationLandscapeLeft : {
                    orientation = DeviceUtil.UIInterfaceOrientationPortrait;
                    break;
                }
                case DeviceUtil.UIInterfaceOrientationPortraitUpsideDown : {
                    orientation = DeviceUtil.UIInterfaceOrientationLandscapeRight;
                    break;
                }
                case DeviceUtil.UIInterfaceOrientationPortrait : {
                    orientation = DeviceUtil.UIInterfaceOrientationLandscapeLeft;
                    break;
                }
                case DeviceUtil.UIInterfaceOrientationUnSpecified:{
                    orientation = DeviceUtil.UIInterfaceOrientationUnSpecified;
                    break;
                }
                // A value outside the five known constants is refused without consulting
                // ScreenManager.
                default :
                    return false;
            }
            
            return sm.onConfigurationChanged(orientation);
        }else {
            return sm.onConfigurationChanged(tempOrientation);
        }
    }

    /*
    * 회전 지시후 제일 마지막에 호출
    * */
    public void setRequestedOrientationChild(int tempOrientation){
        // Translates DeviceUtil orientation constants into ActivityInfo screen-orientation
        // requests; LandscapeRight maps to SCREEN_ORIENTATION_LANDSCAPE and LandscapeLeft to
        // REVERSE_LANDSCAPE.
        switch(tempOrientation){
            case DeviceUtil.UIInterfaceOrientationLandscapeRight :{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            case DeviceUtil.UIInterfaceOrientationLandscapeLeft : {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }
            case DeviceUtil.UIInterfaceOrientationPortraitUpsideDown : {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            }
            case DeviceUtil.UIInterfaceOrientationPortrait : {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case DeviceUtil.UIInterfaceOrientationUnSpecified:{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);    //원래대로 회전하게 한다.
                break;
            }
            // An unknown constant returns here before m_orientation is written, so the stored
            // orientation only ever holds a value that was actually requested.
            default:
            	return;
        }
        
        // 현재 요청한 방향 저장
        m_orientation =  tempOrientation;

    }
    
    public boolean getPushSetFlag(){
         
         return true;
    }
    
    public void setPushSetFlag(boolean setFlag){
    	
    }
    
    public void setPushSoundVibration(boolean setFlag) {
    }
    
    public void setPushSoundNumber(int number) {
    }
    
    public void radioStart(String url){
    }
    
    public void radioStop(){
    }
    
    /**
     * Radio 실행여부 리턴
     * @return
     */
    public boolean radioIsPlay() {
    	return false;
    }
    
    /**
     * Phone정보 가져옴
     */
    public void getDeviceInfo(){
    }
    
    
    /**
     * KeyEvent 처리
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Key events go to native code unless ScreenManager says to pass them; in pass mode an
    	// open modal view gets first chance, and true is returned only when that view consumes the
    	// event.
    	boolean _handle = false;
    	View modalView = null;
    	
        ScreenManager sm = ScreenManager.getInstance();
        if (sm != null) {
        	_handle = sm.isPassKeyEvent();
        	modalView = sm.getModalView();
        }

        // Also taken when no ScreenManager exists yet, because _handle then stays false; a missing
        // native library is swallowed so the event still reaches super.
        if (!_handle) {
            try {
                nativeKeyEvent(event.getAction(), event.getKeyCode());
            } catch (UnsatisfiedLinkError e) {
            }
        } else if (modalView != null) {
        	if(modalView.dispatchKeyEvent(event))
            	return true;
        }
    	
    	// Every event not consumed by the modal view reaches the normal Activity dispatch,
    	// including those already sent to native code.
    	return super.dispatchKeyEvent(event);
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false from both key callbacks leaves each key unhandled at this level after
        // dispatchKeyEvent has run.
        return false;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    
    /**
     * KeyEvent C++소스쪽
     * @param action
     * @param keyCode
     */
    private native void nativeKeyEvent(int action, int keyCode);

    /**
     * Reads the hidden android.os.SystemProperties getBoolean through reflection and returns the
     * negation of the "persist.sys.ui.hw" flag. If any reflection step throws, the warning is
     * logged and the flag stays false, so the method returns true.
     */
    protected boolean isAvailableSetting() {
        boolean bForceGpuRendering = false;
        try {
            Class<?> systemProperties;
            systemProperties = this.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("getBoolean",
                    new Class[] { String.class, boolean.class });
            // getBoolean is static, so the receiver argument to invoke is ignored; FALSE is the
            // default used when the property is not set.
            Object object = method.invoke(systemProperties, new Object[] { "persist.sys.ui.hw", Boolean.FALSE });
            if (object instanceof Boolean) {
                bForceGpuRendering = ((Boolean) object).booleanValue();
            }

        } catch (ClassNotFoundException e) {
            Logger.w(TAG, "System property.", e);
        } catch (SecurityException e) {
            Logger.w(TAG, "System property.", e);
        } catch (NoSuchMethodException e) {
            Logger.w(TAG, "System property.", e);
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "System property.", e);
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "System property.", e);
        } catch (InvocationTargetException e) {
            Logger.w(TAG, "System property.", e);
        }
        
        return !bForceGpuRendering;
    }

    /**
     * Handles a new intent delivered to the running activity: query parameters and push extras are
     * pushed into ScreenManager before the FCM start handling.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG, "onNewIntent intent [" + intent + "]");

        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls in onStart and onRestart see this
        // intent's data and extras.
        setIntent(intent);

		ScreenManager smanager = ScreenManager.getInstance();
        if(smanager != null){

			Uri uri = intent.getData();

			if(uri != null) {
				// getQueryParameter yields null for a missing parameter, and that null is what
				// gets stored in the common scope.
				String user_id=uri.getQueryParameter("user_id");
				String product_id=uri.getQueryParameter("product_id");

				ScreenManager.setVarValueString("p_USERID", ScreenManager.VARSCOPE_COMMON, user_id) ;
				ScreenManager.setVarValueString("p_product_id", ScreenManager.VARSCOPE_COMMON, product_id) ;

				Log.d(TAG, "user_id:"+user_id+", product_id: "+product_id);
				Log.d(TAG, "p_USERID:"+ScreenManager.getCommonVar("p_USERID")+", p_product_id: "+ScreenManager.getCommonVar("p_product_id"));
			}

            // A non-negative apns_appState extra marks the intent as a push; -1 is the default
            // when the extra is absent, so ordinary intents skip parsePushData.
            int appState = intent.getIntExtra("apns_appState", -1);
            if ( appState >= 0 ) {
                smanager.parsePushData(intent.getExtras(), 5, "fn_push_receive");
            }
        }
        
        // Runs even when no ScreenManager exists, with false here as opposed to true in onCreate.
        FCMProcess.setFCMStartActivity(intent.getExtras(), false);
    }

    /**
     * Sends each known request code to its handler: voice results are written into a ScreenManager
     * array, and security-key and QR results go to the control waiting for them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent aIntent) {

        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> textmatches = aIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Each recognised phrase is written to the voice array at rows 0, 1, 2… in column
                // 0, then the action runs with the command "actionName,arrayName"; e.g. matches
                // ["hi", "high"] fill rows 0 and 1 before callActionExec.
                if ( textmatches.size() > 0 ) {
                    ScreenManager sm = ScreenManager.getInstance();
                    if (sm != null) {
                        String sCommand = sm.m_sVoiceActionName + "," + sm.m_sVoiceArrayName;
                        int iIndex = 0;
                        String textmatch;
                        Iterator<String> itor = textmatches.iterator();
                        while (itor.hasNext()) {
                            textmatch = itor.next();
                            sm.setLocalArrayVar(sm.m_sVoiceArrayName, iIndex, 0, textmatch);
                            iIndex++;
                        }
						ScreenManager.callActionExec(sCommand);
                    }
                } else {
                    Logger.w(TAG, "음성인식을 실패했습니다.");
                }
            } else {
                Logger.w(TAG, "음성인식을 실패했습니다.");
            }
        } else if (requestCode == ScreenManager.SECURITYKEYCTRL_REQUESTCODE) {
            OSUIControl result = ScreenManager.m_ForResultUIControl;
            if (result != null) {
                result.onActivityResult(requestCode, resultCode, aIntent);
                // The waiting control is cleared after delivery so a later result with the same
                // code is not handed to a stale control.
                ScreenManager.m_ForResultUIControl = null;
            }
        } else if (requestCode == ScreenManager.OSQRCODE_REQUESTCODE) {
            OSQRCode result = ScreenManager.m_ForResultQRCode;
            if (result != null) {
                result.onActivityResult(requestCode, resultCode, aIntent);
                ScreenManager.m_ForResultQRCode = null;
            }
        }
    }

    /**
     * Only results for the shared permission request code are forwarded; other codes are ignored,
     * and super is not called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ScreenManager.COMMON_PERMISSIN_REQUESTCODE) {
            OSCommonFunction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    /**
     *  태블릿 체크
     * @param _context
     * @return
     */
    public boolean isTablet(Context _context){
    	// Integer division of the shorter screen side by densityDpi, so the result is true only
    	// when the quotient is 3 or more; e.g. 1600 px at 320 dpi gives 5, a tablet, while 1080 px
    	// at 420 dpi gives 2, not a tablet.
    	if(Math.min(_context.getResources().getDisplayMetrics().widthPixels, _context.getResources().getDisplayMetrics().heightPixels) / 
    			this.getResources().getDisplayMetrics().densityDpi > 2){
    		return true;
    	}else{
    		return false;
    	}
    	
    }

	/**
	 * 가로가 긴 태블릿인지 체크
	 * @param _context
	 */
	public boolean isTabletLand(Context _context){
		int iWidth = _context.getResources().getDisplayMetrics().widthPixels;
		int iHeight = _context.getResources().getDisplayMetrics().heightPixels;

		// Uses the same shorter-side test as isTablet and then also requires width greater than
		// height; equal sides or a portrait-shaped display return false.
		if(Math.min(iWidth, iHeight) / this.getResources().getDisplayMetrics().densityDpi > 2){
			//정사각형인 경우도 존재 하므로 체크 필요
			if(iWidth >  iHeight) {
				//가로사이즈가 긴경우
				return true;
			} else {
				return false;
			}
		}else{
			return false;
		}

	}

    public boolean isHoneycomb(){
        // Can use static final constants like HONEYCOMB, declared in later versions
        // of the OS since they are inlined at compile time. This is guaranteed behavior.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }else{
        	return false;
        }
    }

    /**
     * Builds the orientation listener, which stays inactive until onResume enables it, then hands
     * the launch extras to FCMProcess and keeps the launch URI path segments in appParams.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        m_SelfActivity = this;

		// Angles come in degrees from 0 to 359; each reading is turned into one of four
		// orientation buckets and passed to chekcAvailableOrientation.
		mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			public void onOrientationChanged(int orientation) {

				// A negative angle is the listener's unknown value, reported for example when the
				// device lies flat.
				if (orientation < 0) {    // Unknown orientation 값을 무시
					return;
				}

				/*********************************************************************************************************************************/
				//사용자가 수동으로 자동회전을 켜놓은 경우에만 동작한다. 꺼져있는 경우는 상태가 변경되지 않게함!

				boolean bAutoOrientationFlag = false;
				try {
					// The system auto-rotate setting is read again on every callback, so turning
					// it off in settings stops rotation handling at once.
					if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 0) {
						bAutoOrientationFlag = true;
					}
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}

				if (bAutoOrientationFlag == false) { //사용자가 켜놓지 않은 경우 무시한다.
					return;
				}
				/*********************************************************************************************************************************/

				ScreenManager hManager = ScreenManager.getInstance();
				if(hManager != null)
				{
					int rotation = hManager.getContext().getResources().getConfiguration().orientation;

					//태블릿 체크 한번만 수행하기
					if (iTabletFlag == -1) {
						// The tablet check runs on the first callback that finds a ScreenManager
						// and is then cached in iTabletFlag for the life of the activity.
						if(isTabletLand(hManager.getContext()) == true) //태블릿인지 체크한다!
						{
							iTabletFlag = 1; //태블릿이다!

						} else {
							iTabletFlag = 0; //태블릿이 아니다!

						}
					}
					if (iTabletFlag == 1) {
						// Landscape-shaped tablets report angles a quarter turn apart from phones,
						// so 90 is taken away and wrapped; e.g. 30 becomes -60, then 300, which
						// lands in the LandscapeRight bucket.
						orientation = orientation - 90;
						if(orientation < 0) //음수가 되면 360을 더한다
						{
							orientation = 360 + orientation;
						}
					}
				}
				// Without a ScreenManager the raw angle is used and no tablet shift is applied.
				mOrientation = orientation;

				// Buckets: 315–44 Portrait, 45–134 LandscapeLeft, 135–224 PortraitUpsideDown,
				// 225–314 LandscapeRight; 315 itself is caught by the first test.
				if (mOrientation >= 315 || mOrientation < 45) {
					// 세로 방향
					chekcAvailableOrientation(DeviceUtil.UIInterfaceOrientationPortrait);

				} else if (mOrientation >= 135 && mOrientation < 225) {
					// 반대로 뒤집힌 세로 방향
					chekcAvailableOrientation(DeviceUtil.UIInterfaceOrientationPortraitUpsideDown);

				} else if(mOrientation >= 45 && mOrientation < 135){
					// 가로로 눕혔을 때
					chekcAvailableOrientation(DeviceUtil.UIInterfaceOrientationLandscapeLeft);

				} else if(mOrientation >= 225 && mOrientation <= 315) {
					// 반대쪽으로 가로로 눕혔을 때
					chekcAvailableOrientation(DeviceUtil.UIInterfaceOrientationLandscapeRight);
				}
			}
		};

        // The true flag marks this as the activity's first creation, as opposed to the false
        // passed from onNewIntent.
        FCMProcess.setFCMStartActivity(getIntent().getExtras(), true);

        Uri uri = getIntent().getData();
        
        if (uri != null) {
            parseAppParam(uri);
        }
    }

    protected void onCreateAfter() {

    }

    /**
     * Created in onCreate, enabled in onResume and disabled in onPause, so angle callbacks arrive
     * only while the activity is in the foreground.
     */
    OrientationEventListener mOrientationListener = null;
    /**
     * Last angle after any tablet shift, kept between listener callbacks.
     */
    int mOrientation = -1;

    @Override
    protected void onResume() {
        super.onResume();

        if(mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }
    
    /**
     * Stores the URI path segments in order, e.g. a URI with path /abc/main gives ["abc", "main"];
     * the query string is not included.
     */
    protected void parseAppParam(Uri uri) {
        List<String> params = uri.getPathSegments();
        if (params != null) {
            appParams = new String[params.size()];
            params.toArray(appParams);
        }
    }
    
    protected void setFirstXmlFileName(ScreenManager sm) {
        // With parameters, the first becomes appparam and the later ones appparam2, appparam3…;
        // e.g. ["abc", "main"] gives "plist/intro.xml?appparam=abc&appparam2=main".
        if ( appParams != null && appParams.length > 0) {
            StringBuffer sb = new StringBuffer("?");
            for (int index = 0; index < appParams.length; index++) {
                if(index == 0){
                    sb.append(String.format("appparam=%s", appParams[index]));
                }else{
                    sb.append(String.format("&appparam%d=%s", index + 1,  appParams[index]));
                }
            }
            sm.setFirstXmlFileName("plist/intro.xml" + sb.toString());
        } else {
            sm.setFirstXmlFileName("plist/intro.xml");
        }
    }
    
    /**
     * Called first in onDestroy.
     */
    public void onStopProcess() {
        radioStop();
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "Main onDestroy Call start bAppSetup[" + bAppSetup + "]");
        
        onStopProcess();
        
        //설정화면을 띄우지 않는 값의 경우에만 죽인다!
        if (!bAppSetup) {
            moveTaskToBack(true);
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            
        }
        
        super.onDestroy();
        // 프로세스 죽이기
        try {
            // Exceptions from the running-process scan are logged so they do not escape onDestroy.
            requestProcessKill();
        } catch (Exception e) {
            Logger.i(TAG, "onDestroy Exception " + e);
        }
        
        Logger.i(TAG, "Main onDestroy Call end");
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        if(mOrientationListener != null) {
            // Paired with the enable in onResume so sensor callbacks stop while the activity is
            // paused.
            mOrientationListener.disable();
        }
    }
    /**
     * Builds a fixed push bundle whose "ips" entry is a JSON-like string, reads the badge and
     * alert values through ScreenManager.getPushData using pipe-separated key paths, and logs both
     * results.
     */
    public void appTest() {
        Bundle bundle = new Bundle();
        bundle.putString("ips1" , "test1");
        bundle.putString("ips", "{'ips':{'test':'1','badge':'9','alert':'alerttest'}}");
        bundle.putString("ips2" , "test2");
        bundle.putString("ips3" , "test3");

        ScreenManager sm = ScreenManager.getInstance();
        
        StringTokenizer stGetInfo = new StringTokenizer("ips|ips|badge", "|");
        String badgeCount = ScreenManager.getPushData(bundle, stGetInfo);

        StringTokenizer stGetInfo2 = new StringTokenizer("ips|ips|alert", "|");
        String alert = ScreenManager.getPushData(bundle, stGetInfo2);
        
        Logger.i(TAG, "appTest badgeCount[" + badgeCount +"] alert[" + alert +"]" );
    }
    
    @Override
    protected void onRestart() {
        // Re-reads the current intent's URI path into appParams and copies the values to common
        // variables before any resume notification to native code.
        super.onRestart();
        
        Uri uri = getIntent().getData();
        if (uri != null) {
            parseAppParam(uri);
        }
        
        int iCount =0;
        // Element 0 becomes g_kakao_code, with "novalue" stored as an empty string; each later
        // element overwrites g_widget_screen, so the last one wins. E.g. ["abc", "main"] sets
        // g_kakao_code "abc" and g_widget_screen "main".
        for (iCount = 0; iCount < appParams.length; iCount++) {

            if (iCount == 0) {
                ScreenManager.setCommonVar("g_kakao_code", "novalue".equals(appParams[iCount]) ? "" : appParams[iCount]);
            } else {
                ScreenManager.setCommonVar("g_widget_screen", appParams[iCount]);
            }
        }
        
        // After the loop iCount equals appParams.length, so with exactly one parameter
        // g_widget_screen is reset to empty instead of keeping an older value.
        if (iCount == 1) {
            ScreenManager.setCommonVar("g_widget_screen", "");
        }
        
        // Only a BACKGROUND state set by onStop's delayed task leads to nativeBecomeActive, and
        // the call is posted to the content view so it runs on the UI thread after onRestart
        // returns.
        if (state.equals(State.BACKGROUND) && AppUtil.isRunning(XmlBridgeActivity.this, getPackageName(), null, true)) {
            state = State.ACTIVE;

            final View contentView = getWindow().findViewById(android.R.id.content);
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        nativeBecomeActive();
                    } catch (UnsatisfiedLinkError e) {
                        Logger.w(TAG, "Failed become active.", e);
                    }
                }
            });
        }
        
        // Clearing the data means a later onRestart without a new intent skips parseAppParam and
        // reuses the current appParams.
        Intent i = getIntent();
       	i.setData(null);
        setIntent(i);
    }

	float[] mGravity = null;
	float[] mGeomagnetic= null;
	private float azimuth;
	private float pitch;
	private float roll;

	float[] rotationMatrix = new float[9];
	float[] inclinationMatrix = new float[9];
	float[] orientationAngles = new float[3];

	@Override
	public void onSensorChanged(SensorEvent event) {

		/*********************************************************************************************************************************/
		//사용자가 수동으로 자동회전을 켜놓은 경우에만 동작한다. 꺼져있는 경우는 상태가 변경되지 않게함!

		boolean bAutoOrientationFlag = false;
		try {
			if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION)!=0) {
				bAutoOrientationFlag = true;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		if(bAutoOrientationFlag == false){  //사용자가 켜놓지 않은 경우 무시한다.
			return;
		}
		/*********************************************************************************************************************************/

		// 자동회전이 켜져 있어도 아래의 센서 기반 방향 처리는 수행하지 않는다.
		if(bAutoOrientationFlag)
		{
			return;
		}

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values.clone();
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD )
            mGeomagnetic = event.values.clone();
        
        if (mGravity != null && mGeomagnetic != null) {

	        SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, mGravity, mGeomagnetic);
	        SensorManager.getOrientation(rotationMatrix, orientationAngles);

	        if (azimuth != orientationAngles[0] || pitch != orientationAngles[1] || roll != orientationAngles[2]) {
	            azimuth = orientationAngles[0]; // orientation contains: azimuth, pitch and roll
	            pitch = orientationAngles[1];
	            roll = orientationAngles[2];

	            double nPitchDeg = pitch * 180.0 / Math.PI;
	            double nRollDeg = roll * 180.0 / Math.PI;

				if (Math.abs(nRollDeg) < 10) // 10 degree tolerance
				{
					if (nPitchDeg > 45 && nPitchDeg < 135) {
						m_orientation = DeviceUtil.UIInterfaceOrientationPortraitUpsideDown;
						setRequestedOrientationChild(DeviceUtil.UIInterfaceOrientationPortrait);

					} else if (nPitchDeg < -45 && nPitchDeg > -135) {
						chekcAvailableOrientation(DeviceUtil.UIInterfaceOrientationPortrait);
					}

				} else if(nRollDeg < -70) {
					chekcAvailableOrientation(DeviceUtil.UIInterfaceOrientationLandscapeLeft);

				} else if(nRollDeg > 70){
					chekcAvailableOrientation(DeviceUtil.UIInterfaceOrientationLandscapeRight);
				}
	        }

	        mGravity = null; mGeomagnetic = null;
        } else {
        	if (mGravity == null) 
        		Logger.d(TAG, String.format("Orientation change mGravity is null"));
        	if (mGeomagnetic == null)
        		Logger.d(TAG, String.format("Orientation change mGeomagnetic is null"));
        }
        
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onStart() {
        super.onStart();

        // - 네트워크 상태를 검사하는 리시버 추가
        IntentFilter connectionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both receivers are registered on every onStart and unregistered in onStop, keeping
        // registrations paired across the visible lifetime.
        registerReceiver(connectionBroadcastReceiver, connectionFilter);

        // - 스크린 꺼졌는지 인식하는 리시버 추가
        IntentFilter screeenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screeenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screeenFilter.addAction(Intent.ACTION_USER_PRESENT);

        // Reset before registering so the first SCREEN_OFF received after a start leads to a
        // background notification.
        screenBroadcastReceiver.isLock = false;
        registerReceiver(screenBroadcastReceiver, screeenFilter);

        // The paramData extra is handed to ScreenManager on every start, not only the first.
        String lActionDataURL = getIntent().getStringExtra("paramData");
        if (lActionDataURL != null && lActionDataURL.length() > 0)
        {
            ScreenManager sm = ScreenManager.getInstance();
            if(sm != null){
                sm.SethandleOpenURL(lActionDataURL);
            }
        }

		if (this.m_bActivityonStart == true) {    //이미  onStart를 통과했다면 리턴
			return;
		}

		this.m_bActivityonStart = true;    //onStart로 최초 들어오면 flag변경
        final View contentView = getWindow().findViewById(android.R.id.content);
        // Posting to the content view runs AppRunner from the UI thread's message queue after
        // onStart returns.
        contentView.post(new AppRunner());
    }

    /**
     * Sends screen-off to nativeEnterBackground and screen-on or user-present to
     * nativeBecomeActive; isLock makes these alternate, so when both SCREEN_ON and USER_PRESENT
     * arrive after one screen-off, only the first of them notifies native code. It does not change
     * the activity's state field.
     */
    class ScreenBroadcastReceiver extends BroadcastReceiver {
        protected boolean isLock = false;

        FingerprintManager 	test1 = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {

                // A second SCREEN_OFF without an ON in between is ignored.
                if (!isLock) {
                    isLock = true;
                    // - 스크린이 꺼졌을경우 백그라운드 진입을 한다.
                    if (AppUtil.isRunning(context, getPackageName(), null, true)) {
                        try {
                            nativeEnterBackground();
                        } catch (UnsatisfiedLinkError e) {
                            Logger.w(TAG, "Failed enter background.", e);
                        }
                    }
                }
            } else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction()) || Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // Only reacts after a screen-off this receiver has handled, so an unlock alone
                // does not produce a spare become-active call.
                if (isLock) {
                    isLock = false;

                    // - 스크린이 켜졌을때 포그라운드 복귀를 한다.
                    if (AppUtil.isRunning(context, getPackageName(), null, true)) {
                        try {
                            nativeBecomeActive();
                        } catch (UnsatisfiedLinkError e) {
                            Logger.w(TAG, "Failed become active.", e);
                        }
                    }
                }
            }
        }
    };

    // - check out on start cycle.
    @Override
    protected void onStop() {
        super.onStop();

        // Must stay paired with the registrations in onStart; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(connectionBroadcastReceiver);
        unregisterReceiver(screenBroadcastReceiver);

        // On JELLY_BEAN and later the background check waits 500 ms, otherwise 0 ms, before it
        // runs on the UI thread.
        int delay = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            delay = 500;
        }

        final View contentView = getWindow().findViewById(android.R.id.content);
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only an ACTIVE state moves to BACKGROUND, so several onStop calls before the
                // next onRestart notify native code once.
                if (state.equals(State.ACTIVE) && AppUtil.isRunning(XmlBridgeActivity.this, getPackageName(), null, false)) {
                    state = State.BACKGROUND;
                    try {
                        nativeEnterBackground();
                    } catch (UnsatisfiedLinkError e) {
                        Logger.w(TAG, "Failed enter background.", e);
                    }
                }
            }
        }, delay);
    }

    // - 앱 종료 함수
    public void requestProcessKill() {
        // On FROYO and later the package's background processes are killed only after this process
        // is found in the running list with background importance or lower priority; older
        // releases call killBackgroundProcesses at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            String myProcessName = getApplicationInfo().processName;
            List<ActivityManager.RunningAppProcessInfo> processes = null;
            // Scans running processes for this app's own process name. Background processes of the
            // package are killed only when that process's importance is IMPORTANCE_BACKGROUND or a
            // larger value. The list is read and scanned once; a null list skips the scan.
            do {
                processes = activityManager.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        // The first entry with a matching process name ends the scan whether or
                        // not the kill was made.
                        if (info.processName.equals(myProcessName)) {
                            if (info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                                activityManager.killBackgroundProcesses(getPackageName());
                                break;
                            }
                            break;
                        }
                    }
                } else {
                    break;
                }
            } while (false);
        } else {
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(getPackageName());
        }
        
        Logger.i(TAG, "requestProcessKill End");
    }

    /**
     * Notifies native code that the app has become active.
     */
    private native void nativeBecomeActive();

    /**
     * Notifies native code that the app has entered the background.
     */
    private native void nativeEnterBackground();

	/**
	 * Left empty, so the back key does not run the default Activity behaviour of finishing the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
	}

	// 최초 start 시 ScreenManager 시작 작업을 UI Thread 의 msg queue 에 등록한다.
	class AppRunner implements Runnable {
		@Override
		public void run() {
			ScreenManager sm = ScreenManager.getInstance();
			// Starts ScreenManager only when an instance exists, the m_bVaccineCheckFlag gate is
			// off and it has not been started yet by this activity.
			if ( sm != null && m_bVaccineCheckFlag == false ) {
				if (m_bScreenManagerStartFlag == false) {
					m_bScreenManagerStartFlag = true;
					sm.startScreenManager();
				}
			}
		}
	}
}
