/*
 * Base activity that gives subclasses one translated, non-cancellable alert dialog and a progress
 * view. showCMAlert picks the title, text and button label for a PageActivity.DialogType from
 * TranslationHandler and passes them to showAlert. showAlert builds the dialog on the UI thread
 * against the application's current activity. The shared static flag Constants.isCMDialogShown is
 * set while the dialog is up and is cleared by its button or by hideAlert. Pressing the button
 * shows a centred circular progress view and sends the "app.update.apply" event, whatever the
 * dialog type.
 */
package com.selravik.catalogue.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.dialogs.ZProgressView;
import com.selravik.catalogue.android.Settings.Constants;

/**
 * The classes extending ClientActivity will be used to support UI custom dialogs
 *
 */

public class ClientActivity extends ZizeraActivity {
    /**
     * Holds the most recently built dialog, so hideAlert can dismiss only this one; it stays null
     * until showAlert's UI-thread task has run.
     */
    AlertDialog alertDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
    *Method will show alerts to update the application to Latest Version or about the network
    * */
    public void showCMAlert(PageActivity.DialogType type ) {
        // The try covers the translation lookups and the posting of the dialog; a failure inside
        // the posted Runnable is not caught here.
        try {
            String title = "";
            String description = "";
            String btnOK = "";
            // Force Update..
            if (type == PageActivity.DialogType.FORCE_UPDATE){
                title = TranslationHandler.getTranslation("dialogue.APP_VIEWER_UPDATE_ALERT_TITLE");
                description = TranslationHandler.getTranslation("dialogue.APP_VIEWER_UPDATE_NOTIFICATION_TEXT");
                btnOK = TranslationHandler.getTranslation("button.OK");
            }
            // No Network..
            else if(type == PageActivity.DialogType.NETWORK_ERROR){
                title = TranslationHandler.getTranslation("dialogue.DEFAULT_DIALOGUE_TITLE");
                description = TranslationHandler.getTranslation("dialogue.NO_INTERNET");
            }else if(type == PageActivity.DialogType.NO_NETWORK){
                title = TranslationHandler.getTranslation("dialogue.DEFAULT_DIALOGUE_TITLE");
                description = TranslationHandler.getTranslation("dialogue.NO_INTERNET");
                btnOK = TranslationHandler.getTranslation("button.OK");
            }
            showAlert(title, description, btnOK);
        }catch(Exception e){
            Logger.error("showCMAlert error:"+e);
        }
    }

    /*
      *Method will show the custom alert Dialog
      * */
    public void showAlert(final String title, final String description, final String btnOK){
        // Building and showing happen inside runOnUiThread, so this may be called from any thread;
        // when called off the UI thread, it returns before the dialog exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Constants.isCMDialogShown = true;
                // The dialog is attached to ZizeraApplication.getActivity(), which need not be
                // this activity.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ZizeraApplication.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                // set title
                alertDialogBuilder.setTitle(title);

                // set dialog message
                alertDialogBuilder
                        .setMessage(description)
                        .setCancelable(false)
                        .setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
                            // Every press clears the flag, then shows the centred progress view,
                            // then fires the update event, in that order.
                            public void onClick(DialogInterface dialog, int id) {
                                Constants.isCMDialogShown = false;
                                showProgress(ZProgressView.Mode.CIRCULAR_WITH_BACKGROUND, Gravity.CENTER);
                                ZizeraApp.Events.notify("app.update.apply");
                            }
                        });
                // create alert dialog
                alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
                Constants.isCMDialogShown = true;
            }
        });
    }

    /*
    *Method will hide the custom alert Dialog
    * */
    public void hideAlert(){
        try {
            // The flag is cleared even when no dialog was ever created.
            Constants.isCMDialogShown = false;
            if(alertDialog != null)
                alertDialog.dismiss();
        }catch(Exception e){
            Logger.error("hideProgress error:"+e);
        }
    }

    /*
    *Method will show alerts to Close the application
    * */
    public void showCMAlert(PageActivity.DialogType type, String msg  ) {
        String title = "";
        String description = "";
        String btnOK = "";
        // Force Close..
        if (type == PageActivity.DialogType.APP_CLOSE_ACTIVITY){
            title = TranslationHandler.getTranslation("dialogue.DEFAULT_DIALOGUE_TITLE");
            description = msg;
            btnOK = TranslationHandler.getTranslation("button.OK");
        }
        showAlert(title, description, btnOK);
    }

    /*
  *Method will show the Progress dialog
  * */
    public void showProgress(ZProgressView.Mode mMode, int gravity) {
        try {
            // The mode's toString value is passed as the loader style, and the bottom padding is
            // read from the application activity's resources. Any failure is logged rather than
            // thrown.
            getProgressView(mMode.toString()).show();
            getProgressView().setGravity(gravity);
            getProgressView().setPadding(0, 0, 0, ClientApplication.getActivity().getResources().getDimensionPixelSize(R.dimen.progressbar_bottom_padding));
            getProgressView().setProcessingVisibile(View.VISIBLE);
        }catch(Exception e){
            Logger.error("showProgress error:"+e);
        }
    }

    /*
    *Method will cancel the Progress dialog
    * */
    public void hideProgress() {
        try {
            // Only a view that exists and is showing is dismissed, so a repeated call does
            // nothing.
            if (getProgressView() != null && getProgressView().isShowing()) {
                getProgressView().dismiss();
            }
        } catch (Exception e) {
            Logger.error("hideProgress error:" + e);
        }
    }
}
