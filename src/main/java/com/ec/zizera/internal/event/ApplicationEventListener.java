/*
 * Keeps a map from event names to lists of callbacks and runs them when an ApplicationEvent with a
 * matching name arrives. The base class calls addEvent and removeEvent for incoming JSEvents, but
 * only after start has registered its listeners with AppEventDispatcher; pause unregisters them.
 * execute skips all work when the activity is gone or finishing. Otherwise it calls each callback
 * with the event data, then drops the whole entry for that name if the data is a JSON object whose
 * remove flag is true.
 */
package com.ec.zizera.internal.event;

import android.app.Activity;

import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ApplicationEventListener extends EventListener {
    private static final String TAG = "AppEvent:";

    /**
     * Keyed by event name. Each list keeps callbacks in registration order and may hold the same
     * callback twice, since addEvent does not check for duplicates.
     */
    private final HashMap<String, List<EventCallback>> callBackMap = new HashMap<>();

    /**
     * Instantiates a new application event listener.
     *
     * @param pActivity the activity
     */
    public ApplicationEventListener(Activity pActivity) {
        super(pActivity);
    }
    /**
     * Check if event is listening.
     *
     * @param eventName the event name
     * @return true, if is listening
     */
    public boolean isListening(String eventName) {
        if (callBackMap.containsKey(eventName)) {
            return true;
        }
        return false;
    }

    public void start() {
        super.start();
    }

    public void pause() {
        super.pause();

    }

    /**
     * Adds the event.
     *
     * @param eventName the event name
     * @param callBack  the callBack
     */
    public void addEvent(String eventName, EventCallback callBack) {
        Logger.log(TAG + "Inside addEvent " + eventName);

        List<EventCallback> callBacks = callBackMap.get(eventName);

        if (callBacks != null) {
            callBacks.add(callBack);
        } else {
            callBacks = new ArrayList<>();
            callBacks.add(callBack);
            callBackMap.put(eventName, callBacks);
        }
    }

    /**
     * Removes the event.
     *
     * @param eventName the event name
     */
    public void removeEvent(String eventName) {

        // Each callback gets removeCallback before the name's entry is dropped; an unknown name
        // does nothing.
        List<EventCallback> callBacks = callBackMap.get(eventName);
        if (callBacks != null) {
            for (EventCallback callBack : callBacks) {
                callBack.removeCallback();
            }
            callBackMap.remove(eventName);
        }
    }

    /**
     * Clear.
     */
    public void clear() {
        // Unlike removeEvent, this drops every entry without calling removeCallback on any
        // callback.
        if (callBackMap != null)
            callBackMap.clear();
    }

    /**
     * Process.
     *
     * @param pEvent the event
     */
    protected void execute(ApplicationEvent pEvent) {

        Logger.log(TAG + "Inside process "
                + pEvent.getEventName());

        // The activity is held weakly, so when it has been collected or is finishing, no callback
        // runs for this event.
        if (mActivityRef.get() == null || mActivityRef.get().isFinishing()) {
            return;
        }

        List<EventCallback> callBacks = callBackMap.get(pEvent.getEventName());
        if (callBacks != null) {
            try {
                Logger.log(TAG + "Event Name " + pEvent.getEventName() + "----" + callBacks.size());

                // Loops over a copy, so a callback that calls addEvent for this same name does not
                // cause a ConcurrentModificationException; the newly added callback runs only on a
                // later event.
                for (EventCallback callBack : new ArrayList<>(callBacks)) {
                    // Each callback has its own try, so one that throws does not stop the rest.
                    try {
                        callBack.invokeCallback(pEvent.getData());
                    } catch (Exception ex) {
                        Logger.debug("Error", ex);
                    }
                }

                if (pEvent.getData() instanceof JSONObject) {
                    JSONObject data = (JSONObject) pEvent.getData();

                    try {
                        // Example: data {"remove": true} lets every callback for the name run
                        // once, then drops the entry; removeCallback is not called on this path.
                        if (data.has("remove") && data.getBoolean("remove")) {
                            callBackMap.remove(pEvent.getEventName());
                            Logger.log(TAG + " removing callbacks for " + pEvent.getEventName());
                        }
                    } catch (JSONException e) {
                        Logger.debug("Error", e);
                    }
                }
            }catch (Exception ex){
                Logger.debug("Error", ex);
            }
        }
    }
}
