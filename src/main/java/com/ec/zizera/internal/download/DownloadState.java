package com.ec.zizera.internal.download;

/**
 * Holds all the states which a tracker can occupy during its life
 * cycle and helps the user to understand at which state the tracker is
 */
public enum DownloadState {


    /**
     * Represents an initialised state of the tracker.It is the first state
     * of the tracker and it won't change until the downloader is added
     * into the download queue.
     */
    INITIALISED,

    /**
     * Represents the state when the downloader is submitted in the download queue
     * and waiting to be executed
     */
    QUEUED,

    /**
     * Represents the state when the download is running
     */
    DOWNLOADING,


    /**
     * Represents the state when some occurrence has taken place to
     * repress the download from running
     */
    PAUSED,


    /**
     * The state indicating that the user has purposely cancelled the download
     */
    CANCELED,


    /**
     * This state indicates that the download has been successfully
     * completed executing
     */
    COMPLETED,
    DownloadState,

    /**
     * This state indicates that the tracker has failed to complete the download
     * due to some unforeseen events.The user can be duly notified of the state
     * and take necessary action
     */
    FAILED
}
