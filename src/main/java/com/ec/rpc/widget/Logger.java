package com.ec.rpc.widget;

import android.util.Log;

/**
 * Static wrapper over android.util.Log. Every method does nothing unless isDebugMode is true. The
 * flag starts false and nothing here sets it, so by default nothing is logged.
 */
public class Logger {

	private static boolean isDebugMode = false;
	private static String Log_Tag = "RPCWidget";

	/**
	 * Write a TRACE log message.
	 *
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void trace(String msg) {
		if (isDebugMode) {
			Log.v(Log_Tag, msg);
		}
	}

	/**
	 * Write an INFO log message.
	 *
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void log(String msg) {
		if (isDebugMode) {
			Log.i(Log_Tag, msg);
		}
	}

	/**
	 * Write an INFO log message.
	 *
	 * @param format
	 *            The format of the message you would like logged.
	 * @param args
	 *            The arguments for the format.
	 */
	public static void log(String format, Object... args) {
		// String.format runs only when debug mode is on, so disabled logging skips the formatting
		// cost. A bad format string throws only in debug mode.
		if (isDebugMode) {
			String msg = String.format(format, args);
			Log.i(Log_Tag, msg);
		}
	}

	/**
	 * Write a ERROR log message.
	 *
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void error(String msg) {
		if (isDebugMode) {
			Log.e(Log_Tag, msg);
		}
	}

	/**
	 * Write a ERROR log message With Throwable
	 *
	 * @param msg
	 *            The message you would like logged.
	 * @param t
	 *            to be printed with message
	 */
	public static void error(String msg, Throwable t) {
		if (isDebugMode) {
			Log.e(Log_Tag, msg, t);
		}
	}

	public static void debug(String msg) {
		if (isDebugMode) {
			Log.d(Log_Tag, msg);
		}
	}

	/**
	 * Write a Debug log message With Throwable
	 *
	 * @param msg
	 *            The message you would like logged.
	 * @param t
	 *            to be printed with message
	 */
	public static void debug(String msg, Throwable t) {
		if (isDebugMode) {
			Log.d(Log_Tag, msg, t);
		}
	}

	public static String getLogTag() {
		return Log_Tag;
	}

	/**
	 * The tag is static, so this changes it for every later call from any caller.
	 */
	public static void setLogTag(String logTag) {
		Log_Tag = logTag;
	}

}
