/*
 * Connectivity states; NetworkManager assigns only CONNECTED and NOT_CONNECTED.
 */
package com.ec.rpc.core.net;

public enum NetworkState {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
