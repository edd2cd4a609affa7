package com.ec.rpc.search;

/**
 * Used to determine the state of the indexing process
 */
public enum IndexState {
    /**
     * ordinal() and compareTo() follow this declaration order, so reordering changes them.
     */
    QUEUED,
    RUNNING,
    COMPLETED,
    ERROR
}
