package com.ec.rpc.event;

/**
 * The type App locale set event.
 */
public class AppLocaleSetEvent {

    /**
     * Fields are package-private, so classes in this package can read them without the getters.
     */
    EventStatus eventStatus;
    String errorMessage;

    /**
     * Instantiates a new App locale set event.
     *
     * @param eventStatus the event status
     */
    public AppLocaleSetEvent(EventStatus eventStatus) {
        // The error message stays null here; only the two-argument constructor sets it.
        this.eventStatus = eventStatus;
    }

    /**
     * Instantiates a new App locale set event.
     *
     * @param eventStatus  the event status
     * @param errorMessage the error message
     */
    public AppLocaleSetEvent(EventStatus eventStatus, String errorMessage) {
        this.eventStatus = eventStatus;
        this.errorMessage = errorMessage;
    }

    /**
     * Gets event status.
     *
     * @return the event status
     */
    public EventStatus getEventStatus() {
        return eventStatus;
    }

    /**
     * Gets error message.
     *
     * @return the error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
