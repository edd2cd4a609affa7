package com.ec.zizera.internal.io;

import android.os.Environment;

import com.ec.zizera.ZizeraApplication;

import java.io.File;

/**
 * Where the app keeps its files: the app's folder on external storage when it is mounted, else the
 * app's internal files folder.
 */
public class ExternalStorage {

	public static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& ZizeraApplication.getContext().getExternalFilesDir(null) != null;
	}

	/** The app's folder on external storage. */
	public static String getRemovableStoragePath() {
		File dir = ZizeraApplication.getContext().getExternalFilesDir(null);
		return dir != null ? dir.getAbsolutePath() : getAppPath();
	}

	/** The app's internal files folder. */
	public static String getAppPath() {
		return ZizeraApplication.getContext().getFilesDir().getAbsolutePath();
	}
}
