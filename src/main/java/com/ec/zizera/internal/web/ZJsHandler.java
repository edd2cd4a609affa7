/*
 * Two-way bridge: zizeraNativeHandler, exposed to page script, hands the string to the IZizeraWeb
 * host. fromNativeCall loads a javascript: URL calling a named function with one quoted string, on
 * the activity's UI thread. The no-argument constructor leaves every field null.
 */
package com.ec.zizera.internal.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ec.zizera.internal.log.Logger;

public class ZJsHandler {

     public Activity activity;
     WebView webView;
    IZizeraWeb mIZizera;
    public ZJsHandler() { }

    public ZJsHandler(Activity contxt, IZizeraWeb zizeraInter, WebView webView) {
        this.activity = contxt;
        this.webView = webView;
        mIZizera = zizeraInter;
    }

    @JavascriptInterface
    public void zizeraNativeHandler( String jsString ) {
        Logger.log("zizeraNativeHandler:" );
        mIZizera.zizeraNativeHandler(jsString);
     }

    public void fromNativeCall( String method, String value) {
        // Backslashes are doubled first so escapes added later stay single; a'b becomes a\'b. A
        // null value is concatenated as the text null.
        String escapedValue = value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        final String webUrl = "javascript:"+method+"('"+escapedValue+"')";
        Logger.log("fromNativeCall:"+ webUrl );
        if(!activity.isFinishing()){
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
