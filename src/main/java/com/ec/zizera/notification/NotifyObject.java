/*
 * Holds one notification parsed from a JSON string and passes it between Android components as a
 * Parcelable. The JSON constructor fills either the schedule fields from an "interval" object or
 * the one-shot fields (date, text, action, type). getNotificationType turns the type string into a
 * NotificationType. writeToParcel and the Parcel constructor must keep the same field order:
 * marketId, languageId, id, onDate, startDate, endDate, mDiffTime, day, time, text, action, then
 * an int type code.
 */
package com.ec.zizera.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NotifyObject implements Parcelable {

	/**
	 * JSON keys read by the string constructor. START_DATE, END_DATE, SCHEDULED_DAY and
	 * SCHEDULED_TIME are looked up inside the "interval" object, and the rest at top level.
	 */
	public static final String MARKETID = "marketId";
	public static final String LANGUAGEID = "languageId";
	public static final String ID = "id";
	public static final String MODEL = "model";
	public static final String ON_DATE = "onDate";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";
	
	public String mId;
	public String marketId;
	public String languageId;
	public String onSelectAction;
	public String mNotificationText;

	public String startDate;

	public String endDate;
	public static final String NOTIFICATION_TEXT = "notification_text";
	public String onDate;
	/**
	 * Set only when read from a parcel; none of the constructors shown here computes it.
	 */
	public long mDiffTime;
	public static final String INTERVAL = "interval";
	public static final String SCHEDULED_DAY = "day";
	public static final String SCHEDULED_TIME = "time";
	public static final String NOTIFICATION_TYPE = "notification_type";
	public static final String ON_SELECT_ACTION = "onSelectAction";

	public NotificationType mNotificationType;
	public String day;
	public String time;
	public static final String NOTIFYOBJ = "notifyObj";
	/**
	 * Android rebuilds instances through this creator, which hands the parcel to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<NotifyObject> CREATOR = new Parcelable.Creator<NotifyObject>() {
		public NotifyObject createFromParcel(Parcel in) {
			return new NotifyObject(in);
		}

		public NotifyObject[] newArray(int size) {
			return new NotifyObject[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value.
	 */
	public NotifyObject(Parcel source) {
		Logger.log("Notification_ trying to create notify object from parcel");
		marketId = source.readString();
		languageId = source.readString();
		mId = source.readString();
		onDate = source.readString();
		startDate = source.readString();
		endDate = source.readString();
		mDiffTime = source.readLong();
		day = source.readString();
		time = source.readString();
		mNotificationText = source.readString();
		onSelectAction = source.readString();
		// Int codes 0 to 4 map to the types below, and any other code falls back to STATUS_BAR.
		int type = source.readInt();
		if (type == 0) {
			mNotificationType = NotificationType.TOAST;
		} else if (type == 1) {
			mNotificationType = NotificationType.ALERT;
		} else if (type == 2) {
			mNotificationType = NotificationType.STATUS_BAR;
		} else if (type == 3) {
			mNotificationType = NotificationType.PUSH_NOTIFICATION;
		} else if (type == 4) {
			mNotificationType = NotificationType.SCHEDULE_UPDATE;
		} else {
			mNotificationType = NotificationType.STATUS_BAR;

		}

	}

	/**
	 * The date argument is stored in startDate, so onDate stays null; onSelectAction, endDate, day
	 * and time are also left null.
	 */
	public NotifyObject(String marketId, String languageId, String id, String onDate, String text, NotificationType type) {
		this.marketId = marketId;
		this.languageId = languageId;
		this.mId = id;
		this.startDate = onDate;
		this.mNotificationText = text;
		this.mNotificationType = type;
	}

	public NotifyObject(String data) {
		this(null, data);
	}

	/**
	 * An explicit id wins over the JSON "id", which wins over "model". When an "interval" object
	 * is present, the type becomes SCHEDULE_UPDATE and onDate, text and action are not read;
	 * otherwise those three and the type are read. A malformed string or a failing getter is
	 * logged, and the fields set so far are kept.
	 */
	public NotifyObject(String id, String data) {
		// {"marketId":27,"languageId":19,"id":66,"onDate":"2013-02-14","onSelectAction":"changeUserInterface","notification_text":"Este anuncio de teste e um anuncio de teste para o 19
		// produto","notification_type":"statusbar"}
		try {
			JSONObject obj = new JSONObject(data);
			// Presence is tested by a substring search on obj.toString() rather than obj.has; only
			// the ID lookup uses has.
			if (obj.toString().contains(MARKETID)) {
				marketId = obj.getString(MARKETID);
			}
			if (obj.toString().contains(LANGUAGEID)) {
				languageId = obj.getString(LANGUAGEID);
			}
			if (id != null) {
				mId = id;
			} else if (obj.has(ID)) {
				mId = obj.getString(ID);
			} else if (obj.toString().contains(MODEL)) {
				mId = obj.getString(MODEL);
			}
			if (obj.toString().contains(INTERVAL)) {
				JSONObject interval = obj.getJSONObject(INTERVAL);
				if (interval.toString().contains(START_DATE)) {
					this.startDate = interval.getString(START_DATE);
				}
				if (interval.toString().contains(END_DATE)) {
					this.endDate = interval.getString(END_DATE);
				}
				if (interval.toString().contains(SCHEDULED_DAY)) {
					this.day = interval.getString(SCHEDULED_DAY);
				}
				if (interval.toString().contains(SCHEDULED_TIME)) {
					this.time = interval.getString(SCHEDULED_TIME);
				}
				mNotificationType = NotificationType.SCHEDULE_UPDATE;

			} else {
				if (obj.toString().contains(ON_DATE)) {
					onDate = obj.getString(ON_DATE);
				}
				if (obj.toString().contains(NOTIFICATION_TEXT)) {
					mNotificationText = obj.getString(NOTIFICATION_TEXT);
				}
				if (obj.toString().contains(ON_SELECT_ACTION)) {
					onSelectAction = obj.getString(ON_SELECT_ACTION);
				}
				if (obj.toString().contains(NOTIFICATION_TYPE)) {
					getNotificationType(obj);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			Logger.log("ERROR:: in NotifyObject");
		}

	}

	/**
	 * Matches the type string case-insensitively: "alert", "toast", "statusbar" and "push" map to
	 * their types, and anything else, or a failed read, gives STATUS_BAR. SCHEDULE_UPDATE is never
	 * chosen here; it comes only from the interval branch of the constructor.
	 */
	private void getNotificationType(JSONObject obj) {
		String type = null;
		try {
			type = obj.getString(NOTIFICATION_TYPE).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (type != null && type.equalsIgnoreCase("alert")) {
			mNotificationType = NotificationType.ALERT;
		} else if (type != null && type.equalsIgnoreCase("toast")) {
			mNotificationType = NotificationType.TOAST;
		} else if (type != null && type.equalsIgnoreCase("statusbar")) {
			mNotificationType = NotificationType.STATUS_BAR;
		} else if (type != null && type.equalsIgnoreCase("push")) {
			mNotificationType = NotificationType.PUSH_NOTIFICATION;
		} else {
			mNotificationType = NotificationType.STATUS_BAR;
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(marketId);
		dest.writeString(languageId);
		dest.writeString(mId);
		dest.writeString(onDate);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeLong(mDiffTime);
		dest.writeString(day);
		dest.writeString(time);
		dest.writeString(mNotificationText);
		dest.writeString(onSelectAction);
		// Read back by the int mapping in the Parcel constructor; a null type is written as -1 and
		// reads back as STATUS_BAR.
		dest.writeInt(mNotificationType != null ? mNotificationType.ordinal() : -1);
	}
}
