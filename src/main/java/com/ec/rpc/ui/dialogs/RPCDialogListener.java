package com.ec.rpc.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ec.rpc.data.Manifest;

/**
 * Base event implementation class that listens the button click of dialog.
 * @see DialogInterface.OnDismissListener
 */
public interface RPCDialogListener extends DialogInterface.OnDismissListener {
    /**
     *
     * @param actionType Type of Action.
     * @param baseDialog Dialog that was confirmed.
     * @param data Bundle with extra data.
     * @param object Object required for action.
     * @param manifest Manifest file.
     * @param oldManifest Old Manifest file.
     */
    public void onDialogConfirm(DialogsType actionType, Dialog baseDialog, Bundle data, Object object, Manifest manifest, Manifest oldManifest);
}
