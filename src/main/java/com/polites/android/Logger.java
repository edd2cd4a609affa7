package com.polites.android;

import android.util.Log;

/**
 * Basic logging utility. Messages are only written when debugging is enabled.
 */
public class Logger {
	/**
	 * Static, so setLogTag changes the tag for every later call from any class.
	 */
	private static String Log_Tag = "GestureImg";
	/**
	 * Every method checks this flag first; while it is false nothing is written, and log(String,
	 * Object...) does not even format its arguments.
	 */
	private static boolean isDebugMode = false;

	/**
	 * Log a verbose message if debugging is enabled. Log_Tag is used as the tag.
	 * @param msg the message to log.
	 */
	public static void trace(String msg) {
		if(isDebugMode) {
			Log.v(Log_Tag, msg);
		} 
	}

	/**
	 * Log an information message if debugging is enabled. Log_Tag is used as the tag.
	 * @param msg the message to log.
	 */
	public static void log(String msg) {
		if(isDebugMode) {
			Log.i(Log_Tag, msg);
		} 
	}

	/**
	 * Log an information message if debugging is enabled. Log_Tag is used as the tag.
	 * @param format format string
	 * @param args format string arguments.
	 */
	public static void log(String format, Object... args) {
		if(isDebugMode) {
			// Formatting happens only here, so a format string that does not match its arguments
			// fails only when debugging is on.
			Log.i(Log_Tag, String.format(format, args));
		} 
	}

	/**
	 * Log an error message if debugging is enabled. Log_Tag is used as the tag.
	 * @param msg the message to log.
	 */
	public static void error(String msg) {
		if(isDebugMode) {
			Log.e(Log_Tag, msg);
		} 
	}

	/**
	 * Log an error message if debugging is enabled. Log_Tag is used as the tag.
	 * @param msg the message to log.
	 */
	public static void error(String msg, Throwable tr) {
		if(isDebugMode) {
			Log.e(Log_Tag, msg, tr);
		} 
	}

	/**
	 * Log a debug message if debugging is enabled. Log_Tag is used as the tag.
	 * @param msg the message to log.
	 */
	public static void debug(String msg) {
		if(isDebugMode) {
			Log.d(Log_Tag, msg);
		} 
	}

	/**
	 * Log a debug message if debugging is enabled. Log_Tag is used as the tag.
	 * @param msg the message to log.
	 */
	public static void debug(String msg, Throwable tr) {
		if(isDebugMode) {
			Log.d(Log_Tag, msg, tr);
		} 
	}
	
	/**
	 * Gets the current log tag.
	 * @return the complete log tag value.
	 */
	public static String getLogTag() {
		return Log_Tag;
	}

	/**
	 * Sets the log tag used by this class.
	 * @param logTag the log tag to use.
	 */
	public static void setLogTag(String logTag) {
		Log_Tag = logTag;
	}
}
