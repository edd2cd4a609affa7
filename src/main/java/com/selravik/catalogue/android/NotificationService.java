/*
 * Started service that posts one status-bar notification per start, using the time and text passed
 * as the 'newtime' and 'TranslationText' extras, after calling Home.deleteOtherMarketCatalouges.
 * Tapping the notification opens the dashboard activity class given by BaseApp.
 */
package com.selravik.catalogue.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.controller.Home;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;

/**
 * Service class implementation to push the server notification to android notification bar.
 *
 */
public class NotificationService extends Service {

	String catalogTime = null;
	String serverTime = null;

	private NotificationManager mManager;
	Long time;
	String notificationText = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers only start the service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// Time shown on the notification
			time = intent.getExtras().getLong("newtime");
			// A start intent without extras throws here; the catch below logs it and nothing is
			// posted.
			notificationText=intent.getExtras().getString("TranslationText");
			mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// This is to delete all catalogues servermarket != appmarket
			Home.deleteOtherMarketCatalouges(0);
			Logger.log("Server DateTime : "+Settings.serverDate);
				Intent intent1 = new Intent(getApplicationContext(), BaseApp.getDashboardIntent());				
				Notification notification = new Notification(R.drawable.ikea_icon, notificationText, time);
				// clear the activities above the dashboard
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent across
				// starts.
				PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// Auto-cancel removes the notification once it is tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;	
				// Title, text and tap action, as setLatestEventInfo (gone from the SDK) set them.
				notification.extras.putCharSequence(Notification.EXTRA_TITLE, getApplicationContext().getString(R.string.applicationName));
				notification.extras.putCharSequence(Notification.EXTRA_TEXT, notificationText);
				notification.contentIntent = pendingNotificationIntent;
				// Id 0 makes each start replace the notification shown before.
				mManager.notify(0, notification);				
		} catch (Exception e) {
			Logger.error("Error on Notification Service : ", e);
		}
	}

}
