/*
 * Runs one REST call off the main thread and reports the outcome to an RPCRestCallback. The caller
 * executes the task with the URL as its first argument. doInBackground picks GET, file download,
 * POST or DELETE from the constructor's choices, calls the shared Network, and maps every
 * exception to an error HttpResponse. onPostExecute then passes a non-null payload to onSuccess
 * and anything else to onError, with a message looked up by code.
 */
package com.ec.rpc.core.net;

import android.os.AsyncTask;

import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCErrorMessages;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.core.net.http.NetworkFactory;
import com.ec.rpc.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

class RPCRestService extends AsyncTask<String, Integer, Network.HttpResponse> {

	public enum HTTP_METHOD {
		GET, POST, DELETE
	}

	/**
	 * Defaults to GET, and only the second and third constructors change it, so the location
	 * constructor always downloads with GET.
	 */
	private HTTP_METHOD method = HTTP_METHOD.GET;
	private RPCRestCallback callback;
	private HashMap<String, String> postParams;
	private HashMap<String, String> queryParams;

	/**
	 * When set and starting with "/", GET writes the body to this file path instead of returning
	 * it.
	 */
	private String locationName;

	public RPCRestService(RPCRestCallback RPCRestCallback) {
		callback = RPCRestCallback;
	}

	public RPCRestService(HTTP_METHOD method, RPCRestCallback RPCRestCallback) {
		this.method = method;
		callback = RPCRestCallback;
	}

	public RPCRestService(HTTP_METHOD method, HashMap<String, String> params,
			RPCRestCallback RPCRestCallback) {
		this.method = method;
		callback = RPCRestCallback;
		this.postParams = params;
	}

	public RPCRestService(String locationName,
			HashMap<String, String> queryParams, RPCRestCallback RPCRestCallback) {
		callback = RPCRestCallback;
		this.locationName = locationName;
		this.queryParams = queryParams;
	}

	@Override
	protected Network.HttpResponse doInBackground(String... params) {
		Network.HttpResponse httpResponse;
		Network network = NetworkFactory.getNetwork();
		try {
			// The URL is the first execute() argument; further arguments are not read.
			String restURL = params[0];
			if (method == HTTP_METHOD.GET) {
				if (locationName == null) {
					httpResponse = network.getResponseFromUrl(restURL, null,
							queryParams);
					return httpResponse;
				} else {
					// A location not starting with "/" skips every return here and reaches the
					// generic error at the end of the method.
					if (locationName.startsWith("/")) {
						Logger.log("Download json to location::" + locationName);

						httpResponse = network.downloadFileToDestination(
								restURL, locationName, null, queryParams);

						if (httpResponse.getResponse() != null) {
							// A callback wanting a String gets the downloaded file's text; other
							// callbacks keep the Boolean true returned by the download.
							if (callback.getReturnType() == String.class) {

								File file = new File(locationName);
								httpResponse = new Network.HttpResponse(
										FileUtils.readFile(file.toString()));
							}
						}
						return httpResponse;
					}

				}

			} else if (method == HTTP_METHOD.POST) {
				httpResponse = network.postToUrl(restURL, null, postParams);
				return httpResponse;
			} else if (method == HTTP_METHOD.DELETE) {
				httpResponse = network.deleteToUrl(restURL, null, postParams);
				return httpResponse;
			}
		} catch (MalformedURLException e) {
			httpResponse = RPCError.getHttpResponseByException(e);
			return httpResponse;
		} catch (ProtocolException e) {
			httpResponse = RPCError.getHttpResponseByException(e);
			return httpResponse;
		} catch (ConnectTimeoutException e) {
			httpResponse = RPCError.getHttpResponseByException(e);
			return httpResponse;
		} catch (IOException e) {
			httpResponse = RPCError.getHttpResponseByException(e);
			return httpResponse;
		} catch (Exception e) {
			httpResponse = RPCError.getHttpResponseByException(e);
			return httpResponse;
		}
		// Reached when no branch returned, such as a GET whose location name does not start with
		// "/"; the error mapping is then called with no exception.
		httpResponse = RPCError.getHttpResponseByException(null);
		return httpResponse;
	}

	@Override
	protected void onPostExecute(Network.HttpResponse httpResponse) {
		Logger.log("Inside onPostExecute callback : " + callback);
		Logger.log("Inside onPostExecute response " + httpResponse);
		if (callback != null) {
			if (httpResponse != null) {
				// Success means a non-null payload, not a status code. For example, a 404 arrives
				// as HttpResponse(404), whose payload is null, so onError gets 404 and the
				// RPCErrorMessages text for it.
				if (httpResponse.getResponse() != null) {
					callback.onSuccess(httpResponse.getResponse());
				} else {
					int errorCode = httpResponse.getErrorCode();
					String err = RPCErrorMessages.getByCode(errorCode);
					callback.onError(errorCode, err);
				}
			} else {
				// Should not happen cover all cases.
				Logger.log("Error need to be covered");
				callback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "http Error");
			}
		}
	}

}
