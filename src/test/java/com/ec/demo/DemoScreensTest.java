package com.ec.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileWriter;

import com.ec.rpc.core.configuration.Settings;
import com.ec.demo.ui.CrossWalkWebView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Each demo screen opens with its layout through its own onCreate, under the rpc application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class DemoScreensTest {

    @Test
    public void splashShowsItsLayout() {
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        assertNotNull(splash.findViewById(R.id.ikea_crop));
    }

    @Test
    public void bootstrapShowsProgressOverTheSplashLayout() {
        BootstrapActivity bootstrap = Robolectric.buildActivity(BootstrapActivity.class).create().start().get();
        assertNotNull(bootstrap.findViewById(R.id.ikea_crop));
        assertTrue(bootstrap.getProgressView().isShowing());
    }

    @Test
    public void pageRendersIntoCrosswalkOnceItHasLoaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("pageID", ActivityConfiguration.APP_DASHBOARD_PAGEID);
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CrossWalkWebView.STATUS.LOADED, CrossWalkWebView.getStatus());
        assertTrue(page.rpcWebView instanceof CrossWalkWebView);
    }

    @Test
    public void unityViewShowsThePlayerInPortrait() {
        PIYR_UnityViewActivity unity = Robolectric.buildActivity(PIYR_UnityViewActivity.class).setup().get();
        ViewGroup content = unity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, unity.getRequestedOrientation());
    }

    @Test
    public void settingsScreenSavesTheChosenOrientationAndRestarts() throws Exception {
        // The installed app's language list, which the screen offers
        File languages = new File(Settings.getAppLocalePath(), "languages.js");
        languages.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(languages)) {
            out.write("{\"languages\":[\"en\",\"sv\"]}");
        }
        ApplicationSetting settings = Robolectric.buildActivity(ApplicationSetting.class).setup().get();
        ListPreference orientation = (ListPreference) settings.findPreference("orientation");
        assertEquals("Portrait", orientation.getEntryValues()[0]);
        assertEquals("sv", ((ListPreference) settings.findPreference("Language")).getEntryValues()[1]);
        // What the list dialog does when the user picks an entry, after the screen's click handler ran
        orientation.getOnPreferenceClickListener().onPreferenceClick(orientation);
        if (orientation.getOnPreferenceChangeListener().onPreferenceChange(orientation, "Landscape")) {
            orientation.setValue("Landscape");
        }
        assertEquals("Landscape", PreferenceManager.getDefaultSharedPreferences(settings).getString("orientation", null));
        assertEquals(ApplicationSetting.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
