package com.ec.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support: runs the demo client as Android would under Robolectric (the screens and services it starts, the
 * main looper, time for the background jobs) from its start screen Splash, with the content server stand-in on
 * the port that assets/setting/RPCConfig.json names.
 */
public final class DemoApp {

    public static ContentServer server;
    public static Activity screen;

    private DemoApp() {
    }

    /** The stand-in for a test class (a @ClassRule), waiting while another run holds its port. */
    public static ExternalResource contentServer() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException, InterruptedException {
                for (int i = 0; server == null; i++) {
                    try {
                        server = ContentServer.start(ContentServer.DEFAULT_PORT);
                    } catch (BindException busy) {
                        if (i > 300) {
                            throw busy;
                        }
                        Thread.sleep(1000);
                    }
                }
            }

            @Override
            protected void after() {
                server.stop();
                server = null;
            }
        };
    }

    /** Starts the app from Splash and runs it until a page screen has loaded its page. */
    public static PageActivity start() {
        open(new Intent(RuntimeEnvironment.getApplication(), Splash.class));
        if (!runUntil(() -> screen instanceof PageActivity && shadowOf(webView()).getLastLoadedUrl() != null)) {
            throw new AssertionError("No page opened; the app shows " + screen + " after asking for " + server.requests());
        }
        return (PageActivity) screen;
    }

    /** The platform web view that the page's Crosswalk view shows its page in. */
    public static WebView webView() {
        return (WebView) ((ViewGroup) ((PageActivity) screen).rpcWebView).getChildAt(0);
    }

    /** Runs the app until the page got the script that answers its callback callbackId; gives that script. */
    static String callback(String callbackId) {
        runUntil(() -> String.valueOf(shadowOf(webView()).getLastEvaluatedJavascript()).contains(callbackId));
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** Runs the app until the condition holds; false if it still fails after a minute. */
    public static boolean runUntil(BooleanSupplier condition) {
        Application app = RuntimeEnvironment.getApplication();
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(type(service, Service.class), service).create().startCommand(0, 1);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
        }
        return true;
    }

    private static void open(Intent intent) {
        screen = Robolectric.buildActivity(type(intent, Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private static <T> Class<? extends T> type(Intent intent, Class<T> kind) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
