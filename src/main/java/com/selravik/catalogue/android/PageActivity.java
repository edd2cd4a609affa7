/*
 * Drives content updates for the page through the app event bus. Each onResume registers listeners
 * for the update and error events and schedules one "app.update.check" two seconds later. The
 * "app.updates" reply shows a forced-update alert for a major update, or sends "app.update.apply"
 * for a minor or patch update. Completion or failure then hides the progress view. The static
 * Constants.isCMDialogShown flag is shared by the dialog and the listeners to stop a second update
 * dialog from opening. onDestroy stops listening to the same five event names.
 */
package com.selravik.catalogue.android;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.ZizeraEventListener;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.event.AppUpdatesEvent;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.dialogs.ZProgressView;
import com.selravik.catalogue.android.Settings.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class PageActivity extends ClientActivity {

    /**
     * Kinds of alert passed to showCMAlert; the major-update listener passes FORCE_UPDATE.
     */
    public enum DialogType {FORCE_UPDATE, NOTIFY_UPDATE, NO_NETWORK, NETWORK_ERROR, ERROR, REPOCOPY_ERROR, LOCATION_NOT_DETECTED, NO_IKEA_LOCATOR, NO_CONTENT_ERROR, APP_INFO, APP_CLOSE_ALERT, APP_CLOSE_ACTIVITY}

    /**
     * Holds the pending update-check timer so onPause can cancel it; it is null when no check is
     * pending.
     */
    private Timer timer;


    /**
     * The flag is set before the dialog appears, so the major-update listener won't stack a forced
     * alert on top of it; both buttons clear it. Confirm shows a centred progress view and sends
     * "app.update.apply". Cancel also clears isCMStarted and sends "app.update.cancel".
     */
    private void showCMUpdateDialog() {
        Constants.isCMDialogShown = true;
        ZCustomDialog dialog = new ZCustomDialog(ZizeraApplication.getActivity(), DialogsType.NOTIFY_UPDATE, ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"), "Updates Available", false);
        dialog.setConfirmButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.isCMDialogShown = false;
                showProgress(ZProgressView.Mode.CIRCULAR_WITH_BACKGROUND, Gravity.CENTER);
                ZizeraApp.Events.notify("app.update.apply");
            }
        });

        dialog.setCancelButtonListeners(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Constants.isCMDialogShown = false;
                Constants.isCMStarted = false;
                ZizeraApp.Events.notify("app.update.cancel");
            }
        });
        Constants.isCMDialogShown = true;
        dialog.setData();
    }

    /**
     * Built from the type alone, without the error code and status message that the other overload
     * passes in.
     */
    private void showErrorDialog(DialogsType type) {

        ZCustomDialog dialog = new ZCustomDialog(ZizeraApplication.getActivity());
        dialog.setDialogType(type);
        dialog.setData();
    }

    private void showErrorDialog(DialogsType type, String errorCode, String status_message) {
        ZCustomDialog dialog = new ZCustomDialog(ZizeraApplication.getActivity(), type, errorCode, status_message, false);
        dialog.setData();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a check that has not fired yet, e.g. when the page is left within two seconds of
        // resuming.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideAlert();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("PAGEACTIVITY onResume::::");
        listenZizeraEvents();
        // The update check runs once, 2000 ms after resume, on the Timer's background thread, and
        // only when a network is available; a pause before then cancels it.
        final Timer timer = new Timer();
        this.timer = timer;
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // When offline the check is skipped and is not retried until the next resume.
                if (NetworkManager.isNetworkAvailable()) {
                    Logger.showBreakupLoadingTime("CM_ onResume START_CM");
                    ZizeraApp.Events.notify("app.update.check");

                }
                // Cancels the captured local Timer, not the field, so that Timer's background
                // thread ends after its single task even if onResume has replaced the field.
                timer.cancel();
            }
        };
        timer.schedule(task, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("PAGEACTIVITY onDestroy::::");
        for (String eventName : new String[]{"app.updates", "app.update.completed", "app.update.failed", "app.update.progress", "app.error"}) {
            ZizeraApp.Events.ignore(eventName);
        }
        hideAlert();


    }


    private void listenZizeraEvents() {

        //Listen to content update notification send from module
        ZizeraApp.Events.listenTo("app.updates",
                new ZizeraEventListener<AppUpdatesEvent>() {
                    @Override
                    public void process(AppUpdatesEvent event) {

                        String currAppVersion = event.getVersion();
                        String newAppVersion = event.getNewVersion();

                        AppUpdatesEvent.UpdateType updateType = event.getUpdateType();

                        Logger.log("app.updates...");


                        // For a major update the forced alert is skipped while isCMDialogShown
                        // says another update dialog is open.
                        if (updateType == AppUpdatesEvent.UpdateType.MAJOR)//major
                        {
                            //Show force update alert
                            if (!Constants.isCMDialogShown) {
                                showCMAlert(DialogType.FORCE_UPDATE);
                            }
                        } else if (updateType == AppUpdatesEvent.UpdateType.PATCH || updateType == AppUpdatesEvent.UpdateType.MINOR)//minor
                        {
                            // Minor and patch updates are applied straight away, with no dialog.
                            ZizeraApp.Events.notify("app.update.apply");
                        }
                    }
                });


        //Listen to content update notification send from module
        ZizeraApp.Events.listenTo("app.update.completed",
                new ZizeraEventListener<AppUpdatesEvent>() {
                    @Override
                    public void process(AppUpdatesEvent event) {

                        // Hides the progress view that was shown when the update was confirmed.
                        hideProgress();

                        // Asks for a page refresh once the update has completed.
                        ZizeraApp.Events.notify("app.page.refresh");
                        Logger.log("app.update.completed");

                    }
                });

        //Listen to content update notification send from module
        ZizeraApp.Events.listenTo("app.update.failed",
                new ZizeraEventListener<AppUpdatesEvent>() {
                    @Override
                    public void process(AppUpdatesEvent event) {

                        hideProgress();
                        Logger.log("app.update.failed error Code ::" + event.getErrorCode());

                    }
                });

        //Listen to content update notification send from module
        ZizeraApp.Events.listenTo("app.update.progress",
                new ZizeraEventListener<AppUpdatesEvent>() {
                    @Override
                    public void process(AppUpdatesEvent event) {
                        Logger.log("app.update.progress  ::" + event.getProgress());
                    }
                });

        //Listen to common error notification
        ZizeraApp.Events.listenTo("app.error",
                new ZizeraEventListener<ApplicationErrorEvent>() {
                    @Override
                    public void process(ApplicationErrorEvent event) {
                        hideProgress();
                        Logger.log("app.error event.getErrorCode()::" + event.getErrorCode());
                        // Not-modified, no-network and unknown-error codes get only the log and
                        // the progress hide; other codes are logged a second time.
                        if (event.getErrorCode() == ERRORCODE.NOT_MODIFIED.getCode() ||
                                event.getErrorCode() == ERRORCODE.NO_NETWORK.getCode() || event.getErrorCode() == ERRORCODE.UNKNOWN_ERROR.getCode()) {
                        } else {
                            Logger.log("event.else ::" + event.getErrorCode());
                            if (null != event.getErrorMessage()) {
                                String errorMsg = event.getErrorCode() + " - " + event.getErrorMessage();
                            }
                        }
                    }
                });
    }
}
