/*
 * Defines the HTTP operations the REST layer calls and the HttpResponse they return. Each
 * operation is annotated to return a non-null HttpResponse and throws on transport problems, while
 * HTTP failures come back inside the result.
 */
package com.ec.rpc.core.net.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public interface Network {

	/**
	 * Name under which the API key is sent, as a query parameter or a header depending on the
	 * implementation.
	 */
	public static final String NETWORK_API_KEY_NAME = "API-KEY";

	/**
	 * Milliseconds, so 30000 is 30 seconds: the connect timeout in HttpUrlNetwork and the read
	 * timeout in OkHttpUrlNetwork.
	 */
	public static final int TIME_OUT = 30000;

	@NonNull
	public HttpResponse getResponseFromUrl(@NonNull String url,
                                           @Nullable HashMap<String, String> headers,
                                           @Nullable HashMap<String, String> params)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException;

	@NonNull
	public HttpResponse postToUrl(@NonNull String url,
                                  @Nullable HashMap<String, String> headers,
                                  @NonNull HashMap<String, String> postParams)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException;

	@NonNull
	public HttpResponse deleteToUrl(@NonNull String url,
                                    @Nullable HashMap<String, String> headers,
                                    @NonNull HashMap<String, String> postParams)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException;

	@NonNull
	public HttpResponse downloadFileToDestination(@NonNull String url,
                                                  @NonNull String destination,
                                                  @Nullable HashMap<String, String> headers,
                                                  @Nullable HashMap<String, String> params)
			throws MalformedURLException, ConnectTimeoutException,
			ProtocolException, IOException;

	/**
	 * Either a payload (response non-null) or a failure (response null, errorCode set); consumers
	 * test getResponse() against null to tell them apart.
	 */
	class HttpResponse {
		Object response;
		int errorCode;

		public HttpResponse(@Nullable Object response) {
			this.response = response;
		}

		/**
		 * Chosen for a primitive int; response stays null, so the object reads as a failure.
		 */
		public HttpResponse(int errorCode) {
			this.errorCode = errorCode;
		}

		@Nullable
		public Object getResponse() {
			return response;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}
}
