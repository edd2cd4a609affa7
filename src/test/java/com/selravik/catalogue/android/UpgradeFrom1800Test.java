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
    public void upgradeFrom1800KeepsTheLocaleTheUserChose() {
        Program.start();
        Program.jsInterface().nativeInvoke("app", "setUserPreference", "[{\"app.localeId\":\"sv_SE\",\"app.regionId\":\"SE\"}]", "cb1");
        Program.callback("cb1");

        List<String> requests = Program.upgradeFrom("18.00");

        assertEquals("sv_SE", UserPreferences.getLocaleId());
        assertEquals("SE", UserPreferences.getRegionId());
        // The locale written back is stored once (no retries, each of which renews the notification topic); the workspace stays
        assertTrue(requests.toString(), requests.stream().filter(r -> r.startsWith("POST /services/notifications/")).count() <= 2);
        assertFalse(requests.toString(), requests.contains("GET /apps/catalogue/1.0.0/app.zip"));
    }
}
