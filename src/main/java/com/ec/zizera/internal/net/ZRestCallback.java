/*
 * Callback receiving a REST call's typed result or an error code and message; onCallerThread
 * returns false unless a subclass overrides it.
 */
package com.ec.zizera.internal.net;

public abstract class ZRestCallback<T>{

	public ZRestCallback() {
	}

	public abstract void onSuccess(T result);

	public abstract void onError(int errorCode, String message);
	
	public abstract Class<?> getReturnType();
	
	public boolean onCallerThread() {
		return false;
	}

}
