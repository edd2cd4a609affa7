/*
 * Carries out object create, get, save, remove and find on a ModelHandler that ModelHandlerFactory
 * supplies for the stored scope and type, always working on modelName. Each callback method calls
 * the synchronous method of the same name and turns its result into setData or into onError. Each
 * synchronous call asks the factory for a handler again. find also stores the handler's response
 * file name, so that field reflects the most recent find.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.db.ModelHandlerFactory;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.controller.CustomFieldController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalObjectService implements IObjectService {

    protected String modelName;
    protected String scope;
    /**
     * Set only by find and null until then; it is overwritten even when the query finds nothing.
     */
    protected String responseFileLocation;
    ModelHandler.TYPE type;

    public LocalObjectService(String modelName, String scope, ModelHandler.TYPE type) {
        this.modelName = modelName;
        this.scope = scope;
        this.type = type;
    }

    @Override
    public void create(JSONObject jsonObject, IServiceCallBack callBack) {
        // A success always reports the Boolean true, never the stored object.
        if (create(jsonObject)) {
            callBack.setData(true);
        } else {
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to add data to database");
        }
    }

    @Override
    public void get(Object objectIdentifier, IServiceCallBack callback) {
        // The object goes back as JSON text; a null result gives an error whose message includes
        // the identifier's toString.
        JSONObject result = get(objectIdentifier);

        if (result != null) {
            callback.setData(result.toString());
        } else {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to get data from " + objectIdentifier);
        }
    }

    @Override
    public void save(JSONObject jsonObject, IServiceCallBack callback) {
        if (save(jsonObject)) {
            callback.setData(true);
        } else {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to update data...");

        }
    }

    @Override
    public void remove(JSONObject jsonObject, IServiceCallBack callback) {
        if (remove(jsonObject)) {
            callback.setData(true);
        } else {
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to remove data");
        }
    }

    @Override
    public void find(JSONObject findCriteria, JSONObject options, IServiceCallBack callback) {
        try {
            Logger.log("Object_ inside find local " + modelName);
            // A null result means the query gave nothing, so it is reported as an error and not as
            // empty data.
            String result = find(findCriteria, options);
            Logger.log("Object_ inside find response " + result + " , " + modelName);
            if (result == null) {
                callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Unable to find any data in db");
            } else {
                callback.setData(result);
            }
        } catch (ZException e) {
            callback.onError(e.getCode(), e.getMessage());
        } catch (JSONException e) {
            // JSON parse failures are reported under the manifest-format error code, not
            // DEFAULT_ERROR.
            callback.onError(ERRORCODE.APP_MANIFEST_FILE_INCORRECT_FORMAT.getCode(), e.getMessage());
        }
    }

    public String find(JSONObject findCriteria, JSONObject options) throws ZException, JSONException {
        String result = null;
        ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(scope, type);
        JSONArray responseJSON = modelHandler.query(modelName, findCriteria);
        responseFileLocation = modelHandler.getResponseFileName();
        // A null array and an empty one both return null; for example [] gives null, which the
        // callback version reports as "Unable to find any data in db".
        if (responseJSON != null && responseJSON.length() > 0) {
            result = responseJSON.toString();
            // Options are applied only when there are rows, and they are applied to the serialized
            // text.
            if (options != null) {
                result = CustomFieldController.transform(options, result);
            }
        }
        return result;
    }

    public boolean remove(JSONObject objectIdentifier) {
        ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(scope, type);
        // Succeeds only if at least one row was removed, so removing a missing object counts as
        // failure.
        return modelHandler.remove(modelName, objectIdentifier) > 0;
    }


    public boolean save(JSONObject jsonObject) {
        ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(scope, type);
        // Both calls must return a positive count; because of the short-circuit, a create result
        // of 0 skips updateOrInsertObject.
        return modelHandler.create(modelName, jsonObject) > 0 && modelHandler.updateOrInsertObject(modelName, jsonObject) > 0;
    }

    public JSONObject get(Object objectIdentifier) {
        ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(scope, type);
        return modelHandler.get(modelName, objectIdentifier);
    }

    public boolean create(JSONObject jsonObject) {
        ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(scope, type);
        // Same two-step rule as save, with insert as the second call.
        return modelHandler.create(modelName, jsonObject) > 0 && modelHandler.insert(modelName, jsonObject) > 0;
    }
}
