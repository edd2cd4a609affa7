/*
 * Times a sequence of steps. Two parallel lists hold split times from SystemClock.elapsedRealtime
 * and their labels. The constructor and reset put a null-labelled start split at index 0, which
 * dumpToLog measures from.
 */
package com.ec.zizera.internal.log;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Records named splits of time and writes them, with the time since the previous split and the
 * total, to the log.
 */
public class TimingLogger {

	private final String mTag;
	private final String mLabel;
	private final ArrayList<Long> mSplits = new ArrayList<>();
	private final ArrayList<String> mSplitLabels = new ArrayList<>();

	public TimingLogger(String tag, String label) {
		mTag = tag;
		mLabel = label;
		reset();
	}

	public synchronized void reset() {
		mSplits.clear();
		mSplitLabels.clear();
		addSplit(null);
	}

	public synchronized void addSplit(String splitLabel) {
		mSplits.add(SystemClock.elapsedRealtime());
		mSplitLabels.add(splitLabel);
	}

	public synchronized void dumpToLog() {
		Logger.log(mTag + " " + mLabel + ": begin");
		final long first = mSplits.get(0);
		long now = first;
		for (int i = 1; i < mSplits.size(); i++) {
			now = mSplits.get(i);
			final long prev = mSplits.get(i - 1);
			// Each line gives the gap since the previous split: splits at 1000, 1040 and 1100 ms
			// give 40 ms and 60 ms, then a 100 ms total.
			Logger.log(mTag + " " + mLabel + ":      " + (now - prev) + " ms, " + mSplitLabels.get(i));
		}
		Logger.log(mTag + " " + mLabel + ": end, " + (now - first) + " ms");
	}
}
