package com.ec.rpc.ui.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.event.CloseAppEvent;
import com.ec.rpc.event.ShowDialogEvent;
import com.ec.rpc.event.UpdateComponentEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.location.RPCLocationManager;
import com.ec.rpc.ui.RPCActivity;
import com.ec.rpc.version.ChangeManager;

/**
 * Helper class for creating all types of dialogs.
 */
public class RPCDialog {

    /**
     * Represents the listener associated with the dialog.
     */
    private RPCDialogListener mListener;

    /**
     * Represents the object used in acton listener.
     */
    private Object mObject;

    /**
     * Represents title of the dialog.
     */
    private String mTitle;

    /**
     * Represents content message of the dialog.
     */
    private String mContent;
    private Manifest newManifest;
    private Manifest oldManifest;

    private String mDisc;

    private String mTitleMsg;

    private ChangeManager.ModelType model;

    /**
     * Taken from the application; the context passed to either constructor is not stored.
     */
    private Context mContext = Application.getContext();

    private DialogsType dialogType;

    /**
     * mListener stays null with this constructor.
     */
    public RPCDialog(Context context) {
    }

    public RPCDialog(Context context, RPCDialogListener listener) {
        mListener = listener;
    }

    /**
     * @param mContext activity the dialog belongs to.
     * @param type DialogsType that was cancelled.
     */
    protected void doCancel(Context mContext, DialogsType type) {
        // For REPOCOPY_ERROR, mContext must be an RPCActivity or the cast throws
        // ClassCastException. Types with no branch here need no action on cancel.
        Bundle bundle = new Bundle();
        bundle.putString("", "");
        // Declining either update dialog turns update display off and reports false to update
        // listeners.
        if (type == DialogsType.NOTIFY_UPDATE ||
                type == DialogsType.NOTIFY_PLAYSTORE_UPDATE) {
            Settings.SHOW_UPDATE = false;
            // Uses the model saved by show(ModelType, ...). It is null if that overload was never
            // called on this instance.
            AppEventDispatcher.notify(new UpdateComponentEvent(model, false));
        } else if (type == DialogsType.REPOCOPY_ERROR) {
            ((RPCActivity) mContext).finish();
        } else if (type == DialogsType.NO_NETWORK || type == DialogsType.NETWORK_ERROR) {
            Logger.log("Dialog_ Coming here to close the app 222:" + RPCActivity.getInvalidPages().size());
            AppEventDispatcher.notify(new CloseAppEvent());
        }else if (type == DialogsType.LOCATION_NOT_DETECTED) {
            // Cancel and confirm both reset the location manager, so the outcome is the same
            // either way.
            RPCLocationManager.getInstance().reset();
        } else if (type == DialogsType.NO_CONTENT_ERROR) {
            RPCActivity.clearInvalidPageList();
        }
        bundle.putString("", "");
    }

    /**
     * @param mContext activity the dialog belongs to.
     * @param modelValue ModelType associated with the dialog.
     * @param type DialogsType that was confirmed.
     */
    protected void doOkay(Context mContext, ChangeManager.ModelType modelValue, DialogsType type) {
        // For the Play Store, repo copy and close-activity types, mContext must be an RPCActivity
        // or the cast throws ClassCastException.
        Bundle bundle = new Bundle();
        bundle.putString("", "");
        Logger.log("Dialog_ Inside doOkay() " + type + "---" + modelValue );
        // Here the model comes from the argument, not from the field used by doCancel.
        if (type == DialogsType.NOTIFY_UPDATE) {
            Settings.SHOW_UPDATE = true;
            AppEventDispatcher.notify(new UpdateComponentEvent(modelValue, true));
        } else if (type == DialogsType.NOTIFY_PLAYSTORE_UPDATE) {
            ((RPCActivity) mContext).openPlayStore();
        } else if (type == DialogsType.REPOCOPY_ERROR) {
            ((RPCActivity) mContext).finish();
        } else if (type == DialogsType.NO_NETWORK || type == DialogsType.NETWORK_ERROR
                || type == DialogsType.APP_CLOSE_ALERT) {
            // Closing the app also happens for APP_CLOSE_ALERT, but only on confirm; doCancel has
            // no branch for it.
            Logger.log("Dialog_ Coming here to close the app 111:" + RPCActivity.getInvalidPages().size());
            AppEventDispatcher.notify(new CloseAppEvent());
        }else if (type == DialogsType.LOCATION_NOT_DETECTED) {
            RPCLocationManager.getInstance().reset();
        } else if (type == DialogsType.NO_CONTENT_ERROR) {
            RPCActivity.clearInvalidPageList();
        } else if (type == DialogsType.APP_CLOSE_ACTIVITY) {
			((RPCActivity) mContext).finish();
        }
    }


    /**
     *  Show dialog box according to DialogsType selected.
     * @param dialogId DialogsType.
     * @param object Object to use in listener.
     * @param newManifest New Manifest object.
     * @param oldManifest Old Manifest object.
     */
    public void show(DialogsType dialogId, Object object, Manifest newManifest, Manifest oldManifest) {

        // Overwrites the payload and manifests left by any earlier show on this instance.
        mObject = object;
        dialogType = dialogId;
        this.newManifest = newManifest;
        this.oldManifest = oldManifest;
        setData(dialogId);

    }

    /**
     * Set content and title text for the dialog.
     * @param dialogId DialogsType.
     */
    public void setData(DialogsType dialogId) {

        // Passes empty strings; the other show overloads pass null title and description.
        setData(dialogId, "", "");
    }


    public void setData(DialogsType dialogId, String title, String des) {
        Logger.log("CM_  DialogsType:" + dialogId + "--" + model);

        // No view is built here; display is handed off through a ShowDialogEvent.
        AppEventDispatcher.notify(new ShowDialogEvent(dialogId, title, des));

    }

    /**
     * Show dialog box according to DialogsType selected.
     * @param dialogID DialogsType.
     */
    public void show(DialogsType dialogID) {

        // Clears the payload and manifests left by an earlier show(type, object, ...) call.
        dialogType = dialogID;
        mObject = null;
        newManifest = null;
        oldManifest = null;
        setData(dialogID, null, null);

    }


    /**
     * Show dialog box according to DialogsType selected.
     * @param dialogID DialogsType.
     * @param title title of the dialog.
     * @param des content of the dialog.
     */
    public void show(DialogsType dialogID, String title, String des) {
        // Leaves mObject, the manifests and model from earlier calls as they were.
        dialogType = dialogID;
        setData(dialogID, title, des);
    }

    /**
     * Show dialog box according to DialogsType selected.
     * @param dialogID DialogsType.
     * @param message message to the dialog.
     */
    public void show(DialogsType dialogID, String message) {
        dialogType = dialogID;
        // The message is kept in mContent and carried as the description; the title is null.
        mContent = message;
        setData(dialogID, null, message);
        Logger.log("Dialog_ showing dialog of id:" + dialogID + " , " + message);
    }

    /**
     * Show dialog box according to DialogsType selected.
     * @param model ModelType associated with this dialog.
     * @param dialogID DialogsType.
     * @param message message to the dialog.
     */
    public void show(ChangeManager.ModelType model, DialogsType dialogID, String message) {
        dialogType = dialogID;
        // Remembered so that a later doCancel on an update dialog reports this model.
        this.model = model;
        mContent = message;
        Logger.log( "Modal Name : "+ model );
        setData(dialogID, null, message);
    }
}
