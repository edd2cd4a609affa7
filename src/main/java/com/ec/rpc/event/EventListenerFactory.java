package com.ec.rpc.event;

import android.app.Activity;

/**
 * Factory for event listener to get a specify event listener impl for a given page.
 */
public class EventListenerFactory {

    /**
     * Returns the current activity specific application event listener
     *
     * @param pageActivity the page activity
     * @return the event listener
     */
    public static EventListener getEventListener(Activity pageActivity) {

        // Each call creates a new listener, so pause works only on the same instance that was
        // started.
        return new ApplicationEventListener(pageActivity);

    }
}
