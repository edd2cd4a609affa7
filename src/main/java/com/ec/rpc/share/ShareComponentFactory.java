/*
 * A static registry for sharing. register stores one provider and adds its name to a list. share
 * forwards each request to that stored provider. getProviders returns the collected names to the
 * callback as JSON.
 */
package com.ec.rpc.share;

import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.provider.ProviderCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareComponentFactory {

    static BaseShareProvider shareProviderData;

    static List<String> list = new ArrayList<>();

    public static void register(String providerName, BaseShareProvider shareProvider) {
        Logger.log("Share: registering provider :" + shareProvider);
        // Only one provider is kept, so each registration replaces the previous one. The names
        // keep building up in the list.
        shareProviderData = shareProvider;
        register(providerName);
    }

    public static void register(String providerName) {
        // Names are not de-duplicated, so registering the same name twice lists it twice.
        list.add(providerName);
    }

    public static void share(String url, JSONObject data, ProviderCallBack callback) {
        // Throws NullPointerException if no provider has been registered yet.
        shareProviderData.share(url, data, callback);
    }

    public static void getProviders(JSONObject data, ProviderCallBack callback) {
        JSONObject providerData = new JSONObject();
        try {
            // The name list goes in as a JSON array under "provider".
            providerData.put("provider", new JSONArray(list));
            Logger.log("Provider Data :==: " + providerData.toString());
            callback.setData(providerData,null);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to give Provider name.");
        }
    }
}
