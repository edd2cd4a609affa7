/*
 * The bridge object that page scripts call through the WebView. Each entry point parses a JSON
 * array string into an argument list and, in the callbackId variant, appends a callback. It then
 * reflectively calls the method named actionName on the object that ProviderFactory returns for
 * providerId. Method lookup uses the runtime classes of the arguments, so provider signatures must
 * use exactly those types. The constructor initialises the providers before any call can look one
 * up. Android runs @JavascriptInterface methods on a background thread, not the UI thread.
 */
package com.ec.rpc.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.ec.rpc.JSHelper;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.provider.DefaultProviderCallback;
import com.ec.rpc.ui.provider.ProviderFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RPCJSInterfaceInstance extends JSHelper implements RPCJSInterface {
    public RPCJSInterfaceInstance(RPCWebView webView, Activity mActivity) {
        super(webView, mActivity);

        ProviderFactory.initialiseProviders();
    }

    @Override
    @JavascriptInterface
    public void nativeInvoke(String providerId, String actionName, String argsString) {
        Logger.log("Inside nativeInvoke::" + providerId + " , " + actionName + "  , " + argsString);

        ArrayList args = getArguments(argsString);

        if (args != null)
            invokeNativeMethod(providerId, actionName, args);
    }

    @Override
    @JavascriptInterface
    public void performAction(String providerId, String actionName, String argsString) {
        Logger.log("Inside performAction:: Sys Call " + actionName + "  , " + argsString);
        ArrayList args = getArguments(argsString);

        if (args != null)
            invokeNativeMethod(providerId, actionName, args);
    }


    @Override
    @JavascriptInterface
    public void nativeInvoke(String providerId, String actionName, String argsString, String callbackId) {
        Logger.log("Inside nativeInvoke::" + providerId + " , " + actionName + "  , " + argsString + " , " + callbackId);

        final ArrayList args = getArguments(argsString);

        if (args != null) {
            // The callback goes last, so for args ["a",1] and callbackId "cb7" the provider needs
            // method(String, Integer, DefaultProviderCallback).
            args.add(new DefaultProviderCallback(this, callbackId));
            invokeNativeMethod(providerId, actionName, args);
        }
    }

    private ArrayList getArguments(String argsString) {
        Logger.log("args=> arguments:" + argsString);
        ArrayList args = new ArrayList<Object>();
        try {
            // A malformed string throws here and yields an empty list, so a no-argument method
            // named actionName is then looked up.
            JSONArray argums = new JSONArray(argsString);

            // JSON nulls are skipped
            for (int i = 0; i < argums.length(); i++) {
                Object val = argums.get(i);
                Logger.log("args=> val=" + val);
                // Matching on the text also drops the string "null": ["null", 5] becomes [5].
                if (!val.toString().equals("null"))
                    args.add(val);
            }


            Logger.log("args=> " + args);
        } catch (JSONException e) {
            Logger.log("invalid argument format not a json object:::" + e);
        }
        return args;
    }

    private void invokeNativeMethod(String providerId, String actionName, ArrayList args) {
        if (actionName != null) {
            // JSON numbers arrive boxed, so [1, 2.5] gives (Integer, Double), and a provider
            // method declared with int or double will not match.
            Class[] argumentTypes = new Class[args.size()];

            int i = 0;
            for (Object obj : args) {
                argumentTypes[i] = obj.getClass();
                i++;
            }

            try {

                Object providerInstance = ProviderFactory.getProvider(providerId);
                Logger.log("providerInstance =>" + providerInstance);
                // getMethod finds only public methods whose parameter types equal these classes
                // exactly, with no subtype or primitive matching.
                Method method = providerInstance.getClass().getMethod(actionName, argumentTypes);

                Logger.log("Method found::" + method.getName());
                // The providers are package-private classes, whose public methods a desktop Java runtime refuses to invoke otherwise
                method.setAccessible(true);

                // Every failure, such as an unknown provider, a missing method or an exception
                // thrown by the provider, ends in the catch below; nothing is reported back to the
                // page.
                method.invoke(providerInstance, args.toArray());

                Logger.log("invoking method...");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("Exception is thrown::" + e);
            }
        }


    }
}
