/*
 * Wraps android.util.Log so that most output appears only in debug builds, as reported by
 * Application.isDebugBuild. Every error variant also sends its message or throwable to RPCSentry,
 * in any build. Tags are built from the stack: each logging method creates a Throwable, and
 * getLogTag names the frame just above that method. Most methods catch their own exceptions and
 * print them, so a logging failure does not reach the caller.
 */
package com.ec.rpc.core.log;

import android.util.Log;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.exceptions.RPCSentry;

public class Logger {

	private static String LOG_TAG = "RPC-V2";

	/**
	 * Set to true once isDebug sees a debug build; nothing in this class resets it.
	 */
	private static boolean isDebugMode = false;
	private static boolean isTraceEnable = false;

	public static boolean isDebug() {
		try {
			if (Application.isDebugBuild()) {
				isDebugMode = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDebugMode;
	}

	public static void trace(String msg) {
		try {
			if (Application.isDebugBuild()) {
				Log.v(getLogTag(new Throwable().getStackTrace()), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void log(String msg) {
		try {
			if (Application.isDebugBuild()) {
				Log.i(getLogTag(new Throwable().getStackTrace()), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void log(String format, Object... args) {
		try {
			if (Application.isDebugBuild()) {
				Log.i(getLogTag(new Throwable().getStackTrace()), String.format(format, args));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void error(String msg) {
		try {
			if (Application.isDebugBuild()) {
				Log.e(getLogTag(new Throwable().getStackTrace()), msg);
			}
			RPCSentry.getInstance().capture(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void error(Throwable tr) {
		try {
			if (Application.isDebugBuild()) {
				Log.e(getLogTag(new Throwable().getStackTrace()), "", tr);
			}
			RPCSentry.getInstance().capture(tr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void error(String msg, Throwable tr) {
		try {
			if (Application.isDebugBuild()) {
				Log.e(getLogTag(new Throwable().getStackTrace()), msg, tr);
			}
			RPCSentry.getInstance().capture(msg, tr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debug(String msg) {
		try {
			if (Application.isDebugBuild()) {
				Log.d(getLogTag(new Throwable().getStackTrace()), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debug(String msg, Throwable tr) {
		try {
			if (Application.isDebugBuild()) {
				Log.d(getLogTag(new Throwable().getStackTrace()), msg, tr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getLogTag(StackTraceElement[] sElements) {
		return LOG_TAG + getClassTag(sElements);
	}

	public static void setLogTag(String logTag) {
		LOG_TAG = logTag;
	}

	/**
	 * Specific for printing SQL statement and its binding args
	 */
	public static void sqlTrace(String format, Object... args) {
		if (isTraceEnable) {
			Log.i(getLogTag(new Throwable().getStackTrace()) + " SQLtrace", String.format(format, args));
		}
	}

	public static void logMemory(String tag) {
		try {
			if (Application.isDebugBuild()) {
				// Figures are in kilobytes; for example, a max of 268435456 bytes prints as
				// 262144.
				log(tag + " : GC_MEMORY max -" + Runtime.getRuntime().maxMemory() / 1024 + " total -" + Runtime.getRuntime().totalMemory() / 1024 + " free -" + Runtime.getRuntime().freeMemory() / 1024);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Element 0 is the Logger method that created the Throwable and element 1 is its caller. A
	 * call from pkg.Foo.bar gives " [Foo : bar]", so the full tag is "RPC-V2 [Foo : bar]" with the
	 * default prefix.
	 */
	private static String getClassTag(StackTraceElement[] sElements) {
		StringBuffer buffer = new StringBuffer();

		buffer.append(" [");
		// Keeps only the simple class name, the part after the last dot.
		buffer.append(sElements[1].getClassName().substring(sElements[1].getClassName().lastIndexOf(".") + 1));
		buffer.append(" : ");
		buffer.append(sElements[1].getMethodName());
		buffer.append("]");

		return buffer.toString();
	}
}
