// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the app events logger of the 3.x API. Activations
// are reported to the service only, so nothing is recorded or sent here.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
	}
}
