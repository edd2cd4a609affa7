package com.ec.rpc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ec.demo.DemoApp;
import com.ec.rpc.notification.NotificationManager;
import com.ec.rpc.notification.NotificationReceiver;
import com.ec.rpc.notification.RPCAlarmManager;
import com.ec.rpc.notification.parsing.PublicationNotification;
import com.ec.rpc.ui.RPCJSInterface;
import com.selravik.catalogue.android.Program;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The demo start schedules its locale's notifications; a notification's alarm reaches the receiver and shows it, as a publication's expiry alarm reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class NotificationReceiverTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void startSchedulesTheNotificationAndTheAlarmShowsIt() throws Exception {
        DemoApp.start();
        assertTrue(Program.runUntil(() -> RPCAlarmManager.getInstance().isAlarmSet("n1")));
        assertFalse(RPCAlarmManager.getInstance().isAlarmSet("n3")); // its time is past

        Program.alarmShows("n1", "2099-03-01T09:00:00Z", "The spring catalogue is out.");

        // The expiry a page sets on a publication goes off too, and the receiver takes it
        RPCJSInterface page = (RPCJSInterface) shadowOf(DemoApp.webView()).getJavascriptInterface("RPCJSInterface");
        page.nativeInvoke("resources", "setExpiry", "[\"/publications/spring\",{\"expiry_date\":\"2099-01-01T00:00:00Z\"}]", "expiry");
        assertTrue(Program.runUntil(() -> RPCAlarmManager.getInstance().isAlarmSet("/publications/spring")));
        Program.alarmGoesOff("/publications/spring", "2099-01-01T00:00:00Z");

        // A message the messages provider adds for the status bar goes off too, and the receiver takes it
        NotificationManager.getInstance().addNotification(new PublicationNotification(null,
                "{\"id\":\"m1\",\"onDate\":\"2099-02-01T09:00:00Z\",\"notification_text\":\"New in store.\",\"notification_type\":\"statusbar\"}"));
        assertTrue(Program.runUntil(() -> RPCAlarmManager.getInstance().isAlarmSet("m1")));
        Context app = RuntimeEnvironment.getApplication();
        Intent alarm = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == "m1".hashCode()).findFirst().get().operation).getSavedIntent();
        new NotificationReceiver().onReceive(app, alarm); // as Android hands it the broadcast: it must not throw
    }
}
