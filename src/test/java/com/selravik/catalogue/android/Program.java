package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.web.ZJSInterface;
import com.ec.zizera.notification.ZizeraAlarmManager;

import java.io.IOException;
import java.net.BindException;
import java.time.Instant;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;

/**
 * Test support: runs the program as Android would under Robolectric (the activities and services it starts, the
 * main looper's clock, time for the background jobs), and starts the content server stand-in on the port that
 * assets/ZizeraConfig.json names.
 */
public final class Program {

    static final long LONGEST_MILLIS = 60000;

    private static ContentServer server;

    /** The screen the program shows last. */
    public static Activity screen;
    private static ActivityController<? extends Activity> controller;
    private static Application startedIn;

    private Program() {
    }

    /** The stand-in for a test class (a @ClassRule): started before its tests, stopped after. */
    public static ExternalResource contentServer() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                startServer();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** The requests the stand-in answered so far. */
    public static List<String> requests() {
        return server.requests();
    }

    /** The mails the stand-in was asked to send so far (the posted JSON of each). */
    public static List<String> mails() {
        return server.mails();
    }

    /** The stand-in on 127.0.0.1:8765, waiting while another run holds the port. */
    static ContentServer startServer() throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try {
                server = ContentServer.start(ContentServer.DEFAULT_PORT);
                return server;
            } catch (BindException busy) {
                if (i > 300) {
                    throw busy;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Starts the launcher activity and runs until the default page has loaded its URL. */
    static PageActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != startedIn) {
            // Each test gets a new application with empty data, as a new process on a new install would, but
            // the classes keep their static fields: the app manifest that a new process has not loaded yet
            // goes, whether this is a fresh install is found out again, and alarms go to the new alarm manager.
            startedIn = app;
            ZizeraApplication.setAppManifest(null);
            AppManager.setManifest(null);
            Settings.isFreshInstall = null;
            ZizeraAlarmManager.mZizeraAlaramMgr = null;
        }
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        if (!runUntil(() -> screen instanceof PageActivity && ((PageActivity) screen).getWebView() != null
                && shadowOf(webView()).getLastLoadedUrl() != null)) {
            throw new AssertionError("The default page did not open; the program shows " + screen
                    + " after asking the content server for " + server.requests());
        }
        return (PageActivity) screen;
    }

    /**
     * Starts the program (unless the test has it running already), leaves it, and starts it again as the new version
     * of the app after the store installed it over oldVersion; gives the requests that second start made.
     */
    static List<String> upgradeFrom(String oldVersion) {
        if (screen == null || startedIn != RuntimeEnvironment.getApplication()) {
            start();
        }
        run(2000);
        close();
        RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putString("application_version_name", oldVersion).commit();
        int before = server.requests().size();
        start();
        run(2000);
        return server.requests().subList(before, server.requests().size());
    }

    /** Runs the program until the condition holds; false if it still fails after LONGEST_MILLIS. */
    public static boolean runUntil(BooleanSupplier condition) {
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
    public static void run(long millis) {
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

    public static Activity open(Intent intent) {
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

    /**
     * The alarm of notification id is set for its time (GMT, read in the device's zone and set against the GMT clock),
     * and when it goes off the status bar shows the notification's text.
     */
    public static void alarmShows(String id, String gmtTime, String text) throws Exception {
        alarmGoesOff(id, gmtTime);
        Notification shown = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id.hashCode());
        assertEquals(text, shown.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The alarm of notification id is set for its time (as above) and goes off: its receiver takes it. */
    public static void alarmGoesOff(String id, String gmtTime) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getRequestCode() == id.hashCode()).findFirst().get();
        long at = Instant.parse(gmtTime).toEpochMilli();
        TimeZone zone = TimeZone.getDefault();
        assertEquals(at - zone.getOffset(at) + zone.getOffset(System.currentTimeMillis()), alarm.triggerAtTime, 5000);
        alarm.operation.send();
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
