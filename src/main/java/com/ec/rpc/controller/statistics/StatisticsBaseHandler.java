package com.ec.rpc.controller.statistics;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * A statistics backend. {@link StatisticsHandler} creates one per backend enabled for the client,
 * hands it its settings through {@link #update_settings(JSONObject)}, then passes every tracked
 * view to {@link #track(StatisticsTrackingParams)}; the backend turns that into its own values
 * and sends them with {@link #invoke_stats(Hashtable)}. A backend without settings or values
 * does nothing.
 */
public abstract class StatisticsBaseHandler {

	public void update_settings(JSONObject settings) {
	}

	public void use_dev_settings() {
	}

	public void invoke_stats(Hashtable<String, Object> statsValues) {
	}

	public abstract void track(StatisticsTrackingParams params);
}
