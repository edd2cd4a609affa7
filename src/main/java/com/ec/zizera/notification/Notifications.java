/*
 * Schedules notifications described in JSON as alarms that broadcast to NotificationReceiver, and
 * keeps a map from id to the parsed NotifyObject. Each add parses the JSON into the shared
 * mNotifyObject field, works out the seconds from now until its start date, on-date or day and
 * time, and sets an alarm only when that is in the future. getDifferenceTimeAndAddToNotify,
 * addToReceiver and addToHashMap all read that field, so it must be set just before they run.
 * Removal rebuilds the same PendingIntent from the id's hash and cancels it. Times are parsed as
 * UTC in the YYYY_MM_DD_T_HH_MM_SS_Z pattern.
 */
package com.ec.zizera.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton bound to the application context, which it keeps for building intents
 * and reaching AlarmManager.
 */
@Deprecated
public class Notifications
{

    private static Notifications mNotifications = null;

    private Context mContext;
    /**
     * Maps an id to its NotifyObject; the first object stored for an id stays, and removal is by
     * id.
     */
    private HashMap<String, Object> mNotifyHashMap = new HashMap<String, Object>();
    /**
     * The notification currently being scheduled; each add overwrites it before scheduling.
     */
    private NotifyObject mNotifyObject;
    private AlarmManager mAlarmManager;
    public static final String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private Notifications(Context cxt)
    {
        mContext = cxt;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public static Notifications getInstance()
    {
        if (mNotifications == null)
        {
            mNotifications = new Notifications(ZizeraApplication.getContext());
        }
        return mNotifications;
    }


    /**
     * Parses the text as one JSON object; malformed JSON is logged and reported as false with
     * nothing scheduled.
     */
    public boolean addNotification(String data)
    {

        boolean b = false;
        Logger.log("Notification_ addNotification_string_data:" + data);

        try
        {
            JSONObject job = new JSONObject(data);
            b = addNotification(job);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return b;

    }

    public boolean addNotification(JSONObject data)
    {

        Logger.log("Notification_ addNotification_data:" + data);
        mNotifyObject = new NotifyObject(data.toString());
        return getDifferenceTimeAndAddToNotify();

    }

    /**
     * Parses the text as an array and schedules each entry under the same id. The result is only
     * the last entry's outcome, and since each entry's alarm uses the id's hash as request code, a
     * later entry replaces an earlier one's pending alarm.
     */
    public boolean addNotification(String id, String data)
    {
        boolean b = false;
        Logger.log("addNotification_data:" + data);

        try
        {
            JSONArray jArray = new JSONArray(data);
            for (int i = 0; i < jArray.length(); i++)
            {
                mNotifyObject = new NotifyObject(id, jArray.get(i).toString());
                b = getDifferenceTimeAndAddToNotify();
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return b;
    }

    public boolean removeNotification(Object data)
    {
        boolean b = false;
        Logger.log("Notification_ removeNotification_data:" + data);
        try
        {
            // A NotifyObject is only removed once its end date has passed (difference of zero or
            // less); with no end date, or one still ahead, nothing changes and false is returned.
            if (data instanceof NotifyObject)
            {
                Logger.log("Notification_ removeNotification_stopDate:" + ((NotifyObject) data).endDate);
                if (((NotifyObject) data).endDate != null)
                {
                    long diffSeconds = getTimeDifference(((NotifyObject) data).endDate);
                    Logger.log("Notification_ removeNotification_diffSeconds:" + diffSeconds);
                    if (diffSeconds <= 0)
                    {
                        remove(((NotifyObject) data).mId, (int) diffSeconds);
                        removeFromHashMap((NotifyObject) data);
                        b = true;
                    }
                }
            } else
            {
                JSONObject obj;
                // Array entries need an id. An id not in the map also needs a start date in the
                // entry, or getString throws and the loop stops with earlier entries already
                // removed.
                JSONArray array = (data instanceof String) ? new JSONArray((String) data) : new JSONArray(data);
                for (int i = 0; i < array.length(); i++)
                {
                    obj = array.getJSONObject(i);
                    String id = obj.getString(NotificationManager.ID);
                    NotifyObject mNotifyObject = getNotificationById(id);
                    long diffSeconds;
                    if (mNotifyObject != null)
                    {
                        diffSeconds = getTimeDifference(mNotifyObject);
                        remove(id, (int) diffSeconds);
                        removeFromHashMap(mNotifyObject);
                    } else
                    {
                        String odate = obj.getString(NotificationManager.START_DATE);
                        diffSeconds = getTimeDifference(odate);
                        remove(id, (int) diffSeconds);
                    }
                    Logger.log("Notification_ Notification: Removed notification");
                }
                // True only when every entry was handled; any JSON or date parse failure returns
                // false.
                b = true;
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            b = false;
        } catch (ParseException e)
        {
            e.printStackTrace();
            b = false;
        }

        return b;
    }

    /**
     * PendingIntent matching ignores extras, so this extra-less intent with the same request code
     * finds the alarm addToReceiver set; cancelling both the alarm and the PendingIntent drops it
     * fully.
     */
    private void remove(final String id, final int diffSeconds)
    {
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, String.valueOf(id).hashCode(),
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlarmManager.cancel(pi);
        pi.cancel();
        Logger.log("Notification_ Notification is now removed");
    }

    /**
     * Removes and then re-adds, passing the object wrapped in an array to the removal.
     */
    public boolean editNotifications(String data)
    {
        // The array removal looks the id up in the map, or else reads the object's start date, so
        // the text needs one of these to clear the old alarm.
        removeNotification("[" + data + "]");
        return addNotification(data);
    }

    private NotifyObject getNotificationById(String id)
    {
        return (NotifyObject) mNotifyHashMap.get(id);
    }

    /**
     * Works on the shared mNotifyObject, records the difference on it, and schedules only when the
     * time is at least one second ahead; zero, past or unparseable times return false.
     */
    private boolean getDifferenceTimeAndAddToNotify()
    {
        long diffSeconds;
        boolean b = false;
        try
        {
            diffSeconds = getTimeDifference(mNotifyObject);
            mNotifyObject.mDiffTime = diffSeconds;
            Logger.log("addNotification_diffSeconds:" + diffSeconds);
            if (diffSeconds > 0)
            {
                b = addToReceiver(mNotifyObject, Math.abs((int) diffSeconds));
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
            Logger.log("addNotification_ParseException:");
            b = false;
        }
        return b;
    }

    /**
     * Returns whole seconds from now until the target, negative when the target has passed. The
     * target is the start date if present, else onDate, else the current moment adjusted by day
     * and time.
     */
    private long getTimeDifference(Object object) throws ParseException
    {

        Date oDate;
        SimpleDateFormat df = new SimpleDateFormat(YYYY_MM_DD_T_HH_MM_SS_Z);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (object instanceof NotifyObject)
        {
            if (((NotifyObject) object).startDate != null)
            {
                oDate = df.parse(((NotifyObject) object).startDate);
                Logger.log("getTimeDifference_oDate 1:" + oDate);
            } else if (((NotifyObject) object).onDate != null)
            {
                oDate = df.parse(((NotifyObject) object).onDate);
                Logger.log("getTimeDifference_oDate 1 1:" + oDate);
            } else
            {
                oDate = new Date();
                if (((NotifyObject) object).day != null)
                {

                    // Sets the day of the month on the current date, keeping the current time of
                    // day; a day that is not a number throws NumberFormatException.
                    oDate.setDate(Integer.parseInt(((NotifyObject) object).day));
                }
                if (((NotifyObject) object).time != null)
                {
                    String time = ((NotifyObject) object).time;
                    long timeInMilliSeconds = TimeUtils.getTimeInMilliSecond(time);
                    // setTime makes the whole instant the millisecond value TimeUtils returns for
                    // the time string.
                    oDate.setTime(timeInMilliSeconds);
                }
                Logger.log("getTimeDifference_oDate 2:" + oDate);
            }
        } else
        {
            oDate = df.parse((String) object);
            Logger.log("getTimeDifference_oDate 3:" + oDate);
        }
        // Formatting and parsing back drops milliseconds, so now is 10:00:00.750 compares as
        // 10:00:00.
        Date cDate = df.parse(df.format(Calendar.getInstance().getTime()));
        Logger.log("getTimeDifference_cDate:" + cDate);

        long diffTime = oDate.getTime() - cDate.getTime();

        // Integer division truncates toward zero; for example 90500 ms gives 90 seconds and -500
        // ms gives 0.
        return diffTime / 1000;
    }

    private boolean addToReceiver(NotifyObject nObj, int oSecond)
    {
        Logger.log("addToReceiver_pubId:" + nObj.mId);
        Calendar cal = Calendar.getInstance();
        // Fires oSecond seconds from now, as worked out by getTimeDifference.
        cal.add(Calendar.SECOND, oSecond);
        Logger.log("addToReceiver_cal:" + cal.getTime());
        Intent intent = new Intent(mContext, NotificationReceiver.class);
        intent.putExtra(NotificationManager.NOTIFYOBJ, nObj);

        // The request code is the id's hash: alarms for different ids stay pending together, and
        // with FLAG_CANCEL_CURRENT a new one for the same id replaces the earlier one.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, String.valueOf(nObj.mId).hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Repeats only when start date, end date, day and time are all present; otherwise the
        // alarm fires once.
        if (nObj.startDate != null && nObj.endDate != null && nObj.day != null && nObj.time != null)
        {
            if (nObj.day != null)
            {
                // The interval is day days in milliseconds; for example day "7" gives 7 ×
                // 86,400,000 = 604,800,000 ms, a weekly repeat.
                long inerval = 24L * 60 * 60 * 1000 * Integer.parseInt(nObj.day);
                mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), inerval, pi);
            } else
            {
                long timeInMilliSeconds = TimeUtils.getTimeInMilliSecond(nObj.time);
                Logger.log("addToReceiver_timeInMilliSeconds:" + timeInMilliSeconds);
                mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timeInMilliSeconds, pi);
            }
        } else
        {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
        }

        // Records the shared mNotifyObject, which here is the same object as nObj.
        addToHashMap(nObj.mId);
        return true;
    }

    /**
     * Stores the current mNotifyObject under pubId only when that id has no entry yet, so an
     * earlier object for the same id is kept.
     */
    private void addToHashMap(String pubId)
    {
        Logger.log("addToMap_pubId:" + pubId);
        if (mNotifyHashMap.isEmpty())
        {
            mNotifyHashMap.put(pubId, mNotifyObject);
        } else
        {
            NotifyObject nObj = (NotifyObject) mNotifyHashMap.get(pubId);
            if (nObj == null)
            {
                mNotifyHashMap.put(pubId, mNotifyObject);
            }
        }
    }

    private void removeFromHashMap(NotifyObject mNotifyObject)
    {
        if (!mNotifyHashMap.isEmpty() && mNotifyHashMap.containsKey(mNotifyObject.mId))
        {
            mNotifyHashMap.remove(mNotifyObject.mId);
            Logger.log("Notification: Removed notification from HashMap");
        }
    }

    /**
     * Returns the live map, not a copy, or null when nothing is stored.
     */
    public HashMap<String, Object> getAllNotification()
    {
        return (!mNotifyHashMap.isEmpty()) ? mNotifyHashMap : null;
    }
}
