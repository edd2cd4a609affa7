/*
 * Adds a distance field to a row. customfield names the row's latitude and longitude fields, the
 * units and the output id, and RPCLocationManager computes the distance from the parsed
 * coordinates. The result is stored as a string under id. If any step fails, the row is returned
 * without the new field.
 */
package com.ec.rpc.ui.provider.controller.handler;

import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.location.RPCLocationManager;
import com.ec.rpc.ui.provider.controller.Compute;

import org.json.JSONException;
import org.json.JSONObject;

class ComputeDistance implements Compute {

    @Override
    public JSONObject compute(JSONObject customfield, JSONObject responseObject) throws RPCException {
        String lat = null, lon = null, units = null, id = null;
        try {
            // All four keys must be present; otherwise lat and lon stay null and the row is
            // returned untouched.
            if (customfield.has("longitude-field") && customfield.has("latitude-field") && customfield
                    .has("units") && customfield.has("id")) {
                lon = customfield.getString("longitude-field");
                lat = customfield.getString("latitude-field");
                units = customfield.getString("units");
                id = customfield.getString("id");
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        if (lat == null || lon == null) {
            return responseObject;
        } else {
            try {
                if (responseObject.has(lat) && responseObject.has(lon)) {
                    try {
                        // Coordinates must be strings parseable as doubles, for example "52.37"; a
                        // non-numeric value is logged and no field is added.
                        double latitude = Double.parseDouble(responseObject.getString(lat));
                        double longitude = Double.parseDouble(responseObject.getString(lon));
                        double distance = RPCLocationManager.getInstance()
                                .calculateDistance(latitude, longitude, units);
                        // Overwrites any existing value stored under id.
                        responseObject.put(id, Double.toString(distance));
                    } catch (NumberFormatException e) {
                        Logger.error("Invalid format for object", e);
                    }
                } else {
                    Logger.error("response object does not have field " + lat + " , " + lon);
                }
            } catch (JSONException e) {
                Logger.error("response have invalid format", e);
            }

        }
        return responseObject;
    }

}
