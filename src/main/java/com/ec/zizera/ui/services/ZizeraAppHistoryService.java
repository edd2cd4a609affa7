/*
 * Exposes browser-style history navigation to the UI layer; back moves the shared AppHistory one
 * step back and broadcasts the resulting URL as a HistoryCaptureEvent for listeners.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.ZUrl;
import com.ec.zizera.internal.event.HistoryCaptureEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONObject;

public class ZizeraAppHistoryService implements IAppHistoryService{
    @Override
    public void go(int delta) {

    }

    @Override
    public void back() {
        // AppHistory steps back before the event is sent, so listeners receive the URL that is now
        // current; the same URL is then logged.
        ZUrl url = AppHistory.getInstance().back();

        AppEventDispatcher.notify(new HistoryCaptureEvent(url));

        Logger.log("HISTORY_ back:" + url);
    }

    @Override
    public void forward() {

    }

    @Override
    public void pushState(JSONObject state, String title, String url) {

    }

    @Override
    public void pushState(JSONObject state, String url) {

    }

    @Override
    public void pushState(String title, String url) {

    }

    @Override
    public void pushState(String url) {

    }

    @Override
    public void replaceState(String data, String title, String url) {

    }
}
