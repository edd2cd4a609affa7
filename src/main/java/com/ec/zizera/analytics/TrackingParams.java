/*
 * Carries the values of one tracking call as private fields behind plain getters and setters that
 * neither check nor convert their input. Nothing here is static or shared, so each instance stands
 * alone.
 */
package com.ec.zizera.analytics;

import org.json.JSONObject;

/**
 * Holds the values for one tracking call. The manager builds a new one for each tracker on each
 * call.
 */
public class TrackingParams {

    /**
     * Any setter accepts null, so these "" start values hold only until a caller overwrites them.
     */
    private String application;
    private String country;
    private String language;
    private String category;
    private String eventName;
    private String label;
    /**
     * Kept as the reference given to setOptions, not a copy, so later changes to that object show
     * through getOptions.
     */
    private JSONObject options;
    /**
     * Held as text; nothing here parses or checks it as a number.
     */
    private String duration;

    /**
     * Application, country and language start as ""; the other values stay null until set.
     */
    public TrackingParams() {
        setApplication("");
        setCountry("");
        setLanguage("");
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public JSONObject getOptions() {
        return options;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
