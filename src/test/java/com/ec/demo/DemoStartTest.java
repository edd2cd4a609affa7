package com.ec.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ec.demo.ui.CrossWalkWebView;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.util.FileUtils;
import com.selravik.catalogue.android.Program;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first start from Splash: the app, its bundle and its pages downloaded, then its entry page rendered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class DemoStartTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void firstStartOpensTheDashboardPage() throws Exception {
        PageActivity page = DemoApp.start();

        assertEquals(ActivityConfiguration.APP_DASHBOARD_PAGEID, page.getCurrentPageId());
        assertTrue(page.rpcWebView instanceof CrossWalkWebView);
        String html = Settings.getPageResourcePath("c17-dashboard", "index_en_US.html");
        assertEquals("file://" + html, shadowOf(DemoApp.webView()).getLastLoadedUrl());
        assertTrue(FileUtils.isExits(Settings.getPageResourcePath("c17-dashboard", "scripts/dashboard.js")));
        // The device's region is found, so its translations download before the page is rendered
        assertTrue(FileUtils.readFile(html).contains("<h1>Catalogue</h1><p>Welcome to the catalogue. Browse this season's publications.</p>"));
    }
}
