package com.ec.zizera.internal.event;

/**
 * Outcome status of an event.
 */
public enum EventStatus {
    /**
     * ChangeResponseEvent starts at FAILURE until it is given a status.
     */
    SUCCESS, FAILURE
}
