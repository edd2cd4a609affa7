package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.util.FileUtils;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/** The program's start from the launcher: first start, a start with the content there, a start offline. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Program.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartDownloadsTheAppAndOpensTheDefaultPage() throws Exception {
        PageActivity page = Program.start();

        String home = Settings.getAppResourceZipPath() + "pages/home/en_US_index.html";
        assertEquals("file://" + home, shadowOf(Program.webView()).getLastLoadedUrl());
        assertTrue(server.requests().contains("GET /apps/catalogue/manifest.json"));
        assertTrue(server.requests().contains("GET /apps/catalogue/1.0.0/app.zip"));
        // Locale set, and the page rendered in it with its translations
        assertEquals("en_US", UserPreferences.getLocaleId());
        assertTrue(FileUtils.readFile(home).contains("Catalogue"));
        assertTrue(FileUtils.isExits(Settings.getResourcesTranslationsJSFilePath("en_US")));
        assertEquals("home", page.getCurrentPageId());
    }

    @Test
    public void secondStartUsesTheContentAlreadyThere() {
        Program.start();
        Program.close();
        int before = server.requests().size();

        Program.start();

        List<String> again = server.requests().subList(before, server.requests().size());
        assertFalse(again.toString(), again.contains("GET /apps/catalogue/1.0.0/app.zip"));
    }

    @Test
    public void startWithTheNetworkOffOpensTheStoredPage() {
        Program.start();
        Program.run(2000);
        Program.close();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        int before = server.requests().size();

        PageActivity page = Program.start();

        assertEquals("home", page.getCurrentPageId());
        assertEquals(server.requests().subList(before, server.requests().size()).toString(), before, server.requests().size());
    }
}
