/*
 * Records a failed page load in user preferences. page_state becomes -1, and state_handler becomes
 * the payload's state value, or an empty string when that key is absent.
 */
package com.ec.zizera.internal.event.callback;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the failed page load state in the user preferences
 */

public class PageLoadFailEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        // A JSONException is swallowed silently, so invalid data leaves both preferences unchanged
        // and logs nothing.
        try {
            String stateHandler = "";
            JSONObject jO = new JSONObject(data.toString());
            if (jO.has("state")) {
                stateHandler = jO.getString("state");
            }
            // The instance is constructed and discarded before the static put calls.
            new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
            ZizeraPreferences.put("page_state", -1);
            ZizeraPreferences.put("state_handler", stateHandler);
            Logger.log("PageState.LOAD_FAIL - " + stateHandler);
        } catch (JSONException e) {

        }

    }

    @Override
    public void removeCallback() {

    }
}
