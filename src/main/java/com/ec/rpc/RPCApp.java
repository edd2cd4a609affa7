package com.ec.rpc;

import android.content.Context;

import com.ec.rpc.app.Application;
import com.ec.rpc.controller.App;
import com.ec.rpc.controller.AppInstaller;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.jobs.AppLocaleInitJob;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.event.AppLoadEvent;
import com.ec.rpc.event.AppLocaleSetEvent;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.ComponentDownloadEvent;
import com.ec.rpc.event.EventStatus;
import com.ec.rpc.event.OnLaunchAppEvent;
import com.ec.rpc.event.OnPostLaunchAppEvent;
import com.ec.rpc.event.RegisterShareProviderEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.state.StateHandler;

/**
 * Starts a client app on the framework: installs the packed repository on a fresh install, sets
 * the locale (AppLocaleInitJob), downloads the app from the content server when no repository was
 * packed (its manifest and bundle, then its pages), and once that is done reports the app loaded and raises
 * OnLaunchAppEvent, which the client's screens wait for; the client answers with OnPostLaunchAppEvent,
 * and the first state (post-install, post-launch or entry app) is opened.
 */
public class RPCApp {

    BackgroundEventListener<AppLocaleSetEvent> appLocaleSetEventListener = new BackgroundEventListener<AppLocaleSetEvent>(AppLocaleSetEvent.class) {
        @Override
        public void process(AppLocaleSetEvent event) {
            Logger.log("APPINIT_ locale set: " + event.getEventStatus());
            if (event.getEventStatus() != EventStatus.SUCCESS) {
                return;
            }
            if (Application.getAppManifest() != null) {
                App.setAppState(App.State.READY_TO_USE);
                AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.COMPLETED, 100));
            } else {
                // No packed repository: the app manifest, its bundle and then its pages come from the content server
                App.setAppState(App.State.DOWNLOADING);
                AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 10));
                App app = new App(mContext);
                app.init();
                app.downloadManifest(ComponentManager.ComponentType.APP);
            }
        }
    };

    /** The app's pages downloaded (after its manifest and bundle) end the app's first download. */
    BackgroundEventListener<ComponentDownloadEvent> pagesDownloadedListener = new BackgroundEventListener<ComponentDownloadEvent>(ComponentDownloadEvent.class) {
        @Override
        public void process(ComponentDownloadEvent event) {
            if (event.getType() == ComponentDownloadEvent.Type.ALL_PAGES && App.getAppState() == App.State.DOWNLOADING) {
                if (event.getStatus() == DownloadState.COMPLETED) {
                    App.setAppState(App.State.READY_TO_USE);
                    AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.COMPLETED, 100));
                } else {
                    AppEventDispatcher.notify(new ApplicationEvent("app.error", ERRORCODE.DEFAULT_ERROR.getCode()));
                }
            }
        }
    };

    BackgroundEventListener<AppLoadEvent> appLoadedEventListener = new BackgroundEventListener<AppLoadEvent>(AppLoadEvent.class) {
        @Override
        public void process(AppLoadEvent event) {
            if (event.getStatus() == AppLoadEvent.Status.COMPLETED) {
                // The states of the app manifest, which the screens opened before it was there could not register
                StateHandler.initAppStateHandler();
                // Share providers are registered before the client hears of the launch.
                AppEventDispatcher.notify(new RegisterShareProviderEvent(Application.getAppManifest().getProviders()));
                AppEventDispatcher.notify(new OnLaunchAppEvent());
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

    /** Runs on the caller's thread; the locale job runs in the background and ends in OnLaunchAppEvent. */
    private Context mContext;

    public void initialise(Context context) {
        mContext = context;
        if (!AppEventDispatcher.isListening(appLocaleSetEventListener)) {
            AppEventDispatcher.listen(appLocaleSetEventListener);
        }
        if (!AppEventDispatcher.isListening(appLoadedEventListener)) {
            AppEventDispatcher.listen(appLoadedEventListener);
        }
        if (!AppEventDispatcher.isListening(onPostLaunchAppEventListener)) {
            AppEventDispatcher.listen(onPostLaunchAppEventListener);
        }
        if (!AppEventDispatcher.isListening(pagesDownloadedListener)) {
            AppEventDispatcher.listen(pagesDownloadedListener);
        }
        App.setAppState(App.State.INITIALISING_LOCALE);
        new AppInstaller(context).start();
        App.setAppVersion();
        RPCJobManager.getDefaultJobManager().addJobInBackground(new AppLocaleInitJob());
    }

    public void destroy() {
        AppEventDispatcher.ignore(appLocaleSetEventListener);
        AppEventDispatcher.ignore(appLoadedEventListener);
        AppEventDispatcher.ignore(onPostLaunchAppEventListener);
        AppEventDispatcher.ignore(pagesDownloadedListener);
    }
}
