/*
 * Parses a publication notification from JSON text in one of two shapes and carries it through
 * parcels. Data with an expiry_date key becomes a content-expiry notification keyed by the given
 * url and timed by that date. Other data supplies its own id, onDate time, text, select action and
 * a type chosen by setNotificationType. Only the id, notify time, notification text, select action
 * and type go into the parcel, so other inherited fields return to their defaults on the receiving
 * side.
 */
package com.ec.rpc.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.notification.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicationNotification extends BaseNotification {

    public static final Creator<PublicationNotification> CREATOR = new Creator<PublicationNotification>() {
        @Override
        public PublicationNotification createFromParcel(Parcel in) {
            return new PublicationNotification(in);
        }

        @Override
        public PublicationNotification[] newArray(int size) {
            return new PublicationNotification[size];
        }
    };

    /**
     * creates an instance of PublicationNotification().
     */
    public PublicationNotification() {
    }

    /**
     * creates an instance of PublicationNotification() with data.
     *
     * @param data string of json object.
     */
    public PublicationNotification(String data) {
        // The single-argument form passes a null url, so an expiry-date payload built this way
        // gets a null id.
        this(null, data);
    }

    /**
     * creates an instance of PublicationNotification with url and data.
     *
     * @param url  desired url's as string.
     * @param data string of json object.
     */
    public PublicationNotification(String url, String data) {
        Logger.log("PublicationNotification::url:" + url);
        Logger.log("PublicationNotification::data:" + data);

        // Null data leaves every field at its inherited default.
        if (data != null) {
            try {
                // A parse failure stops reading at the failing key and keeps the fields already
                // set.
                JSONObject obj = new JSONObject(data);

                if (obj.has("expiry_date")) {
                    mId = url;
                    if (obj.has("expiry_date"))
                        mNotifyTime = obj.getString("expiry_date");

                    mNotificationType = NotificationType.REMOVE_EXPIRED_CONTENT;
                } else {
                    Logger.log("PublicationNotification::2");

                    if (obj.has("id"))
                        mId = obj.getString("id");

                    if (obj.has("onDate"))
                        mNotifyTime = obj.getString("onDate");

                    Logger.log("PublicationNotification::onLineDate:" + mNotifyTime);

                    // When notification_text is absent mNotificationText stays null, and
                    // getNotificationText then falls back to the message text, which this class
                    // leaves empty.
                    if (obj.has("notification_text"))
                        mNotificationText = obj.getString("notification_text");

                    Logger.log("PublicationNotification::mNotificationText:" + mNotificationText);

                    if (obj.has("onSelectAction"))
                        onSelectAction = obj.getString("onSelectAction");

                    Logger.log("PublicationNotification::onSelectAction:" + onSelectAction);

                    setNotificationType(obj);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches notification_type case-insensitively, so "Alert" and "ALERT" both give ALERT; a
     * missing or unrecognised value, or a failed read, gives STATUS_BAR.
     */
    private void setNotificationType(JSONObject obj) {
        String type = null;
        try {
            if (obj.has("notification_type"))
                type = obj.getString("notification_type").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (type != null && type.equalsIgnoreCase("alert"))
            mNotificationType = NotificationType.ALERT;
        else if (type != null && type.equalsIgnoreCase("toast"))
            mNotificationType = NotificationType.TOAST;
        else if (type != null && type.equalsIgnoreCase("statusbar"))
            mNotificationType = NotificationType.STATUS_BAR;
        else if (type != null && type.equalsIgnoreCase("push"))
            mNotificationType = NotificationType.PUSH_NOTIFICATION;
        else {
            mNotificationType = NotificationType.STATUS_BAR;
        }

    }

    /**
     * Reads the five values in the order writeToParcel writes them and maps the type number back
     * through fixed cases 0 to 5; any other number becomes STATUS_BAR.
     */
    protected PublicationNotification(Parcel in) {
        Logger.log("Notification_ trying to create notify object from parcel");

        mId = in.readString();
        mNotifyTime = in.readString();
        mNotificationText = in.readString();
        onSelectAction = in.readString();

        int type = in.readInt();

        if (type == 0)
            mNotificationType = NotificationType.TOAST;
        else if (type == 1)
            mNotificationType = NotificationType.ALERT;
        else if (type == 2)
            mNotificationType = NotificationType.STATUS_BAR;
        else if (type == 3)
            mNotificationType = NotificationType.PUSH_NOTIFICATION;
        else if (type == 4)
            mNotificationType = NotificationType.SCHEDULE_UPDATE;
        else if (type == 5)
            mNotificationType = NotificationType.REMOVE_EXPIRED_CONTENT;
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
        dest.writeString(mNotificationText);
        dest.writeString(onSelectAction);
        // The type travels as its ordinal, which the parcel constructor turns back into a
        // constant.
        dest.writeInt(mNotificationType.ordinal());
    }
}
