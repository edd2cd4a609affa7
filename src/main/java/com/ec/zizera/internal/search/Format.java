/*
 * Contract for turning an array of raw search rows into the JSON object handed back to the caller.
 */
package com.ec.zizera.internal.search;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Format {

    public JSONObject format(JSONArray result);

}
