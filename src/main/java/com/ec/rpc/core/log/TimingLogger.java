package com.ec.rpc.core.log;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

/**
 * Measures the steps of a piece of work: each {@link #addSplit(String)} records the time since
 * the previous one; {@link #dumpToLog()} writes them, with the total, to the debug log.
 */
public class TimingLogger {

	private final String tag;
	private final String label;
	private final ArrayList<Long> splits = new ArrayList<Long>();
	private final ArrayList<String> splitLabels = new ArrayList<String>();

	public TimingLogger(String tag, String label) {
		this.tag = tag;
		this.label = label;
		reset();
	}

	public synchronized void reset() {
		splits.clear();
		splitLabels.clear();
		addSplit(null);
	}

	public synchronized void addSplit(String splitLabel) {
		splits.add(SystemClock.elapsedRealtime());
		splitLabels.add(splitLabel);
	}

	public synchronized void dumpToLog() {
		Log.d(tag, label + ": begin");
		long first = splits.get(0);
		long now = first;
		for (int i = 1; i < splits.size(); i++) {
			now = splits.get(i);
			Log.d(tag, label + ":      " + (now - splits.get(i - 1)) + " ms, " + splitLabels.get(i));
		}
		Log.d(tag, label + ": end, " + (now - first) + " ms");
	}
}
