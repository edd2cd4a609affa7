// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the 4.x sign-in. No account can sign in here, so
// every login is refused at once: each registered callback gets onError.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {

	private static LoginManager instance;

	/** One login callback per callback manager; registering again on a manager replaces its callback. */
	private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks =
			new LinkedHashMap<CallbackManager, FacebookCallback<LoginResult>>();

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbacks.put(callbackManager, callback);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		List<FacebookCallback<LoginResult>> listeners;
		synchronized (this) {
			listeners = new ArrayList<FacebookCallback<LoginResult>>(callbacks.values());
		}
		FacebookAuthorizationException error = new FacebookAuthorizationException(
				"Facebook sign-in is not available: " + permissions + " can't be granted");
		for (FacebookCallback<LoginResult> callback : listeners) {
			callback.onError(error);
		}
	}
}
