// Stand-in for the Metaio AR SDK (engine not rebuilt): its debug log, written to the Android log.
package com.metaio.sdk;

import android.util.Log;

public class MetaioDebug {
	private static final String TAG = "MetaioSDK";
	private static boolean sEnabled = false;

	public static void enableLogging(boolean enable) {
		sEnabled = enable;
	}

	public static void log(int level, String message) {
		if (sEnabled) {
			Log.println(level, TAG, String.valueOf(message));
		}
	}

	public static void printStackTrace(int level, Throwable e) {
		if (sEnabled && e != null) {
			Log.println(level, TAG, Log.getStackTraceString(e));
		}
	}
}
