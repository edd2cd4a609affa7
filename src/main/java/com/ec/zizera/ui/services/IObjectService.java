package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * Object store operations. Every method is void and reports its outcome only through the
 * callback's setData or onError, never by return value or thrown exception.
 */
public interface IObjectService {

    /**
     * Options constants
     */
    String OPTIONS_KEY_SCOPE = "scope";
    /**
     * These values are the JSON key names callers must use in option objects. Changing one changes
     * the key that callers have to send.
     */
    String OPTIONS_KEY_STORE = "store";
    String OPTIONS_KEY_LABELS = "labels";
    String OPTIONS_KEY_CACHE = "cacheControl";

	/**
	 * Creates a new entry in the store represented by this model and the scope.
	 *
	 * @param jsonObject
	 *            JSONObject
	 * @param callback
	 *            IServiceCallBack as IServiceCallBack interface
	 */
	void create(JSONObject jsonObject, IServiceCallBack callback);

	/**
	 * The function describes how resources are usually requested:
	 "header", "user", "application" etc.
	 *
	 * @param objectIdentifier
	 *            Object Identifier
	 * @param callback
	 *            IServiceCallBack as IServiceCallBack interface
	 */
	void get(Object objectIdentifier, IServiceCallBack callback);

	/**
	 * This function save the object in the given path.
	 *
	 * @param jsonObject
	 *            JSONObject to save
	 * @param callback
	 *            IServiceCallBack as IServiceCallBack interface
	 */
	void save(JSONObject jsonObject, IServiceCallBack callback);

	/**
	 * Remove the object in the database.
	 *
	 * @param jsonObject
	 *            JSONObject to remove
	 * @param callback
	 *            IServiceCallBack as IServiceCallBack interface
	 */
	void remove(JSONObject jsonObject, IServiceCallBack callback);

	/**
	 * Provides the ability to find an object on the scope and store
	 * specependat on the mentioned find criteria.
	 *
	 * @param findCriteria
	 *            Object Identifier to find Criteria
	 * @param options
	 *            Options to filter
	 * @param callback
	 *            IServiceCallBack as IServiceCallBack interface
	 */
	void find(JSONObject findCriteria, JSONObject options,
			IServiceCallBack callback);

}
