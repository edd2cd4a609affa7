package com.ec.rpc.event.listener;

/**
 * Listener that process events/receives notification from event dispatcher in
 * ui thread.
 * 
 */

public abstract class UIEventListener<T> extends EventListener<T> {
	Class<?> clazz;

	public UIEventListener(Class<?> clazz) {
		this.clazz = clazz;
	}

	/**
	 * Runs on the main thread. Every event arrives, so clazz filters them.
	 */
	public void onEventMainThread(T event) {
		if (clazz != null && clazz.isInstance(event)) {
			process(event);
		}

	}
}
