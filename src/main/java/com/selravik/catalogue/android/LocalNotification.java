/*
 * Posts a local status-bar notification for each AddonNotification row whose valid_from month,
 * day, hour and minute equal the current time; the year is ignored. callNotification loads the
 * rows, fills two parallel lists of message and start time, then compares each start time with the
 * clock.
 */
package com.selravik.catalogue.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalNotification
{
	NotificationManager notifyManage;
	/**
	 * Parallel to fromDate: entry i of each list comes from the same row. Being fields, both keep
	 * growing if callNotification runs twice on one instance.
	 */
	ArrayList notificationMessage = new ArrayList();
	ArrayList<String> fromDate = new ArrayList<String>();
	Intent intentjump = null;
	long[] vibrate = { 0, 100,200,300};
	Context cntx;
	String dateFormat = "dd-MM-yyyy HH:mm:ss";
	Calendar cdl = null;

	public LocalNotification(Context cnt)
	{
		cntx = cnt;
		// Tapping a posted notification relaunches the app through this launch intent.
		intentjump = cnt.getPackageManager().getLaunchIntentForPackage(cnt.getPackageName());
	}

	public void callNotification()
	{
		JSONArray dataNotification = null;

		try
		{
			dataNotification = BaseModel.objects("eccatalogues.AddonNotification");
		}
		catch (Exception e)
		{
			Logger.log("Error in dataNotification value");
			// If the rows cannot be read, nothing is posted.
			return;
		}
		int vCount = 0;

		for(int i=0;i<dataNotification.length();i++)
		{
			JSONObject notificationDefinition = dataNotification.optJSONObject(i);
			notificationMessage.add(notificationDefinition.optString("message"));
			fromDate.add(notificationDefinition.optString("valid_from"));

			vCount++;
		}
		@SuppressWarnings("deprecation")
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		cdl = Calendar.getInstance();
		String currentDate = sdf.format(cdl.getTime());
		Date currentDateTime = null;
		try
		{
			// Formatting and then parsing the time drops the milliseconds; only day, month, hour
			// and minute are read from it later.
			currentDateTime = sdf.parse(currentDate);
		}
		catch (ParseException e)
		{
			Logger.log("Current Date Time Parse Exception");
		}
		notifyManage = (NotificationManager) cntx.getSystemService(Context.NOTIFICATION_SERVICE);
		for(int iCnt=0; iCnt<fromDate.size(); iCnt++)

		{
			String date="";
			String[] dateArray = null;
			int hr = 0;
			int min = 0;
			int dbDay = 0, sysDay = 0,dbMonth=0,sysMonth=0;
			try
			{
				date = fromDate.get(iCnt);
				// The third part after splitting on '-' is read as 'dd HH:mm:ss': day at
				// characters 0-2, hour at 3-5, minute at 6-8.
				dateArray = date.split("-");
				dbDay = Integer.parseInt(dateArray[2].substring(0, 2));
				dbMonth = Integer.parseInt(dateArray[1]);
				sysDay = currentDateTime.getDate();
				sysMonth = currentDateTime.getMonth()+1;
				Logger.trace(dbMonth+"--"+sysMonth);
				hr = Integer.parseInt(dateArray[2].substring(3, 5));
				min = Integer.parseInt(dateArray[2].substring(6, 8));
			}
			catch(NumberFormatException e)
			{
				try
				{
					// Handles a one-digit hour: for the third part '17 9:30:00', characters 3-5
					// give '9:', which fails above, so the colons are stripped to give hour 9 and
					// minute 30 from 5-7.
					hr = Integer.parseInt(dateArray[2].substring(3, 5).replace(":", ""));
					min = Integer.parseInt(dateArray[2].substring(5, 7).replace(":", ""));
				}
				catch(RuntimeException e2)
				{
					continue;
				}

			}
			catch(IndexOutOfBoundsException e)
			{
				// Too few '-' parts or a short third part skips the entry.
				continue;
			}

			Logger.trace(dbDay+"=="+sysDay+"&&"+hr+"=="+currentDateTime.getHours());
			if(dbMonth==sysMonth && dbDay == sysDay && hr == currentDateTime.getHours() )
			{
				Logger.error(String.format("%s","i am in first if cond"));
				Logger.trace(currentDateTime.getMinutes()+"<"+min);
				if(currentDateTime.getMinutes() ==min)
				{
						Logger.error(String.format("%s","i am in second if cond"));
						Notification notification = new Notification(R.drawable.icon ,(String)notificationMessage.get(iCnt),System.currentTimeMillis());
						// Title, text and tap action, as setLatestEventInfo (gone from the SDK) set them.
						notification.extras.putCharSequence(Notification.EXTRA_TITLE, "Example Notification");
						notification.extras.putCharSequence(Notification.EXTRA_TEXT, (String)notificationMessage.get(iCnt));
						notification.contentIntent = PendingIntent.getActivity(cntx,0,intentjump,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						notification.vibrate = vibrate;
						// Fixed id 0 makes each match replace the notification shown before it.
						notifyManage.notify(0, notification);
					}


			}

		}

	}
}
