// Stand-in for the Adobe Mobile SDK (analytics host, not rebuilt): records each tracked state/action locally; nothing is sent.
package com.adobe.mobile;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {

	private static final int MAX_HITS = 100;
	private static final List<String> hits = new ArrayList<String>();
	private static int launches;

	private Analytics() {
	}

	private static synchronized void record(String kind, String name, Map<String, Object> data) {
		// Unlike Adobe's SDK, which sends hits, this stub keeps a list capped at 100 and drops the
		// oldest hit first.
		if (hits.size() == MAX_HITS)
			hits.remove(0);
		hits.add(kind + ":" + name + (data == null ? "" : " " + new HashMap<String, Object>(data)));
	}

	static synchronized void recordLaunch() {
		launches++;
	}

	public static void trackState(String state, Map<String, Object> contextData) {
		record("state", state, contextData);
	}

	public static void trackAction(String action, Map<String, Object> contextData) {
		record("action", action, contextData);
	}

	public static void trackLocation(Location location, Map<String, Object> contextData) {
		record("location", location == null ? "null" : location.getLatitude() + "," + location.getLongitude(),
				contextData);
	}

	/** The hits tracked so far (latest 100), oldest first. */
	public static synchronized List<String> getTrackedHits() {
		return new ArrayList<String>(hits);
	}

	public static synchronized int getLaunches() {
		return launches;
	}
}
