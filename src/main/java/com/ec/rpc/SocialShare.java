/*
 * Sends a share intent to one specific app chosen by a media key, or opens that app's store
 * listing when the app is missing. shareToMedia looks up the application id through PackageHelper
 * and builds an ACTION_SEND intent. Its MIME type and attachments depend on whether the media is
 * Instagram, email or anything else. It pins the intent to that package and passes it to
 * openShareIntent, which starts it from the application context.
 */
package com.ec.rpc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.PackageName;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.support.PackageHelper;

public class SocialShare {

    /**
     * getPackageInfo(media) is used without a null check, so it must return package info for every
     * media value passed; media values other than the INSTAGRAM and EMAIL enum names share as
     * plain text.
     */
    public static void shareToMedia(String media, String URL, String title, String imagePath) {
        String app_package = PackageHelper.getPackageInfo(media).getApplicationId();
        if (app_package != null && PackageHelper.isInstalled(media)) {

            Logger.log("shareContentOnMedia : " + app_package);

            Intent share = new Intent();

            if (media.equals(PackageName.INSTAGRAM.name())) {

                Logger.log("Image path : file:///" + Settings.getWidgetResourcePath("rpc_scope_selection")+"/assets/styles/log.jpg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
                share.setType("image/*");

            } else if (media.equals(PackageName.EMAIL.name())) {

                share.setType("text/plain");
                // These launch flags are combined with FLAG_ACTIVITY_NEW_TASK, which
                // openShareIntent adds later.
                share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                Logger.log("Image path : file:///" + Settings.getWidgetResourcePath("rpc_scope_selection")+"/assets/styles/log.jpg");
                share.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{" "});
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
            } else {

                share.setType("text/plain");
            }

            // Action, package, text and subject are set after the branches so all three cases
            // share them; setPackage sends the intent to that one app instead of letting the
            // system offer a chooser.
            share.setAction(Intent.ACTION_SEND);
            share.setPackage(app_package);
            share.putExtra(Intent.EXTRA_TEXT, URL);
            share.putExtra(Intent.EXTRA_SUBJECT, title);

            openShareIntent(share);
        } else {
            try {
                // The market: scheme is tried first; if no activity handles it, the
                // ActivityNotFoundException falls through to the https store page.
                openShareIntent(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + PackageHelper.getPackageInfo(media).getApplicationId())));
            } catch (ActivityNotFoundException e) {
                openShareIntent(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + PackageHelper.getPackageInfo(media).getApplicationId())));

            }
        }
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
     * non-Activity context; the flag is added to any flags the caller already set.
     */
    public static void openShareIntent(Intent share) {
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getContext().startActivity(share);
    }
}
