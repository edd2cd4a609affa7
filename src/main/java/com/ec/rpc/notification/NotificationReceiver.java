/*
 * Receives alarm broadcasts, pulls the scheduled notification out of the intent and picks how to
 * present it by its message type. Publication notifications take that type from their notification
 * type; others carry it directly. Only the status-bar type shows anything.
 * sendStatusBarNotification builds a notification whose tap either opens the page activity for
 * "bootstrap" with the action's parameters or carries an intent with no target. It is static and
 * public and needs only a context and an RPCNotification.
 */
package com.ec.rpc.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.ec.rpc.R;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.notification.parsing.BaseNotification;
import com.ec.rpc.notification.parsing.NotificationActions;
import com.ec.rpc.notification.parsing.PublicationNotification;
import com.ec.rpc.notification.parsing.RPCNotification;
import com.ec.rpc.state.StateHandler;
import com.ec.rpc.ui.PageActivityMap;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.ui.dialogs.RPCDialog;
import com.ec.rpc.util.Utils;

/**
 * Handles alarm broadcasts. The intent must carry a bundle under NOTIFYOBJBUNDLE that holds an
 * RPCNotification or a PublicationNotification under NOTIFYOBJ.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Assigned in sendNotification from the incoming Parcelable when that is not a
     * PublicationNotification.
     */
    private RPCNotification rpcNotification;

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.log( "add onReceive intent:" + intent);
        Bundle b = intent.getBundleExtra(NotificationManager.NOTIFYOBJBUNDLE);
        Logger.log( "add onReceive b:" + b);
        Parcelable mNObject = b.getParcelable(NotificationManager.NOTIFYOBJ);

        Logger.log( "add onReceive mNObject:" + mNObject);
        sendNotification(context, mNObject);
    }


    /**
     * A PublicationNotification (the expiry resources.setExpiry schedules) goes to the case of its
     * notification type, any other Parcelable must be an RPCNotification. The message type must be
     * non-null, because switching on a null enum throws. Types other than STATUS_BAR, and STATUS_BAR
     * for a PublicationNotification, are only logged.
     */
    private void sendNotification(Context context, Parcelable mNObject) {
        // Converts by constant name, so the publication's type must also be named in MessageType,
        // or valueOf throws IllegalArgumentException.
        MessageType type = mNObject instanceof PublicationNotification
                ? MessageType.valueOf(((PublicationNotification) mNObject).getNotificationType().name()) : null;
        if (type == null) {
            rpcNotification = (RPCNotification) mNObject;
            type = rpcNotification.getMessageType();
        }
        // Both kinds are read as BaseNotification here; the text is only logged in this method.
        String contentText = ((BaseNotification) mNObject).getNotificationText();
        Logger.log( "add sendNotification:" + type);
        Logger.log("add::sendNotification::contentText:" +contentText);
        // OK_CANCEL has no case, so it passes through the switch with nothing done.
        switch (type) {
            case TOAST:
                Logger.log( "add sendNotification 2:");
                break;
            case ALERT:
                Logger.log( "add sendNotification 1:");
                break;
            case PUSH_NOTIFICATION:
                Logger.log( "add sendNotification 4:");

                break;
            case STATUS_BAR:
                Logger.log( "add sendNotification 3:");
                if (rpcNotification != null)
                    sendStatusBarNotification(context, rpcNotification);

                break;

            case SCHEDULE_UPDATE:
                Logger.log( "add sendNotification 5:");
                break;
            case REMOVE_EXPIRED_CONTENT:
                Logger.log( "add sendNotification 6:");
                break;
        }
    }

    /**
     * Shows an RPCDialog of the NOTIFICATION type on the application context rather than the
     * broadcast's context.
     */
    private void alertNotification(String title, String contentText) {
        Logger.log("alertNotification:");
        RPCDialog d = new RPCDialog(Application.getContext());
        d.show(DialogsType.NOTIFICATION, title, contentText);
    }

    public static void sendStatusBarNotification(Context context, RPCNotification rpcNotification) {
        Intent i = null;

        // The tap opens the page activity only when the action names a state that StateHandler
        // knows; no action, a null state or an unknown state each leave a bare Intent.
        if (rpcNotification.getAction() != null) {
            NotificationActions actions = rpcNotification.getAction();
            String state = actions.getState();
            if (state != null && StateHandler.hasState(state) ) {

                // Every state-backed action opens the "bootstrap" page; the state decides only
                // whether the page intent is built at all.
                String pageid = "bootstrap";
                i = new Intent(context, PageActivityMap.getActivity(pageid));
                // Starting an activity from a context that is not an activity needs a new task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("pageID", pageid);
                // Parameters travel as their toString form under the "parameters" extra.
                if (actions.getParams() != null)
                    i.putExtra("parameters", rpcNotification.getAction().getParams().toString());
            } else {
                i = new Intent();
            }
        } else {
            i = new Intent();
        }
        String message = rpcNotification.getmMessageText();
        // PendingIntents are matched by request code and intent, ignoring extras, so the request
        // code is the notification id and each notification keeps its own "parameters" extra.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, Utils.stringToInt(rpcNotification.getId()), i, PendingIntent.FLAG_UPDATE_CURRENT);
        android.app.NotificationManager mNManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Title and text are both the message text; the big-text style shows all of it when the
        // notification is expanded.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(rpcNotification.getmMessageText())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setDefaults(android.app.Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.appicon);

        android.app.Notification notificationBuilder = mNotifyBuilder.build();
        notificationBuilder.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        // Posting again for the same id updates the shown notification instead of adding a second
        // one, because the notify id is derived from the same string.
        mNManager.notify(Utils.stringToInt(rpcNotification.getId()), notificationBuilder);
    }

}
