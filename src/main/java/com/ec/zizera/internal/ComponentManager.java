package com.ec.zizera.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.BaseModel;
import com.ec.zizera.internal.data.KeyValueMap;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.internal.version.ChangeManager;
import com.ec.zizera.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for per-type managers. componentType must be set through setComponentType before
 * loadAndGetManifest, deleteForSDCard or renameFolder(String) run, since they call equals on it.
 */
public abstract class ComponentManager {

    protected ChangeManager.UpdateType mUpdateType;
    protected ConcurrentHashMap<String, AtomicInteger> enqueuedResourceCounter = new ConcurrentHashMap<>();
    protected AtomicInteger componentDownloadCounter = new AtomicInteger(0);
    private boolean errorInDownloading = false;
    private ArrayList<String> errorInDownloadIDs = new ArrayList<String>();

    public static final String START_CM = "start";
    public static final String STOP_CM = "stop";
    public static final String NEW = "temp.";

    public static interface ComponentType {

        public static final String PAGES = "pages";

        public static final String WIDGETS = "widgets";

        public static final String THEME = "theme";

        public static final String APP = "app";
    }

    /**
     * Starts with an empty error list and the error flag cleared.
     */
    public ComponentManager() {
        resetErrorInDownloading();
    }

    /**
     * This method will be called to initialize the directory and other
     * requirements that will be needed for downloading
     */
    public abstract void init();

    /**
     * Add item id in the load list
     *
     * @param id model id
     */
    public void addItem(String id) {
        // Registers the id with a null placeholder, so getManifest returns null until addItem(id,
        // manifest) fills it. Adding the same id twice keeps one map entry but raises
        // componentDownloadCounter twice.
        mItemIds.put(id, null);
        componentDownloadCounter.incrementAndGet();
    }

    /**
     * Add items id in the load list
     *
     * @param ids
     */
    public void addItems(@NonNull List<String> ids) {
        for (String id : ids) {
            addItem(id);
        }
    }

    /**
     * Add the items in the update items ids
     *
     * @param ids
     */
    public void addUpdateItems(@NonNull HashMap<String, ChangeManager.UpdateType> ids) {
        // Each key raises componentDownloadCounter once, in addition to any count from addItem for
        // the same id.
        for (String key : ids.keySet()) {
            this.mUpdateItemsIds.put(key, ids.get(key));
            componentDownloadCounter.incrementAndGet();
        }

    }

    /**
     * Add item with manifest
     *
     * @param id       manifest id
     * @param manifest
     */
    public void addItem(@NonNull String id, @NonNull Manifest manifest) {
        Logger.log("Adding item:" + id + " inside " + mItemIds);
        // Only ids already registered through addItem(id) take a manifest. Unknown ids are
        // ignored, so nothing new enters the list here.
        if (mItemIds.containsKey(id)) {
            mItemIds.put(id, manifest);
        }
    }

    public boolean contains(@NonNull String id) {
        return mUpdateItemsIds.containsKey(id) || mItemIds.containsKey(id);
    }

    /**
     * This method will return the manifest if the manifest is entered in the
     * list otherwise it will return null
     *
     * @param id
     * @return if available the manifest otherwise null
     */
    public Object getManifest(@NonNull String id) {
        // Returns null both for unknown ids and for registered ids whose manifest is not loaded
        // yet.
        return mItemIds.get(id);
    }

    /**
     * Load the item by id
     *
     * @param id
     * @return if loaded then the object otherwise null
     */
    public abstract KeyValueMap<?, ?> getItem(String id);

