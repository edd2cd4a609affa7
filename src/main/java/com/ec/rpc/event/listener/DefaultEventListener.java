package com.ec.rpc.event.listener;

/**
 * Listener that process events/receives notification from event dispatcher.
 *
 */
public abstract class DefaultEventListener<T> extends EventListener<T> {
    Class<?> clazz;

    public DefaultEventListener(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * Erasure makes this receive every posted event. Only instances of clazz reach process.
     */
    public void onEvent(T event) {
        if (clazz != null && clazz.isInstance(event)) {
            process(event);
        }
    }
}
