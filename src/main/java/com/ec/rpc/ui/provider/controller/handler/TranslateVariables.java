/*
 * Adds a translated copy of one row field. The source field's value is upper-cased and looked up
 * in the translations of the given category, loaded for the user's locale or for a locale named in
 * the custom field. The translation is stored under id. When the source field, the category map or
 * the key is missing, the row is returned unchanged.
 */
package com.ec.rpc.ui.provider.controller.handler;

import com.ec.rpc.UserPreferences;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Locale;
import com.ec.rpc.ui.provider.controller.Compute;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateVariables implements Compute {

    private static final String KEY_CATEGORY = "category";
    private static final String KEY_ID = "id";
    private static final String KEY_SOURCE_FIELD = "source-field";
    private static final String TAG = "CustomTranslate_";

    @Override
    public JSONObject compute(JSONObject customfield, JSONObject resObject) {
        if (customfield.has(KEY_ID) && customfield.has(KEY_CATEGORY) && customfield.has(KEY_SOURCE_FIELD)) {
            try {
				// An explicit "locale" in the custom field overrides the user's locale.
				String translation_locale = UserPreferences.getLocaleCode(true);
				if(customfield.has("locale")){
					translation_locale = customfield.getString("locale");
				}
                String id = customfield.getString(KEY_ID);
                String category = customfield.getString(KEY_CATEGORY);
                String source_field = customfield.getString(KEY_SOURCE_FIELD);
                JSONArray keysToFilter = new JSONArray();
                Logger.log(TAG + "key to add :" + id);
                if (resObject.has(source_field)) {
                    String value = null;
                    // Translation keys are matched in upper case using the root locale, so "open"
                    // looks up "OPEN" whatever the device locale is.
                    value = resObject.getString(source_field).toUpperCase(java.util.Locale.ROOT);
                    Logger.log(TAG + "Value to translate :" + value
                            + "  for category " + category);
                    HashMap<String, HashMap<String, String>> transKeys = new Locale(translation_locale)
                            .getTranslations(category);
                    // Only the map stored under this category is used; any other categories
                    // returned are ignored.
                    HashMap<String, String> keys = transKeys.get(category);
                    Logger.log(TAG + " keys = " + keys);
                    if (keys != null) {
                        String translatedValue = keys.get(value);
                        Logger.log(TAG + "Value after translation :" + translatedValue);
                        if (translatedValue != null) {
                            resObject.put(id, translatedValue);
                        } else {
                            Logger.error(TAG + " translation for " + value + " is not available");
                        }
                    }
                }
            } catch (JSONException e) {
                // Any failure reading the custom field or the source value ends here, leaving the
                // row as it was received.
                Logger.error(TAG + "Invalid format of custom field");
            }

        } else {
            Logger.error(TAG + "Invalid format of custom field");
        }
        return resObject;
    }

}
