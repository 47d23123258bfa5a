// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid), which is not
// available here. There is no push server to register with: the token is this stand-in's own,
// made once per process from a random UUID and kept.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance = null;
	private final String token;

	private FirebaseInstanceId() {
		token = "local-" + UUID.randomUUID().toString();
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	/**
	 * The registration token; the same value on every call.
	 */
	public String getToken() {
		return token;
	}
}
