// Stand-in for Crosswalk (org.xwalk.core, runtime not rebuilt): an XWalkView that shows pages in the platform
// android.webkit.WebView it holds and passes that view's events on to its XWalk clients.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class XWalkView extends FrameLayout {

    public static final int RELOAD_NORMAL = 0;
    public static final int RELOAD_IGNORE_CACHE = 1;

    private final WebView webView;
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context) {
        this(context, (AttributeSet) null);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new Bridge());
        webView.setWebChromeClient(new ChromeBridge());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The activity argument is ignored, so this builds the same view as the one-argument
     * constructor.
     */
    public XWalkView(Context context, Activity activity) {
        this(context, (AttributeSet) null);
    }

    public void load(String url, String content) {
        if (content == null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    /**
     * Only RELOAD_IGNORE_CACHE is told apart from other modes; it clears the WebView's memory
     * cache, not disk files, before the plain reload.
     */
    public void reload(int mode) {
        if (mode == RELOAD_IGNORE_CACHE) {
            webView.clearCache(false);
        }
        webView.reload();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public boolean saveState(Bundle outState) {
        return webView.saveState(outState) != null;
    }

    public boolean restoreState(Bundle inState) {
        return webView.restoreState(inState) != null;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(webView.copyBackForwardList());
    }

    /** Intents are not handled by the view. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /** The view starts no activities (no file chooser), so no result is for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        webView.destroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (uiClient != null && uiClient.shouldOverrideKeyEvent(this, event)) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    private class Bridge extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (uiClient != null) uiClient.onPageLoadStarted(XWalkView.this, url);
            if (resourceClient != null) resourceClient.onLoadStarted(XWalkView.this, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (resourceClient != null) resourceClient.onLoadFinished(XWalkView.this, url);
            if (uiClient != null) uiClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (resourceClient != null) {
                resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
            }
            // A failed page is reported as FAILED here; this stub never sends CANCELLED.
            if (uiClient != null) uiClient.onPageLoadStopped(XWalkView.this, failingUrl, XWalkUIClient.LoadStatus.FAILED);
        }
    }

    private class ChromeBridge extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (resourceClient != null) resourceClient.onProgressChanged(XWalkView.this, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // With no UI client, the message goes to the WebView's default handling. TIP maps to
            // INFO and any other level to LOG.
            if (uiClient == null) return false;
            XWalkUIClient.ConsoleMessageType type;
            switch (message.messageLevel()) {
                case DEBUG: type = XWalkUIClient.ConsoleMessageType.DEBUG; break;
                case ERROR: type = XWalkUIClient.ConsoleMessageType.ERROR; break;
                case WARNING: type = XWalkUIClient.ConsoleMessageType.WARNING; break;
                case TIP: type = XWalkUIClient.ConsoleMessageType.INFO; break;
                default: type = XWalkUIClient.ConsoleMessageType.LOG; break;
            }
            return uiClient.onConsoleMessage(XWalkView.this, message.message(), message.lineNumber(),
                    message.sourceId(), type);
        }
    }
}
