package com.ec.zizera.ui.services.controller;

import org.json.JSONObject;

/**
 * Interface for filtering the resource based on filter option
 * Default implementation of this interface is CompareFilter and can be accessed by using {@link FilterFactory}
 * 
 */
public interface Filter {

	/**
	 * Used for filtering network response.
	 * For any value which is not allowed to access resource, this will return null.
	 * @param filterOption
	 * @param resObject
	 * @return Filtered response
	 */

	JSONObject filter(JSONObject filterOption, JSONObject resObject);
}
