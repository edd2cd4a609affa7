/*
 * Picks the result formatter by model name and applies it to a result array.
 */
package com.ec.zizera.internal.search;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormatHelper {

    public static final String MODEL_NAME_AUTOCOMPLETE = "auto_complete";
    public static final String MODEL_NAME_CONTENTSEARCH = "contentsearch";

    public static JSONObject format(JSONArray result, String modelname) {
        // Any name other than "auto_complete" gets content-search formatting; a null modelname
        // throws NullPointerException.
        if (modelname.equals(MODEL_NAME_AUTOCOMPLETE)) {
            return new AutoComplete().format(result);
        } else {
            return new ContentSearch().format(result);
        }
    }
}
