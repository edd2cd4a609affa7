/*
 * OkHttp-based Network, the implementation NetworkFactory hands out. GET and download requests get
 * extra query parameters through getUrl(restURL, params). POST and DELETE go through
 * getUrl(restURL), send a JSON body, and carry the API key as a header for service or API URLs.
 * Each request tries to add a User-Agent header, and every method first calls init so one
 * OkHttpClient is built lazily and reused. Successful GETs and downloads store the server's Date
 * header in Settings; a non-success status becomes an error-code HttpResponse, while I/O failures
 * propagate as exceptions.
 */
package com.ec.rpc.core.net.http;

import android.net.Uri;
import android.os.SystemClock;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.security.RPCCryptoFactory;
import com.ec.rpc.util.FileHash;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.SystemUtils;
import com.ec.rpc.util.URLUtils;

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

class OkHttpUrlNetwork implements Network {
	/**
	 * Content type of every POST and DELETE body.
	 */
	public static final MediaType MEDIA_TYPE_JSON = MediaType
			.parse("application/json; charset=utf-8");
	/**
	 * Built once by init and shared by all calls on this instance.
	 */
	OkHttpClient client;
	/**
	 * Start time of the current timed call, set only in debug builds and read by the debug log in
	 * the same method's finally block.
	 */
	long time;

	@Override
	public HttpResponse downloadFileToDestination(String restURL,
			String locationName, HashMap<String, String> headers,
			HashMap<String, String> params) throws MalformedURLException,
			ConnectTimeoutException, ProtocolException, IOException {
		if (Application.isDebugBuild()) {
			time = SystemClock.elapsedRealtime();
		}
		InputStream in = null;
		OutputStream out = null;
		Response response = null;
		init();
		HttpResponse httpResponse = null;
		try {
			Request.Builder builder = new Request.Builder().url(getUrl(
					restURL, params));

			addUserAgentToHeader(builder);
			if (headers != null) {
				for (String key : headers.keySet()) {
					builder.addHeader(key, headers.get(key));
				}
			}
			Request request = builder.build();
			Logger.log("Url to download::" + request.toString());
			// execute() blocks until the response headers arrive, so it must run off the main
			// thread, as RPCRestService does.
			response = client.newCall(request).execute();

			if (response.isSuccessful()) {
				FileUtils.checkNCreateParentDir(locationName);
				in = new BufferedInputStream(response.body().byteStream(), 4096);
				OutputStream fileStream = new BufferedOutputStream(new FileOutputStream(
						locationName));
				// Whether to encrypt is decided from the content type derived from the destination
				// name; if so, the file is written through the crypto stream, otherwise as
				// received.
				boolean supportEncryption = RPCCryptoFactory.supportEncryption(URLUtils.getContentType(locationName));
				if(supportEncryption){
				out = RPCCryptoFactory.getCrypto().getCryptoOutputStream(fileStream);
				} else {
				out = fileStream;
				}
				FileUtils.copyStream(in, out);				
				out.flush();				
				// The server date and the file hash are saved only after the copy finishes, so a
				// copy that throws updates neither.
				saveServerDate(response);
				Logger.log("After sucessfull download...");
				httpResponse = new HttpResponse(true);
				FileHash.save(new File(locationName));
			} else {
				Logger.log("Error for " + restURL + " responsecode = "
						+ response.code());
				httpResponse = new HttpResponse(response.code());
			}

		} finally {
			if (Application.isDebugBuild()) {
				Logger.log("Time taken to downloadFileToDestination ::("
						+ (SystemClock.elapsedRealtime() - time) + ")");
			}
			Logger.log("Closing the stream and url connection ");
			// Closing the body releases the connection even when the copy threw.
			if (response != null && response.body() != null) {
				response.body().close();
			}
			FileUtils.closeStream(in);
			FileUtils.closeStream(out);
		}
		// Reached only when the try block finished, so httpResponse is set; a null payload here
		// means a non-success status.
		if (httpResponse.getResponse() == null) {
			Logger.log("After failed download...");
		}
		return httpResponse;
	}

