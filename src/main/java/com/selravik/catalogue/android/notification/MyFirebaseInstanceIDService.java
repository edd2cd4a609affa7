package com.selravik.catalogue.android.notification;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;

/**
 * Firebase its used to identify the app so that we can sent the push notifications
 */
public class MyFirebaseInstanceIDService extends com.google.firebase.iid.FirebaseInstanceIdService {

    /**
     * Runs when the instance token changes. The new token is registered, then the stored topic
     * list is cleared.
     */
    @Override
    public void onTokenRefresh() {

        // Errors are logged and not rethrown, so a failed refresh leaves the stored topics
        // unchanged.
        try {

            // Initialize the Firebase for this app
            FirebaseApp.initializeApp(this);

            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            // Register the token with the notification service
            ZizeraApp.Services.getNotificationService().registerToken(refreshedToken);

            Logger.log("Refreshed token received");

            // Reset the subscribed topics
            ZizeraPreferences zizeraPreferences = new ZizeraPreferences("user_preferences", MODE_PRIVATE);
            // Stored as an empty JSON array, i.e. "[]".
            UserPreferences.set("subscribedtopics", new JSONArray().toString());

        } catch (Exception E) {
            Logger.log("Error on initializeApp()"+E.getMessage());
        }

    }
}
