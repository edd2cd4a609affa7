/*
 * Bootstraps the framework and drives startup through events. init() creates one shared instance,
 * which registers three background listeners and an AppManager on first use, then runs settings
 * setup and AppManager.init on every call. A STARTED load event updates the progress view.
 * COMPLETED starts jobs, downloads, analytics and state handling, announces share providers,
 * destroys the AppManager and raises OnLaunchAppEvent. That raises OnPostLaunchAppEvent, whose
 * listener picks the first screen state and marks the app initialised. Static helpers expose
 * version, region, locale, network, state registration, restart and teardown checks, sharing
 * sInstance and sAppMgr.
 */
package com.ec.zizera;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ec.zizera.analytics.AnalyticsManager;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.HitsCounter;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.SettingsInitializer;
import com.ec.zizera.internal.event.AppLoadEvent;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.Events;
import com.ec.zizera.internal.event.OnLaunchAppEvent;
import com.ec.zizera.internal.event.OnPostLaunchAppEvent;
import com.ec.zizera.internal.event.RegisterShareProviderEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.util.SystemUtils;

import org.json.JSONObject;

public class ZizeraApp {
    public Context mContext;
    /**
     * Created when the class loads and reached as ZizeraApp.Services, ZizeraApp.Events and
     * ZizeraApp.BuildConfig; BuildConfig is the framework's own configuration class, which
     * getAppVersionName and getAppVersionCode read.
     */
    public static ZizeraServices Services = new ZizeraServices();
    public static Events Events = new Events();
    public static com.ec.zizera.internal.configuration.BuildConfig BuildConfig = new com.ec.zizera.internal.configuration.BuildConfig();
    /**
     * sInstance is created once by getInstance and kept for the process; sAppMgr is replaced on
     * each first-run pass of reInit and is read by getAppMgr and by the load listener.
     */
    private static ZizeraApp sInstance;
    private static AppManager sAppMgr;

    AppHandler appHandler;
    HandlerThread appInitHandlerThread;

    /**
     * Set only by the constructor, so a callback passed to a later init(c) is ignored once
     * sInstance exists; the first callback stays in use.
     */
    private InitCallback mInitCallback;

    // listen for app load events
    BackgroundEventListener<AppLoadEvent> appLoadedEventListener = new BackgroundEventListener<AppLoadEvent>(AppLoadEvent.class) {
        @Override
        public void process(AppLoadEvent event) {
            Logger.log("Inside appLoadedEventListener :: " + event.getStatus());
            // On COMPLETED the order is: services start, the share event is raised, the AppManager
            // is destroyed and only then OnLaunchAppEvent fires. getAppMgr still returns that
            // destroyed manager until reInit runs again.
            if (event.getStatus() == AppLoadEvent.Status.COMPLETED) {
                showProgressView(event.getProgress());

                ZizeraJobManager.initPendingJobs();
                ZizeraDownloadManager.getDownloadManager();
                AnalyticsManager.getInstance();

                StateHandler.initAppStateHandler();

                Logger.log("Raising event to register to share providers " + ZizeraApplication.getAppManifest().getProviders());
                // Reads providers from the manifest held by ZizeraApplication, so the manifest
                // must be set before loading completes.
                AppEventDispatcher.notify(new RegisterShareProviderEvent(ZizeraApplication.getAppManifest().getProviders()));

                // Destroy the app manager
                sAppMgr.destroy();

                // Notify launch app
                AppEventDispatcher.notify(new OnLaunchAppEvent());
            } else if (event.getStatus() == AppLoadEvent.Status.STARTED) {
                Logger.log("Inside appLoadedEventListener :: " + event.getStatus() + " - " + event.getProgress());
                showProgressView(event.getProgress());
            }
        }
    };

    // listen for launch app events
    BackgroundEventListener<OnLaunchAppEvent> onLaunchAppEventListener = new BackgroundEventListener<OnLaunchAppEvent>(OnLaunchAppEvent.class) {
        @Override
        public void process(OnLaunchAppEvent event) {
            // Both branches end by raising OnPostLaunchAppEvent. Debug builds only add an
            // ApplicationErrorEvent first when the invalid page list is non-empty, and startup
            // continues regardless.
            if (!ZizeraApplication.isDebugBuild()) {
                // Kick start post launch app events
                AppEventDispatcher.notify(new OnPostLaunchAppEvent());
            } else {
                // Display error notification for empty pages
                if (ZizeraActivity.getInvalidPages().size() > 0) {
                    Logger.log("empty for these pages:" + ZizeraActivity.getInvalidPages().toString());
                    AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", ERRORCODE.DEFAULT_ERROR.getCode(), "Pages are empty!".toString()));
                }
                // Kick start post launch app events
                AppEventDispatcher.notify(new OnPostLaunchAppEvent());
            }
        }
    };

