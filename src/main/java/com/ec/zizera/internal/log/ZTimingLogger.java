/*
 * Static wrapper around one shared TimingLogger: setTimingLogger starts a new labelled session,
 * logWork records named splits, and dump writes them out; splits accumulate until the next
 * setTimingLogger.
 */
package com.ec.zizera.internal.log;

public final class ZTimingLogger {

	private static TimingLogger timingLogger = new TimingLogger(Logger.getLogTag(new Throwable().getStackTrace()), "ZTimingLogger");

	/**
	 * setTimingLogger
	 * 
	 * @param methodToValidate
	 */
	public static void setTimingLogger(String methodToValidate) {
		timingLogger = new TimingLogger(Logger.getLogTag(new Throwable().getStackTrace()), methodToValidate);

	}

	public static void logWork(String work) {
		timingLogger.addSplit(work);
	}

	public static void dump() {
		timingLogger.dumpToLog();
	}

}
