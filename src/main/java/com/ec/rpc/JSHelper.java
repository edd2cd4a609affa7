/*
 * Gives subclasses callJSMethod, which wraps a method name and its arguments in a JSMessage and
 * hands it to a queue bound to the given web view and activity.
 */
package com.ec.rpc;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ec.rpc.ui.RPCWebView;

public abstract class JSHelper {
    JSMethodInvocationQueue methodInvocationQueue;
    public JSHelper(RPCWebView webView, Activity activity){
         methodInvocationQueue = new JSMethodInvocationQueue(webView, activity);
    }

    public void callJSMethod(@NonNull String  jsMethod,@NonNull Object...jsmethodArgs){
        JSMethodInvocationQueue.JSMessage message = new JSMethodInvocationQueue.JSMessage(jsMethod,jsmethodArgs);
        methodInvocationQueue.invoke(message);
    }
}
