package com.ec.zizera.internal.event;

import android.support.annotation.NonNull;

import com.ec.zizera.internal.event.callback.EventCallback;

/**
 * Event class to capture the Java script events
 *
 */
public class JSEvent {

    private String eventName;
    private EventCallback callback;
    /**
     * True only via the one-argument constructor; EventListener then removes the name instead of
     * adding a callback.
     */
    private boolean remove;

    public JSEvent(@NonNull String eventName) {
        this.eventName = eventName;
        this.remove = true; // as no call back is registered , so the event will be removed
    }

    public JSEvent(@NonNull String eventName, @NonNull EventCallback callback) {
        this.callback = callback;
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public EventCallback getCallback() {
        return callback;
    }

    public boolean isRemove() {
        return remove;
    }
}
