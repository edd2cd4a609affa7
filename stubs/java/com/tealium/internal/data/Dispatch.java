// Stand-in for the Tealium library (com.tealium:library is not on Maven Central): the values of one tracking call.
package com.tealium.internal.data;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Dispatch {

	private final Map<String, Object> values;

	public Dispatch(Map<String, ?> values) {
		this.values = Collections.unmodifiableMap(new HashMap<String, Object>(values));
	}

	/** The value under key when it is a string, else null. */
	public String getString(String key) {
		Object value = values.get(key);
		return value instanceof String ? (String) value : null;
	}

	public String toJsonString() {
		return new JSONObject(values).toString();
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
