package com.ec.rpc;

import android.content.Context;

import com.ec.rpc.analytics.AnalyticsManager;
import com.ec.rpc.app.Application;
import com.ec.rpc.controller.App;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.event.AppLoadEvent;
import com.ec.rpc.event.OnLaunchAppEvent;
import com.ec.rpc.event.OnPostLaunchAppEvent;
import com.ec.rpc.event.RegisterShareProviderEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.state.StateHandler;
import com.ec.rpc.ui.RPCActivity;

/**
 * Starts the rpc app for a client: the App controller loads manifest, resources and locale; once
 * loaded, share providers are registered and OnLaunchAppEvent is raised for the client, which
 * answers with OnPostLaunchAppEvent; then the first state (post-install, post-launch or entry
 * app) is opened and the app counts as initialised.
 */
public class RPCApp {

    private Context mContext;
    private App mApp;

    BackgroundEventListener<AppLoadEvent> appLoadedEventListener = new BackgroundEventListener<AppLoadEvent>(AppLoadEvent.class) {
        @Override
        public void process(AppLoadEvent event) {
            Logger.log("RPCApp appLoadedEventListener :: " + event.getStatus());
            if (event.getStatus() == AppLoadEvent.Status.COMPLETED) {
                showProgressView(event.getProgress());

                RPCJobManager.initPendingJobs();
                RPCDownloadManager.getDownloadManager();
                AnalyticsManager.getInstance();

                StateHandler.initAppStateHandler();

                // Share providers are registered before the client hears of the launch.
                AppEventDispatcher.notify(new RegisterShareProviderEvent(Application.getAppManifest().getProviders()));

                if (mApp != null) mApp.destroy();

                AppEventDispatcher.notify(new OnLaunchAppEvent());
            } else if (event.getStatus() == AppLoadEvent.Status.STARTED) {
                showProgressView(event.getProgress());
            }
        }
    };

    BackgroundEventListener<OnPostLaunchAppEvent> onPostLaunchAppEventListener = new BackgroundEventListener<OnPostLaunchAppEvent>(OnPostLaunchAppEvent.class) {
        @Override
        public void process(OnPostLaunchAppEvent event) {
            // The test build goes directly to the entry state.
            String state = null;
            if (Settings.isJasmineTestBuild) {
                state = StateHandler.ENTRY_APP;
            } else if (StateHandler.canUsePostInstallState()) {
                state = StateHandler.POSTINSTALL;
            } else if (StateHandler.hasState(StateHandler.POSTLAUNCHAPP)) {
                state = StateHandler.POSTLAUNCHAPP;
            } else if (StateHandler.hasState(StateHandler.ENTRY_APP)) {
                state = StateHandler.ENTRY_APP;
            }
            if (state == null) {
                Logger.error("RPCApp: the manifest names no state to open");
                return;
            }
            Logger.log("RPCApp: moving to state " + state);
            StateHandler.getStateHandler().changeState(state);
            App.setAppInitialised();
        }
    };

    /**
     * Runs the app controller's start. The caller has initialised the settings first.
     */
    public void initialise(Context context) {
        mContext = context;
        if (!AppEventDispatcher.isListening(appLoadedEventListener)) {
            AppEventDispatcher.listen(appLoadedEventListener);
        }
        if (!AppEventDispatcher.isListening(onPostLaunchAppEventListener)) {
            AppEventDispatcher.listen(onPostLaunchAppEventListener);
        }
        mApp = new App(context);
        mApp.init();
    }

    public void destroy() {
        if (mApp != null) mApp.destroy();
        AppEventDispatcher.ignore(appLoadedEventListener);
        AppEventDispatcher.ignore(onPostLaunchAppEventListener);
        mContext = null;
    }

    /**
     * Only an RPCActivity with a progress view shows it: -1 shows "Loading...", 45 shows "45%".
     */
    private void showProgressView(int progress) {
        if (mContext instanceof RPCActivity) {
            RPCActivity activity = (RPCActivity) mContext;
            if (activity.getProgressView() != null) {
                activity.getProgressView().setLoadingText(progress == -1 ? "Loading..." : progress + "%");
                activity.getProgressView().spin();
                activity.getProgressView().setProgress(progress);
            }
        }
    }
}
