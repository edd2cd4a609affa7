/*
 * Builds a notification from a server JSON object and can carry it across process boundaries as a
 * Parcelable. The JSON constructor fills the base-class fields from the id and status keys and the
 * optional settings, action and type keys, and runs those parsers in a fixed order. A
 * JSONException from a required key stops the remaining steps but is only printed, which leaves a
 * partly filled object. The parcel constructor and writeToParcel must list the same fields in the
 * same order, and status is not part of that sequence.
 */
package com.ec.zizera.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.MessageType;
import com.ec.zizera.notification.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@hide}
 * Basic notification Class
 */
public class ZizeraNotification extends BaseNotification {

    public String localeCode;
    /**
     * Read from settings.duration, and stays 0 when that key is absent.
     */
    public int toastDuration;

    public ZizeraNotification(@NonNull JSONObject data, String localeCode) {
        this.localeCode = localeCode;
        try {

            // id and status are required: if either is missing, getString throws and settings,
            // action and type are never parsed.
            mId = data.getString("id");
            Logger.log("ZizeraNotification::id:" + mId);
            status = data.getString("status");
            if (data.has("settings")) {
                parseSettings(data);
            }
            if (data.has("action")) {

                // The action object is passed whole to NotificationActions, which does its own
                // parsing.
                parseActions(data.getJSONObject("action"));
            }
            // Type parsing runs last and catches its own JSON errors, so a bad type key does not
            // undo the fields set above.
            setNotificationType(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void parseSettings(JSONObject obj) throws JSONException {
        JSONObject setting = obj.getJSONObject("settings");

        // Each setting is optional, and an absent key leaves its field unchanged, so a settings
        // object with only a message leaves mNotifyTime unset.
        if (setting.has("schedule_time")) {
            mNotifyTime = setting.getString("schedule_time");
        }
        if (setting.has("message")) {
            mMessageText = setting.getString("message");
        }

        if (setting.has("duration")) {
            toastDuration = setting.getInt("duration");
        }

        Logger.log("ZizeraNotification::mNotifyTime:" + mNotifyTime);
        Logger.log("ZizeraNotification::mMessageText:" + mMessageText);
        Logger.log("ZizeraNotification::toastDuration:" + toastDuration);
    }

    private void parseActions(JSONObject action) {
        mNAction = new NotificationActions(action);
    }

    private void setNotificationType(JSONObject obj) {
        try {
            // Both types are read only when message_type exists; without it, notification_type is
            // ignored as well.
            if (obj.has("message_type")) {
                String message_type = obj.getString("message_type");
                // Matching ignores case, so "Toast" and "TOAST" both give TOAST; "message" maps to
                // STATUS_BAR, the same result as the fallback.
                if (message_type != null && message_type.equalsIgnoreCase("alert")) {
                    mMessageType = MessageType.ALERT;
                } else if (message_type != null && message_type.equalsIgnoreCase("toast")) {
                    mMessageType = MessageType.TOAST;
                } else if (message_type != null && message_type.equalsIgnoreCase("message")) {
                    mMessageType = MessageType.STATUS_BAR;
                } else if (message_type != null && message_type.equalsIgnoreCase("ok_cancel")) {
                    mMessageType = MessageType.OK_CANCEL;
                } else if (message_type != null && message_type.equalsIgnoreCase("push")) {
                    mMessageType = MessageType.PUSH_NOTIFICATION;
                } else {
                    //empty or unknown message types are shown in the status bar
                    mMessageType = MessageType.STATUS_BAR;
                }

                if (obj.has("notification_type")) {
                    // Only the value "time" is recognised, and any other value leaves
                    // mNotificationType as it was.
                    if ((obj.getString("notification_type")).equalsIgnoreCase("time")) {
                        mNotificationType = NotificationType.TIME;
                    }
                }
                Logger.log("ZizeraNotification::mMessageType:" + mMessageType);
                Logger.log("ZizeraNotification::mNotificationType:" + mNotificationType);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    protected ZizeraNotification(Parcel in) {
        Logger.log("Notification_ trying to create notify object from parcel");
        // Fields are read in exactly the order writeToParcel writes them; the two enums travel as
        // ordinals and are turned back into constants with values()[n].
        mId = in.readString();
        mNotifyTime = in.readString();
        mMessageText = in.readString();
        mNAction = in.readParcelable(getClass().getClassLoader());
        toastDuration = in.readInt();
        mMessageType = MessageType.values()[in.readInt()];
        mNotificationType = NotificationType.values()[in.readInt()];
        localeCode =  in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<ZizeraNotification> CREATOR = new Parcelable.Creator<ZizeraNotification>() {
        @Override
        public ZizeraNotification createFromParcel(Parcel in) {
            return new ZizeraNotification(in);
        }

        @Override
        public ZizeraNotification[] newArray(int size) {
            return new ZizeraNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mNotifyTime);
        dest.writeString(mMessageText);
        dest.writeParcelable(mNAction, 0);
        dest.writeInt(toastDuration);
        dest.writeInt(mMessageType.ordinal());
        dest.writeInt(mNotificationType.ordinal());
        dest.writeString(localeCode);


    }
}
