/*
 * Holds what a status bar notification event needs: its numeric ID, a NotificationActions value, a
 * title and a message, all set in the constructor.
 */
package com.ec.rpc.event;

import android.os.Parcelable;

import com.ec.rpc.notification.parsing.NotificationActions;

public class StatusBarNotificationEvent {

	private long notificationId;
	private NotificationActions action;
	private CharSequence title;
	private CharSequence message;
	/**
	 * Package-private and not set by the constructor; getObject returns whatever is in it.
	 */
	Parcelable mObject;

	public StatusBarNotificationEvent(long notifyId, NotificationActions action, CharSequence title, CharSequence msg ) {
		notificationId = notifyId;
		this.action = action;
		this.title = title;
		this.message = msg;
	}

	public Parcelable getObject() {
		return mObject;
	}

	public long getNotificationId() {
		return notificationId;
	}
	
	public CharSequence getTitle() {
		return title;
	}

	public CharSequence getMessage() {
		return message;
	}

	public NotificationActions getAction() {
		return action;
	}
}
