package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.ec.zizera.notification.NotificationManager;
import com.ec.zizera.notification.Notifications;
import com.ec.zizera.notification.ZizeraAlarmManager;
import com.ec.zizera.notification.parsing.ZizeraNotification;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Local notifications: scheduled on the alarm manager for their time, received, and shown in the status bar. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    /** A time from now as the notification data write it, in the given zone (GMT for notification schedules). */
    private static String at(long fromNowMillis, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(NotificationManager.YYYY_MM_DD_T_HH_MM_SS_Z);
        format.setTimeZone(zone);
        return format.format(new Date(System.currentTimeMillis() + fromNowMillis));
    }

    @Test
    public void scheduledNotificationIsReceivedAndShown() throws Exception {
        Program.start();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        ZizeraNotification spring = new ZizeraNotification(new JSONObject().put("id", "41").put("status", "published")
                .put("message_type", "message")
                .put("settings", new JSONObject().put("schedule_time", at(3600000, TimeZone.getTimeZone("GMT"))).put("message", "The spring catalogue is out.")), "en_US");
        NotificationManager.getInstance().addNotification(spring);
        assertTrue(ZizeraAlarmManager.getInstance().isAlarmSet("41"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 3600000, alarm.triggerAtTime, 5000);

        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification shown = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("41".hashCode());
        assertEquals("The spring catalogue is out.", shown.extras.getString(Notification.EXTRA_TEXT));

        NotificationManager.getInstance().removeNotification(spring);
        assertFalse(ZizeraAlarmManager.getInstance().isAlarmSet("41"));
    }

    @Test
    public void notificationsScheduleOnlyWhatIsAhead() throws Exception {
        Program.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        int before = alarms.getScheduledAlarms().size();

        assertTrue(Notifications.getInstance().addNotification(new JSONObject().put("id", "offer").put("onDate", at(7200000, TimeZone.getDefault()))));
        assertEquals(before + 1, alarms.getScheduledAlarms().size());
        assertTrue(Notifications.getInstance().getAllNotification().containsKey("offer"));
        assertFalse(Notifications.getInstance().addNotification(new JSONObject().put("id", "old").put("onDate", at(-7200000, TimeZone.getDefault()))));
        assertFalse(Notifications.getInstance().getAllNotification().containsKey("old"));
    }
}
