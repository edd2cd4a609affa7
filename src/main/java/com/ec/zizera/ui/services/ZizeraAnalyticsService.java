/*
 * Thin facade that forwards page views, events, timings and attribute resets to AnalyticsManager,
 * passing the arguments through unchanged and holding no state of its own.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.analytics.AnalyticsManager;

import org.json.JSONObject;

public class ZizeraAnalyticsService {


    public void trackPageView(String url) {
        AnalyticsManager.getInstance();
        AnalyticsManager.trackPageView(url);
    }

    public void trackPageView(String page, JSONObject option) {

        AnalyticsManager.getInstance();
        AnalyticsManager.trackPageView(page, option);

    }

    /**
     * Event and timing calls go through the AnalyticsManager instance, while page views use its
     * static trackPageView after getInstance is called.
     */
    public void trackEvent(String category, String action, String label, JSONObject options) {

        AnalyticsManager.getInstance().trackEvent(category, action, label, options);

    }

    public void trackTime(String category, String action, String duration) {

        AnalyticsManager.getInstance().trackTime(category, action, duration);
    }

    public void resetAttributes(String eventName, String data) {
        AnalyticsManager.getInstance().resetAttributes(eventName, data);
    }

    public void resetAttributes(String eventName, String data, DefaultServiceCallback callBack) {
        AnalyticsManager.getInstance().resetAttributes(eventName, data);
    }

}
