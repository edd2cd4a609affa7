/*
 * Hosts a download handler on a background HandlerThread and exposes it to bound clients through a
 * Messenger. Binding hands back the handler's messenger and keeps the client's reply Messenger
 * from the bind extras. Each start request only posts an EXECUTE_PENDING_ITEMS message to the
 * handler. The handler reference is static, so it is shared across service instances: onCreate
 * builds it only when absent and onDestroy clears it. Task removal and destruction both record
 * SERVICE_UNBIND as the progress of SERVICEID through DbUtils.
 */
package com.ec.rpc.core.net;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.DbUtils;

public class RPCDownloadService extends Service {

    // ************************************************
    //                    CONSTANTS
    // ************************************************

    public static final int SERVICE_BINDED = 100;
    /**
     * Status and command codes; onStartCommand puts EXECUTE_PENDING_ITEMS in arg1, and the
     * teardown callbacks store SERVICE_UNBIND as progress.
     */
    public static final int SERVICE_DISCONECTED = -1;
    public static final int SERVICE_UNBIND = -99;
    public static final int DOWNLOAD_STATUS = 999;
    public static final int DOWNLOAD_IMMEDIATELY = 97;
    public static final int ENQUEUE_STATUS = 998;
    public static final int ADD_PUBLICATION_TO_QUEUE = 90;
    public static final int EXECUTE_PENDING_ITEMS = 99;
    public static final int ADD_TO_QUEUE = 98;

    public static final String OUTPUT_PATH = "outputPath";
    public static final String FILE_PATH = "filePath";
    public static final String FILE_NAME = "fileName";
    public static final String URL_PATH = "urlPath";
    public static final String PERCENTAGE = "percentage";
    public static final String DOWNLOAD_ID = "download_id";
    /**
     * Id under which onTaskRemoved and onDestroy write the SERVICE_UNBIND progress.
     */
    public static final String SERVICEID = "000";

    // ************************************************
    //                    VARIABLES
    // ************************************************
    private static DownloadHandler mServiceHandler;
    /**
     * Set only by the instance that built the handler thread, so it can be null in others.
     */
    private Looper mServiceLooper;
    public Messenger outMessenger;
    private Messenger inMessenger;
    private static String lockme = "rpc";
    private static final int IO_BUFFER_SIZE = 4096;
    public int result = 0;


    // ************************************************
    //                    Life cycle
    // ************************************************

    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Logger.log("DSvc : onRebind :Rebinding download service...");
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.log("DSvc : onStart : download service...");
    }

    public boolean onUnbind(Intent intent) {
        Logger.log("DSvc : onUnbind : un-Binding download service...");
        return super.onUnbind(intent);
    }

    /* Update the download status to SERVICE_UNBIND error code */
    public void onTaskRemoved(Intent rootIntent) {

        // Progress is written before stopSelf so the stored status shows the service going away
        // with the task.
        DbUtils.updateDownloadProgress(SERVICEID, SERVICE_UNBIND);
        stopSelf();
        Logger.log("DSvc : onTaskRemoved : un-Binding download service... ");
    }

    public void onDestroy() {

        DbUtils.updateDownloadProgress(SERVICEID, SERVICE_UNBIND);
        Logger.log("DSvc : onDestroy : un-Binding download service...");
        // Quitting the looper ends the HandlerThread; the null check covers instances that reused
        // an existing static handler.
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        // Clearing the static handler lets the next onCreate build a fresh thread and messenger.
        mServiceHandler = null;
        inMessenger = null;
        super.onDestroy();
    }

    // ************************************************
    //                   CONSTRUCTOR LIFE CYCLE
    // ************************************************


    @Override
    public void onCreate() {
        Logger.log("DSvc : onCreate....");
        // When a handler already exists no thread is started, and inMessenger stays null for this
        // instance.
        if (mServiceHandler == null) {

            HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            // Get the HandlerThread's Looper and use it for our Handler
            mServiceLooper = thread.getLooper();

            mServiceHandler = new DownloadHandler(this, mServiceLooper, getApplicationContext());
            inMessenger = new Messenger(mServiceHandler);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {

        Logger.log("DSvc : Bindng download service....");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Replaced by each bind that carries extras, so replies go to the most recently bound
            // client.
            outMessenger = (Messenger) extras.get("MESSENGER");
        }
        // A null binder is returned when this instance never created a messenger.
        return inMessenger != null ? inMessenger.getBinder() : null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Depends on the static handler set in onCreate; the message is freshly obtained, so its
        // data holds no "Source" and the log shows null.
        Message msg = mServiceHandler.obtainMessage();
        Logger.log("DSvc : onStartCommand download service %s %s", startId, msg.getData().getString("Source"));

        // The command code travels in arg1, and the intent's contents are not passed on.
        msg.arg1 = EXECUTE_PENDING_ITEMS;
        mServiceHandler.sendMessage(msg);
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }
}
