/*
 * Carries a load status from its own Status enum and an optional progress value, which setProgress
 * can change after construction.
 */
package com.ec.zizera.internal.event;

/**
 * Load event class
 *
 */

public class AppLoadEvent {
    public enum Status {
        STARTED,
        COMPLETED,
        FAILED
    }

    private Status mStatus;
    /**
     * Stays -1 when built with the status-only constructor and no progress is set later.
     */
    private int mProgress = -1;

    public AppLoadEvent(Status pStatus) {
        mStatus = pStatus;
    }

    public AppLoadEvent(Status pStatus,
                        int pProgress) {
        mStatus = pStatus;
        mProgress = pProgress;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
