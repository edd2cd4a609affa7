package com.ec.rpc.event;

import org.json.JSONObject;

/**
 * Event carrying analytics tracking details.
 */
public class AnalyticsTrackEvent {

    /**
     * The constructor overwrites every default, so a null argument leaves that field null rather
     * than empty.
     */
    JSONObject options = null;
    String category = "";
    String event = "";
    String label = "";

    /***
     * Constructor to create event
     *
     * @param category
     *         category name
     * @param event
     *         event name
     * @param label
     *         label value
     * @param options
     *         Options sent by UI
     */
    public AnalyticsTrackEvent(final String category,
                               final String event,
                               final String label,
                               final JSONObject options) {
        this.options = options;
        this.category = category;
        this.event = event;
        this.label = label;
    }

    /***
     * Method to get category name
     *
     * @return string value
     */
    public String getCategory() {
        return category;
    }

    /***
     * Method to get event name
     *
     * @return string value
     */
    public String getEvent() {
        return event;
    }

    /***
     * Method to get label name
     *
     * @return string value
     */
    public String getLabel() {
        return label;
    }

    /***
     * Method to get options
     *
     * @return JSON option value
     */
    public JSONObject getOptions() {
        // Returns the same JSONObject the constructor received, so changes made through it show up
        // in this event.
        return options;
    }
}
