/*
 * Wraps a Crosswalk XWalkView as an RPCWebView. Each constructor records the hosting activity and
 * then runs setUp, which sets Crosswalk preferences and registers the JavaScript bridge before any
 * page loads. setWebViewClient maps the RPC client's page, URL and error callbacks onto
 * Crosswalk's UI and resource clients. setWebChromeClient only stores the console handler that the
 * UI client reads later. The static load method starts Crosswalk's asynchronous initialisation,
 * records the outcome in a shared status that getStatus returns, and reports it to the given
 * ProviderCallBack.
 */
package com.ec.demo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.RPCJSInterface;
import com.ec.rpc.ui.RPCWebChromeClient;
import com.ec.rpc.ui.RPCWebView;
import com.ec.rpc.ui.RPCWebViewClient;
import com.ec.rpc.ui.provider.ProviderCallBack;

import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class CrossWalkWebView extends XWalkView implements RPCWebView {

    /**
     * Shared by every instance. load resets it, then the CrossWalkInitializer listener sets it to
     * LOADED or ERROR.
     */
    private static STATUS crosswalkLoadStatus = STATUS.NOT_INITIALISED;

    RPCJSInterface mRJS;
    boolean isHidden;
    Activity mActivity;
    RPCWebChromeClient webChromeClient;

    public CrossWalkWebView(Context context) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException. mActivity is set
        // before setUp because setUp hands it to the JavaScript bridge.
        mActivity = (Activity) context;
        setUp(context);
    }

    public CrossWalkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
        setUp(context);
    }

    public CrossWalkWebView(Context context, Activity activity) {
        super(context, activity);
        // Here the activity is passed separately, so the context need not be an Activity itself.
        mActivity = activity;
        setUp(context);

    }

    private void setUp(Context context) {
        XWalkPreferences.setValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, true);
        XWalkPreferences.setValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW, true);
        XWalkPreferences.setValue(XWalkPreferences.SUPPORT_MULTIPLE_WINDOWS, true);
        enableRemoteDebugging();
        addJavascriptInterface(mActivity);
        super.setVerticalScrollBarEnabled(false);
        // Passing true includes disk files, so every newly set-up view starts with an empty cache.
        super.clearCache(true);
        super.requestFocus(View.FOCUS_DOWN);

    }

    /**
     * Add JavaScript Interface.
     *
     * @param mActivity The activity
     */
    private void addJavascriptInterface(Activity mActivity) {
        mRJS = new CrossWalkJSImpl(this, mActivity);
        // Page script reaches the bridge as the global object RPCJSInterface, for example
        // RPCJSInterface.nativeInvoke(provider, method, json).
        super.addJavascriptInterface(mRJS, "RPCJSInterface");

    }

    // Remote debugging is only enabled for debug builds
    private void enableRemoteDebugging() {
        if (Application.isDebugBuild()) {
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
        }
    }

    @Override
    public void loadURL(String mUrl) {
        Logger.log("WebView: calling loadUrl " + mUrl);
        // With null content Crosswalk loads the URL itself rather than supplied data.
        super.load(mUrl, null);
    }

    @Override
    public void reload(int mUrl) {
        Logger.log("WebView: calling loadUrl " + mUrl);
        super.reload(mUrl);
    }

    @Override
    public void loadFragment(String bookmark) {
        // Only the fragment of the current page changes, so bookmark "intro" runs
        // location.hash='#intro' without a reload. The callback just logs the script's result.
        super.evaluateJavascript("location.hash='#" + bookmark + "'", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Logger.log("WebView:: log " + s);
            }
        });
    }

    @Override
    public void loadDataWithBaseURL(String mUrl, String data, String mimeType, String encode, String history) {
        // The URL and data go to Crosswalk's load, which shows the data under that URL.
        super.load(mUrl, data);
    }

    @Override
    public void unregisterReceiver() {

    }

    @Override
    public void registerReceiver() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return super.onNewIntent(intent);
    }

    @Override
    public void setWebViewClient(final RPCWebViewClient webViewClient) {

        // Page start and stop events reach the RPC client with this wrapper, not the raw
        // XWalkView, as the view argument.
        super.setUIClient(new XWalkUIClient(this) {
            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                webViewClient.onPageStarted(CrossWalkWebView.this, url);
                Logger.log("Crosswalk: onPageLoadStarted " + view.getVisibility() + " , " + view.getVisibility());
                super.onPageLoadStarted(view, url);
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                webViewClient.onPageFinished(CrossWalkWebView.this, url);
                Logger.log("Crosswalk: onPageLoadStopped " + view.getVisibility() + " , " + status.name() + " , " + view.getVisibility());
                super.onPageLoadStopped(view, url, status);
            }

            @Override
            public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {

                // The chrome client is read when each message arrives, so setWebChromeClient may
                // be called before or after this method. Without a chrome client the message is
                // reported as handled by returning true.
                if (CrossWalkWebView.this.webChromeClient != null) {
                    return CrossWalkWebView.this.webChromeClient.onConsoleMessage(message);
                } else {
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(XWalkView view, KeyEvent event) {
                // Returning true for every key event tells Crosswalk the host handles key events
                // itself.
                return true;
            }
        });

        setResourceClient(new XWalkResourceClient(this) {
            @Override
            public void onLoadStarted(XWalkView view, String url) {
                Logger.log("Crosswalk: onLoadStarted " + url);
                super.onLoadStarted(view, url);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                Logger.log("Crosswalk: onLoadFinished " + url);
                super.onLoadFinished(view, url);
            }

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                super.onProgressChanged(view, progressInPercent);
            }

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                // The RPC client's answer decides whether Crosswalk goes on with the navigation.
                return webViewClient.shouldOverrideUrlLoading(CrossWalkWebView.this, url);
            }

            @Override
            public void onReceivedLoadError(XWalkView webView, int errorCode, String description, String failingUrl) {
                webViewClient.onReceivedLoadError(CrossWalkWebView.this, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public void setWebChromeClient(final RPCWebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    @Override
    public boolean restore(Bundle bundle) {
        return super.restoreState(bundle);
    }

    @Override
    public boolean save(Bundle bundle) {
        return super.saveState(bundle);
    }

    @Override
    public XWalkView getView() {
        return this;
    }

    @Override
    public void destroy() {
        removeAllViews();
        super.onDestroy();
    }

    @Override
    public boolean containsHistory() {
        // A history of size 1 holds only the current page, so true means at least one earlier
        // entry exists to go back to.
        return super.getNavigationHistory().size() > 1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void evaluateJS(String JSScript) {
        // The script's result is discarded.
        super.evaluateJavascript(JSScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // GONE also removes the view from layout, unlike INVISIBLE.
        setVisibility(GONE);
    }

    public static void load(ProviderCallBack callBack, Activity activity) {
        // The status is reset first, so getStatus reports NOT_INITIALISED until the listener
        // fires. initAsync returns at once and the outcome arrives through CrossWalkInitializer.
        crosswalkLoadStatus = STATUS.NOT_INITIALISED;
        XWalkInitializer xWalkInitializer = new XWalkInitializer(new CrossWalkInitializer(callBack), activity);
        xWalkInitializer.initAsync();
    }

    public static STATUS getStatus() {
        return crosswalkLoadStatus;
    }

    public static enum STATUS {
        NOT_INITIALISED,
        LOADED,
        ERROR
    }

    /**
     * Bridges Crosswalk's init listener to a ProviderCallBack. Cancellation and failure both set
     * ERROR and call onError with the default error code and an empty message. Completion sets
     * LOADED and calls setData(true, null). The status is always updated before the callback runs,
     * so a callback that calls getStatus sees the new value.
     */
    private static class CrossWalkInitializer implements XWalkInitializer.XWalkInitListener {

        ProviderCallBack callBack;

        public CrossWalkInitializer(ProviderCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onXWalkInitStarted() {
        }

        @Override
        public void onXWalkInitCancelled() {
            crosswalkLoadStatus = STATUS.ERROR;
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode() , "");
        }

        @Override
        public void onXWalkInitFailed() {
            crosswalkLoadStatus = STATUS.ERROR;
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode() , "");
        }

        @Override
        public void onXWalkInitCompleted() {
            crosswalkLoadStatus = STATUS.LOADED;
            callBack.setData(true, null);
        }

    }


}
