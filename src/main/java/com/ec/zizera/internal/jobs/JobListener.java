/*
 * Abstract background event listener for type T. It adds itself to AppEventDispatcher in
 * startListening and removes itself in stopListening, so each start call needs a matching stop
 * call to end delivery.
 */
package com.ec.zizera.internal.jobs;

import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;

public abstract class JobListener<T> extends BackgroundEventListener<T>
{
	Class<?> clazz;

	public JobListener(Class<?> clazz)
	{
		super(clazz);
	}

	public void startListening()
	{
		AppEventDispatcher.listen(this);
	}

	public void stopListening()
	{
		AppEventDispatcher.ignore(this);
	}
}
