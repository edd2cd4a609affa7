package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A start with the network off, the content there from an earlier start: the stored default page, nothing asked. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void startWithTheNetworkOffOpensTheStoredPage() {
        Program.start();
        Program.run(2000);
        Program.close();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        int before = Program.requests().size();

        PageActivity page = Program.start();

        assertEquals("home", page.getCurrentPageId());
        assertEquals(Program.requests().subList(before, Program.requests().size()).toString(), before, Program.requests().size());
        // The page tells once that the app is offline; the screens closed before it tell nothing.
        Program.run(1000);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
