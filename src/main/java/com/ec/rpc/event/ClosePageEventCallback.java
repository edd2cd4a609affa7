package com.ec.rpc.event;

import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.ui.provider.EventCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback that turns a page close request into a {@link PageLoadEvent} of type CLOSE.
 */
public class ClosePageEventCallback implements EventCallback {

    @Override
    public void removeCallback() {
    }

    @Override
    public void invokeCallback(Object data) {

        try {
            // Data is parsed from its string form, so a JSONObject or a JSON string both work.
            // Null data throws NullPointerException here, and that is not caught.
            JSONObject object = new JSONObject(data.toString());

            // A missing "page" key throws, and the close is dropped with the error printed.
            String pageid = object.getString("page");
            String fragment = null;
            if (object.has("#")) {
                fragment = object.getString("#");
            }

            PageLoadEvent pageLoadEvent =
                    new PageLoadEvent(pageid, fragment, PageLoadEvent.EventType.CLOSE);

            AppEventDispatcher.notify(pageLoadEvent);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
