// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging),
// which is not available here. A plain Service: the push service's delivery is replaced by whoever
// calls onMessageReceived (a test, or the app's own code).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	/**
	 * Called with each message the push service delivers; does nothing here, subclasses handle it.
	 */
	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
