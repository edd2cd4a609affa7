package com.selravik.catalogue.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.webkit.WebView;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.internal.web.ZJSInterface;

import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;

/**
 * Test support: runs the program as Android would under Robolectric (the activities and services it starts, the
 * main looper's clock, time for the background jobs), and starts the content server stand-in on the port that
 * assets/ZizeraConfig.json names.
 */
final class Program {

    static final long LONGEST_MILLIS = 60000;

    /** The screen the program shows last. */
    static Activity screen;
    private static ActivityController<? extends Activity> controller;

    private Program() {
    }

    /** The stand-in on 127.0.0.1:8765, waiting while another run holds the port. */
    static ContentServer startServer() throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return ContentServer.start(ContentServer.DEFAULT_PORT);
            } catch (BindException busy) {
                if (i > 120) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Starts the launcher activity and runs until the default page has loaded its URL. */
    static PageActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("zdebug") != null) { try { java.lang.reflect.Field df = com.ec.zizera.ZizeraApplication.class.getDeclaredField("isDebuggable"); df.setAccessible(true); df.set(null, Boolean.TRUE); } catch (Exception e) { throw new RuntimeException(e); } } //SCRATCH
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        runUntil(() -> screen instanceof PageActivity && ((PageActivity) screen).getWebView() != null
                && shadowOf(webView()).getLastLoadedUrl() != null);
        return (PageActivity) screen;
    }

    /** Runs the program until the condition holds; false if it still fails after LONGEST_MILLIS. */
    static boolean runUntil(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > LONGEST_MILLIS) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Runs the program for a while (background work that has no sign of its end). */
    static void run(long millis) {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < millis) {
            step();
        }
    }

    private static void step() {
        Application app = RuntimeEnvironment.getApplication();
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

    static Activity open(Intent intent) {
        controller = Robolectric.buildActivity(type(intent, Activity.class), intent).setup();
        screen = controller.get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The user leaves the program: its screen is paused, stopped and destroyed. */
    static void close() {
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        screen = null;
    }

    /** The JS interface object the page's web view holds, as a page script reaches it. */
    static ZJSInterface jsInterface() {
        return (ZJSInterface) shadowOf(webView()).getJavascriptInterface(ZJSInterface.ZizeraJSInterfaceName);
    }

    static WebView webView() {
        return (WebView) ((ZizeraActivity) screen).getWebView();
    }

    /** Runs until the page got the script of the callback named callbackId; returns that script. */
    static String callback(String callbackId) {
        runUntil(() -> String.valueOf(shadowOf(webView()).getLastEvaluatedJavascript()).contains("'" + callbackId + "'"));
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    private static <T> Class<? extends T> type(Intent intent, Class<T> kind) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
