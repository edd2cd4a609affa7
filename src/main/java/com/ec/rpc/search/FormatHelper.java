/*
 * Picks a formatter by method name and applies it to search rows.
 */
package com.ec.rpc.search;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormatHelper {

    public static final String MODEL_NAME_AUTOCOMPLETE = "auto_complete";
    public static final String MODEL_NAME_CONTENTSEARCH = "contentsearch";


    /**
     * Any method other than auto_complete, including unknown names, gets content-search
     * formatting.
     */
    public static JSONObject format(JSONArray result, String method) {
        if (method.equals(MODEL_NAME_AUTOCOMPLETE)) {
            return new AutoComplete().format(result);
        } else {
            return new ContentSearch().format(result);
        }
    }


}
