/*
 * Looks up a translated string by key through the app service, and falls back to the app's own
 * string resource with the same name. Static fields carry the key and the result between the
 * caller and the callback.
 */
package com.selravik.catalogue.android;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.ui.services.DefaultServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

class TranslationHandler {
    public static String keyValue = null;
    public static String keyName = null;

    public static String getTranslation(String kName) {
        // The value is reset first, so it holds a result only if the callback sets it before this
        // method returns.
        keyValue = null;
        keyName = kName;

        ZizeraServices services = ZizeraApp.Services;
        ZizeraServices.getAppService().getTranslation(keyName, new DefaultServiceCallback() {
            @Override
            public void setData(Object data) {
                try{
                    if (data != null) {

                        JSONObject jsData = (JSONObject)data;
                        // The value of the first name in the returned object is taken, whatever
                        // that name is.
                        keyValue = jsData.getString(jsData.names().getString(0));
                    }
                    else {
                        keyValue = valueFromKey();
                    }
                }
                catch(JSONException ex){}
            }

            @Override
            public void onError(int errCode, String errMsg) {
                keyValue = valueFromKey();
            }
        });

        return keyValue;
    }

    public static String valueFromKey() {
        String value = null;
        // getIdentifier returns 0 when no string resource is named keyName, so the value stays
        // null.
        int iResId = ZizeraApplication.getActivity().getResources().getIdentifier(keyName, "string", "com.selravik.catalogue.android");
        if (iResId != 0) {
            value = ZizeraApplication.getActivity().getResources().getString(iResId);
        }
        return value;
    }
}
