/*
 * Wraps a background event listener so that it can add itself to AppEventDispatcher and remove
 * itself again.
 */
package com.ec.rpc.core.jobs;

import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;

public abstract class JobListener<T> extends BackgroundEventListener<T> {

	Class<?> clazz;

	public JobListener(final Class<?> clazz) {
		super(clazz);
	}
	
	public void startListening() {
		AppEventDispatcher.listen(this);
	}
	
	public void stopListening() {
		AppEventDispatcher.ignore(this);
	}

}
