package com.ec.zizera.internal.event;

/**
 * Asks the current activity to show a toast.
 */
public class ShowToastEvent {

    private final String mMessage;
    private final int mDuration;

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public ShowToastEvent(String message, int duration) {
        mMessage = message;
        mDuration = duration;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getDuration() {
        return mDuration;
    }
}
