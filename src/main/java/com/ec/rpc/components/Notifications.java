/*
 * Schedules and cancels AlarmManager broadcasts to AlarmReceiver for catalogue go-live, catalogue
 * replacement and custom message notifications. The three public set methods filter JSON records
 * and pass each kept record to an overloaded private setAlarmServices. That method turns a
 * server-clock timestamp into a device-clock alarm time through Settings.serverDate and
 * numberOfdaysToAdd. Every alarm carries a Bundle with catalogueId, languageId, marketId, name and
 * TranslationText, and uses the record id as its PendingIntent request code, so scheduling the
 * same id again replaces the earlier alarm. removeCustomNotifications rebuilds the same
 * PendingIntent for each stored custom notification so that it can be cancelled.
 */
package com.ec.rpc.components;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications {
	/**
	 * mContext supplies the AlarmManager service, and mBaseContext is the context that every
	 * Intent and PendingIntent here is built from.
	 */
	Context mContext;
	Context mBaseContext;

	AlarmManager alarmManager;

	public Notifications(Context mContext, Context mBaseContext) {

		this.mContext = mContext;
		this.mBaseContext = mBaseContext;

		alarmManager = (AlarmManager) this.mContext
				.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Shifts the catalogue's online time by the server clock onto the device clock, then schedules
	 * it. Any parse failure, including a null Settings.serverDate, leaves no alarm and is
	 * logged.
	 */
	private void setAlarmServices(String catalogOnlineDate, int catalogueId,
			int marketId, int languageId, boolean isMain, boolean isReplace,
			String oldCatName) {
		String serverDateString = Settings.serverDate;
		String catalogueDateString = catalogOnlineDate;
		String date = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date serverDate = df.parse(serverDateString);
			Date catalogueDate = df.parse(catalogueDateString);
			// diff is the target time minus the server time in ms. For example, a target 90
			// minutes after server time gives 5,400,000, which makes diffSeconds 5400.
			long diff = catalogueDate.getTime() - serverDate.getTime();

			long diffSeconds = diff / 1000;
			long diffMinutes = diff / (60 * 1000);
			long diffHours = diff / (60 * 60 * 1000);

			// Integer division truncates toward zero, so only targets at least a full day behind
			// server time return here. A target one hour behind gives diffInDays 0 and is still
			// scheduled, one hour before device now.
			long diffInDays = (catalogueDate.getTime() - serverDate.getTime())
					/ (1000 * 60 * 60 * 24);

			if (diffInDays < 0) {
				return;
			}

			// The alarm time is device now plus diffSeconds, so the gap between server time and
			// target is kept even when the device and server clocks disagree.
			date = numberOfdaysToAdd(diffHours, diffMinutes, diffSeconds);

			SimpleDateFormat onLineDateFormate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// parsing and formatting leave the formatter's calendar at the target time
			Date onlneDate = onLineDateFormate.parse(date);
			onLineDateFormate.format(onlneDate);

			Calendar calendar = onLineDateFormate.getCalendar();
			// The round trip goes through a string with seconds precision, so notifivationTime has
			// no millisecond part.
			long notifivationTime = calendar.getTimeInMillis();

			Intent intent = new Intent(this.mBaseContext, AlarmReceiver.class);

			ArrayList<String> addonDatas = ViewManager
					.getGalleryArrayPosById(catalogueId);
			
			Bundle mBundle = new Bundle();
			mBundle.putInt("catalogueId", catalogueId);
			mBundle.putInt("languageId", languageId);
			mBundle.putInt("marketId", marketId);
			// The notification name is the first entry ViewManager returns for this catalogue, or
			// oldCatName when that list is empty.
			mBundle.putString("name", addonDatas.size() > 0 ? addonDatas.get(0) : oldCatName);

			HashMap<String, String> dictParam = new HashMap<String, String>();
			dictParam.put("book_name", oldCatName);
			
			// isReplace takes priority over isMain. The replacement text gets book_name from
			// oldCatName; otherwise main catalogues get LABEL_NOTIFICATION_NEW and all others get
			// LABEL_NOTIFICATION_PUBLICATION.
			if (isReplace) {
				mBundle.putString(
						"TranslationText",
						Dictionary
								.getWord("BOOKSHELF_UPDATE_AVAILABLE",dictParam));
			} else {
				if (!isMain) {
					mBundle.putString("TranslationText", Dictionary
							.getWord("LABEL_NOTIFICATION_PUBLICATION"));
				} else {
					mBundle.putString("TranslationText", Dictionary
							.getWord("LABEL_NOTIFICATION_NEW"));
				}
			}
			intent.putExtras(mBundle);
			// The request code is the catalogue id. PendingIntent matching ignores extras, and
			// with flags 0 an existing match would keep its old Bundle. So the old alarm and
			// PendingIntent are cancelled first, and the next getBroadcast then builds one that
			// carries the new extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					this.mBaseContext, catalogueId, intent, 0);
			this.alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();

			pendingIntent = PendingIntent.getBroadcast(this.mBaseContext,
					catalogueId, intent, 0);
			AlarmManager alarmManager = (AlarmManager) this.mContext
					.getSystemService(Context.ALARM_SERVICE);

			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
			alarmManager.set(AlarmManager.RTC_WAKEUP, notifivationTime,
					pendingIntent);

			if (isReplace) {
				Logger.log("Notifying Replace catalogue on : " + catalogueId
						+ " is : " + catalogOnlineDate
						+ "--" + date + "--"
						+ notifivationTime);
			} else {
				Logger.log("Notifyingcatalogue on : " + catalogueId
						+ " is : " + catalogOnlineDate
						+ "--" + date + "--"
						+ notifivationTime);
			}
		} catch (Exception e) {
			Logger.error("Error in catalogue notification alarm", e);
		}
	}

	/**
	 * Uses the same timing and cancel-then-set steps as the catalogue overload. The Bundle carries
	 * the notification id under catalogueId, zero for the language and market ids, and the
	 * caller's title and message as name and TranslationText.
	 */
	private void setAlarmServices(String notificationOnlineDate,
			int notificationID, String notificationTitle,
			String notificationMessage) {
		String serverDateString = Settings.serverDate;
		String notificationDateString = notificationOnlineDate;
		String date = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date serverDate = df.parse(serverDateString);
			Date notificationDate = df.parse(notificationDateString);
			long diff = notificationDate.getTime() - serverDate.getTime();

			long diffSeconds = diff / 1000;
			long diffMinutes = diff / (60 * 1000);
			long diffHours = diff / (60 * 60 * 1000);

			long diffInDays = (notificationDate.getTime() - serverDate.getTime())
					/ (1000 * 60 * 60 * 24);

			if (diffInDays < 0) {
				return;
			}

			date = numberOfdaysToAdd(diffHours, diffMinutes, diffSeconds);

			SimpleDateFormat onLineDateFormate = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// parsing and formatting leave the formatter's calendar at the target time
			Date onlneDate = onLineDateFormate.parse(date);
			onLineDateFormate.format(onlneDate);

			Calendar calendar = onLineDateFormate.getCalendar();
			long notifivationTime = calendar.getTimeInMillis();

			Intent intent = new Intent(this.mBaseContext, AlarmReceiver.class);

			Bundle mBundle = new Bundle();
			mBundle.putInt("catalogueId", notificationID);
			mBundle.putInt("languageId", 0);
			mBundle.putInt("marketId", 0);
			mBundle.putString("name", notificationTitle);
			mBundle.putString("TranslationText", notificationMessage);

			intent.putExtras(mBundle);
			// notificationID is the request code, and the intent targets the same AlarmReceiver as
			// catalogue alarms, so a custom id equal to a catalogue id matches the same
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
					this.mBaseContext, notificationID, intent, 0);
			this.alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();

			pendingIntent = PendingIntent.getBroadcast(this.mBaseContext,
					notificationID, intent, 0);
			AlarmManager alarmManager = (AlarmManager) this.mContext
					.getSystemService(Context.ALARM_SERVICE);

			alarmManager.set(AlarmManager.RTC_WAKEUP, notifivationTime,
					pendingIntent);

			Logger.log("Notifyingcatalogue on : " + notificationID
					+ " is : " + notificationOnlineDate
					+ "--" + date + "--"
					+ notifivationTime);
			
		} catch (Exception e) {
			Logger.error("Error in custom notification alarm", e);
		}
	}

	/**
	 * Returns device now plus diffSeconds, cast to int, as a yyyy-MM-dd HH:mm:ss string. For
	 * example, diffSeconds 5400 at device time 10:00:00 gives 11:30:00 on the same day.
	 */
	public String numberOfdaysToAdd(long duffHours, long diffMinutes,
			long diffSeconds) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.add(Calendar.SECOND, (int) diffSeconds);
		return df.format(c.getTime());
	}

	public void removeAlarmService() {

	}

	// for catalogues

	public void setNotifications(JSONArray objCatalogues) {

		// isReplace stays false and oldCatName stays empty for every entry here, so each alarm
		// uses either the new-catalogue or the publication text.
		Boolean isMain = false;
		Boolean isReplace = false;
		String oldCatName = "";

		// The try wraps the whole loop, so one bad entry, such as one with a missing key, is
		// logged once and leaves all later entries unscheduled.
		try {
			for (int i = 0; i < objCatalogues.length(); i++) {
				JSONObject object = objCatalogues.optJSONObject(i);

				isMain = false;
				isReplace = false;

				// Only the exact strings "1" and "true" mark a catalogue as main.
				if ("1".equals(object.getString("ismain"))
						|| "true".equals(object.getString("ismain"))) {
					isMain = true;
				} else {
					isMain = false;
				}

				String notification = object.getString("notification_date")
						.toString();
				String offline = object.getString("offline_date").toString();

				// org.json returns a JSON null as the string "null". Such entries get no alarm,
				// and neither do entries whose offline_date Utils.isOffline accepts or whose
				// notification_date Utils.isOnline accepts.
				if (notification.equalsIgnoreCase("null")
						|| offline.equalsIgnoreCase("null")
						|| Utils.isOffline(object.getString("offline_date"))
						|| Utils.isOnline(object.getString("notification_date"))) {
					continue;
				} else {

					this.setAlarmServices(object
							.getString("notification_date"), object
							.getInt("id"), object.getInt("market_id"), object
							.getInt("language_id"), isMain, isReplace,
							oldCatName);

				}
			}
		} catch (Exception e) {
			Logger.error("Error in Notification set ALarams", e);
		}
	}

	public void setReplaceNotifications(JSONArray objGlobal) {

		Boolean isMain = false;
		Boolean isReplace = false;
		int catalogueId = 0;
		String oldCatName = "";
		// The map is keyed by the catalogue_id values in objGlobal, and each value is the id
		// looked up in eccatalogues.Catalogue.
		HashMap<Integer, Integer> replaceCatalogues = ViewManager
				.getReplaceCatalogueDetails();

		for (int i = 0; i < objGlobal.length(); i++) {
			// The try is per entry, so a failing entry is logged and the loop moves on to the next
			// one.
			try {
				JSONObject catalogueData = objGlobal.optJSONObject(i);
				catalogueId = catalogueData.getInt("catalogue_id");

				if (replaceCatalogues.containsKey(catalogueId)) {
					// The name from objGlobal becomes oldCatName, which is the book_name in the
					// update text.
					oldCatName = catalogueData.getString("name");

					JSONArray objOldCat = null;
					objOldCat = BaseModel.objectsForId("eccatalogues.Catalogue",
							replaceCatalogues.get(catalogueId), "id", "id");
					if (objOldCat == null || objOldCat.length() <= 0) {
						continue;
					}
					// From here the looked-up record replaces catalogueData, so its id, dates,
					// market and language drive the alarm.
					catalogueData = objOldCat.optJSONObject(0);
					isReplace = true;

					catalogueId = catalogueData.getInt("id");

					String onlineDate = "";
					// A date equal to the string form of new Date(Long.MAX_VALUE) is treated as an
					// empty string for the Utils checks. The raw online_date is still what goes to
					// setAlarmServices.
					if (catalogueData.has("online_date")
							&& !catalogueData.getString("online_date").equals(new Date(
									Long.MAX_VALUE).toString())) {
						onlineDate = catalogueData.getString("online_date");
					}

					String offlineDate = "";
					if (catalogueData.has("offline_date")
							&& !catalogueData.getString("offline_date").equals(new Date(
									Long.MAX_VALUE).toString())) {
						offlineDate = catalogueData.getString("offline_date");
					}
					if (Utils.isOffline(offlineDate)
							|| Utils.isOnline(onlineDate)) {
						continue;
					} else {
						this.setAlarmServices(catalogueData
								.getString("online_date"), catalogueData
								.getInt("id"), catalogueData
								.getInt("market_id"), catalogueData
								.getInt("language_id"), isMain, isReplace,
								oldCatName);
					}

				}
			} catch (JSONException ex) {
				Logger.error("Error in replace notification", ex);
			} catch (Exception e) {
				Logger.error("Error in replace notification", e);
			}
		}

	}
	
	//Custom Notifications
	public void  setCustomNotifications(JSONArray objNotification, int languageID){
		
		Boolean isNotificationActive = false;
		String notification = "";
		String notificationMessageTitle = "";
		String notificationMessage = "";
		int notificationId =0;
		
		for (int i = 0; i < objNotification.length(); i++) {
		  // Only JSONException is caught per entry; any other exception leaves the method and
		  // skips the remaining entries.
		  try{
		     JSONObject notificationData = objNotification.optJSONObject(i);
		     // Inactive entries are skipped; only "1" or "true" mark an entry as active.
		     if ("1".equals(notificationData.getString("isactive"))
						|| "true".equals(notificationData.getString("isactive"))) {
		    	 isNotificationActive = true;
		    	 
		     }else{
		    	 continue;
		     }
		     
			  if(isNotificationActive){
				 // A language that is JSON null or the string "null" applies to all languages.
				 // Otherwise it must equal languageID as text: with languageID 3, "3" is kept and
				 // "5" is skipped.
				 if(!notificationData.isNull("language") &&  !notificationData.getString("language").equalsIgnoreCase("null") && !notificationData.getString("language").equalsIgnoreCase(languageID+"") ){
					 continue;
				  }
	    	 
		     notification = notificationData.getString("notificationdate").toString();
		     notificationId = notificationData.getInt("id");
		     
		     // Plain messages are shown as stored. Any other messagetype treats the title and
		     // message as Dictionary keys.
		     if(notificationData.getString("messagetype").equalsIgnoreCase("plain")){
		    	 notificationMessageTitle = notificationData.getString("messagetitle");
		    	 notificationMessage = notificationData.getString("message");
		     }else{
		    	 notificationMessageTitle = Dictionary.getWord(notificationData.getString("messagetitle"));
		    	 notificationMessage = Dictionary.getWord(notificationData.getString("message"));
		     }
		     
		     
		     // Entries whose message key is LABEL_NOTIFICATION_PUBLICATION_C15 are never
		     // scheduled. Neither are entries with a null date or entries that the Utils checks
		     // accept.
		     if (notification.equalsIgnoreCase("null")
						||(notificationData.getString("message").equalsIgnoreCase("LABEL_NOTIFICATION_PUBLICATION_C15"))
						|| Utils.isOffline(notification)
						|| Utils.isOnline(notification)) {
						continue;
					} else {

						this.setAlarmServices(notification, notificationId, notificationMessageTitle,  notificationMessage );

					}
			  }
	
		  }catch (JSONException e) {
	        Logger.error("error while set custom notification");
		  }
		}
	}
	
	
	
	
	/**
	 * Cancels the alarm for each Notification row stored for Settings.clientId, whether or not
	 * that alarm was ever scheduled.
	 */
	public void removeCustomNotifications(){
		
		int notificationId = 0;
		String notificationMessageTitle = "";
		String notificationMessage = "";
		
		// One try surrounds the loop, so a JSONException on any row stops cancellation of the
		// remaining rows.
		try{
		
		JsonToDB model = new JsonToDB(
				DbUtil.getModelname("eccatalogues.Notification"), "id");

		Hashtable<String, Integer> params = new Hashtable<String, Integer>();

		params.put("client", Settings.clientId);

		JSONArray objNotification =model.getObjects(params, "id");
		if(objNotification!=null && objNotification.length()>0){
			
			 for (int i = 0; i < objNotification.length(); i++) {
				    
				JSONObject notificationData = objNotification.optJSONObject(i);
				notificationId = notificationData.getInt("id");
				
				Intent intent = new Intent(this.mBaseContext, AlarmReceiver.class);
			     
			     if(notificationData.getString("messagetype").equalsIgnoreCase("plain")){
			    	 notificationMessageTitle = notificationData.getString("messagetitle");
			    	 notificationMessage = notificationData.getString("message");
			     }else{
			    	 notificationMessageTitle = Dictionary.getWord(notificationData.getString("messagetitle"));
			    	 notificationMessage = Dictionary.getWord(notificationData.getString("message"));
			     }
			   
			     // The extras mirror setAlarmServices, but cancel matches on the request code and
			     // the intent target, not on extras, so only the id has to agree.
			     Bundle mBundle = new Bundle();
			     mBundle.putInt("catalogueId", notificationId);
			     mBundle.putInt("languageId", 0);
			     mBundle.putInt("marketId", 0);
			     mBundle.putString("name", notificationMessageTitle);
			     mBundle.putString("TranslationText", notificationMessage);
			     
			     intent.putExtras(mBundle);
			     PendingIntent pendingIntent = PendingIntent.getBroadcast(this.mBaseContext, notificationId, intent, 0);
			     this.alarmManager.cancel(pendingIntent);
			     pendingIntent.cancel();
			     
			       Logger.log("removed custom notification : "
							+ notificationId);
			 }
		}
		
	    }catch (JSONException e) {
	        Logger.error("error while removing custom notifications");
		}	

	}
}
