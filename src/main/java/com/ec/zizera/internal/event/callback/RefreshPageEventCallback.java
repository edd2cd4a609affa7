/*
 * Turns a JSON payload with a page key into a REFRESH PageLoadEvent and posts it through
 * AppEventDispatcher.
 */
package com.ec.zizera.internal.event.callback;

import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshPageEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        try {
            JSONObject jO = new JSONObject(data.toString());
            // The page key is required: if it is absent, or the data is not JSON, the
            // JSONException is swallowed and no event is posted.
            String pageid = jO.getString("page");
            PageLoadEvent pageLoadEvent = new PageLoadEvent(pageid,PageLoadEvent.EventType.REFRESH);
            AppEventDispatcher.notify(pageLoadEvent);
        } catch (JSONException e) {

        }
    }

    @Override
    public void removeCallback() {

    }
}
