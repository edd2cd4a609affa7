/*
 * Runs one HTTP call off the main thread and gives the outcome to a ZRestCallback when it
 * finishes. The constructor fixes the method, the parameters and an optional download location,
 * and execute then receives the URL as its first argument. doInBackground picks a Network call
 * from the method and location, and onPostExecute turns the resulting HttpResponse into onSuccess
 * or onError. Any exception raised during the network call becomes an error response instead of
 * propagating.
 */
package com.ec.zizera.internal.net;

import android.os.AsyncTask;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * To perform webservice call (GET, POST or DELETE) in the background
 */
class ZizeraRestService extends AsyncTask<String,Integer,Network.HttpResponse> {

   public enum HTTP_METHOD{
       GET,POST,DELETE
   }
    /**
     * May be null, in which case onPostExecute discards the result.
     */
    private ZRestCallback callback;
    /**
     * When null, a GET returns the response in memory; a value starting with / makes the GET
     * download to that file.
     */
    private String locationName;
    private HTTP_METHOD method=HTTP_METHOD.GET;
    /**
     * Used only for POST and DELETE.
     */
    private HashMap<String,String> postParams;
    /**
     * Used only for GET, and set only by the location constructor.
     */
    private HashMap<String,String> queryParams;

    public ZizeraRestService(HTTP_METHOD method, ZRestCallback callback) {
        this.method = method;
        this.callback = callback;
    }

    public ZizeraRestService(HTTP_METHOD method,HashMap<String, String> postParams, ZRestCallback callback) {
        this.method = method;
        this.callback = callback;
        this.postParams=postParams;
    }

    public ZizeraRestService(ZRestCallback callback) {
        this.callback = callback;
    }

    /**
     * Always a GET; passing a null location gives an in-memory response that still sends the query
     * parameters.
     */
    public ZizeraRestService(String downloadLocation,HashMap<String,String> queryParams, ZRestCallback callback) {
        this.callback = callback;
        this.locationName=downloadLocation;
        this.queryParams =queryParams;
    }

    /**
     * params[0] is the URL and further arguments are ignored; calling execute with no URL throws
     * inside the try and comes back as an error response.
     */
    @Override
    protected Network.HttpResponse doInBackground(String... params) {
        Network network = NetworkFactory.getNetwork();
        Network.HttpResponse response;
        try {
            if (method == HTTP_METHOD.GET) {
                if(locationName == null) {
                    return network.getResponseFromUrl(params[ 0 ],null,queryParams);
                }else if(locationName.startsWith("/")){
                    Logger.log("Download json to location::"+locationName);
                    response = network.downloadFileToDestination(params[0], locationName,null,queryParams);
                    // When the callback expects a String, the downloaded file is read back and its
                    // content replaces the response; otherwise the download response is returned
                    // unchanged.
                    if(response.getResponse() !=null && callback.getReturnType()== String.class){
                        File source = new File(locationName);
                        response = new com.ec.zizera.internal.net.http.Network.HttpResponse(FileUtils.readFile(source.toString()));
                    }
                    return response;
                }
            } else if (method == HTTP_METHOD.POST) {
                return network.postToUrl(params[0],null,postParams);
            }else if(method==HTTP_METHOD.DELETE){
                return network.deleteToUrl(params[0],null,postParams);
            }
        } catch (MalformedURLException e) {
            return ZError.getHttpResponseByException(e);
        } catch (ProtocolException e) {
            return ZError.getHttpResponseByException(e);
        } catch (ConnectTimeoutException e) {
            return ZError.getHttpResponseByException(e);
        } catch (IOException e) {
            return ZError.getHttpResponseByException(e);
        } catch (Exception e){
            return ZError.getHttpResponseByException(e);
        }
        // no request was made, e.g. a download location that is not an absolute path
        return ZError.getHttpResponseByException(null);
    }


    /**
     * Runs on the main thread after doInBackground. A non-null body goes to onSuccess; otherwise
     * the response's error code is passed on with the message ZErrorMessages gives for it. A null
     * response yields DEFAULT_ERROR with the text http Error.
     */
    @Override
    protected void onPostExecute(Network.HttpResponse response) {
        Logger.log("Inside onPostExecute callback : "+callback);
        Logger.log("Inside onPostExecute response "+response);
        if(callback!=null && response!=null){
            if(response.getResponse()!=null){
                callback.onSuccess(response.getResponse());
            }else{
                int errcode = response.getErrorCode();
                String errMsg = ZErrorMessages.getByCode(errcode);
                callback.onError(errcode, errMsg);
            }
        }else if(callback!=null && response==null){
            Logger.log("Error need to be covered");
            callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "http Error");
        }

    }
}
