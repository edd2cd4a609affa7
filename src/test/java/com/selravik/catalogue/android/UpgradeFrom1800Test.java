package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ec.zizera.UserPreferences;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app upgrade from the store, from version 18.00: BootstrapActivity's onUpgrade writes the stored locale and region back. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFrom1800Test {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void upgradeFrom1800WritesTheStoredLocaleAndRegionBack() {
        List<String> requests = Program.upgradeFrom("18.00");

        assertEquals("en_US", UserPreferences.getLocaleId());
        assertEquals("US", UserPreferences.getRegionId());
        // The app.localeId written renews the locale's notification topic; the workspace stays
        assertTrue(requests.toString(), requests.contains("POST /services/notifications/fcm/subscribe/en_US?build_mode=release"));
        assertFalse(requests.toString(), requests.contains("GET /apps/catalogue/1.0.0/app.zip"));
    }
}
