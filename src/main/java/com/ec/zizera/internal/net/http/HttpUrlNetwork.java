/*
 * Implements the Network contract on HttpURLConnection. Each call rebuilds the URL through
 * getConnection, which appends the API-KEY query parameter (and, for GET and download, the
 * caller's query parameters), then opens a plain or TLS connection according to the scheme. The
 * public methods copy the caller's headers onto the connection, set timeouts, send any JSON body
 * and then read the status code. Only 200 and 201 count as success, as decided by isValidResponse;
 * any other code becomes an HttpResponse carrying that code. Each call closes its streams and
 * disconnects in a finally block, and the class keeps no state between calls.
 */
package com.ec.zizera.internal.net.http;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/***
 * Uses internal http(HttpURLConnection) for all http communication
 */
@Deprecated
class HttpUrlNetwork implements Network {

    @NonNull
    @Override
    public HttpResponse downloadFileToDestination(@NonNull String urlString, @NonNull String destination, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, String> queryParams) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        // Start time for the debug-only duration log in the finally block; elapsedRealtime is
        // monotonic, so wall-clock changes do not skew the measurement.
        long st = SystemClock.elapsedRealtime();
        // Resources start as null so the finally block can close or disconnect only what was
        // actually opened before any failure.
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection urlConnection = null;
        HttpResponse httpResponse = null;
        try {
            // Builds the final URL with the API-KEY and the caller's query parameters added, and
            // opens a connection without sending anything yet.
            urlConnection = getConnection(urlString, queryParams);
            if (urlConnection != null) {
                urlConnection.setChunkedStreamingMode(0);
                if (headers != null) {
                    Set<String> headerNames = headers.keySet();
                    // HashMap iteration order is unspecified, so headers are set in no fixed
                    // order; setRequestProperty replaces any earlier value under the same name.
                    for (String headerName : headerNames) {
                        urlConnection.setRequestProperty(headerName, headers.get(headerName));
                    }
                }
                // The connect and read timeouts are both set here, 300000 ms (5 minutes) each.
                urlConnection.setConnectTimeout(Network.TIME_OUT);
                urlConnection.setReadTimeout(Network.TIME_OUT);
                Logger.log("Url to download::" + urlConnection.getURL());
                // Reading the status code sends the request and blocks for the reply, so every
                // header and timeout must be set before this line.
                int code = urlConnection.getResponseCode();
                if (isValidResponse(code)) {
                    input = new BufferedInputStream(urlConnection.getInputStream(), 4096);
                    // Runs before the file is opened, because FileOutputStream throws
                    // FileNotFoundException when the parent directory does not exist.
                    FileUtils.checkNCreateParentDir(destination);
                    // Opens without append, so an existing file at the destination is truncated
                    // and overwritten.
                    output = new FileOutputStream(destination);
                    FileUtils.copyStream(input, output);
                    output.flush();
                    // Success carries Boolean.TRUE as its response and leaves errorCode at 0; the
                    // written file is the real result.
                    httpResponse = new HttpResponse(true);
                } else {
                    // Any status other than 200 or 201, for example 404 or 304, returns that code
                    // with a null response and writes nothing to the destination.
                    httpResponse = new HttpResponse(code);
                }
            }
        } finally {
            if (ZizeraApplication.isDebugBuild()) {
                Logger.log("Time taken to downloadFileToDestination ::(" + (SystemClock.elapsedRealtime() - st) + ")");
            }
            Logger.log("Closing the stream and url connection");
            // Both streams are closed before disconnect, so the file is released even when the
            // copy throws.
            FileUtils.closeStream(input);
            FileUtils.closeStream(output);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return httpResponse;
    }

    /**
     *
     * @param urlstr
     * @return the error code if any error, the response body if successful
     */
    @NonNull
    @Override
    public HttpResponse getResponseFromUrl(@NonNull String urlstr, @Nullable HashMap<String, String> headers, @Nullable HashMap<String, String> queryParams)
            throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        long st = SystemClock.elapsedRealtime();
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        HttpResponse httpResponse;
        try {
            urlConnection = getConnection(urlstr, queryParams);
            if (headers != null) {
                Set<String> headerNames = headers.keySet();
                for (String headerName : headerNames) {
                    urlConnection.setRequestProperty(headerName, headers.get(headerName));
                }
            }
            urlConnection.setConnectTimeout(Network.TIME_OUT);
            urlConnection.setDoInput(true);
            Logger.log("Url trying to get is :: " + urlConnection.getURL().toString());
            int code = urlConnection.getResponseCode();
            if (isValidResponse(code)) {
                is = urlConnection.getInputStream();
                // On 200 or 201 the whole body is read through FileUtils.readStream and its result
                // is stored as the response.
                httpResponse = new HttpResponse(FileUtils.readStream(is));
            } else {
                httpResponse = new HttpResponse(code);
            }
        } finally {
            if (ZizeraApplication.isDebugBuild()) {
                Logger.log("Time taken to getResponseFromUrl ::(" + (SystemClock.elapsedRealtime() - st) + ")");
            }
            FileUtils.closeStream(is);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return httpResponse;
    }

