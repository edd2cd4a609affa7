/*
 * Turns each tracked view into query parameters and sends them as a GET request to the tracking
 * URL from the settings, on a new thread per view. update_settings has to run first: until it
 * does, or when "url" is empty, invoke_stats returns without sending.
 */
package com.ec.rpc.controller.statistics;

import com.ec.rpc.core.log.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * The catalogue server's own statistics: each tracked view is sent as a GET request to the
 * tracking URL of the client's settings ("url"), its values as query parameters. Without a URL
 * nothing is sent.
 */
public class StatisticsHandlerEc extends StatisticsBaseHandler {

	private String trackingUrl;

	@Override
	public void update_settings(JSONObject settings) {
		// Null settings or a missing "url" leave trackingUrl null, which stops all sending.
		trackingUrl = settings != null ? settings.optString("url", null) : null;
	}

	@Override
	public void track(StatisticsTrackingParams params) {
		Hashtable<String, Object> values = new Hashtable<String, Object>();
		put(values, "view", params.view_name);
		put(values, "page", params.page_name);
		put(values, "page_number", params.page_number);
		put(values, "application", params.application);
		put(values, "country", params.country);
		put(values, "language", params.language);
		put(values, "ref", params.ref);
		put(values, "extras", params.extras);
		put(values, "screen_size", params.screen_size);
		put(values, "orientation", params.orientation);
		put(values, "connection", params.connectionStatus);
		invoke_stats(values);
	}

	/**
	 * Null or empty values are left out, so a view without a page name sends no "page" parameter.
	 */
	private static void put(Hashtable<String, Object> values, String key, String value) {
		if (value != null && value.length() > 0)
			values.put(key, value);
	}

	@Override
	public void invoke_stats(final Hashtable<String, Object> statsValues) {
		if (trackingUrl == null || trackingUrl.length() == 0 || statsValues == null)
			return;
		final StringBuilder url = new StringBuilder(trackingUrl);
		try {
			char separator = trackingUrl.contains("?") ? '&' : '?';
			// Parameters follow the Hashtable's iteration order, not the order they were put in.
			for (Map.Entry<String, Object> entry : statsValues.entrySet()) {
				url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				separator = '&';
			}
		} catch (Exception e) {
			Logger.error(e);
			return;
		}
		// The request runs on its own thread, so track returns without waiting for the server.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url.toString()).openConnection();
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					// getResponseCode is what sends the request; the response body is never read.
					Logger.log("Ec stats " + connection.getResponseCode() + " " + url);
				} catch (Exception e) {
					Logger.error("Ec stats not sent: " + e);
				} finally {
					if (connection != null)
						connection.disconnect();
				}
			}
		}, "StatisticsHandlerEc").start();
	}
}
