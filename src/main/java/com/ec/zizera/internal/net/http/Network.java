package com.ec.zizera.internal.net.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Calls block the calling thread until the response arrives or a timeout fires.
 */
public interface Network {

    /**
     * In milliseconds: 300000 ms is 5 minutes.
     */
    int TIME_OUT = 300000;

    /**
     * HttpUrlNetwork sends this as a query parameter name; OkHttpUrlNetwork sends it as a header
     * name.
     */
    String NETWORK_API_KEY_NAME = "API-KEY";

    /**
     *
     * @param urlString
     * @return the error code if any error, a successful result otherwise
     */
    @NonNull
    HttpResponse downloadFileToDestination(@NonNull String urlString, @NonNull String destination, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, String> queryParams) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException;

    /**
     *
     * @param urlString
     * @return the error code if any error, response if successful
     */
    @NonNull
    HttpResponse getResponseFromUrl(@NonNull String urlString, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, String> queryParams) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException;


    /**
     *
     * @param urlString
     * @return the error code if any error, response if successful
     */
    @NonNull
    HttpResponse postToUrl(@NonNull String urlString, @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postParams) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException;

    /**
     *
     * @param urlString
     * @return the error code if any error, response if successful
     */
    @NonNull
    HttpResponse deleteToUrl(@NonNull String urlString, @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postParams) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException;

    /**
     * Holds either a response object or an error code, never both from one constructor.
     */
    class HttpResponse {

        Object response;

        int errorCode;

        /**
         * new HttpResponse(true) lands here, because a boolean boxes to Boolean and cannot widen
         * to int.
         */
        public HttpResponse(@Nullable Object response) {
            this.response = response;
        }

        /**
         * Only a primitive int selects this constructor; the response stays null.
         */
        public HttpResponse(int errorCode) {
            this.errorCode = errorCode;
        }

        @Nullable
        public Object getResponse() {
            return response;
        }

        /**
         * The value is 0 when the object constructor was used.
         */
        public int getErrorCode() {
            return errorCode;
        }
    }
}
