/*
 * Application subclass that keeps a static reference to itself, so any code can reach the
 * application context, resources, preferences and system services, plus an activity and an expiry
 * date stored on the instance. It also fronts the download service: startDownloadService and
 * stopDownloadService send it intents, conn stores its Messenger on connect, the submitRequest
 * overloads queue downloads through that Messenger, and the static handler turns progress messages
 * into controller updates. Every static getter depends on onCreate having set instance first.
 */
package com.ec.rpc.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.CatalogueDownload;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.ApplicationState;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.net.DownloadHandler;
import com.ec.rpc.net.DownloadServiceMessenger;
import com.selravik.catalogue.android.DashboardActivityV2;
import com.selravik.catalogue.android.Splash;

import java.sql.Date;

/*
 * This is a base application class, which is used to hold the application context and implement global exception
 *
 */
public class BaseApp extends Application {

    /**
     * Assigned in onCreate; until then every static getter that dereferences it throws
     * NullPointerException.
     */
    private static BaseApp instance;

    private Activity activity;
    private Date expire;
    public static ApplicationState applicationState;
    /**
     * Guards bindDownloadService; starts false.
     */
    private static boolean isDownloadServiceBinded = false;
    private static boolean isCatalogueViewActive = false;
    /**
     * Activity instance.
     *
     * @return activity
     */
    public static Activity getActivity() {
        return getContext().activity;
    }

