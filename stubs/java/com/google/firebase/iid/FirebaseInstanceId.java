// Stand-in for Firebase (no Firebase package is served): the instance id whose token identifies this install for push.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Gives this installation a token, made once and kept in the app's private preferences, so the
 * same token comes back after a restart (no messaging server is reached).
 */
public class FirebaseInstanceId {

	private static final String PREFS = "com.google.firebase.iid.stand-in";
	private static final String KEY_TOKEN = "token";

	private final FirebaseApp app;

	private FirebaseInstanceId(FirebaseApp app) {
		this.app = app;
	}

	/** The id of the default app; throws IllegalStateException before FirebaseApp.initializeApp. */
	public static FirebaseInstanceId getInstance() {
		return new FirebaseInstanceId(FirebaseApp.getInstance());
	}

	public String getToken() {
		SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
