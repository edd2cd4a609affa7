/*
 * Applies per-key operator conditions to a row. filterOption maps a row key to an object of
 * operator names and operand values, for example {"endDate":{"lte":"$rpc.app.time$"}}. Each
 * operator is looked up in a fixed map to get a Compare, and the row survives only if every mapped
 * operator holds; otherwise null is returned.
 */
package com.ec.rpc.ui.provider.controller.customfilters;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.provider.controller.Filter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class CompareFilter implements Filter {

    /**
     * Operators not in this map are skipped, so an unknown name never rejects a row by itself.
     */
    private static HashMap<String, Compare> OPERATOR_MAP = new HashMap<String, Compare>() {
        {
            put("lte", new LteFilter());
            put("gte", new GteFilter());
            put("ne", new NotInFilter());
        }
    };

    @Override
    public JSONObject filter(JSONObject filterOption, JSONObject resObject) {
        Iterator<?> iterator = filterOption.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                JSONObject valueJson = filterOption.getJSONObject(key);
                Iterator<?> opIterator = valueJson.keys();
                while (opIterator.hasNext()) {
                    String operator = (String) opIterator.next();
                    try {
                        // A row lacking the key throws here and is rejected, even when the
                        // operator is not in the map.
                        Object value1 = resObject.get(key);
                        Object value2 = valueJson.get(operator);
                        Logger.log("Filter_ " + key + "," + operator + " , " + value1 + " , " + value2);
                        //compare condition does not hold return null res object
                        if (OPERATOR_MAP.get(operator) != null
                                && !OPERATOR_MAP.get(operator).compare(value1, value2)) {
                            resObject = null;
                            return resObject;
                        }
                    } catch (JSONException e) {
                        Logger.error(e);
                        resObject = null;
                        return resObject;
                    }
                }

            } catch (JSONException e) {
                // A filter key whose value is not a JSON object rejects the row.
                Logger.error(e);
                resObject = null;
                break;
            }
        }
        return resObject;
    }
}
