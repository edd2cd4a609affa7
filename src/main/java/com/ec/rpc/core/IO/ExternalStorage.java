package com.ec.rpc.core.IO;

import android.content.Context;
import android.os.Environment;

import com.ec.externalstorage.SDCardSpaceHandler;
import com.ec.rpc.app.Application;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.core.log.Logger;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The storage the app can keep its files on: the built-in shared storage and, when the device has
 * one mounted, a removable card. Paths are the app's own folders there, so no permission is
 * needed.
 */
public class ExternalStorage {

	public static final String SD_CARD = "sdCard";
	public static final String EXTERNAL_SD_CARD = "externalSdCard";

	/** The app's folder on the removable card, set by {@link #getAllStorageLocations()}. */
	public static String externalSDCardBasepath = null;

	/** The running app's context: the rpc Application's, or the catalogue screens' BaseApp. */
	private static Context context() {
		return Application.getContext() != null ? Application.getContext() : BaseApp.getContext();
	}

	/**
	 * The app's folders on each mounted storage: {@link #SD_CARD} for the built-in one,
	 * {@link #EXTERNAL_SD_CARD} for a removable card.
	 */
	public static Map<String, File> getAllStorageLocations() {
		Map<String, File> locations = new LinkedHashMap<String, File>();
		File[] dirs = context().getExternalFilesDirs(null);
		externalSDCardBasepath = null;
		if (dirs != null) {
			for (int i = 0; i < dirs.length; i++) {
				File dir = dirs[i];
				if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)))
					continue;
				if (i == 0) {
					locations.put(SD_CARD, dir);
				} else if (!locations.containsKey(EXTERNAL_SD_CARD)) {
					locations.put(EXTERNAL_SD_CARD, dir);
					externalSDCardBasepath = dir.getPath();
				}
			}
		}
		Logger.log("Storage locations: " + locations);
		return locations;
	}

	/** A removable card is mounted. */
	public static boolean isAvailable() {
		if (externalSDCardBasepath == null)
			getAllStorageLocations();
		return externalSDCardBasepath != null;
	}

	/** The built-in shared storage is mounted. */
	public static boolean isInbuiltAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The app's folder on the removable card, or on the built-in storage when there is none. */
	public static String getRemovableStoragePath() {
		return isAvailable() ? externalSDCardBasepath : getAppPath();
	}

	/** The app's folder on the built-in shared storage, or its private folder when unmounted. */
	public static String getAppPath() {
		File dir = isInbuiltAvailable() ? context().getExternalFilesDir(null) : null;
		if (dir == null)
			dir = context().getFilesDir();
		dir.mkdirs();
		return dir.getPath();
	}

	/** At least sizeInMB megabytes are free on the removable card (external) or built-in storage. */
	public static boolean hasSpace(int sizeInMB, boolean external) {
		long free = SDCardSpaceHandler.getExternalAvailableSpaceInMB(external && isAvailable());
		return free >= sizeInMB;
	}
}
