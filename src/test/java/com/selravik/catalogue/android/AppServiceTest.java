package com.selravik.catalogue.android;

import static org.junit.Assert.assertTrue;

import com.ec.zizera.internal.web.ZJSInterface;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's calls into the app service through zizeraJSInterface: settings, user preferences, their event. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageReadsSettingsAndKeepsUserPreferences() {
        Program.start();
        ZJSInterface page = Program.jsInterface();

        page.nativeInvoke("app", "getBuildConfig", "[]", "cb1");
        assertTrue(Program.callback("cb1"), Program.callback("cb1").contains("appVersion"));

        page.nativeInvoke("app", "addNativeEventListener", "[\"app.preference.change\"]", "cb2");
        page.nativeInvoke("app", "setUserPreference", "[\"shelf\",\"kitchen\"]", "cb3");
        String changed = Program.callback("cb2");
        assertTrue(changed, changed.startsWith("zizera.services.callback.invoke('cb2'") && changed.contains("shelf"));

        page.nativeInvoke("app", "getUserPreference", "[\"shelf\"]", "cb4");
        assertTrue(Program.callback("cb4"), Program.callback("cb4").contains("kitchen"));

        // A translation ID that ends in its dot names no key: the page gets an error
        page.nativeInvoke("app", "getTranslation", "[\"home.\"]", "cb5");
        assertTrue(Program.callback("cb5"), Program.callback("cb5").contains("errorCode"));

        // Two keys of one category: the page gets both
        page.nativeInvoke("app", "getTranslations", "[[\"home.title\",\"home.welcome\"]]", "cb6");
        assertTrue(Program.callback("cb6"), Program.callback("cb6").contains("\"title\":\"Catalogue\"")
                && Program.callback("cb6").contains("\"welcome\":\"Welcome to the catalogue."));
    }
}
