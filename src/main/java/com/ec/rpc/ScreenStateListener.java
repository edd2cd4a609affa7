package com.ec.rpc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.DeviceEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents screen on off state
 *
 */
public class ScreenStateListener {

    /**
     * Current instance of Screen listener.
     */
    public static ScreenStateListener mListener;

    /**
     * Returns the current instance.
     * @return current instance of ScreenStateListener
     */
    public static ScreenStateListener getInstance(){
        // Created on first call. The field is public and can be replaced from outside.
        if(mListener == null){
            mListener = new ScreenStateListener();
        }
        return mListener;

    }

    /**
     * Method to start  monitoring screen state
     *
     */
    public void startMonitor() {
        // Register a Broadcast Receiver for Screen on and off
        Logger.log("ScreenStateListener::startMonitor");
        // Screen on and off broadcasts reach only receivers registered at runtime, so this cannot
        // be declared in the manifest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        Context context = Application.getContext();
        context.registerReceiver(screenMonitor, filter);
    }

    /**
     *  Stops the screen state monitoring if already running
     */
    public void stopMonitor() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. Here it
        // is only logged, so calling this without a prior start does no harm.
        try {
            Context context = Application.getContext();
            context.unregisterReceiver(screenMonitor);
        }catch(IllegalArgumentException e){
            Logger.error(e);
        }
    }

    /**
     * Broad cast receiver which notifies a device active event
     * when the screen is on
     */
    BroadcastReceiver screenMonitor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("ScreenStateListener::onReceive::intent:" + intent.getAction());
            // notify that the device became active
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
                JSONObject data = new JSONObject();
                try {
                    data.put("remove", false);
                    AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.DEVICE_ACTIVE.toString(), data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
