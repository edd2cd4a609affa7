/*
 * Schedules notifications described by JSON as AlarmManager broadcasts to NotificationReceiver and
 * keeps them in an id-keyed map. Adding parses the JSON into a NotifyObject held in the shared
 * mNotifyObject field and works out the seconds until its start time. Only when that time is in
 * the future does it set a one-shot or repeating alarm and record the object. The order matters:
 * addToHashMap stores whatever mNotifyObject holds at that moment, so the field must be set before
 * scheduling. Removal cancels alarms by the same id-derived request code used when scheduling, and
 * errors are printed and reported as false.
 */
package com.ec.rpc.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class Notifications {
	
	
	private AlarmManager mAlarmManager;

	private NotifyObject mNotifyObject;

	/**
	 * Keyed by id; the first object stored for an id stays until it is removed.
	 */
	private HashMap<String, Object> mNotifyHashMap = new HashMap<String, Object>();

	private Context mContext;

	private static Notifications mNotifications;

	public static final String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private Notifications(Context cxt) {
		mContext = cxt;
		mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Built on first use with the application context.
	 */
	public static Notifications getInstance() {
		if (mNotifications == null) {

			mNotifications = new Notifications(Application.getContext());
		}

		return mNotifications;
	}


	/**
	 * Returns false when data is not a JSON object or when its start time is not in the future.
	 */
	public boolean addNotification(String data) {
        boolean result = false;
        Logger.log("Notification_ addNotification_string_data:" + data);
		JSONObject job;
		try {
			job = new JSONObject(data);
			result = addNotification(job);
        } catch (JSONException e) {
            e.printStackTrace();

		}
        return result;
	}

	public boolean addNotification(JSONObject data) {
        Logger.log("Notification_ addNotification_data:" + data);

		mNotifyObject = new NotifyObject(data.toString());
		return getDifferenceTimeAndAddToNotify();
	}

	/**
	 * data must be a JSON array. Every element is scheduled under the given id, so each alarm
	 * replaces the one before and only the last element's result is returned, while the map keeps
	 * the first element stored for that id.
	 */
	public boolean addNotification(String id, String data) {
        boolean result = false;
        Logger.log("addNotification_data:" + data);
		JSONArray jArray;
		try {
			jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {
				mNotifyObject = new NotifyObject(id, jArray.get(i).toString());
                result = getDifferenceTimeAndAddToNotify();
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
        return result;
	}

	/**
	 * An array returns true once every element is handled. A NotifyObject returns true only when
	 * its end_date has passed; with no end_date or a future one it stays scheduled and false is
	 * returned.
	 */
	public boolean removeNotification(Object data) {
        boolean result = false;
        Logger.log("Notification_ removeNotification_data:" + data);
		try {
			if (data instanceof NotifyObject) {
                Logger.log("Notification_ removeNotification_stopDate:" + ((NotifyObject) data).endDate);
                if (((NotifyObject) data).endDate != null) {
					long diffSeconds = getTimeDifference(((NotifyObject) data).endDate);
                    Logger.log("Notification_ removeNotification_diffSeconds:" + diffSeconds);
					// Example: an end_date 60 seconds ago gives -60, so the alarm and entry go; 60
					// seconds ahead gives 60 and nothing changes.
					if (diffSeconds <= 0) {
						this.remove(((NotifyObject) data).mId, (int) diffSeconds);
						removeFromHashMap((NotifyObject) data);
                        result = true;
					}
				}
			} else {
				// Elements need an "id"; elements whose id is not in the map also need a
				// start_date, else getString throws and the loop stops.
				JSONArray array = (data instanceof String) ? new JSONArray((String) data) : new JSONArray(data);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String id = obj.getString(NotifyObject.ID);
					NotifyObject mNotifyObject = getNotificationById(id);
					if (mNotifyObject != null) {
						long diffSeconds = getTimeDifference(mNotifyObject);
						this.remove(id, (int) diffSeconds);
						removeFromHashMap(mNotifyObject);
					} else {
						String odate = obj.getString(NotifyObject.START_DATE);
						long diffSeconds = getTimeDifference(odate);
						this.remove(id, (int) diffSeconds);
					}

                    Logger.log("Notification_ Notification: Removed notification");
                }
                result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
            result = false;
        } catch (ParseException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
	}

	/**
	 * Matches by request code and receiver class only, so this cancels the alarm pending for the
	 * id.
	 */
	private void remove(String id, int diffSeconds) {
		Intent intent = new Intent(mContext, NotificationReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(mContext, String.valueOf(id).hashCode(), intent,
			PendingIntent.FLAG_CANCEL_CURRENT);

		mAlarmManager.cancel(pi);
		pi.cancel();
        Logger.log("Notification_ Notification is now removed");
	}

	/**
	 * The removal gets the object wrapped in an array. Only the add's result is returned; the
	 * removal outcome is overwritten.
	 */
	public boolean editNotifications(String data) {
        boolean result = false;
        result = removeNotification("[" + data + "]");
        result = addNotification(data);
        return result;
	}

	private NotifyObject getNotificationById(String id) {
		return (NotifyObject) mNotifyHashMap.get(id);
	}

	/**
	 * Stores the difference on the object, so it travels in the parcel, and schedules only for a
	 * positive difference; a start now or in the past returns false with nothing set.
	 */
	private boolean getDifferenceTimeAndAddToNotify() {
        boolean result = false;

		try {

			long diffSeconds = getTimeDifference(mNotifyObject);
			mNotifyObject.mDiffTime = diffSeconds;

            Logger.log("addNotification_diffSeconds:" + diffSeconds);
            if (diffSeconds > 0) {
                result = addToReceiver(mNotifyObject, Math.abs((int) diffSeconds));
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.log("addNotification_ParseException:");
            result = false;
		}
        return result;
	}

	/**
	 * Seconds from now until the object's time. The source is start_date, else onDate, else today
	 * adjusted by day and time. Strings must match yyyy-MM-dd'T'HH:mm:ss'Z' and are parsed as UTC.
	 * Example: now 10:00:00 and start 10:05:00 on the same day gives 300.
	 */
	private long getTimeDifference(Object object) throws ParseException {
		long diff;
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date oDate, cDate;
		if (object instanceof NotifyObject) {

			if (((NotifyObject) object).startDate != null) {
				oDate = df.parse(((NotifyObject) object).startDate);
                Logger.log("getTimeDifference_oDate 1:" + oDate);
			} else if (((NotifyObject) object).onDate != null) {

				oDate = df.parse(((NotifyObject) object).onDate);
                Logger.log("getTimeDifference_oDate 1 1:" + oDate);
			} else {
				oDate = new Date();
				// day sets the day of the current month, in the device's time zone.
				if (((NotifyObject) object).day != null) {
					oDate.setDate(Integer.parseInt(((NotifyObject) object).day));
				}
				if (((NotifyObject) object).time != null) {
					String time = ((NotifyObject) object).time;
					long timeInMilliSeconds = TimeUtils.getTimeInMilliSecond(time);
					oDate.setTime(timeInMilliSeconds);
				}
                Logger.log("getTimeDifference_oDate 2:" + oDate);
            }

        } else {
            // Any other object must be a date string in the same format, or the cast throws.
            oDate = df.parse((String) object);
            Logger.log("getTimeDifference_oDate 3:" + oDate);
        }

        // Formatting and re-parsing drops the milliseconds, so both dates are whole seconds; e.g.
        // now 10:00:00.750 is compared as 10:00:00.
        cDate = df.parse(df.format(Calendar.getInstance().getTime()));
        Logger.log("getTimeDifference_cDate:" + cDate);

        // Negative when the target time has passed.
        diff = (oDate.getTime() - cDate.getTime()) / 1000;

        return diff;
	}


	/**
	 * oSecond is how many seconds from now the first broadcast fires; returns true whenever it
	 * returns normally.
	 */
	private boolean addToReceiver(NotifyObject nObj, int oSecond) {
        Logger.log("addToReceiver_pubId:" + nObj.mId);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, oSecond);
        Logger.log("addToReceiver_cal:" + cal.getTime());
		Intent intent = new Intent(mContext, NotificationReceiver.class);
		// The object rides in the intent as a Parcelable under notifyObj.
		intent.putExtra(NotifyObject.NOTIFYOBJ, nObj);
		// The request code is the id's hash: alarms for different ids stay pending together, and
		// with FLAG_CANCEL_CURRENT a new one for the same id replaces the earlier one.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, String.valueOf(nObj.mId).hashCode(), intent,
			PendingIntent.FLAG_CANCEL_CURRENT);

		// Only an object with start_date, end_date, day and time all set repeats; any other fires
		// once.
		if (nObj.startDate != null && nObj.endDate != null && nObj.day != null && nObj.time != null) {
			long timeInMilliSeconds = 0;
			if (nObj.day != null) {
				// day is read as the number of days between repeats, e.g. "7" gives 7 × 86,400,000
				// = 604,800,000 ms; the 24L literal makes the product long so it does not overflow
				// int.
				long inerval = (Integer.parseInt(nObj.day)) * 24L * 60 * 60 * 1000;
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), inerval, pi);
			} else {
				timeInMilliSeconds = TimeUtils.getTimeInMilliSecond(nObj.time);
                Logger.log("addToReceiver_timeInMilliSeconds:" + timeInMilliSeconds);
				mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timeInMilliSeconds, pi);
			}
		} else {
			// RTC_WAKEUP fires at wall-clock time and wakes the device.
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
		}
		// Stores the mNotifyObject field, not nObj, under nObj's id; the only caller passes that
		// same field.
		addToHashMap(nObj.mId);

		return true;
	}

	/**
	 * Keeps an existing entry: a second add for the same id leaves the first object in the map.
	 */
	private void addToHashMap(String pubId) {
        Logger.log("addToMap_pubId:" + pubId);
		if (mNotifyHashMap.isEmpty()) {
			mNotifyHashMap.put(pubId, mNotifyObject);
		}
		else {
			NotifyObject nObj = (NotifyObject) mNotifyHashMap.get(pubId);
			if (nObj == null) {
				mNotifyHashMap.put(pubId, mNotifyObject);
			}
		}
	}

	private void removeFromHashMap(NotifyObject mNotifyObject) {
		// Removal goes by the object's id, so any object with that id removes the stored entry.
		if (!mNotifyHashMap.isEmpty() && mNotifyHashMap.containsKey(mNotifyObject.mId)) {
			mNotifyHashMap.remove(mNotifyObject.mId);

            Logger.log("Notification: Removed notification from HashMap");
		}
	}

	public HashMap<String, Object> getAllNotification() {
		// Returns the live map itself, or null rather than an empty map.
		return (!mNotifyHashMap.isEmpty()) ? mNotifyHashMap : null;
	}
}
