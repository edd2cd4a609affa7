/*
 * Records that a page began loading: page_state becomes 1, and state_handler becomes the payload's
 * state value, or empty when absent. The finish and fail callbacks write 100 and -1 to the same
 * keys.
 */
package com.ec.zizera.internal.event.callback;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent call back event fired when page starts loading
 */
public class PageLoadStartEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        try {
            String stateHandler = "";
            // Invalid JSON throws JSONException, which is caught silently, so neither preference
            // changes.
            JSONObject jO = new JSONObject(data.toString());
            if (jO.has("state")) {
                stateHandler = jO.getString("state");
            }
            new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
            ZizeraPreferences.put("page_state", 1);
            ZizeraPreferences.put("state_handler", stateHandler);
            Logger.log("PageState.LOAD_START - " + stateHandler);
        } catch (JSONException e) {

        }

    }

    @Override
    public void removeCallback() {

    }
}
