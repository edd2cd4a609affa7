package com.ec.rpc.analytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that sends each tracking call to every registered tracker.
 */
public class AnalyticsManager {
    /**
     * Static but created in the private constructor. Any call that needs it must come after
     * getInstance() has run once.
     */
    private static HashMap<String, AnalyticsBaseTracker> trackers;
    public AnalyticsBaseTracker mHandler;
    private static AnalyticsManager instance = null;
    private JSONArray trackerInfo;

    public JSONArray getTrackerInfo() {
        return trackerInfo;
    }

    /*Class constructor*/

    private AnalyticsManager() {
        instance = AnalyticsManager.this;
        trackers = new HashMap<>();
    }

    /**
     * This method allows you to add new tracker defined by user.
     *
     * @param tracker An new instance of a new tracker that extends AnalyticsBaseTracker class.
     */
    public static void addTracker(AnalyticsBaseTracker tracker) {
        // addTracker is static and may run before anyone has asked for the manager. getInstance()
        // creates the map here.
        if (trackers == null) {
            getInstance();
        }

        // Names are matched without regard to case. A second tracker named "GA" after "ga" is
        // dropped without being initialized, and the first one stays.
        if (!trackers.containsKey(tracker.name.toLowerCase())) {
            tracker.initialize();
            trackers.put(tracker.name.toLowerCase(), tracker);
        }
    }

    /*Method to get the single object of AnalyticsManager In any case you must call this method to get the object of AnalyticsManager class as class constructor is private*/
    public static AnalyticsManager getInstance() {
        synchronized (AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager();
            }
        }
        return instance;
    }

    /**
     * Call this method to log out the page view event
     *
     * @param p_view The label tagged to the page view event.
     */
    public void trackPageView(String p_view) {
        trackPageView(p_view, null);
    }

    /**
     * Call this method to log out Page View event with an additional provided parameters.
     *
     * @param label   The label tagged to the page view event.
     * @param options Additional parameters in JSONObjects that will be sent along with the tracking event.
     */
    public void trackPageView(String label, JSONObject options) {
        // Each tracker gets its own TrackingParams, so one tracker changing its params does not
        // affect the next. The options object itself is shared between them.
        for (Map.Entry<String, AnalyticsBaseTracker> pair : trackers.entrySet()) {
            AnalyticsBaseTracker tracker = pair.getValue();
            TrackingParams params = new TrackingParams();
            params.setLabel(label);
            params.setOptions(options);
            tracker.getInstance().trackPageView(params);
        }
    }

    /**
     * This method is responsible for logging out the event which is generated from the trigger from the UI.
     *
     * @param category  The category to identify the event.
     * @param eventName The name to identify the event.
     * @param label     The label for identifying the screen event.
     * @param options   Additional parameters in JSONObjects that will be sent along with the tracking event.
     */
    public void trackEvent(String category, String eventName, String label, JSONObject options) {
        // Duration stays null here. Application, country and language are the empty strings set by
        // the TrackingParams constructor.
        for (Map.Entry<String, AnalyticsBaseTracker> pair : trackers.entrySet()) {
            AnalyticsBaseTracker tracker = pair.getValue();

            TrackingParams params = new TrackingParams();
            params.setCategory(category);
            params.setEventName(eventName);
            params.setLabel(label);
            params.setOptions(options);
            tracker.getInstance().trackEvent(params);
        }
    }

    /**
     * This method is use for tracking an event. Depending on the implementation of this method in an extended class. It will
     * convey the timing of a screen or an event. For example its start time or end time or the total time taken from the starting screen to the times of interaction.
     *
     * @param category  The category to identify the event.
     * @param eventName The name to identify the event.
     * @param duration  The duration of the event.
     */
    public void trackTime(String category, String eventName, String duration) {
        // Label and options stay null for timing calls. Trackers must not expect them.
        for (Map.Entry<String, AnalyticsBaseTracker> pair : trackers.entrySet()) {
            AnalyticsBaseTracker tracker = pair.getValue();

            TrackingParams params = new TrackingParams();
            params.setCategory(category);
            params.setEventName(eventName);
            params.setDuration(duration);
            tracker.getInstance().trackTime(params);
        }
    }

    /**
     * This method is use for resetting an attribute.
     *
     * @param analyticsProvider The name of the tracker whose attributes are reset.
     * @param attributes        The attributes to reset.
     */
    public void resetAttributes(String analyticsProvider, String attributes) {
        // Trackers are stored under lower-cased names, so this lookup lower-cases the name too.
        // "GA" finds the tracker that was registered as "ga".
        AnalyticsBaseTracker mTracker = trackers.get(analyticsProvider == null ? null : analyticsProvider.toLowerCase());
        if (mTracker != null) {
            mTracker.getInstance().reset(attributes);
        }
    }
}
