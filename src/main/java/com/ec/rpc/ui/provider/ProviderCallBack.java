package com.ec.rpc.ui.provider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Generic callback which can be used for every Provider within JSBridge scope.
 */
public interface ProviderCallBack {


    /**
     * JS function used for both results and errors. It invokes the callback and then removes it,
     * so only one of setData or onError should fire per request.
     */
    static final String _JS_METHOD_NAME_INVOKE_AND_REMOVE = "rpc.provider.callback.invokeAndRemove";

    /**
     * Use this callback to define your provider callback.
     * @param data data that needs to be sent to provider callback.
     * @param contentType type of content sent.
     */
    public void setData(@NonNull Object data, @Nullable String contentType);

    /**
     * Use whenever your callback should trigger an error event.
     * @param errorCode Error code to be added in the json object.
     * @param errorString Error string to be added in the json object.
     */
    public void onError (int errorCode, String errorString);


}
