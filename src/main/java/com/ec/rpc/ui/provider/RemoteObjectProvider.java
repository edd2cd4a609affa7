/*
 * Backs model data with a remote data API while keeping a file-based local copy through the
 * LocalObjectProvider superclass, built with ModelHandler.TYPE.FILE. Writes (create, save, remove)
 * go to the server first, and only on success are they replayed on the local store by calling the
 * superclass method. Reads try the local store first: get falls back to a network fetch when the
 * local lookup fails, and find runs a DataVersion check that either keeps the cached result or
 * downloads a versioned URL into the model's file location. The find path has asynchronous
 * callback forms and blocking Sync forms that share getUrl and the DataVersion steps.
 */
package com.ec.rpc.ui.provider;

import android.support.annotation.MainThread;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.db.ModelHandler;
import com.ec.rpc.core.db.ModelHandlerFactory;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.core.net.http.NetworkFactory;
import com.ec.rpc.ui.provider.controller.CustomFieldController;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.version.DataVersion;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote implementation of ObjectProvider.
 */
public class RemoteObjectProvider extends LocalObjectProvider {

    /**
     * When true, find and findSync return any non-null local result at once and skip the
     * DataVersion check; a null local result still goes to the network. Only the three-argument
     * constructor sets it, so it defaults to false.
     */
    boolean noVersionCheck;

    /**
     * Creates an instance of Remote Object provider.
     *
     * @param modelName Name of the data model.
     * @param scope     scope of data
     **/
    public RemoteObjectProvider(String modelName, String scope) {
        // Both constructors fix the local handler type to FILE, the same handler type the
        // downloads below use to name their target files.
        super(modelName, scope, ModelHandler.TYPE.FILE);
    }

    public RemoteObjectProvider(String modelName, String scope, boolean noVersion) {
        super(modelName, scope, ModelHandler.TYPE.FILE);
        noVersionCheck = noVersion;
    }

