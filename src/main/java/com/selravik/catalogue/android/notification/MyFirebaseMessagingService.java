/*
 * Handles each incoming FCM message by picking a body text and posting one system notification
 * titled with the app name. Tapping the notification opens BootstrapActivity. The message's
 * "AnotherActivity" data value rides along as an extra, so
 * FCMNotificationProvider.getRefreshedToken can forward it.
 */
package com.selravik.catalogue.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ec.zizera.internal.log.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selravik.catalogue.android.BootstrapActivity;
import com.selravik.catalogue.android.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";

    Bitmap bitmap;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log("remoteMessage: " + remoteMessage.toString());
        Logger.log("remoteMessage From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.log("Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.log("Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // The data key "default" wins over the notification body. For example, data
        // {"default":"Sale"} with notification body "Hi" shows "Sale". If neither is present, the
        // notification shows an empty string.
        String messageBody = "";
        if( remoteMessage.getData().get("default") != null ) {
            messageBody = remoteMessage.getData().get("default");
        }else if (remoteMessage.getNotification() != null) {
            messageBody = remoteMessage.getNotification().getBody();
        }

        // This is null when the data payload lacks the key, and then showNotification adds no
        // extra.
        String TrueOrFalse =  remoteMessage.getData().get("AnotherActivity") ;

        // The field is overwritten on every message, so it only ever holds the latest decoded
        // icon.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.appicon);
        String title = getResources().getString(R.string.app_name);

        showNotification(this, title, messageBody,bitmap,TrueOrFalse);
    }

    /**
     * Shows a notification that opens BootstrapActivity when tapped.
     */
    private void showNotification(Context context, String title, String messageBody, Bitmap image, String TrueOrFalse) {

        Intent i =  new Intent(context.getApplicationContext(), BootstrapActivity.class);
        // CLEAR_TOP reuses a running BootstrapActivity and closes any activities stacked above it
        // in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(TrueOrFalse != null ) {
            i.putExtra("AnotherActivity", TrueOrFalse);
        }
        // The request code is always 0, and FLAG_ONE_SHOT lets the pending intent be sent only
        // once.
        PendingIntent intent = PendingIntent.getActivity(context, 0 /* Request code */, i,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setLargeIcon(image)
                .setSmallIcon(R.mipmap.appicon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(intent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is always 0, so a new message replaces the one already shown instead
        // of adding another.
        nm.notify(0, mBuilder.build());
    }

}
