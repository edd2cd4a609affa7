/*
 * Hands every caller one shared OkHttpUrlNetwork, created when the class loads.
 */
package com.ec.rpc.core.net.http;

public class NetworkFactory {

	private static Network network = new OkHttpUrlNetwork();

	public static Network getNetwork() {
		return network;
	}
}
