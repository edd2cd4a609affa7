// Stand-in for Firebase (no Firebase package is served): the default app that the project's push code initializes.
package com.google.firebase;

import android.content.Context;

/**
 * The default Firebase app of the process. initializeApp keeps the application context, and the
 * instance-id and messaging stand-ins need it to exist first.
 */
public class FirebaseApp {

	private static FirebaseApp defaultApp;

	private final Context applicationContext;

	private FirebaseApp(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Creates the default app once; later calls return the same one. */
	public static synchronized FirebaseApp initializeApp(Context context) {
		if (defaultApp == null) {
			defaultApp = new FirebaseApp(context);
		}
		return defaultApp;
	}

	/** The default app; fails as Firebase does when initializeApp was never called. */
	public static synchronized FirebaseApp getInstance() {
		if (defaultApp == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		}
		return defaultApp;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
