package com.selravik.catalogue.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ec.zizera.notification.ZizeraAlarmManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local notifications: the start downloads the user's, schedules them for their time, and the alarm shows them. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void startSchedulesTheLocaleNotificationsAndTheAlarmShowsOne() throws Exception {
        Program.start();
        assertTrue(Program.runUntil(() -> ZizeraAlarmManager.getInstance().isAlarmSet("n1")));
        assertFalse(ZizeraAlarmManager.getInstance().isAlarmSet("n2")); // another region's
        assertFalse(ZizeraAlarmManager.getInstance().isAlarmSet("n3")); // its time is past

        Program.alarmShows("n1", "2099-03-01T09:00:00Z", "The spring catalogue is out.");
    }
}
