/*
 * Keeps one process-wide registry of analytics trackers and fans each tracking call out to every
 * registered tracker. Each call builds a fresh TrackingParams per tracker and sends it through
 * that tracker's getInstance(). The tracker map is static and every read or write locks on it.
 * trackPageView is static, while trackEvent, trackTime and resetAttributes need an instance from
 * getInstance(), which holds no state of its own.
 */
package com.ec.zizera.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsManager {

    /**
     * Insertion order is kept, so trackers are called in the order they were added; the map itself
     * is the lock object.
     */
    private static final Map<String, AnalyticsBaseTracker> trackers = new LinkedHashMap<>();
    private static AnalyticsManager instance = null;

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        synchronized (AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager();
            }
        }
        return instance;
    }

    /**
     * Initializes a tracker and adds it. Names are matched without regard to case; a second
     * tracker of a name already added is dropped. A tracker whose initialize throws is not added.
     */
    public static void addTracker(AnalyticsBaseTracker tracker) {
        // A null name becomes the key "", so at most one nameless tracker can be added; "GA" and
        // "ga" both become "ga", and the second one is dropped.
        String key = tracker.name == null ? "" : tracker.name.toLowerCase();
        synchronized (trackers) {
            if (trackers.containsKey(key))
                return;
            // initialize runs under the lock before put, so if it throws, the tracker is never
            // stored and the exception reaches the caller.
            tracker.initialize();
            trackers.put(key, tracker);
        }
    }

    private static AnalyticsBaseTracker[] all() {
        synchronized (trackers) {
            // The copy lets callers loop without holding the lock; a tracker added during a
            // dispatch is missed by that dispatch.
            return trackers.values().toArray(new AnalyticsBaseTracker[0]);
        }
    }

    public static void trackPageView(String label) {
        trackPageView(label, null);
    }

    /**
     * Each tracker gets its own TrackingParams; the options object is shared.
     */
    public static void trackPageView(String label, JSONObject options) {
        for (AnalyticsBaseTracker tracker : all()) {
            TrackingParams params = new TrackingParams();
            params.setLabel(label);
            params.setOptions(options);
            tracker.getInstance().trackPageView(params);
        }
    }

    public void trackEvent(String category, String eventName, String label, JSONObject options) {
        for (AnalyticsBaseTracker tracker : all()) {
            TrackingParams params = new TrackingParams();
            params.setCategory(category);
            params.setEventName(eventName);
            params.setLabel(label);
            params.setOptions(options);
            tracker.getInstance().trackEvent(params);
        }
    }

    public void trackTime(String category, String eventName, String duration) {
        for (AnalyticsBaseTracker tracker : all()) {
            TrackingParams params = new TrackingParams();
            params.setCategory(category);
            params.setEventName(eventName);
            params.setDuration(duration);
            tracker.getInstance().trackTime(params);
        }
    }

    /**
     * Resets the attributes of the tracker with this name (case ignored).
     */
    public void resetAttributes(String analyticsProvider, String attributes) {
        AnalyticsBaseTracker tracker;
        synchronized (trackers) {
            // A null provider or an unknown name finds no tracker, so nothing is reset.
            tracker = analyticsProvider == null ? null : trackers.get(analyticsProvider.toLowerCase());
        }
        if (tracker != null) {
            tracker.getInstance().reset(attributes);
        }
    }
}
