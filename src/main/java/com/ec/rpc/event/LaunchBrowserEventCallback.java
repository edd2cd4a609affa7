/*
 * Turns event data into a browser launch: the data's string form is parsed as JSON, and its "url"
 * value is wrapped in a LaunchBrowserEvent and posted through AppEventDispatcher.
 */
package com.ec.rpc.event;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.ui.provider.EventCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback that posts a {@link LaunchBrowserEvent} for the url given in the event data.
 */
public class LaunchBrowserEventCallback implements EventCallback {


    @Override
    public void invokeCallback(Object data) {

        Logger.log("Inside Browser invokeCallback " + data);
        try {

            JSONObject obj = new JSONObject(data.toString());

            // A missing "url" key throws JSONException, so nothing is posted and the error is only
            // logged.
            String url = obj.getString("url");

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
