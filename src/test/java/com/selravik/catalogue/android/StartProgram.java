/*
 * Launches the app under Robolectric with a local content server and follows each activity and
 * started service the app asks for. Each screen and dialog is printed as a flat list of its
 * visible views. The loop idles the main looper in 100 ms steps until no new screen has opened for
 * SETTLED_MILLIS or LONGEST_MILLIS has passed in all, then prints the screen it settled on.
 */
package com.selravik.catalogue.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import contentserver.ContentServer;

/**
 * The README's start command: starts the program as Android would, under Robolectric, against the content server
 * stand-in on 127.0.0.1:8765, and prints each screen it reaches and what it shows. Not one of the tests (its name
 * is not a test's); run it with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    /**
     * A run ends after 10 s with no new screen; LONGEST_MILLIS caps the whole run at 90 s even if
     * screens keep changing.
     */
    private static final long SETTLED_MILLIS = 10000;
    private static final long LONGEST_MILLIS = 90000;

    @Test
    public void start() throws Exception {
        ContentServer server = Program.startServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = open(launch);
            long start = System.currentTimeMillis();
            long lastChange = start;
            Dialog shown = null;
            // Both limits use wall-clock time. lastChange moves only when an activity opens, so a
            // dialog that appears does not extend the run.
            while (System.currentTimeMillis() - lastChange < SETTLED_MILLIS
                    && System.currentTimeMillis() - start < LONGEST_MILLIS) {
                // The main looper's clock moves on, and the background threads get time to work
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                // Services the app starts (downloads) run as Android would run them
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    // At most one queued service is taken per pass; it is created and sent one
                    // start command with flags 0 and start id 1.
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, 1);
                }
                // A dialog the screen shows, such as the progress view
                Dialog dialog = ShadowDialog.getLatestDialog();
                // shown holds the last dialog printed, so a dialog is printed once however many
                // passes it stays up, and one already dismissed is skipped.
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    System.out.println("Dialog on " + screen.getClass().getSimpleName() + ": "
                            + dialog.getClass().getSimpleName());
                    print(dialog.getWindow().getDecorView(), "  ");
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    screen = open(next);
                    lastChange = System.currentTimeMillis();
                }
            }
            System.out.println("Settled on " + screen.getClass().getSimpleName() + ":");
            print(screen.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    /**
     * Builds the activity the intent names through its full create-start-resume setup and flushes
     * the main looper so posted work runs, then prints its views. A class missing from the
     * classpath throws ClassNotFoundException.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + type.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE, with its whole
     * subtree. A WebView prints its last loaded URL, a TextView with text prints that text, and
     * other views print only when they have an id name. Children keep the same indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        try {
            // Ids of 0 or below, such as View.NO_ID, are not looked up.
            name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException noName) {
            // an id made at run time has no resource name
        }
        if (view instanceof WebView) {
            System.out.println(indent + "WebView " + name + " loaded: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": " + ((TextView) view).getText());
        } else if (!name.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
