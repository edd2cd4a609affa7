/*
 * Application subclass that keeps the process-wide context in a static field for static helpers.
 * It tracks foreground and background state from activity pause and resume calls, telling
 * registered lifecycle callbacks and posting an ApplicationEvent through AppEventDispatcher. It
 * also registers a listener that ends the process when a CloseAppEvent arrives. The static getters
 * read the context stored by onCreate or setContext, so one of those must run before they are
 * used.
 */
package com.ec.rpc.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.Display;
import android.view.WindowManager;

import com.ec.rpc.ResourceLoader;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.CloseAppEvent;
import com.ec.rpc.event.DeviceEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.UIEventListener;
import com.ec.rpc.ui.RPCActivity;

import java.util.ArrayList;

/**
 * Purpose: Parent class for all Application classes
 */
public class Application extends MultiDexApplication {

    /**
     * Set to this application in onCreate, or replaced through setContext. getContext,
     * getRPCResources, getRPCSystemService and isDebugBuild all read it.
     */
    private static Context instance;
    private static Manifest mAppManifest;
    /**
     * Becomes true in onActivityPause and false in onActivityResume, and then only when the
     * activity reports it is not opened and at least one callback list exists.
     */
    private static boolean mInBackground = false;

    public interface ApplicationLifecycleCallbacks {


        void onApplicationResume();

        void onApplicationPause();
    }

    /**
     * Created on the first add. While it is null, pause and resume skip everything, including the
     * background flag and the dispatched event.
     */
    private ArrayList<ApplicationLifecycleCallbacks> mListeners;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The demo client's PIYR screen starts com.belmeria.ikeapot.StartUnityClass, which reads the zizera context.
        com.ec.zizera.ZizeraApplication.setContext(this);
        MultiDex.install(this);
        Logger.log("RPCApplication created...");
        Logger.log("BuildConfig Flavour : " + getApplicationContext().getApplicationInfo().packageName);
        // A package name containing "jasmine" marks the build as a test build in Settings for the
        // rest of the process.
        if (getApplicationContext().getApplicationInfo().packageName.contains("jasmine")) {
            Settings.isJasmineTestBuild = true;
        }
        // Once registered, any CloseAppEvent reaches the listener, which kills the process.
        // onTerminate unregisters it.
        AppEventDispatcher.listen(closeAppEventUIEventListener);

    }

    @Override
    public void onTerminate() {
        AppEventDispatcher.ignore(closeAppEventUIEventListener);
        super.onTerminate();
    }

    public interface ActivityChangeCallbacks {
        void setOrientation(int param);
    }

    /**
     * Set through setActivityChangeCallbacks. setOrientation forwards to it and does nothing while
     * it is null.
     */
    private ActivityChangeCallbacks activityChangeCallbacks;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.log("RPCAPP: inside onLowMemory()");
    }

    /**
     * Replaces the context that onCreate stored, so every static getter here then works against
     * the new one.
     */
    public static void setContext(Context inst) {
        instance = inst;
    }

    public void setActivityChangeCallbacks(ActivityChangeCallbacks act) {
        activityChangeCallbacks = act;
    }

    public static Context getContext() {
        return instance;
    }

    public static Resources getRPCResources() {
        return getContext().getResources();
    }

    /**
     * Gets the default display from the window manager of the stored context.
     */
    public static Display getRPCSystemService() {
        WindowManager wm = (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static ResourceLoader getLocale() {
        return ResourceLoader.getDefault();
    }


    public static Manifest getAppManifest() {
        return mAppManifest;
    }


    public static void setAppManifest(Manifest appManifest) {
        mAppManifest = appManifest;
    }


    /**
     * Add listeners that receive notifications when application enter to background and comeback.
     *
     * @param callback ApplicationLifecycleCallbacks reference
     */
    public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callback) {
        if (null == mListeners) {
            mListeners = new ArrayList<>();
        }
        // ArrayList allows duplicates, so a callback added twice is called twice on each pause and
        // resume.
        this.mListeners.add(callback);
    }


    /**
     * Remove the registered listeners.
     *
     * @param callback ApplicationLifecycleCallbacks reference
     */
    public void removeApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks callback) {
        // Calling this before any add does nothing. List removal takes out only the first matching
        // entry.
        if (null != mListeners) {
            this.mListeners.remove(callback);
        }
    }

    public void onActivityPause(RPCActivity activity) {
        Logger.log("App is " + activity.isActivityOpened());
        // The app counts as backgrounded only when the paused activity reports it is not opened.
        // Listeners run first, then the PAUSE event is posted carrying Settings.pageResume.
        if (!activity.isActivityOpened() && mListeners != null) {
            mInBackground = true;
            Logger.log("App is inbackground..");
            for (ApplicationLifecycleCallbacks callback : mListeners) {
                callback.onApplicationPause();
            }
            AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.PAUSE.toString(), Settings.pageResume));
        }
    }

    /**
     * Callbacks run before the flag is cleared, so isApplicationInBackground still returns true
     * inside onApplicationResume. The RESUME event is posted after that.
     */
    public void onActivityResume(RPCActivity activity) {
        if (!activity.isActivityOpened() && mListeners != null) {
            for (ApplicationLifecycleCallbacks callback : mListeners) {
                callback.onApplicationResume();
            }
            mInBackground = false;
            AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.RESUME.toString(), Settings.pageResume));
            Logger.log("App is foreground..");
        }
    }

    /*
    Checks whether application is in foreground/background
     */
    public static boolean isApplicationInBackground() {
        Logger.log("isApplicationInBackground :" + mInBackground);
        return mInBackground;
    }

    public void setOrientation(int param) {
        if (activityChangeCallbacks != null) {
            activityChangeCallbacks.setOrientation(param);
        }
    }

    /**
     * Null means the value has not been computed yet. After the first call the result is cached
     * for the life of the process, so a later change to Settings.isDebugMode is not seen.
     */
    private static Boolean isDebuggable = null;

    /**
     * @return true for debug build, false for release build.
     */
    public static boolean isDebugBuild() {
        if (isDebuggable == null) {
            PackageManager pm = getContext().getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(e);
            }
            // A build counts as debug if the manifest sets FLAG_DEBUGGABLE or if
            // Settings.isDebugMode is true at the time of the first call.
            isDebuggable = (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) || Settings.isDebugMode;
        }
        return isDebuggable;
    }

    /**
     * Ends the app by killing the current process by its pid and then calling System.exit(0).
     */
    UIEventListener<CloseAppEvent> closeAppEventUIEventListener = new UIEventListener<CloseAppEvent>(CloseAppEvent.class) {

        @Override
        public void process(CloseAppEvent event) {
            Logger.log("CloseApp: coming here in closing the app");
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            System.exit(0);
        }
    };
}
