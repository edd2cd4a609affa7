/*
 * Builds an in-app notification from a JSON object and carries it through parcels. The constructor
 * reads the required id and status first. It then reads the optional settings block for schedule
 * time, translated message and toast duration, and the optional action block as a
 * NotificationActions. The message and notification types are read last. writeToParcel and the
 * parcel constructor must keep the same field order; status is not parcelled, so an unparcelled
 * instance reports the default published status.
 */
package com.ec.rpc.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.notification.MessageType;
import com.ec.rpc.notification.NotificationType;
import com.ec.rpc.template.RPCTemplate;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCNotification extends BaseNotification {

    public static final Creator<RPCNotification> CREATOR = new Creator<RPCNotification>() {
        @Override
        public RPCNotification createFromParcel(Parcel in) {
            return new RPCNotification(in);
        }

        @Override
        public RPCNotification[] newArray(int size) {
            return new RPCNotification[size];
        }
    };
    /**
     * Toast duration passed in 'settings' object
     */
    public int toastDuration;
    /**
     * Current language code.
     */
    public String localeCode;
    /**
     * creates an instance of RPCNotification with data and localeCode.
     *
     * @param data       string of json object.
     * @param localeCode desired language code.
     */
    public RPCNotification(@NonNull JSONObject data, String localeCode) {
        this.localeCode = localeCode;
        try {
            // id and status are read with getString, which throws when the key is missing; the
            // catch then skips settings, action and type parsing, leaving their defaults.
            mId = data.getString("id");

            Logger.log("RPCNotification::id:" + mId);

            status = data.getString("status");

            if (data.has("settings"))
                parseSettings(data);

            if (data.has("action"))
                parseActions(data.getJSONObject("action"));

            setNotificationType(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failing read here, such as a non-numeric duration, propagates to the constructor's catch,
     * so the action and types are not parsed either.
     */
    private void parseSettings(JSONObject obj) throws JSONException {
        JSONObject setting = obj.getJSONObject("settings");

        if (setting.has("schedule_time"))
            this.mNotifyTime = setting.getString("schedule_time");

        if (setting.has("message")) {
            this.mMessageText = setting.getString("message");
            // The message is stored already translated for the locale given to the constructor.
            this.mMessageText = RPCTemplate.getTranslatedText(mMessageText, localeCode);
        }
        if (setting.has("duration"))
            this.toastDuration = setting.getInt("duration");

        Logger.log("RPCNotification::mNotifyTime:" + mNotifyTime);
        Logger.log("RPCNotification::mMessageText:" + mMessageText);
        Logger.log("RPCNotification::toastDuration:" + toastDuration);
    }

    private void parseActions(JSONObject action) {
        this.mNAction = new NotificationActions(action);
    }

    /**
     * Types are only read when message_type is present; without it the defaults STATUS_BAR and
     * TIME stay.
     */
    private void setNotificationType(JSONObject obj) {
        String message_type, notification_type;

        try {
            if (obj.has("message_type")) {
                message_type = obj.getString("message_type");
                // Matching is case-insensitive; "message" and any unrecognised value both map to
                // STATUS_BAR.
                if (message_type != null && message_type.equalsIgnoreCase("alert"))
                    this.mMessageType = MessageType.ALERT;
                else if (message_type != null && message_type.equalsIgnoreCase("toast"))
                    this.mMessageType = MessageType.TOAST;
                else if (message_type != null && message_type.equalsIgnoreCase("message"))
                    this.mMessageType = MessageType.STATUS_BAR;
                else if (message_type != null && message_type.equalsIgnoreCase("ok_cancel"))
                    this.mMessageType = MessageType.OK_CANCEL;
                else if (message_type != null && message_type.equalsIgnoreCase("push"))
                    this.mMessageType = MessageType.PUSH_NOTIFICATION;
                else
                    this.mMessageType = MessageType.STATUS_BAR;

                if (obj.has("notification_type")) {
                    notification_type = obj.getString("notification_type");

                    // Only "time" is recognised; any other value leaves the current type, which
                    // defaults to TIME.
                    if (notification_type.equalsIgnoreCase("time"))
                        this.mNotificationType = NotificationType.TIME;
                }

                Logger.log("RPCNotification::mMessageType:" + mMessageType);
                Logger.log("RPCNotification::mNotificationType:" + mNotificationType);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    protected RPCNotification(Parcel in) {
        Logger.log("Notification_ trying to create notify object from parcel");

        mId = in.readString();
        mNotifyTime = in.readString();
        mMessageText = in.readString();

        // mNAction is null when the JSON had no action; writeParcelable and readParcelable carry
        // the null through, and the class loader lets the NotificationActions creator be found.
        mNAction = in.readParcelable(getClass().getClassLoader());

        toastDuration = in.readInt();

        // Ordinals index straight into values(), so both enums must keep the order they had when
        // the parcel was written.
        mMessageType = MessageType.values()[in.readInt()];
        mNotificationType = NotificationType.values()[in.readInt()];

        localeCode = in.readString();
    }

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
