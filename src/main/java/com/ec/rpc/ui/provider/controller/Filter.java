/*
 * Contract for deciding whether a response row survives; null means the row is dropped.
 */
package com.ec.rpc.ui.provider.controller;

import org.json.JSONObject;

public interface Filter {
    public JSONObject filter(JSONObject filterOption, JSONObject resObject);
}
