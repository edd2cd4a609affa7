package com.ec.zizera;

import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.util.FileUtils;

import java.io.File;

/**
 * Removes cached app data from the local repository paths.
 */
public class ZizeraWorkspace {

    public String localPath;

    public ZizeraWorkspace() {
        localPath = FileManager.getInternalRepositoryPath();
    }

    /**
     * Deletes App Manifest file
     *
     * @return false if deleting failed, true otherwise
     */
    public boolean deleteAppManifest() {
        // The manifest references are cleared in both holders even when no file existed. Only an
        // exception returns false.
        try {
            String filepath = FileManager.getAppManifestFilePath();
            if (FileUtils.isExits(filepath)) {
                FileUtils.deleteFile(filepath);
            }
            ZizeraApplication.setAppManifest(null);
            AppManager.setManifest(null);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes Resources directory
     *
     * @return always true
     */
    public boolean deleteResources() {
        // A missing directory still counts as success.
        String filepath = FileManager.getResourcesLocalBasePath();
        if (FileUtils.isExits(filepath)) {
            FileUtils.deleteDir(new File(filepath));
        }
        return true;
    }

    /**
     * Deletes Assets directory
     *
     * @return always true
     */
    public boolean deleteAssets() {
        String filepath = FileManager.getAssetsLocalBasePath();
        if (FileUtils.isExits(filepath)) {
            FileUtils.deleteDir(new File(filepath));
        }
        return true;
    }

    /**
     * Deletes nothing; user data is kept
     *
     * @return always true
     */
    public boolean deleteUserData() {
        return true;
    }

    /**
     * Deletes the external repository and marks the app as freshly installed.
     *
     * @return always true
     */
    public boolean delete() {
        // The fresh-install flag is set even when there was nothing to delete. The loaded app
        // manifest goes with the files, so the fresh install downloads it again.
        deleteAppManifest();
        String filepath = FileManager.getExternalRepositoryPath();
        if (FileUtils.isExits(filepath)) {
            FileUtils.deleteDir(new File(filepath));
        }
        Settings.isFreshInstall = true;
        return true;
    }
}
