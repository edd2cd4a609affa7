/*
 * Post-processes a JSON array response string according to options. Each row passes through every
 * configured custom-field handler in order, then through the comparison filter, and rows the
 * filter rejects are dropped. CustomFieldFactory supplies a handler for each field's type, and
 * each handler receives the row returned by the previous one. When neither option is present, or
 * the response cannot be parsed, the original string is returned unchanged.
 */
package com.ec.rpc.ui.provider.controller;

import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.provider.controller.customfilters.FilterFactory;
import com.ec.rpc.ui.provider.controller.handler.CustomFieldFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFieldController {
    public static final String CUSTOM_FIELDS = "customFields";
    public static final String CUSTOM_FIELD_TYPE = "type";
    public static final String CUSTOM_FILTERS = "customFilters";

    /**
     * A malformed options entry, response array or row is caught below and also yields the
     * original string. This holds because response is only reassigned after the whole loop
     * finishes.
     */
    public static String transform(JSONObject options, String response) throws RPCException {
        try {
            JSONArray customFields = null;
            JSONObject customFilters = null;
            if (options.has(CUSTOM_FIELDS)) {
                customFields = options.getJSONArray(CUSTOM_FIELDS);
            }
            if (options.has(CUSTOM_FILTERS)) {
                customFilters = options.getJSONObject(CUSTOM_FILTERS);
            }
            if (customFields != null || customFilters != null) {
                JSONArray computedResponse = new JSONArray();
                JSONArray responseArray = new JSONArray(response);
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject responseObject = responseArray.getJSONObject(i);
                    if (customFields != null) {
                        for (int j = 0; j < customFields.length(); j++) {
                            // This try covers one field only, so a field without a type string is
                            // logged and skipped without stopping the other fields or rows.
                            try {
                                JSONObject customfield = customFields.getJSONObject(j);
                                String type = customfield.getString(CUSTOM_FIELD_TYPE);
                                Compute computeHandler = CustomFieldFactory.getCustomFieldHandler(type);
                                if (computeHandler != null) {
                                    responseObject = computeHandler.compute(customfield, responseObject);
                                    Logger.log("computedResponse = " + responseObject);
                                } else {
                                    Logger.error("Handler is not available for type " + type);
                                }
                            } catch (JSONException e) {
                                Logger.error("Invalid format for custom field options", e);
                            }
                        }
                    }
                    if (customFilters != null) {
                        responseObject = FilterFactory.getFilter().filter(customFilters, responseObject);
                    }
                    // A null row means the filter rejected it, so it is left out; for example,
                    // three rows where one fails a filter produce a two-element array.
                    if (responseObject != null) {
                        computedResponse.put(responseObject);
                    }
                }
                response = computedResponse.toString();
            }
        } catch (JSONException e) {
            Logger.error("Invalid format of response", e);
        }
        return response;
    }
}
