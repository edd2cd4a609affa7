package com.ec.rpc.event;

/**
 * common event status
 */
public enum EventStatus {

    /**
     * Several events default to FAILURE until a status is supplied.
     */
    SUCCESS, FAILURE;

}
