/*
 * Selects the remote service or the local SQLite index in RPCSearchManager.getSearch.
 */
package com.ec.rpc.search;

public enum SearchMode {
    ONLINE,
    OFFLINE
}
