/*
 * Shared state and getters for parsed notifications; subclasses fill the fields from JSON and
 * supply the Parcelable methods.
 */
package com.ec.zizera.notification.parsing;

import android.content.Context;
import android.os.Parcelable;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.notification.MessageType;
import com.ec.zizera.notification.NotificationType;

public abstract class BaseNotification implements Parcelable {
	
	public String mMainData = "";
	/**
	 * These defaults apply until a subclass parser overrides them; TIME stays in place when no
	 * type is parsed.
	 */
	public NotificationType mNotificationType = NotificationType.TIME;
	public MessageType mMessageType = MessageType.STATUS_BAR;
	public String mNotifyTime = "";
	public String mStopNotifyTime = "";
	public String mMessageText = "";
	public NotificationActions mNAction;
	public String mNotificationText;
	public Context mContext;
	public String status = "published";
	public String onSelectAction = "";
	public String mId = "";
	public String duration = "";
	
	public BaseNotification() {
		
	}
	
	/**
	 * Only this constructor sets mMainData and mContext; the no-argument one leaves mContext null
	 * and mMainData empty.
	 */
	public BaseNotification(String data) {
		mContext = ZizeraApplication.getContext();
		mMainData = data;
	}
	
	public String getId() {
		return mId;
	}
	
	public String getNotifyTime() {
		return mNotifyTime;
	}
	
	public String getNotificationText() {
		// Falls back to mMessageText only when mNotificationText is null, not when it is empty.
		return mNotificationText != null ? mNotificationText : mMessageText;
	}
	
	public NotificationActions getAction() {
		return mNAction;
	}
	
	public MessageType getMessageType() {
		return mMessageType;
	}
	
	public NotificationType getNotificationType() {
		return mNotificationType;
	}
	
	/**
	 * Returns the raw input string, which is empty unless the data constructor was used.
	 */
	public String toString() {
		return mMainData;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public String getmMessageText() {
		return mMessageText;
	}
	
	public String getStatus() {
		return status;
	}
}
