/*
 * Keeps one process-wide registry of scheduled notifications and pairs each entry with an alarm in
 * RPCAlarmManager. Adding first cancels any alarm already set for the same id. It then schedules
 * and records the notification unless its status is "removed", so re-adding serves as both update
 * and cancel. Removal takes either a notification object or a JSON array of objects with an "id",
 * and cancels the alarm for each id whether or not the registry knows it. The string constants are
 * key names and values: ID and the removed status are used here, and the receiver reads its bundle
 * by NOTIFYOBJBUNDLE and NOTIFYOBJ.
 */
package com.ec.rpc.notification;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.notification.parsing.BaseNotification;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager {

    public static final String MODEL = "model";
    public static final String INTERVAL = "interval";
    public static final String START_DATE = "start_date";
    public static final String SCHEDULE_TIME = "schedule_time";
    public static final String END_DATE = "end_date";
    public static final String SCHEDULED_DAY = "day";
    public static final String SCHEDULED_TIME = "time";
    public static final String ID = "id";
    public static final String EXPIRY_DATE = "expiry_date";
    public static final String MARKETID = "marketId";
    public static final String LANGUAGEID = "languageId";
    public static final String ON_DATE = "onDate";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String ACTION = "action";
    public static final String ACTION_PARAMS = "params";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String NOTIFICATION_TEXT = "notification_text";
    public static final String STATUS = "status";
    public static final String MESSAGE_TEXT = "message";
    public static final String STATE = "state";
    public static final String NOTIFICATION_STATUS_PUBLISHED = "published";
    public static final String NOTIFICATION_STATUS_REMOVED = "removed";

    public static final String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static final String SETTINGS = "settings";
    public static final String CLOSE = "close";
    public static final String ONLINE_DATE = "online";
    public static final String DURATION = "duration";

    public static final String NOTIFYOBJBUNDLE = "notifyObjBundle";
    public static final String NOTIFYOBJ = "notifyObj";
    public static final String ON_SELECT_ACTION = "onSelectAction";
    private static NotificationManager mInstance;

    public static final String OK = "ok";

    /**
     * Registry keyed by notification id with BaseNotification values; it is public, so other code
     * can read or change it directly.
     */
    public HashMap<String, Object> mNotifyHashMap = new HashMap<String, Object>();

    private NotificationManager() {
    }

    /**
     * Creates the single instance on first use; synchronized so concurrent first calls cannot
     * build two.
     */
    public static synchronized NotificationManager getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationManager();
        }

        return mInstance;
    }


    public void addNotification(BaseNotification notification) {
        Logger.log("Notification::addNotification::isAlarmSet:" + RPCAlarmManager.getInstance().isAlarmSet(notification.getId()));
        // An alarm already set for this id means this is a re-add: the old alarm and registry
        // entry are dropped first, so the new schedule replaces the old one rather than adding to
        // it.
        if (RPCAlarmManager.getInstance().isAlarmSet(notification.getId())) {
            removeNotification(notification);
            Logger.log("Notification: removed notification " + notification.getId());
        }
        // Status must be non-null. A "removed" status leaves the notification cancelled and
        // unrecorded; e.g. re-adding id 5 with status removed cancels the existing alarm for 5 and
        // sets nothing new.
        if(!notification.getStatus().equals(NOTIFICATION_STATUS_REMOVED)) {
            RPCAlarmManager.getInstance().setAlarm(notification);

            addToHashMap(notification);
        }

    }

    /**
     * Accepts a BaseNotification, a JSONArray, a JSON array string, or a value the JSONArray
     * constructor accepts; each array element must be an object with an "id". A JSONException is
     * only printed, and elements handled before it stay removed.
     */
    public void removeNotification(Object data) {
        Logger.log("Notification_ removeNotification_data:" + data);

        try {
            if (data instanceof BaseNotification) {
                Logger.log("Notification_ removeNotification_stopDate:");
                RPCAlarmManager.getInstance().removeAlarm(((BaseNotification) data).getId());
                removeFromHashMap(data);
            } else {
                JSONArray array = data instanceof JSONArray ? (JSONArray) data : data instanceof String ? new JSONArray((String) data) : new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String id = obj.getString(ID);
                    BaseNotification mNotifyObject = getNotificationById(id);
                    if (mNotifyObject != null) {
                        RPCAlarmManager.getInstance().removeAlarm(mNotifyObject.getId());
                        removeFromHashMap(mNotifyObject);
                    } else {
                        // Ids the registry does not know still get their alarm cancelled.
                        RPCAlarmManager.getInstance().removeAlarm(id);
                    }

                    Logger.log("Notification_ Notification: Removed notification");
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Adding already replaces any alarm set for the id, so an edit is just an add.
     */
    public void editNotifications(BaseNotification data) {
        addNotification(data);
    }


    public void addToHashMap(BaseNotification mNotifyObject) {
        Logger.log("addToMap_pubId:" + mNotifyObject.getId());
        // isAvailable compares values by equals, so the same object is not put twice; a different
        // object under an existing id replaces the stored one.
        if(!isAvailable(mNotifyObject)) {
            mNotifyHashMap.put(mNotifyObject.getId(), mNotifyObject);
        }
    }

    public void removeFromHashMap(Object mNotifyObject) {
        // entries are keyed by notification id
        if (mNotifyObject instanceof BaseNotification) {
            mNotifyHashMap.remove(((BaseNotification) mNotifyObject).getId());
        } else {
            // Any other value is used as the key itself, e.g. an id string.
            mNotifyHashMap.remove(mNotifyObject);
        }
    }

    /**
     * Returns null for an unknown id; stored values must be BaseNotification or the cast throws.
     */
    private BaseNotification getNotificationById(String id) {
        return (BaseNotification) mNotifyHashMap.get(id);

    }


    public boolean isAvailable(Object id) {
        // containsValue scans every value with equals, so cost grows with the registry; the
        // isEmpty check only short-cuts the empty case.
        return  !mNotifyHashMap.isEmpty() &&  mNotifyHashMap.containsValue(id);
    }
}
