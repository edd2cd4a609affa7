package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * The share service provides the capability to share data with other apps or
 * users.
 */
@SuppressWarnings("unused")
public interface IShareService {

	/**
	 * Shares some data.
	 *
	 * @param to
	 *            Target either "mail", "cloud", "social"
	 * @param shareDataOptions
	 *            JSONObject The following options are allowed for creation:
	 *            messageBody as String, messageSubject as String, attachments
	 *            as JSONArray
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void shareTo(String to, JSONObject shareDataOptions,
			DefaultServiceCallback callback);

	/**
	 * Shares some data.
	 *
	 * @param serviceType
	 *            Service type
	 * @param shareDataOptions
	 *            JSONObject The following options are allowed for creation:
	 *            messageBody as String, messageSubject as String, attachments
	 *            as JSONArray
	 * @param socialType
	 *            Social type
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void shareTo(String serviceType, JSONObject shareDataOptions,
			String socialType, DefaultServiceCallback callback);
}