    /**
     * Posts the data to the model's data API URL and passes the same data and callback to the
     * superclass create only when the server call succeeds; on a server error the callback gets
     * the code and the local store is untouched.
     */
    @Override
    @UiThread
    public void create(final JSONObject data, final ProviderCallBack callBack) {

        // Flattens the JSON into string parameters for the request; a key whose getString call
        // throws is skipped and the loop moves on, so the request can carry fewer fields than data
        // holds.
        HashMap<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                params.put(key, data.getString(key));
            } catch (JSONException e) {

            }
        }

        // The URL includes the scope only when the constructor was given one; a null scope selects
        // the one-argument Settings.getDataAPIURL form.
        String URL;
        if (scope == null) {
            URL = Settings.getDataAPIURL(modelName);
        } else {
            URL = Settings.getDataAPIURL(modelName,
                    scope);
        }
        Logger.log("Provider :: create(" + URL + ")");
        RPCRestManager.getRestManager().post(URL, params, new RPCRestCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean response) {
                // The outer class is named because a plain super inside the anonymous callback
                // would refer to the callback's own supertype, not LocalObjectProvider.
                RemoteObjectProvider.super.create(data, callBack);

            }

            @Override
            public void onError(int code, String error) {
                callBack.onError(code, error);

            }

            @Override
            public Class<?> getReturnType() {
                return Boolean.class;
            }

        });

    }

    /**
     * Looks up the id locally first. Any local error, whatever its code, triggers the remote
     * fetch, and that local error itself is never passed on.
     */
    @Override
    @UiThread
    public void get(final Object id, final ProviderCallBack callBack) {
        super.get(id, new ProviderCallBack() {

            @Override
            public void setData(Object response, String contentType) {
                // The content type from the local lookup is dropped, so callers of get receive
                // null as the content type on both the local and the remote path.
                callBack.setData(response, null);

            }

            @Override
            public void onError(int code, String errorMessage) {
                String URL;
                if (scope == null) {
                    URL = Settings.getDataAPIURL(modelName, id);
                } else {
                    URL = Settings.getDataAPIURL(modelName,
                            scope, id);
                }
                Logger.log("Provider :: get(" + URL + ")");
                // The third argument is the file name the FILE model handler gives this model and
                // id, the same kind of location argument downloadModel passes. The callback then
                // gets the server's response string or its error code.
                RPCRestManager
                        .getRestManager()
                        .get(URL,
                                null,
                                ModelHandlerFactory
                                        .getModelHandler(scope, ModelHandler.TYPE.FILE)
                                        .getName(modelName, id),
                                new RPCRestCallback<String>() {

                                    @Override
                                    public void onSuccess(String response) {
                                        callBack.setData(response, null);

                                    }

                                    @Override
                                    public void onError(int code, String error) {
                                        callBack.onError(code, error);
                                    }

                                    @Override
                                    public Class<?> getReturnType() {
                                        return String.class;
                                    }
                                });

            }
        });
    }

    /**
     * Same flow as create: the POST must succeed before the superclass save updates the local
     * copy. create and save build identical requests apart from the data itself.
     */
    @Override
    @UiThread
    public void save(final JSONObject data, final ProviderCallBack callBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                params.put(key, data.getString(key));
            } catch (JSONException e) {

            }
        }

        String URL;
        if (scope == null) {
            URL = Settings.getDataAPIURL(modelName);
        } else {
            URL = Settings.getDataAPIURL(modelName,
                    scope);
        }
        Logger.log("Provider :: save(" + URL + ")");
        RPCRestManager.getRestManager().post(URL, params, new RPCRestCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean response) {
                RemoteObjectProvider.super.save(data, callBack);

            }

            @Override
            public void onError(int code, String error) {
                callBack.onError(code, error);

            }

            @Override
            public Class<?> getReturnType() {
                return Boolean.class;
            }

        });

    }

    /**
     * Sends a DELETE with the data's fields as parameters and removes the entry locally through
     * the superclass only after the server accepts it.
     */
    @Override
    @UiThread
    public void remove(final JSONObject data, final ProviderCallBack callBack) {

        HashMap<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            try {
                String key = keys.next();
                params.put(key, data.getString(key));
            } catch (JSONException e) {

            }
        }
        String URL;
        if (scope == null) {
            URL = Settings.getDataAPIURL(modelName);
        } else {
            URL = Settings.getDataAPIURL(modelName,
                    scope);
        }
        Logger.log("Provider :: remove(" + URL + ")");

        RPCRestManager.getRestManager().delete(URL, params,
                new RPCRestCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean response) {
                        RemoteObjectProvider.super.remove(data, callBack);
                    }

                    @Override
                    public void onError(int code, String error) {
                        callBack.onError(code, error);
                    }

                    @Override
                    public Class<?> getReturnType() {
                        return String.class;
                    }

                });

    }

    /**
     * Runs the local query first, then lets checkAndDownloadModel choose between the cached result
     * and a download.
     */
    @Override
    @UiThread
    public void find(final JSONObject query, final JSONObject options, final ProviderCallBack callBack) {
        Logger.log("Object_ find (" + modelName + ")");
        super.find(query, options, new ProviderCallBack() {

            @Override
            public void setData(Object response, String contentType) {
                // With noVersionCheck a cached result is returned as it is; a null result still
                // goes through checkAndDownloadModel, which then downloads.
                if (noVersionCheck && response != null) {
                    callBack.setData(response, null);
                    return;
                }
                checkAndDownloadModel(query, response, options, callBack);

            }

            @Override
            public void onError(int code, String errorMessage) {

                Logger.log("inside onError::" + code + " , " + errorMessage);
                // A failed local lookup is treated like an empty cache: passing null as the
                // response makes checkAndDownloadModel take the download branch, whose errors
                // reach the caller.
                checkAndDownloadModel(query, null, options, callBack);
            }



        });
    }

    /**
     * Decides whether to serve the cached response or download a fresh copy. With a cached
     * response, each failure along the way (version check, versioned URL, download) falls back to
     * delivering that cached response; with none, failures go to callBack.onError. After a
     * successful download the versioned URL is registered with DataVersion, after the callback has
     * already been given the data.
     */
    private void checkAndDownloadModel(final JSONObject query,
                                       final Object response, final JSONObject options,
                                       final ProviderCallBack callBack) {
        Logger.log("Query_ query = " + query);
        Logger.log("Object_ 111");
        final String url = getUrl(query, options);
        // The version check uses the URL stored for responseFileLocation, a superclass field; when
        // that lookup returns an empty string, the freshly built url is used instead.
        String urlToCheckVersion = DataVersion.getUrlFromFile(responseFileLocation);
        if (urlToCheckVersion.length() == 0) {
            urlToCheckVersion = url;
        }
        Logger.log("Object_ 222");
        // Only a cacheControl of no-cache makes forceUpdated true, and the flag is handed to
        // DataVersion along with the model, query and scope.
        final boolean forceUpdated = isForceUpdate(options);
        final DataVersion dataVersion = new DataVersion(modelName, query, scope, forceUpdated);
        Logger.log("Object_ 333 " + response);
        if (response != null) {
            // Cached data exists: download again only if it is outdated, otherwise fall back to it.
            dataVersion.isOld(urlToCheckVersion, new ProviderCallBack() {

                @Override
                public void setData(Object data, String contentType) {
                    Logger.log("Object_ data is old " + data);
                    // Boolean.parseBoolean accepts only the text true, ignoring case, so any other
                    // value that isOld reports keeps the cached response.
                    if (Boolean.parseBoolean(data.toString())) {
                        dataVersion.getUrlWithVersion(url,
                                new ProviderCallBack() {

                                    @Override
                                    public void setData(Object url, String contentType) {
                                        Logger.log("Object_ got response for data " + url);
                                        String downloadLocation = ModelHandlerFactory
                                                .getModelHandler(scope, ModelHandler.TYPE.FILE)
                                                .getName(modelName, query);
                                        downloadModel(url.toString(),
                                                downloadLocation, options,
                                                new ProviderCallBack() {

                                                    @Override
                                                    public void setData(Object data, String contentType) {
                                                        Logger.log("Object_ sending response for data " + data);
                                                        callBack.setData(data, contentType);
                                                        dataVersion.register(url.toString());
                                                    }

                                                    @Override
                                                    public void onError(int code, String errorMessage) {
                                                        // A failed refresh is hidden from the caller, who
                                                        // gets the older cached data with a null content
                                                        // type instead of an error.
                                                        callBack.setData(response, null);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(int code, String errorMessage) {
                                        callBack.setData(response, null);
                                    }
                                });
                    } else {
                        callBack.setData(response, null);
                    }
                }

                @Override
                public void onError(int code, String errorMessage) {
                    callBack.setData(response, null);

                }

            });

            // Returning here keeps the no-cache branch below from also running and calling back a
            // second time.
            return;
        }
        Logger.log("Object_ 444");
        // No cached data: the versioned URL is fetched and downloaded, and any failure is passed
        // to the caller, since there is nothing to fall back on.
        dataVersion.getUrlWithVersion(url,
                new ProviderCallBack() {

                    @Override
                    public void setData(Object url, String contentType) {
                        Logger.log("Object_ trying to download " + modelName);
                        String downloadLocation = ModelHandlerFactory
                                .getModelHandler(scope, ModelHandler.TYPE.FILE)
                                .getName(modelName, query);
                        downloadModel(url.toString(), downloadLocation,
                                options, new ProviderCallBack() {

                                    @Override
                                    public void setData(Object data, String contentType) {
                                        callBack.setData(data, contentType);
                                        dataVersion.register(url.toString());

                                    }

                                    @Override
                                    public void onError(int code, String errorMessage) {
                                        callBack.onError(code, errorMessage);
                                    }
                                });
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        callBack.onError(code, errorMessage);
                    }
                });
    }

    /**
     * Builds the data API URL for a find. When the provider has a scope and options lacks a scope
     * key, the scope is added, into a new JSONObject if options is null or into the caller's own
     * options object otherwise, so that object keeps the added key after the call.
     */
    private String getUrl(JSONObject query, JSONObject options) {


        if (scope != null) {
            if (options == null || !options.has("scope")) {
                if (options == null)
                    options = new JSONObject();
                try {
                    options.put("scope", scope);
                } catch (JSONException e) {

                }
            }

        }

        // The string form of QueryParse decides the URL shape: null selects the form without a
        // query part, and anything else passes the parsed query to Settings. The else-if test is
        // the exact complement, so one branch always runs.
        QueryParse queryParse = new QueryParse(query);
        String url = null;
        if (queryParse.toString() == null) {

            url = Settings.getDataAPIURL(modelName, options);

        } else if (queryParse.toString() != null) {

            url = Settings.getDataAPIURL(modelName,
                    options, queryParse);

        }
        return url;
    }

    /**
     * Returns true only when options has cacheControl with the exact, case-sensitive value
     * no-cache; a missing key, another value, a value getString rejects, or null options gives
     * false.
     */
    private boolean isForceUpdate(JSONObject options) {
        if (options != null && options.has("cacheControl")) {
            try {
                if (options.getString("cacheControl").equals("no-cache"))
                    return true;
            } catch (JSONException e) {

            }
        }
        return false;
    }

    /**
     * Asynchronous download of url into location. With options, the text goes through
     * CustomFieldController.transform, and a failed transform is reported with the RPCException's
     * code instead of the raw text; without options the raw text is returned.
     */
    private void downloadModel(String url, String location, final JSONObject options, final ProviderCallBack callBack) {

        RPCRestManager.getRestManager().get(url, null, location,
                new RPCRestCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        Logger.log("Response : " + response);

                        if (options != null) {
                            try {
                                callBack.setData(CustomFieldController.transform(options, (response)), null);
                            } catch (RPCException e) {
                                Logger.error(e);
                                Logger.log("Sending error " + e.getMessage());
                                callBack.onError(e.getCode(), e.getMessage());
                            }
                        } else {
                            callBack.setData(response, null);
                        }
                        // Runs after the callback and after either transform outcome, so the file
                        // info for location is stored with this url even when the caller was sent
                        // an error.
                        DataVersion.saveFileInfo(location, url);
                    }

                    @Override
                    public void onError(int code, String error) {

                        Logger.log("Sending error:(" + code + "," + error + ")");
                        callBack.onError(code, error);

                    }

                    @Override
                    public Class<?> getReturnType() {
                        return String.class;
                    }

                });

    }

    /**
     * Blocking form of find for a worker thread; latest takes the place of the forceUpdate flag in
     * the DataVersion constructor. It returns the cached string when it is current, the downloaded
     * string when a download happens, and lets RPCException escape when the download fails, so
     * unlike find an outdated cache is not a fallback.
     */
    @WorkerThread
    public String findSync(final JSONObject query, final JSONObject options, final boolean latest) throws RPCException, JSONException {
        Logger.log("Object_ coming hrere in synchronous " + modelName);
        String response = super.find(query, options);
        if (noVersionCheck && response != null) {
            return response;
        }
        String data = null;

        final DataVersion dataVersion = new DataVersion(modelName, query, scope,
                latest);
        final String url = getUrl(query, options);
        String urlForVersionCheck = DataVersion
                .getUrlFromFile(responseFileLocation);
        if (urlForVersionCheck.length() == 0) {
            urlForVersionCheck = url;
        }
        String downloadLocation = ModelHandlerFactory
                .getModelHandler(scope, ModelHandler.TYPE.FILE)
                .getName(modelName, query);
        // With a cached copy, the version is checked and a download happens only when isOld is
        // true; otherwise the cached string is returned unchanged.
        if (response != null) {
            if (dataVersion.isOld(urlForVersionCheck)) {
                String urlToChange = dataVersion
                        .getUrlWithVersion(url);
                data = downloadModel(urlToChange, downloadLocation, options);
                if (data != null)
                    dataVersion.register(urlToChange);
                response = data;
            }

        } else {
            // With no cached copy, the versioned URL is requested with the extra true argument,
            // and the download's result or its exception becomes the outcome.
            String urlToChange = dataVersion.getUrlWithVersion(url, true);
            data = downloadModel(urlToChange, downloadLocation, options);
            if (data != null)
                dataVersion.register(urlToChange);
            response = data;

        }
        return response;

    }

    /**
     * Blocking download: writes url to location through the network layer, reads the file back,
     * stores the file info and applies the optional transform, in that order.
     */
    private String downloadModel(String url, String location, final JSONObject options) throws RPCException {

        Network network = NetworkFactory.getNetwork();
        try {
            Network.HttpResponse httpResponse = network
                    .downloadFileToDestination(url, location, null, null);

            // A null response counts as a failure and becomes an RPCException carrying the network
            // error code.
            if (httpResponse.getResponse() == null) {
                throw new RPCException(httpResponse.getErrorCode());
            }

            String response = FileUtils.readFile(location);

            DataVersion.saveFileInfo(location, url);
            if (options != null) {
                response = CustomFieldController.transform(options, response);
            }
            return response;

        } catch (Exception e) {

            // Every exception in the try, including the RPCException thrown above and any
            // transform error, is rethrown as a new RPCException whose code comes from
            // RPCError.getHttpResponseByException.
            throw new RPCException(RPCError.getHttpResponseByException(e).getErrorCode());

        }
    }

    /**
     * Blocking download of a given version: the URL from getUrl is turned into its versioned form
     * by a DataVersion built from modelName and the version string. No cache lookup or isOld check
     * is made, the download is registered when it returns data, and failures surface as
     * RPCException.
     */
    @WorkerThread
    public String updateSync(JSONObject query, JSONObject options, String version) throws RPCException, JSONException {
        Logger.log("Object_ coming hrere in synchronous " + modelName);

        final DataVersion dataVersion = new DataVersion(modelName, version);
        String url = getUrl(query, options);
        url = dataVersion.getUrlWithVersion(url);
        String downloadLocation = ModelHandlerFactory
                .getModelHandler(scope, ModelHandler.TYPE.FILE)
                .getName(modelName, query);
        String data = downloadModel(url, downloadLocation, options);
        if (data != null)
            dataVersion.register(url);
        return data;

    }

    /**
     * Asynchronous download of one model version with no local lookup. The modelName parameter
     * shadows the field, so the URL and the download location are built from the argument, not
     * from the model this provider was created for, while scope still comes from the provider.
     */
    @MainThread
    public void update(final String modelName, final String version,
                       final UpdateCallback callback) {
        Logger.log("Object_ inside update(" + modelName + ")");

        final String url = Settings.getDataAPIURL(modelName, scope);
        DataVersion dataVersion = new DataVersion(modelName, version);

        dataVersion.getUrlWithVersion(url, new ProviderCallBack() {

            @Override
            public void onError(int code, String errorMessage) {
                callback.onError(code, errorMessage);
            }

            @Override
            public void setData(Object url, String contentType) {
                String downloadLocation = ModelHandlerFactory
                        .getModelHandler(scope, ModelHandler.TYPE.FILE)
                        .getName(modelName, null);
                // Options are null here, so the downloaded text reaches the callback without the
                // custom field transform, and the version is registered only after a successful
                // download.
                downloadModel(url.toString(), downloadLocation, null,
                        new ProviderCallBack() {

                            @Override
                            public void setData(Object data, String contentType) {
                                callback.setData(data, contentType);
                                dataVersion.register(url.toString());

                            }

                            @Override
                            public void onError(int code, String errorMessage) {
                                callback.onError(code, errorMessage);
                            }
                        });

            }

        });

    }

}
