/*
 * Base for typed listeners; subclasses implement process for one event type.
 */
package com.ec.zizera.internal.event.listener;

abstract class EventListener<T>
{
    public abstract void process(T event);
}
