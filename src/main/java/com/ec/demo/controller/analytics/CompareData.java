/*
 * Picks which conditional block of a custom-data JSON object applies. compare walks the object's
 * keys, skips "default", and hands each object value, or each object inside an array value, to
 * opratorProcess together with its key. opratorProcess runs the comparator registered under one of
 * the block's own keys against that key. The first block that matches is returned at once. When
 * none matches, compare returns the "default" block's JSON text, or null when there is no default
 * either.
 */
package com.ec.demo.controller.analytics;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareData {
	/**
	 * Maps an operator key found inside a candidate block to its comparator. Only "eq" is
	 * registered, so only blocks holding an "eq" key can ever match.
	 */
	private static HashMap<String, StatsCompare> OPERATOR_MAP = new HashMap<String, StatsCompare>(){{
		put("eq", new eqCompare());
	}};

	String customData = "";

	public CompareData(String cusData){
		customData = cusData;
	}

	public JSONArray compare(){
		JSONArray jsCustomArray =null;
		JSONArray jsCustomArray_new =new JSONArray();
		JSONArray objNames;
		Object tag_objetc=null;
		JSONObject objCustomData;
		try {
			// A parse failure here, or an array element that is not an object, is caught below and
			// yields null. Every earlier match attempt has either returned early or left
			// jsCustomArray null.
			objCustomData = new JSONObject(customData.toString());
			objNames = objCustomData.names();
			if (objNames==null) {
				return jsCustomArray;
			}
			if (objNames.length()>0) {
				for(int i=0;i<objNames.length();i++){
					JSONArray compareItems_array=null;
					JSONObject compareItems = null;

					// GET THE JSON KEY AND ITS VALUE
					String objName = objNames.getString(i);
					if (objName.equalsIgnoreCase("default")) {
						continue;
					}
					tag_objetc = objCustomData.get(objName);

					// JSON ARRAYS ARE CHECKED ITEM BY ITEM, OTHER NON OBJECT VALUES ARE SKIPPED
					if (!(tag_objetc instanceof JSONObject)) {
						if (tag_objetc instanceof JSONArray) {
							compareItems_array = (JSONArray) tag_objetc;
							for (int j=0;j<compareItems_array.length();j++){
								// Elements of an array are tried in order, and the first element
								// that matches wins over later elements and later keys.
								compareItems = compareItems_array.getJSONObject(j);
								jsCustomArray = opratorProcess(compareItems, objName);
								if (jsCustomArray!=null){
									if (jsCustomArray.length()>0) {
										return jsCustomArray;
									}
								}
							}
						}
						continue;
					}
					compareItems = (JSONObject) tag_objetc;

					jsCustomArray = opratorProcess(compareItems, objName);
					if (jsCustomArray!=null){
						if (jsCustomArray.length()>0) {
							return jsCustomArray;
						}
					}
				}
			}

			if (jsCustomArray!=null && jsCustomArray.length()!=0)  return jsCustomArray;

			// NO MATCH: FALL BACK TO THE "default" ENTRY
			jsCustomArray_new =new JSONArray();
			objCustomData = new JSONObject(customData.toString());
			if (objCustomData.has("default")) {
				JSONObject tag_objetc_final = objCustomData.getJSONObject("default");
				// A matched block is stored as the JSONObject itself, while the default is stored
				// as its JSON text.
				jsCustomArray_new.put(tag_objetc_final.toString());
				return jsCustomArray_new;
			}
		} catch (JSONException e1) {}

		return jsCustomArray;
	}

	/**
	 * Returns a one-element array holding the whole block for the first key, in iteration order,
	 * whose registered comparator reports true. For example, block {"eq":"se","data":{...}} under
	 * key "se" calls the "eq" comparator with ("se","se"). Returns null when the block has no
	 * keys, nothing matches, or a JSONException occurs.
	 */
	public JSONArray opratorProcess(JSONObject compareItems, String objName){
		JSONArray jsCustomArray =new JSONArray();

		try {
			if (compareItems.names() == null) {
				return null;
			}
			for (int j = 0; j < compareItems.names().length(); j++) {
				String key = compareItems.names().get(j).toString();
				// "data" holds the values to report, not an operand, so it is never compared.
				if (key.equalsIgnoreCase("data")) {
					continue;
				}
				String compareItemsValue = compareItems.getString(key);
				// Keys with no registered comparator are ignored rather than treated as a
				// mismatch.
				if (OPERATOR_MAP.get(key) != null && OPERATOR_MAP.get(key).StatsCompare(objName, compareItemsValue)) {
					jsCustomArray.put(compareItems);
					return jsCustomArray;
				}
			}
		}catch (JSONException e1) {}
		return null;
	}

}
