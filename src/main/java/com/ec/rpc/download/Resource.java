/*
 * Operations on a downloadable resource: fetch, read content, remove and set expiry, each
 * reporting through a callback.
 */
package com.ec.rpc.download;

import com.ec.rpc.ui.provider.DefaultProviderCallback;
import com.ec.rpc.ui.provider.ProviderCallBack;

import org.json.JSONObject;

public interface Resource {
    void get(ProviderCallBack obj);
    void getContent(ProviderCallBack obj);
    void remove(ProviderCallBack obj);
    void setExpiry(JSONObject data, DefaultProviderCallback callback);
}
