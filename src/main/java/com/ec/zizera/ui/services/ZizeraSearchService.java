/*
 * Parses search requests from the "queryString" array of a JSON object and runs them through
 * ZizeraSearchManager, choosing online or offline search by a mode value. Results come back as the
 * text of a JSON array, which is reformatted by FormatHelper for the model before reaching the
 * caller's callback; parse failures are reported with code -1. The query, model name and mode
 * parsed by query are kept in instance fields, so they carry over between calls on the same
 * instance.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.search.FormatHelper;
import com.ec.zizera.internal.search.SearchMode;
import com.ec.zizera.internal.search.ZizeraSearchManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraSearchService implements ISearchService {

    public static final String SEARCH_SCOPE = "scope";

    public static final String QUERY = "q";
    public static final String MODEL_NAME = "model_name";
    public static final String QUERY_STRING = "queryString";

    public static final String MODE = "mode";

    String queryToSearch;
    /**
     * Any value other than "online", ignoring case, selects offline search.
     */
    String mode = "offline"; // By default offline
    String modelName;

    public ZizeraSearchService() {

    }

    @Override
    public void query(JSONObject input, DefaultServiceCallback callBack) {
        query(input, null, callBack);
    }

    /**
     * Each array element may set scope, q, model_name and mode, and later elements override
     * earlier ones. For [{"q":"a"},{"q":"b","mode":"online"}] the search runs online for "b". Keys
     * absent from every element keep the field values left by earlier calls, while scope starts as
     * null on each call.
     */
    @Override
    public void query(JSONObject input, JSONObject options, final DefaultServiceCallback callBack) {
        Logger.log("query json input:" + input);

        try {
            // A missing queryString key or a non-object element throws JSONException; it is caught
            // below and reported as error -1.
            JSONArray query = input.getJSONArray(QUERY_STRING);
            String searchScope = null;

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

            // Final copies let the anonymous callback use the values fixed at call time, even if a
            // later call changes the fields.
            final String scope = searchScope;
            final String model = modelName;
            Logger.log("query searchScope:" + searchScope);
            Logger.log("query input:" + queryToSearch);
            //Make search object based on mode and call respective methods
            ZizeraSearchManager.getSearch(mode.equalsIgnoreCase("online") ? SearchMode.ONLINE : SearchMode.OFFLINE, modelName)
                    .query(scope, queryToSearch, new IServiceCallBack() {
                        @Override
                        public void setData(Object data) {
                            try {
                                // Search data must be the text of a JSON array; anything else is
                                // reported as error -1 instead of results.
                                JSONArray result = new JSONArray(data.toString());
                                JSONObject obj = FormatHelper.format(result, model);
                                callBack.setData(obj);
                            } catch (JSONException e) {
                                callBack.onError(-1, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(int code, String errorMessage) {
                            callBack.onError(code, errorMessage);
                        }
                    });
        } catch (JSONException e) {
            Logger.error(e);
            callBack.onError(-1, e.getMessage());
        }

    }

    /**
     * Parses the input the same way as query and returns the q of the last element that has one,
     * or "" if there is none or any exception occurs. It updates the modelName and mode fields as
     * query does. The local queryToSearch shadows the field, so that field keeps its old value.
     */
    public String getQueryToSearch(JSONObject input, JSONObject options, final DefaultServiceCallback callBack) {
        String queryToSearch = "";
        try {
            Logger.log("query json input:" + input);
            JSONArray query = input.getJSONArray(QUERY_STRING);
            String searchScope = null;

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
        } catch (Exception ex) {
        }

        return queryToSearch;

    }

    /**
     * Runs a search from values already parsed, without reading or writing the instance fields.
     * Exceptions while building or starting the search, such as a null mode, are only logged, and
     * the callback is not told.
     */
    public void doSearch(String mode,
                         final String modelName,
                         String scope,
                         String queryToSearch,

                         final DefaultServiceCallback callBack) {

        try {
            //Make search object based on mode and call respective methods
            ZizeraSearchManager.getSearch(mode.equalsIgnoreCase("online") ? SearchMode.ONLINE : SearchMode.OFFLINE, modelName)
                    .query(scope, queryToSearch, new IServiceCallBack() {
                        @Override
                        public void setData(Object data) {
                            try {
                                JSONArray result = new JSONArray(data.toString());
                                JSONObject obj = FormatHelper.format(result, modelName);
                                callBack.setData(obj);
                            } catch (JSONException e) {
                                callBack.onError(-1, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(int code, String errorMessage) {
                            callBack.onError(code, errorMessage);
                        }
                    });
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
