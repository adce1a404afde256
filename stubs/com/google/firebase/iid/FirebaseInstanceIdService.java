package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService: the push service issues the device a new
 * token by starting the app's service (intent action com.google.firebase.INSTANCE_ID_EVENT) with
 * the token in the "token" extra; it becomes FirebaseInstanceId's token and onTokenRefresh is
 * called.
 */
public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("token") != null) {
			FirebaseInstanceId.getInstance().token = intent.getStringExtra("token");
			onTokenRefresh();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
