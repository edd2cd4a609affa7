/*
 * Hands every caller one shared OkHttpUrlNetwork, built at class initialization.
 */
package com.ec.zizera.internal.net.http;

public class NetworkFactory {

    private static Network network = new OkHttpUrlNetwork();

    public static Network getNetwork() {
        return network;
    }
}
