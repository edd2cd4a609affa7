package com.ec.zizera.ui.services;

import android.support.annotation.NonNull;

/**
 * Success and failure sink for services. The constant names the page-side JS function, so it must
 * match the script that defines it.
 */
public interface IServiceCallBack {
	/**
	 * Name of the JS method to invoke on the object of WebView with data
	 */
	String _JS_METHOD_NAME_INVOKE_AND_REMOVE = "zizera.services.callback.invokeAndRemove";

	/**
	 * This is the utility to get the response object and set the object. This
	 * method will be called at success.
	 *
	 * @param responseData
	 *            Response Object
	 */
	void setData(@NonNull Object responseData);

	/**
	 * The utility to get the error api response with error code and the error
	 * message.
	 *
	 * @param errorCode
	 *            ERROR code
	 * @param errorMessage
	 *            ERROR message
	 */
	void onError(int errorCode, String errorMessage);


}
