/*
 * Callback contract for REST jobs: a result type, success and error hooks, and a thread
 * preference.
 */
package com.ec.rpc.core.net;

public abstract class RPCRestCallback<T> {
    public boolean onCallerThread() {
        return false;
    }

    public abstract Class<?> getReturnType();

    public abstract void onSuccess(T response);

    public abstract void  onError(int code, String errorMessage);
}
