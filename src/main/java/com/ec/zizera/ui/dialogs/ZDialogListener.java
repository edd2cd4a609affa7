/*
 * Callback for dialog results: it inherits the dismiss callback and adds onDialogConfirm, which
 * carries the type, dialog, bundle, object and two Manifest values.
 */
package com.ec.zizera.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ec.zizera.internal.data.Manifest;

public interface ZDialogListener extends DialogInterface.OnDismissListener{
	public void onDialogConfirm(DialogsType type, Dialog dialog, Bundle data,
			Object object, Manifest fileName, Manifest manifest);

}
