/*
 * Holds back notification handling until the app is initialised. The first broadcast that arrives
 * before initialisation is stored, the setup steps run, and a listener waits for an
 * OnLaunchAppEvent. That listener marks the app initialised and passes the stored context and
 * intent to the base receiver. Once the app is initialised, broadcasts go straight to the base
 * receiver.
 */
package com.ec.demo.notification;

import android.content.Context;
import android.content.Intent;

import com.ec.demo.ActivityConfiguration;
import com.ec.demo.BootstrapActivity;
import com.ec.demo.share.RegisterProviderListener;
import com.ec.rpc.RPCApp;
import com.ec.rpc.controller.App;
import com.ec.rpc.controller.SettingsInitializer;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.OnLaunchAppEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.UIEventListener;
import com.ec.rpc.notification.NotificationReceiver;

public class ClientNotificationReceiver extends NotificationReceiver {

    /**
     * Set only on the uninitialised path. The launch listener reads this and mContext, because the
     * event does not carry them.
     */
    Intent mIntent;

    Context mContext;

    UIEventListener<OnLaunchAppEvent> onLaunchAppEventBackgroundEventListener = new UIEventListener<OnLaunchAppEvent>(OnLaunchAppEvent.class) {
        @Override
        public void process(OnLaunchAppEvent event) {
            Logger.log("Appinit: Coming here after onlauncapp event");
            BootstrapActivity.initStateTracker();
            App.setAppInitialised();
            // If a second broadcast came in before launch, it has overwritten the fields, so only
            // the latest intent is handled here.
            ClientNotificationReceiver.super.onReceive(mContext, mIntent);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!App.isAppInitialised()) {
            mContext = context;
            mIntent = intent;
            new SettingsInitializer().init();
            ActivityConfiguration.init();
            RegisterProviderListener.init();
            // The listener is registered before RPCApp initialisation starts, so it is already in
            // place when the launch event is raised.
            AppEventDispatcher.listen(onLaunchAppEventBackgroundEventListener);
            new RPCApp().initialise(context);
        } else
            super.onReceive(context, intent);
    }
}
