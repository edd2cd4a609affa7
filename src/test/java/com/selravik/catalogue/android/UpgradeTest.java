package com.selravik.catalogue.android;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app upgrade from the store, from a version other than 18.00: BootstrapActivity's onUpgrade deletes the workspace. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void upgradeFromAnotherVersionDeletesTheWorkspace() {
        List<String> requests = Program.upgradeFrom("17.50");

        // The workspace is gone, so the app package is installed again
        assertTrue(requests.toString(), requests.contains("GET /apps/catalogue/1.0.0/app.zip"));
    }
}
