/*
 * Reads "page" from the JSON payload and dispatches a REFRESH PageLoadEvent for that page.
 */
package com.ec.rpc.event;

import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.ui.provider.EventCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshPageEventCallback implements EventCallback {

	@Override
	public void removeCallback() {
	}

	@Override
	public void invokeCallback(Object data) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(data.toString());
			// If the JSON is unparseable or "page" is missing, the exception is swallowed and
			// nothing is dispatched.
			String pageID = jsonObject.getString("page");
			PageLoadEvent event = new PageLoadEvent(pageID,  PageLoadEvent.EventType.REFRESH);
			AppEventDispatcher.notify(event);
		} catch (JSONException e) {
		}
	}
}
