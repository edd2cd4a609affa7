/*
 * Turns a fired alarm into something shown to the user. onReceive pulls the scheduled parcelable
 * out of the intent's bundle and hands it to sendNotification, which picks a MessageType for it.
 * For a PublicationNotification the type comes from its notification type; for a
 * ZizeraNotification it first drops repeats of the last id and notifications for another locale.
 * Only STATUS_BAR does any work: it builds a system notification whose tap intent opens the splash
 * activity when the notification's action names a known state. Every other type is only logged.
 */
package com.ec.zizera.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.ec.zizera.R;
import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.notification.parsing.NotificationActions;
import com.ec.zizera.notification.parsing.PublicationNotification;
import com.ec.zizera.notification.parsing.ZizeraNotification;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.dialogs.ZDialog;
import com.ec.zizera.util.Utils;

// Receives scheduled notification alarms and shows them.

public class NotificationReceiver extends BroadcastReceiver
{
    /**
     * Last ZizeraNotification this receiver instance went on to show; a later one with the same
     * id, compared without case, is dropped.
     */
    private ZizeraNotification zNotification;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.log("Notification : NotificationReceiver onReceive ");

        // The alarm intent must carry the NOTIFYOBJBUNDLE bundle; a parcelable missing from it is
        // ignored, but a missing bundle throws here.
        Bundle bundle = intent.getBundleExtra(NotificationManager.NOTIFYOBJBUNDLE);
        Parcelable mNObject = bundle.getParcelable(NotificationManager.NOTIFYOBJ);
        if (mNObject != null)
        {
            sendNotification(context, mNObject);
        }

    }

    private void sendNotification(final Context context, final Parcelable mNObject)
    {
        Logger.log("Notification : NotificationReceiver onReceive sendNotification .. ");
        // A PublicationNotification (the expiry resources.setExpiry schedules) goes to the case of its notification type
        MessageType type = mNObject instanceof PublicationNotification
                ? MessageType.valueOf(((PublicationNotification) mNObject).getNotificationType().name()) : null;
        // A null type means the parcelable is not a PublicationNotification; a name with no
        // MessageType constant, such as TIME or EVENT, makes valueOf throw instead.
        if (type == null)
        {
            // Otherwise the parcelable is a ZizeraNotification.
            if (zNotification != null && zNotification.getId().equalsIgnoreCase(((ZizeraNotification) mNObject).getId()))
            {
                Logger.log("Notification : NotificationReceiver onReceive return: Existing::" + zNotification.getId());
                return;
            }

            zNotification = (ZizeraNotification) mNObject;

            // Only shows the notification when the stored locale is null, empty, the literal
            // "locale", or equal to the notification's own locale, compared without case.
            if (UserPreferences.getLocaleCode(false) != null && !UserPreferences.getLocaleCode(false).equalsIgnoreCase("") && !UserPreferences.getLocaleCode(false).equalsIgnoreCase("locale") && !UserPreferences.getLocaleCode(false).equalsIgnoreCase(zNotification.localeCode))
            {
                Logger.log("Notification : NotificationReceiver onReceive return.. Don't Show Visitied markets notifications to Current market::" + zNotification.getId() + ";localecode:" + zNotification.localeCode + ";UserPreferences.LOCALE:" + UserPreferences.getLocaleCode(false));
                return;
            }

            type = zNotification.getMessageType();

            zNotification.getNotificationText();
            Logger.log("Notification : NotificationReceiver onReceive :sendNotification:::" + zNotification.getId() + ";Time:" + zNotification.getNotifyTime() + ";localeCode:" + zNotification.localeCode);
        }
        {
            // Cases only log, except STATUS_BAR, which posts a status bar notification and does so
            // only for a ZizeraNotification; OK_CANCEL has no case and shows nothing.
            switch (type)
            {
                case ALERT:
                    Logger.log("add sendNotification 1:");
                    break;
                case TOAST:
                    Logger.log("add sendNotification 2:");
                    break;
                case STATUS_BAR:
                    Logger.log("add sendNotification 3:");
                    if (mNObject instanceof ZizeraNotification)
                        sendStatusBarNotification(context, (ZizeraNotification) mNObject);
                    break;
                case PUSH_NOTIFICATION:
                    Logger.log("add sendNotification 4:");
                    break;
                case SCHEDULE_UPDATE:
                    Logger.log("add sendNotification 5:");
                    break;
                case REMOVE_EXPIRED_CONTENT:
                    Logger.log("add sendNotification 6:");
                    break;
            }
        }

    }

    private void alertNotification(String title, String msg)
    {
        Logger.log("alertNotification:");
        ZDialog d = new ZDialog(ZizeraApplication.getContext());
        d.show(DialogsType.NOTIFICATION, title, msg);
    }

    /**
     * Builds the tap intent from the notification's action, then posts a BigText notification
     * whose title and text are both the message text.
     */
    public static void sendStatusBarNotification(Context ctx, ZizeraNotification zNotify)
    {

        final Intent mResultIntent;
        if (zNotify.getAction() != null)
        {
            NotificationActions actionInterface = zNotify.getAction();
            String state = actionInterface.getState();
            if (state != null)
            {
                // A state unknown to StateHandler gets an empty Intent, so tapping the
                // notification opens nothing.
                if (!StateHandler.hasState(state))
                {
                    mResultIntent = new Intent();

                } else
                {
                    // Known states always launch the splash activity with pageID "splash"; the
                    // action's parameters, when present, go along as a string for the splash page
                    // to read.
                    mResultIntent = new Intent(ctx, StateHandler.getInstance().getActivity("splash"));
                    mResultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    mResultIntent.putExtra("pageID", "splash");
                    if (actionInterface.getParams() != null)
                    {
                        mResultIntent.putExtra("parameters", zNotify.getAction().getParams().toString());
                    }
                }

            } else
            {
                mResultIntent = new Intent();
            }
        } else
        {
            mResultIntent = new Intent();
        }

        String message = zNotify.getmMessageText();
        // PendingIntent matching ignores extras, so the request code is the notification id. Each
        // shown notification therefore keeps its own pageID and parameters.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, Utils.stringToInt(zNotify.getId()), mResultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        android.app.NotificationManager nManager = (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-cancel removes the notification from the status bar once the user taps it.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(ctx).setContentTitle(zNotify.getmMessageText()).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setDefaults(android.app.Notification.DEFAULT_ALL).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(resultPendingIntent).setSmallIcon(R.drawable.appicon);
        android.app.Notification notificationBuilder = mNotifyBuilder.build();
        notificationBuilder.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        // The notify id is the same number as the request code, so a later notification with the
        // same id replaces the one already shown.
        nManager.notify(Utils.stringToInt(zNotify.getId()), notificationBuilder);

    }

}
