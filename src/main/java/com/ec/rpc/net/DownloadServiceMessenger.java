/*
 * Android Service that hosts the single DownloadHandler on a background HandlerThread. A binding
 * client passes its own Messenger under the extra "MESSENGER", and it becomes the static
 * outMessenger that the handler replies through. Each start command posts EXECUTE_PENDING_ITEMS so
 * the handler's worker loop begins. The handler is static and is only built while null, so one
 * instance serves the process until onDestroy clears it.
 */
package com.ec.rpc.net;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;

public class DownloadServiceMessenger extends Service{

	/**
	 * Overwritten by each bind that carries a messenger, so replies go to the client that bound
	 * most recently.
	 */
	public static Messenger outMessenger = null;
	
	private Looper mServiceLooper;
	private static DownloadHandler mServiceHandler;
	private Messenger inMessenger;
	
	@Override
	public void onCreate() {
		Logger.log("DSvc : onCreate....");

		// Skipped when a handler already exists, so no second HandlerThread is started.
		if(mServiceHandler == null) {
			HandlerThread htread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
			htread.start();
			mServiceLooper = htread.getLooper();
			mServiceHandler = new DownloadHandler(mServiceLooper, this.getApplicationContext());
			inMessenger = new Messenger(mServiceHandler);
		}
	}
	
	@Override
	public void onDestroy() {
		// A -99 progress value is recorded when the service stops, both here and when the task is
		// removed.
		DbUtil.updateDownloadProgress(0, -99);
		Logger.log("DSvc : onDestroy : un-Binding download service...");
		if(mServiceLooper != null)
			mServiceLooper.quit();
		mServiceHandler = null;
		inMessenger = null;
		super.onDestroy();
	}
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Logger.log("DSvc : onRebind :Rebinding download service...");
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.log("DSvc : onStart : download service...");
	}
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log("DSvc : onUnbind : un-Binding download service...");
		return super.onUnbind(intent);
	}
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		DbUtil.updateDownloadProgress(0, -99);
		stopSelf();
		Logger.log("DSvc : onTaskRemoved : un-Binding download service... ");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.log("DSvc : Bindng download service....");
		Bundle imBundle = intent.getExtras();
		if(imBundle != null)
			outMessenger = (Messenger) imBundle.get("MESSENGER");
		return (inMessenger != null) ? inMessenger.getBinder() : null;
	}
	
	/**
	 * Relies on onCreate having built the handler, as Android calls it before any start command.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
        // Ask the handler to process the pending download requests
        Message msg = mServiceHandler.obtainMessage();
        // A fresh message has an empty data bundle, so the logged "Source" value is null here.
        Logger.log("DSvc : onStartCommand download service %s %s",startId,msg.getData().getString("Source"));
        msg.arg1 = DownloadHandler.EXECUTE_PENDING_ITEMS;
        mServiceHandler.sendMessage(msg);
        
        // The system does not recreate the service after a kill; pending rows wait in the table
        // until the next start.
        return START_NOT_STICKY;
    }
	
	public static Messenger getoutMessenger()
	{

		return outMessenger;
		
	}
}
