package com.ec.rpc.event;

import com.ec.rpc.data.Version;

/**
 * Carries the versioning result for a model's data.
 */
public class DataVersioningEvent {

    private String message;
    private String model;
    private String id;
    private EventStatus status;

    private Version version;

    /**
     * Instantiates a new Data versioning event.
     *
     * @param message the message
     * @param status  the status
     * @param model   the model
     * @param id      the id
     * @param version the version
     */
    public DataVersioningEvent(String message, EventStatus status, String model, String id, Version version) {
        // Arguments are stored unchecked, so any of them may be null. message, model and id are
        // all Strings, so the compiler cannot catch them being swapped.
        this.message = message;
        this.status = status;
        this.model = model;
        this.id = id;
        this.version = version;

    }

    /**
     * Gets model.
     *
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getID() {
        return id;
    }

    /**
     * Gets version.
     *
     * @return the version
     */
    public Version getVersion() {
        return version;
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public EventStatus getStatus() {
        return status;
    }
}
