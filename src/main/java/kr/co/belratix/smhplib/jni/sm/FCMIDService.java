/*
 * On each token refresh, drops FCMProcess's cached registration id so the new token is fetched and
 * registered again.
 */
package kr.co.belratix.smhplib.jni.sm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMIDService extends FirebaseInstanceIdService {
	public void onTokenRefresh() {
		super.onTokenRefresh(); 
		
		FCMProcess.clearReqID();
	}
}
