package com.ec.zizera.internal.event.callback;

/**
 * Event Call back Represent call back event to be send when java event has been processed
 */
public interface EventCallback {
    /**
     * Names of the JavaScript functions used to invoke and remove callbacks.
     */
    String _JS_METHOD_NAME_INVOKE = "zizera.services.callback.invoke";
    String _JS_METHOD_NAME_REMOVE = "zizera.services.callback.remove";
    void invokeCallback(Object data);
    void removeCallback();
}
