package com.ec.zizera.ui.services.controller;

import com.ec.zizera.exceptions.ZException;

import org.json.JSONObject;

/**
 * Interface for custom computation of response
 * Implementation of this interface can be used add custom field, minus the existing field or change it.
 * 
 */

public interface Compute {

	/**
	 * The returned object replaces the response object for every later field and filter.
	 */
	JSONObject compute(JSONObject customField, JSONObject responseObject) throws ZException;
}