    @NonNull
    @Override
    public HttpResponse postToUrl(@NonNull String urlString, @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postParams) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        HttpURLConnection urlConnection = null;
        HttpResponse httpResponse;
        OutputStream os = null;
        try {
            // Uses the overload without caller query parameters, so only the API-KEY parameter is
            // added to the URL; POST data travels in the body instead.
            urlConnection = getConnection(urlString);
            // The method must be set before the connection is made; HttpURLConnection throws
            // ProtocolException if it is changed afterwards.
            urlConnection.setRequestMethod("POST");
            if (headers != null) {
                Set<String> headerNames = headers.keySet();
                for (String headerName : headerNames) {
                    urlConnection.setRequestProperty(headerName, headers.get(headerName));
                }
            }
            urlConnection.setConnectTimeout(Network.TIME_OUT);
            // Required before getOutputStream, which otherwise throws because the connection is
            // input-only by default.
            urlConnection.setDoOutput(true);
            Logger.log("Url trying to post is :: " + urlConnection.getURL().toString());
            // Each map entry becomes a JSON member, so a map holding user=abc is sent as
            // {"user":"abc"}.
            String postParamsJSON = new JSONObject(postParams).toString();
            os = urlConnection.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(postParamsJSON.getBytes());
            os.flush();
            // The body must be fully written and flushed before this call completes the exchange;
            // the reply body is never read, so success yields only Boolean.TRUE.
            int code = urlConnection.getResponseCode();
            if (isValidResponse(code)) {
                httpResponse = new HttpResponse(true);
            } else {
                httpResponse = new HttpResponse(code);
            }
        } finally {
            FileUtils.closeStream(os);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return httpResponse;
    }

    @NonNull
    @Override
    public HttpResponse deleteToUrl(@NonNull String url, @Nullable HashMap<String, String> headers, @NonNull HashMap<String, String> postParams) throws MalformedURLException, ConnectTimeoutException, ProtocolException, IOException {
        HttpURLConnection urlConnection = null;
        HttpResponse httpResponse;
        OutputStream os = null;
        try {
            urlConnection = getConnection(url);
            // Same flow as postToUrl but with DELETE; the parameters still go as a JSON body
            // rather than in the query string.
            urlConnection.setRequestMethod("DELETE");
            if (headers != null) {
                Set<String> headerNames = headers.keySet();
                for (String headerName : headerNames) {
                    urlConnection.setRequestProperty(headerName, headers.get(headerName));
                }
            }
            urlConnection.setConnectTimeout(Network.TIME_OUT);
            urlConnection.setDoOutput(true);
            Logger.log("Url trying to post is :: " + urlConnection.getURL().toString());
            String postParamsJSON = new JSONObject(postParams).toString();
            os = urlConnection.getOutputStream();
            os.write(postParamsJSON.getBytes());
            os.flush();
            int code = urlConnection.getResponseCode();
            if (isValidResponse(code)) {
                httpResponse = new HttpResponse(true);
            } else {
                httpResponse = new HttpResponse(code);
            }
        } finally {
            FileUtils.closeStream(os);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return httpResponse;
    }

    /**
     * Rebuilds urlString with the API-KEY query parameter appended, then opens an
     * HttpURLConnection for http or an HttpsURLConnection for https; any other scheme yields null.
     */
    private HttpURLConnection getConnection(@NonNull String urlString) throws MalformedURLException, IOException {
        HttpURLConnection urlConnection;
        URL url = new URL(urlString);
        Uri.Builder builtUri = new Uri.Builder();
        // The encoded setters keep the original escaping of authority, path and query, while
        // appendQueryParameter below encodes its key and value; the fragment of the input URL is
        // not carried over.
        builtUri.scheme(url.getProtocol()).encodedAuthority(url.getAuthority()).encodedPath(url.getPath()).encodedQuery(url.getQuery());
        builtUri.appendQueryParameter(Network.NETWORK_API_KEY_NAME, Settings.API_KEY);
        urlString = builtUri.build().toString();
        URL urlObject = new URL(urlString);
        String scheme = URLUtils.getScheme(urlString);
        if (scheme.equals("http")) {
            urlConnection = (HttpURLConnection) urlObject.openConnection();
        } else if (scheme.equals("https")) {
            // The cast only checks the type, since openConnection already returns an
            // HttpsURLConnection for https URLs.
            urlConnection = (HttpsURLConnection) urlObject.openConnection();
        } else {
            urlConnection = null;
        }
        return urlConnection;
    }

    private HttpURLConnection getConnection(@NonNull String urlString, HashMap<String, String> queryParams) throws MalformedURLException, IOException {
        HttpURLConnection urlConnection;
        URL url = new URL(urlString);
        Uri.Builder builtUri = new Uri.Builder();
        builtUri.scheme(url.getProtocol()).encodedAuthority(url.getAuthority()).encodedPath(url.getPath()).encodedQuery(url.getQuery());
        builtUri.appendQueryParameter(Network.NETWORK_API_KEY_NAME, Settings.API_KEY);
        if (queryParams != null) {
            Set<String> queryParamKeys = queryParams.keySet();
            for (String queryParamKey : queryParamKeys) {
                builtUri.appendQueryParameter(queryParamKey, queryParams.get(queryParamKey));
            }
        }
        urlString = builtUri.build().toString();
        URL urlObject = new URL(urlString);
        String scheme = URLUtils.getScheme(urlString);
        if (scheme.equals("http")) {
            urlConnection = (HttpURLConnection) urlObject.openConnection();
        } else if (scheme.equals("https")) {
            urlConnection = (HttpsURLConnection) urlObject.openConnection();
        } else {
            urlConnection = null;
        }
        return urlConnection;
    }

    /**
     * Only 200 OK and 201 Created count as success; every other code, including other 2xx codes
     * such as 204, is reported as an error by the methods above.
     */
    private boolean isValidResponse(int responseCode) {
        Logger.log("responseCode :: " + responseCode);
        return (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED);
    }
}
