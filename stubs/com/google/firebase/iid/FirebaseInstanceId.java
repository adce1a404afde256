package com.google.firebase.iid;

/**
 * Stand-in for Firebase's FirebaseInstanceId: holds the device token the push service issued last
 * (delivered through FirebaseInstanceIdService), null before the first one.
 */
public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	volatile String token;

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return token;
	}
}
