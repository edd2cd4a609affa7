/*
 * Initializes Firebase against the current activity, reads the FCM token and registers it with the
 * notification service. The token lookup also checks the launching activity's intent for an
 * "AnotherActivity" extra, which MyFirebaseMessagingService puts on notification taps.
 */
package com.selravik.catalogue.android.notification;

import android.app.Activity;
import android.content.Intent;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.NotificationProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selravik.catalogue.android.BootstrapActivity;

public class FCMNotificationProvider extends NotificationProvider {

    @Override
    public void initialize() {
        // Any exception from Firebase setup, the token lookup or registration is caught and only
        // logged, so the caller never sees a failure and no token is registered.
        try {
            FirebaseApp.initializeApp(ZizeraApplication.getActivity());
            // Besides returning the token, this call can start a new activity and finish the
            // current one.
            final String token = getRefreshedToken(ZizeraApplication.getActivity(), BootstrapActivity.class);
            ZizeraApp.Services.getNotificationService().registerToken(token);
        } catch (Exception pException) {
	        Logger.log("Error while initialize the FCM");
        }
    }

    /**
     * Returns the current FCM token. If the activity was started with an "AnotherActivity" extra,
     * its value is forwarded to a new instance of the given class and the activity is finished.
     */
    public String getRefreshedToken(Activity pSourceActivtity, Class<?> pClass) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Logger.log("Init Refreshed token received");
        if (pSourceActivtity.getIntent().getExtras() != null) {
            for (String pKey : pSourceActivtity.getIntent().getExtras().keySet()) {
                String value = pSourceActivtity.getIntent().getExtras().getString(pKey);
                // The extra's value is passed on under the key "value". The loop keeps running
                // after finish(), so later keys are still read.
                if (pKey.equals("AnotherActivity")) {
                    Intent intent = new Intent(pSourceActivtity, pClass);
                    intent.putExtra("value", value);
                    pSourceActivtity.startActivity(intent);
                    pSourceActivtity.finish();
                }
            }
        }
        return token;
    }

}
