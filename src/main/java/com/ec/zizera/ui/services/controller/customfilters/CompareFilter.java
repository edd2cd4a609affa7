package com.ec.zizera.ui.services.controller.customfilters;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.Filter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple filtering based on simple comparison.
 * In case a field is not available for comparison, the object is filtered out.
 */

class CompareFilter implements Filter {	

	/**
	 * Operators missing from this map are ignored, so the object passes that check.
	 */
	private static HashMap<String, Compare> OPERATOR_MAP = new HashMap<String, Compare>(){{
		put("lte", new LteFilter());
		put("gte", new GteFilter());
		put("ne", new NotInFilter());
	}};

	/**
	 * Filter the existing response.
	 * If the filter option is invalid, the object is filtered out.
	 * 
	 * @param resObject
	 * @return filtered response, null if resource is not allowed to access
	 */
	@Override
	public JSONObject filter(JSONObject filterOption, JSONObject resObject) {
		String key;
		// Each key names a response field, and its value maps operators to operands, e.g.
		// {"f":{"lte":"$zizera.app.time$"}}.
		for (Iterator<String> iter = filterOption.keys(); iter.hasNext();) {
			key = iter.next();
			try {
				JSONObject valueJson = filterOption.getJSONObject(key);

				String operator;
				for (Iterator<String> iterSub = valueJson.keys(); iterSub.hasNext();) {
					operator = iterSub.next();
					try {
						// A field missing from the response throws here, which drops the object.
						Object value1 = resObject.get(key);
						Object value2 = valueJson.get(operator);      

						Logger.log("Filter_ " + key + "," + operator + " , " + value1 + " , " + value2);

						if (OPERATOR_MAP.get(operator) != null) {
							if (! OPERATOR_MAP.get(operator).compare(value1, value2)) {
								resObject = null ;
								break;
							}
						}


					} catch (JSONException e) {
						Logger.error(e);
						resObject = null;
						break;
					} 
				} 
				// Stop at the first failed check, because the result is already null.
				if (resObject == null) {
					break;
				}

			} catch (JSONException e) {
				Logger.error(e);
				resObject = null;
				break;
			}
		}
		return resObject;
	}
}
