// Stand-in for the Tealium library (com.tealium:library is not on Maven Central): values added to every dispatch of an instance.
package com.tealium.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Persistent values live in the app's private preferences (one file per instance name), volatile
 * ones only in memory for this run.
 */
public final class DataSources {

	private final SharedPreferences persistent;
	private final Map<String, Object> volatileData = new ConcurrentHashMap<String, Object>();

	DataSources(Context context, String instanceName) {
		persistent = context.getSharedPreferences("tealium.datasources." + instanceName, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPersistentDataSources() {
		return persistent;
	}

	public Map<String, Object> getVolatileDataSources() {
		return volatileData;
	}
}
