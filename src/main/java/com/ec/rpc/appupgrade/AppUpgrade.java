package com.ec.rpc.appupgrade;

import android.content.Context;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;

import java.io.File;

/**
 * What the start screen does when the installed version changes (see InitActivity): a fresh
 * install prepares the storage folders; the move to the new UI format (from code < 19) and an
 * uninstall drop the downloaded content; an incremental upgrade keeps the downloads and only
 * drops what is derived from them. isUpgrade tells the dashboard that this run follows an upgrade.
 */
public class AppUpgrade {

	public static boolean isUpgrade = false;

	private final Context mContext;

	public AppUpgrade(Context context) {
		mContext = context;
	}

	/** Creates the storage root, the client folder and the HTML folder a first run writes into. */
	public void prepareFreashInstall() {
		Logger.log("AppUpgrade: preparing a fresh install");
		FileManager.checkAndCreateDirectory(FileManager.getStorageRoot());
		FileManager.checkAndCreateDirectory(FileManager.getClientDirPath());
		FileManager.checkAndCreateDirectory(FileManager.getHTMLDirPath());
	}

	/** Content of the old format is not readable by this version: the downloads go, the folders come back empty. */
	public void upgradeC13ToC14() {
		Logger.log("AppUpgrade: upgrading the content format");
		deleteDownloads();
		prepareFreashInstall();
	}

	/** Removes everything the app downloaded and its catalogue database. */
	public void uninstall() {
		Logger.log("AppUpgrade: removing downloaded content and the catalogue database");
		deleteDownloads();
		FileManager.deleteFile(FileManager.getCatalogueDBPath());
		mContext.deleteDatabase(new File(FileManager.getCatalogueDBPath()).getName());
	}

	/** After the database is built again, the storage folders it maps to must exist. */
	public void checkAndUpdatingStorageMappingPath() {
		prepareFreashInstall();
	}

	/** Keeps the downloads; the decoded images and the client data are read again. */
	public void increamentalUpgrade() {
		Logger.log("AppUpgrade: incremental upgrade");
		FileManager.clearBitmapBucket();
		FileManager.deleteDirectory(FileManager.getClientDirPath());
		FileManager.checkAndCreateDirectory(FileManager.getClientDirPath());
	}

	private void deleteDownloads() {
		FileManager.deleteDirectory(FileManager.getStorageRoot());
		FileManager.clearBitmapBucket();
	}
}
