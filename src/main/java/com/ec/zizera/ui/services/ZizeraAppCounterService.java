/*
 * Exposes the shared HitsCounter to the UI layer: keys can be incremented, read or reset, and the
 * callback variants return the current count.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.internal.HitsCounter;

public class ZizeraAppCounterService implements IAppCounterService {
    @Override
    public void update(String key, Integer count, DefaultServiceCallback callback) {

        // The count is read back after adding, so the callback receives the running total for the
        // key, not the increment.
        HitsCounter.add(key, count);
        int data = HitsCounter.getCount(key);
        callback.setData(data);
    }

    @Override
    public void update(String key, Integer count) {
        HitsCounter.add(key, count);
    }

    @Override
    public void get(String key, DefaultServiceCallback callback) {

        int data = HitsCounter.getCount(key);
        callback.setData(data);
    }

    @Override
    public void reset(String key) {
        HitsCounter.reset(key);
    }
}
