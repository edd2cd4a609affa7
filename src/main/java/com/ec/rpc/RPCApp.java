package com.ec.rpc;

import android.content.Context;

import com.ec.rpc.controller.App;
import com.ec.rpc.controller.AppInstaller;
import com.ec.rpc.core.jobs.AppLocaleInitJob;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.AppLoadEvent;
import com.ec.rpc.event.AppLocaleSetEvent;
import com.ec.rpc.event.EventStatus;
import com.ec.rpc.event.OnLaunchAppEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;

/**
 * Starts a client app on the framework: installs the packed repository on a fresh install, sets
 * the locale (AppLocaleInitJob), and once that is done reports the app loaded and raises
 * OnLaunchAppEvent, which the client's screens wait for.
 */
public class RPCApp {

    BackgroundEventListener<AppLocaleSetEvent> appLocaleSetEventListener = new BackgroundEventListener<AppLocaleSetEvent>(AppLocaleSetEvent.class) {
        @Override
        public void process(AppLocaleSetEvent event) {
            Logger.log("APPINIT_ locale set: " + event.getEventStatus());
            if (event.getEventStatus() == EventStatus.SUCCESS) {
                App.setAppState(App.State.READY_TO_USE);
                AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.COMPLETED, 100));
            }
        }
    };

    BackgroundEventListener<AppLoadEvent> appLoadedEventListener = new BackgroundEventListener<AppLoadEvent>(AppLoadEvent.class) {
        @Override
        public void process(AppLoadEvent event) {
            if (event.getStatus() == AppLoadEvent.Status.COMPLETED) {
                AppEventDispatcher.notify(new OnLaunchAppEvent());
            }
        }
    };

    /** Runs on the caller's thread; the locale job runs in the background and ends in OnLaunchAppEvent. */
    public void initialise(Context context) {
        if (!AppEventDispatcher.isListening(appLocaleSetEventListener)) {
            AppEventDispatcher.listen(appLocaleSetEventListener);
        }
        if (!AppEventDispatcher.isListening(appLoadedEventListener)) {
            AppEventDispatcher.listen(appLoadedEventListener);
        }
        App.setAppState(App.State.INITIALISING_LOCALE);
        new AppInstaller(context).start();
        App.setAppVersion();
        RPCJobManager.getDefaultJobManager().addJobInBackground(new AppLocaleInitJob());
    }

    public void destroy() {
        AppEventDispatcher.ignore(appLocaleSetEventListener);
        AppEventDispatcher.ignore(appLoadedEventListener);
    }
}
