/*
 * The outer class is an empty event marker. When its inner callback is invoked with page-load
 * data, it first posts a fresh PageLoadFinishEvent through AppEventDispatcher. It then records
 * page_state 100 and the page's state name in user preferences.
 */
package com.ec.zizera.internal.event;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent PageLoadFinishEvent
 */
public class PageLoadFinishEvent {

    class PageLoadFinishEventCallback implements EventCallback{

        @Override
        public void invokeCallback(Object data) {
            try {
                // The event is posted before parsing, so listeners are notified even when invalid
                // data skips the preference writes and is only logged.
                AppEventDispatcher.notify(new PageLoadFinishEvent());
                String stateHandler = "";
                // Null data throws NullPointerException, which this catch does not handle.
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
}
