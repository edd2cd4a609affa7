// Stand-in for the Facebook SDK 3.x Session (sign-in service; the served 4.x SDK has none): no account can sign in
// here, so every open or permission request is refused and ends in CLOSED_LOGIN_FAILED.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final String applicationId;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;

	Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	public synchronized SessionState getState() {
		return state;
	}

	public synchronized boolean isOpened() {
		return state.isOpened();
	}

	public synchronized List<String> getPermissions() {
		return Collections.unmodifiableList(new ArrayList<String>(permissions));
	}

	void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** The sign-in is refused: the session closes with CLOSED_LOGIN_FAILED and the callbacks hear why. */
	public void openForRead(OpenRequest request) {
		if (request != null) {
			addCallback(request.callback);
		}
		refuse("Facebook sign-in is not available");
	}

	/** Publish permissions can't be granted without a signed-in account: refused the same way. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		refuse("Facebook permissions can't be granted without a signed-in account");
	}

	/** No sign-in activity is ever started, so there is no result to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void refuse(String reason) {
		List<StatusCallback> listeners;
		synchronized (this) {
			state = SessionState.CLOSED_LOGIN_FAILED;
			listeners = new ArrayList<StatusCallback>(callbacks);
		}
		FacebookAuthorizationException error = new FacebookAuthorizationException(reason);
		for (StatusCallback callback : listeners) {
			callback.call(this, SessionState.CLOSED_LOGIN_FAILED, error);
		}
	}

	public static class Builder {
		private String applicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	/** Nothing is asked of anyone here (see requestNewPublishPermissions), so the request keeps no settings. */
	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}
}
