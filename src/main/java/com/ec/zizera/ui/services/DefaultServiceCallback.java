/*
 * Relays native service results to a JavaScript callback identified by callbackID, reaching the
 * page through a JSHelper that is held only weakly. Results go through setData and failures
 * through onError, which wraps code and message in JSON; both target the invokeAndRemove JS
 * function. invokeCallback and removeCallback send invoke and remove as two separate calls. Once
 * the helper has been collected, or was never given, every method returns without doing anything.
 */
package com.ec.zizera.ui.services;

import android.support.annotation.NonNull;

import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.web.JSHelper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This is the default implementation of IServiceCallBack.
 * </p>
 *
 */
public class DefaultServiceCallback implements IServiceCallBack, EventCallback {

	/**
	 * WeakReference used to avoid leaks of this class object.
	 */
	WeakReference<JSHelper>	jsHelper;

	/**
	 * Internal callback identification
	 */
	String					callbackID;

	/**
	 * Constructor for {@link DefaultServiceCallback}.
	 *
	 * @param jsHelper
	 *            JSHelper to use for communication
	 * @param callbackID
	 *            callid
	 */
	public DefaultServiceCallback(
			@NonNull JSHelper jsHelper,
			@NonNull String callbackID)
	{
		// Held weakly so this callback does not keep the helper alive; each method re-reads it and
		// checks for null.
		this.jsHelper = new WeakReference<>(jsHelper);
		this.callbackID = callbackID;
	}

	/**
	 * Empty constructor
	 */
	public DefaultServiceCallback() {
		// With no helper and a null callbackID, every callback method on this instance does
		// nothing.
		this.jsHelper = new WeakReference<>(null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ec.zizera.ui.services.IServiceCallBack#setData(java.lang.Object)
	 */
	@Override
	public void setData(@NonNull Object data) {
		// TODO: Find a better way
		boolean isJSON = false;
		String contentType = null;
		if (isJSON) {
			if (this.jsHelper.get() != null) {
				this.jsHelper.get().callJSMethod(
						_JS_METHOD_NAME_INVOKE_AND_REMOVE,
						this.callbackID,
						String.valueOf(data),
						false,
						contentType);
			}
		} else {
			// The referent is read once into a local so it cannot be cleared between the null
			// check and the call.
			JSHelper helper = this.jsHelper.get();
			if (helper != null) {
				// The data is sent as its String.valueOf text with the flag false, for example the
				// Boolean true becomes "true".
				helper.callJSMethod(
						_JS_METHOD_NAME_INVOKE_AND_REMOVE,
						this.callbackID,
						String.valueOf(data),
						false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.ec.zizera.ui.services.IServiceCallBack#onError(int,
	 * java.lang.String)
	 */
	@Override
	public void onError(int code, String errorMessage) {
		JSHelper helper = this.jsHelper.get();
		if (helper != null) {
			try {
				// With code 404 and message "x" the payload is {"errorCode":404,"response":"x"};
				// with org.json, a null message leaves the "response" key out.
				JSONObject json = new JSONObject();
				json.put("errorCode", code);
				json.put("response", errorMessage);

				// Unlike setData, this passes true and the "json" content type.
				helper.callJSMethod(
						_JS_METHOD_NAME_INVOKE_AND_REMOVE,
						this.callbackID,
						json.toString(),
						true,
						"json");
			} catch (JSONException e) {
				Logger.log("Exception thrown while adding json error value" + e);
			}
		}
	}

	@Override
	public void invokeCallback(@NonNull Object data) {
		JSHelper helper = this.jsHelper.get();
		if (helper != null) {
			// Calls a different JS function from setData's, with the same ID, data text and false
			// flag.
			helper.callJSMethod(
					"zizera.services.callback.invoke",
					this.callbackID,
					String.valueOf(data),
					false);
		}
	}

	@Override
	public void removeCallback() {
		JSHelper helper = this.jsHelper.get();
		if (helper != null) {
			// Sends only the callback ID, with no data.
			helper.callJSMethod(
					"zizera.services.callback.remove",
					this.callbackID);
		}
	}
}
