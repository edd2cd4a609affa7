/*
 * Listener base for NetworkState events: CONNECTED calls onAvailable, and any other state calls
 * onUnavailable. Subclasses supply both.
 */
package com.ec.rpc.event;

import com.ec.rpc.core.net.NetworkState;
import com.ec.rpc.event.listener.DefaultEventListener;

public abstract class NetworkChangeEvent extends DefaultEventListener<NetworkState> {

	public NetworkChangeEvent(Class<?> clazz) {
		super(NetworkState.class);
	}

	@Override
	public void process(NetworkState event) {
		// A null event fails instanceof, so neither callback runs.
		if(event instanceof NetworkState){
			if(event == NetworkState.CONNECTED)
				onAvailable();
			else
				onUnavailable();
		}
	}
	
	public abstract void onAvailable();
	public abstract void onUnavailable();
}