	@Override
	public HttpResponse getResponseFromUrl(String restURL,
			HashMap<String, String> headers, HashMap<String, String> params)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException {
		if (Application.isDebugBuild()) {
			time = SystemClock.elapsedRealtime();
		}
		InputStream in = null;
		Response response = null;
		HttpResponse httpResponse = null;

		init();
		try {
			Request.Builder builder = new Request.Builder().url(getUrl(
					restURL, params));

			addUserAgentToHeader(builder);

			if (headers != null) {
				for (String key : headers.keySet()) {
					builder.addHeader(key, headers.get(key));
				}
			}
			Request request = builder.build();
			Logger.log("Url to get::" + request.toString());
			response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				in = response.body().byteStream();
				httpResponse = new HttpResponse(FileUtils.readStream(in));
				saveServerDate(response);

			} else {
				httpResponse = new HttpResponse(response.code());
			}
		} finally {
			if (Application.isDebugBuild()) {
				Logger.log("Time taken to getResponseFromUrl ::("
						+ (SystemClock.elapsedRealtime() - time) + ")");
			}
			if (response != null && response.body() != null) {
				response.body().close();
			}
			FileUtils.closeStream(in);
		}
		return httpResponse;
	}

	@Override
	public HttpResponse postToUrl(String restURL,
			HashMap<String, String> headers, HashMap<String, String> postParams)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException {
		HttpResponse httpResponse = null;

		init();
		Request.Builder builder = new Request.Builder().url(getUrl(restURL));

		addUserAgentToHeader(builder);

		if (headers != null) {
			for (String key : headers.keySet()) {
				builder.addHeader(key, headers.get(key));
			}
		}
		// The API key goes in a header only for URLs Settings classifies as services or API; other
		// URLs are sent without it.
		if (Settings.isServices(restURL) || Settings.isAPI(restURL)) {
			builder.addHeader(Network.NETWORK_API_KEY_NAME, Settings.API_KEY);
		}

		// postParams become a flat JSON object of strings, e.g. {id=7} is sent as {"id":"7"}.
		String jsonBody = new JSONObject(postParams).toString();

		RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonBody);

		builder.post(body);

		Request request = builder.build();
		Logger.log("Url to post::" + request.toString());

		Response response = client.newCall(request).execute();
		// The body is closed in both branches without being read, since only the status matters;
		// if execute throws, there is nothing to close.
		if (response.isSuccessful()) {
			httpResponse = new HttpResponse(true);
			response.body().close();
		} else {
			httpResponse = new HttpResponse(response.code());
			response.body().close();
		}
		return httpResponse;
	}

	@Override
	public HttpResponse deleteToUrl(String restURL,
			HashMap<String, String> headers, HashMap<String, String> postParams)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException {
		HttpResponse httpResponse = null;

		init();
		Request.Builder builder = new Request.Builder().url(getUrl(restURL));

		addUserAgentToHeader(builder);

		if (headers != null) {
			for (String key : headers.keySet()) {
				builder.addHeader(key, headers.get(key));
			}
		}
		if (Settings.isServices(restURL) || Settings.isAPI(restURL)) {
			builder.addHeader(Network.NETWORK_API_KEY_NAME, Settings.API_KEY);
		}

		String jsonBody = new JSONObject(postParams).toString();

		RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonBody);

		builder.method("DELETE", body);

		Request request = builder.build();
		Logger.log("Url to delete::" + request.toString());

		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			httpResponse = new HttpResponse(true);
			response.body().close();
		} else {
			httpResponse = new HttpResponse(response.code());
			response.body().close();
		}
		return httpResponse;
	}

	
	private void init() {
		// The first call of any method builds the client with a 30000 ms read timeout; later calls
		// reuse it.
		if (client == null) {
			client = new OkHttpClient().newBuilder()
					.readTimeout(TIME_OUT, TimeUnit.MILLISECONDS).build();
		}
	}

	/**
	 * Rebuilds restURL keeping its encoded path and query, then appends each params entry
	 * URL-encoded; e.g. /p?a=1 with {b=x y} ends in /p?a=1&b=x%20y.
	 */
	private String getUrl(String restURL, HashMap<String, String> params)
			throws MalformedURLException {
		URL url = new URL(restURL);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(url.getProtocol()).encodedAuthority(url.getAuthority())
				.encodedPath(url.getPath()).encodedQuery(url.getQuery());

		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				builder.appendQueryParameter(key, params.get(key));
			}
		}

		return builder.build().toString();
	}

	private String getUrl(String restURL) throws MalformedURLException {
		URL url = new URL(restURL);
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(url.getProtocol()).encodedAuthority(url.getAuthority())
				.encodedPath(url.getPath()).encodedQuery(url.getQuery());
		try {
			// Release builds get build_mode=release appended; if the build check throws, the error
			// is logged and the URL is returned without it.
			if (!Application.isDebugBuild()) {
				builder.appendQueryParameter("build_mode", "release");
			}
		} catch (Exception ex) {
			Logger.error(ex);
		}
		return builder.build().toString();
	}

	private void saveServerDate(Response response) {
		// The empty default stands for a missing header, so only a present Date value is stored.
		String date = response.header("Date", "");
		if (!date.equals("")) {
			Settings.setServerDate(date);
		}
	}

	
	
	public void addUserAgentToHeader(Request.Builder builder) {
		try {
			// Format rpc/<appVersion>/android/<type>, e.g. appVersion 3.2 and type phone give
			// rpc/3.2/android/phone. A missing key throws JSONException, which is ignored, leaving
			// the request without a User-Agent.
			String userAgent = "rpc/"
					+ SystemUtils.getDeviceSettingsAsJson().getString(
							"appVersion") + "/android/"
					+ SystemUtils.getDeviceSettingsAsJson().getString("type");
			builder.addHeader("User-Agent", userAgent);
		} catch (JSONException e) {

		}

	}

}
