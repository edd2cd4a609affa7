package com.ec.zizera.internal.event.listener;

public abstract class UIEventListener<T> extends EventListener<T>
{
    Class<?> clazz;

    public UIEventListener(Class<?> clazz)
    {
        this.clazz = clazz;
    }

    /**
     * Processes the event in the main thread(UI thread). Error while executing android apis may cause the code to break or
     * show other problems. Hence, make sure that the code you have written in process method is light-weight and asynchronous.
     *
     * @param event
     *            Event that was dispatched
     */
    public void onEventMainThread(T event)
    {
        if (clazz == null || !clazz.isInstance(event))
            return;

        process(event);
    }

}
