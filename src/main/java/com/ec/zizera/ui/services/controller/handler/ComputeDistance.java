package com.ec.zizera.ui.services.controller.handler;

import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.Compute;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a distance field to the response object; the distance is currently always 0.
 */

class ComputeDistance implements Compute{

	/**
	 * Compute the distance if all details are available.
	 */
	@Override
	public JSONObject compute(JSONObject customField, JSONObject responseObject) throws ZException {
		// All four keys must be present. Otherwise the names stay null and the object is returned
		// untouched.
		String latFieldName =  null, longFieldName =  null, distanceFieldName = null;
		try {
			if (customField.has("longitude-field") && customField.has("latitude-field") && customField.has("units") && customField.has("id")) {
				longFieldName = (customField.getString("longitude-field"));
				latFieldName = (customField.getString("latitude-field"));
				customField.getString("units");
				distanceFieldName = (customField.getString("id"));
			}
		}catch(JSONException e){
			Logger.error(e);
		}

		// long and lat field supported
		JSONObject customObject = responseObject;
		if (latFieldName != null && longFieldName != null) {
			try {
				if (customObject.has(latFieldName) && customObject.has(longFieldName)) {

					try {	
						// validate that both coordinates are numbers
						Double.parseDouble(customObject.getString(latFieldName)); 
						Double.parseDouble(customObject.getString(longFieldName)); 

						double distance = 0.0;

						// put field in distance value 
						customObject.put(distanceFieldName, Double.toString(distance));
					} catch (NumberFormatException e) {
						Logger.error("Invalid format for object", e);
					}
				} else {
					// required fields are not available in custom object
					Logger.error("response object does not have field " + latFieldName + " , " +longFieldName);
				}
			} catch (JSONException e) {
				Logger.error("response have invalid format", e);
			}
		} 
		// Returns the same object it was given, modified in place when the distance is added.
		return customObject;
	}
}
