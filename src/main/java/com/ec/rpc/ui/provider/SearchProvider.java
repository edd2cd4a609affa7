package com.ec.rpc.ui.provider;

import org.json.JSONObject;

/**
 * Search Provider interface to perform search operation from JS Bridge.
 * 
 *
 */
public interface SearchProvider {

	/**
	 * RPCSearchProvider treats this as the three-argument form with null options.
	 */
	void query(JSONObject input, DefaultProviderCallback callBack);

	void query(JSONObject input, JSONObject options,
			DefaultProviderCallback callBack);


}
