/*
 * Carries one parsed notification between the scheduler and the alarm broadcast. It is built from
 * explicit values, from a JSON object, or from a Parcel. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order. An "interval" object makes it a scheduled update
 * with start, end, day and time; otherwise it takes an on-date, text, on-select action and
 * notification type.
 */
package com.ec.rpc.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NotifyObject implements Parcelable {
	
	public static final String MODEL = "model";
	public static final String INTERVAL = "interval";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";
	public static final String SCHEDULED_DAY = "day";
	public static final String SCHEDULED_TIME = "time";
	public static final String ID = "id";
	public static final String MARKETID = "marketId";
	public static final String LANGUAGEID = "languageId";
	public static final String ON_DATE = "onDate";
	public static final String NOTIFICATION_TYPE = "notification_type";
	public static final String NOTIFICATION_TEXT = "notification_text";
	public static final String NOTIFYOBJ = "notifyObj";
	public static final String ON_SELECT_ACTION = "onSelectAction";

        public String marketId;
        public String languageId;
        public String mId;
        public String onDate;
        public String startDate;
        public String endDate;
        public long mDiffTime;
        public String day;
        public String time;
        public String mNotificationText;
        public String onSelectAction;
        public NotificationType mNotificationType;
	
		/**
		 * The first argument goes to marketId and the third to mId; the date is stored as the
		 * start date.
		 */
		public NotifyObject(String mId, String lId, String pid, String oDate, String mNText,
			NotificationType mNType) {
		marketId = mId;
		languageId = lId;
		this.mId = pid;
		startDate = oDate;
		mNotificationText = mNText;
		mNotificationType = mNType;
	}

	/**
	 * No id override, so the id comes from the JSON itself.
	 */
	public NotifyObject(String data) {
        this(null, data);
	}

    /**
     * A non-null compId overrides any id in the JSON, then a top-level "id", then "model". Other
     * keys are detected by substring search over the whole serialized object; a JSONException
     * ends parsing and leaves later fields null.
     */
    public NotifyObject(String compId, String data) {

		JSONObject obj;
        try {
			obj = new JSONObject(data);
            // Example: {"id":"a","notification_text":"see marketId"} passes this check,
            // getString("marketId") throws, and id, text and type all stay null.
            if (obj.toString().contains(NotifyObject.MARKETID)) {
				marketId = obj.getString(MARKETID);
			}
            if (obj.toString().contains(NotifyObject.LANGUAGEID)) {
				languageId = obj.getString(LANGUAGEID);
			}
            if (compId != null) {
                mId = compId;

            } else if (obj.has(ID)) {
				mId = obj.getString(ID);
            } else if (obj.toString().contains(NotifyObject.MODEL)) {
				mId = obj.getString(MODEL);
			}

            // An interval makes the object a SCHEDULE_UPDATE and skips onDate, text, on-select
            // action and type altogether.
            if (obj.toString().contains(NotifyObject.INTERVAL)) {

				JSONObject interval = obj.getJSONObject(INTERVAL);
				if (interval.toString().contains(START_DATE)) {
					startDate = interval.getString(START_DATE);
                }
				if (interval.toString().contains(END_DATE)) {
					endDate = interval.getString(END_DATE);
                }
				if (interval.toString().contains(SCHEDULED_DAY)) {
					day = interval.getString(SCHEDULED_DAY);
                }
				if (interval.toString().contains(SCHEDULED_TIME)) {
					time = interval.getString(SCHEDULED_TIME);
                }

                mNotificationType = NotificationType.SCHEDULE_UPDATE;
            } else {
                if (obj.toString().contains(NotifyObject.ON_DATE)) {
                    onDate = obj.getString(ON_DATE);
                }

                if (obj.toString().contains(NOTIFICATION_TEXT)) {
					mNotificationText = obj.getString(NOTIFICATION_TEXT);
				}

                if (obj.toString().contains(ON_SELECT_ACTION)) {
					onSelectAction = obj.getString(ON_SELECT_ACTION);
				}

                if (obj.toString().contains(NOTIFICATION_TYPE)) {

					// Sets mNotificationType; with no notification_type key the field stays null.
					getNotificationType(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();

            Logger.log("ERROR:: in NotifyObject");
        }
	}

    /**
     * Matching ignores case, so "Alert" and "ALERT" both give ALERT; "statusbar" is written
     * without an underscore, and any other or unreadable value also gives STATUS_BAR.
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

    /**
     * Reads in exactly the order writeToParcel writes; a change to one must be matched in the
     * other.
     */
    public NotifyObject(Parcel in) {
        Logger.log("Notification_ trying to create notify object from parcel");
		marketId = in.readString();
		languageId = in.readString();
		mId = in.readString();
		onDate = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		mDiffTime = in.readLong();
		day = in.readString();
		time = in.readString();
		mNotificationText = in.readString();
		onSelectAction = in.readString();
		int type = in.readInt();
		// Codes match NotificationType ordinals TOAST 0 through SCHEDULE_UPDATE 4; higher ordinals
		// such as REMOVE_EXPIRED_CONTENT (5), and -1, all come back as STATUS_BAR.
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
        else
            mNotificationType = NotificationType.STATUS_BAR;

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
				// The JSON constructor leaves mNotificationType null when there is no interval and
				// no notification_type; that is written as -1 and reads back as STATUS_BAR.
				dest.writeInt(mNotificationType != null ? mNotificationType.ordinal() : -1);
	}
	
	 /**
	  * Required by Parcelable to rebuild objects from a parcel and to make arrays of them.
	  */
	 public static final Parcelable.Creator<NotifyObject> CREATOR
	   = new Parcelable.Creator<NotifyObject>() {
		@Override
		public NotifyObject createFromParcel(Parcel source) {
			return new NotifyObject(source);
		}
		@Override
		public NotifyObject[] newArray(int size) {
			return new NotifyObject[size];
		}
	};

}
