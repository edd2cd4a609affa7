/*
 * Supplies an Activity and a handler that takes event data as a string.
 */
package com.ec.rpc.ui;

import android.app.Activity;

public interface RPCWebInterface {

    Activity getActivity();
    void rpcNativeHandler(String eventData);
}
