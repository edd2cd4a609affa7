/*
 * Acts as a callback bound to one event name and drives the application update flow in
 * ChangeManager. Each call checks network availability and the manager's state. Depending on these
 * it starts an update check, or reports a no-network failure through two dispatched events and
 * sets ERROR, or starts applying a package, or records a user cancel. The object passed to
 * invokeCallback is only logged.
 */
package com.ec.zizera.internal.event;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.event.callback.EventCallback;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.version.ChangeManager;

public class ChangeManagerEvent implements EventCallback {
    /**
     * Must be non-null: invokeCallback calls equalsIgnoreCase on it in several branches.
     */
    String eventName;

    public ChangeManagerEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName(){
        return eventName;
    }

    @Override
    public void invokeCallback(Object o){
        Logger.log("CM_ inside ChangeManagerEvent data::"+o+";cm_state:"+ChangeManager.getInstance().getState() );
        
            // Branch order matters: while offline and not in ERROR, the next branch runs for any
            // event name except cancel.
            if(NetworkManager.isNetworkAvailable()
                    && eventName.equalsIgnoreCase(Events.APP_UPDATE_CHECK)){

                Logger.log("CM_ invokeCallback APP_UPDATE_CHECK:");
                // An offline check request while the state is already ERROR matches no branch and
                // does nothing.
                ChangeManager.getInstance().checkUpdates(ChangeManager.ModelType.APPLICATIONS);
            }else if(!NetworkManager.isNetworkAvailable()
                && ChangeManager.getInstance().getState() != ChangeManager.UPDATE_STATE.ERROR
                && !eventName.equalsIgnoreCase(Events.APP_UPDATE_CANCEL)) {
                // Reached offline for any name but cancel while state is not ERROR. Setting ERROR afterwards
                // means a repeat offline event does not announce the failure again.
                Logger.log("CM_ invokeCallback APP_UPDATE_FAILED:");
                // The failure is announced twice. One event is a generic ApplicationEvent carrying
                // the error code enum. The other is an AppUpdatesEvent carrying the numeric code,
                // which reaches listeners registered through Events.listenTo for app.update names.
                AppEventDispatcher.notify(new ApplicationEvent(Events.APP_UPDATE_FAILED, ERRORCODE.NO_NETWORK));
                AppUpdatesEvent updateEvent = new AppUpdatesEvent(Events.APP_UPDATE_FAILED);
                updateEvent.setErrorCode(ERRORCODE.NO_NETWORK.getCode());
                AppEventDispatcher.notify(updateEvent);
                ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);

        } else if(eventName.equalsIgnoreCase(Events.APP_UPDATE_APPLY)
                    && ChangeManager.getInstance().canStartChangeManagement(ChangeManager.ModelType.APPLICATIONS)){

                // Reached only when online, or when offline with the state already ERROR, because
                // the earlier branch takes the other offline cases. It also needs
                // canStartChangeManagement to allow it.
                Logger.log("CM_ invokeCallback APP_UPDATE_APPLY:");

                if(NetworkManager.isNetworkAvailable()) {
                    Logger.log("CM_ invokeCallback APP_UPDATE_APPLY  1:");

                    if(ChangeManager.getInstance().getAppMgr() != null) {
                        Logger.log("CM_ invokeCallback APP_UPDATE_APPLY 2:");

                        ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.START_APPLY_UPDATE);
                        ChangeManager.getInstance().getAppMgr().checkDownloadPackage(true);
                    }else{
                        Logger.log("CM_ invokeCallback APP_UPDATE_APPLY 3:");

                        // Lets check for updates as we dont have it
                        ChangeManager.getInstance().checkUpdates(ChangeManager.ModelType.APPLICATIONS);
                    }
                }else{

                    Logger.log("CM_ invokeCallback APP_UPDATE_APPLY No network:");

                    // Offline here means the state was already ERROR, so each further apply
                    // request re-announces the failure and sets ERROR again.
                    AppEventDispatcher.notify(new ApplicationEvent(Events.APP_UPDATE_FAILED, ERRORCODE.NO_NETWORK));
                    AppUpdatesEvent updateEvent = new AppUpdatesEvent(Events.APP_UPDATE_FAILED);
                    updateEvent.setErrorCode(ERRORCODE.NO_NETWORK.getCode());
                    AppEventDispatcher.notify(updateEvent);
                    ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
                }
            }else if(eventName.equalsIgnoreCase(Events.APP_UPDATE_CANCEL)){
                Logger.log("CM_ invokeCallback APP_UPDATE_CANCEL:");

                // Reached online or offline. Only the state changes; nothing
                // is notified.
                ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.CANCELLED_BY_USER);
            }

    }
    @Override
    public void removeCallback(){

        // Only logs; dropping this callback leaves the ChangeManager state untouched.
        Logger.log("CM_ inside ChangeManagerEvent removeCallback::;cm_state:"+ChangeManager.getInstance().getState() );

    }
}
