package com.ec.rpc.core.services;

/**
 * Receives the result of an RPCRestService request on the UI thread.
 */
public interface RPCServiceCallBack 
{
	void onSuccess(int statusCode, String response);
	/**
	 * Called for any status other than 200 or 201. The response is then "No data Found".
	 */
	void onError(int statusCode, String response);
}
