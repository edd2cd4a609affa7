/*
 * Holds a notification's action as a state string plus a JSON params object, built from JSON or
 * restored from a parcel. writeToParcel writes state and then params as text, and the Parcel
 * constructor reads them back in that order.
 */
package com.ec.zizera.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActions implements Parcelable {
	/**
	 * The empty state and empty params defaults stay when the source lacks those keys or fails to
	 * parse.
	 */
	private String state = "";
	private JSONObject params = new JSONObject();

	protected NotificationActions(Parcel in) {

		this.state = in.readString();
		try {
			// If the stored text does not parse, params keeps its empty default from the field
			// initializer.
			this.params = new JSONObject(in.readString());
		} catch (JSONException e) {
		}
	}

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
	 * Each key is optional. A present key of the wrong type throws; the exception is caught, and
	 * that field and any later one keep their defaults.
	 */
	public NotificationActions(@NonNull JSONObject actions) {
		try {
			Logger.log("ZizeraNotification::actionsObj " + actions);
			if (actions.has("state"))
				this.state = actions.getString("state");
			if (actions.has("params"))
				this.params = actions.getJSONObject("params");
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
		dest.writeString(this.state);
		dest.writeString(this.params.toString());
	}

}
