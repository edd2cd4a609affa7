/*
 * Forwards an alarm broadcast to NotificationService. It reads the "time" long and the
 * "TranslationText" string from the incoming intent, stores them again under "newtime" and
 * "TranslationText", and starts the service with them.
 */
package com.selravik.catalogue.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {

    static final String DEBUG_TAG = "AlarmReceiver";

    Long recevier = null;
    Bundle notificationBundle = null;
    String notificationText = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry extras. If "time" is absent, getLong returns 0, and that value is
        // forwarded.
        recevier = intent.getExtras().getLong("time");
        notificationText = intent.getExtras().getString(
                "TranslationText");
        Intent myIntent = new Intent(context, NotificationService.class);
        notificationBundle = new Bundle();
        notificationBundle.putLong("newtime", recevier);
        notificationBundle.putString("TranslationText", notificationText);
        myIntent.putExtras(notificationBundle);
        context.startService(myIntent);
    }
}
