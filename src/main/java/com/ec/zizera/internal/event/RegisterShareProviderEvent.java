/*
 * Carries a JSON array of share providers, unchanged from the constructor argument.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONArray;

/**
 * Register the share providers
 */

public class RegisterShareProviderEvent {

    JSONArray providers;


    public RegisterShareProviderEvent(JSONArray providers) {
        this.providers = providers;
    }

    /**
     * Logs the array on every call; a null array throws NullPointerException here.
     */
    public JSONArray getProviders() {
        Logger.log("Share_ : "+providers.toString());
        return providers;
    }
}
