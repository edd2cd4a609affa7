package com.selravik.catalogue.android.metaiocloudplugin;

import android.app.Activity;
import android.app.AlertDialog;

import com.metaio.cloud.plugin.MetaioCloudPlugin;
import com.selravik.catalogue.android.R;

/**
 * Helpers of the AR scan screen.
 */
public class Utils {

	/**
	 * Tells the user that the AR plugin could not start; result is what startJunaio returned
	 * (SUCCESS shows nothing).
	 */
	public static void showErrorForCloudPluginResult(int result, Activity activity) {
		if (result == MetaioCloudPlugin.SUCCESS || activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.MSGE_TRY_AGAIN))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
