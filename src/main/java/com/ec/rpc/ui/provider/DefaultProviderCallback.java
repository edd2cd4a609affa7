package com.ec.rpc.ui.provider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.rpc.JSHelper;
import com.ec.rpc.core.log.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of the ProviderCallBack and EventCallback interfaces.
 * Forwards results to JavaScript through the JSHelper.
 */
public class DefaultProviderCallback implements ProviderCallBack, EventCallback {
    /**
     * Weak so a pending callback does not keep the JSHelper alive. Once it has been collected,
     * every method here does nothing.
     */
    WeakReference<JSHelper> jsHelper;
    String callbackID;


    public DefaultProviderCallback(@NonNull JSHelper jsHelper, @NonNull String callbackID) {
        this.jsHelper = new WeakReference<>(jsHelper);
        this.callbackID = callbackID;
    }

    /**
     * Sends data to the JS callback and removes it.
     * @param data data that needs to be sent to provider callback.
     * @param contentType type of content sent.
     */
    @Override
    public void setData(@NonNull Object data, @Nullable String contentType) {
        JSHelper helper = jsHelper.get();
        if (helper != null) {

            // A null contentType selects the callJSMethod overload that takes no content type.
            if (contentType == null)
                helper.callJSMethod(ProviderCallBack._JS_METHOD_NAME_INVOKE_AND_REMOVE, callbackID, String.valueOf(data), false);
            else
                helper.callJSMethod(ProviderCallBack._JS_METHOD_NAME_INVOKE_AND_REMOVE, callbackID, String.valueOf(data), false, contentType);
        }
    }


    /**
     * Implementation for handling error callback.
     * @param errorCode  Error code to be added in the json object.
     * @param errorString Error string to be added in the json object.
     */
    @Override
    public void onError(int errorCode, String errorString) {
        JSHelper helper = jsHelper.get();
        if (helper != null) {
            try {
                JSONObject errorResponse = new JSONObject();
                errorResponse.put("errorCode", errorCode);
                errorResponse.put("response", errorString);
                // The boolean is true only on this error path; setData and invokeCallback pass
                // false. Error payloads are always sent as json.
                helper.callJSMethod(ProviderCallBack._JS_METHOD_NAME_INVOKE_AND_REMOVE, callbackID,
                        errorResponse.toString(), true, "json");
            } catch (JSONException e) {
                // If building the JSON fails, the JS callback receives nothing.
                Logger.log("Exception thrown while adding json error value" + e);
            }
        }
    }


    /**
     * Invokes the JS event callback without removing it.
     * @param data data that needs to be sent to Js Event callback.
     */
    @Override
    public void invokeCallback(@NonNull Object data) {
        JSHelper helper = jsHelper.get();
        if (helper != null) {
            // Uses invoke rather than invokeAndRemove, so the JS callback can fire again until
            // removeCallback is called.
            helper.callJSMethod(EventCallback._JS_METHOD_NAME_INVOKE, callbackID, String.valueOf(data), false);
        }
    }

    /**
     * Removes the JS event callback.
     */
    @Override
    public void removeCallback() {
        JSHelper helper = jsHelper.get();
        if (helper != null) {
            helper.callJSMethod(EventCallback._JS_METHOD_NAME_REMOVE, callbackID);
        }
    }
}
