package com.ec.rpc.event;

import android.app.Activity;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.provider.EventCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation for Application events receiver
 */
class ApplicationEventListener extends EventListener {

    /**
     * The constant TAG.
     */
    private static final String TAG = "AppEvent:";

    /**
     * The Call back map.
     */
    private final HashMap<String, List<EventCallback>> callBackMap = new HashMap<String, List<EventCallback>>();

    /**
     * Instantiates a new Application event listener.
     *
     * @param activity
     *            the activity
     */
    public ApplicationEventListener(Activity activity) {
        super(activity);

    }

    @Override
    public boolean isListening(String eventName) {
        // True while a callback list exists for the name; removeEvent, or a "remove" flag in the
        // event data, ends that.
        return callBackMap.containsKey(eventName);
    }

    /**
     * Register for event receivers
     */
    @Override
    public void start() {
        super.start();
    }

    /**
     * Un-register events
     */
    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Adds event into event source
     * 
     * @param eventName
     *            name of the event
     * @param callBack
     *            call back
     */
    @Override
    public void addEvent(String eventName, EventCallback callBack) {
        Logger.log(TAG + "Inside addEvent " + eventName);

        // Callbacks build up per name in registration order; adding the same callback twice makes
        // it run twice.
        List<EventCallback> callBacks = callBackMap.get(eventName);

        if (callBacks != null) {

            callBacks.add(callBack);
        } else {
            List<EventCallback> newCallBacks = new ArrayList<EventCallback>();

            newCallBacks.add(callBack);
            callBackMap.put(eventName, newCallBacks);

        }
    }

    /**
     * Remove event from event source
     * 
     * @param eventName
     *            the event name to be removed from callbacks map
     */
    @Override
    public void removeEvent(String eventName) {

        List<EventCallback> callBacks = callBackMap.get(eventName);

        if (callBacks != null) {

            // Each callback is told to release itself before the name is dropped from the map.
            for (EventCallback callBack : callBacks) {
                callBack.removeCallback();
            }

            callBackMap.remove(eventName);
        }
    }

    /**
     * Removes all callbacks
     */
    @Override
    public void clear() {

        if (callBackMap != null) {

            // Drops the lists without calling removeCallback on them, unlike removeEvent.
            callBackMap.clear();

        }
    }

    /**
     * Executes application events and invokes call backs
     *
     * @param event
     *            the event
     */
    @Override
    protected void execute(ApplicationEvent event) {

        Logger.log(TAG + "Inside process " + event.getEventName());

        // The activity is held only weakly; once it is collected or finishing, events are dropped
        // instead of delivered.
        if (mActivityRef.get() != null && !mActivityRef.get().isFinishing()) {
            List<EventCallback> callBacks = callBackMap.get(event.getEventName());

            if (callBacks != null) {
                Logger.log(TAG + "Event Name " + event.getEventName() + "----" + callBacks.size());
                for (EventCallback callBack : new ArrayList<>(callBacks)) {
                    try {
                        callBack.invokeCallback(event.getData());
                    } catch (Exception ex) {
                        Logger.debug("Error", ex);
                    }
                }

                // Data such as {"remove": true} makes the registration one-shot: every callback
                // runs once, then the whole name is unregistered.
                if (event.getData() instanceof JSONObject) {
                    JSONObject data = (JSONObject) event.getData();
                    try {
                        // A "remove" value that is not a boolean makes getBoolean throw; that is
                        // ignored and the callbacks stay registered.
                        if (data.has("remove") && data.getBoolean("remove")) {
                            callBackMap.remove(event.getEventName());
                            Logger.log(TAG + " removing callbacks for " + event.getEventName());
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }

    }

}
