/*
 * Carries a ZUrl to record, plus an optional DefaultServiceCallback that stays null when the
 * one-argument constructor is used.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.history.ZUrl;
import com.ec.zizera.ui.services.DefaultServiceCallback;

public class HistoryCaptureEvent {

    /**
     * Public fields, so other code can change them directly as well as read them through the
     * getters.
     */
    public ZUrl mUrl;
    public DefaultServiceCallback callback;

    public HistoryCaptureEvent(ZUrl zUrl) {
        mUrl = zUrl;
    }

    public HistoryCaptureEvent(ZUrl zUrl, DefaultServiceCallback callback) {

        this.mUrl = zUrl;
        this.callback = callback;
    }

    public ZUrl getZUrl() {
        return mUrl;
    }

    public DefaultServiceCallback getCallback() {
        return callback;
    }
}
