/*
 * Checks under Robolectric that, once the demo app has started, its settings screen lists the
 * language codes "en" and "sv". It also checks that picking an orientation saves it in the default
 * shared preferences, starts the settings screen again and finishes the current one. DemoApp.start
 * runs first so that the app has loaded its configuration before the settings screen is built.
 */
package com.ec.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selravik.catalogue.android.Program;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings screen of the started app offers the app's languages and saves the chosen orientation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class ApplicationSettingTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void settingsListTheLanguagesAndSaveTheChosenOrientation() {
        DemoApp.start();
        ApplicationSetting settings = Robolectric.buildActivity(ApplicationSetting.class).setup().get();
        assertArrayEquals(new CharSequence[] {"en", "sv"}, ((ListPreference) settings.findPreference("Language")).getEntryValues());

        ListPreference orientation = (ListPreference) settings.findPreference("orientation");
        assertEquals("Portrait", orientation.getEntryValues()[0]);
        // What the list dialog does when the user picks an entry, after the screen's click handler ran
        orientation.getOnPreferenceClickListener().onPreferenceClick(orientation);
        // The change listener's answer decides whether the value is saved, just as the list dialog
        // does. A false answer would keep the old value and fail the preference check below.
        if (orientation.getOnPreferenceChangeListener().onPreferenceChange(orientation, "Landscape")) {
            orientation.setValue("Landscape");
        }
        assertEquals("Landscape", PreferenceManager.getDefaultSharedPreferences(settings).getString("orientation", null));
        assertEquals(ApplicationSetting.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
