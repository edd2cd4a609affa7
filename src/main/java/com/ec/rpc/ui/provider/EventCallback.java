package com.ec.rpc.ui.provider;

/**
 * Generic interface used within the rpc.provider context.
 * Use it to define your Resource callbacks or your own Resource provider specific callbacks.
 */
public interface EventCallback {

    /**
     * JS function names called by DefaultProviderCallback. Invoke leaves the callback in place;
     * remove drops it.
     */
    static final String _JS_METHOD_NAME_INVOKE = "rpc.provider.callback.invoke";
    static final String _JS_METHOD_NAME_REMOVE = "rpc.provider.callback.remove";

    /**
     * Js Event callback interface invoked with the given data.
     * @param data data that needs to be sent to Js Event callback.
     */
    public void invokeCallback(Object data);

    /**
     * Remove callback event interface.
     */
    public void removeCallback();
}
