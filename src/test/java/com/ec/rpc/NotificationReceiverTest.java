package com.ec.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ec.rpc.notification.NotificationManager;
import com.ec.rpc.notification.NotificationReceiver;
import com.ec.rpc.notification.parsing.RPCNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A scheduled notification reaching NotificationReceiver is shown in the status bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class NotificationReceiverTest {

    @Test
    public void receivedMessageIsShownInTheStatusBar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RPCNotification notification = new RPCNotification(new JSONObject(
                "{\"id\":\"42\",\"status\":\"active\",\"message_type\":\"message\","
                        + "\"settings\":{\"message\":\"The new catalogue is out\"}}"), "en");
        Bundle bundle = new Bundle();
        bundle.putParcelable(NotificationManager.NOTIFYOBJ, notification);

        new NotificationReceiver().onReceive(app,
                new Intent().putExtra(NotificationManager.NOTIFYOBJBUNDLE, bundle));

        android.app.NotificationManager nm =
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver shows it under the hash of its id.
        Notification shown = shadowOf(nm).getNotification("42".hashCode());
        assertNotNull(shown);
        assertEquals("The new catalogue is out", shadowOf(shown).getContentText().toString());
    }
}