    /**
     * Load and return the manifest from the cache register. If the manifest is
     * not present then the manifest shall be loaded from its file and entered in the
     * register
     *
     * @param id
     * @return the manifest
     */
    public final Manifest loadAndGetManifest(String id) {

        Manifest manifest = null;
        Object obj = getManifest(id);
        // A cached Manifest is reused. Otherwise a fresh one is read from disk for the current
        // componentType.
        if (obj != null && obj instanceof Manifest) {
            manifest = (Manifest) obj;
        } else {
            if (componentType.equals(ComponentType.PAGES)) {
                manifest = new Manifest();
                manifest.load(Settings.getPageManifestFilePath(id));
            } else if (componentType.equals(ComponentType.WIDGETS)) {
                manifest = new Manifest();
                manifest.load(Settings.getWidgetManifestFilePath(id));
            } else if (componentType.equals(ComponentType.APP)) {
                manifest = new Manifest();
                if (id.equals(ComponentType.APP)) {
                    Logger.log("CM_ loading app manifest from permanent file");
                    manifest.load(FileManager.getAppManifestFilePath());
                } else {
                    Logger.log("CM_ loading app manifest from temporary file");
                    manifest.load(FileManager.getAppManifestBasePath() + ComponentManager.NEW + "manifest.json");
                }
            }
            // Caches the manifest only if the id was registered earlier. For a type with no branch
            // above, such as THEME, manifest stays null and null is returned.
            if (id != null)
                addItem(id, manifest);
        }
        return manifest;
    }

    public String componentType;
    private HashMap mItemIds = new HashMap();
    private HashMap<String, ChangeManager.UpdateType> mUpdateItemsIds = new HashMap<String, ChangeManager.UpdateType>();
    public Context mContext;
    protected void setComponentType(@NonNull String type) {
        componentType = type;
    }

    public void setUpdateType(ChangeManager.UpdateType type) {
        mUpdateType = type;
    }

    public HashMap<String, ?> getItems() {
        return mItemIds;
    }

    public HashMap<String, ChangeManager.UpdateType> getUpdateItems() {
        return mUpdateItemsIds;
    }

    public int getCount() {
        return mItemIds.size();
    }

    public abstract boolean validateResource(String id);

    public abstract boolean validateResources();

    public abstract boolean isManifestDownloaded(String id);

    public abstract boolean isDownloaded(String id);

    public abstract void resourceDownloaded(String id);

    public abstract boolean isUpToDate(String id);

    public abstract void downloadAll();

    public abstract void updateRegistry(String id, boolean updated);

    public void downloadManifest(String id) {
        downloadManifest(id, false);
    }

    public abstract void downloadManifest(String id, boolean isForceDownload);

    public void download(String id) {
        download(id, false);
    }

    public abstract void download(String id, boolean isForceDownload);

    public abstract void unPackComponent(String id);

    /**
     * This method will send a request to the download manager to download a resource from the given url to the given location on the sdcard.
     *
     * @param url               , the base url of the file to be downloaded
     * @param destinationFolder , the folder on the sdcard where the downloaded file has to be placed
     * @param fileName          , name of the file to be downloaded; ".html" files are stored as ".raw"
     * @param manifestId        , id of the item to be downloaded, dispatched with the event when the download is complete
     */
    public void downloadResource(String url, String destinationFolder, String fileName, String manifestId) {
        // Every ".html" in the name becomes ".raw" on disk, e.g. "index.html" is saved as
        // "index.raw". The URL still uses the original name.
        String localFile = fileName.replace(".html", ".raw");
        Logger.log("Downloading resources from  " + url + fileName
                + " , to location :" + destinationFolder + localFile);
        ZizeraDownloadManager.Request request = new ZizeraDownloadManager.Request(url + fileName, destinationFolder + localFile);
        AssetDownloadEvent eventObj = new AssetDownloadEvent(manifestId);
        // Checks the original file name, so only ".zip" downloads are tagged ZIP for the
        // completion event.
        if (fileName.endsWith(".zip")) {
            eventObj.setAssetType(AssetDownloadEvent.Type.ZIP);
        }
        request.setEventToDispatch(eventObj);
        ZizeraDownloadManager.getDownloadManager().addToQueue(request);
    }

    /**
     * This function is used to check whether there are updates available on
     * the server corresponding to the model type
     *
     * @param componentType
     */
    public void checkUpdates(ChangeManager.ModelType componentType) {
        ChangeManager.getInstance().checkUpdates(componentType);
    }

