/*
 * Checks the start sequence under Robolectric. The application is ClientApplication, and Splash
 * starts nothing within 100 ms of looper time. By 600 ms it has started BootstrapActivity. Setting
 * that activity up leaves the app id, base URL and manifest URL set and the application context
 * available.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.Settings;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start: the manifest's ClientApplication, the launcher Splash, and after its delay
 * BootstrapActivity, whose ZizeraApp.init reads the settings from assets/ZizeraConfig.json.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashReachesBootstrapWhichInitialisesZizera() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ClientApplication);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        Robolectric.buildActivity(Splash.class).setup();
        // Nothing starts before the splash delay (500 ms) is over.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(app.getNextStartedActivity());

        // Looper time adds up: 100 ms plus 500 ms puts the clock at 600 ms, past the 500 ms delay.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = app.getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BootstrapActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(BootstrapActivity.class, next).setup();
        // Flushing the main looper lets work that BootstrapActivity posted during setup run before
        // the settings are read.
        ShadowLooper.idleMainLooper();

        // ZizeraApp.init ran SettingsInitializer on the bundled config.
        assertEquals("catalogue", Settings.APP_ID);
        assertEquals("http://127.0.0.1:8765/", AppConfig.BASE_URL);
        // The manifest URL is the base URL followed by apps/, the app id and /manifest.json.
        assertEquals("http://127.0.0.1:8765/apps/catalogue/manifest.json", Settings.getAppManifestURL());
        assertNotNull(ZizeraApplication.getContext());
    }
}
