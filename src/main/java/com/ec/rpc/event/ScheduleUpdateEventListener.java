/*
 * For each non-null payload, wraps its text in an UpdateNotification and adds it to the
 * NotificationManager singleton. A null payload only logs an error, and removeCallback does
 * nothing.
 */
package com.ec.rpc.event;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.notification.NotificationManager;
import com.ec.rpc.notification.parsing.UpdateNotification;
import com.ec.rpc.ui.provider.EventCallback;

public class ScheduleUpdateEventListener implements EventCallback {

	@Override
	public void invokeCallback(Object data) {
		Logger.log("Notification_ app.data.schedule_ data is "+data);
		if(data != null){
			NotificationManager.getInstance().addNotification(new UpdateNotification(data.toString()));
		}else{
			Logger.error("app.data.schedule_ data is null");
		}
	}

	@Override
	public void removeCallback() {
	}

}
