/*
 * Sets up the state a former start leaves by copying a manifest into place and storing a locale.
 * UtagTracker is then registered as the analytics service, the test waits for its Tealium
 * instance, and an install referrer broadcast is sent. One tracked event is checked in the last
 * dispatch Tealium sent. It must carry the event name and type from the call, the call's own
 * option, global values such as the platform and the manifest's account, the visit language from
 * the stored locale, and the referrer.
 */
package com.selravik.catalogue.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.util.FileUtils;
import com.selravik.catalogue.android.Await;
import com.selravik.catalogue.android.DemoActivity;
import com.tealium.internal.data.Dispatch;
import com.tealium.library.Tealium;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Analytics (ANALYTICS): events go to Tealium with the utag.json global data; the install referrer is kept. */
@RunWith(RobolectricTestRunner.class)
public class UtagTrackerTest {

    @Test
    public void trackedEventReachesTealiumWithGlobalDataAndReferrer() throws Exception {
        // The app manifest and locale a former start stored, as SettingsInitializer finds them.
        File manifest = new File(FileManager.getAppManifestFilePath());
        // The manifest's directory is made first because the copy needs it. REPLACE_EXISTING lets
        // a file left by an earlier run be overwritten.
        manifest.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/apps/catalogue/manifest.json").toPath(), manifest.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        new SettingsInitializer().init();
        // Locale en_US is stored before the tracker exists; the visit_language asserted below is
        // its language part, en.
        UserPreferences.set(new JSONObject().put(UserPreferences.LOCALE_ID, "en_US"), null, false);
        Robolectric.buildActivity(DemoActivity.class).setup();

        ZizeraServices.registerServiceType(ZizeraServices.ServiceType.ANALYTICS, new UtagTracker());
        // Await.until polls until the instance exists after registration. The assertion stops the
        // test here if it never appears, since every later step needs it.
        assertTrue(Await.until(() -> Tealium.getInstance(UtagTracker.TEALIUM_MAIN) != null));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=store"));
        // Idling the main looper delivers the referrer broadcast to its receivers before the event
        // is tracked.
        ShadowLooper.idleMainLooper();

        ZizeraServices.getAnalyticsService().trackEvent("link", "publications>share", "",
                new JSONObject().put("popup_name", "share_dialog"));
        Await.until(() -> !Tealium.getInstance(UtagTracker.TEALIUM_MAIN).getSentDispatches().isEmpty());

        List<Dispatch> sent = Tealium.getInstance(UtagTracker.TEALIUM_MAIN).getSentDispatches();
        Dispatch event = sent.get(sent.size() - 1);
        assertEquals("publications>share", event.getString("tealium_event"));
        assertEquals("event", event.getString("tealium_event_type"));
        assertEquals("share_dialog", event.getString("popup_name"));
        assertEquals("dpp|android", event.getString("site_platform"));
        assertEquals("online", event.getString("connection_status"));
        assertEquals("en", event.getString("visit_language"));
        // the account of the manifest's utag analytics entry
        assertEquals("selravik", event.getString("tealium_account"));
        assertEquals("utm_source=store", event.getString("install_referrer"));
    }
}
