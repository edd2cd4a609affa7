/*
 * Older HttpURLConnection-based Network, marked deprecated, that sends the API key as a query
 * parameter. Each public method builds a connection through one of the two getConnection
 * overloads. These rebuild the URL, append the API-KEY parameter and any extra query parameters,
 * and open an http or https connection. The method then sets headers and the connect timeout and
 * reads the status: only 200 or 201 give a payload HttpResponse, and any other status gives an
 * error-code HttpResponse. Streams and the connection are released in finally blocks, so
 * exceptions reach the caller with resources closed.
 */
package com.ec.rpc.core.net.http;

import android.net.Uri;
import android.os.SystemClock;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.URLUtils;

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

@Deprecated
class HttpUrlNetwork implements Network {

	@Override
	public HttpResponse downloadFileToDestination(String restURL,
			String locationName, HashMap<String, String> headers,
			HashMap<String, String> params) throws MalformedURLException,
			ConnectTimeoutException, ProtocolException, IOException {
		// Start time for the debug-only duration log in the finally block.
		long time = SystemClock.elapsedRealtime();

		InputStream in = null;
		OutputStream out = null;
		HttpURLConnection urlConnection = null;
		Object response = null;
		HttpResponse httpResponse = null;
		try {
			urlConnection = getConnection(restURL, params);
			// getConnection yields null for a scheme other than http or https; then no request is
			// made and null is returned.
			if (urlConnection != null) {
				urlConnection.setChunkedStreamingMode(0);

				if (headers != null) {
					for (String key : headers.keySet()) {
						urlConnection.setRequestProperty(key, headers.get(key));
					}
				}

				urlConnection.setConnectTimeout(TIME_OUT);

				// Logged without the API key query parameter
				Logger.log("Url to download::" + restURL);

				int responseCode = urlConnection.getResponseCode();
				if (isValidResponse(responseCode)) {
					in = new BufferedInputStream(
							urlConnection.getInputStream(), 4096);

					// Parent directories must exist before FileOutputStream opens the path, or
					// opening it fails.
					FileUtils.checkNCreateParentDir(locationName);

					out = new FileOutputStream(locationName);
					FileUtils.copyStream(in, out);
					out.flush();
					// The payload is just Boolean true; the file content stays on disk for the
					// caller to read.
					response = true;
					httpResponse = new HttpResponse(response);
				} else {
					// Int overload: the payload stays null and the status is kept as the error
					// code, which callers test for.
					httpResponse = new HttpResponse(responseCode);
				}
			}
		} finally {
			if (Application.isDebugBuild()) {
				Logger.log("Time taken to downloadFileToDestination ::("
						+ (SystemClock.elapsedRealtime() - time) + ")");
			}

			Logger.log("Closing the stream and url connection");
			FileUtils.closeStream(in);
			FileUtils.closeStream(out);
			// Disconnecting in finally frees the connection even when getResponseCode or the copy
			// throws.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return httpResponse;
	}

	@Override
	public HttpResponse getResponseFromUrl(String restURL,
			HashMap<String, String> headers, HashMap<String, String> params)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException {
		long time = SystemClock.elapsedRealtime();

		HttpURLConnection urlConnection = null;
		InputStream in = null;
		HttpResponse httpResponse = null;
		try {
			urlConnection = getConnection(restURL, params);

			if (headers != null) {
				for (String key : headers.keySet()) {
					urlConnection.setRequestProperty(key, headers.get(key));
				}
			}

			urlConnection.setConnectTimeout(TIME_OUT);
			urlConnection.setDoInput(true);

			Logger.log("Url trying to get is :: " + restURL);

			// getResponseCode sends the request and waits for the status line; the body is read
			// only on success.
			int responseCode = urlConnection.getResponseCode();

			if (isValidResponse(responseCode)) {
				in = urlConnection.getInputStream();
				// The whole body is read into memory as the payload.
				httpResponse = new HttpResponse(FileUtils.readStream(in));
			} else {
				httpResponse = new HttpResponse(responseCode);
			}
		} finally {
			if (Application.isDebugBuild()) {
				Logger.log("Time taken to getResponseFromUrl ::("
						+ (SystemClock.elapsedRealtime() - time) + ")");
			}
			FileUtils.closeStream(in);
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return httpResponse;
	}

	@Override
	public HttpResponse postToUrl(String restURL,
			HashMap<String, String> headers,
			HashMap<String, String> postParams)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException {

		HttpURLConnection urlConnection = null;
		OutputStream outputStream = null;
		HttpResponse httpResponse = null;
		try {
			urlConnection = getConnection(restURL);

			// setRequestMethod must be called before getOutputStream or getResponseCode connects,
			// or it throws ProtocolException.
			urlConnection.setRequestMethod("POST");

			if (headers != null) {
				for (String key : headers.keySet()) {
					urlConnection.setRequestProperty(key, headers.get(key));
				}
			}

			urlConnection.setConnectTimeout(TIME_OUT);
			urlConnection.setDoOutput(true);

			Logger.log("Url trying to post is :: " + restURL);

			// postParams become a flat JSON object, e.g. {a=1} is sent as {"a":"1"}; no
			// Content-Type header is set here.
			String postData = new JSONObject(postParams).toString();

			outputStream = urlConnection.getOutputStream();
			// getBytes uses the platform default charset.
			outputStream.write(postData.getBytes());
			outputStream.flush();

			int responseCode = urlConnection.getResponseCode();

			if (isValidResponse(responseCode)) {
				// Only success is reported; the response body is never read.
				httpResponse = new HttpResponse(true);
			} else {
				httpResponse = new HttpResponse(responseCode);
			}
		} finally {
			FileUtils.closeStream(outputStream);

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return httpResponse;
	}

	@Override
	public HttpResponse deleteToUrl(String restURL,
			HashMap<String, String> headers,
			HashMap<String, String> postParams)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException {
		HttpURLConnection urlConnection = null;
		OutputStream outputStream = null;
		HttpResponse httpResponse = null;
		try {
			urlConnection = getConnection(restURL);

			// Same flow as postToUrl, but with the DELETE method, still sending the JSON body.
			urlConnection.setRequestMethod("DELETE");

			if (headers != null) {
				for (String key : headers.keySet()) {
					urlConnection.setRequestProperty(key, headers.get(key));
				}
			}

			urlConnection.setConnectTimeout(TIME_OUT);
			urlConnection.setDoOutput(true);

			Logger.log("Url trying to post is :: " + restURL);

			String postData = new JSONObject(postParams).toString();

			outputStream = urlConnection.getOutputStream();
			outputStream.write(postData.getBytes());
			outputStream.flush();

			int responseCode = urlConnection.getResponseCode();

			if (isValidResponse(responseCode)) {
				httpResponse = new HttpResponse(true);
			} else {
				httpResponse = new HttpResponse(responseCode);
			}
		} finally {
			FileUtils.closeStream(outputStream);

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return httpResponse;
	}

	private HttpURLConnection getConnection(String restURL)
			throws MalformedURLException, IOException {
		URL url = new URL(restURL);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(url.getProtocol()).encodedAuthority(url.getAuthority())
				.encodedPath(url.getPath()).encodedQuery(url.getQuery());

		// The API key always travels as a query parameter under NETWORK_API_KEY_NAME, added after
		// any query already in restURL.
		builder.appendQueryParameter(Network.NETWORK_API_KEY_NAME,
				Settings.API_KEY);

		url = new URL(builder.build().toString());
		// The scheme is taken from the rebuilt string; any scheme other than http or https leaves
		// the connection null.
		String urlScheme = URLUtils.getScheme(builder.build().toString());

		HttpURLConnection urlConnection = null;
		if (urlScheme.equals("http")) {
			urlConnection = (HttpURLConnection) url.openConnection();
		} else if (urlScheme.equals("https")) {
			urlConnection = (HttpsURLConnection) url.openConnection();
		}

		return urlConnection;
	}

	/**
	 * Same as the one-argument overload, but also appends each params entry, URL-encoded and in
	 * HashMap iteration order, after the API key. For example, a/b?x=1 with {q=v} ends with x=1,
	 * then the key parameter, then q=v.
	 */
	private HttpURLConnection getConnection(String restURL,
			HashMap<String, String> params) throws MalformedURLException,
			IOException {
		URL url = new URL(restURL);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(url.getProtocol()).encodedAuthority(url.getAuthority())
				.encodedPath(url.getPath()).encodedQuery(url.getQuery());

		builder.appendQueryParameter(Network.NETWORK_API_KEY_NAME,
				Settings.API_KEY);

		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				builder.appendQueryParameter(key, params.get(key));
			}
		}
		url = new URL(builder.build().toString());
		String urlScheme = URLUtils.getScheme(builder.build().toString());

		HttpURLConnection urlConnection = null;
		if (urlScheme.equals("http")) {
			urlConnection = (HttpURLConnection) url.openConnection();
		} else if (urlScheme.equals("https")) {
			urlConnection = (HttpsURLConnection) url.openConnection();
		}

		return urlConnection;
	}

	/**
	 * Only 200 (OK) and 201 (Created) pass; e.g. 204 or 304 is treated as an error code.
	 */
	private boolean isValidResponse(int response) {
		Logger.log("responseCode :: " + response);
		return (response == HttpURLConnection.HTTP_OK) ? true
				: (response == HttpURLConnection.HTTP_CREATED) ? true : false;
	}
}
