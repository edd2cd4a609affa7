package com.ec.rpc;

import android.content.Context;
import android.content.SharedPreferences;

import com.ec.rpc.app.Application;

import java.util.Map;
import java.util.Set;

/**
 * Shared preferences of the framework. Constructing an instance selects the preference file that
 * the static accessors read and write from then on ("user_preferences", "counter_preferences",
 * ...); before any instance, "app_preferences" is used.
 */
public class RPCPreferences {

	private static final String DEFAULT_FILE = "app_preferences";

	private static String fileName = DEFAULT_FILE;
	private static int fileMode = Context.MODE_PRIVATE;

	public RPCPreferences(String name, int mode) {
		synchronized (RPCPreferences.class) {
			fileName = name;
			fileMode = mode;
		}
	}

	private static synchronized SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(fileName, fileMode);
	}

	private static SharedPreferences preferences() {
		return preferences(Application.getContext());
	}

	public static void put(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}

	public static void put(String key, int value) {
		preferences().edit().putInt(key, value).apply();
	}

	public static void put(String key, boolean value) {
		preferences().edit().putBoolean(key, value).apply();
	}

	public static void put(String key, Boolean value) {
		put(key, value != null && value.booleanValue());
	}

	public static void put(String key, Set<String> value) {
		preferences().edit().putStringSet(key, value).apply();
	}

	/**
	 * Stores the value with the type it has: String, Integer, Boolean, Long, Float or a set of
	 * strings; anything else as its text. Null removes the key.
	 */
	@SuppressWarnings("unchecked")
	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences().edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Set) {
			editor.putStringSet(key, (Set<String>) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	public static String get(String key, String defaultValue) {
		return preferences().getString(key, defaultValue);
	}

	public static Integer get(String key, int defaultValue) {
		return preferences().getInt(key, defaultValue);
	}

	public static Boolean get(String key, boolean defaultValue) {
		return preferences().getBoolean(key, defaultValue);
	}

	public static Set<String> get(String key, Set<String> defaultValue) {
		return preferences().getStringSet(key, defaultValue);
	}

	/**
	 * The stored value of the key whatever its type, or the default when the key is absent.
	 */
	public static Object get(String key, Object defaultValue) {
		Map<String, ?> all = preferences().getAll();
		return all.containsKey(key) ? all.get(key) : defaultValue;
	}

	public static boolean contains(Context context, String key) {
		return preferences(context).contains(key);
	}

	public static Map<String, ?> getAll(Context context) {
		return preferences(context).getAll();
	}
}