    public static String getAppVersion(Context context) {
        // The package info is read only while Settings.appVersion still holds the empty literal;
        // the versionName is then cached and the REST season parameter built, e.g. version 2.1
        // with season S gives "av=2.1&fy=S". On failure the error is logged and the cached value
        // is returned unchanged.
        if (Settings.appVersion == "") {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(
                        getContext().getPackageName(), 0);
                Settings.appVersion = info.versionName;
                ClientSettings.ecRestSeasonParam = "av="
                        + info.versionName + "&fy="
                        + ClientSettings.appseason;
                SettingsInitializer.setEcRestSeasonParam();
            } catch (Exception e) {
                Logger.error("Error getting App Version : ", e);
            }
        }
        return Settings.appVersion;
    }

    public static BaseApp getContext() {
        return instance;
    }

    public static Date getExpire() {
        return getContext().expire;
    }

    public static String getMyPackageName() {
        return getContext().getPackageName();
    }

    public static Resources getMyResources() {
        return getContext().getResources();
    }

    public static SharedPreferences getMySharedPreferences(String key, int type) {
        return getContext().getSharedPreferences(key, type);
    }

    public static Object getMySystemService(String key) {
        return getContext().getSystemService(key);
    }

    public static void setActivity(Activity ac) {
        getContext().activity = ac;
    }

    public static void setExpire(Date ex) {
        getContext().expire = ex;
    }

    /**
     * Blocks the calling thread; an interrupt or any other exception is swallowed, so the call may
     * return early.
     */
    public static void sleep(int ms) {
        try {
            Thread.currentThread().sleep(ms);
        } catch (Exception ex) {
        }
    }

    public static void startMyActivity(Intent ir) {
        getContext().startActivity(ir);
    }

    /**
     * Set context to instance.
     */
    public void onCreate() {
        instance = this;
        // The framework's storage, settings and logger read the rpc Application's context.
        com.ec.rpc.app.Application.setContext(this);
        // Keeps the platform's default handler so handleUncaughtException can hand the crash to it
        // after scheduling a restart.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    // Default handler, called after a crash has been handled
    private Thread.UncaughtExceptionHandler androidDefaultUEH;


    /**
     * Handler for exception during runtime.
     *
     * @param thread the throwing thread
     * @param ex the exception
     */
    public void
    handleUncaughtException(Thread thread, Throwable ex) {
        // Logs the crash, schedules the Splash screen, then passes the exception to the saved
        // default handler and ends the process with status 1.
        Logger.error("Crash : ", ex);
        // Start the app again from the splash screen.
        Intent intent = new Intent(BaseApp.getContext(), Splash.class);
        // NEW_TASK is needed because the launch comes from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        /*
         * you're calling the default exception handler which will force close
         * the application
         */
        androidDefaultUEH.uncaughtException(thread, ex);
        System.exit(1);
    }

    /**
     * Current orientation of the screen.
     */
    public static int getOrientation() {
        int orientation = 0;
        // Reads the live configuration each call, unlike the value BaseActivity caches.
        orientation = BaseApp.getContext().getResources().getConfiguration().orientation;
        return orientation;
    }
    public static String getScreenOrientation()
    {
        // Only ORIENTATION_LANDSCAPE maps to "landscape"; portrait and undefined both give
        // "portrait".
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * These read DashboardActivityV2's static mContext directly, so they return whatever dashboard
     * instance last stored itself there.
     */
    public static DashboardActivityV2 getDashboardActivity() {
        return (DashboardActivityV2) DashboardActivityV2.mContext;
    }

    public static Context getDashboardContext() {
        return DashboardActivityV2.mContext;
    }

    public static Class<DashboardActivityV2> getDashboardIntent() {
        return DashboardActivityV2.class;
    }


    /**
     * For progress messages, reads cat_id and percentage (both default 0). When the current
     * BaseFragmentActivity's download controller is for the same catalogue, progress goes there so
     * the visible UI updates; otherwise a fresh CatalogueDownload receives it. Example: catalogue
     * 12 at 40 while catalogue 7 is shown gives new CatalogueDownload(12).setProgress(40).
     */
    static Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            // 999: download progress update
            if(msg.arg1  == DownloadHandler.CATALOUGE_DOWNLOAD_STATUS)
            {
                try
                {
                    int catalogue_id = bundle.getInt("cat_id", 0);
                    if(BaseFragmentActivity.mContext  != null && ((BaseFragmentActivity)BaseFragmentActivity.mContext).getCatalogueController()  !=null && 
                    		((BaseFragmentActivity)BaseFragmentActivity.mContext).getDownloadController()  !=null && 
                    		((BaseFragmentActivity)BaseFragmentActivity.mContext).getDownloadController().catalogue_id==catalogue_id)
                    	((BaseFragmentActivity)BaseFragmentActivity.mContext).getDownloadController().setProgress(bundle.getInt("percentage", 0));
                    else
                        new CatalogueDownload(catalogue_id).setProgress(bundle.getInt("percentage", 0));

                }
                catch(Exception e)
                {	
                    // Only the exception message is logged, not its stack trace.
                    Logger.error("Error : "+e.getMessage());
                }
            }
            else if (msg.arg1 == 1) {
            }
        }
    };
    /**
     * Wraps the service binder in a Messenger; both submitRequest overloads send through the field
     * it sets.
     */
    static ServiceConnection conn = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            messenger = new Messenger(binder);
        }

        public void onServiceDisconnected(ComponentName className)
        {
            // After a disconnect, submitRequest for a single file logs an error and sends nothing.
            messenger = null;
        }
    };
    public static Messenger messenger = null;


    /**
     * Queues one file: the Bundle carries cat_id, the flag under the "percentage" key, the file
     * name and the URL path. It returns without sending while no service is connected; a
     * RemoteException is logged.
     */
    public static void submitRequest(String  path, String  fileList,int catalogue_id,int flag)
    {
        if (messenger == null)
        {
            Logger.error("Error on SubmitRequest : download service not connected");
            return;
        }
        Message msg = Message.obtain();
        // 98: download a single file
        msg.arg1 = DownloadHandler.ADD_TO_QUEUE;
        try
        {
            Bundle b = new Bundle();
            Logger.log("Processing .."+ path);
            b.putInt("cat_id",catalogue_id);
            b.putInt("percentage", flag);
            b.putString("fileName", fileList);
            b.putString("urlPath", path);
            msg.setData(b);
            messenger.send(msg);
        }
        catch (RemoteException ex)
        {
            Logger.error("Error on SubmitRequest : ",ex);
        }
    }


    /**
     * Queues a whole catalogue in one message, using the same keys as the single-file form but
     * holding string arrays.
     */
    public static void submitRequest(int catalogue_id,int flag, String[] fileNames, String[] urlStrings)
    {
        Message msg = Message.obtain();
        // 90: update a catalogue
        msg.arg1 = DownloadHandler.ADD_CATALOGUE_TO_QUEUE;
        try
        {
            Bundle b = new Bundle();
            Logger.log("Processing .."+ catalogue_id);
            b.putInt("cat_id",catalogue_id);
            b.putInt("percentage", flag);
            b.putStringArray("fileName", fileNames);
            b.putStringArray("urlPath", urlStrings);
            msg.setData(b);
            messenger.send(msg);
        }
        catch (RemoteException ex)
        {
            Logger.error("Error on SubmitRequest : ",ex);
        }
    }


    /**
     * When not marked bound, builds a service intent whose MESSENGER extra wraps handler, the
     * channel through which the service can send progress back.
     */
    public static void bindDownloadService()
    {
        if(!isDownloadServiceBinded)
        {
            Intent i = new Intent(BaseApp.getContext(), DownloadServiceMessenger.class);
            i.putExtra("Source","MontherHomeView");
            Messenger messenger = new Messenger(handler);
            i.putExtra("MESSENGER", messenger);

        }


    }
    public static void startDownloadService()
    {
        // Stores the application context for ApplicationState before the service starts, since the
        // service may read it.
        ApplicationState.globalContext = BaseApp.getContext();
    	
        Intent i = new Intent(BaseApp.getContext(), DownloadServiceMessenger.class);
        i.putExtra("Source","Splash");
        BaseApp.getContext().startService(i);
        Logger.log("DSvc : Download Service Started...");
    }
    public static void stopDownloadService()
    {

        // Uses the same component as startDownloadService, so this stops the instance that call
        // started.
        Intent i = new Intent(BaseApp.getContext(), DownloadServiceMessenger.class);
        i.putExtra("Source","Splash");
        BaseApp.getContext().stopService(i);
        Logger.log("DSvc : Download Service Stopped...");
    }
    
    
    /**
     * Static flag set and read by callers to know whether a catalogue view is showing.
     */
    public static boolean isCatalogueViewActive() {
    	return isCatalogueViewActive;
    }
    
    public static void setCatalogueViewActive(boolean isActive) {
    	isCatalogueViewActive = isActive;
    }
}
