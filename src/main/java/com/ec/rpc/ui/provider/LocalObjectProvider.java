/*
 * Stores and queries JSON records of one model in a local database, through a ModelHandler that
 * ModelHandlerFactory supplies for the configured scope and type on every call. Each callback
 * method delegates to a synchronous overload that returns a boolean, object or string. It then
 * turns that result into either setData or onError with the default error code. Writes first call
 * modelHandle.create for the model and only go on to insert or update when that returns a positive
 * count. find also records the handler's response file name in responseFileLocation.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.core.db.ModelHandler;
import com.ec.rpc.core.db.ModelHandlerFactory;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.provider.controller.CustomFieldController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObjectProvider for handling local objects.
 */
public class LocalObjectProvider implements ObjectProvider {

    /**
     * Model name passed to every ModelHandler call; scope and type choose the handler itself.
     */
    protected String modelName;
    protected String scope;
    protected String responseFileLocation;
    ModelHandler.TYPE type;


    public LocalObjectProvider(String modelTyp, String scope, ModelHandler.TYPE type){
       this.modelName = modelTyp;
        this.scope = scope;
        this.type = type;
    }

    @Override
    public void create(JSONObject data, ProviderCallBack callBack) {
        if(create(data))
            callBack.setData(true,null);
        else
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to add data to database");

    }

    @Override
    public void get(Object id, ProviderCallBack callBack) {
        JSONObject jsonObject = get(id);
        if (jsonObject != null)
            callBack.setData(jsonObject.toString(), null);
        else
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to get data from " + id);
    }

    @Override
    public void save(JSONObject data, ProviderCallBack callBack) {
        if (save(data))
            callBack.setData(true,null);
        else
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to update data...");

    }

    @Override
    public void remove(JSONObject data, ProviderCallBack callBack) {
        if (remove(data))
            callBack.setData(true,null);
        else
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to remove data");
    }

    @Override
    public void find(JSONObject query, JSONObject options, ProviderCallBack callBack) {
        try {
            Logger.log("Object_ inside find local "+ modelName);
            // A null result covers both no matching rows and a null array, so an empty search is
            // reported as an error rather than as an empty list.
            String result = find(query, options);
            Logger.log("Object_ inside find response "+ result+ " , " + modelName);
            if (result == null)
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to find any data in db");
            else
                callBack.setData(result, null);
        } catch (RPCException e) {
            // An RPCException keeps its own code, while a JSONException is reported with the
            // manifest-format error code.
            callBack.onError(e.getCode(), e.getMessage());
        } catch (JSONException e) {
            callBack.onError(ERRORCODE.RPC_APP_MANIFEST_FILE_INCORRECT_FORMAT.getCode(), e.getMessage());
        }
    }

    /**
     * Find data in db based on the query
     * @param query Query to search data in db.
     * @param options Options used to transform the results, may be null.
     * @return Return results for the query
     */
    public String find(JSONObject query, JSONObject options) throws RPCException, JSONException {

        ModelHandler modelHandle = ModelHandlerFactory.getModelHandler(scope, type);
        JSONArray array = modelHandle.query(modelName, query);
        responseFileLocation = modelHandle.getResponseFileName();
        String resulsts = null;
        // Example: a query matching two rows yields a two-element JSON array string, which is
        // passed through CustomFieldController.transform when options is non-null; zero rows
        // return null.
        if (array != null && array.length() > 0) {
            resulsts = array.toString();
            if (options != null) {
                resulsts = CustomFieldController.transform(options, resulsts);
            }
        }
        return resulsts;
    }

    /**
     * Used to remove the data from db
     * @return Return <code>true</code> for removing data from db.
     */
    public boolean remove(JSONObject data) {
        boolean isRemoved = false;

        ModelHandler modelHandle = ModelHandlerFactory.getModelHandler(scope, type);
        // A count above zero means at least one row was removed; zero or less gives false.
        if (modelHandle.remove(modelName, data) > 0) {
            isRemoved = true;
        }
        return isRemoved;
    }

    /**
     * Used to save data in db.
     * @return Return <code>true</code> for saving data in db.
     */
    public boolean save(JSONObject data) {
        boolean isRemoved = false;
        ModelHandler modelHandle = ModelHandlerFactory.getModelHandler(scope, type);
        // The update-or-insert is attempted only after create for the model succeeds; either step
        // returning zero or less gives false.
        if (modelHandle.create(modelName, data) > 0) {
            if (modelHandle.updateOrInsertObject(modelName, data) > 0)
                isRemoved = true;
        }
        return isRemoved;
    }

    /**
     * Used to get data from db.
     * @return Returns JSONObject for matching record.
     */
    public JSONObject get(Object object) {
        ModelHandler modelHandle = ModelHandlerFactory.getModelHandler(scope, type);
        return modelHandle.get(modelName, object);

    }

    /**
     * Used to create data in db.
     * @return Return <code>true</code> on creating record.
     */
    public boolean create(JSONObject data) {
        ModelHandler modelHandle = ModelHandlerFactory.getModelHandler(scope, type);
        // Same two-step gate as save, but it ends in insert rather than update-or-insert.
        if (modelHandle.create(modelName, data) > 0) {
            if (modelHandle.insert(modelName, data) > 0)
                return true;
        }
        return false;
    }
}
