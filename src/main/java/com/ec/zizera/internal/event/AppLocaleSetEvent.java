/*
 * Pairs an EventStatus with an optional error message, which stays null when the one-argument
 * constructor is used.
 */
package com.ec.zizera.internal.event;

public class AppLocaleSetEvent {
    /**
     * Package-private fields, so classes in this package can read or write them without the
     * getters.
     */
    EventStatus eventStatus;
    String errorMessage;

    public AppLocaleSetEvent(EventStatus eventStatus) {
        this.eventStatus = eventStatus;
    }

    public AppLocaleSetEvent(EventStatus eventStatus, String errorMessage) {
        this.eventStatus = eventStatus;
        this.errorMessage = errorMessage;
    }

    public EventStatus getEventStatus() {
        return eventStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
