// Stand-in for Firebase (no Firebase package is served): one received push message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A message read from a bundle: "from" is the sender, "notification.title" and
 * "notification.body" make the notification payload, every other string is data.
 */
public class RemoteMessage {

	public static final String KEY_FROM = "from";
	public static final String KEY_NOTIFICATION_TITLE = "notification.title";
	public static final String KEY_NOTIFICATION_BODY = "notification.body";

	private final String from;
	private final Map<String, String> data = new HashMap<String, String>();
	private final Notification notification;

	public RemoteMessage(Bundle bundle) {
		from = bundle.getString(KEY_FROM);
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String && !key.equals(KEY_FROM) && !key.startsWith("notification.")) {
				data.put(key, (String) value);
			}
		}
		if (bundle.containsKey(KEY_NOTIFICATION_TITLE) || bundle.containsKey(KEY_NOTIFICATION_BODY)) {
			notification = new Notification(bundle.getString(KEY_NOTIFICATION_TITLE), bundle.getString(KEY_NOTIFICATION_BODY));
		} else {
			notification = null;
		}
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	/** Null when the message carries data only. */
	public Notification getNotification() {
		return notification;
	}

	@Override
	public String toString() {
		return "RemoteMessage{from=" + from + ", data=" + data + ", notification=" + notification + "}";
	}

	public static class Notification {
		private final String title;
		private final String body;

		Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getBody() {
			return body;
		}

		@Override
		public String toString() {
			return "{title=" + title + ", body=" + body + "}";
		}
	}
}
