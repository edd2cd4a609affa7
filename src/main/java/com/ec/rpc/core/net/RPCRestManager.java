package com.ec.rpc.core.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.rpc.R;
import com.ec.rpc.ResourceLoader;
import com.ec.rpc.controller.App;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.jobs.RPCRestServiceJob;
import com.ec.rpc.core.log.Logger;

import java.util.HashMap;

/**
 * Queues REST calls on the rest job manager after canExecute checks connectivity, offline mode and
 * the url prefix.
 */
public final class RPCRestManager {

    private static RPCRestManager instance = null;

    private RPCRestManager() {

    } // constructor


    /**
     * To initialize rest manager
     *
     * @return  RPCRestManager instance
     */
    public static RPCRestManager getRestManager() {
        // Creation happens under the class lock, so concurrent first calls build a single
        // instance.
        synchronized (RPCRestManager.class) {
            if (instance == null) {
                instance = new RPCRestManager();
            }
        }
        return instance;
    }

    /**
     * Execute the Http GET request for below; </br>
     * Server may response whatsoever data type response must received as string.
     * Only urls starting with "http" and "https" are allowed for execution,
     * otherwise the <code>onError</code> call back is triggered.
     *
     * @param url      -to execute HTTP get type request
     * @param callback - to return either error or success
     */
    public void get(@NonNull String url, @NonNull RPCRestCallback<String> callback) {
        // When canExecute refuses, onError has already been called synchronously and nothing is
        // queued.
        if (canExecute(url, callback)) {
            Logger.log("RPCRest_ inside get(" + url + ")");
            RPCJobManager.getRestJobManager().addJobInBackground(new RPCRestServiceJob(url, callback));
        }
    }

    /**
     * Execute the HTTP GET request for below; </br>
     * <code>queryParams</code> can be added here along with the url.
     * Server may response whatsoever data type response must received as string.
     * Only urls starting with "http" and "https" are allowed for execution,
     * otherwise the <code>onError</code> call back is triggered.
     *
     * @param url         : to execute HTTP get type request
     * @param queryParams :add fields along with url
     * @param fileName    : Http url fragment as  file name
     * @param callback    :to return either error or success
     */
    public void get(@NonNull String url, @Nullable HashMap<String, String> queryParams, @NonNull String fileName, @NonNull RPCRestCallback callback) {
        if (canExecute(url, callback)) {
            Logger.log("RPCRest_ inside get(" + url + "," + queryParams + "," + fileName + ")");
            RPCJobManager.getRestJobManager().addJobInBackground(new RPCRestServiceJob(url, fileName, queryParams, callback));
        }

    }

    /**
     * Execute the HTTP GET request for below; </br>
     * This type of request invoking HTTP GET procedure without query parameters.
     * Server may response whatsoever data type response must received as string.
     * Only urls starting with "http" and "https" are allowed for execution,
     * otherwise the <code>onError</code> call back is triggered.
     *
     * @param url      : to execute HTTP get type request
     * @param fileName : Http url fragment as  file name and alias for response
     * @param callback : to return either error or success
     */
    public void get(@NonNull String url, @NonNull String fileName, @NonNull RPCRestCallback callback) {
        if (canExecute(url, callback)) {
            Logger.log("RPCRest_ inside get(" + url + "," + fileName + ")");
            // Same as the query-parameter overload, with null parameters.
            RPCJobManager.getRestJobManager().addJobInBackground(new RPCRestServiceJob(url, fileName,null, callback));
        }
    }

    /**
     * Execute the HTTP POST request for below; </br>
     * <code>params</code> can be added here it's a HTTP POST procedure.
     * Only urls starting with "http" and "https" are allowed for execution,
     * otherwise the <code>onError</code> call back is triggered.
     *
     * @param url      : to execute HTTP post type request
     * @param params   : param
     * @param callback - to return either error or success
     */
    public void post(@NonNull String url, @NonNull HashMap<String, String> params, @NonNull RPCRestCallback<Boolean> callback) {
        if (canExecute(url, callback)) {
            // POST and DELETE pass the HTTP method explicitly.
            RPCJobManager.getRestJobManager().addJobInBackground(new RPCRestServiceJob(url, RPCRestServiceJob.HTTP_METHOD.POST, params, callback));
        }
    }

    /**
     * Execute the HTTP DELETE request for below; </br>
     * <code>params</code> can be added here it's a HTTP DELETE procedure.
     * Only urls starting with "http" and "https" are allowed for execution,
     * otherwise the <code>onError</code> call back is triggered.
     *
     * @param url      : to execute HTTP delete type request
     * @param params   : param
     * @param callback - to return either error or success
     */
    public void delete(@NonNull String url, @NonNull HashMap<String, String> params, @NonNull RPCRestCallback<Boolean> callback) {
        if (canExecute(url, callback)) {
            RPCJobManager.getRestJobManager().addJobInBackground(new RPCRestServiceJob(url, RPCRestServiceJob.HTTP_METHOD.DELETE, params, callback));
        }
    }

    /**
     * Execution permission here based on url, network status and offline mode.
     *
     * @param url
     * @param callback
     * @return true for valid permission otherwise false
     */
    private boolean canExecute(String url, RPCRestCallback callback) {
        boolean canExecute = true;
        // Connectivity is checked before the url, so with no network even a malformed url reports
        // the connectivity message.
        if (!NetworkManager.isNetworkAvailable() || App.isOfflineMode()) {
            Logger.log("BLOCK_ Rest download manager is blocked");
            // When both conditions hold, offline mode takes precedence and its message is chosen.
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString(App.isOfflineMode() ? "RPC_APP_OFFLINE_MODE" : "dialogue.NO_INTERNET"));
            canExecute = false;
        } else if (!url.startsWith("http") && !url.startsWith("https")) {
            // This message is looked up by resource id, while the two above are looked up by key.
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString(R.string.RPC_UNKNOWN_ERROR));
            canExecute = false;
        }
        return canExecute;
    }

}
