/*
 * Restarts the app on request and ignores the data argument. It stores AppManager.State.RESTART as
 * app_prev_state in user preferences, then calls ZizeraApp.restart.
 */
package com.ec.zizera.internal.event.callback;

import android.content.Context;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;

/**
 * Represents the event callback to restart Zizera Application
 *
 */
public class RestartAppEventCallback implements EventCallback {

    @Override
    public void invokeCallback(Object data) {
        Logger.log("Restarting Zizera SDK by event...");
        new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        // This value is written before the restart call, so it is already stored when the restart
        // begins.
        ZizeraPreferences.put("app_prev_state", AppManager.State.RESTART);
        ZizeraApp.restart();
    }

    @Override
    public void removeCallback() {

    }
}
