/*
 * On a fresh install, unpacks the app package shipped in the APK assets into internal storage,
 * then loads its manifest and applies its distribution URLs. Progress goes out as AppLoadEvent
 * notifications: 0 before extraction and 75 after the manifest is registered.
 */
package com.ec.zizera.internal.controller;

import android.content.Context;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.event.AppLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;

import java.io.File;

public class AppInstaller {
	private Context mContext;

	public AppInstaller(final Context context) {
		mContext = context;
	}

	public void start() {
		if (Settings.isFreshInstall()) {
			moveRepositoryToStorage();
			// Cleared whether or not the package asset was found.
			Settings.isFreshInstall = false;
		}
	}

	private void moveRepositoryToStorage() {
	    if (FileUtils.isAssetFileExist(ZizeraApplication.getContext(), "", FileManager.getAppPackageName())) {
			Logger.showBreakupLoadingTime("moveRepositoryToStorage Start:");
			AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 0));
			Logger.log("App package zip file only is present in apk");
			FileUtils.copyRepositoryZipAndExtract(ZizeraApplication.getContext(), "", FileManager.getInternalRepositoryPath());
			File appmanifest = new File(FileManager.getAppManifestFilePath());
			// When the extracted repository holds no manifest, the package config file is copied
			// to the manifest path so the load below has one. A copy error is logged, and the
			// manifest step is then skipped.
			if (!appmanifest.exists()) {
				try {
					File packagefile = new File(FileManager.getAppPackageConfigFilePath());
					if (packagefile.exists())
						FileUtils.copyFile(FileManager.getAppPackageConfigFilePath(), FileManager.getAppManifestFilePath());
				} catch (Exception e) {
					Logger.error("package json file copy error:" + e);
				}
			}
			// exists() queries the file system again, so a manifest produced by the copy above is
			// picked up here.
			if (appmanifest.exists()) {
				Manifest manifest = new Manifest();
				manifest.load(FileManager.getAppManifestFilePath());
				ZizeraApplication.setAppManifest(manifest);
				if (manifest.getDistributions() != null) {
					SettingsInitializer.setApiBaseUrls(manifest.getDistributions());
				}
				AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 75));
			}
			Logger.showBreakupLoadingTime("moveRepositoryToStorage End:");
		}
	}
}
