/*
 * Launches Android share flows, either for a named target or for any app. shareToMedia looks up
 * the target's application id through PackageHelper. When it resolves and is installed, it sends
 * an ACTION_SEND intent limited to that package; otherwise it opens the store listing for that id.
 * shareTo builds an unrestricted text share. Both share paths end in openShareIntent, which wraps
 * the intent in a system chooser started from ZizeraApplication.getContext().
 */
package com.ec.zizera.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.PackageName;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.support.PackageHelper;

public class SocialShareHandler {

	public static void shareToMedia(String socialMediamName, String shareUrl,
			String thumbUrl, String imagePath) {

		String packageNameVal = PackageHelper.getPackageInfo(socialMediamName).getApplicationId();

		if (packageNameVal != null
				&& PackageHelper.isInstalled(socialMediamName)) {
			Logger.log("shareContentOnMedia : " + packageNameVal);
			// Create the share intent.
			Intent share = new Intent();
			if (socialMediamName.equals(PackageName.INSTAGRAM.name())) {
				// Instagram gets the image as stream.
				Logger.log("Image path : " + "file:///"
						+ Settings.getWidgetResourcePath("zizera_scope_selection") + "/assets/styles"
						+ "/log.jpg");
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
				share.setType("image/*");

			} else if (socialMediamName.equals(PackageName.EMAIL.name())){
				share.setType("text/plain");
				share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				Logger.log("Image path : " + "file:///"
						+ Settings.getWidgetResourcePath("zizera_scope_selection") + "/assets/styles"
						+ "/log.jpg");
				share.putExtra(Intent.EXTRA_EMAIL, new String[]{" "});
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
			}else {
				share.setType("text/plain");
			}

			// Sets the intent action to be ACTION_SEND.
			share.setAction(Intent.ACTION_SEND);
			// Targets the intent at the media application.
			share.setPackage(packageNameVal);

			// Adds the share text and the subject to the Intent.
			share.putExtra(Intent.EXTRA_TEXT, shareUrl);
			share.putExtra(Intent.EXTRA_SUBJECT, thumbUrl);
			// Because setPackage was called, the chooser lists only activities of that package.
			openShareIntent(share);

		} else {
			// For an uninstalled target, PackageHelper stores the default package name as the
			// application id, so that is the listing opened. If no activity handles the market
			// scheme, the catch falls back to the web listing shown through the chooser.
			try {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ PackageHelper.getPackageInfo(socialMediamName).getApplicationId()));
				// NEW_TASK is needed to start an activity from a context that is not an Activity.
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ZizeraApplication.getContext().startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				openShareIntent(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
										+ PackageHelper.getPackageInfo(socialMediamName).getApplicationId())));
			}
		}
	}

	public static void shareTo(String shareUrl, String thumbUrl, String title, String imagePath) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The stream is attached only for a non-empty path; the type stays text/plain either way.
		if (imagePath != null && imagePath.length() > 0) {
			sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
		}
		openShareIntent(sharingIntent);
	}
	
	public static void openShareIntent(Intent shareIntent) {
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent chooserIntent = Intent
				.createChooser(shareIntent, "Share");
		// The chooser is itself started from the same context, so it also needs NEW_TASK.
		chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ZizeraApplication.getContext().startActivity(chooserIntent);
	}

}
