/*
 * Checks that a locale set through the JavaScript bridge's setUserPreference call outlasts a close
 * and a second start of the program. After the restart, the stored locale and region read back as
 * sv_SE and SE, and the web view's last loaded page ends in the sv_SE index. Both starts use the
 * one content server that the class rule keeps for the class.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ec.zizera.UserPreferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The locale the user chose on the page stays on later starts (a class of its own: a restart leaves static state behind). */
@RunWith(RobolectricTestRunner.class)
public class ChosenLocaleTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void theLocaleChosenOnThePageStaysOnTheNextStart() {
        Program.start();
        // The preferences go in as a JSON array holding one object, and cb1 must be answered
        // through invokeAndRemove.
        Program.jsInterface().nativeInvoke("app", "setUserPreference", "[{\"app.localeId\":\"sv_SE\",\"app.regionId\":\"SE\"}]", "cb1");
        assertTrue(Program.callback("cb1"), Program.callback("cb1").startsWith("zizera.services.callback.invokeAndRemove('cb1'"));
        Program.run(2000);
        Program.close();

        // The second start runs in the same test, so it can only pass on preferences written
        // during the first.
        Program.start();
        Program.run(2000);

        assertEquals("sv_SE", UserPreferences.getLocaleId());
        assertEquals("SE", UserPreferences.getRegionId());
        String page = shadowOf(Program.webView()).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/sv_SE_index.html"));
    }
}
