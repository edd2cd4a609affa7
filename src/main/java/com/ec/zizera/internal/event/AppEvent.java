/*
 * Defines a LoadStatus enum and an inner Load class that records an AppLoadEvent.Status plus a
 * progress value. Load is a non-static inner class, so creating one needs an enclosing AppEvent
 * instance.
 */
package com.ec.zizera.internal.event;

/**
 * This class holds all event related data
 *
 */
public class AppEvent {

    public enum LoadStatus {
        STARTED,
        COMPLETED,
        FAILED
    }

    public class Load {

        private AppLoadEvent.Status mStatus;
        /**
         * Stays -1 when the status-only constructor is used and setProgress is never called.
         */
        private int mProgress = -1;

        public Load(AppLoadEvent.Status pStatus) {
            mStatus = pStatus;
        }

        public Load(AppLoadEvent.Status pStatus,
                    int pProgress) {
            mStatus = pStatus;
            mProgress = pProgress;
        }

        public AppLoadEvent.Status getStatus() {
            return mStatus;
        }

        public int getProgress() {
            return mProgress;
        }

        public void setProgress(int progress) {
            mProgress = progress;
        }
    }
}
