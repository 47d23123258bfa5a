/*
 * Prepares the app's main screen. On create it checks a developer setting and stops with a toast
 * if that check fails. Otherwise it turns the screen on, locks portrait orientation, starts FCM
 * push handling and points the LdccScreenManager singleton at its plist data and intro files. When
 * a VIEW link launched the app, it copies the link's user_id and product_id into common screen
 * variables. On stop it clears notifications, and on destroy it cancels two fixed ones.
 */
package com.telvetro.funmoney;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import kr.co.belratix.smhplib.jni.sm.FCMProcess;
import kr.co.belratix.smhplib.jni.sm.XmlBridgeActivity;
import kr.co.belratix.smhplib.jni.util.DeviceUtil;

public class LdccActivity extends XmlBridgeActivity {
	private static String TAG = "LdccActivity";

	/**
	 * Notification ids cancelled in onDestroy; other notifications of the app are left alone
	 * there.
	 */
	private final static int MESSAGE_ID = 12345;
	private final static int MESSAGE_ID1 = 123456;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppSetupCheck(true);

		// 개발자 옵션 - GPU 렌더링 강제 실행 옵션이 켜져 있으면 실행하지 않는다.
		if( isAvailableSetting() == false ) {
			Toast.makeText(this, "\"개발자 옵션 - GPU 렌더링 강제 실행 옵션\"을 끄고 다시 실행해주세요.", Toast.LENGTH_LONG).show();
			// Returning here skips the window flag, orientation, push setup and screen manager
			// configuration, so no intro screens are configured.
			return;
		}
		
		// Passing the flag as both value and mask sets only FLAG_TURN_SCREEN_ON and leaves the
		// other window flags unchanged.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setRequestedOrientationChild(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		FCMProcess.init(this, true, null, null, false);

		LdccScreenManager screenManager = LdccScreenManager.getInstance();
		// Paths and link parameters are applied only when the singleton exists and its init
		// succeeds; if init returns false, nothing below runs.
		if (null != screenManager && screenManager.init(this) == true) {
			onScreenConfigurationChange(DeviceUtil.UIInterfaceOrientationPortrait);
			screenManager.setMasterFilePath("plist/root/data/");
			screenManager.setBeforeXmlFileName("plist/intro_before.xml");
			screenManager.setFirstXmlFileName("plist/root/intro.xml");

			Intent intent = getIntent();
			// A normal launcher start has no VIEW action, so the common variables keep whatever
			// they held.
			if (Intent.ACTION_VIEW.equals(intent.getAction())		) {
				// 링크로 실행된 경우 전달된 user_id, product_id를 공통 변수에 저장
				Uri uri = intent.getData();
				if(uri != null){
					// A missing parameter yields null: for a link ending in ?user_id=u1 the
					// variables become "u1" and null.
					String user_id = uri.getQueryParameter("user_id");
					String product_id = uri.getQueryParameter("product_id");
					LdccScreenManager.setVarValueString("p_USERID",LdccScreenManager.VARSCOPE_COMMON,user_id);
					LdccScreenManager.setVarValueString("p_product_id",LdccScreenManager.VARSCOPE_COMMON,product_id);
					
					Log.d(TAG, "user_id:"+user_id
							+", product_id: "+product_id);
					// Reads the two variables back from the common scope, so the log shows what
					// was actually stored.
					Log.d(TAG, "p_USERID:"+LdccScreenManager.getCommonVar("p_USERID")
							+", p_product_id: "+LdccScreenManager.getCommonVar("p_product_id"));
				}

			}
		}
	}	
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onStopProcess() {
		NotificationManager nm = (NotificationManager) this .getSystemService(NOTIFICATION_SERVICE);
		// Removes every notification this app posted before the library stop processing runs.
		nm.cancelAll();
		super.onStopProcess();
	}
	
	@Override
	protected void onDestroy() {
		NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(MESSAGE_ID);
		nm.cancel(MESSAGE_ID1);
		
		super.onDestroy();
		finish();
	}
}
