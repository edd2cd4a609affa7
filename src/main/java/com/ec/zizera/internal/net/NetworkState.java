/*
 * Connectivity states cached by NetworkManager, which treats anything but CONNECTED as offline.
 */
package com.ec.zizera.internal.net;

public enum NetworkState {
	
	UNKNOWN,
	CONNECTED,
	NOT_CONNECTED
}
