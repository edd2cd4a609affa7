/*
 * Declares the native operations the JavaScript side can call on the app. These cover notification
 * filters, device configuration and region, user preferences read singly or in batches, screen
 * orientation, native event listeners and events, translations, sharing, provider lookup and page
 * state changes. Every method except the three notification methods takes a
 * DefaultProviderCallback, which returns results or errors to the JavaScript callback it was built
 * for.
 */
package com.ec.rpc.ui.provider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JS Api package is used to communicate between Java and JS Api. Use this provider to
 * retrieve information about the running application, user device and manage the JSHelper resources.
 */
public interface AppProvider {

    public void addToNotify(String filters);

    public void editNotifications(String filters);

    public void removeNotifications(String channels);

    public void getDeviceConfig(final DefaultProviderCallback callback);

    public void getDeviceRegion(final DefaultProviderCallback callback);

    public void getUserPreference(String key, final DefaultProviderCallback callback);

    /**
     * Keys can be given either as an array or as an object; both overloads report through the same
     * kind of callback.
     */
    public void getUserPreferences(JSONArray keys, final DefaultProviderCallback callback);

    public void getUserPreferences(JSONObject keys, final DefaultProviderCallback callback);

    public void setUserPreference(String key, String value, final DefaultProviderCallback callback);

    public void setUserPreference(JSONObject preferences, final DefaultProviderCallback callback);

    public void setOrientation(String orientation, final DefaultProviderCallback callback);

    public void addNativeEventListener(String eventName, final DefaultProviderCallback callback);

    public void removeNativeEventListener(String eventName, final DefaultProviderCallback callback);

    public void raiseNativeEvent(String eventName, JSONObject data, final DefaultProviderCallback callback);

    public void getTranslation(String key, final DefaultProviderCallback callback);

    public void getTranslations(JSONArray keys, final DefaultProviderCallback callback);

    //-- Provider methods
    public void share(String inst, JSONObject opts, final DefaultProviderCallback callback);

    public void getProviders(JSONObject providerArrayList, final DefaultProviderCallback callback);

    /**
     * changeState comes with and without a JSONObject of data to go along with the page URL.
     */
    public void changeState(String pageUrl, JSONObject data, final DefaultProviderCallback callback);

    public void changeState(String pageUrl, final DefaultProviderCallback callback);

    public void finishState(String state,final DefaultProviderCallback callback);


}
