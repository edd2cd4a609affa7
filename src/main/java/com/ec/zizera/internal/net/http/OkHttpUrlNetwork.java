/*
 * Implements the Network contract on a single, lazily built OkHttpClient with five-minute connect,
 * read and write timeouts. Each public method calls init first, builds a Request from a URL
 * produced by one of the getUrl overloads, adds a User-Agent header and the caller's headers, and
 * executes it synchronously. Success is OkHttp's isSuccessful range of 2xx codes; other statuses
 * come back as an HttpResponse holding the code. Successful downloads, GETs and POSTs record the
 * server's Date header through saveServerDate, and downloads may be encrypted on write and are
 * then passed to FileHash.save.
 */
package com.ec.zizera.internal.net.http;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.security.ZizeraCryptoFactory;
import com.ec.zizera.util.FileHash;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.SystemUtils;
import com.ec.zizera.util.URLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Uses OkHttp for all http communication
 */
class OkHttpUrlNetwork implements Network {

    /**
     * Created on first use by init and reused for every later request, so all calls share its
     * connection pool and timeouts.
     */
    OkHttpClient client;

    /**
     * Content type of every POST and DELETE body; the charset parameter sets the UTF-8 encoding
     * OkHttp uses for the string body.
     */
    public static final MediaType MEDIA_TYPE_JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Start time of the debug timing log, set only in debug builds by downloadFileToDestination
     * and getResponseFromUrl and read back in their finally blocks.
     */
    long st;

    public void addUserAgentToHeader(Request.Builder builder){
        try {
            // Produces zizera/<appVersion>/android/<type> from the device settings JSON; if either
            // field is missing, the JSONException is swallowed and no User-Agent is added.
            String userAgentString ="zizera"+"/"+
                    SystemUtils.getDeviceSettingsAsJson().getString("appVersion")+"/"+
                    "android"+"/"+
                    SystemUtils.getDeviceSettingsAsJson().getString("type");
            builder.addHeader("User-Agent",userAgentString);
        } catch (JSONException e) {
        }
    }

