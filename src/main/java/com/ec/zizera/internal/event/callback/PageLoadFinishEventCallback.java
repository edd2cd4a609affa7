/*
 * Records a finished page load. It posts a new PageLoadFinishEvent through AppEventDispatcher,
 * then stores page_state 100 in user preferences. It also stores the payload's state value, or an
 * empty string, as state_handler.
 */
package com.ec.zizera.internal.event.callback;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.event.PageLoadFinishEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents EventCallback after the page has finished loading
 *
 */
public class PageLoadFinishEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        try {
            // The event is posted before parsing, so listeners hear of the finish even when the
            // data is not valid JSON. In that case the preference writes are skipped and the
            // failure is only logged.
            AppEventDispatcher.notify(new PageLoadFinishEvent());
            String stateHandler = "";
            JSONObject jO = new JSONObject(data.toString());
            if (jO.has("state")) {
                stateHandler = jO.getString("state");
            }
            new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
            ZizeraPreferences.put("page_state", 100);
            ZizeraPreferences.put("state_handler", stateHandler);
            Logger.log("PageState.LOAD_FINISH - " + stateHandler);
        } catch (JSONException e) {
            Logger.log("PageState.LOAD_FINISH - invalid data: " + e.getMessage());
        }

    }

    @Override
    public void removeCallback() {

    }
}
