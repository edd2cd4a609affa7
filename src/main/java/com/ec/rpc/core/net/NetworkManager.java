/*
 * Tracks device connectivity in static fields shared by every caller. init() seeds the state from
 * the active network, and a broadcast receiver registered by startMonitor keeps it current. On
 * each connectivity broadcast the receiver sets the state and dispatches an ONLINE or OFFLINE
 * application event. Until init() runs or a broadcast arrives the state is null, which isConnected
 * and isNetworkAvailable read differently.
 */
package com.ec.rpc.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.DeviceEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {
    private Context mContext;
    /**
     * Set after startMonitor even when registration threw, and stopMonitor unregisters only while
     * it is true.
     */
    private static boolean mIsMonitoring = false;
    private static boolean mIsConnected = true;

    public static void startMonitor(Context context) {
        Logger.log("Monitor ~ :" + mIsMonitoring);

        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // A registration that throws IllegalArgumentException is logged and monitoring is
            // still marked active.
            context.registerReceiver(networkMonitor, filter);
        } catch (IllegalArgumentException e) {
        	 Logger.error(e);
        }

        mIsMonitoring = true;
    }

    public static void stopMonitor(Context context) {
        Logger.log("Monitor ~ :" + mIsMonitoring);

        if (mIsMonitoring) {
            try {
                // An unregister that throws IllegalArgumentException is logged and the flag is
                // cleared anyway.
                context.unregisterReceiver(networkMonitor);

            } catch (IllegalArgumentException e) {
            	Logger.error(e);
            }
        }
        mIsMonitoring = false;
    }

    public static boolean isConnected() {
        // Only NOT_CONNECTED gives false, so a null or UNKNOWN state reports connected here.
        return mState != NetworkState.NOT_CONNECTED;
    }

    static BroadcastReceiver networkMonitor = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("Network Listener", "Network Type Changed");

            // Defaults to false, so a broadcast without this extra is treated as connected.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            JSONObject data = new JSONObject();

            try {
                if (noConnectivity) {
                    mState = NetworkState.NOT_CONNECTED;

                    // Both events carry the same payload flags and differ only in event type.
                    data.put("remove", false);
                    data.put("networkmanager", true);
                    AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.OFFLINE.toString(), data));
                } else {
                    mState = NetworkState.CONNECTED;

                    data.put("remove", false);
                    data.put("networkmanager", true);
                    AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.ONLINE.toString(), data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Replaced on every broadcast; getParcelableExtra yields null when the extra is
            // absent.
            mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            Logger.log("Network Listener: mState: " + mState + ":mNetworkInfo:" + mNetworkInfo);
        }

    };

    // ***********************************************************************************
    // IMPLEMENTATION
    // ***********************************************************************************

    private static NetworkState mState;
    private static NetworkInfo mNetworkInfo;

    /**
     * The context is used only by init() to reach the connectivity service.
     */
    public NetworkManager(Context context) {
        this.mContext = context;
    }

    public static boolean isNetworkAvailable() {
        // Stricter than isConnected: a null or UNKNOWN state gives false.
        return (mState == NetworkState.CONNECTED);
    }

    public static NetworkState getNetworkState() {
        return mState;
    }

    public NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }

    /**
     * Sets the initial network state from the currently active network.
     */
    public void init() {
        boolean isNetworkAvailable;

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available, and no active network gives
        // NOT_CONNECTED.
        isNetworkAvailable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isNetworkAvailable) {
            mState = NetworkState.CONNECTED;
        } else {
            mState = NetworkState.NOT_CONNECTED;
        }
    }
}