    BackgroundEventListener<OnPostLaunchAppEvent> onPostLaunchAppEventBackgroundEventListener = new BackgroundEventListener<OnPostLaunchAppEvent>(OnPostLaunchAppEvent.class) {
        @Override
        public void process(OnPostLaunchAppEvent event) {
            Logger.showBreakupLoadingTime("OnPostLaunchAppEvent event" + event);
            // Test builds go straight to "entryApp". Otherwise an empty locale or region sends the
            // app to "settings", but only if that state is registered. Else the first match wins:
            // postInstall, then postLaunch, then entryApp. Example: locale "en", region "" and no
            // "settings" state falls through to that chain.
            if (Settings.isJasmineTestBuild) {
                StateHandler.getInstance().changeState("entryApp");
            } else {
                if (("".equals(UserPreferences.getLocaleId()) || "".equals(UserPreferences.getRegionId())) && StateHandler.hasState("settings")) {
                    if (StateHandler.hasState("settings")) {
                        Logger.log("APPINIT_ moving to settings State.");
                        StateHandler.getInstance().changeState("settings");
                    }
                } else {
                    String state = null;

                    // Add state handler for post install
                    boolean canPostInstall = StateHandler.canUsePostInstallState();
                    if (canPostInstall) {
                        Logger.log("Changing state to POST_INSTALL");
                        state = "postInstall";
                    } else if (StateHandler.hasState("postLaunch")) {
                        Logger.log("Changing moving to POST_LAUNCH_APP State.");
                        state = "postLaunch";
                    } else if (StateHandler.hasState("entryApp")) {
                        Logger.log("Changing moving to ENTRY_APP State.");
                        state = "entryApp";
                    }

                    // With no state found, the callback gets DEFAULT_ERROR and the early return
                    // skips setAppInitialised.
                    if (state != null) {
                        StateHandler.getInstance().changeState(state);
                    } else {
                        if (mInitCallback != null) {
                            mInitCallback.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "There is no State!");
                        }
                        return;
                    }
                }
            }
            // Reached on every path except the no-state return above.
            AppManager.setAppInitialised();
        }
    };


    public ZizeraApp(InitCallback initCallback) {
        mInitCallback = initCallback;
    }

    public static AppManager getAppMgr() {
        return sAppMgr;
    }

    public static JSONObject getAppSettings() {
        return ZizeraApplication.getAppManifest().getAppConfig();
    }

    public static String getAppVersionName() {
        return BuildConfig.storeVersion;
    }

    public static int getAppVersionCode() {
        // Integer.parseInt throws NumberFormatException if buildNumber is not a plain integer
        // string.
        return Integer.parseInt(BuildConfig.buildNumber);
    }

    public static String getRegionId() {
        return UserPreferences.getRegionId();
    }

    public static String getLocaleId() {
        return UserPreferences.getLocaleId();
    }

    public static String getDeviceOrientation() {
        return SystemUtils.getDeviceOrientation();
    }

    public static boolean isNetworkAvailable() {
        return NetworkManager.isNetworkAvailable();
    }

    /**
     * pageId is used both as the config's page ID and as the key the state is registered under.
     */
    public static void registerStateHandler(String pageId, Class activityClass) {

        StateHandler.StateConfig cConfig = new StateHandler.StateConfig();
        cConfig.setPageID(pageId);
        cConfig.setActivity(activityClass);
        StateHandler.getInstance().registerState(pageId, cConfig);
    }

    /**
     * Returns true only when the context or the manifest is null; an exception from either getter
     * counts as not destroyed.
     */
    public static boolean isDestroyed() {
        try {
            if (ZizeraApplication.getContext() != null && ZizeraApplication.getAppManifest() != null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Needs a "splash" state registered, because its activity class is the intent target; the
     * flags clear the existing task.
     */
    public static void restart() {
        Logger.log("Restarting ZizeraApp...");
        Intent restartIntent = new Intent(ZizeraApplication.getContext(), StateHandler.getInstance().getActivity("splash"));
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartIntent.putExtra("pageID", "splash");
        ZizeraApplication.getContext().startActivity(restartIntent);
        // Ends the current process right after the intent is handed off, discarding all static
        // state in this class and ZizeraApplication.
        System.exit(0);
    }

    public static void init() {
        getInstance(null).initAsync();
    }

    public static void init(InitCallback c) {
        getInstance(c).initAsync();
    }

    /**
     * Lazy and unsynchronised; the callback argument is used only when the instance is first
     * created.
     */
    private static ZizeraApp getInstance(InitCallback initCallback) {
        if (sInstance == null) {
            sInstance = new ZizeraApp(initCallback);
        }
        return sInstance;
    }

    // init app manager
    private void initAsync() {
        // Created once and kept until destroy() quits it and clears the field. reInit itself runs
        // on the caller's thread.
        if (appInitHandlerThread == null) {
            appInitHandlerThread = new HandlerThread("init", Thread.MAX_PRIORITY);
            appInitHandlerThread.start();
        }
        sInstance.reInit();
    }

    private void reInit() {
        // The app-load listener doubles as a first-run flag. Context capture, onSuccess, event
        // registration and AppManager creation happen once (again on the next call if onSuccess
        // throws), while settings and AppManager.init run on every call.
        if (!AppEventDispatcher.isListening(appLoadedEventListener)) {
            mContext = ZizeraApplication.getContext();
            if (mInitCallback != null) {
                mInitCallback.onSuccess();
            }
            registerEvents();
            // The AppManager gets the same callback; calls that skip the first-run block reuse
            // this manager.
            sAppMgr = new AppManager(mContext, mInitCallback);
        }
        // Settings setup and AppManager.init run on every reInit call, not just the first.
        new SettingsInitializer().init();
        sAppMgr.init();
    }

    /**
     * Each listener is guarded, so repeated calls never register the same listener twice.
     */
    protected void registerEvents() {
        if (!AppEventDispatcher.isListening(appLoadedEventListener)) {
            AppEventDispatcher.listen(appLoadedEventListener);
        }
        // register post lanch app event
        if (!AppEventDispatcher.isListening(onPostLaunchAppEventBackgroundEventListener)) {
            AppEventDispatcher.listen(onPostLaunchAppEventBackgroundEventListener);
        }
        if (!AppEventDispatcher.isListening(onLaunchAppEventListener)) {
            AppEventDispatcher.listen(onLaunchAppEventListener);
        }
    }

    /**
     * Unregistering appLoadedEventListener resets the first-run flag, so the next init() captures
     * the context again, calls onSuccess again and builds a new AppManager.
     */
    public void destroy() {
        if (sAppMgr != null) {
            sAppMgr.destroy();
        }
        AppEventDispatcher.ignore(appLoadedEventListener);
        AppEventDispatcher.ignore(onPostLaunchAppEventBackgroundEventListener);
        AppEventDispatcher.ignore(onLaunchAppEventListener);
        if (appInitHandlerThread != null) {
            appInitHandlerThread.quit();
            appInitHandlerThread = null;
        }
    }

    /**
     * Acts only when the context captured in reInit is a ZizeraActivity that has a progress view.
     */
    public void showProgressView(int progress) {
        if (mContext instanceof ZizeraActivity) {
            ZizeraActivity ctx = ((ZizeraActivity) mContext);
            if (ctx.getProgressView() != null) {
                // -1 shows "Loading..." and any other value a percentage, so 40 shows "40%";
                // setProgress receives the raw value either way.
                if (progress == -1) {
                    ctx.getProgressView().setLoadingText("Loading...");
                } else {
                    ctx.getProgressView().setLoadingText(progress + "%");
                }
                ctx.getProgressView().spin();
                ctx.getProgressView().setProgress(progress);
            }
        }
    }

    /**
     * Checks if app can open
     *
     * @return true unless a restart loop was detected
     */
    public boolean canOpen() {
        // A stored RESTART state adds one to the restart counter and overwrites the stored state;
        // any other state resets the counter. Errors are logged and the counter is still read.
        try {
            ZizeraPreferences p = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
            int appPreferenceStateCount = p.get("app_prev_state", AppManager.State.READY_TO_USE);
            Logger.log("AppManager Previous restart State count - " + appPreferenceStateCount);
            if (appPreferenceStateCount == AppManager.State.RESTART) {
                HitsCounter.add("app_restart_count", 1);
                ZizeraPreferences.put("app_prev_state", "");
            } else {
                HitsCounter.reset("app_restart_count");
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // Example: two launches in a row that both find RESTART give counts of 1 then 2, so the
        // second returns false.
        int hits = HitsCounter.getCount("app_restart_count");
        Logger.log("AppManager Previous restart State count - " + hits);
        // if restart loop has happened
        return !(hits >= 2);
    }

    /**
     * Calls reInit on the shared instance for any message, on the looper it is built with.
     */
    private class AppHandler extends Handler {
        public AppHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log("Initialising app");
            ZizeraApp.sInstance.reInit();
        }
    }
}
