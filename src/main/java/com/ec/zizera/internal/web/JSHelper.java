package com.ec.zizera.internal.web;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ec.zizera.ui.ZizeraWebView;

public abstract class JSHelper {

    /**
     * MethodInvocationQueue Object for js method Invocation.
     */

    JSMethodInvocationQueue methodInvocationQueue;

    /**
     * constructor to initialize instance with webview
     * @param pWebView web view the JS calls are evaluated in
     * @param currentActivity activity whose UI thread runs the calls
     */
    public JSHelper(ZizeraWebView pWebView, Activity currentActivity) {
        methodInvocationQueue = new JSMethodInvocationQueue(pWebView, currentActivity);
    }

    /**
     * Method to invoke JS function from Java
     * @param methodName name of the JS function
     * @param args arguments passed to the JS function
     */
    public void callJSMethod(@NonNull String methodName, @NonNull Object... args) {
        JSMethodInvocationQueue.JSMessage message = new JSMethodInvocationQueue.JSMessage(methodName, args);
        methodInvocationQueue.invoke(message);
    }
}
