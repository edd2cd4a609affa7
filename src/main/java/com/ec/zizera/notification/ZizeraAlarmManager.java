/*
 * Schedules, cancels and checks one-shot system alarms that broadcast a notification to the
 * receiver class named by Settings. setAlarm asks getTimeDifference for the milliseconds until the
 * notification's time, which getNotifyDate supplies. It turns that offset into a Calendar through
 * getCalender and registers an RTC_WAKEUP broadcast carrying the notification in a Bundle. Each
 * alarm's PendingIntent is keyed by the notification id through Utils.stringToInt and the one
 * shared receiver intent, so removeAlarm and isAlarmSet must get the same id that was used when
 * scheduling.
 */
package com.ec.zizera.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.parsing.BaseNotification;
import com.ec.zizera.notification.parsing.UpdateNotification;
import com.ec.zizera.util.TimeUtils;
import com.ec.zizera.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ZizeraAlarmManager {

    /**
     * Single instance, created lazily by getInstance on its first call.
     */
    public static ZizeraAlarmManager mZizeraAlaramMgr;
    /**
     * Shared by every alarm; it is built only when Settings names a receiver class, otherwise it
     * stays null.
     */
    private Intent mNotificationReceiverIntent;
    public AlarmManager mAlarmManager = (AlarmManager) ZizeraApplication.getContext().getSystemService(Context.ALARM_SERVICE);
    
    private ZizeraAlarmManager() {
        if (Settings.getNotificationReciever() != null) {
            mNotificationReceiverIntent = new Intent(ZizeraApplication.getContext(), Settings.getNotificationReciever());
        }
    }

    public static ZizeraAlarmManager getInstance() {
        if (mZizeraAlaramMgr == null) {
            mZizeraAlaramMgr = new ZizeraAlarmManager();
        }
        return mZizeraAlaramMgr;
    }
    /**
     * To schedule the Alarm at given time
     * 
     * @param nNdata
     */
    public void setAlarm(BaseNotification nNdata) {
        // A negative offset means the time has passed and nothing is scheduled; this includes the
        // -1 that getTimeDifference returns on missing data or failure.
        long timeDiffWithLocal = getTimeDifference(nNdata);
        if (timeDiffWithLocal >= 0 && timeDiffWithLocal / 1000 >= 0) {
            Calendar cal = getCalender(timeDiffWithLocal);
            Bundle bundle = new Bundle();
            bundle.putParcelable(NotifyObject.NOTIFYOBJ, nNdata);
            // The extra is put on the shared intent, so each call replaces it. Extras are not part
            // of PendingIntent matching, so only the request code tells alarms apart.
            mNotificationReceiverIntent.putExtra("notifyObjBundle", bundle);

            // FLAG_CANCEL_CURRENT drops any pending intent already registered under this request
            // code, so rescheduling the same id replaces the earlier alarm and its extras.
            PendingIntent pi = PendingIntent.getBroadcast(ZizeraApplication.getContext(), Utils.stringToInt(nNdata.getId()),
                    mNotificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Logger.log("Notification :: SetAlarm :nNdataID:::" + nNdata.getId() + ";CalTimeMillies:" + cal.getTimeInMillis() + ";timeDiffWithLocal:"
                    + timeDiffWithLocal);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
        } else {
            Logger.log("Notification :: Time is old for notification :nNdataID:::" + nNdata.getId() + ";nNdata:" + nNdata);
        }
    }

    /**
     * To get calendar time
     * 
     * @param timeDiffWithLocal
     */
    private Calendar getCalender(long timeDiffWithLocal) {
        // Adds the offset to the current time piece by piece. For 5,430,500 ms: 1 hour (3,600,000)
        // leaves 1,830,500, then 30 minutes (1,800,000) leaves 30,500, then 30 seconds and 500 ms,
        // so the alarm lands 1 h 30 m 30.5 s from now. A zero offset returns the current time
        // unchanged.
        Calendar cal = Calendar.getInstance();
        if (timeDiffWithLocal > 0) {
            try {
                long hours = TimeUnit.MILLISECONDS.toHours(timeDiffWithLocal);
                timeDiffWithLocal -= TimeUnit.HOURS.toMillis(hours);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiffWithLocal);
                timeDiffWithLocal -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(timeDiffWithLocal);
                timeDiffWithLocal -= TimeUnit.SECONDS.toMillis(seconds);
                if (hours > 0)
                    cal.add(Calendar.HOUR, (int) hours);
                if (minutes > 0)
                    cal.add(Calendar.MINUTE, (int) minutes);
                if (seconds > 0)
                    cal.add(Calendar.SECOND, (int) seconds);
                if (timeDiffWithLocal > 0)
                    cal.add(Calendar.MILLISECOND, (int) timeDiffWithLocal);

                Logger.log("Notification :: getCalender hours:" + hours + ";minutes:" + minutes + ";seconds:" + seconds + ";timeDiffWithLocal:"
                        + timeDiffWithLocal);
            } catch (Exception n) {

            }
        }

        return cal;

    }

    public void removeAlarm(String id) {
        // Rebuilds the PendingIntent with the same request code and intent so it matches the
        // scheduled one, then cancels both the alarm and the intent itself.
        PendingIntent pi = PendingIntent.getBroadcast(ZizeraApplication.getContext(), Utils.stringToInt(id),
                mNotificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmManager.cancel(pi);
        pi.cancel();
        Logger.log("Notification ::removeAlarm::Notification is now removed id:" + id);
    }

    public boolean isAlarmSet(String id) {
        // With FLAG_NO_CREATE, getBroadcast returns null instead of creating an intent, so a
        // non-null result means a matching PendingIntent still exists.
        PendingIntent pi = PendingIntent.getBroadcast(ZizeraApplication.getContext(), Utils.stringToInt(id),
                mNotificationReceiverIntent, PendingIntent.FLAG_NO_CREATE);
        boolean isSet = pi != null;
        Logger.log("Notification::isAlarmSet:" + isSet);
        return isSet;
    }

    /**
     * Parses the notify time with TimeUtils. For an UpdateNotification that parsed value is thrown
     * away: the result is today, with the day of month set from day and the clock set from time.
     */
    public Date getNotifyDate(BaseNotification nData) {
        Date oDate = null;
        if (nData != null) {
            oDate = TimeUtils.getDate(nData.getNotifyTime());
            Logger.log(" getTimeDifference_oDate 1:" + oDate);
        }

        if (nData instanceof UpdateNotification) {
            oDate = new Date();

            if (((UpdateNotification) nData).day != null) {
                oDate.setDate(Integer.parseInt((((UpdateNotification) nData).day)));
            }
            if (((UpdateNotification) nData).time != null) {
                String time = ((UpdateNotification) nData).time;

                long timeInMilliSeconds = TimeUtils.getTimeInMilliSecond(time);
                // Splits the millisecond time of day into clock fields; for example, 61,200,000 ms
                // gives 17:00:00.
                oDate.setHours((int) (timeInMilliSeconds / 3600000));
                oDate.setMinutes((int) (timeInMilliSeconds / 60000 % 60));
                oDate.setSeconds((int) (timeInMilliSeconds / 1000 % 60));
            }
            Logger.log(" getTimeDifference_oDate 2:" + oDate);
        }
        return oDate;
    }

    public long getTimeDifference(BaseNotification nData) {
        // Returns the notify time minus the current GMT time in milliseconds, positive for the
        // future. The result stays -1 when the notification is null, lacks an id, or has an empty
        // or "null" notify time, and also when any step throws before the subtraction.
        long difference = -1;
        if (nData != null) {
            try {
                if ((nData.getId() != null) && (nData.getNotifyTime() != null) && (!nData.getNotifyTime().equalsIgnoreCase(""))
                        && !nData.getNotifyTime().equalsIgnoreCase("null")) {
                    Date oDate = getNotifyDate(nData);
                    Date cDate = TimeUtils.getCurrentGMTDate();
                    Logger.log("Notification ::  getTimeDifference oDate::+" + oDate + ";_cDate:" + cDate + ";Diff:::"
                            + (oDate.getTime() - cDate.getTime()));
                    difference = oDate.getTime() - cDate.getTime();
                }
            } catch (Exception e) {

            }
        }
        return difference;
    }
}