    /**
     * This function is used to check whether update checking is there going on
     * or not.
     *
     * @return true if checking for update is there otherwise false
     */
    public boolean isAppUpdating() {
        // Any state other than READY_TO_RUN counts as updating.
        return ChangeManager.getInstance().getState() != ChangeManager.UPDATE_STATE.READY_TO_RUN;
    }

    /**
     * This function is used to check whether a major or minor update is registered for
     * the given item id.
     *
     * @param id
     * @return true if update is true else false
     */
    public boolean updateManifest(String id) {
        Logger.log("updateManifest getUpdateItems().isEmpty():" + getUpdateItems().isEmpty());
        Logger.log("updateManifest getUpdateItems().UpdateType:" + String.valueOf(getUpdateItems().get(id)));
        Logger.log("updateManifest getUpdateItems() :" + getUpdateItems());

        // True only for MAJOR or MINOR. PATCH, NONE or an id with no entry gives false.
        return ((!getUpdateItems().isEmpty())
                && (getUpdateItems().get(id) == ChangeManager.UpdateType.MAJOR || getUpdateItems().get(id) == ChangeManager.UpdateType.MINOR));
    }

    public boolean isMajorUpdate() {
        return ((mUpdateType != null) && (mUpdateType == ChangeManager.UpdateType.MAJOR));
    }

    public boolean isMinorUpdate() {
        return ((mUpdateType != null) && (mUpdateType == ChangeManager.UpdateType.MINOR));
    }

    public boolean isPatchUpdate() {
        return ((mUpdateType != null) && (mUpdateType == ChangeManager.UpdateType.PATCH));
    }

    public boolean isNoneUpdate() {
        // A null update type counts as no update.
        return (mUpdateType == null || mUpdateType == ChangeManager.UpdateType.NONE);
    }


    public boolean updating(String id) {
        return ((!getUpdateItems().isEmpty())
                && (getUpdateItems().get(id) == ChangeManager.UpdateType.MAJOR || getUpdateItems().get(id) == ChangeManager.UpdateType.MINOR));
    }

    public boolean isMajorUpdate(String id) {
        return ((!getUpdateItems().isEmpty())
                && (getUpdateItems().get(id) == ChangeManager.UpdateType.MAJOR));
    }

    public boolean isMinorUpdate(String id) {
        return ((!getUpdateItems().isEmpty()) && (getUpdateItems()
                .get(id) == ChangeManager.UpdateType.MINOR));
    }

    public void deleteForSDCard(String id) {
        File itemsDir = null;
        String path = null;
        // Only pages and widgets have a path here.
        if (componentType.equals(ComponentType.PAGES)) {
            path = Settings.getPageManifestBasePath(id);
        } else if (componentType.equals(ComponentType.WIDGETS)) {
            path = Settings.getWidgetManifestBasePath(id);
        }

        if (com.ec.zizera.util.FileUtils.isExits(path)) {
            itemsDir = new File(path);
            com.ec.zizera.util.FileUtils.deleteDir(itemsDir);
        }

    }

    public void deleteFromDB(BaseModel baseModel) {
        Database.getZDbHandler().delete(baseModel);
    }

    public String removeSuffixNew(String id) {
        // An id starting with the prefix, e.g. "temp.abc", becomes "abc".
        if (id.startsWith(ComponentManager.NEW)) {
            id = id.substring(ComponentManager.NEW
                    .length(), id.length());
        }

        return id;
    }

    public boolean renameFolder(String id) {
        return renameFolder(componentType, id);
    }

