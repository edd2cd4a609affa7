/*
 * Turns a JSON callback payload into an OPEN PageLoadEvent and dispatches it. The page comes from
 * "page", or else from looking up "state" in StateHandler's state map, with "subState" as the
 * fragment; an optional "params" object travels with the event. Unless the store-build flag is set
 * and the params' "url" domain is on the block list, a history entry is pushed and the event is
 * notified. JSON errors are logged and dropped.
 */
package com.ec.rpc.event;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.history.AppHistory;
import com.ec.rpc.history.RPCUrl;
import com.ec.rpc.state.StateHandler;
import com.ec.rpc.ui.provider.EventCallback;
import com.ec.rpc.util.URLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchPageEventCallback implements EventCallback{

	@Override
	public void removeCallback() {
	}

	@Override
	public void invokeCallback(Object data) {
		Logger.log("Inside invokeCallback "+data);
		try {
			// data must be non-null; a null would throw NullPointerException here, which the
			// JSONException catch does not handle.
			JSONObject jsonObject = new JSONObject(data.toString());
			String pageID = "";
			String frag = "";
			if(jsonObject.has("page"))
				pageID = jsonObject.getString("page");
			else{
				// With no "page", "state" is required; if it is missing, getString throws and the
				// catch logs it.
				String state = jsonObject.getString("state");
				StateHandler.StateConfig stateConfig = StateHandler.getStateMap().get(state);
				// An unknown state returns here, before any history push or dispatch.
				if(stateConfig == null){
					Logger.log("Unknown state "+state);
					return;
				}
				pageID = stateConfig.getPageID();
				// "subState" is only read in this branch, so a "page" payload always leaves frag
				// empty.
				if(jsonObject.has("subState"))
					frag = jsonObject.getString("subState");
			}
			
			JSONObject jsonParams = null;
			if(jsonObject.has("params"))
				jsonParams = jsonObject.getJSONObject("params");						
			// History is pushed before the China-store check, and only when that check lets the
			// event through.
			if(!Settings.isChinaStoreBuild || jsonParams == null || !jsonParams.has("url")
					|| !URLUtils.isDomainListed(jsonParams.getString("url"), Settings.BLOCK_LIST))
				AppHistory.getInstance().push(new RPCUrl(true, pageID));
			PageLoadEvent event = null;
			// Example: {"page":"home"} has no params, so it becomes PageLoadEvent("home", data,
			// OPEN) and its fragment stays null.
			if(jsonParams == null){
				event = new PageLoadEvent(pageID, data, PageLoadEvent.EventType.OPEN);
			}
			else if(jsonParams !=null && data != null)
				event = new PageLoadEvent(pageID, frag, jsonParams,data, PageLoadEvent.EventType.OPEN);
			else {
				event = new PageLoadEvent(pageID, frag, jsonParams, PageLoadEvent.EventType.OPEN);
			}
			if(!Settings.isChinaStoreBuild){
				AppEventDispatcher.notify(event);
			}else{
			
				// In the store build, dispatch is skipped only when params has a "url" whose
				// domain is on the block list, which matches the history condition above.
				if(jsonParams != null){
					if(jsonParams.has("url")){
						if(jsonParams.has("url") && jsonParams.getString("url") != null)
						{					
							if(!URLUtils.isDomainListed(jsonParams.getString("url"), Settings.BLOCK_LIST))
								AppEventDispatcher.notify(event);
						}
					}else{
						AppEventDispatcher.notify(event);
					}
				}else{
					AppEventDispatcher.notify(event);
				}
			}			
			
		} catch (JSONException e) {
			Logger.error(e);
		}
	}
}
