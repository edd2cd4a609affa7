package com.ec.rpc.notification.parsing;

import android.content.Context;
import android.os.Parcelable;

import com.ec.rpc.app.Application;
import com.ec.rpc.notification.MessageType;
import com.ec.rpc.notification.NotificationType;

/**
 * Fields shared by all notification kinds. Subclasses fill them from JSON and each parcels only
 * its own subset, so unparcelled copies carry these defaults for everything not written.
 */
public abstract class BaseNotification implements Parcelable {

    public String status = "published";
    public NotificationActions mNAction;
    public Context mContext;
    public String onSelectAction = "";
    public String duration = "";

    public String mMainData = "";
    public String mId = "";
    public MessageType mMessageType = MessageType.STATUS_BAR;
    /**
     * Stays TIME unless a subclass parser or parcel read sets another type.
     */
    public NotificationType mNotificationType = NotificationType.TIME;
    public String mNotifyTime = "";
    public String mStopNotifyTime = "";
    public String mNotificationText;
    public String mMessageText = "";
    /**
     * creates an instance of BaseNotification().
     */
    public BaseNotification() {
    }

    /**
     * creates an instance of BaseNotification() with data.
     *
     * @param data string of json object.
     */
    public BaseNotification(String data) {
        mContext = Application.getContext();
        mMainData = data;
    }

    public String getId() {
        return mId;
    }

    public String getNotifyTime() {
        return mNotifyTime;
    }

    /**
     * Returns mNotificationText when it is set, otherwise mMessageText.
     */
    public String getNotificationText() {
        return mNotificationText != null ? mNotificationText : mMessageText;
    }

    public NotificationActions getAction() {
        return mNAction;
    }

    public MessageType getMessageType() {
        return mMessageType;
    }

    public NotificationType getNotificationType() {
        return mNotificationType;
    }

    /**
     * Returns the raw data string, which stays empty unless the data constructor was used.
     */
    public String toString() {
        return mMainData;
    }

    /**
     * Get duration value.
     * @return the duration value as string.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Get the message text.
     * @return messagetext as string.
     */
    public String getmMessageText() {
        return mMessageText;
    }

    /**
     * Get status value.
     * @return the status value as string.
     */
    public String getStatus() {
        return status;
    }
}
