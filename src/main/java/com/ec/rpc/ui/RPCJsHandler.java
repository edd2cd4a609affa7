/*
 * A second script bridge. rpcNativeHandler passes page strings to an RPCWebInterface.
 * fromNativeCall sends a value back by loading a javascript: URL that calls a named page function.
 */
package com.ec.rpc.ui;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ec.rpc.core.log.Logger;

public class RPCJsHandler {

    public static final String TAG = "RPCJsHandler";

    public Activity activity;

    WebView webView;
    RPCWebInterface mRpcInter;

    public RPCJsHandler() {//Empty constructor
    }

    public RPCJsHandler(Activity contxt, RPCWebInterface rpcInter, WebView webView) {
        this.activity = contxt;
        this.webView = webView;
        this.mRpcInter = rpcInter;
    }

    @JavascriptInterface
    public void rpcNativeHandler(String jsString) {
        Logger.log("rpcNativeHandler:");
        mRpcInter.rpcNativeHandler(jsString);
    }


    /**
     * Backslashes are escaped first so the ones added later are not doubled; method "onData" with
     * value it's runs onData('it\'s'), and a null value sends the text 'null'.
     */
    public void fromNativeCall(final String method, final String value) {
        // Escape the value so it stays inside the single-quoted JS string literal
        String escapedValue = value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        final String webUrl = "javascript:" + method + "('" + escapedValue + "')";
        Logger.log("fromNativeCall:" + webUrl);
        // Calls stop once the activity is finishing; loadUrl is posted to the UI thread because
        // WebView calls must run there.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(webUrl);
                    }
                }
            });
        }

    }

}
