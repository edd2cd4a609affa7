package com.ec.rpc.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.notification.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scheduled-update notification whose timing comes from an interval object.
 */
public class UpdateNotification extends BaseNotification {

    public static final Creator<UpdateNotification> CREATOR = new Creator<UpdateNotification>() {
        @Override
        public UpdateNotification createFromParcel(Parcel in) {
            return new UpdateNotification(in);
        }

        @Override
        public UpdateNotification[] newArray(int size) {
            return new UpdateNotification[size];
        }
    };
    /**
     * Contains time value as string.
     */
    public String time;
    /**
     * Contains day value as string.
     */
    public String day;

    /**
     * creates an instance of UpdateNotification().
     */
    public UpdateNotification() {

    }

    /**
     * Creates an instance of UpdateNotification with the given data.
     *
     * @param data string of json object.
     */
    public UpdateNotification(String data) {
        this(null, data);
    }

    /**
     * creates an instance of UpdateNotification with the given data.
     *
     * @param data string of json object.
     */
    public UpdateNotification(String id, String data) {
        if (data != null) {
            try {

                JSONObject obj = new JSONObject(data);

                // Id priority: the explicit argument, then "id", then "model". Otherwise it stays
                // empty.
                if (id != null)
                    mId = id;
                else if (obj.has("id"))
                    mId = obj.getString("id");
                else if (obj.has("model"))
                    mId = obj.getString("model");

                Logger.log("UpdateNotificationData::obj:" + obj);

                // Only an interval object sets the schedule fields and SCHEDULE_UPDATE. Without it
                // the type stays the TIME default.
                if (obj.has("interval")) {
                    JSONObject interval = obj.getJSONObject("interval");

                    if (interval.has("start_date"))
                        mNotifyTime = interval.getString("start_date");

                    Logger.log("UpdateNotificationData::startDate:" + mNotifyTime);

                    if (interval.has("end_date"))
                        mStopNotifyTime = interval.getString("end_date");

                    Logger.log("UpdateNotificationData::endDate:" + mStopNotifyTime);

                    // day and time stay null when absent, and RPCAlarmManager checks for null
                    // before using them.
                    if (interval.has("day"))
                        day = interval.getString("day");

                    Logger.log("UpdateNotificationData::day:" + day);

                    if (interval.has("time"))
                        time = interval.getString("time");
                    Logger.log("UpdateNotificationData::time:" + time);

                    mNotificationType = NotificationType.SCHEDULE_UPDATE;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get end date from notification.
     *
     * @return end date value as string.
     */
    public String getEndDate() {
        return this.mStopNotifyTime;
    }

    /**
     * Get day from notification.
     *
     * @return day value as string.
     */
    public String getDay() {
        return this.day;
    }

    /**
     * Get time from notification.
     *
     * @return time value as string.
     */
    public String getTime() {
        return this.time;
    }

    @Override
    public NotificationType getNotificationType() {
        return mNotificationType;
    }

    /**
     * Reads in the order writeToParcel writes. The type ordinal is mapped back by number, TIME by
     * its own ordinal, and any other value outside 0 to 4 comes back as STATUS_BAR.
     */
    public UpdateNotification(Parcel in) {
        Logger.log("Notification_ trying to create notify object from parcel");

        mId = in.readString();
        mNotifyTime = in.readString();
        mStopNotifyTime = in.readString();

        day = in.readString();
        time = in.readString();

        int type = in.readInt();

        if (type == NotificationType.TIME.ordinal())
            mNotificationType = NotificationType.TIME;
        else if (type == 0)
            mNotificationType = NotificationType.TOAST;
        else if (type == 1)
            mNotificationType = NotificationType.ALERT;
        else if (type == 2)
            mNotificationType = NotificationType.STATUS_BAR;
        else if (type == 3)
            mNotificationType = NotificationType.PUSH_NOTIFICATION;
        else if (type == 4)
            mNotificationType = NotificationType.SCHEDULE_UPDATE;
        else {
            mNotificationType = NotificationType.STATUS_BAR;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mNotifyTime);
        dest.writeString(mStopNotifyTime);
        dest.writeString(day);
        dest.writeString(time);
        dest.writeInt(mNotificationType.ordinal());
    }
}
