package com.ec.rpc.core.services;

/**
 * Receives the result of an RPCRestService request on the UI thread.
 */
public interface RPCServiceCallBack 
{
	void onSuccess(int statusCode, String response);
	/**
	 * Called for any status other than 200 or 201. The response is then "No data Found", or null
	 * when the request failed and statusCode is the failure's error code.
	 */
	void onError(int statusCode, String response);
}
