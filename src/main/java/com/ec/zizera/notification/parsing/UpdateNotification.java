/*
 * Parses a scheduled update notification whose "interval" object gives a start date, end date, day
 * of month and time, and passes it on as a Parcelable. ZizeraAlarmManager recognises this class by
 * its type and builds the alarm date from day and time rather than from the start date. Parcel
 * fields are written and read as id, start, end, day, time, then the type ordinal.
 */
package com.ec.zizera.notification.parsing;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.NotificationType;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotification extends BaseNotification implements Parcelable{
	
	/**
	 * Raw strings from the interval; ZizeraAlarmManager later parses day as a day of month and
	 * time as a clock time.
	 */
	public String day;
	public String time;
	
	public UpdateNotification(){
		
	}
	
	public UpdateNotification(String data) {
       this(null, data);
    }

	/**
	 * An explicit id wins over the JSON "id", which wins over "model". The type becomes
	 * SCHEDULE_UPDATE only when an interval object exists; otherwise it keeps the base default
	 * TIME. A null data string or a JSON error keeps the remaining defaults.
	 */
	public UpdateNotification(String id, String data) {
		// {"id":3,"interval":{"start_date":"2012-10-02","end_date":"2012-10-31","day":"5","time":"17:00"}}
		if(data!=null){
			try {
		        JSONObject obj = new JSONObject(data);
		        if(id!=null){
		        	this.mId = id;
		        }else{
			        if(obj.has("id")){
			        	mId = obj.getString("id");
			        }else if(obj.has("model")){
			        	mId = obj.getString("model");
			        }
		        }
		        Logger.log("UpdateNotificationData::obj:"+obj);
		        // Each interval key is optional, and a missing one keeps its default: "" for the
		        // dates, null for day and time. An empty start date makes getTimeDifference return
		        // -1, so setAlarm schedules nothing.
		        if(obj.has("interval")){
			        JSONObject interval = obj.getJSONObject("interval");
			        if(interval.has("start_date")){
			        	mNotifyTime = interval.getString("start_date");
			        }
			        Logger.log("UpdateNotificationData::startDate:"+mNotifyTime);
			        if(interval.has("end_date")){
			        	mStopNotifyTime = interval.getString("end_date");
			        }
			        Logger.log("UpdateNotificationData::endDate:"+mStopNotifyTime);
			        if(interval.has("day")){
			        	day = interval.getString("day");
			        } 
			        Logger.log("UpdateNotificationData::day:"+day);
			        if(interval.has("time")){
			        	time = interval.getString("time");
			        }
			        Logger.log("UpdateNotificationData::time:"+time);
			        mNotificationType = NotificationType.SCHEDULE_UPDATE;
		        }
	        }catch(JSONException e){
	        	e.printStackTrace();
	        }
		}

	}
	public static final Parcelable.Creator<UpdateNotification> CREATOR = new Parcelable.Creator<UpdateNotification>() {
		public UpdateNotification createFromParcel(Parcel in) {
			return new UpdateNotification(in);
		}

		public UpdateNotification[] newArray(int size) {
			return new UpdateNotification[size];
		}
	};

	/**
	 * Same order as writeToParcel: id, start, end, day, time, then the type ordinal. TIME is read
	 * by its own ordinal; other values outside 0–4 become STATUS_BAR.
	 */
	public UpdateNotification(Parcel source) {
		Logger.log("Notification_ trying to create notify object from parcel");
		mId = source.readString();
		mNotifyTime = source.readString();
		mStopNotifyTime = source.readString();
		day = source.readString();
		time = source.readString();
		int type = source.readInt();
		// The TIME check comes first, so if TIME's ordinal equals one of the codes below, TIME
		// wins.
		if (type == NotificationType.TIME.ordinal()) {
			mNotificationType = NotificationType.TIME;
		} else if (type == 0) {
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

	public String getEndDate() {
		return mStopNotifyTime;
	}

	public String getDay() {
		return day;
	}

	public String getTime() {
		return time;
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
		// Writes the ordinal that the Parcel constructor compares against TIME and its fixed
		// codes.
		dest.writeInt(mNotificationType.ordinal());
	}

	@Override
	public NotificationType getNotificationType() {
		return mNotificationType;
	}

}
