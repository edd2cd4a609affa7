/*
 * Keeps a process-wide registry of scheduled notifications, keyed by id, in step with the alarms
 * ZizeraAlarmManager sets for them. Adding a notification first clears any alarm already set for
 * its id. It then schedules and records the notification only when its status is not "removed" and
 * its time is still ahead. Removal takes either a single notification or a JSON array of objects
 * with ids, and drops both the alarm and the map entry. The instance and its public map are shared
 * by every caller; only getInstance is synchronized.
 */
package com.ec.zizera.notification;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.parsing.BaseNotification;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationManager
{
    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static NotificationManager mNfFactory = null;

    /**
     * Bundle keys the receiver reads to pull the scheduled notification back out of the alarm
     * intent.
     */
    public static final String NOTIFYOBJBUNDLE = "notifyObjBundle";
    public static final String NOTIFYOBJ = "notifyObj";
    public static final String NOTIFICATION_STATUS_PUBLISHED = "published";
    public static final String NOTIFICATION_STATUS_REMOVED = "removed";
    public static final String STATUS = "status";
    public static final String ID = "id";
    public static final String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Maps a notification id to the notification object; removal looks entries up here, and an id
     * that is not present only has its alarm cancelled.
     */
    public HashMap<String, Object> mNotifyHashMap = new HashMap<String, Object>();

    public static final String ONLINE_DATE = "online";
    public static final String NOTIFICATION_TEXT = "notification_text";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String SCHEDULE_TIME = "schedule_time";
    public static final String EXPIRY_DATE = "expiry_date";
    public static final String ON_SELECT_ACTION = "onSelectAction";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String ON_DATE = "onDate";
    public static final String SCHEDULED_DAY = "day";
    public static final String SCHEDULED_TIME = "time";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_TEXT = "message";
    public static final String INTERVAL = "interval";
    public static final String ACTION = "action";
    public static final String ACTION_PARAMS = "params";
    public static final String STATE = "state";
    public static final String DURATION = "duration";
    public static final String MARKETID = "marketId";
    public static final String LANGUAGEID = "languageId";
    public static final String MODEL = "model";
    public static final String SETTINGS = "settings";
    public static final String OK = "ok";
    public static final String CLOSE = "close";

    private NotificationManager()
    {
    }

    public static synchronized NotificationManager getInstance()
    {
        if (mNfFactory == null)
        {
            mNfFactory = new NotificationManager();
        }
        return mNfFactory;
    }

    public void addNotification(BaseNotification n)
    {
        Logger.log("Notification :: addNotification::isAlarmSet:" + ZizeraAlarmManager.getInstance().isAlarmSet(n.getId()));
        // Clearing an existing alarm first means a second add for the same id replaces the earlier
        // schedule rather than leaving both pending.
        if (ZizeraAlarmManager.getInstance().isAlarmSet(n.getId()))
        {
            removeNotification(n);
            Logger.log("Notification :: removed notification " + n.getId());
        }

        // A "removed" status only gets the removal above, so an add with this status works as a
        // delete.
        if (n.getStatus().equals(NotificationManager.NOTIFICATION_STATUS_REMOVED))
        {
            Logger.log("Notification :: NOTIFICATION_STATUS_REMOVED" + n.getId());
        } else
        {
            long timeDiffWithLocal = ZizeraAlarmManager.getInstance().getTimeDifference(n);
            Logger.log("Time different with local " + timeDiffWithLocal);
            // The integer division needs a difference of at least 1000; for example 999 gives 0
            // and is not scheduled, 1500 gives 1 and is.
            if (timeDiffWithLocal > 0 && timeDiffWithLocal / 1000 > 0) // only schedule notifications still ahead of now
            {
                // Clears the alarm and map entry again before setting the alarm, so a scheduled id
                // always has one alarm and one map entry.
                removeNotification(n);
                ZizeraAlarmManager.getInstance().setAlarm(n);
                addToHashMap(n);
                Logger.log("Notification :: addToHashMap" + n.getId());
            }
        }
    }

    /**
     * Accepts a BaseNotification, a JSONArray or its text, or any value handed to the JSONArray
     * constructor. Each array entry needs an ID. A JSONException ends the loop, and entries before
     * it stay removed.
     */
    public void removeNotification(Object data)
    {
        Logger.log("Notification :: _ removeNotification_data:" + data);
        try
        {
            if (data instanceof BaseNotification)
            {
                Logger.log("Notification :: _ removeNotification_stopDate:");
                ZizeraAlarmManager.getInstance().removeAlarm(((BaseNotification) data).getId());
                removeFromHashMap(data);
            } else
            {
                // Chooses how to read the input: a JSONArray is used as is, a String is parsed as
                // JSON text, and anything else goes to the JSONArray constructor.
                JSONArray array = data instanceof JSONArray ? (JSONArray) data : data instanceof String ? new JSONArray((String) data) : new JSONArray(data);
                for (int i = 0; i < array.length(); i++)
                {
                    // getJSONObject throws for an entry that is not an object, and getString
                    // throws when the entry has no id, so both end the loop.
                    String id = array.getJSONObject(i).getString(NotificationManager.ID);

                    BaseNotification mNotifyObject = getNotificationById(id);
                    // An id not in the map still has its alarm cancelled, so alarms set earlier in
                    // the process's life can be cleared by id alone.
                    if (mNotifyObject != null)
                    {
                        ZizeraAlarmManager.getInstance().removeAlarm(mNotifyObject.getId());
                        removeFromHashMap(mNotifyObject);
                    } else
                    {
                        ZizeraAlarmManager.getInstance().removeAlarm(id);
                    }
                    Logger.log("Notification :: _ Notification: Removed notification");
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Editing is a plain add, since add already clears any alarm set for the same id before
     * rescheduling.
     */
    public void editNotifications(BaseNotification data)
    {
        addNotification(data);
    }

    /**
     * Stores the object under its id unless an equal object is already a value; a different object
     * with the same id replaces the stored one, because put overwrites.
     */
    public void addToHashMap(BaseNotification mNotifyObject)
    {
        Logger.log("addToMap_pubId:" + mNotifyObject.getId());
        if (!isAvailable(mNotifyObject))
        {
            mNotifyHashMap.put(mNotifyObject.getId(), mNotifyObject);
        }
    }

    /**
     * A BaseNotification is removed by its id; any other argument is taken as the key itself.
     */
    public void removeFromHashMap(Object mNotifyObject)
    {
        // the map is keyed by notification id
        if (mNotifyObject instanceof BaseNotification)
        {
            mNotifyHashMap.remove(((BaseNotification) mNotifyObject).getId());
        } else
        {
            mNotifyHashMap.remove(mNotifyObject);
        }
    }

    private BaseNotification getNotificationById(String id)
    {
        return (BaseNotification) mNotifyHashMap.get(id);
    }

    /**
     * Looks through the map's values by equals, not its keys, so it answers whether this object,
     * not this id, is stored.
     */
    public boolean isAvailable(Object id)
    {
        return (!mNotifyHashMap.isEmpty() && mNotifyHashMap.containsValue(id));
    }


}
