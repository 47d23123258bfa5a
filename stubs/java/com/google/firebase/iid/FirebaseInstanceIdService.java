// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which is
// not available here. A plain Service; onTokenRefresh is called by whoever replaces the push
// service (a test, or the app's own code).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
	/**
	 * Called when the registration token changes; does nothing here, subclasses handle it.
	 */
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
