package com.ec.demo;

import static org.robolectric.Shadows.shadowOf;

import com.selravik.catalogue.android.Program;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;


import org.robolectric.RuntimeEnvironment;

/**
 * Test support: runs the demo client from its start screen Splash as Program runs the current app (the screens and
 * services it starts, the main looper, time for the background jobs), with the content server stand-in on the port
 * that assets/setting/RPCConfig.json names (Program.contentServer()).
 */
public final class DemoApp {

    private DemoApp() {
    }

    /** Starts the app from Splash and runs it until a page screen has loaded its page. */
    public static PageActivity start() {
        Program.open(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        if (!Program.runUntil(() -> Program.screen instanceof PageActivity && shadowOf(webView()).getLastLoadedUrl() != null)) {
            throw new AssertionError("No page opened; the app shows " + Program.screen + " after asking for " + Program.requests());
        }
        return (PageActivity) Program.screen;
    }

    /** The platform web view that the page's Crosswalk view shows its page in. */
    public static WebView webView() {
        return (WebView) ((ViewGroup) ((PageActivity) Program.screen).rpcWebView).getChildAt(0);
    }

    /** Runs the app until the page got the script that answers its callback callbackId; gives that script. */
    static String callback(String callbackId) {
        Program.runUntil(() -> String.valueOf(shadowOf(webView()).getLastEvaluatedJavascript()).contains(callbackId));
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }
}
