/*
 * Base for share providers: it keeps the config passed at construction, and each subclass
 * implements share and reports back through the callback.
 */
package com.ec.rpc.share;

import com.ec.rpc.ui.provider.ProviderCallBack;

import org.json.JSONObject;

public abstract class BaseShareProvider {
    JSONObject config;

    public BaseShareProvider(JSONObject config) {
        this.config = config;
    }

    public abstract void share(String url, JSONObject data, ProviderCallBack callback);
}
