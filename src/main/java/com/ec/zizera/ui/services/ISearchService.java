package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * The search service provides query capabilities with a server.
 */
@SuppressWarnings("unused")
public interface ISearchService {

	/**
	 * Queries resources from the network.
	 *
	 * @param query
	 *            JSONObject The following attributes are allowed for creation:
	 *            key as String, scope as String, target as String
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack.class
	 */
	void query(JSONObject query, DefaultServiceCallback callback);

	/**
	 * Queries resource attributes from the network.
	 *
	 * @param query
	 *            JSONObject The following attributes are allowed for creation:
	 *            key as String, scope as String, target as String
	 * @param options
	 *            JSONObject The following attributes are allowed for creation:
	 *            id as String
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void query(JSONObject query, JSONObject options,
			DefaultServiceCallback callback);
}
