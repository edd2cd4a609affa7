/*
 * Schedules, cancels and checks wake-up alarms that broadcast a parsed notification to the
 * receiver class configured in Settings. One lazily created instance holds the AlarmManager and
 * one shared receiver intent. setAlarm turns the notification's target time into an offset from
 * now and attaches the notification as an extra. removeAlarm and isAlarmSet rebuild a
 * PendingIntent with the same id-derived request code and intent, so the system matches the one
 * setAlarm registered.
 */
package com.ec.rpc.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.notification.parsing.BaseNotification;
import com.ec.rpc.notification.parsing.UpdateNotification;
import com.ec.rpc.util.TimeUtils;
import com.ec.rpc.util.Utils;

import java.util.Calendar;
import java.util.Date;

public class RPCAlarmManager {

    public static RPCAlarmManager mRPCam = null;

    public AlarmManager mAlarmManager = null;

    private Intent mNotificationReceiverIntent = null;

    private RPCAlarmManager() {
        mAlarmManager = (AlarmManager) Application.getContext().getSystemService(Context.ALARM_SERVICE);

        // The receiver intent stays null when no receiver class is configured at the first
        // getInstance call, and setAlarm writes into it.
        if (Settings.getNotificationReciever() != null) {
            mNotificationReceiverIntent = new Intent(Application.getContext(), Settings.getNotificationReciever());
        }
    }

    public static RPCAlarmManager getInstance() {

        if (mRPCam == null) {
            mRPCam = new RPCAlarmManager();
        }

        return mRPCam;
    }

    public void setAlarm(BaseNotification nNdata) {
        Calendar cal = Calendar.getInstance();

        long timeDiffWithLocal = getTimeDifference(nNdata);

        Logger.log("RPCAlarm_ time different with local " + timeDiffWithLocal);

        // A past notification time gives a negative offset and is dropped; an offset of zero still
        // schedules an alarm for now.
        if (timeDiffWithLocal < 0) {
            Logger.log("Time is old for notification");
            return;
        }

        cal.setTimeInMillis(cal.getTimeInMillis() + timeDiffWithLocal);

        Logger.log("RPCAlarm_ setAlarm::cal:" + cal.getTime());

        Bundle b = new Bundle();
        b.putParcelable("notifyObj", nNdata);

        // The bundle replaces any earlier extra on the shared intent, so each call carries only
        // its own notification.
        mNotificationReceiverIntent.putExtra("notifyObjBundle", b);

        // FLAG_CANCEL_CURRENT discards an existing PendingIntent with the same request code, so
        // setting one id twice leaves only the latest notification scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(Application.getContext(), Utils.stringToInt(nNdata.getId()),
                mNotificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    public void removeAlarm(String id) {
        PendingIntent pi = PendingIntent.getBroadcast(Application.getContext(), Utils.stringToInt(id),
                mNotificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmManager.cancel(pi);
        // Cancelling the PendingIntent itself, not only the alarm, makes a later isAlarmSet call
        // for this id return false.
        pi.cancel();

        Logger.log("Notification::removeAlarm::Notification is now removed");
    }

    public boolean isAlarmSet(String id) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, instead of creating
        // one.
        boolean b = (PendingIntent.getBroadcast(Application.getContext(), Utils.stringToInt(id),
                mNotificationReceiverIntent, PendingIntent.FLAG_NO_CREATE) != null);
        Logger.log("Notification::isAlarmSet:" + b);
        return b;
    }

    private long getTimeDifference(BaseNotification date) {

        Date oDate = null, cDate = null;
        if (date != null) {
            oDate = TimeUtils.getDate(date.getNotifyTime());
            Logger.log("RPCAlarm_ getTimeDifference_oDate 1:" + oDate);
        }
        // For scheduled updates the parsed notify time is replaced by today, with the day of month
        // and time of day taken from the update's own fields; unset fields keep the current
        // values.
        if (date instanceof UpdateNotification) {

            oDate = new Date();
            if (((UpdateNotification) date).day != null)
                oDate.setDate(Integer.parseInt(((UpdateNotification) date).day));
            if (((UpdateNotification) date).time != null) {

                String time = ((UpdateNotification) date).time;

                long timeInMilliSeconds = TimeUtils.getTimeInMilliSecond(time);

                // The milliseconds are split into clock fields; for example 5,400,000 ms gives
                // hours 1, minutes 90 % 60 = 30 and seconds 0.
                oDate.setHours((int) (timeInMilliSeconds / 3600000));
                oDate.setMinutes((int) (timeInMilliSeconds / 60000 % 60));
                oDate.setSeconds((int) (timeInMilliSeconds / 1000 % 60));
            }
            Logger.log("RPCAlarm_ getTimeDifference_oDate 2:" + oDate);

        }

        cDate = TimeUtils.getCurrentGMTDate();

        Logger.log("RPCAlarm_ getTimeDifference_cDate:" + cDate);

        return oDate.getTime() - cDate.getTime();
    }
}
