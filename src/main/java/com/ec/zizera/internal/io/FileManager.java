/*
 * Builds the file system paths the app reads and writes: a storage root, a repository folder under
 * it, and fixed sub-paths for the app package, manifest, pages, resources, assets and per-model
 * data files. Every internal path resolves under the external root while the static
 * disableInternalMemory flag is true, which is also its starting value.
 */
package com.ec.zizera.internal.io;

import android.content.Context;
import android.os.Environment;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;

import java.io.File;

public class FileManager {

	private static boolean disableInternalMemory = true;

    public static void disableInternalMemory(){
        disableInternalMemory = true;
    }

	public static String getExternalStoragePath()
	{
		String path;

		// Prefers the removable storage path when ExternalStorage reports it available, otherwise
		// the app path.
		if (ExternalStorage.isAvailable())
			path = ExternalStorage.getRemovableStoragePath();
		else
			path = ExternalStorage.getAppPath();

		return path;
	}

	public static String getInternalStorage()
	{
        if(disableInternalMemory)
            return getExternalStoragePath();

		// Reached only with the flag false; uses the app-private directory returned by
		// Context.getDir, which creates it if absent.
		File directory = ZizeraApplication.getContext().getDir("zizera-dir", Context.MODE_PRIVATE);

		return directory.getAbsolutePath();
	}

	/**
	 * Repository path on external storage.
	 */
	public static String getExternalRepositoryPath()
	{
		return String.format("%s/%s", getExternalStoragePath(), "repository");
	}

	/**
	 * Repository path on internal storage. All the resources are stored here.
	 */
	public static String getInternalRepositoryPath()
	{
		return String.format("%s/%s", getInternalStorage(), "repository");
	}

    public static String getModelConfigPath(String modelName){
        return String.format("%s/data/%s/%s", getExternalRepositoryPath(), modelName, "index.json");
    }

    /**
     * A String second argument binds to the scope overload below, not this one, because String is
     * the more specific type; with a non-null value both give the same path.
     */
    public static String getModelConfigPath(String modelName, Object id){
        return String.format("%s/data/%s/%s/%s", getExternalRepositoryPath(), modelName, id.toString(), "index.json");
    }

    /**
     * A null scope drops that level, e.g. model user gives <repo>/data/user/index.json, while
     * scope eu gives <repo>/data/user/eu/index.json.
     */
    public static String getModelConfigPath(String modelName, String scope){
        return scope == null ? String.format("%s/data/%s/%s", getExternalRepositoryPath(), modelName, "index.json") : String.format("%s/data/%s/%s/%s", getExternalRepositoryPath(), modelName, scope, "index.json");
    }

    /**
     * Example: model user, scope eu, id 7 gives <repo>/data/user/eu/7/index.json.
     */
    public static String getModelConfigPath(String modelName, String scope, Object id) {
        return String.format("%s/data/%s/%s/%s/%s", getExternalRepositoryPath(), modelName, scope, id.toString(), "index.json");
    }

    public static boolean isDisableInternalMemory() {
        return disableInternalMemory;
    }

    public static String getDataFileDir(String modelName){
        return String.format("%s/data/%s/", getExternalRepositoryPath(), modelName);
    }

    public static String getDataFilePath(String modelName){
        return String.format("%s/data/%s/%s", getExternalRepositoryPath(), modelName, "index.json");
    }

    public static String getDataFileDir(String modelName, String scope){
        return scope == null ? String.format("%s/data/%s/", getExternalRepositoryPath(), modelName) : String.format("%s/data/%s/%s/", getExternalRepositoryPath(), modelName, scope);
    }

    /**
	 * Name of the app package zip for the current build mode.
	 */
	public static String getAppPackageName()
	{
        return "app.zip".replace("$mode$", ZizeraApp.BuildConfig.mode);
	}

	public static String getAppManifestFilePath()
	{
		// The base path already ends in a slash, so the two parts join directly into
		// <repo>/app/manifest.json.
		return String.format("%s%s", getAppManifestBasePath(),
				"manifest.json");
	}

	/**
	 * Path for the local app package config file.
	 */
	public static String getAppPackageConfigFilePath()
	{
		return String.format("%s/%s", getInternalRepositoryPath(), "package.json");
	}

	/**
	 * Path for all app package and app related entries returned by app manifest
	 * file.
	 */
	public static String getAppManifestBasePath()
	{
		return String.format("%s/app/", getInternalRepositoryPath());
	}

	public static String getResourcesPath()
	{
		return String.format("%s/resources/", getInternalRepositoryPath());
	}

	public static String getPageResourcePath(String pageManifestName)
	{
		return String.format("%s%s", getPageBasePath(), pageManifestName);
	}

	public static String getPageBasePath()
	{
		return String.format("%s/app/pages/", getInternalRepositoryPath());
	}

	public static String getPicturesDirectoryPath(String asset)
	{
		// Uses the device's shared Pictures folder, independent of the storage root and the
		// internal memory flag.
		@SuppressWarnings("deprecation")
		String photoDir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES;

		return String.format("%s/%s", photoDir, asset);
	}

	public static String getResourcesLocalBasePath()
	{
		// Returns the same path as getResourcesPath.
		return String.format("%s/resources/", getInternalRepositoryPath());
	}

	public static String getAssetsLocalBasePath()
	{
		return String.format("%s/assets/", getInternalRepositoryPath());
	}

}
