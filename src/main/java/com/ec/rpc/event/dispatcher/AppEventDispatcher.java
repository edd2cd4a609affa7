package com.ec.rpc.event.dispatcher;

import android.support.annotation.NonNull;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.AppLoadEvent;
import com.ec.rpc.event.AppLocaleSetEvent;
import com.ec.rpc.event.LaunchActivityEvent;
import com.ec.rpc.event.PageLoadEvent;

import de.greenrobot.event.EventBus;

/**
 * Hides the implementation of the event dispatcher from the framework.
 *
 */
public class AppEventDispatcher {
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private AppEventDispatcher() {
    }

    /**
     * Method to start listening to new events.
     *
     * @param listener
     */
    public static void listen(@NonNull Object listener) {
        // EventBus throws when a subscriber is registered twice, so repeated listen calls are made
        // harmless here.
        if (!isListening(listener)) {
            EventBus.getDefault().register(listener);
        }
    }

    /**
     * Method to stop listening to event.
     *
     * @param listener
     */
    public static void ignore(@NonNull Object listener) {
        // Only a currently registered listener is unregistered, so calling ignore twice is a
        // no-op.
        if (isListening(listener)) {
            EventBus.getDefault().unregister(listener);
        }
    }

    /**
     * Used to notify listeners.
     *
     * @param event
     */
    public static void notify(@NonNull Object event) {
        // These type checks only log. Every event, of any type, is still posted below.
        if (event instanceof PageLoadEvent) {
            PageLoadEvent pageLoadEvent = (PageLoadEvent) event;
            Logger.log("Notifying pageloadEvent for " + pageLoadEvent.getPageID());
        }

        if (event instanceof AppLoadEvent) {
            AppLoadEvent appLoadEvent = (AppLoadEvent) event;
            Logger.log("Notifying apploadEvent for " + appLoadEvent.getStatus());
        }

        if (event instanceof AppLocaleSetEvent) {
            AppLocaleSetEvent appLocaleSetEvent = (AppLocaleSetEvent) event;
            Logger.log("Notifying applocalesetevent for " + appLocaleSetEvent.getEventStatus());
        }

        if (event instanceof LaunchActivityEvent) {
            LaunchActivityEvent launchActivityEvent = (LaunchActivityEvent) event;
            Logger.log("Notifying LaunchActivityEvent for " + launchActivityEvent.getClazz());
        }


        // Uses the process-wide default bus, the same one listen registers on.
        EventBus.getDefault().post(event);
    }

    /**
     * Method to check if listener exist.
     *
     * @param listener
     * @return true if is already a listener
     */
    public static boolean isListening(@NonNull Object listener) {
        return EventBus.getDefault().isRegistered(listener);
    }
}
