/*
 * A WebView that implements RPCWebView for the RPC layer. Each constructor calls setup, which
 * configures the settings, exposes an RPCJSInterfaceInstance to page scripts under the name
 * "RPCJSInterface", stores the context as mActivity and creates a broadcast receiver.
 * registerReceiver and unregisterReceiver depend on that mActivity. setWebViewClient and
 * setWebChromeClient wrap the platform callbacks and forward them to RPC client interfaces,
 * passing this view. Script execution and fragment jumps use evaluateJavascript from API 19
 * (KitKat) on, and a javascript: URL below it.
 */
package com.ec.rpc.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;

public class DefaultRPCWebView extends android.webkit.WebView implements RPCWebView {
    public static final String TAG = "RPCWebView";
    private RPCJSInterfaceInstance mJsi;
    /**
     * Set from the constructor context, which setup casts to Activity, so a plain non-Activity
     * Context fails with ClassCastException during construction.
     */
    Activity mActivity;
    /**
     * Created in setup but only receives broadcasts after registerReceiver is called.
     */
    private BroadcastReceiver receiver;

    public DefaultRPCWebView(Context context) {
        super(context);
        setup(context);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setup(final Context context) {

        // A scale of 0 leaves the initial zoom to the WebView default.
        setInitialScale(0);

        setVerticalScrollBarEnabled(false);

        // Clear cache from last time
        clearCache(true);

        WebSettings settings = getSettings();
        // Make JS work
        settings.setJavaScriptEnabled(true);
        // Lets scripts call window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Hide the zoom invitation
        settings.setBuiltInZoomControls(false);

        // Allow the renderer to access files on the filesystem
        settings.setAllowFileAccess(true);


        // Load images automatically
        settings.setLoadsImagesAutomatically(true);

        // Enable multiple windows to be opened from WebView
        settings.setSupportMultipleWindows(true);

        // Allow DOMStorage
        settings.setDomStorageEnabled(true);

        // Disable database storage
        settings.setDatabaseEnabled(false);

        // Disable the app cache
        settings.setAppCacheEnabled(false);

        //enable remote debugging
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled exists only from KitKat, so both the API level and
            // the debug build must match.
            if (Application.isDebugBuild()) {
                enableRemoteDebugging();
            }
        }

        //enable file access from file scheme
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file: URLs may read other file: URLs but not content from other
            // origins.
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(true);
        }

        // Allow autoplay of audio and video content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The setter exists from API 17, hence the guard.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        // Together with clearCache(true) above, this keeps every load from using cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Must run before any page loads, because objects added this way become visible to the
        // page only on its next load.
        addJavascriptInterface((Activity) context);
        requestFocus(View.FOCUS_DOWN);

        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Runs on the main thread for each ACTION_CONFIGURATION_CHANGED broadcast
                    // while registered.
                    updateUserAgentString();
                }
            };
        }
    }

    /**
     * Enable remote debugging. This feature allows to debug contents from webview using chrome debugger.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging() {
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            // The failure is only logged, so setup continues without debugging.
            Logger.error("Failed to set debugging enable", e);
        }
    }

    private void addJavascriptInterface(Activity context) {
        Logger.log("Adding javascript interface:::");
        mActivity = context;
        mJsi = new RPCJSInterfaceInstance(this, context);
        // The name matches RPCJSInterface.RPCJSInterfaceName, so scripts call
        // window.RPCJSInterface.nativeInvoke(...).
        addJavascriptInterface(mJsi, "RPCJSInterface");
    }

    /**
     * Reads the user agent string of the web view settings.
     */
    private void updateUserAgentString() {
        WebSettings settings = this.getSettings();
        settings.getUserAgentString();
    }

    public DefaultRPCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public DefaultRPCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    @Override
    public void loadDataWithBaseURL(String mUrl, String data, String mimeType, String encode, String history) {
        super.loadDataWithBaseURL(mUrl, data, mimeType, encode, history);
    }

    @Override
    public void loadURL(String url) {
        // Passing null headers loads the URL with no extra HTTP headers.
        loadUrl(url, null);
    }

    @Override
    public void reload(int i) {
        // The argument is only logged; the current page is reloaded as is.
        Logger.log("WebView: calling loadUrl " + i);
        super.reload();
    }

    @Override
    public void loadFragment(String url) {
        Logger.log("WebView:: loading fragment:" + url);
        // evaluateJavascript is missing below API 19, so the hash is set through a javascript:
        // URL; for example, url "top" runs location.hash='#top'.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.log("WebView :: Lower that 19 so trying load url to go to a fragment:" + url);
            loadURL("javascript:location.hash='#" + url + "'");
        } else {
            Logger.log("Above 19 so trying evaluate script to go to a fragment:" + url);
            // The callback receives the assignment's result as a JSON string, for example
            // "\"#top\"", which is only logged.
            evaluateJavascript("location.hash='#" + url + "'", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Logger.log("WebView:: log " + s);
                }
            });
        }
    }

    @Override
    public void unregisterReceiver() {
        // The Activity throws IllegalArgumentException if the receiver was never registered, so
        // calls must pair with registerReceiver.
        if (receiver != null)
            mActivity.unregisterReceiver(receiver);
    }

    @Override
    public void registerReceiver() {
        if (receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            mActivity.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void setWebViewClient(final RPCWebViewClient webViewClient) {
        // Adapts the platform client so the RPC client receives this view as an RPCWebView rather
        // than the raw WebView.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the RPC client handled the URL and it must not
                // load it.
                return webViewClient.shouldOverrideUrlLoading(DefaultRPCWebView.this, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webViewClient.onPageStarted(DefaultRPCWebView.this, url);
                // The RPC client is notified before the platform default runs.
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webViewClient.onPageFinished(DefaultRPCWebView.this, url);
                super.onPageFinished(view, url);
            }

        });
    }

    @Override
    public void setWebChromeClient(final RPCWebChromeClient webChromeClient) {
        setWebChromeClient(new WebChromeClient() {


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the message as handled and suppresses the WebView's default
                // console logging.
                return webChromeClient.onConsoleMessage(consoleMessage.message());
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean restore(Bundle savedInstanceState) {

        // restoreState returns null when the bundle holds no restorable state, which is reported
        // as false.
        WebBackForwardList list = super.restoreState(savedInstanceState);
        if (list == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean save(Bundle outstate) {
        // saveState returns null when nothing could be saved.
        WebBackForwardList list = super.saveState(outstate);
        if (list == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean containsHistory() {
        // More than one entry means there is a page to go back to; a list holding only the current
        // page, of size 1, gives false.
        return (copyBackForwardList().getSize() > 1 ? true : false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returning false reports that this view did not handle the intent.
        return false;
    }

    @Override
    public void evaluateJS(final String script) {
        // Both branches discard any result of the script.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            loadURL("javascript:" + script);
        else
            super.evaluateJavascript(script, new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String arg0) {
                }
            });
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        // GONE also removes the view from layout, unlike INVISIBLE.
        setVisibility(View.GONE);
    }
}
