/*
 * Serves the JS bridge's resource calls by passing each one straight to the handler that
 * ResourceFactory.getResource returns for the given url, file or JSON description, and lets that
 * handler report to the callback; no state is kept between calls.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.download.ResourceFactory;

import org.json.JSONObject;

/**
 * Resource provider gives service to provide file to JS bridge.
 */
public class RPCResourceProvider implements ResourceProvider {

	@Override
	public void get(String url, JSONObject options,
				   DefaultProviderCallback callBack) {
			Logger.log("Insdie downloading images::"+url);
		ResourceFactory.getResource(url).
				get(callBack);
	}

	@Override
	public void remove(String file, DefaultProviderCallback callBack) {
		ResourceFactory.getResource(file).remove(callBack);
		
	}

	/**
	 * getContent is the only call that hands options to the factory; get logs the url but does not
	 * read its options.
	 */
	@Override
	public void getContent(String url, JSONObject options,
						  DefaultProviderCallback callBack) {

		ResourceFactory.getResource(url, options).getContent(callBack);
	}

	@Override
	public void downloadResourceSet(JSONObject downloadResource,
			DefaultProviderCallback callBack) {
		Logger.log("getResourceSet images::"+downloadResource);
		ResourceFactory.getResource(downloadResource).
		get(callBack);		
	}

	/**
	 * Takes the same path as downloadResourceSet: the JSON description selects the resource and
	 * its get delivers the result.
	 */
	@Override
	public void downloadResourceSets(JSONObject downloadResource,
			DefaultProviderCallback callBack) {
	Logger.log("getResourceSet images::"+downloadResource);
		ResourceFactory.getResource(downloadResource).
		get(callBack);
	}

	@Override
	public void setExpiry(String file, JSONObject data,
						 DefaultProviderCallback callBack) {
		ResourceFactory.getResource(file).setExpiry(data,callBack);
	}
}
