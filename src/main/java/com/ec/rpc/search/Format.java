/*
 * Contract for turning a JSON array of raw search rows into one JSON result object.
 */
package com.ec.rpc.search;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Format {

    JSONObject format(JSONArray result);


}
