/*
 * Builds PreferenceValue from the application's "scan" shared preferences and reads the values
 * back through its static getters. Each construction reloads those statics, so a test must
 * construct again after editing the preferences, as the second test does.
 */
package com.ec.rpc.preference;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The scan settings as the page reads them: unset keys fall back to their defaults, and the logo
 * leads to a web address only when one is given, else to the first page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceValueTest {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("scan", Context.MODE_PRIVATE);
	}

	@Test
	public void unsetSettingsTakeTheirDefaults() {
		// Nothing has been written to "scan" in this test, so every getter returns its default.
		new PreferenceValue(prefs());
		assertEquals(Color.WHITE, PreferenceValue.getToolbarStartColor());
		assertEquals(0xAA323335, PreferenceValue.getContentStartColor());
		assertEquals("top", PreferenceValue.getGravity());
		assertEquals("disable", PreferenceValue.getBookmark());
		assertEquals("first_page", PreferenceValue.getLogoAction());
		assertEquals("left", PreferenceValue.getPageNumberPos());
	}

	@Test
	public void logoLeadsToAWebAddressOnlyWhenOneIsSet() {
		// commit writes synchronously, so the constructor below sees these values; the upper-case
		// HTTP scheme still counts as a web address.
		prefs().edit().putString("logo_navigated_to", "HTTP://127.0.0.1/home").putString("toolbar_color", "#FF0000")
				.putString("share_alignment", "right").commit();
		new PreferenceValue(prefs());
		assertEquals("HTTP://127.0.0.1/home", PreferenceValue.getLogoAction());
		// The toolbar_color hex string comes back as the end colour, parsed from #FF0000 to
		// Color.RED.
		assertEquals(Color.RED, PreferenceValue.getToolbarEndColor());
		assertEquals("right", PreferenceValue.getSharePos());

		// A value that is not a web address makes the logo fall back to first_page.
		prefs().edit().putString("logo_navigated_to", "home").commit();
		new PreferenceValue(prefs());
		assertEquals("first_page", PreferenceValue.getLogoAction());
	}
}
