// Stand-in for Firebase (no Firebase package is served): the service told when the instance token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the action INSTANCE_ID_EVENT (as declared in the manifest), it calls
 * onTokenRefresh once and stops.
 */
public class FirebaseInstanceIdService extends Service {

	public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

	/** Called when a new token has been made; the app registers it. */
	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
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
