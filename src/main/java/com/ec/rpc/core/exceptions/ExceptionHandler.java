package com.ec.rpc.core.exceptions;

import com.ec.rpc.core.log.Logger;

/**
 * Reports an uncaught exception through the Logger (and so to {@link RPCSentry}), then hands it
 * to the handler that was in place before, which ends the process as usual.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previous;

	public ExceptionHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		previous = current instanceof ExceptionHandler ? ((ExceptionHandler) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Logger.error("Uncaught exception in thread " + thread.getName(), throwable);
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
