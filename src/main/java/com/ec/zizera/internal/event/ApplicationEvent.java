package com.ec.zizera.internal.event;

/**
 * A named application event with optional data (a JSONObject, a string, an error code ...).
 * Listeners of ApplicationEvent get every event of this type and pick theirs by name; the page's
 * JS listeners get them by name too.
 */
public class ApplicationEvent {

    private final String mEventName;
    private final Object mData;

    public ApplicationEvent(String eventName, Object data) {
        mEventName = eventName;
        mData = data;
    }

    public String getEventName() {
        return mEventName;
    }

    public Object getData() {
        return mData;
    }

    @Override
    public String toString() {
        return mEventName;
    }
}
