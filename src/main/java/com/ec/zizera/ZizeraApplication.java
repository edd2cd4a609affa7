/*
 * Application subclass holding process-wide static state: the application context, current
 * activity, loaded manifest and a background flag. onCreate stores itself as the context and
 * records start times in Settings. isDebugBuild is computed once and cached. Activities report
 * pause and resume here, which flips the background flag and notifies registered lifecycle
 * listeners. Orientation requests go to a single ActivityChangeCallbacks.
 */
package com.ec.zizera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.Display;
import android.view.WindowManager;

import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;

public class ZizeraApplication extends MultiDexApplication {
    public static Activity mActivity;
    /**
     * Assigned in onCreate and replaceable through setContext; getZizeraResources,
     * getZizeraSystemService and isDebugBuild all need it non-null.
     */
    private static Context instance;
    private static boolean mInBackground = false;
    /**
     * Null means not yet computed; after the first isDebugBuild call it holds the cached answer.
     */
    private static Boolean isDebuggable = null;
    private static Manifest mAppManifest;
    private ArrayList<ApplicationLifecycleCallbacks> mListeners;
    private ActivityChangeCallbacks activityChangeCallbacks;

    public static Activity getActivity() {
        return mActivity;
    }

    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static Context getContext() {
        return instance;
    }

    public static void setContext(Context instance) {
        ZizeraApplication.instance = instance;
    }

    public static Resources getZizeraResources() {
        return getContext().getResources();
    }

    public static Display getZizeraSystemService() {
        return ((WindowManager) instance.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static boolean isApplicationInBackground() {
        Logger.log("isApplicationInBackground :" + mInBackground);
        return mInBackground;
    }

    public static boolean isDebugBuild() {
        if (isDebuggable == null) {
            PackageManager pm = ZizeraApplication.getContext().getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(ZizeraApplication.getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(e);
            }

            // True if either the package's FLAG_DEBUGGABLE bit is set or the framework's
            // configuration flag is set.
            isDebuggable = (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) || com.ec.zizera.internal.configuration.BuildConfig.isDebuggable;
        }
        return isDebuggable;
    }

    public static Manifest getAppManifest() {
        return mAppManifest;
    }

    public static void setAppManifest(Manifest appManifest) {
        ZizeraApplication.mAppManifest = appManifest;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else runs, so code reached from here can already use getContext().
        instance = this;
        // Handle App Start Time
        Settings.appStartTime = System.currentTimeMillis();
        Settings.appEndTime = System.currentTimeMillis();
        Settings.appBreakupStartTime = System.currentTimeMillis();
        Logger.log("ZIZERA::: BREAKUP Time App Start::" + Settings.appStartTime);
        MultiDex.install(this);
        Logger.log("Zizera Application created...");
        Logger.log("BuildConfig Flavour : " + getApplicationContext().getApplicationInfo().packageName);
        if (getApplicationContext().getApplicationInfo().packageName.contains("jasmine")) {
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.log("Inside onLowMemory()");
    }

    public void setActivityChangeCallbacks(ActivityChangeCallbacks activityChangeCallbacks) {
        this.activityChangeCallbacks = activityChangeCallbacks;
    }

    /**
     * The list is created on first add. Duplicates are allowed, so adding a listener twice means
     * two calls per event; remove drops only one occurrence.
     */
    public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    public void removeApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    public void onActivityPause(ZizeraActivity activity) {
        Logger.log("AppManager is " + activity.isActivityOpened());
        // The flag is set only when the activity reports it is not opened and at least one
        // listener exists; with no listeners it stays false.
        if (!activity.isActivityOpened() && mListeners != null) {
            mInBackground = true;
            Logger.log("AppManager is inbackground..");
            for (ApplicationLifecycleCallbacks listener : mListeners) {
                listener.onApplicationPause();
            }
        }
    }

    public void onActivityResume(ZizeraActivity activity) {
        // Listeners are notified before the flag clears, so a listener calling
        // isApplicationInBackground still sees true.
        if (!activity.isActivityOpened() && mListeners != null) {
            for (ApplicationLifecycleCallbacks listener : mListeners) {
                listener.onApplicationResume();
            }
            mInBackground = false;
            Logger.log("AppManager is foreground..");
        }
    }

    /**
     * Dropped silently when no ActivityChangeCallbacks has been set.
     */
    public void setOrientation(int orientation) {
        if (activityChangeCallbacks != null) {
            activityChangeCallbacks.setOrientation(orientation);
        }
    }

    public interface ApplicationLifecycleCallbacks {
        void onApplicationPause();

        void onApplicationResume();
    }

    public interface ActivityChangeCallbacks {
        void setOrientation(int orientation);
    }
}
