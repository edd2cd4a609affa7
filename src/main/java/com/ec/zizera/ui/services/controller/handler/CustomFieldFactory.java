package com.ec.zizera.ui.services.controller.handler;

import com.ec.zizera.ui.services.controller.Compute;

/**
 * It will return a interface implementation of {@link Compute} which can handle existing set of response object.
 * 
 * 
 *
 */
public class CustomFieldFactory {

	public static final String CUSTOM_FIELD_TYPE_SUBSTITUTE = "substitute";
	public static final String CUSTOM_FIELD_TYPE_DISTANCE = "geolocation:distance";
	public static final String CUSTOM_FIELD_TYPE_TRANSLATION = "translation";
	

	/**
	 * Get the handler which can transform the data.
	 * @param type of custom field
	 * @return Instance of {@link Compute} to compute custom data
	 */
	public static Compute getCustomFieldHandler(String type) {
		// Unknown types and "substitute" return null, which the caller logs and skips. Each call
		// creates a new handler.
		Compute compute = null;
		if (type.equals(CUSTOM_FIELD_TYPE_DISTANCE)) {
			compute = new ComputeDistance();
		} else if (type.equals(CUSTOM_FIELD_TYPE_SUBSTITUTE)) {
			// no handler for substitute fields
		} else if (type.equals(CUSTOM_FIELD_TYPE_TRANSLATION)){
			compute = new TranslateVariables();
		}
		
		return compute;
	}
}
