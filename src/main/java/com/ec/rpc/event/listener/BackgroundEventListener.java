package com.ec.rpc.event.listener;

/**
 * Listener that process events/receives notification from event dispatcher in
 * background thread.
 *
 */

public abstract class BackgroundEventListener<T> extends EventListener<T> {
    Class<?> clazz;

    public BackgroundEventListener(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * T erases to Object, so every posted event arrives here. The clazz check picks out the wanted
     * type.
     */
    public void onEventBackgroundThread(T event) {
        if (clazz != null && clazz.isInstance(event)) {
            process(event);
        }
    }
}
