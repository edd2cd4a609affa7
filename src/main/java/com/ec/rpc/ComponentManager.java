/*
 * Base class for managers that fetch and update downloadable components of one type: pages,
 * widgets or the app. It keeps two registries, one mapping component ids to their loaded manifests
 * and one mapping ids to the kind of update pending. It also holds a download counter, a list of
 * ids that failed and per-asset resource counters. Subclasses supply the download, registry and
 * unpacking steps, while this class queues resource downloads, loads manifests from the paths
 * Settings gives for the component type, and promotes staged copies whose ids carry the NEW prefix
 * over the permanent ones. setComponentType must be called before any method that branches on
 * componentType.
 */
package com.ec.rpc;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.rpc.app.Database;
import com.ec.rpc.component.BaseModel;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.data.KeyValueMap;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.event.AssetDownloadEvent;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.version.ChangeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ComponentManager {
    /**
     * Filled by setErrorInDownloading with one entry per call, so an id can appear twice. Emptied
     * by resetErrorInDownloading.
     */
    private ArrayList<String> errorInDownloadIDs = new ArrayList<String>();
    /**
     * Maps each id with a pending update to its kind. Read by updateManifest, updating and the
     * per-id isMajorUpdate and isMinorUpdate.
     */
    private HashMap<String, ChangeManager.UpdateType> mUpdateItemsIds = new HashMap<String, ChangeManager.UpdateType>();

    /**
     * Prefix that marks a staged copy of a component, so id "home" is staged as "temp.home". For
     * the app it prefixes the manifest file name instead.
     */
    public static final String NEW = "temp.";


    public interface ComponentType {
        String PAGES = "pages";
        String WIDGETS = "widgets";
        String APP = "app";
        String THEME = "theme";
    }


    public Context mContext;

    /**
     * Keyed by asset type. The enqueueResourceToCounter methods replace any existing counter
     * rather than adding to it.
     */
    protected ConcurrentHashMap<String, AtomicInteger> enqueuedResourceCounter = new ConcurrentHashMap<String, AtomicInteger>();
    protected ChangeManager.UpdateType mUpdateType;
    /**
     * Raw map from each registered id to its Manifest, or to null until a manifest is attached.
     */
    private HashMap mItemIds = new HashMap();
    private boolean errorInDownloading = false;
    public String componentType;
    /**
     * Incremented once per addItem(id) call and once per update entry. Registering the same id
     * twice counts twice even though the map holds one key.
     */
    protected AtomicInteger componentDownloadCounter = new AtomicInteger(0);

    public static final String START_CM = "start";
    public static final String STOP_CM = "stop";


    public ComponentManager() {
        resetErrorInDownloading();
    }

    public void addItem(String id) {
        // Re-adding an id that already has a manifest sets its value back to null.
        mItemIds.put(id, null);
        componentDownloadCounter.incrementAndGet();
    }

    public void addItems(@NonNull List<String> items) {
        for (String itemId : items) {
            this.addItem(itemId);
        }

    }

    public void addUpdateItems(@NonNull HashMap<String, ChangeManager.UpdateType> updateitems) {
        for ( String key : updateitems.keySet() ) {
            mUpdateItemsIds.put(key, updateitems.get(key) );
            componentDownloadCounter.incrementAndGet();
        }
    }

    public void addItem(@NonNull String id, @NonNull Manifest manifest) {
        Logger.log("Adding item:" + id + " inside " + mItemIds);
        // A manifest is attached only to an id already registered through addItem(id). For any
        // other id the call does nothing.
        if (mItemIds.containsKey(id)) {
            mItemIds.put(id, manifest);
        }
    }

    public boolean contains(@NonNull String id) {
        return  mUpdateItemsIds.containsKey(id) || mItemIds.containsKey(id);
    }

    /**
     * Returns null both for unknown ids and for registered ids that have no manifest yet.
     */
    public Object getManifest(@NonNull String id) {
        return mItemIds.get(id);
    }

    protected void setComponentType(@NonNull String componentType) {
        this.componentType = componentType;
    }

    public void setUpdateType(ChangeManager.UpdateType type) {
        this.mUpdateType = type;
    }

    public HashMap<String, ?> getItems() {
        return mItemIds;
    }

    public HashMap<String, ChangeManager.UpdateType> getUpdateItems() {
        return mUpdateItemsIds;
    }

    /**
     * Counts only ids from addItem, not entries added through addUpdateItems.
     */
    public int getCount() {
        return mItemIds.size();
    }

    public abstract KeyValueMap<?, ?> getItem(String id);

    public abstract void init();

    public abstract void downloadAll();

    public void downloadManifest(String id) {
        downloadManifest(id, false);
    }

    public abstract void downloadManifest(String id, boolean checkUpdate);

    public void download(String id) {
        download(id, false);
    }

    public abstract void download(String id, boolean checkUpdate);

    public abstract boolean isDownloaded(String id);

    public abstract boolean isManifestDownloaded(String id);

    public abstract void updateRegistry(String id, boolean checkUpdate);

    public abstract boolean isUpToDate(String id);

    public abstract void unPackComponent(String id);

    public abstract void resourceDownloaded(String id);


    public void downloadResource(String baseURL, String basePath, String fileName, String id) {

        // Every ".html" in the name is replaced, so "page.html" is saved as "page.raw".
        String destinationFile = fileName.replace(".html", ".raw");

        Logger.log("Downloading resources from  " + baseURL + fileName + " , to location :" + basePath + destinationFile);

        // Source and destination are plain concatenations, so baseURL and basePath must already
        // end with their separators.
        RPCDownloadManager.Request request = new RPCDownloadManager.Request(baseURL + fileName, basePath + destinationFile);
        // The dispatched event carries the component id, and names ending in ".zip" are tagged as
        // ZIP assets.
        AssetDownloadEvent event = new AssetDownloadEvent(id);
        if (fileName.endsWith(".zip")) {
            event.setAssetType(AssetDownloadEvent.Type.ZIP);
        }
        request.setEventToDispatch(event);
        RPCDownloadManager.getDownloadManager().addToQueue(request);
    }


    public final Manifest loadAndGetManifest(String id) {

        Manifest manifest = null;
        Object item = getManifest(id);
        // A cached Manifest is returned without touching disk.
        if (item != null && item instanceof Manifest) {
            manifest = (Manifest) item;
        } else {
            if (componentType.equals(ComponentType.PAGES)) {
                manifest = new Manifest();

                manifest.load(Settings.getPageManifestFilePath(id));

            } else if (componentType.equals(ComponentType.WIDGETS)) {
                manifest = new Manifest();
                manifest.load(Settings.getWidgetManifestFilePath(id));
            } else if (componentType.equals(ComponentType.APP)) {
                manifest = new Manifest();
                // The id "app" selects the permanent app manifest. Any other id reads the staged
                // "temp.manifest.json" in the same base directory.
                if (id.equals(ComponentType.APP)) {
                    Logger.log("CM_ loading app manifest from permanent file");
                    manifest.load(Settings.getAppManifestFilePath());
                } else {
                    Logger.log("CM_ loading app manifest from temporary file");
                    manifest.load(Settings.getAppManifestBasePath() + NEW + "manifest.json");
                }
            }

            // The loaded manifest is cached only if the id was registered earlier. Otherwise it is
            // returned but not kept, and a later call reads the file again. A componentType that
            // matches no branch leaves manifest null.
            if (id != null) {
                addItem(id, manifest);
            }


        }
        return manifest;
    }

    public void checkUpdates(ChangeManager.ModelType updateType) {
        ChangeManager.getInstance().checkUpdates(updateType);
    }

    public boolean isAppUpdating() {

        // Any ChangeManager state other than READY_TO_RUN counts as updating.
        if (ChangeManager.getInstance().getState() != ChangeManager.UPDATE_STATE.READY_TO_RUN) {
            return true;
        } else {
            return false;
        }
    }

    public boolean updateManifest(String id){
        Logger.log("updateManifest getUpdateItems().isEmpty():"+getUpdateItems().isEmpty());
        Logger.log("updateManifest getUpdateItems().UpdateType:"+getUpdateItems().get(id));
        Logger.log("updateManifest getUpdateItems() :"+getUpdateItems());
        if (!getUpdateItems().isEmpty()) {
            // An id absent from the map gives null, which matches neither MAJOR nor MINOR, so the
            // result is false.
            if (getUpdateItems().get(id) == ChangeManager.UpdateType.MAJOR ||
                    getUpdateItems().get(id) == ChangeManager.UpdateType.MINOR) {
                return true;
            }
        }
        return false;
    }

    public boolean isMajorUpdate() {
        // Reads the manager-wide type from setUpdateType, not the per-id map.
        if (mUpdateType != null && mUpdateType == ChangeManager.UpdateType.MAJOR)
            return true;
        return false;
    }

    public boolean isMinorUpdate() {
        if (mUpdateType != null && mUpdateType == ChangeManager.UpdateType.MINOR)
            return true;
        return false;
    }

    public boolean isNoneUpdate() {
        // A null type, meaning setUpdateType was never called, counts as no update.
        if (mUpdateType == null || mUpdateType == ChangeManager.UpdateType.NONE)
            return true;
        return false;
    }

    public boolean updating(String id) {
        // Same test as updateManifest, without the logging.
        if (!getUpdateItems().isEmpty()) {
            if (getUpdateItems().get(id) == ChangeManager.UpdateType.MAJOR ||
                    getUpdateItems().get(id) == ChangeManager.UpdateType.MINOR) {
                return true;
            }
        }

        return false;
    }

    public boolean isMajorUpdate(String id) {
        if (!getUpdateItems().isEmpty()) {
            if (getUpdateItems().get(id) == ChangeManager.UpdateType.MAJOR) {
                return true;
            }
        }

        return false;
    }


    public boolean isMinorUpdate(String id) {
        if (!getUpdateItems().isEmpty()) {
            if (getUpdateItems().get(id) == ChangeManager.UpdateType.MINOR) {
                return true;
            }
        }
        return false;
    }


    public void deleteForSDCard(String id) {
        String path = null;
        // Only pages and widgets resolve a directory, and that whole directory is removed.
        if (componentType.equals(ComponentType.PAGES)) {
            path = Settings.getPageManifestBasePath(id);
        } else if (componentType.equals(ComponentType.WIDGETS)) {
            path = Settings.getWidgetManifestBasePath(id);
        }
        if (FileUtils.isExits(path)) {
            FileUtils.deleteDir(new File(path));
        }
    }

    public void deleteFromDB(BaseModel model) {
        Database.getRPCDbHandler().delete(model);
    }

    public String removeSuffixNew(String id) {
        // "temp.home" gives "home". An id without the prefix is returned unchanged.
        if (id.startsWith(NEW)) {
           return id.substring( NEW.length(),id.length());
        } else {
            return id;
        }
    }

    public boolean renameFolder( String id) {
        return renameFolder(componentType,id);
    }

    public boolean renameFolder(String componentType, String id) {
        boolean isRenamed = true;
        // Stripping the prefix lets callers pass either "home" or "temp.home".
        id = removeSuffixNew(id);

        if (componentType.equals(ComponentType.WIDGETS)) {
            Logger.log("CM_ renaming the updated WIDGETS id:" + id);
            File file = new File(Settings.getWidgetResourcePath(NEW + id));
            Logger.log("CM_ renaming the updated WIDGETS newFile:" + file);
            File oldFile = new File(Settings.getWidgetResourcePath(id));
            Logger.log("CM_ renaming the updated WIDGETS oldFile:" + oldFile);
            Logger.log("CM_ renaming the updated WIDGETS newFile.isExits:" + FileUtils.isExits(file.getPath()));
            // Order matters: the permanent directory is deleted first so the staged one can be
            // renamed into its place. Any staged directory still present afterwards, such as when
            // the rename failed, is then removed.
            if (FileUtils.isExits(file.getPath())) {
                FileUtils.deleteDir(oldFile);
                isRenamed = file.renameTo(new File(oldFile.getParent(), oldFile.getName()));
                Logger.log("CM_ is renamed widget:" + isRenamed);
                if (FileUtils.isExits(Settings.getWidgetResourcePath(NEW + id))) {
                    FileUtils.deleteDir(new File(Settings.getWidgetResourcePath(NEW + id)));
                }
            } else {
                // Without a staged copy nothing is changed and false is returned.
                return false;
            }

        } else if (componentType.equals(ComponentType.PAGES)) {
            Logger.log("CM_ renaming the updated page id:" + id);
            File file = new File(Settings.getPageResourcePath(NEW + id));
            Logger.log("CM_ renaming the updated page newFile:" + file);
            File oldFile = new File(Settings.getPageResourcePath(id));
            Logger.log("CM_ renaming the updated page oldFile:" + oldFile);
            Logger.log("CM_ renaming the updated page newFile.isExits:" + FileUtils.isExits(file.getPath()));
            // Same sequence as for widgets, using page resource paths.
            if (FileUtils.isExits(file.getPath())) {
                FileUtils.deleteDir(oldFile);
                isRenamed = file.renameTo(new File(oldFile.getParent(), oldFile.getName()));
                Logger.log("CM_ is renamed page:" + isRenamed);
                if (FileUtils.isExits(Settings.getPageResourcePath(NEW + id))) {
                    FileUtils.deleteDir(new File(Settings.getPageResourcePath(NEW + id)));
                }
            } else {
                return false;
            }
        } else if (componentType.equals(ComponentType.APP)) {
            Logger.log("Coming here for renaming app ");
            File oldFile = new File(Settings.getAppManifestFilePath());

            File file = new File(Settings.getAppManifestBasePath() + NEW + "manifest.json");

            Logger.log("Coming here for renaming app 222 " + FileUtils.isExits(file.getPath()) + " path : " + file.getPath());

            // For the app only the manifest file is swapped: the old file is deleted and the
            // staged file is renamed to its name.
            if (FileUtils.isExits(file.getPath())) {
                FileUtils.deleteFile(oldFile.getPath());
                isRenamed = file.renameTo(oldFile);
                Logger.log("CM_ is renamed app manifest:" + isRenamed);
            } else {
                return false;
            }
        }


        // A componentType that matches no branch returns the initial true.
        return isRenamed;
    }


    public boolean isErrorInDownloading() {
        return this.errorInDownloading;
    }

    public void setErrorInDownloading(String id) {
        // A single failure marks the whole manager as in error until resetErrorInDownloading runs.
        errorInDownloading = true;
        errorInDownloadIDs.add(id);
    }

    public void resetErrorInDownloading() {
        this.errorInDownloadIDs.clear();
        this.errorInDownloading = false;
    }


    public ArrayList<String> getErrorInDownloadIDs() {
        // Returns the live list, so changes made by callers affect this manager.
        return errorInDownloadIDs;
    }

    public void enqueueResourceToCounter(String assetType) {
        // Starts at 1 and replaces any counter already kept for this asset type.
        enqueuedResourceCounter.put(assetType, new AtomicInteger(1));
    }

    public void enqueueResourceToCounter(String assetType, int count) {
        enqueuedResourceCounter.put(assetType, new AtomicInteger(count));
    }
}
