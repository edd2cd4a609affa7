package com.ec.rpc.event;

import android.support.annotation.NonNull;

import com.ec.rpc.ui.provider.EventCallback;

/**
 * JSEvent stores the event name and call back
 */
public class JSEvent {

    private String eventName;

    private EventCallback callback;

    /**
     * EventListener reads this flag to choose between removeEvent and addEvent.
     */
    private boolean remove = false;

    /**
     * Instantiates a new Js event.
     *
     * @param eventName the event name
     */
    public JSEvent(@NonNull String eventName) {
        // The name-only form marks a removal request and leaves the callback null.
        this.eventName = eventName;
        this.remove = true;
    }

    /**
     * Instantiates a new Js event.
     *
     * @param eventName the event name
     * @param callback  the callback
     */
    public JSEvent(@NonNull String eventName, @NonNull EventCallback callback) {
        // The two-argument form is a registration; remove stays false.
        this.callback = callback;
        this.eventName = eventName;
    }

    /**
     * Gets event name.
     *
     * @return the event name
     */
    public String getEventName() {
      return eventName;
    }

    /**
     * Gets callback.
     *
     * @return the callback
     */
    public EventCallback getCallback() {
      return callback;
    }

    /**
     * Is remove boolean.
     *
     * @return the boolean
     */
    public boolean isRemove() {
        return remove;
    }

}
