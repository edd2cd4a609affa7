package com.selravik.catalogue.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ec.zizera.UserPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.selravik.catalogue.android.BootstrapActivity;
import com.selravik.catalogue.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: a received FCM message shows the app's notification; a new token is stored. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void receivedMessageShowsNotificationOpeningBootstrap() {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "/topics/en_US")
                .putExtra("default", "The new catalogue is out");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(0);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.app_name), shadowOf(shown).getContentTitle().toString());
        assertEquals("The new catalogue is out", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BootstrapActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void refreshedTokenIsStoredAndTopicsReset() {
        UserPreferences.set("subscribedtopics", "[{\"topic\":\"de_DE\"}]");
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);

        String token = UserPreferences.get("device_token");
        assertFalse(token.isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        assertEquals("[]", UserPreferences.get("subscribedtopics"));
    }
}