    /**
     * Rename the folder
     *
     * @param componentType
     * @param id
     * @return false if there is no updated copy to rename, otherwise true
     */
    public boolean renameFolder(String componentType, String id) {

        boolean isRenamed = false;
        // Accepts ids with or without the "temp." prefix. The updated copy is always looked up
        // under NEW + id.
        id = removeSuffixNew(id);
        if (componentType.equals(ComponentType.WIDGETS)) {
            Logger.log("CM_ renaming the updated WIDGETS id:" + id);
            File newFile = new File(Settings.getWidgetResourcePath(NEW + id));
            Logger.log("CM_ renaming the updated WIDGETS newFile:" + newFile);

            File oldFile = new File(Settings.getWidgetResourcePath(id));
            Logger.log("CM_ renaming the updated WIDGETS oldFile:" + oldFile);

            Logger.log("CM_ renaming the updated WIDGETS newFile.isExits:" + FileUtils.isExits(newFile.getPath()));
            if (!FileUtils.isExits(newFile.getPath())) {
                return isRenamed;
            }

            // The current copy is deleted before the updated one takes its name. A failed rename
            // leaves neither copy under the final name.
            FileUtils.deleteDir(oldFile);
            isRenamed = newFile.renameTo(new File(oldFile.getParent(), oldFile.getName()));
            Logger.log("CM_ is renamed widget:" + isRenamed);
            // Removes the temporary folder if it is still there, e.g. when the rename failed.
            if (FileUtils.isExits(Settings.getWidgetResourcePath(NEW + id))) {
                FileUtils.deleteDir(new File(Settings.getWidgetResourcePath(NEW + id)));
            }
        } else if (componentType.equals(ComponentType.PAGES)) {
            Logger.log("CM_ renaming the updated page id:" + id);
            File newFile = new File(FileManager.getPageResourcePath(NEW + id));
            Logger.log("CM_ renaming the updated page newFile:" + newFile);

            File oldFile = new File(FileManager.getPageResourcePath(id));
            Logger.log("CM_ renaming the updated page oldFile:" + oldFile);
            Logger.log("CM_ renaming the updated page newFile.isExits:" + FileUtils.isExits(newFile.getPath()));
            if (!FileUtils.isExits(newFile.getPath())) {
                return isRenamed;
            }

            FileUtils.deleteDir(oldFile);

            isRenamed = newFile.renameTo(new File(oldFile.getParent(), oldFile.getName()));
            Logger.log("CM_ is renamed page:" + isRenamed);

            if (FileUtils.isExits(FileManager.getPageResourcePath(NEW + id))) {
                FileUtils.deleteDir(new File(FileManager.getPageResourcePath(NEW + id)));
            }
        } else if (componentType.equals(ComponentType.APP)) {
            Logger.log("Coming here for renaming app ");
            File oldFile = new File(
                    FileManager.getAppManifestFilePath());
            File newFile = new File(
                    FileManager.getAppManifestBasePath() + ComponentManager.NEW
                            + "manifest.json");
            Logger.log("Coming here for renaming app 222 " + FileUtils.isExits(newFile.getPath()) + " path : " + newFile.getPath());
            if (!FileUtils.isExits(newFile.getPath())) {
                return isRenamed;
            }

            // The temporary manifest replaces the permanent one: the old file is deleted first,
            // then the temporary file is renamed onto its path.
            FileUtils.deleteFile(oldFile.getPath());
            isRenamed = newFile.renameTo(oldFile);
            Logger.log("CM_ is renamed app manifest:" + isRenamed);
        }

        return true;
    }

    /**
     * Whether an error in downloading has been recorded
     */
    public boolean isErrorInDownloading() {
        return errorInDownloading;
    }

    /**
     * Record a download error for the given component id
     */
    public void setErrorInDownloading(String componentID) {
        errorInDownloading = true;
        // The same id may be added more than once.
        errorInDownloadIDs.add(componentID);
    }

    public void resetErrorInDownloading() {
        errorInDownloadIDs.clear();
        errorInDownloading = false;
    }

    public ArrayList<String> getErrorInDownloadIDs() {
        return errorInDownloadIDs;
    }

    public void enqueueResourceToCounter(String resourceId) {
        // Replaces any existing counter for the id instead of adding to it.
        this.enqueuedResourceCounter.put(resourceId, new AtomicInteger(1));
    }

    public void enqueueResourceToCounter(String resourceId, int count) {
        // Starts the counter at count, e.g. 3 for an id with three pending parts, replacing any
        // earlier value.
        this.enqueuedResourceCounter.put(resourceId, new AtomicInteger(count));
    }
}
