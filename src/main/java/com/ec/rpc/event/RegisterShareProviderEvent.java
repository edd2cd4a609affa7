/*
 * Carries a JSON array of share providers; each getProviders call logs the array's text before
 * returning it.
 */
package com.ec.rpc.event;

import com.ec.rpc.core.log.Logger;

import org.json.JSONArray;

public class RegisterShareProviderEvent {

	JSONArray providers;
	public RegisterShareProviderEvent(JSONArray jsonArray) {
		providers = jsonArray;
	}
	
	public JSONArray getProviders() {
		Logger.log("Share_ : "+providers.toString());
		return providers;
	}
}
