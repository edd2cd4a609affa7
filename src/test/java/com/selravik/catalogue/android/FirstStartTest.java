package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.util.FileUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start from the launcher: config read, manifest and app package downloaded and unpacked, locale and translations set, the default page. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void firstStartDownloadsTheAppAndOpensTheDefaultPage() throws Exception {
        PageActivity page = Program.start();

        String home = Settings.getAppResourceZipPath() + "pages/home/en_US_index.html";
        assertEquals("file://" + home, shadowOf(Program.webView()).getLastLoadedUrl());
        assertEquals("home", page.getCurrentPageId());
        assertTrue(Program.requests().contains("GET /apps/catalogue/manifest.json"));
        assertTrue(Program.requests().contains("GET /apps/catalogue/1.0.0/app.zip"));
        // The locale set, and the page and its translations in it
        assertEquals("en_US", UserPreferences.getLocaleId());
        assertTrue(FileUtils.readFile(home).contains("Catalogue"));
        assertTrue(FileUtils.isExits(Settings.getResourcesTranslationsJSFilePath("en_US")));
    }
}
