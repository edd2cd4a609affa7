package com.ec.rpc.event.listener;

/**
 * Generic listener that process events/receives notification from event
 * dispatcher.
 * 
 */
abstract class EventListener<T> {

	/**
	 * Processes event received from the event dispatcher.
	 * 
	 * @param t
	 */
	public abstract void process(T t);
}
