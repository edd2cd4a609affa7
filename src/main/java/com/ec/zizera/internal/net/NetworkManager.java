/*
 * Tracks device connectivity in static state and turns it into ONLINE or OFFLINE application
 * events. startMonitor registers a receiver for connectivity broadcasts; on each broadcast the
 * receiver queries ConnectivityManager again, caches the resulting NetworkState and notifies
 * listeners, and stopMonitor unregisters it. isNetworkAvailable answers from the cached state and
 * queries only on first use or when forced, while isConnected always queries. The instance method
 * init seeds the cached state from the constructor's context.
 */
package com.ec.zizera.internal.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private static NetworkInfo mNetworkInfo;
    private static NetworkState mState;
    private static boolean mIsMonitoring = false;
    private Context mContext;
    private static boolean mIsConnected = true;

	

	static BroadcastReceiver networkMonitor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.log("Network Listener",
                    "Network Type Changed");

            // The state comes from a fresh query, not from the broadcast extras; the networkInfo
            // extra is only stored for logging and getNetworkInfo.
            final boolean isConnected = NetworkManager.isInternetConnected();

            NetworkManager.mState = isConnected ? NetworkState.CONNECTED : NetworkState.NOT_CONNECTED;
            notifyStatusEvent(isConnected);

            NetworkManager.mNetworkInfo = intent.getParcelableExtra("networkInfo");

            Logger.log("Network Listener: mState: "
                    + String.valueOf(NetworkManager.mState) + ":mNetworkInfo:" + String.valueOf(NetworkManager.mNetworkInfo));
        }
    };

    public NetworkManager(final Context context) {
        this.mContext = context;
    }
    
	public static void notifyStatusEvent() {
		final boolean isConnected = isNetworkAvailable();
		notifyStatusEvent(isConnected);
	}

	public static void notifyStatusEvent(boolean isConnected) {
		// Both branches send the same payload, with remove false and networkmanager true; only the
		// event name differs.
		JSONObject data = new JSONObject();
		try {
			if (!isConnected) { // Connected Network Status == "OFFLINE"
				data.put("remove", false);
				data.put("networkmanager", true);
				AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.OFFLINE.toString(), data));
			} else { // Connected Network Status == "ONLINE"
				data.put("remove", false);
				data.put("networkmanager", true);
				AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.ONLINE.toString(), data));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public static void startMonitor(Context context)  {

        Logger.log("Monitor ~ :" + mIsMonitoring);

        try {
        	IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // An IllegalArgumentException is logged, and mIsMonitoring still becomes true.
            context.registerReceiver(networkMonitor, filter);
		} catch (IllegalArgumentException e) {
			Logger.error(e);
		}

        mIsMonitoring = true;

	}

    public static void stopMonitor(Context context) {

        Logger.log("Monitor ~ :" + mIsMonitoring);

        // Unregistering only while monitoring avoids Android's IllegalArgumentException for an
        // unregistered receiver; if one is thrown anyway, it is logged.
        if(mIsMonitoring){
        	try {
        		 context.unregisterReceiver(networkMonitor);
			} catch (IllegalArgumentException e) {
				Logger.error(e);
			}
        }
        mIsMonitoring = false;
    }
    
	public static boolean isNetworkAvailable() {
        
        boolean isConnected = false;
        
        // Once mState is set, this method never queries again, so the answer stays fresh only
        // through the monitor, a forced check or init. Example: with no monitor running, a first
        // call that finds no network keeps returning false until a forced check. UNKNOWN counts as
        // not connected.
        if(mState != null) {
        	isConnected = (mState == NetworkState.CONNECTED) ? true : false;
        } else {
            mState = isInternetConnected() ? NetworkState.CONNECTED : NetworkState.NOT_CONNECTED;
            isConnected = mState == NetworkState.CONNECTED;
        }

        return isConnected;

    }
	
	public static boolean isNetworkAvailable(boolean isForceToCheck) {
		
		boolean isConnected;
		
		// A forced check also refreshes the cached state that later unforced calls read.
		if(isForceToCheck) {
			
			isConnected = isInternetConnected();
			
			mState = isConnected ? NetworkState.CONNECTED : NetworkState.NOT_CONNECTED;
		
		} else {
			
			isConnected = isNetworkAvailable();
			
		}
		
		return isConnected;

    }
	
	private static boolean isInternetConnected() {

		ConnectivityManager cm = null;
		// Uses the application context from ZizeraApplication rather than mContext, so static
		// callers need no instance.
		cm = (ConnectivityManager) ZizeraApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		final boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		Logger.log("isNetworkAvailable ~ mState:" + mState + ";mNetworkInfo:" + mNetworkInfo + ";isConnected:" + isConnected);
		return isConnected;

	}

    public static NetworkState getNetworkState() {
        // Returns null until a check, a broadcast or init has set the state.
        return mState;
    }

    public static boolean isConnected() {
        return isInternetConnected();
    }
    
    public NetworkInfo getNetworkInfo() {
        return mNetworkInfo;
    }

    public void init() {
        ConnectivityManager cm = null;
        // Relies on the context given to the constructor, so the instance must be built with a
        // non-null context before init.
        cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if(isConnected ) {
            mState = NetworkState.CONNECTED;
        } else {
            mState = NetworkState.NOT_CONNECTED;
        }
	}

}
