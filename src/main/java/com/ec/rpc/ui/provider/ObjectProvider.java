package com.ec.rpc.ui.provider;

import org.json.JSONObject;

/**
 *Special provider designed to manipulate objects within the App Scope. Exposes the methods
 *create, get, save, remove, and find.
 */
public interface ObjectProvider {

    /**
     * Key for scope options within ObjectProvider.scopeOptions.
     */
    public static final String OPTIONS_KEY_SCOPE = "scope";
    /**
     * Key for store(table) options within ObjectProvider.scopeOptions.
     */
    public static final String OPTIONS_KEY_STORE = "store";
    /**
     * Key for labels selection within ObjectProvider.scopeOptions.
     */
    public static final String OPTIONS_KEY_LABELS = "labels";

    /**
     * Key for Cache handling within ObjectProvider.scopeOptions.
     */
    public static final String OPTIONS_KEY_CACHE = "cacheControl";

    /**
     * Creates a new object in the specific table.
     * @param data JSONObject to create a new object having format {"data":{"field1": "value1", "field2": "value2"}}.
     * @param callBack ProviderCallBack to be invoked on erroe or data update.
     */
    public void create(JSONObject data, ProviderCallBack callBack);

    /**
     * Retrieves an object by specifying the tableName / Id or tableName / Id / objectId.
     * To query on models defined in other scopes then the default one you have to use the format scope/tableName/id. <br/>
     *
     *<b>Eg:</b><br/>
     * <i><code>objectId: dashboard/weather/1
     * data : {"theme" : "light"}
     * </code></i><br/>
     * @param objectId The object we want to retrieve.Object id to retrieve data from the table.
     * @param callBack ProviderCallBack needs to be invoked on error or data retrieval from table.
     */
    public void get(Object objectId, ProviderCallBack callBack);

    /**
     * Updates an existing object with data passed to it.
     * @param data Data of the object to update.
     * @param callBack ProviderCallBack needs to be invoked on error or updating data to table.
     */
    public void save(JSONObject data, ProviderCallBack callBack);

    /**
     * Removes an object based on the query passed to this method.
     * @param data Data identifying the object to remove.
     * @param callBack ProviderCallBack needs to be invoked on error or removing data from table.
     */
    public void remove(JSONObject data, ProviderCallBack callBack);

    /**
     * Queries an entire table based on the query passed to this method.
     * @param query Query to search data in table.
     * @param options Options for searching data in table.
     * @param callBack ProviderCallBack needs to be invoked on error or with the query results.
     */
    public void find(JSONObject query, JSONObject options, ProviderCallBack callBack);

}
