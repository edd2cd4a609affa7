/*
 * Names the states an indexing job can be in: queued, running, completed or error.
 */
package com.ec.zizera.internal.search;

public enum IndexState {

    QUEUED, RUNNING, COMPLETED, ERROR;
}
