package com.ec.zizera.internal.event.callback;

import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback event to close the page
 *
 */
public class ClosePageEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        try {
            // The page key is required. Bad JSON or a missing page throws JSONException, which is
            // printed, and no event fires.
            JSONObject jO = new JSONObject(data.toString());
            String pageid = jO.getString("page");
            // Stays null when the '#' key is absent.
            String fragment = null;
            if(jO.has("#")){
               fragment = jO.getString("#");
            }

            PageLoadEvent pageLoadEvent = new PageLoadEvent(pageid,fragment,PageLoadEvent.EventType.CLOSE);
            AppEventDispatcher.notify(pageLoadEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeCallback() {

    }
}
