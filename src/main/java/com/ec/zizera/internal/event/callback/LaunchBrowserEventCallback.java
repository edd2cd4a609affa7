/*
 * Turns a JSON payload into a LaunchBrowserEvent by reading the required url key, then posts the
 * event through AppEventDispatcher.
 */
package com.ec.zizera.internal.event.callback;

import com.ec.zizera.internal.event.LaunchBrowserEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fires the Launch Browser Event
 *
 */
public class LaunchBrowserEventCallback implements EventCallback{

    @Override
    public void invokeCallback(Object data) {
        Logger.log("Inside Browser invokeCallback " + data);
        try {
            JSONObject jO = new JSONObject(data.toString());
            // A missing url key or non-JSON data throws JSONException, which is logged, and no
            // event is posted. Null data instead throws NullPointerException, which is not caught.
            String url = jO.getString("url");
            LaunchBrowserEvent launchBrowserEvent = new LaunchBrowserEvent(url);
            AppEventDispatcher.notify(launchBrowserEvent);
        } catch (JSONException e) {
            Logger.error(e);
        }

    }

    @Override
    public void removeCallback() {

    }
}
