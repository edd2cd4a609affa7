// Stand-in for the Facebook SDK 3.x app events logger (sign-in/analytics service; 4.x moved it): counts app activations locally, nothing is sent.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	private static int activations;

	public static synchronized void activateApp(Context context) {
		activations++;
	}

	public static synchronized void activateApp(Context context, String applicationId) {
		activations++;
	}

	public static synchronized int getActivations() {
		return activations;
	}
}
