/*
 * Keeps integer counters by key: every method first constructs a ZizeraPreferences for the
 * counter_preferences store, then uses its static get and put, where a missing key reads as 0.
 */
package com.ec.zizera;

import android.content.Context;

import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;

public class HitsCounter {

	private static String disableCounter = "disableCounter";

	public enum TYPE {
		APP_RATING, APP_OPEN, CATALOGUE_OPEN
	}

	/**
	 * Only this method catches exceptions, logging them instead of passing them on to the caller.
	 */
	public static void increment(String key) {
		try {
			new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
			int count = ZizeraPreferences.get(key, 0);
			ZizeraPreferences.put(key, (count + 1));
		} catch (Exception e) {
			Logger.error(e);
		}

	}

	public static void decrement(String key) {
		new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		int count = ZizeraPreferences.get(key, 0);
		// never go below zero
		if (count > 0) {
			count--;
		}
		ZizeraPreferences.put(key, count);

	}

	public static void reset(String key) {
		new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		ZizeraPreferences.put(key, 0);
		// Reads the value back after the write so the log shows what was stored.
		int count = ZizeraPreferences.get(key, 0);
		Logger.log("HitsCounter::reset::count" + count);

	}

	public static int getCount(String key) {
		new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		return ZizeraPreferences.get(key, 0);

	}
	/**
	 * A negative value lowers the count and, unlike decrement, is not clamped, so 2 plus -5 stores
	 * -3.
	 */
	public static void add(String key, int value) {
		Logger.log("HitsCounter::add::key" + key + ":value:" + value);
		new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		int count = ZizeraPreferences.get(key, 0);
		ZizeraPreferences.put(key, (count + value));
		Logger.log("HitsCounter::add::value:" + ZizeraPreferences.get(key, 0));
	}

}
