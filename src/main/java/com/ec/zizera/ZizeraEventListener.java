package com.ec.zizera;

/**
 * Generic listener that receives one event of type T at a time.
 */
public interface ZizeraEventListener<T> {
    /**
     * Process event
     *
     * @param event the event to process
     */
    void process(T event);

}
