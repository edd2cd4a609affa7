// Stand-in for the Metaio AR cloud plugin (engine not rebuilt): start-up only prepares its cache folder.
package com.metaio.cloud.plugin;

import android.content.Context;

import java.io.File;

public class MetaioCloudPlugin {
	public static final int SUCCESS = 0;
	public static final int ERROR_EXSTORAGE = 1;

	public static boolean isDebuggable = false;
	/** Where the plugin keeps its files (screenshots), set by startJunaio. */
	public static File mCacheDir;

	/**
	 * Prepares the plugin's cache folder in the app's cache; 0 when it is there, else
	 * ERROR_EXSTORAGE. The task, when given, is the one running this start-up.
	 */
	public static int startJunaio(Object task, Context context) {
		if (context == null) {
			return ERROR_EXSTORAGE;
		}
		File dir = new File(context.getCacheDir(), "junaio");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return ERROR_EXSTORAGE;
		}
		mCacheDir = dir;
		return SUCCESS;
	}
}
