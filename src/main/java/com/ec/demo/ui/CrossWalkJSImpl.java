/*
 * Exposes three JavaScript-callable bridge methods to Crosswalk page script. Each call is
 * forwarded unchanged to one RPCJSInterfaceInstance built from the web view and activity, so this
 * class only supplies the Crosswalk @JavascriptInterface marking.
 */
package com.ec.demo.ui;

import android.app.Activity;

import com.ec.rpc.ui.RPCJSInterface;
import com.ec.rpc.ui.RPCJSInterfaceInstance;
import com.ec.rpc.ui.RPCWebView;

import org.xwalk.core.JavascriptInterface;

public class CrossWalkJSImpl implements RPCJSInterface {

    /**
     * Created once in the constructor and shared by all three bridge methods.
     */
    RPCJSInterfaceInstance rpcjsInterfaceInstance;

    public CrossWalkJSImpl(RPCWebView dpJsInstance, Activity activity) {
        rpcjsInterfaceInstance = new RPCJSInterfaceInstance(dpJsInstance, activity);
    }

    @Override
    @JavascriptInterface
    public void nativeInvoke(String provider, String methodName, String dataJsonString) {
        rpcjsInterfaceInstance.nativeInvoke(provider, methodName, dataJsonString);

    }

    @Override
    @JavascriptInterface
    public void performAction(String provider, String methodName, String dataJsonString) {
        rpcjsInterfaceInstance.performAction(provider, methodName, dataJsonString);

    }

    @Override
    @JavascriptInterface
    public void nativeInvoke(String provider, String methodName, String dataJsonString, String callback) {
        rpcjsInterfaceInstance.nativeInvoke(provider, methodName, dataJsonString, callback);
    }


}
