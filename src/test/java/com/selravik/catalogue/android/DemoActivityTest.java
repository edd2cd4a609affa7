/*
 * Drives the notification demo screen against a local content server. A topic of spaces only gets
 * a toast asking for a topic. A real topic opens a dialog with Subscribe and UnSubscribe buttons,
 * and confirming puts the topic into the subscribedtopics user preference. The test also checks
 * that the debug-only demo state resolves to PageActivity in this build.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.ui.services.ZizeraNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;

/** The notification demo screen ("app-demo", debug builds only): subscribes the topic typed in. */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void demoSubscribesTypedTopicAndAsksForOneWhenEmpty() throws Exception {
        // This is a release build, so the state falls back to the default page.
        assertEquals(PageActivity.class, StateHandler.getInstance().getActivity(ClientApplication.APP_DEMO_PAGE));

        // Port 0 lets the server take any free port, and the base URL below is built from the port
        // it reports.
        ContentServer server = ContentServer.start(0);
        try {
            new SettingsInitializer().init();
            // AppConfig.BASE_URL is a static field, set after settings are initialised to the
            // local server's root with its trailing slash.
            AppConfig.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
            ZizeraNotificationService.registerToken("device-2");

            DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
            EditText topic = (EditText) demo.findViewById(R.id.edt_notification_topic);
            Button send = (Button) demo.findViewById(R.id.button_notification);

            // A topic of whitespace counts as missing, so the click answers with a toast and no
            // dialog.
            topic.setText("   ");
            send.performClick();
            assertEquals("Please provide notification Topic!!", ShadowToast.getTextOfLatestToast());

            topic.setText("sv_SE");
            send.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            Button subscribe = (Button) dialog.findViewById(R.id.action_confirm);
            assertEquals("Subscribe", subscribe.getText().toString());
            assertEquals("UnSubscribe", ((Button) dialog.findViewById(R.id.action_cancel)).getText().toString());

            subscribe.performClick();
            // The stored subscription is polled with Await.until, and the subscribedtopics value
            // only has to contain the topic, not equal it.
            assertTrue(Await.until(() -> UserPreferences.get("subscribedtopics").contains("sv_SE")));
        } finally {
            // Stopping the server in finally keeps a failed assertion from leaving it running for
            // later tests.
            server.stop();
        }
    }
}
