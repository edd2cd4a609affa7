/*
 * Turns a JS bridge search request into a call on RPCSearchManager and reformats the result for
 * the caller. query reads scope, query text, model name and mode from the request's queryString
 * array, picks online or offline search from mode, and wraps the caller's callback so raw results
 * are parsed as a JSON array and passed through FormatHelper.format with the model name. Mode,
 * query text and model name are kept in instance fields, so a request that omits one of them
 * reuses the value left by an earlier request on the same instance.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.search.FormatHelper;
import com.ec.rpc.search.RPCSearchManager;
import com.ec.rpc.search.SearchMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RPCSearchProvider implements SearchProvider {

    public static final String QUERY = "q";
    public static final String SEARCH_SCOPE = "scope";
    public static final String MODEL_NAME = "model_name";
    public static final String QUERY_STRING = "queryString";
    public static final String MODE = "mode";
    String mode = "offline";
    String queryToSearch;
    String modelName;

    @Override
    public void query(JSONObject input,
                      com.ec.rpc.ui.provider.DefaultProviderCallback callBack) {
        // Delegates with null options; the longer form does not read its options argument either.
        query(input, null, callBack);
    }

    @Override
    public void query(JSONObject input, JSONObject options,
                      final com.ec.rpc.ui.provider.DefaultProviderCallback callBack) {
        Logger.log("query json input:" + input);
        String searchScope = null;


        try {
            // Input must hold a "queryString" array of objects. Each element may set scope, q,
            // model_name or mode, and a later element overrides an earlier one. A missing array or
            // a non-object element is logged and sent to the callback as an error.
            JSONArray query = input.getJSONArray(QUERY_STRING);
            for (int i = 0; i < query.length(); i++) {
                JSONObject object = query.getJSONObject(i);
                if (object.has(SEARCH_SCOPE)) {
                    searchScope = object.getString(SEARCH_SCOPE);
                }
                if (object.has(QUERY)) {
                    queryToSearch = object.getString(QUERY);
                }
                if (object.has(MODEL_NAME)) {
                    modelName = object.getString(MODEL_NAME);
                }
                if (object.has(MODE)) {
                    mode = object.getString(MODE);
                }
            }
            Logger.log("query searchScope:" + searchScope);
            Logger.log("query input:" + queryToSearch);
            // Only a mode equal to online, ignoring case, selects ONLINE; offline, any other text,
            // or no mode on the first request on this instance gives OFFLINE.
            SearchMode searchMode = mode.equalsIgnoreCase("online")?SearchMode.ONLINE:SearchMode.OFFLINE;
            // A final copy of the model name is captured for the callback, so formatting uses the
            // name in force when this request was sent, even if a later request changes the field
            // first.
            final String model = modelName;
            RPCSearchManager.getSearch(searchMode,modelName)
            		.query(searchScope, queryToSearch, new ProviderCallBack() {

                @Override
                public void setData(Object data, String contentType) {
                    // Format result
                    try {
                        // data must be JSON array text. If parsing or formatting throws
                        // JSONException, the callback receives an error.
                        JSONArray result = new JSONArray(data.toString());
                        JSONObject obj = FormatHelper.format(result,model);
                        callBack.setData(obj, "json");
                    }catch (JSONException ex)
                    {
                        callBack.onError(-1, ex.getMessage());
                    }
                }

                @Override
                public void onError(int code, String errorMessage) {
                    // Search errors are forwarded with their code unchanged, while local parse and
                    // format failures use -1.
                    callBack.onError(code, errorMessage);
                }
            });
        } catch (JSONException e) {
            Logger.error(e);
            callBack.onError(-1, e.getMessage());
        }

    }


}
