package com.ec.zizera.analytics;

import org.json.JSONObject;

/**
 * Base for one analytics backend. AnalyticsManager keys it by name, lower-cased, and calls
 * initialize() once when it is added.
 */
public abstract class AnalyticsBaseTracker {
    public String name = "";
    public Object tracker;
    public JSONObject config;
    public TrackingParams trackingParams;

    public abstract void initialize();

    /**
     * The manager sends every call through this method, so a subclass can hand tracking to another
     * object.
     */
    public AnalyticsBaseTracker getInstance() {
        return this;
    }

    public void trackPageView(TrackingParams params) {
    }

    public void trackOnResume(TrackingParams params) {
    }

    public void trackEvent(TrackingParams params) {
    }

    public void trackTime(TrackingParams params) {
    }

    public void reset(String attributes) {
    }
}
