/*
 * Drives the app's two Firebase services under Robolectric by handing them the intents the system
 * would deliver, then checks their effects. The effects checked are the notification posted under
 * id 0, the intent it opens, the values stored in UserPreferences, and the topics a local
 * ContentServer records. The locale test needs a fixed order: start the server, point
 * AppConfig.BASE_URL at it, register the device token, subscribe, then change the locale.
 */
package com.selravik.catalogue.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.ZizeraNotificationService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.selravik.catalogue.android.Await;
import com.selravik.catalogue.android.BootstrapActivity;
import com.selravik.catalogue.android.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;

/** Push: a received FCM message shows the app's notification; a new token is stored; a new locale moves the topic. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void receivedMessageShowsNotificationOpeningBootstrap() {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "/topics/en_US")
                .putExtra("default", "The new catalogue is out");
        // create() runs onCreate, and startCommand(0, 1) hands the message intent to
        // onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service must post under id 0. If nothing was posted there, this is null and the next
        // assertion fails.
        Notification shown = shadowOf(nm).getNotification(0);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals("The new catalogue is out", shadowOf(shown).getContentText().toString());
        // getSavedIntent unwraps the PendingIntent to the Intent it launches, so its target
        // component can be checked.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BootstrapActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNotificationHandingOff() {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "/topics/en_US")
                .putExtra("AnotherActivity", "true");
        // This message has no "default" text, only the "AnotherActivity" data key.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opens = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        // The data key must be carried over unchanged, with value "true", into the intent that the
        // notification opens.
        assertEquals("true", opens.getStringExtra("AnotherActivity"));
    }

    @Test
    public void refreshedTokenIsStoredAndTopicsReset() {
        // A topic is stored beforehand so that the "[]" checked below proves the refresh cleared
        // it rather than never set it.
        UserPreferences.set("subscribedtopics", "[{\"topic\":\"de_DE\"}]");
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);

        String token = UserPreferences.get("device_token");
        assertFalse(token.isEmpty());
        // The stored value must equal the token that FirebaseInstanceId reports right now.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        assertEquals("[]", UserPreferences.get("subscribedtopics"));
    }

    @Test
    public void localeChangeMovesPushSubscriptionToNewLocale() throws Exception {
        // The server is started with port 0, and the port actually used is read back through
        // port() when building the base URL.
        ContentServer server = ContentServer.start(0);
        try {
            new SettingsInitializer().init();
            String base = "http://127.0.0.1:" + server.port() + "/";
            // Points the notification service calls at the local server instead of a real host.
            AppConfig.BASE_URL = base;
            // The token is registered before subscribing, and the same "device-1" is used below to
            // read the server's topics for this device.
            ZizeraNotificationService.registerToken("device-1");
            // The callback ignores its data; the test waits on the stored preferences instead.
            ZizeraNotificationService.subscribe("de_DE", new DefaultServiceCallback() {
                @Override
                public void setData(Object data) {
                }
            });
            // The subscription finishes asynchronously, so the test waits until "subscribedtopics"
            // holds de_DE. Await.until's result is asserted, so a timeout fails the test.
            assertTrue(Await.until(() -> UserPreferences.get("subscribedtopics").contains("de_DE")));

            // As the page's app service stores a new locale: ClientApplication's listener reacts.
            UserPreferences.set(new JSONObject().put(UserPreferences.LOCALE_ID, "en_GB"), null, false);
            // Both conditions are required, so merely adding en_GB while keeping de_DE would fail.
            // The locale must move the subscription.
            assertTrue(Await.until(() -> UserPreferences.get("subscribedtopics").contains("en_GB")
                    && !UserPreferences.get("subscribedtopics").contains("de_DE")));

            // This checks the server's side as well as the local preferences, by listing the
            // topics registered for device-1.
            try (InputStream in = new URL(base + "services/notifications/fcm/topics?device_token=device-1").openStream()) {
                // The "\\A" delimiter makes next() return the whole response body as one token.
                JSONArray topics = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                // Exactly one topic must remain, so de_DE has to have been removed on the server
                // too.
                assertEquals(1, topics.length());
                assertEquals("en_GB", topics.getJSONObject(0).getString("topic"));
            }
        } finally {
            // The server is stopped in finally, so it stops even when an assertion fails.
            server.stop();
        }
    }
}
