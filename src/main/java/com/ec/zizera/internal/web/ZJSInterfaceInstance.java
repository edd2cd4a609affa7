/*
 * Dispatches calls from page script to native provider objects by reflection. Each entry point
 * parses a JSON array string into an argument list. invokeNativeMethod then asks
 * ZizeraServiceFactory for the provider named in the call. It invokes that provider's public
 * method named by the action whose parameter types equal the arguments' runtime classes. The
 * four-argument nativeInvoke also appends a DefaultServiceCallback built from this instance and a
 * JS function name.
 */
package com.ec.zizera.internal.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.ZizeraWebView;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.ZizeraServiceFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ZJSInterfaceInstance extends JSHelper implements ZJSInterface {


    /**
     * constructor to initialize instance with webview
     *
     * @param pWebView web view the JS calls are evaluated in
     * @param currentActivity activity whose UI thread runs the calls
     */
    public ZJSInterfaceInstance(ZizeraWebView pWebView, Activity currentActivity) {
        super(pWebView, currentActivity);
        // Providers are initialised here, before any script call can look one up by name.
        ZizeraServiceFactory.initialiseProviders();
    }

    /**
     * Invokes a provider method from JS.
     *
     * @param provider provider name
     * @param action method name on the provider
     * @param pArgs arguments as a JSON array
     */
    @Override
    @JavascriptInterface
    public void nativeInvoke(String provider , String action ,String pArgs) {
        Logger.log("Inside nativeInvoke::"+provider +" , " +action+"  , "+pArgs);
        ArrayList<Object> args = this.getArguments(pArgs);
        if (args != null) {
            invokeNativeMethod(provider,action,args);
        }
    }

    /**
     * Same dispatch as the three-argument nativeInvoke; only the log text differs.
     */
    @Override
    @JavascriptInterface
    public void performAction(String provider, String action, String pArgs) {
        Logger.log("Inside performAction:: Sys Call "+action+"  , "+pArgs);
        ArrayList<Object> args = this.getArguments(pArgs);
        if (args != null) {
             invokeNativeMethod(provider,action,args);
        }
    }

    @Override
    @JavascriptInterface
    public void nativeInvoke(String provider ,String action ,String pArgs, String pFunctionName) {
        Logger.log("Inside nativeInvoke::"+provider +" , " +action+"  , "+pArgs+ " , "+pFunctionName);
        ArrayList<Object> args = this.getArguments(pArgs);
        if (args != null) {
            // Added after the parsed values, so the target method's last parameter must be
            // declared as DefaultServiceCallback exactly.
            args.add(new DefaultServiceCallback(this, pFunctionName));
            invokeNativeMethod(provider,action,args);
        }
    }

    private ArrayList<Object> getArguments(String pArgs) {
        Logger.log("args=> arguments:"+pArgs);
        ArrayList<Object> args = new ArrayList<>();
        try {
            JSONArray argArray = new JSONArray(pArgs);
            for(int count=0; count< argArray.length(); count++) {
                Object val = argArray.get(count);
                Logger.log("args=> val="+val);
                // Drops JSON nulls and also the string "null", since both print as null; for
                // example [1,null,"a"] yields [1, "a"] and a two-parameter lookup.
                if(!val.toString().equals("null")) {
                    args.add(val);
                }
            }
            Logger.log("args=> "+args);

        } catch (JSONException e) {
            // Unparseable input leaves the list empty, so a zero-parameter method is looked up and
            // called.
            Logger.log("invalid argument format not a json object:::"+e);
        }
        return args;
    }

    private void invokeNativeMethod(String provider,String action, ArrayList<Object> pArgs) {
        Class[] clazz = null;
        Method method = null;
        if (action != null) {
            clazz = new Class[pArgs.size()];
            int index = 0;
            for (Object arg : pArgs) {
                // getMethod matches parameter types exactly, so a JSON number parsed as Integer
                // only finds a method declaring Integer, not int, Object or Number.
                clazz[index] = arg.getClass();
                ++index;
            }
            // Invoke the method reflectively
            try {
                // An unknown provider yields null and the call is skipped without any log.
                Object actionClass = ZizeraServiceFactory.getProvider(provider);
                if(actionClass!= null && action != null && clazz!=null) {
                    method = actionClass.getClass().getMethod(action, clazz);
                    Logger.log("Method found::"+method.getName());
                    method.invoke(actionClass, pArgs.toArray());
                    Logger.log("invoking method...");
                }

            } catch (NoSuchMethodException e) {
                Logger.log("NoSuchMethodException is thrown:method:"+method+":"+e);
            } catch (Exception e) {
                // Any other failure, including an exception thrown by the provider method, is only
                // logged, and the script call returns normally.
                Logger.log("Exception is thrown::"+e);
            }
        }
    }
}
