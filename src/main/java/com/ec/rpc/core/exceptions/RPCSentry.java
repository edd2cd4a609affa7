package com.ec.rpc.core.exceptions;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the errors that {@link com.ec.rpc.core.log.Logger} reports in every build. Each
 * captured error is written to the platform log under {@link #TAG} and kept (the latest
 * {@link #MAX_EVENTS}) for {@link #getEvents()}.
 */
public final class RPCSentry {

	public static final String TAG = "RPCSentry";
	private static final int MAX_EVENTS = 50;

	private static RPCSentry instance;

	private final List<String> events = new ArrayList<String>();

	private RPCSentry() {
	}

	public static synchronized RPCSentry getInstance() {
		if (instance == null) {
			instance = new RPCSentry();
		}
		return instance;
	}

	public void capture(String message) {
		record(message, null);
	}

	public void capture(Throwable throwable) {
		record(String.valueOf(throwable), throwable);
	}

	public void capture(String message, Throwable throwable) {
		record(message + ": " + throwable, throwable);
	}

	private void record(String event, Throwable throwable) {
		Log.w(TAG, event, throwable);
		synchronized (events) {
			if (events.size() == MAX_EVENTS) {
				events.remove(0);
			}
			events.add(event);
		}
	}

	public List<String> getEvents() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}
}
