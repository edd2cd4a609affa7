package com.ec.rpc.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps {@link #isNetConnected} up to date: registered for connectivity changes, and run once
 * directly (with {@link #context} set) to check the network now.
 */
public class NetworkChangeReceiver extends BroadcastReceiver implements Runnable {

	public static volatile boolean isNetConnected = false;

	public Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		run();
	}

	@Override
	public void run() {
		if (context == null)
			return;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		isNetConnected = info != null && info.isConnected();
	}
}
