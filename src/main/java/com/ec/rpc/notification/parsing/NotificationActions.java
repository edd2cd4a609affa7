/*
 * Holds the state string and params object of a notification's action, read from JSON and carried
 * through parcels as two strings.
 */
package com.ec.rpc.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ec.rpc.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActions implements Parcelable {

    public static final Creator<NotificationActions> CREATOR = new Creator<NotificationActions>() {
        @Override
        public NotificationActions createFromParcel(Parcel in) {
            return new NotificationActions(in);
        }

        @Override
        public NotificationActions[] newArray(int size) {
            return new NotificationActions[size];
        }
    };
    /**
     * Missing keys leave these defaults, an empty state and an empty params object.
     */
    private String state = "";
    private JSONObject params = new JSONObject();

    /**
     * Reads in the order writeToParcel writes; params travel as JSON text, and unparsable text
     * leaves the empty default.
     */
    protected NotificationActions(Parcel in) {
        state = in.readString();
        try {
            params = new JSONObject(in.readString());
        } catch (JSONException e) {
        }
    }

    public NotificationActions(@NonNull JSONObject actions) {
        // A JSONException keeps whatever was read before it, for example a state read before a
        // params value that is not an object.
        try {
            Logger.log("RPCNotification::actionsObj " + actions);

            if (actions.has("state"))
                state = actions.getString("state");

            if (actions.has("params"))
                params = actions.getJSONObject("params");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getState() {
        return state;
    }

    public JSONObject getParams() {
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state);
        dest.writeString(params.toString());
    }


}
