/*
 * Turns raw search rows into an autocomplete payload shaped {"options":[{"text":…}]}, taking each
 * row's "content" and skipping values already emitted.
 */
package com.ec.zizera.internal.search;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoComplete implements Format {

    /**
     * Kept across calls on one instance, so a value emitted by an earlier format call is skipped
     * later; FormatHelper builds a new instance per call.
     */
    HashSet<String> resultSet = new HashSet<>();

    public interface KEYS {
        String CONTENT = "text";
    }

    @Override
    public JSONObject format(JSONArray result) {
        JSONObject contentJson = new JSONObject();

        JSONArray optionArray = new JSONArray();

        for (int i = 0; i < result.length(); i++) {
            try {

                JSONObject obj = result.getJSONObject(i);

                JSONObject option = new JSONObject();
                String value = obj.getString("content");
                if (!resultSet.contains(value)) {
                    option.put("text", value);
                    resultSet.add(value);
                    optionArray.put(option);
                }


            } catch (JSONException je) {

            }
        }

        try {
            contentJson.put("options", optionArray);
        } catch (JSONException je) {

        }

        return contentJson;
    }
}
