/*
 * Keeps named integer counters and a boolean flag in the "counter_preferences" preferences file.
 * Each call opens a new ZizeraPreferences, so every operation reads and writes the stored values
 * directly. increment, decrement and add read the current value, using 0 when it is absent, and
 * store the adjusted value; reset stores 0, and getCount reads the value back. getStatus and
 * setStatus both use the single disableCounter key.
 */
package com.ec.zizera.internal;

import android.content.Context;

import com.ec.zizera.internal.log.Logger;

public class HitsCounter {

	public enum TYPE {
		APP_RATING, APP_OPEN, CATALOGUE_OPEN;
	}
	private static String disableCounter="disableCounter";
	// adding the counter value

	public static void increment(String counterType) {
		// Only increment catches exceptions; it logs them, so a preferences failure does not reach
		// its caller.
		try {
			ZizeraPreferences counterValue = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
			int count = counterValue.get(counterType, 0);
			counterValue.put(counterType, count + 1);
		} catch (Exception e) {
				Logger.error(e);
		}
	}

	// decrementing the counter value

	public static void decrement(String counterType) {
		ZizeraPreferences counterValue = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		int count = counterValue.get(counterType, 0);
		// A stored 0 becomes -1. A negative count, such as -1, is written back unchanged.
		if (count >= 0) {
			count = count - 1;
		}
		counterValue.put(counterType, count);
	}

	// reset the counter value to zero

	public static void reset(String counterType) {
		ZizeraPreferences counterValue = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		counterValue.put(counterType, 0);
		// Reads back the value just stored so the log line shows it.
		int count = counterValue.get(counterType, 0);
		Logger.log("HitsCounter::reset::count" + count);
	}

	// get counter value

	public static int getCount(String counterType) {
		ZizeraPreferences counterValue = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		return counterValue.get(counterType, 0);
	}

	public static void add(String counterType, int increment) {
		Logger.log("HitsCounter::add::key" + counterType + ":value:" + increment);
		ZizeraPreferences counterValue = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		// increment may be negative: a stored 5 with add(key, -2) stores 3.
		int count = counterValue.get(counterType, 0);
		counterValue.put(counterType, count + increment);
		Logger.log("HitsCounter::add::value:" + counterValue.get(counterType, 0));
	}
	
	public static boolean getStatus(String status){
		ZizeraPreferences counterValue = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		// Returns false when the flag has never been set.
		return counterValue.get(disableCounter, false);
	}
	
	public static void setStatus(String status, Boolean value){
		ZizeraPreferences counterValue = new ZizeraPreferences("counter_preferences", Context.MODE_PRIVATE);
		counterValue.put(disableCounter, value);
		Logger.log("Value :::"+value);
	}
}
