package com.ec.zizera.ui.services.controller;

import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.customfilters.FilterFactory;
import com.ec.zizera.ui.services.controller.handler.CustomFieldFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handle data transformation before it goes as response.
 * It can be used to
 * <ul>
 * <li> Add new field to existing response</li>
 * <li> Filter existing data based on custom filters (like filter non-supported resource)</li>
 * <li> Remove redundant fields</li>
 * <li> Do computation on values</li>
 * </ul>
 * 
 *
 */

public class CustomFieldController {

	public static final String CUSTOM_FIELDS = "customFields";
	public static final String CUSTOM_FILTERS = "customFilters";
	public static final String CUSTOM_FIELD_TYPE = "type";


	/**
	 * Returns the response unchanged when options hold neither key, or when options or response
	 * fail to parse. The response must be a JSON array text. A ZException from a handler is not
	 * caught and propagates.
	 */
	public static String transform(JSONObject options, String response) throws ZException {
		try {
			JSONArray customFields = null;
			JSONObject customFilters = null;
			if (options.has(CUSTOM_FIELDS)) {
				customFields = options.getJSONArray(CUSTOM_FIELDS);
			}
			if (options.has(CUSTOM_FILTERS)) {
				customFilters = options.getJSONObject(CUSTOM_FILTERS);
			}


			if (customFields != null || customFilters != null) {
				// computed result set
				JSONArray computedResponse = new JSONArray();

				// response in json array
				JSONArray responseArray = new JSONArray(response);
				for (int i = 0 ; i < responseArray.length(); i++) {

					// original response object
					JSONObject responseObject = responseArray.getJSONObject(i);
					if (customFields != null) {

						// Fields run in array order, and each one sees the object as changed by
						// the ones before it.
						for (int j = 0 ; j < customFields.length(); j++) {
							try {
								JSONObject customField = customFields.getJSONObject(j);
								String type = customField.getString(CUSTOM_FIELD_TYPE);

								// based on type, get the handler
								Compute compute = CustomFieldFactory.getCustomFieldHandler(type);
								if (compute != null) {

									// computed response after custom computation
									responseObject = compute.compute(customField, responseObject);
									Logger.log("computedResponse = " + responseObject);
								} else {
									Logger.error("Handler is not available for type " + type);
								}
							} catch (JSONException e) {
								Logger.error("Invalid format for custom field options", e);
							}
						}
					}
					// Filters run after all custom fields, so they can test computed fields.
					if (customFilters != null) {
						responseObject = FilterFactory.getFilter().filter(customFilters, responseObject);
					}
					// A null from the filter drops this object from the output array.
					if (responseObject != null) {
						computedResponse.put(responseObject);
					}
				}
				// updated response
				response = computedResponse.toString();
			}

		} catch (JSONException e) {
			Logger.error("Invalid format of response", e);
		}
		return response;
	}	
}
