package com.ec.rpc.event;

/**
 * The type Dynamic page download event.
 */
public class DynamicPageDownloadEvent {

    /**
     * The status is the whole payload: SUCCESS, FAILURE, or null if null was passed.
     */
    EventStatus eventStatus;

    /**
     * Instantiates a new Dynamic page download event.
     *
     * @param eventStatus the event status
     */
    public DynamicPageDownloadEvent(EventStatus eventStatus) {
        this.eventStatus = eventStatus;
    }

    /**
     * Gets event status.
     * 
     * @return the event status
     */
    public EventStatus getEventStatus() {
        return eventStatus;
    }
}
