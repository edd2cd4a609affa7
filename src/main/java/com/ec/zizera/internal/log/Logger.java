/*
 * Static logging front end that tags each message with a base tag plus the calling class's simple
 * name and method, both read from a fresh Throwable's stack trace. Messages go to the Android log,
 * and for info, error and one-argument debug calls also to the shared log file through FileLogger.
 * Nearly all output is gated on ZizeraApplication.isDebugBuild(); sqlTrace checks isTraceEnable
 * instead. Exceptions raised while logging are printed and swallowed.
 */
package com.ec.zizera.internal.log;

import android.util.Log;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

public class Logger {
	
	private static String LOG_TAG = "ZIZERAV2";

	private static boolean isDebugMode = false;
	private static boolean isTraceEnable = false;
	
	private static boolean isFileLogEnabled = true;
	
	/**
	 * Once a debug build is seen, isDebugMode latches to true; nothing in this class sets it back
	 * to false.
	 */
	public static boolean isDebug() {
		try {
			if (ZizeraApplication.isDebugBuild()) {
				isDebugMode = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isDebugMode;
	}
	
	public static void trace(String log){
		try {
			if (ZizeraApplication.isDebugBuild() ) {
				// Element 0 of this trace is the current method and element 1 is its caller, so
				// the tag names whoever called trace; this only holds while the Throwable is
				// created in the logging method itself.
				final StackTraceElement[] sElements = new Throwable().getStackTrace();
				Log.v(getLogTag(sElements), log);
			}
		}catch(Exception e){
			e.printStackTrace();
		}  	
	}
	
	/**
	 * Send a Info message 
	 * @param log
	 */
	public static void log(String log) {
		try {
			if (ZizeraApplication.isDebugBuild() ) {
				final StackTraceElement[] sElements = new Throwable().getStackTrace();
				final String logTag = getLogTag(sElements);
				Log.i(logTag, log);
				if(isFileLogEnabled){
					writeLog(String.format("%s %s", logTag, log));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}  
	}
	
	  /**
     * Sends a Info message using a format string and arguments
     */
    public static void log(String msgFormat, Object... args) {
    	try {
			if (ZizeraApplication.isDebugBuild() ) {
				final StackTraceElement[] elements = new Throwable().getStackTrace();
				final String logTag = getLogTag(elements);
				// A format string that does not match args throws here, and the catch below drops
				// the message.
				final String message = String.format(msgFormat, args);
				Log.i(logTag, message);
				if(isFileLogEnabled){
					writeLog(String.format("%s %s", logTag, message));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} 
    }
	
	/**
	 * Send a Error message 
	 * @param log
	 */
	public static void error(String log)  {
		try {
			if (ZizeraApplication.isDebugBuild() ) {
				final StackTraceElement[] sElements = new Throwable().getStackTrace();
				final String logTag = getLogTag(sElements);
				Log.e(logTag, log);
				if(isFileLogEnabled){
					writeLog(String.format("%s %s", logTag, log));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} 
	}
	
	/**
	 * Send a Error message 
	 * @param throwable
	 */
	public static void error(Throwable throwable)  {
		try {
			if (ZizeraApplication.isDebugBuild() ) {
				final StackTraceElement[] sElements = new Throwable().getStackTrace();
				final String logTag = getLogTag(sElements);
				// This second Throwable is also created in this method, so its element 1 gives the
				// same tag as logTag.
				Log.e(getLogTag(new Throwable().getStackTrace()), "", throwable);
				if(isFileLogEnabled){
					writeLog(String.format("%s %s", logTag, getStackTrace(throwable)));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} 
	}
	
	public static void error(final String message, final Throwable throwable)  {
		try {
			if (ZizeraApplication.isDebugBuild() ) {
				final StackTraceElement[] sElements = new Throwable().getStackTrace();
				final String logTag = getLogTag(sElements);
				Log.e(getLogTag(new Throwable().getStackTrace()), message, throwable);
				if(isFileLogEnabled){
					// The file line carries only the tag and the throwable's stack trace; the
					// message text goes to the Android log only.
					writeLog(String.format("%s %s", logTag, getStackTrace(throwable)));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} 
	}
	
	
	/**
	 * Send a Debug Message
	 * @param log
	 */
	public static void debug(String log) {
		try {
			if (ZizeraApplication.isDebugBuild() ) {
				final StackTraceElement[] sElements = new Throwable().getStackTrace();
				final String logTag = getLogTag(sElements);
				Log.d(logTag, log);
				if(isFileLogEnabled){
					writeLog(String.format("%s %s", logTag, log));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} 
	}

	/**
	 * Send a Debug Message
	 * @param log
	 */
	public static void debug(String log, Throwable th) {
		try {
			if (ZizeraApplication.isDebugBuild() ) {
				// This overload writes to the Android log only, not to the file.
				Log.d(getLogTag(new Throwable().getStackTrace()), log, th);
			}
		}catch(Exception e){
			e.printStackTrace();
		} 
	}

	/**
	 * Example: with the default tag and a call from com.a.Foo.bar, the result is "ZIZERAV2 [Foo :
	 * bar]".
	 */
	public static String getLogTag(StackTraceElement[] sElements) {
		return LOG_TAG + getClassTag(sElements);
	}

	/**
	 * setTag
	 * @param logTag
	 */
	public static void setLogTag(String logTag){
		// Changes the prefix of every tag built afterwards, process-wide.
		LOG_TAG = logTag;
	}
	
	public static void sqlTrace(String format, Object... args){
		// Runs only when isTraceEnable is true; it does not check for a debug build and has no
		// exception guard.
		if(isTraceEnable){
			final StackTraceElement[] sElements = new Throwable().getStackTrace();
			Log.i(getLogTag(sElements) + " SQLtrace", String.format(format, args));
		}
	}
	
	/**
	 * Log the memory information
	 * 
	 * @param tag
	 */
	public static void logMemory(String tag){
		try {
			if (ZizeraApplication.isDebugBuild() ){
		   	 // Integer division by 1024 reports the three memory figures in kilobytes.
		   	 log(tag + " : GC_MEMORY max -"+Runtime.getRuntime().maxMemory()/1024 + " total -"+Runtime.getRuntime().totalMemory()/1024 + " free -"+Runtime.getRuntime().freeMemory()/1024);
			}
		}catch(Exception e){
			e.printStackTrace();
		} 
	}
	
	 /**
     * Converts Throwable's stack trace to a String
     */
    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        // printStackTrace includes any chained causes in the text.
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
    
	
	
	private static String getClassTag(StackTraceElement[] sElements) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(" [");
		// Keeps the text after the last dot, so nested classes appear as Outer$Inner; with no dot,
		// lastIndexOf returns -1 and the whole name is kept.
		buffer.append(sElements[1].getClassName().substring(sElements[1].getClassName().lastIndexOf(".")+1));
		buffer.append(" : ");
		buffer.append(sElements[1].getMethodName());
		buffer.append("]");
		return buffer.toString();
	}
	
	public static void writeLog(String text) {
		// FileLogger.log silently drops the line when the log file cannot be created.
		FileLogger.log(text);
	}
	
	public static void showBreakupLoadingTime(String timeTakeTo){
		
		try {
			if (ZizeraApplication.isDebugBuild() ){
				
				// The end time is stored in the shared Settings.appEndTime and overwritten on each
				// call.
				Settings.appEndTime= System.currentTimeMillis();
		
				long differenceTime = Settings.appEndTime - Settings.appBreakupStartTime;
		
				// Example: a 2345 ms difference gives s = 2 and a remainder of 345, logged as
				// "2secs 345ms".
				Long s = TimeUnit.MILLISECONDS.toSeconds(differenceTime);
				
				differenceTime -= s * 1000;
				Long ms = differenceTime;
				
				String loadingTakenFor = ""+s+"secs"+" "+ms+"ms";
				
				log("ZIZERA:: BREAKUP TIME : "+ timeTakeTo+" Loading Time : " + loadingTakenFor);
				
				
			} 
		}catch(Exception e){
		}
	}
	
	
}
