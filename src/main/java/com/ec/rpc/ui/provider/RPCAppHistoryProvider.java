/*
 * Going back moves the shared AppHistory back one step and then broadcasts the resulting URL as a
 * HistoryCaptureEvent.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.HistoryCaptureEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.history.AppHistory;
import com.ec.rpc.history.RPCUrl;

import org.json.JSONObject;

public class RPCAppHistoryProvider implements AppHistoryProvider {

	@Override
	public void go(int index) {
		

	}

	@Override
	public void back() {
	     RPCUrl url = AppHistory.getInstance().back();
	     // Listeners must receive the URL that back() returns, so the event is sent after the
	     // move.
	     AppEventDispatcher.notify(new HistoryCaptureEvent(url));
	     Logger.log("HISTORY_ back:" + url);

	}

	@Override
	public void forward() {
		

	}

	@Override
	public void pushState(JSONObject customReference, String customTitle, String customUrl) {
		

	}

	@Override
	public void pushState(JSONObject customReference, String customTitle) {
		

	}

	@Override
	public void pushState(String customReference, String customTitle) {
		

	}

	@Override
	public void pushState(String customReference) {
		

	}

	@Override
	public void replaceState(String customReference, String customTitle, String customUrl) {
		

	}

}
