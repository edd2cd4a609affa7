package com.ec.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.ec.demo.DemoApp;
import com.ec.rpc.notification.RPCAlarmManager;
import com.selravik.catalogue.android.Program;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The demo start schedules its locale's notifications; a notification's alarm reaches the receiver and shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class NotificationReceiverTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void startSchedulesTheNotificationAndTheAlarmShowsIt() throws Exception {
        DemoApp.start();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(Program.runUntil(() -> RPCAlarmManager.getInstance().isAlarmSet("n1")));
        assertFalse(RPCAlarmManager.getInstance().isAlarmSet("n3")); // its time is past

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().stream().filter(a -> shadowOf(a.operation).getRequestCode() == "n1".hashCode()).findFirst().get();
        // The time (GMT) is read in the device's zone and set against the GMT clock
        long at = Instant.parse("2099-03-01T09:00:00Z").toEpochMilli();
        TimeZone zone = TimeZone.getDefault();
        assertEquals(at - zone.getOffset(at) + zone.getOffset(System.currentTimeMillis()), alarm.triggerAtTime, 5000);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("n1".hashCode());
        assertEquals("The spring catalogue is out.", shown.extras.getString(Notification.EXTRA_TEXT));
    }
}
