/*
 * Turns raw search rows into an autocomplete payload: each row's content becomes an option under
 * "text", repeats are dropped, and the options are wrapped under "options".
 */
package com.ec.rpc.search;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoComplete implements Format {


    public interface KEYS {

        String CONTENT = "text";
    }

    /**
     * Lives as long as the instance, so a text returned by an earlier format call on the same
     * object is skipped too; FormatHelper builds a new instance per call.
     */
    HashSet<String> resultSet = new HashSet<String>();

    @Override
    public JSONObject format(JSONArray result) {
        JSONObject autoComplete = new JSONObject();


        JSONArray options = new JSONArray();
        for (int i = 0; i < result.length(); i++) {
            try {

                // A row that is not an object or lacks content throws and is skipped without
                // trace.
                JSONObject temp = result.getJSONObject(i);

                JSONObject object = new JSONObject();

                String text = temp.getString("content");

                // Rows with content "cat", "cat", "dog" give two options.
                if (!resultSet.contains(text)) {
                    object.put(KEYS.CONTENT, text);
                    resultSet.add(text);
                    options.put(object);
                }
            } catch (JSONException e) {
            }
        }

        try {
            autoComplete.put("options", options);
        } catch (JSONException e) {

        }

        return autoComplete;
    }
}
