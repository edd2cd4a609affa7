package com.ec.rpc.ui.provider;

import org.json.JSONObject;

/**
 * Messages provider for app related Messages.
 */
public interface AppMessagesProvider {

    /**
     * Messages are passed as JSON. Neither method reports an outcome.
     */
    public void add(JSONObject message);

    public void remove(JSONObject message);
}
