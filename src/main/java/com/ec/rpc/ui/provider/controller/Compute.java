/*
 * Contract for handlers that derive extra fields for one response row and return that row.
 */
package com.ec.rpc.ui.provider.controller;

import com.ec.rpc.core.exceptions.RPCException;

import org.json.JSONObject;

public interface Compute {
    public JSONObject compute(JSONObject customfield, JSONObject responseObject) throws RPCException;;
}
