package com.ec.rpc.ui.provider;

import org.json.JSONObject;

/**
 * Resource Provider interface to perform resource operation from JS Bridge.
 * 
 *
 */
public interface ResourceProvider {

	/**
	 * Download the resource from the given url and provide the local path of the resource to JS bridge.
	 */
	  void get(String url, JSONObject options,
			   DefaultProviderCallback callBack);

	/**
	 * Remove the resource from the local
	 */
	void remove(String file, DefaultProviderCallback callBack);

	void getContent(String url, JSONObject options,
					DefaultProviderCallback callBack);

	/**
	 * Both set downloads take a JSON description of the resources instead of a single url.
	 */
	void downloadResourceSet(JSONObject downloadResource,
			DefaultProviderCallback callBack);

	void downloadResourceSets(JSONObject downloadResource,
			DefaultProviderCallback callBack);

	void setExpiry(String file, JSONObject data,
				   DefaultProviderCallback callBack);

}
