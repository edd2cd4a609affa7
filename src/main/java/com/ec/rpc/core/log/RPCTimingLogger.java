/*
 * Keeps one shared TimingLogger tagged through Logger: setTimingLogger replaces it with a fresh
 * one labelled by the given name, logWork adds a split and dump writes the collected splits out.
 */
package com.ec.rpc.core.log;

public final class RPCTimingLogger {

	private static TimingLogger timingLogger = new TimingLogger(Logger.getLogTag(new Throwable().getStackTrace()), "RPCTimingLogger");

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
