/*
 * Looks up the uppercased value of a configured source field in one category's translation map for
 * a locale, and writes the translation into the response object under the configured id. The
 * locale comes from the user preferences unless the custom field gives its own "locale". In each
 * failure case the object is returned unchanged and only an error is logged. These cases are a
 * missing key, a missing category map, a value with no translation, and JSON errors.
 */
package com.ec.zizera.ui.services.controller.handler;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.internal.Locale;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.Compute;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates the value of a source field with the locale translations of a category
 * and stores the result under the given id field.
 *
 */
public class TranslateVariables implements Compute{
	

	private static final String TAG = "CustomTranslate_";
	private static final String KEY_ID = "id";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_SOURCE_FIELD = "source-field";
	
	
	public TranslateVariables() {
		
	}

	

	@Override
	public JSONObject compute(JSONObject customField, JSONObject resObject) {
		
		// All three keys (id, category and source-field) must be present, or nothing is read from
		// the response object.
		if (customField.has(KEY_ID) && customField.has(KEY_CATEGORY) && customField.has(KEY_SOURCE_FIELD)) {

			try {
				String localeCode = UserPreferences.getLocaleCode(true);
				if (customField.has("locale")) {
					localeCode = customField.getString("locale");
				}
				
				String id = customField.getString(KEY_ID);
				String category = customField.getString(KEY_CATEGORY);
				String source_field = customField.getString(KEY_SOURCE_FIELD);
				JSONArray categoriesWithKeysToAdd = new JSONArray();
				Logger.log(TAG + "key to add :" + id);
				
				if (resObject.has(source_field)) {
					// Uppercasing uses the root locale, so the result does not depend on the
					// device language. For example, "paris" is looked up as "PARIS", so only
					// uppercase keys in the translation map can ever match.
					String value = resObject.getString(source_field).toUpperCase(java.util.Locale.ROOT);
					Logger.log(TAG + "Value to translate :" + value + "  for category " + category);
					
					Locale locale = new Locale(localeCode);
					
					HashMap<String, HashMap<String, String>> transKeys = locale.getTranslations(category);
					// The returned map is keyed by category. If the requested category has no
					// inner map, the lookup is skipped without logging an error.
					HashMap<String, String> keys = transKeys.get(category);
					Logger.log(TAG + " keys = " + keys);
					if (keys != null) {
						String translatedValue = keys.get(value);
						Logger.log(TAG + "Value after translation :" + translatedValue);
						if (translatedValue != null) {
							// This changes and returns the same object it was given, so any later
							// custom field in the controller's loop sees the added id field.
							resObject.put(id , translatedValue);
						} else {
							Logger.error(TAG + " translation for " + value + " is not available");
						}
					}
				}
			} catch (JSONException e) {
				Logger.error(TAG + "Invalid format of custom field");
			}
		} else {
			Logger.error(TAG + "Invalid format of custom field");
		}

		return resObject;
	}

	

}
