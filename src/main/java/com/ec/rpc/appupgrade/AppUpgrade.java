package com.ec.rpc.appupgrade;

import android.content.Context;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;

import java.io.File;

/**
 * Prepares the app's storage when the installed version changes: a fresh install gets its folders,
 * an upgrade drops what the new version can't read (the downloaded HTML and cached images) so it
 * is fetched again, and uninstall removes all stored data and databases. isUpgrade, set by the start-up, tells
 * that an upgrade ran in this process.
 */
public class AppUpgrade {

	public static boolean isUpgrade = false;

	private final Context mContext;

	public AppUpgrade(Context context) {
		mContext = context;
	}

	private File cataloguesDir() {
		return new File(Settings.internalStorageFilesPath + "/media/catalogues");
	}

	/** A fresh install: the catalogue folder exists and is empty; no cached images are left. */
	public void prepareFreashInstall() {
		Logger.log("AppUpgrade : prepare fresh install");
		checkAndUpdatingStorageMappingPath();
		clearImageCache();
	}

	/** The upgrade from the old UI format: its HTML and cached images can't be used any more. */
	public void upgradeC13ToC14() {
		Logger.log("AppUpgrade : upgrade C13 to C14");
		increamentalUpgrade();
	}

	/** Removes the stored catalogues, HTML, cached images and databases. */
	public void uninstall() {
		Logger.log("AppUpgrade : uninstall");
		FileManager.deleteDirectory(cataloguesDir());
		FileManager.deleteDirectory(FileManager.getHTMLDirPath());
		clearImageCache();
		for (String db : mContext.databaseList()) {
			mContext.deleteDatabase(db);
		}
	}

	/** Makes sure the storage folders the settings point at exist. */
	public void checkAndUpdatingStorageMappingPath() {
		File dir = cataloguesDir();
		if (!dir.exists() && !dir.mkdirs()) {
			Logger.error("AppUpgrade : cannot create " + dir);
		}
	}

	/** A newer version: the downloaded HTML and cached images are fetched again. */
	public void increamentalUpgrade() {
		Logger.log("AppUpgrade : incremental upgrade");
		FileManager.deleteDirectory(FileManager.getHTMLDirPath());
		clearImageCache();
		checkAndUpdatingStorageMappingPath();
	}

	private void clearImageCache() {
		File[] dirs = { mContext.getCacheDir(), mContext.getExternalCacheDir() };
		for (File dir : dirs) {
			File[] files = dir == null ? null : dir.listFiles();
			if (files == null) continue;
			for (File f : files) {
				FileManager.deleteDirectory(f);
				f.delete();
			}
		}
	}
}
