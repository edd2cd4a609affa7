/*
 * Splash activity that starts the app. onCreate shows a progress view and loads CrossWalkWebView.
 * Whether that load succeeds or fails, init() starts a background HandlerThread that runs
 * RPCApp.initialise. When an OnLaunchAppEvent arrives, the launch listener sets up analytics
 * trackers, shows a debug dialog if some pages have no content, then posts OnPostLaunchAppEvent.
 * onStart, onStop and onDestroy register and drop the two event listeners and tear down the thread
 * and app. The app field is shared between the main thread and the handler thread.
 */
package com.ec.demo;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.WindowManager;

import com.ec.demo.controller.analytics.OminitureAnalyticsTracker;
import com.ec.demo.share.RegisterProviderListener;
import com.ec.demo.ui.CrossWalkWebView;
import com.ec.rpc.RPCApp;
import com.ec.rpc.analytics.AnalyticsManager;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.OnLaunchAppEvent;
import com.ec.rpc.event.OnPostLaunchAppEvent;
import com.ec.rpc.event.ShowDialogEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.event.listener.UIEventListener;
import com.ec.rpc.ui.RPCActivity;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.ui.provider.ProviderCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BootstrapActivity extends RPCActivity {

    /**
     * Volatile because onDestroy clears it on the main thread while AppHandler reads it on the
     * init thread.
     */
    private volatile RPCApp app;
    AppHandler appHandler;
    HandlerThread appInitHandlerThread;
    /**
     * Set once the post-launch event has been sent, so each later onStart sends it again.
     */
    private boolean onPostLaunchCalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostLaunchCalled = false;
        setContentView(R.layout.splash);
        if (savedInstanceState != null) {
            // Restored instances redo page registration before anything else uses PageActivityMap.
            ActivityConfiguration.init();
        }
        isNativeActivity = true;
        disableChangeManager = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        app = new RPCApp();
        RegisterProviderListener.init();
        showProgress();
        CrossWalkWebView.load(new ProviderCallBack() {
            @Override
            public void setData(@NonNull Object data, @Nullable String contentType) {
                // Both the success callback and the error callback continue into init, so startup
                // goes on even if the web view fails to load.
                init();
            }

            @Override
            public void onError(int code, String errorMessage) {
                init();
            }
        }, this);
    }

    private void showProgress() {
        getProgressView(getString(R.string.loader_style)).show();
        getProgressView().setGravity(Gravity.BOTTOM);
        getProgressView().setPadding(0, 0, 0, mContext.getResources()
                .getDimensionPixelSize(R.dimen.progressbar_bottom_padding));
        getProgressView().setProcessingVisibile(0);
    }

    @Override
    protected void onStart() {
        Logger.log("HISTORY_ inside onRestart()");
        super.onStart();
        showProgress();
        // onStart runs every time the activity becomes visible, so the isListening checks keep a
        // listener from being registered twice.
        if (!AppEventDispatcher.isListening(showDialogEvent)) {
            AppEventDispatcher.listen(showDialogEvent);
        }
        if (!AppEventDispatcher.isListening(onLaunchAppEventBackgroundEventListener)) {
            AppEventDispatcher.listen(onLaunchAppEventBackgroundEventListener);
        }
        if (onPostLaunchCalled) AppEventDispatcher.notify(new OnPostLaunchAppEvent());

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Only the dialog listener is dropped when stopped. The launch listener stays registered
        // until onDestroy, so a launch that completes in the background is still handled.
        AppEventDispatcher.ignore(showDialogEvent);
        if (getProgressView() != null && getProgressView().isShowing())
            getProgressView().dismiss();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (appInitHandlerThread != null) appInitHandlerThread.quit();
        if (app != null) app.destroy();
        app = null;
        Logger.log("BootstrapActivity::onDestroy:");
        AppEventDispatcher.ignore(onLaunchAppEventBackgroundEventListener);
        super.onDestroy();
    }

    UIEventListener<ShowDialogEvent> showDialogEvent = new UIEventListener<ShowDialogEvent>(ShowDialogEvent.class) {

        @Override
        public void process(ShowDialogEvent anEvent) {
            CustomDialog rpcDialogs = new CustomDialog(mContext, anEvent.getModel(), anEvent.getDtype(), anEvent.getTitle(), anEvent
                    .getDescription(), false);
            rpcDialogs.setData();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the dimension again so the padding matches the resources for the new
        // configuration.
        getProgressView().setPadding(0, 0, 0, mContext.getResources()
                .getDimensionPixelSize(R.dimen.progressbar_bottom_padding));

    }

    public static boolean loadNativeLibs() {
        return true;
    }

    BackgroundEventListener<OnLaunchAppEvent> onLaunchAppEventBackgroundEventListener = new BackgroundEventListener<OnLaunchAppEvent>(
            OnLaunchAppEvent.class) {

        @Override
        public void process(OnLaunchAppEvent anEvent) {
            initStateTracker();
            if (!Application.isDebugBuild()) {
                AppEventDispatcher.notify(new OnPostLaunchAppEvent());
            } else {
                // In debug builds, a dialog listing the pages with no content is shown before the
                // post-launch event. Release builds skip the check.
                if (RPCActivity.getInvalidPages().size() > 0) {
                    AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.NO_CONTENT_ERROR,
                            "RPC Debug Error", "Content is empty for these pages:\n" + RPCActivity.getInvalidPages().toString()));
                }

                AppEventDispatcher.notify(new OnPostLaunchAppEvent());
            }
            onPostLaunchCalled = true;
        }

    };

    /**
     * Walks features.analytics.providers and adds an OminitureAnalyticsTracker for each provider
     * whose id, ignoring case, is "adb". For example, [{"id":"GA"},{"id":"ADB"}] adds one tracker.
     * If a key is missing, a JSONException is logged and the remaining providers are skipped.
     */
    public static void initStateTracker() {
        JSONObject services = Application.getAppManifest().getFeatures();
        Logger.log("BootstrapActivity::initStateTracker::services:" + services);
        // If the manifest has no features, no tracker is added and no error is logged.
        if (services == null) return;
        try {
            services = services.getJSONObject("analytics");
            JSONArray providers = services.getJSONArray("providers");
            if (providers != null) {
                for (int i = 0; i < providers.length(); i++) {
                    JSONObject provider = (JSONObject) providers.get(i);
                    if ((provider != null) && provider.get("id").toString().toLowerCase()
                            .equals("ga")) {
                        // Google Analytics providers get no tracker
                    } else if ((provider != null) && provider.get("id").toString().toLowerCase
                                    ().equals("adb")) {
                        OminitureAnalyticsTracker tracker = new OminitureAnalyticsTracker(provider);
                        AnalyticsManager.addTracker(tracker);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("JSON Parse Errror", e);
        } catch (NullPointerException n) {
            Logger.error("NullPointerException Errror", n);
        }
    }


    public void init() {
        Logger.log("Crosswalk:: Inside onXWalkInitCompleted");
        // After onDestroy has cleared app, a late web view callback does nothing and starts no
        // thread.
        if (app == null) return;
        appInitHandlerThread = new HandlerThread("init", Process.THREAD_PRIORITY_BACKGROUND);
        appInitHandlerThread.start();
        appHandler = new AppHandler(appInitHandlerThread.getLooper());
        // The message's what value is not read by AppHandler; any message starts initialisation.
        appHandler.sendEmptyMessage(1);
    }

    private class AppHandler extends Handler {
        public AppHandler(Looper looper) {
            super(looper);
        }

        @Override public void handleMessage(Message msg) {
            Logger.log("Initialising app");
            // Copies the field to a local first, so a concurrent onDestroy cannot set it to null
            // between the check and the call.
            RPCApp current = app;
            if (current != null) current.initialise(BootstrapActivity.this);
        }
    }
}
