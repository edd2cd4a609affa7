package com.ec.zizera.internal.event.listener;

/**
 * Any class that needs access to the event package can be modeled by this class OR use the event listeners in this
 * package.
 *
 * @param <T>
 *            Event model type
 */
public abstract class BackgroundEventListener<T> extends EventListener<T>
{
    Class<?> clazz;

    public BackgroundEventListener(Class<?> clazz)
    {
        this.clazz = clazz;
    }

    /**
     * Process the event in a background thread
     *
     * @param event
     *            Instance of type T
     */
    public void onEventBackgroundThread(T event)
    {
        if (clazz == null || !clazz.isInstance(event))
            return;

        process(event);
    }
}
