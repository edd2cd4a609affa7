package com.ec.rpc.event;

import com.ec.rpc.history.RPCUrl;
import com.ec.rpc.ui.provider.DefaultProviderCallback;

/**
 * The type History capture event.
 */
public class HistoryCaptureEvent {

    /**
     * The fields are public as well as exposed through getters; both read the same references.
     */
    public RPCUrl mUrl;
    public DefaultProviderCallback callback;

    /**
     * Instantiates a new History capture event.
     *
     * @param url the url
     */
    public HistoryCaptureEvent(RPCUrl url) {
        // The callback stays null with this constructor.
        this.mUrl = url;
    }

    /**
     * Instantiates a new History capture event.
     *
     * @param url      the url
     * @param callback the callback
     */
    public HistoryCaptureEvent(RPCUrl url, DefaultProviderCallback callback) {
        this.mUrl = url;
        this.callback = callback;
    }

    /**
     * Gets rpc url.
     *
     * @return the rpc url
     */
    public RPCUrl getRPCUrl() {
        return this.mUrl;
    }

    /**
     * Gets callback.
     *
     * @return the callback
     */
    public DefaultProviderCallback getCallback() {
        return this.callback;
    }
}
