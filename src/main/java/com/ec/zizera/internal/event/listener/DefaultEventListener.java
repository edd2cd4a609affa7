package com.ec.zizera.internal.event.listener;

public abstract class DefaultEventListener<T> extends EventListener<T>
{
    Class<?> clazz;

    public DefaultEventListener(Class<?> clazz)
    {
        this.clazz = clazz;
    }

    /**
     * Callback triggered while notify method called. This can be used in any application thread.
     *
     * @param event
     *            Event that was dispatched
     */
    public void onEvent(T event)
    {
        if (clazz == null || !clazz.isInstance(event))
            return;

        process(event);
    }
}
