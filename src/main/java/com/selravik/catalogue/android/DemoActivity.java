/*
 * Debug-only test screen for push-notification topics. onCreate inflates a layout with a topic
 * field and a button. Pressing the button with a non-blank topic opens a dialog: its confirm
 * button subscribes to that topic and its cancel button unsubscribes from it. Both calls go to
 * ZizeraNotificationService and only log the returned data or the error code and message.
 */
package com.selravik.catalogue.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.ZizeraNotificationService;

/**
 * This is Demo page of the Zizera App Tester.
 * Testing class can be added here these class will be loaded only if debug mode is on
 *
 */

public class DemoActivity  extends ZizeraActivity {
    Button notification;
    EditText edt_notification_topic;



    Activity activity;
    /**
     * Starts true; either dialog button sets it to false.
     */
    boolean isDialogShown = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        isNativeActivity = true;
        testNotifications();
    }

    /*
    * You can add UI testcases here like Notification..
    * */
    private void testNotifications(){

        // If button_notification is absent from this layout, findViewById returns null and
        // attaching the click listener throws during onCreate.
        setContentView(R.layout.activity_notification_demo);
        edt_notification_topic = (EditText) findViewById(R.id.edt_notification_topic);

        notification =(Button) findViewById(R.id.button_notification);

        notification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace is trimmed first, so a topic of only spaces counts as empty and shows
                // the toast instead of the dialog.
                String topic = edt_notification_topic.getText().toString().trim();
                if(topic != null && topic.length() > 0){
                    showSubscribeDialog(topic);
                }else{

                    Toast.makeText(activity, "Please provide notification Topic!!", Toast.LENGTH_SHORT).show();
                }
            }
        });



    }


    private void showSubscribeDialog(final String topic){

        ZCustomDialog dialog = new ZCustomDialog(ZizeraApplication.getActivity(), DialogsType.APP_INFO,
                ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"), "Push Notification Test", false);
        // Confirm is relabelled Subscribe and cancel UnSubscribe, so the one dialog offers both
        // actions for the typed topic.
        dialog.setConfirmButtonText("Subscribe");
        dialog.setCancelButtonText("UnSubscribe");
        dialog.setConfirmButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDialogShown = false;
                subscribeToPushService(topic);
            }
        });

        dialog.setCancelButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDialogShown = false;
                unSubscribeToPushService(topic);
            }
        });
        // setData is called only after both button listeners are attached.
        dialog.setData();
    }

    public void subscribeToPushService(String topic){

        ZizeraServices.getNotificationService();
        // The service result is only logged; nothing on screen reports success or failure.
        ZizeraNotificationService.subscribe(topic, new DefaultServiceCallback() {


            @Override
            public void setData(Object data) {
                Logger.log("subscribe:::data:"+data);

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger.log("subscribe:::code:"+errorCode+";errorMessage:"+errorMessage);

            }
        });
    }

    public void unSubscribeToPushService(String topic){
        ZizeraServices.getNotificationService();
        // This mirrors subscribeToPushService but removes the topic, with the same log-only
        // callbacks.
        ZizeraNotificationService.unSubscribe(topic, new DefaultServiceCallback() {

            @Override
            public void setData(Object data) {
                Logger.log("unSubscribe:::data:"+data);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger.log("unSubscribe:::code:"+errorCode+";errorMessage:"+errorMessage);
            }
        });
    }

    /**
     * Adds nothing beyond the superclass lifecycle handling.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
