/*
 * Turns an alarm broadcast into a status-bar notification built from the catalogue, language and
 * market ids and the name and message text in its extras. Tapping the notification starts
 * InitActivity in a fresh task carrying those three ids. The catalogue id serves as both the
 * PendingIntent request code and the notification id. A later alarm for the same catalogue
 * therefore replaces its notification and updates the extras, while different catalogues get
 * separate notifications.
 */
package com.ec.rpc.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.InitActivity;
import com.selravik.catalogue.android.R;

/**
 * This class is responsible to popup the Notification on Status Bar
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Missing int extras read as 0, so all such alarms share notification id 0.
		int catalogueId = intent.getExtras().getInt("catalogueId");
		int languageId = intent.getExtras().getInt("languageId");
		int marketId = intent.getExtras().getInt("marketId");
		String catalogueName = intent.getExtras().getString("name");
		String notificationMessage = intent.getExtras().getString("TranslationText");

		Logger.log("Notifi : " + catalogueId + "-" + catalogueName + " - " + notificationMessage);

		int icon = R.drawable.ikea_icon;
		long when = System.currentTimeMillis();

		// Create the Manager Object
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping on notification
		Intent notifyIntent = new Intent(context, InitActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putInt("catalogueId", catalogueId);
		mBundle.putInt("languageId", languageId);
		mBundle.putInt("marketId", marketId);
		// NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK removes
		// any existing task so InitActivity starts from scratch.
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notifyIntent.putExtras(mBundle);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// catalogue id, so a tap always carries the newest ids.
		PendingIntent contentIntent = PendingIntent.getActivity(context, catalogueId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// NotificationCompat builder is being instantiated
		NotificationCompat.Builder mNotifyBuilder;

		mNotifyBuilder = new NotificationCompat.Builder(context).setContentTitle(catalogueName).setContentText(notificationMessage).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true).setWhen(when).setContentIntent(contentIntent).setDeleteIntent(PendingIntent.getBroadcast(context, 0, new Intent(notifyIntent), 0)).setSmallIcon(icon);

		Notification notification = mNotifyBuilder.build();

		// Sets the same auto-cancel behaviour as setAutoCancel, so the notification disappears
		// when tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Pass the Notification to the NotificationManager:
		nm.notify(catalogueId, notification);

	}
}
