/*
 * Hands JSON messages to NotificationManager. add wraps the message's JSON text in a
 * PublicationNotification, and remove passes that same JSON text.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.notification.NotificationManager;
import com.ec.rpc.notification.parsing.PublicationNotification;

import org.json.JSONObject;

public class RPCAppMessagesProvider implements AppMessagesProvider {

	@Override
	public void add(JSONObject message) {
		NotificationManager.getInstance().addNotification(new PublicationNotification(null,message.toString()));

	}

	@Override
	public void remove(JSONObject message) {
		NotificationManager.getInstance().removeNotification(message.toString());

	}

}
