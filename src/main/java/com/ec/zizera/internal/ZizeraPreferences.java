package com.ec.zizera.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.ec.zizera.ZizeraApplication;

import java.util.Map;

/**
 * Key/value store over the app's SharedPreferences. Creating an instance selects the preferences
 * file (by name) that the static get and put then work on, until another instance is created:
 * callers create one right before their gets and puts.
 */
public class ZizeraPreferences {

    private static SharedPreferences sPreferences;

    private final SharedPreferences mPreferences;

    public ZizeraPreferences(String name, int mode) {
        mPreferences = ZizeraApplication.getContext().getSharedPreferences(name, mode);
        sPreferences = mPreferences;
    }

    private static SharedPreferences current() {
        if (sPreferences == null)
            new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
        return sPreferences;
    }

    /**
     * The stored value, or defaultValue when the key is absent or holds a value of another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        Object value = current().getAll().get(key);
        if (value == null)
            return defaultValue;
        if (defaultValue == null || defaultValue.getClass().isInstance(value))
            return (T) value;
        return defaultValue;
    }

    /**
     * Stores ints, longs, floats, booleans and strings as such; any other value as its text; null
     * removes the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = current().edit();
        if (value == null)
            editor.remove(key);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else
            editor.putString(key, value.toString());
        editor.commit();
    }

    /**
     * Whether the selected file holds the key (the context is not needed for that).
     */
    public static boolean contains(Context context, String key) {
        return current().contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        return current().getAll();
    }
}
