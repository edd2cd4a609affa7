package com.ec.rpc.event;

/**
 * Used to notify the registered pages of app loading status
 */
public class AppLoadEvent {

    /**
     * Current status of app 
     */
    public enum Status {

        STARTED, COMPLETED, FAILED
    }

    private Status mStatus;

    /**
     * -1 means no progress was given; only the two-argument constructor or setProgress changes it.
     */
    private int mProgress = -1;

    /**
     * Instantiates a new app load event.
     *
     * @param status the status
     */
    public AppLoadEvent(Status status) {
        // Status-only events keep progress at -1.
        mStatus = status;
    }

    /**
     * Instantiates a new app load event.
     *
     * @param status the status
     * @param progress the progress
     */
    public AppLoadEvent(Status status, int progress) {
        mStatus = status;
        mProgress = progress;
    }
    
    /**
     * Gets the current status.
     *
     * @return the status
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Gets the progress.
     *
     * @return the progress
     */
    public int getProgress() {
        return mProgress;
    }
    
    /**
     * Sets the progress.
     *
     * @param progress the new progress
     */
    public void setProgress(int progress) {
        mProgress = progress;
    }

}
