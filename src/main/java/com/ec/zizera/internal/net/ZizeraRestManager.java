package com.ec.zizera.internal.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.jobs.ZizeraRestServiceJob;
import com.ec.zizera.internal.log.Logger;

import java.util.HashMap;

public final class ZizeraRestManager{

    /**
     * Lazily created singleton, guarded by the class lock in getRestManager().
     */
    private static ZizeraRestManager instance =null;

    private ZizeraRestManager(){}

    /*
     * Get a singleton instance of rest manager
     */
    public static ZizeraRestManager getRestManager(){
        synchronized (ZizeraRestManager.class){
            if(instance==null){instance = new ZizeraRestManager();}
        }
        return instance;
    }

    /**
     * Call a GET webservice
     *
     * @param url end point
     * @param callback  this callback will return respone
     *                  if webservice returns success status then onSuccess(..)
     *                  else onError(..) will be called
     */

    public void get(@NonNull  String url, @NonNull ZRestCallback<String> callback){

        // canExecute reports any failure through the callback itself. The caller therefore gets
        // either an immediate onError or a queued background job, never both.
        if(canExecute(url,callback)){
            Logger.log("ZizeraRest_ inside get("+url+")");
            ZizeraJobManager.getRestJobManager()
                    .addJobInBackground(new ZizeraRestServiceJob(url,callback));
        }
    }

    /**
     * Call a GET webservice
     *
     * @param url end point
     * @param headers  additional header values to be sent to web service
     * @param callback  this callback will return respone
     *                  if webservice returns success status then onSuccess(..)
     *                  else onError(..) will be called
     */

    public void get(@NonNull String url, HashMap<String,String> headers,@NonNull ZRestCallback<String> callback){

        if(canExecute(url,callback)){
            Logger.log("ZizeraRest_ inside get("+url+")");
            ZizeraJobManager.getRestJobManager()
                    .addJobInBackground(new ZizeraRestServiceJob(url,headers,callback));
        }
    }

    /**
     * Call a GET webservice
     *
     * @param queryParams query parameters to be sent with the request
     *
     * @param url end point
     * @param locationName file location to which web service response should be downloaded
     * @param callback  this callback will return respone
     *                  if webservice returns success status then onSuccess(..)
     *                  else onError(..) will be called
     */
    public void get(
            @NonNull String url,
            @Nullable HashMap<String,String> queryParams,
            @NonNull String locationName,
            @NonNull ZRestCallback callback){
        if(canExecute(url,callback)){
            // queryParams may be null. The response is written to locationName rather than
            // returned inline.
            Logger.log("ZizeraRest_ inside get("+url+","+queryParams+","+locationName+")");
            ZizeraJobManager.getRestJobManager()
                    .addJobInBackground(new ZizeraRestServiceJob(url,locationName, queryParams, callback));
        }
    }

    /**
     * Call a GET webservice
     *
     * @param url end point
     * @param locationName file location to which web service response should be downloaded
     * @param callback  this callback will return respone
     *                  if webservice returns success status then onSuccess(..)
     *                  else onError(..) will be called
     */
    public void get(
            @NonNull String url,
            @NonNull String locationName,
            @NonNull ZRestCallback callback){
        if(canExecute(url,callback)){
            Logger.log("ZizeraRest_ inside get("+url+","+locationName+")");
            ZizeraJobManager.getRestJobManager()
                    .addJobInBackground(new ZizeraRestServiceJob(url,locationName, null, callback));
        }
    }

    /**
     * Call a POST webservice
     *
     * @param url end point
     * @param postParams This key/value will be added to request parameter
     * @param callback  this callback will return respone
     *                  if webservice returns success status then onSuccess(..)
     *                  else onError(..) will be called
     */
    public void post(@NonNull String url,@NonNull HashMap<String,String> postParams,@NonNull ZRestCallback<String> callback){
        if(canExecute(url,callback)){
            ZizeraJobManager.getRestJobManager()
                    .addJobInBackground(new ZizeraRestServiceJob(
                            url, ZizeraRestServiceJob.HTTP_METHOD.POST,postParams,callback));
        }
    }

    /**
     * Call a POST webservice
     *
     * @param url end point
     * @param postParams This key/value will be added to request parameter
     * @param canRetry This indicates if web request should be retried for failure
     * @param callback  this callback will return respone
     *                  if webservice returns success status then onSuccess(..)
     *                  else onError(..) will be called
     */
    public void post(@NonNull String url,@NonNull HashMap<String,String> postParams,boolean canRetry,@NonNull ZRestCallback<String> callback){
        // canRetry is passed through to the job. The overload without it leaves retry behaviour to
        // the job's default.
        if(canExecute(url,callback)){
            ZizeraJobManager.getRestJobManager()
                    .addJobInBackground(new ZizeraRestServiceJob(
                            url, ZizeraRestServiceJob.HTTP_METHOD.POST,postParams,canRetry,callback));
        }
    }


    /**
     * Call a DELETE webservice
     *
     * @param url end point
     * @param postParams This key/value will be added to request parameter
     * @param callback  this callback will return respone
     *                  if webservice returns success status then onSuccess(..)
     *                  else onError(..) will be called
     */
    public void delete(@NonNull String url,@NonNull HashMap<String,String> postParams,@NonNull ZRestCallback<Boolean> callback){
        if(canExecute(url,callback)){
            ZizeraJobManager.getRestJobManager()
                    .addJobInBackground(new ZizeraRestServiceJob(
                            url, ZizeraRestServiceJob.HTTP_METHOD.DELETE,postParams,callback));
        }
    }

    /**
     * Checks run in this order: URL shape, then network, then offline mode. The first failure
     * calls onError on the caller's thread and returns false. url and callback must be non-null.
     * startsWith("http") already matches "https". Any URL containing the text "null" is rejected,
     * such as one built by concatenating a null value.
     */
    private boolean canExecute(String url, ZRestCallback callback) {
        if(!(url.startsWith("http")||url.startsWith("https"))||url.contains("null")){
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR"));
            return false;
        }else if(!NetworkManager.isNetworkAvailable()){
            callback.onError(ERRORCODE.NO_NETWORK.getCode(), ResourceLoader.getString("dialogue.NO_INTERNET"));
            return false;
        }else if(AppManager.isOfflineMode()){
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.ZIZERA_APP_OFFLINE_MODE"));
            return false;
        }else{
            return true;
        }
    }

    /**
     * Runs the same checks as canExecute(url, callback).
     */
    private boolean canExecute(String conflictUrl,String url, ZRestCallback callback) {
        if(!(url.startsWith("http")||url.startsWith("https"))||url.contains("null")){
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR"));
            return false;
        }else if(!NetworkManager.isNetworkAvailable()){
            callback.onError(ERRORCODE.NO_NETWORK.getCode(), ResourceLoader.getString("dialogue.NO_INTERNET"));
            return false;
        }else if(AppManager.isOfflineMode()){
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString("dialogue.ZIZERA_APP_OFFLINE_MODE"));
            return false;
        }else{
            return true;
        }
    }

}
