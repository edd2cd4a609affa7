/*
 * Chooses between server-backed and local-database search in ZizeraSearchManager.getSearch.
 */
package com.ec.zizera.internal.search;

public enum SearchMode {
    ONLINE, OFFLINE;
}
