/*
 * Forwards a request for directions between a start and a destination to the RPCLocationManager
 * singleton.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.location.RPCLocationManager;

public class RPCAppMapProvider {
	
	public RPCAppMapProvider(){}
	
	public void direction(String start, String destination){		
		RPCLocationManager.getInstance().direction(start, destination);
	}

}