    @NonNull
    @Override
    public HttpResponse downloadFileToDestination( @NonNull String urlString,  @NonNull String destination, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, String> queryParams)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        if(ZizeraApplication.isDebugBuild()){
            st = SystemClock.elapsedRealtime();
        }
        HttpResponse httpResponse;
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        // Stays false unless the success path completes, and it drives the failure log after the
        // finally block.
        boolean downloaded = false;
        // Must run before client is used; each public method calls it first.
        init();
        try {
            // The two-argument getUrl adds only the caller's query parameters; unlike
            // HttpUrlNetwork, no API key goes into the query string.
            Request.Builder request = new Request.Builder()
                    .url(getUrl(urlString,queryParams));

            addUserAgentToHeader(request);

            if (headers != null) {
                Set<String> headerNames = headers.keySet();
                for (String headerName : headerNames) {
                    // addHeader appends rather than replaces, so a caller-supplied User-Agent is
                    // sent alongside the one added above.
                    request.addHeader(headerName, headers.get(headerName));
                }
            }

            Request req = request.build();

            Logger.log("Url to download::" + req.toString());
            // Synchronous call on the current thread; network failures and timeouts surface as
            // IOException rather than as an HttpResponse.
            response = client.newCall(req).execute();
            // isSuccessful covers every code from 200 to 299, which is wider than the 200/201
            // check in HttpUrlNetwork.
            if (response.isSuccessful()) {
                FileUtils.checkNCreateParentDir(destination);
                in = new BufferedInputStream(response.body().byteStream(), 4096);
                OutputStream fileStream = new BufferedOutputStream(new FileOutputStream(destination));
                // Whether the file is encrypted on disk is decided by the content type derived
                // from the destination path, not by the server's headers.
                boolean supportEncryption = ZizeraCryptoFactory.supportEncryption(URLUtils.getContentType(destination));
                if (supportEncryption) {
                    // The crypto stream wraps fileStream, so closing out in the finally block also
                    // closes the file.
                    out = ZizeraCryptoFactory.getCrypto().getCryptoOutputStream(fileStream);
                } else {
                    out = fileStream;
                }
                FileUtils.copyStream(in, out);
                out.flush();
                // Save server date to settings
                saveServerDate(response);
                Logger.log("After sucessfull download...");
                httpResponse = new HttpResponse(true);
                FileHash.save(new File(destination));
                downloaded = true;
            } else {
                Logger.log("Error for " +urlString +" responsecode = " + response.code());
                httpResponse = new HttpResponse(response.code());
            }
        }finally {
            if(ZizeraApplication.isDebugBuild()){
                Logger.log("Time taken to downloadFileToDestination ::(" + (SystemClock.elapsedRealtime()-st)+")");
            }
            Logger.log("Closing the stream and url connection ");
            // Closing the body releases the underlying connection back to the client; the streams
            // are closed afterwards.
            if(response!=null && response.body()!=null) {
                response.body().close();
            }
            FileUtils.closeStream(in);
            FileUtils.closeStream(out);
        }
        if (!downloaded) {
            Logger.log("After failed download...");
        }
        return httpResponse;
    }

    /**
     *
     * @param urlString
     * @return the error code if any error, the response body if successful
     */
    @NonNull
    @Override
    public HttpResponse getResponseFromUrl(@NonNull String urlString, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, String> queryParams)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        if(ZizeraApplication.isDebugBuild()){
            st = SystemClock.elapsedRealtime();
        }
        HttpResponse httpResponse;
        Response response = null;
        InputStream is = null;
        init();
        try {
            Request.Builder request = new Request.Builder().url(getUrl(urlString,queryParams));
            addUserAgentToHeader(request);
            if (headers != null) {
                Set<String> headerNames = headers.keySet();
                for (String headerName : headerNames) {
                    request.addHeader(headerName, headers.get(headerName));
                }
            }
            Request req = request.build();
            Logger.log("Url to get::" + req.toString());
            response = client.newCall(req).execute();
            if (response.isSuccessful()) {
                is = response.body().byteStream();
                // The body is read fully before the Date header is saved, so a read failure leaves
                // the stored date unchanged.
                httpResponse = new HttpResponse(FileUtils.readStream(is));
                saveServerDate(response);
            } else {
                // Non-2xx replies return the status code with a null response.
                httpResponse = new HttpResponse(response.code());
            }
        } finally {
            if(ZizeraApplication.isDebugBuild()){
                Logger.log("Time taken to getResponseFromUrl ::(" + (SystemClock.elapsedRealtime()-st)+")");
            }
            if(response!=null && response.body()!=null){
                response.body().close();
            }
            FileUtils.closeStream(is);
        }
        return httpResponse;
    }

    /**
     * Closes the response body in each branch rather than in a finally block; success returns the
     * reply body as read through FileUtils.readStream.
     */
    @Override
    public HttpResponse postToUrl(@NonNull String url, @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postParams)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        HttpResponse httpResponse;
        init();
        // The one-argument getUrl ignores caller query parameters and, in release builds, appends
        // build_mode=release.
        Request.Builder request = new Request.Builder().url(getUrl(url));
        addUserAgentToHeader(request);
        if (headers != null) {
            Set<String> headerNames = headers.keySet();
            for (String headerName : headerNames) {
                request.addHeader(headerName, headers.get(headerName));
            }
        }

        // The API key travels as a header here, and only for URLs that Settings.isServices or
        // Settings.isAPI accepts.
        if(Settings.isServices(url) || Settings.isAPI(url))
            request.addHeader(Network.NETWORK_API_KEY_NAME,Settings.API_KEY);

        String postParamsJSON = new JSONObject(postParams).toString();
        // Calling post switches the builder from its default GET to POST, with the JSON-encoded
        // map as the body.
        request.post(RequestBody.create(MEDIA_TYPE_JSON, postParamsJSON));
        Request req = request.build();
        Logger.log("Url to post::" + req.toString());
        Response response = client.newCall(req).execute();
        if (response.isSuccessful()) {
            InputStream in = response.body().byteStream();
            httpResponse = new HttpResponse(FileUtils.readStream(in));
            response.body().close();
            // Save server date to settings
            saveServerDate(response);
        } else {
            httpResponse = new HttpResponse(response.code());
            response.body().close();
        }
        return httpResponse;
    }

    @NonNull
    @Override
    public HttpResponse deleteToUrl(@NonNull String url, @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postParams) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        HttpResponse httpResponse;
        init();
        Request.Builder request = new Request.Builder().url(getUrl(url));
        addUserAgentToHeader(request);
        if (headers != null) {
            Set<String> headerNames = headers.keySet();
            for (String headerName : headerNames) {
                request.addHeader(headerName, headers.get(headerName));
            }
        }

        if(Settings.isServices(url) || Settings.isAPI(url))
            request.addHeader(Network.NETWORK_API_KEY_NAME,Settings.API_KEY);

        String postParamsJSON = new JSONObject(postParams).toString();
        // method sets DELETE and attaches the JSON body in one call; the map is encoded exactly as
        // in postToUrl.
        request.method("DELETE", RequestBody.create(MEDIA_TYPE_JSON, postParamsJSON));
        Request req = request.build();
        Logger.log("Url to delete::" + req.toString());
        Response response = client.newCall(req).execute();
        if (response.isSuccessful()) {
            // Success returns Boolean.TRUE without reading the reply body and, unlike postToUrl,
            // does not save the server date.
            httpResponse = new HttpResponse(true);
            response.body().close();
        } else {
            httpResponse = new HttpResponse(response.code());
            response.body().close();
        }
        return httpResponse;
    }

    /**
     * Lazily builds the shared client with connect, read and write timeouts of Network.TIME_OUT
     * milliseconds.
     */
    private void init(){
        if(client==null){
            client = new OkHttpClient().newBuilder()
                    .connectTimeout(Network.TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(Network.TIME_OUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(Network.TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    private String getUrl( String urlStr,  HashMap<String, String> queryParams) throws MalformedURLException {
        URL url = new URL(urlStr);
        Uri.Builder builtUri = new Uri.Builder();
        builtUri.scheme(url.getProtocol()).encodedAuthority(url.getAuthority()).encodedPath(url.getPath()).encodedQuery(url.getQuery());
        if (queryParams != null) {
            Set<String> queryParamKeys = queryParams.keySet();
            for (String queryParamKey : queryParamKeys) {
                builtUri.appendQueryParameter(queryParamKey, queryParams.get(queryParamKey));
            }
        }
        return builtUri.build().toString();
    }

    private String getUrl(@NonNull String urlStr) throws MalformedURLException {
        URL url = new URL(urlStr);
        Uri.Builder builtUri = new Uri.Builder();
        builtUri.scheme(url.getProtocol()).encodedAuthority(url.getAuthority()).encodedPath(url.getPath()).encodedQuery(url.getQuery());
        try {
            // Release builds tag POST and DELETE URLs with build_mode=release; any exception from
            // the debug check is logged, and the URL is built without the tag.
            if(!ZizeraApplication.isDebugBuild()){
                builtUri.appendQueryParameter("build_mode", "release");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return builtUri.build().toString();
    }

    private void saveServerDate(Response response) {
        // A missing Date header yields the empty default, which is skipped, so the stored server
        // date is kept rather than cleared.
        String dateString = response.header("Date","");
        if(!dateString.equals(""))
        Settings.setServerDate(dateString);
    }
}
