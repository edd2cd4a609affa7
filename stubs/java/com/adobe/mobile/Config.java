// Stand-in for the Adobe Mobile SDK (analytics host, not rebuilt): keeps the settings the app gives; nothing is sent.
package com.adobe.mobile;

import android.content.Context;

public final class Config {

	private static Context context;
	private static boolean debugLogging;
	private static boolean collectingLifecycle;

	private Config() {
	}

	public static void setContext(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	public static void setDebugLogging(Boolean debug) {
		debugLogging = debug != null && debug;
	}

	public static boolean getDebugLogging() {
		return debugLogging;
	}

	/** Starts a lifecycle session (counted by Analytics as the app's launches). */
	public static void collectLifecycleData() {
		collectingLifecycle = true;
		Analytics.recordLaunch();
	}

	public static boolean isCollectingLifecycleData() {
		return collectingLifecycle;
	}
}
