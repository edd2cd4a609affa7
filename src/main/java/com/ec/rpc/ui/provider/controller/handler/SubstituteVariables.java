/*
 * Builds a string field on a row from a pattern in stages. First, $row. tags are filled from the
 * row's own fields. Then $rpc. tags are converted, translation tags are filled from the current
 * locale's translations for each category named in the pattern, and region or locale tags are
 * resolved by RPCTemplate. Each stage except the $rpc. conversion runs only when the original
 * pattern contains its prefix, and each stage passes its output to the next. The trimmed result is
 * stored under the field id.
 */
package com.ec.rpc.ui.provider.controller.handler;

import com.ec.rpc.UserPreferences;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Locale;
import com.ec.rpc.template.RPCTemplate;
import com.ec.rpc.template.TemplateEngine;
import com.ec.rpc.template.TemplateUtils;
import com.ec.rpc.ui.provider.controller.Compute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubstituteVariables implements Compute {

    private static final String KEY_PATTERN = "pattern";
    private static final String KEY_ID = "id";
    private static final String TAG = "CUSTOM_ ";

    @Override
    public JSONObject compute(JSONObject customfield, JSONObject resObject) {
        // Both pattern and id are required; without them, an error is logged and the row is
        // returned unchanged.
        if (customfield.has(KEY_PATTERN) && customfield.has(KEY_ID)) {
            try {
                String substitutepattern = customfield.getString(KEY_PATTERN);
                String resKey = customfield.getString(KEY_ID);
                String result = substitutepattern;
                Logger.log(TAG + " Trying to convert pattern :" + substitutepattern + " , label " + resKey);
                if (substitutepattern.contains("$row.")) {
                    Map<String, Object> initialContext = null;
                    initialContext = new HashMap<String, Object>();
                    // Every row field is copied into a context keyed by field name, and
                    // TemplateEngine.convert renders the converted pattern against that context.
                    Iterator<?> keys = resObject.keys();
                    result = TemplateUtils.convertTags(substitutepattern, "$row.", "$");
                    Logger.log(TAG + "convertedPattern with nested tag => " + result);
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        initialContext.put(key, resObject.get(key));
                    }
                    Logger.log(TAG + " converted pattern before " + result);
                    result = TemplateEngine.convert(result, initialContext);
                    Logger.log(TAG + " convertedPattern after passing json :" + result + " from map " +
                            initialContext + " , resObject " + resObject);
                }
                // This conversion runs for every pattern, not only those containing $rpc. tags.
                result = TemplateUtils.convertTags(result, "$rpc.", "$");

                Logger.log(TAG + " convertedPattern after converting json :" + result);

                // The check uses the original pattern, not the partly converted result, so tag
                // detection does not depend on earlier stages.
                if (substitutepattern.contains("$rpc.translation.")) {
                    ArrayList<String> categories = TemplateUtils.getTags(substitutepattern, "$rpc.translation.", "$");
                    Logger.log(TAG + "categories =>" + categories);
                    if (categories.size() > 0) {
                        Map<String, Object> context = new HashMap<String, Object>();
                        HashMap<String, HashMap<String, String>> mTransKeys = new HashMap<String, HashMap<String,
                                String>>();
                        if (categories.size() > 0) {
                            for (String cat : categories) {
                                // Translations from all categories are merged into one map, and
                                // putAll lets a later entry with the same key replace an earlier
                                // one.
                                mTransKeys.putAll(
                                        new Locale(UserPreferences.getLocaleCode(true)).getTranslations(cat));
                            }
                        }
                        Logger.log(TAG + "mTransKeys =>" + mTransKeys);
                        // When no translations load, the context has no translation entry, and the
                        // pattern is still rendered with that empty context.
                        if (!mTransKeys.isEmpty()) {
                            context.put("translation", mTransKeys);
                        }
                        result = TemplateEngine.convert(result, context);
                        Logger.log(TAG + " pattern after translation replacement:" + result);
                    }
                }

                if (substitutepattern.contains("$rpc.region.") || substitutepattern.contains("$rpc.locale.")) {
                    String regionLocaleResult = RPCTemplate.convertStringRL(result);
                    Logger.log(TAG + "After converting based on region and lcoale :" + regionLocaleResult);
                    // A null from RPCTemplate falls back to the previous stage's result instead of
                    // losing the value.
                    if (regionLocaleResult == null) {
                        Logger.error(TAG + "No region and locale set currently");
                        regionLocaleResult = result;
                    }
                    result = regionLocaleResult;
                    Logger.log(TAG + " pattern after region and locale replacement:" + result);
                }
                // On success, the row is changed in place and returned. A JSONException in any
                // stage skips this line and returns the row without the new field.
                resObject.put(resKey, result.trim());
                return resObject;
            } catch (JSONException e) {
                Logger.error(TAG + " exception while parsing content", e);
            }
        } else {
            Logger.error(TAG + "Invalid custom field format for type substitute" + "");
        }
        Logger.log(TAG + "Error while converting response so sending back old response");
        return resObject;
    }

}
