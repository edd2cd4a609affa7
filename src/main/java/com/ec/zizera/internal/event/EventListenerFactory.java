package com.ec.zizera.internal.event;

import android.app.Activity;

/**
 * This is a factory class for Event listener
 *
 */
public class EventListenerFactory {

    public static EventListener getEventListener(Activity pContext) {
        // Every call returns a new ApplicationEventListener with its own empty callback map.
        return new ApplicationEventListener(pContext);
    }

}
