/*
 * Runs the settings initializer once inside a Robolectric app and checks the static Settings
 * values it leaves behind: the app id, the base URL, the manifest and change-API URLs built from
 * them, an image version and the change manager's state. The assertions read static fields and a
 * singleton, so they hold only after init() has run in the same process.
 */
package com.ec.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ec.rpc.controller.SettingsInitializer;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.version.ChangeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Settings of the rpc framework come from assets/setting/ (RPCConfig.json, changeset.json, imageversion.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class SettingsInitializerTest {

    @Test
    public void initReadsTheAppsSettingFiles() {
        new SettingsInitializer().init();

        assertEquals("catalogue", Settings.APP_ID);
        assertEquals("http://127.0.0.1:8765/rpc/", Settings.BASE_URL);
        // The expected URLs are built from the two values above: the manifest URL is the base URL
        // followed by apps/catalogue/manifest.json, and the change API adds the change type, then
        // app= and the given query.
        assertEquals("http://127.0.0.1:8765/rpc/apps/catalogue/manifest.json", Settings.getAppManifestURL());
        assertEquals("http://127.0.0.1:8765/rpc/changes/pages?app=catalogue&obj=id:home,version:1.0.0",
                Settings.getChangeApi("pages", "obj=id:home,version:1.0.0"));
        assertNotNull(Settings.getImageVersion());
        assertEquals(ChangeManager.UPDATE_STATE.READY_TO_RUN, ChangeManager.getInstance().getState());
    }
}
