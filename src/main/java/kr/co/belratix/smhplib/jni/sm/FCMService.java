/*
 * Handles each incoming Firebase message by logging it and passing it, with the application
 * context, to FCMProcess.setFCMMessage, which stores its data and may post a notification.
 */
package kr.co.belratix.smhplib.jni.sm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kr.co.belratix.smhplib.jni.util.Logger;

public class FCMService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

        Logger.i("FCMService", "onMessageReceived Call " + getApplicationContext());

		Log.i("SMHP", "FCMService onMessageReceiveCall *************");

        FCMProcess.setFCMMessage(message, getApplicationContext());
	}
}
