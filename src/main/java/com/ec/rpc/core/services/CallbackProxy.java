/*
 * Wraps a named one-argument method of a sender object so it can be invoked later by reflection,
 * logging rather than throwing when the call fails.
 */
package com.ec.rpc.core.services;

import com.ec.rpc.core.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallbackProxy   
{
	private Method callback;
	private Object sender;
	public boolean hasCallback;
	public CallbackProxy(Object sender, String callback) {
		this.sender = sender;
	    try
			{
				Class<?> classes[] = new Class<?>[1];
				classes[0] = Object.class;
				// getDeclaredMethod searches only the sender's own class for a method taking
				// exactly one Object; if there is none, hasCallback is false and call does
				// nothing.
				this.callback = this.sender.getClass().getDeclaredMethod(callback, classes);
				this.hasCallback = true;
				
			
	    	}catch (SecurityException e) {
	    		hasCallback = false;
	    	} catch (NoSuchMethodException e) {
	    		hasCallback = false;
			}
	}
	
	public void call(Object... args) {
		try {
			if(this.hasCallback) this.callback.invoke(this.sender, args);
		} catch (IllegalArgumentException e) {
			Logger.error("Error", e);
		} catch (IllegalAccessException e) {
			Logger.error("Error", e);
		} catch (InvocationTargetException e) {
			Logger.error("Error", e);
		}
	}
}
