package com.ec.rpc.core.io;

import android.content.Context;

import com.ec.rpc.app.Application;

/**
 * Utility class which uses {@link com.ec.rpc.core.io.ExternalStorage}
 * and provides path for Internal Memory and External Memory.
 * <p/>
 * Internal memory can be switched off, see
 * {@link com.ec.rpc.core.io.FileManager#getInternalStorage()}.
 */
public class FileManager {

    private static boolean disableInternalMemory = true;

    public static void disableInternalMemory() {
        disableInternalMemory = true;
    }

    /**
     * Returns the absolute path of External Storage.
     * Both Public (SD Card) and Private (Internal Memory) are considered.
     *
     * @return External Storage
     */
    public static String getExternalStoragePath() {
        return ExternalStorage.isAvailable() ? ExternalStorage.getRemovableStoragePath() : ExternalStorage.getAppPath();
    }

    /**
     * Returns the absolute path of Internal Storage.
     *
     * @return Internal Storage
     */
    public static String getInternalStorage() {
        return disableInternalMemory ? getExternalStoragePath() :
                Application.getContext().getDir("rpc-dir", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Constructs the absolute path for repository in external storage.
     *
     * @return absolute path of external storage
     */
    public static String getExternalRepositoryPath() {
        return String.format("%s/%s", getExternalStoragePath(), "repository");
    }

    /**
     * Constructs the absolute path for repository in internal storage.
     *
     * @return absolute path of internal storage
     */
    public static String getInternalRepositoryPath() {
        return String.format("%s/%s", getInternalStorage(), "repository");
    }

    /**
     * Constructs the absolute path with {@code modelName} for model configuration in local storage.
     *
     * @param modelName of the configuration, could not be null.
     * @return absolute path with {@code modelName} for model configuration
     */
    public static String getModelConfigPath(final String modelName) {
        return String.format("%s/data/%s/%s", getExternalRepositoryPath(), modelName, "config.json");
    }

    /**
     * Constructs the absolute path with {@code modelName} for model configuration in local storage.
     *
     * @param modelName of the configuration, could not be null.
     * @return absolute path with {@code modelName} for model configuration
     */
    public static String getModelConfigPath(final String modelName, final Object id) {
        return String.format("%s/data/%s/%s/%s", getExternalRepositoryPath(), modelName, id.toString(),
                "config.json");
    }

    /**
     * Constructs the absolute path with {@code modelName} for model configuration in local storage.
     *
     * @param modelName of the configuration, could not be null.
     * @param scope     scope for the model
     * @return absolute path with {@code modelName} for model configuration
     */
    public static String getModelConfigPath(final String modelName, final String scope) {
        if (scope == null) {
            return String.format("%s/data/%s/%s", getExternalRepositoryPath(), modelName, "config.json");
        } else {
            return String.format("%s/data/%s/%s/%s", getExternalRepositoryPath(), modelName, scope, "config.json");
        }
    }

    /**
     * Constructs the absolute path with {@code modelName} for model configuration in local storage.
     *
     * @param modelName of the configuration, could not be null.
     * @return absolute path with {@code modelName} for model configuration
     */
    public static String getModelConfigPath(final String modelName, final String scope, final Object id) {
        return String.format("%s/data/%s/%s/%s/%s", getExternalRepositoryPath(), modelName, scope, id.toString(),
                "config.json");
    }

    public static boolean isDisableInternalMemory() {
        return disableInternalMemory;
    }

    /**
     * Constructs the absolute path for model configuration in external storage.
     *
     * @return return the path
     */
    public static String getDataFileDir(String modelName, String scope) {
        return scope == null ? String.format("%s/data/%s/", getExternalRepositoryPath(), modelName) : String.format("%s/data/%s/%s/", getExternalRepositoryPath(), modelName, scope);
    }

    /** Name of the packed repository in the assets (AppInstaller looks for the same name). */
    public static String getAppPackageName() {
        return "repository.zip";
    }

    public static String getModelConfigDir(String modelName) {
        return String.format("%s/data/%s/", getExternalRepositoryPath(), modelName);
    }

    /**
     * Constructs the absolute path for model configuration in external storage.
     *
     * @return return the path
     */
    public static String getModelConfigDir(String modelName, final String scope) {
        return scope == null ? String.format("%s/data/%s/", getExternalRepositoryPath(), modelName) :
                String.format("%s/data/%s/%s/", getExternalRepositoryPath(), modelName, scope);
    }


}
