package com.ec.rpc.event;

import com.ec.rpc.controller.App;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.NetworkManager;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.notification.parsing.UpdateNotification;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.ui.provider.EventCallback;
import com.ec.rpc.version.ChangeManager;
import com.ec.rpc.version.DataUpdateManager;

/**
 * The type Change manager event.
 */
public class ChangeManagerEvent implements EventCallback {

    @Override
    public void invokeCallback(Object data) {

        Logger.log("CM_ " + "inside ChangeManagerEvent");

        // A String payload is the command type. An UpdateNotification supplies a model id and
        // leaves type null, which counts as start.
        String type = null;
        String modelId = null;
        if (data instanceof String) {
            type = (String) data;
        } else if (data instanceof UpdateNotification) {
            modelId = ((UpdateNotification) data).getId();
        }

        // Any other string type is ignored.
        if (type == null || type.equals("start") || type.equals("")) {
            Logger.log("CM_ " + "mCm.getState:" + ChangeManager.getInstance().getState().toString());

            // app state 5: app is in version update mode
            if (App.getAppState() == 5
                    && ChangeManager.getInstance().getState() != ChangeManager.UPDATE_STATE.CANCELLED_BY_USER) {
                // app is in version update mode and user
                // has not cancelled update pop up,
                // Notify the user to update the app
                AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.NOTIFY_PLAYSTORE_UPDATE));

            } else {

                // check for application updates
                if (NetworkManager.isNetworkAvailable() && modelId == null) {
                    // The application update check runs only for a general trigger, not for a
                    // single-model notification.
                    ChangeManager.getInstance().checkUpdates(ChangeManager.ModelType.APPLICATIONS);
                }
                // check for data updates for existing data.
                Logger.log("CM_ " + "DataUpdateManager.isRunning():" + DataUpdateManager.getInstance().getState());
                if (NetworkManager.isNetworkAvailable()) {
                    // modelId is null unless the payload was an UpdateNotification.
                    DataUpdateManager.getInstance().checkDataUpdates(modelId);
                }

            }
        }
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void removeCallback() {

    }

}
