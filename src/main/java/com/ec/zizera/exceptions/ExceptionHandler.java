package com.ec.zizera.exceptions;

import com.ec.zizera.internal.log.Logger;

/**
 * Installed as the default handler for uncaught exceptions: logs the failure (also to the log
 * file) and hands it on to the handler that was in place before, which ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous;

	public ExceptionHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// installing twice must not make the handler call itself
		this.previous = current instanceof ExceptionHandler ? ((ExceptionHandler) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Logger.error("Uncaught exception in thread " + thread.getName(), throwable);
		Logger.writeLog(Logger.getStackTrace(throwable));
		if (previous != null)
			previous.uncaughtException(thread, throwable);
	}
}
