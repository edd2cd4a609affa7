/*
 * Keeps a model's objects in step between a remote data API and the local file store inherited
 * from LocalObjectService. Create, save and remove go to the server first and change the local
 * copy only after the server succeeds. Get prefers the network when streaming or online and falls
 * back to local data otherwise. Find looks locally first, then uses the streaming flag, the
 * network state and noVersionCheck to decide whether to download the model file. The synchronous
 * variants, meant for worker threads, use DataVersion and the URL recorded for the downloaded file
 * to decide whether a fresh versioned download is needed.
 */
package com.ec.zizera.ui.services;

import android.support.annotation.MainThread;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.db.ModelHandlerFactory;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.internal.version.DataVersion;
import com.ec.zizera.ui.services.controller.CustomFieldController;
import com.ec.zizera.util.FileUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteObjectService extends LocalObjectService {
    /**
     * When true, a non-null local result from find or findSync is returned as is, skipping the
     * download and version checks; the two-argument constructor leaves it false.
     */
    boolean noVersionCheck;

    public RemoteObjectService(String model, String scope) {
        // Both constructors bind the service to the file-backed model handler, so local reads and
        // writes go to files; scope may be null, and the unscoped URL forms are then used
        // throughout.
        super(model, scope, ModelHandler.TYPE.FILE);
    }

    public RemoteObjectService(String model, String scope, boolean noVersionCheck) {
        super(model, scope, ModelHandler.TYPE.FILE);
        this.noVersionCheck = noVersionCheck;
    }

    /**
     * Posts the data to the data API and, on success, creates it locally.
     *
     * @param data - Values to create
     */

    @UiThread
    @Override
    public void create(final JSONObject data, final IServiceCallBack callBack) {

        // The JSON object is flattened into a map for the request body; a key whose value cannot
        // be read is skipped instead of failing the whole request.
        HashMap params = new HashMap<>();

        for (Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
            try {
                final String key = iterator.next();
                params.put(key, data.get(key));
            } catch (JSONException ignored) {

            }
        }

        final String dataAPIURL;
        // A null scope selects the model-only URL; otherwise Settings builds the URL with the
        // scope included.
        if (scope == null) {
            dataAPIURL = Settings.getDataAPIURL(this.modelName);
        } else {
            dataAPIURL = Settings.getDataAPIURL(this.modelName, scope);
        }

        Logger.log("Provider :: create(" + dataAPIURL + ")");

        // The local create runs only inside onSuccess, so a server error leaves the local store
        // untouched and the caller sees only onError with the server's status code; the server's
        // response body is not used.
        ZizeraRestManager.getRestManager().post(dataAPIURL, params, new ZRestCallback<String>() {
            @Override
            public void onSuccess(String _data) {
                RemoteObjectService.super.create(data, callBack);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                callBack.onError(statusCode, errorMessage);
            }

            @Override
            public Class<?> getReturnType() {
                return Boolean.class;
            }
        });

    }

    /**
     * Fetches the object from the data API when streaming or online;
     * otherwise reads it locally and falls back to the data API on error.
     *
     * @param id Hash ID
     */
    @UiThread
    @Override
    public void get(final Object id, final IServiceCallBack callBack) {

        // Streaming or an available network goes straight to the server; only an offline,
        // non-streaming call reads the local copy first.
        if (AppConfig.isStreaming || NetworkManager.isNetworkAvailable()) {
            getRestCall(id, callBack);
        } else {
            super.get(id, new IServiceCallBack() {
                @Override
                public void setData(Object _data) {
                    callBack.setData(_data);
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    // A local failure, such as no stored object for the id, still tries the
                    // server, and that call's result or error reaches the original callback.
                    getRestCall(id, callBack);
                }
            });
        }
    }

    /**
     * Fetches one object by id; the model handler supplies the local file name for that id, which
     * is handed to the rest manager with the URL, and the raw response string goes to the callback
     * unparsed.
     */
    private void getRestCall(final Object id, final IServiceCallBack callBack) {

        /**
         * Create url
         * Make RESTFul API and get the response/error.
         */
        final String dataAPIURL;
        if (scope == null) {
            dataAPIURL = Settings.getDataAPIURL(this.modelName, id);
        } else {
            dataAPIURL = Settings.getDataAPIURL(this.modelName, scope, id);
        }

        Logger.log("Provider :: get(" + dataAPIURL + ")");

        ZizeraRestManager.getRestManager().get(dataAPIURL, null,
                ModelHandlerFactory.getModelHandler(scope, ModelHandler.TYPE.FILE).getName(this.modelName, id), new ZRestCallback<String>() {

                    @Override
                    public void onSuccess(String _data) {
                        callBack.setData(_data);
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        callBack.onError(statusCode, errorMessage);
                    }

                    @Override
                    public Class<?> getReturnType() {
                        return String.class;
                    }

                });
    }

    /**
     * Posts the data to the data API and, on success, saves it locally.
     *
     * @param data
     */

    @UiThread
    @Override
    public void save(final JSONObject data, final IServiceCallBack callBack) {

        HashMap params = new HashMap<>();

        for (Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
            try {
                final String key = iterator.next();
                params.put(key, data.get(key));
            } catch (JSONException ignored) {

            }
        }

        /**
         * Make RESTFul API and get the response/error.
         * Update local file on success
         */
        final String dataAPIURL;
        if (scope == null) {
            dataAPIURL = Settings.getDataAPIURL(this.modelName);
        } else {
            dataAPIURL = Settings.getDataAPIURL(this.modelName, scope);
        }
        Logger.log("Provider :: save(" + dataAPIURL + ")");

        // Uses the same server-first order as create: the local save runs only after the POST
        // succeeds, so a server failure leaves the local data as it was.
        ZizeraRestManager.getRestManager().post(dataAPIURL, params, new ZRestCallback<String>() {
            @Override
            public void onSuccess(String _data) {
                //Update local file
                RemoteObjectService.super.save(data, callBack);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                callBack.onError(statusCode, errorMessage);
            }

            @Override
            public Class<?> getReturnType() {
                return Boolean.class;
            }
        });

    }

    /**
     * Sends a delete to the data API and, on success, removes the value locally.
     *
     * @param data Query for removal of value
     */

    @UiThread
    @Override
    public void remove(final JSONObject data, final IServiceCallBack callBack) {

        HashMap params = new HashMap<>();

        for (Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
            try {
                final String key = iterator.next();
                params.put(key, data.get(key));
            } catch (JSONException ignored) {

            }
        }

        /**
         * Make RESTFul API and get the response/error.
         * Update local file on success
         */
        final String dataAPIURL;

        if (scope == null) {
            dataAPIURL = Settings.getDataAPIURL(this.modelName);
        } else {
            dataAPIURL = Settings.getDataAPIURL(this.modelName, scope);
        }

        Logger.log("Provider :: remove(" + dataAPIURL + ")");

        // Sends a DELETE with the query values as parameters; the local remove with the same query
        // runs only after the server confirms.
        ZizeraRestManager.getRestManager().delete(dataAPIURL, params, new ZRestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean _data) {

                //Update local file
                RemoteObjectService.super.remove(data, callBack);

            }

            @Override
            public void onError(int statusCode, String errorMessage) {

                callBack.onError(statusCode, errorMessage);
            }

            @Override
            public Class<?> getReturnType() {
                return String.class;
            }
        });
    }

    /**
     * Search method for the model
     *
     * @param query   search query
     * @param options search options
     */

    @UiThread
    @Override
    public void find(final JSONObject query, final JSONObject options, final IServiceCallBack callBack) {

        Logger.log("Object_ find (" + this.modelName + ")");

        /*search from local store, then decide whether to download online data*/

        super.find(query, options, new IServiceCallBack() {
            @Override
            public void setData(Object _data) {

                // With noVersionCheck set, any local hit is final; without it, even a local hit
                // goes through checkAndDownloadModel, which may replace it with downloaded data.
                if (RemoteObjectService.this.noVersionCheck && _data != null) {

                    callBack.setData(_data);

                } else {
                    checkAndDownloadModel(query, _data, options, callBack);
                }
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                Logger.log("inside onError::" + statusCode + " , " + errorMessage);
                // A local failure is treated like a miss, so the decision falls through to a
                // download.
                checkAndDownloadModel(query, null, options, callBack);
            }
        });

    }

    /**
     * Chooses between the local result and a download. Streaming with local data returns the local
     * data. Offline and not streaming with local data also returns it. Online and not streaming
     * downloads even when local data exists. Any case without local data downloads.
     */
    private void checkAndDownloadModel(final JSONObject query, final Object _data, final JSONObject options, final IServiceCallBack callBack) {

        Logger.log("Query_ query = " + query);
        Logger.log("Object_ 111");
        // The URL is built before the branch, even when local data ends up being returned.
        String dataURL = getUrl(query, options);

        //If steaming flag is enabled
        if (AppConfig.isStreaming && _data != null) {

            callBack.setData(_data);
        } else if (!AppConfig.isStreaming && !NetworkManager.isNetworkAvailable() && _data != null) {
            callBack.setData(_data);
        } else {
            // The download target is the file name the model handler gives for this query, so a
            // later local find reads the downloaded data.
            final String responseFileLocation = ModelHandlerFactory.getModelHandler(scope, ModelHandler.TYPE.FILE).getName(this.modelName, query);

            downloadModel(dataURL.toString(), responseFileLocation, options, new IServiceCallBack() {
                @Override
                public void setData(Object data) {

                    Logger.log("Object_ sending response for data " + data);
                    callBack.setData(data);

                }

                @Override
                public void onError(int statusCode, String errorMessage) {

                    if (AppConfig.isStreaming && _data != null) {
                        callBack.setData(_data);
                    } else {
                        callBack.onError(statusCode, errorMessage);
                    }

                }
            });
        }

    }

    private String getUrl(JSONObject query, JSONObject options) {

        // When the service has a scope and the options name none, the scope is written into
        // options. A non-null options object from the caller is changed in place, while a null one
        // is replaced by a new object seen only here.
        if (scope != null && (options == null || !options.has("scope"))) {
            // Add scope as part of options
            if (options == null) {
                options = new JSONObject();
            }

            try {
                options.put("scope", scope);
            } catch (JSONException e) {
                //Ignoring, as only scope string will be waitten in the options
            }
        }


        QueryParse queryParse = new QueryParse(query);
        String url = null;
        // If QueryParse renders the query as null, the URL is built without query parameters;
        // otherwise Settings appends the parsed query.
        if (queryParse.toString() == null) {
            url = Settings.getDataAPIURL(this.modelName, options);
        } else if (queryParse.toString() != null) {
            url = Settings.getDataAPIURL(this.modelName, options, queryParse);
        }

        return url;
    }

    private boolean isForceUpdate(JSONObject options) {

        if (options != null && options.has("cacheControl")) {
            try {
                return options.getString("cacheControl").equals("no-cache");
            } catch (JSONException e) {
                //Ignoring as we are checking before
            }
        }

        return false;

    }

    /**
     * Downloads dataURL into responseFileLocation asynchronously. When options are given, the
     * response passes through CustomFieldController.transform, and a ZException there is reported
     * through onError with its own code instead of setData.
     */
    private void downloadModel(String dataURL, final String responseFileLocation, final JSONObject options, final IServiceCallBack callBack) {

        ZizeraRestManager.getRestManager().get(dataURL, null, responseFileLocation, new ZRestCallback<String>() {
            @Override
            public void onSuccess(String _data) {

                Logger.log("Response : " + _data);

                if (options != null) {
                    try {
                        callBack.setData(CustomFieldController.transform(options, _data));
                    } catch (ZException e) {
                        Logger.error(e);
                        Logger.log("Sending error " + e.getMessage());
                        callBack.onError(e.getCode(), e.getMessage());
                    }
                } else {
                    callBack.setData(_data);
                }

                // The URL is stored against the file after the callback has run, whether or not
                // the transform failed, so DataVersion keeps a record of which URL produced the
                // file.
                DataVersion.saveFileInfo(responseFileLocation, dataURL);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                Logger.log("Sending error:(" + statusCode + "," + errorMessage + ")");
                callBack.onError(statusCode, errorMessage);


            }

            @Override
            public Class<?> getReturnType() {
                return String.class;
            }
        });
    }

    /**
     * Synchronous find; downloads the model when it is missing locally or its version is old.
     *
     * @param query   search query
     * @param options search options
     * @param latest  passed to the data version check
     */

    @WorkerThread
    public String findSync(final JSONObject query, final JSONObject options, boolean latest) throws ZException, JSONException {

        Logger.log("Object_ coming hrere in synchronous " + this.modelName);


        // Local lookup comes first; a null result means nothing is stored locally for this query.
        String _data = super.find(query, options);

        String url;

        // With noVersionCheck set and local data present, the local data is returned without any
        // version check.
        if (!this.noVersionCheck || _data == null) {

            final DataVersion dataVersion = new DataVersion(this.modelName, query, scope, latest);

            url = getUrl(query, options);
            // Reads the URL recorded when the file was last downloaded; an empty result means
            // nothing was recorded, and the current URL is then used for the isOld comparison.
            String installedUrl = DataVersion.getUrlFromFile(this.responseFileLocation);

            if (installedUrl.length() == 0) {
                installedUrl = url;
            }

            final String responseFileLocation = ModelHandlerFactory.getModelHandler(scope, ModelHandler.TYPE.FILE).getName(this.modelName, query);

            if (_data != null) {

                // Existing local data is replaced only when DataVersion reports it old for the
                // installed URL; otherwise the local copy is returned unchanged.
                if (dataVersion.isOld(installedUrl)) {
                    //hit api and download data
                    url = dataVersion.getUrlWithVersion(url);


                    _data = downloadModel(url, responseFileLocation, options);
                    if (_data != null) {
                        // Registration follows only a download that returned data; a failed
                        // download throws ZException before reaching this point.
                        dataVersion.register(url);
                    }

                }
            } else {

                //download data
                url = dataVersion.getUrlWithVersion(url, true);
                // With no local data, the URL is versioned with the second argument set to true,
                // downloaded, and then registered as above.
                _data = downloadModel(url, responseFileLocation, options);
                if (_data != null) {
                    dataVersion.register(url);
                }
            }

        }

        return _data;
    }

    /**
     * Blocking download used by the sync paths: it writes the file to responseFileLocation, reads
     * it back, records the URL against the file, and transforms the data when options are given.
     */
    private String downloadModel(String url, String responseFileLocation, JSONObject options) throws ZException {
        Network network = NetworkFactory.getNetwork();

        try {
            Network.HttpResponse httpResponse = network.downloadFileToDestination(url, responseFileLocation, null, null);
            // A null response means the download failed and its error code is thrown, but the
            // catch below rethrows every exception with a code derived by
            // ZError.getHttpResponseByException, so callers receive that derived code.
            if (httpResponse.getResponse() == null) {
                throw new ZException(httpResponse.getErrorCode());
            }

            String data = FileUtils.readFile(responseFileLocation);

            //Register in the file the url
            DataVersion.saveFileInfo(responseFileLocation, url);

            if (options != null) {
                data = CustomFieldController.transform(options, data);
            }
            return data;

        } catch (Exception e) {
            throw new ZException(ZError.getHttpResponseByException(e).getErrorCode());
        }
    }

    /**
     * Synchronously downloads the given version of the model.
     *
     * @param query           search query
     * @param options         search options
     * @param requiredVersion version to download
     */

    @WorkerThread
    public String updateSync(final JSONObject query, final JSONObject options, String requiredVersion) throws ZException, JSONException {

        // Unlike findSync, there is no local lookup or age check: the requested version is always
        // downloaded over the file for this query and registered when data comes back.
        Logger.log("Object_ coming hrere in synchronous " + this.modelName);

        String url;
        String _data = null;
        final DataVersion dataVersion = new DataVersion(this.modelName, requiredVersion);

        url = getUrl(query, options);

        //hit api and download data and return
        url = dataVersion.getUrlWithVersion(url);


        final String responseFileLocation = ModelHandlerFactory.getModelHandler(scope, ModelHandler.TYPE.FILE).getName(this.modelName, query);

        _data = downloadModel(url, responseFileLocation, options);

        if (_data != null) {
            dataVersion.register(url);
        }
        return _data;
    }

    /**
     * Updates the model named by the argument, not this service's modelName, asynchronously.
     * DataVersion resolves the versioned URL through a callback, then that model's file for a null
     * query is downloaded without transformation. The version is registered only after the
     * caller's setData has returned.
     */
    @MainThread
    public void update(String modelName, String requiredVersion, final UpdateCallback callback) {

        Logger.log("Object_ inside update(" + modelName + ")");

        String url = Settings.getDataAPIURL(modelName, this.scope);

        final DataVersion dataVersion = new DataVersion(modelName, requiredVersion);
        dataVersion.getUrlWithVersion(url, new IServiceCallBack() {
            @Override
            public void setData(final Object url) {

                final String responseFileLocation = ModelHandlerFactory.getModelHandler(scope, ModelHandler.TYPE.FILE).getName(modelName, null);

                downloadModel(url.toString(), responseFileLocation, null, new IServiceCallBack() {
                    @Override
                    public void setData(Object data) {
                        callback.setData(data);
                        dataVersion.register(url.toString());
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        callback.onError(statusCode, errorMessage);
                    }
                });



            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                callback.onError(statusCode, errorMessage);
            }
        });
    }
}
