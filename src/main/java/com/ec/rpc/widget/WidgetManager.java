/*
 * Downloads, unpacks and registers widget components: for each widget it fetches a manifest, then
 * fetches whatever the manifest points to (a zip by relative path or absolute URL, or a list of
 * resource files) and writes a WidgetModel to the database. Download results come back
 * asynchronously through the assetDownloadEvent listener, which routes completed zips to
 * unPackComponent and completed resource files to resourceDownloaded. Shared state is the
 * inherited componentDownloadCounter (widgets still pending), enqueuedResourceCounter (resource
 * files still pending per widget) and failedResourceCounters. Major updates are written under
 * "temp." + id paths and moved into place by renameFolder once complete. Only the Context
 * constructor registers the listener, and notifyDownloaded unregisters it when the last widget
 * finishes.
 */
package com.ec.rpc.widget;

import android.content.Context;

import com.ec.rpc.ComponentManager;
import com.ec.rpc.app.Database;
import com.ec.rpc.component.WidgetModel;
import com.ec.rpc.controller.App;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.io.ZipManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.data.KeyValueMap;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.event.AppLoadEvent;
import com.ec.rpc.event.AssetDownloadEvent;
import com.ec.rpc.event.ComponentDownloadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.page.PageContentType;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.URLUtils;
import com.ec.rpc.version.ChangeManager;

import de.greenrobot.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetManager extends ComponentManager {

    /**
     * Holds each per-widget resource counter that has already reported a failure. AtomicInteger
     * keeps Object identity for equals and hashCode, so membership means this exact counter
     * object, and the synchronized wrapper makes each add atomic.
     */
    private final Set<AtomicInteger> failedResourceCounters = Collections.synchronizedSet(new HashSet<AtomicInteger>());

    /**
     * Handles both whole-widget zips and single resource files, telling them apart only by the
     * destination path carried on the event.
     */
    BackgroundEventListener<AssetDownloadEvent> assetDownloadEvent = new BackgroundEventListener<AssetDownloadEvent>(AssetDownloadEvent.class) {


        @Override
        public void process(final AssetDownloadEvent event) {
            Logger.log("Inside AssetDownloadEvent for widget :: " + event.getDestination() + " , " + event.getDownloadID());
            // Goes on for any id this manager tracks, or for any status other than QUEUED, so
            // QUEUED events for untracked ids are dropped.
            if (WidgetManager.this.contains(event.getDownloadID()) || event.getStatus() != DownloadState.QUEUED) {

                Logger.log("Widget downloaded : " + event.getDownloadID() + " , " + event.getStatus() + " , " + event.getAssetType());


                // Destinations outside the widgets base path are ignored. Inside it, a destination
                // under the widget's resource folder (or its "temp." twin) is one resource file,
                // and anything else is the widget's main zip.
                if (event.getDestination() != null && event.getDestination().contains(Settings.getWidgetsLocalBasePath())) {
                    if (event.getDestination().contains(Settings.getResourceBasePath(componentType, event.getDownloadID()))
                            || event.getDestination().contains(Settings.getResourceBasePath(componentType, "temp." + event.getDownloadID()))) {
                        Logger.log("Widget Resource downloaded to location :: " + event.getDestination() + " , " + event.getStatus());
                        if (event.getStatus() == DownloadState.COMPLETED) {
                            if (event.getAssetType() == AssetDownloadEvent.Type.ZIP) {

                                ZipManager zip = new ZipManager();

                                // On a major update where resources already exist, the zip is
                                // unpacked into the "temp." folder so the live resources stay
                                // untouched until renameFolder.
                                if (isMajorUpdate(event.getDownloadID()) && FileUtils.isExits(Settings.getWidgetResourcePath(event.getDownloadID()))) {
                                    zip.unZipNDelete(event.getDestination(), Settings.getResourceBasePath(componentType, "temp." + event.getDownloadID()));
                                } else {
                                    zip.unZipNDelete(event.getDestination(), Settings.getResourceBasePath(componentType, event.getDownloadID()));
                                }
                            }

                            // Every completed resource, zipped or not, counts down this widget's
                            // pending-resource counter.
                            resourceDownloaded(event.getDownloadID());

                        } else if (event.getStatus() == DownloadState.FAILED) {

                            Logger.log("Failed to download widget resource " + event.getDownloadID() + " reason :" + event.getMessage());
                            Logger.log("Rolling back to old");
                            if (!isAppUpdating()) {
                            }
                            // The first failure of a widget's resources goes through notifyDownloaded,
                            // so the pending-widget count drops once and the final result becomes FAILED.
                            AtomicInteger failedCounter = enqueuedResourceCounter.get(removeSuffixNew(event.getDownloadID()));
                            // Set.add returns true only the first time a given counter object is
                            // added, so later failures of the same widget skip notifyDownloaded.
                            // When no counter exists for the id, every failure notifies.
                            if (failedCounter == null || failedResourceCounters.add(failedCounter)) {
                                notifyDownloaded(true, event.getDownloadID());
                            }
                        }

                    } else {

                        if (event.getAssetType() == AssetDownloadEvent.Type.ZIP) {
                            if (event.getStatus() == DownloadState.COMPLETED) {

                                Logger.log("Calling unpack component : " + event.getDownloadID());

                                // A completed main zip is unpacked, and unPackComponent then
                                // either starts the resource blocks or finishes the widget.
                                unPackComponent(event.getDownloadID());

                            } else if (event.getStatus() == DownloadState.FAILED) {

                                Logger.log("Failed to download widget " + event.getDownloadID() + " reason :" + event.getMessage());
                                Logger.log("Rolling back to old");
                                if (!isAppUpdating()) {
                                }
                                // A failed main zip marks the widget as finished with an error, so
                                // the final ALL_WIDGETS result becomes FAILED.
                                notifyDownloaded(true, event.getDownloadID());
                            }
                        }
                    }
                }
            }

        }
    };

    /**
     * This constructor registers no listener, so download events are not handled for an instance
     * built this way.
     */
    public WidgetManager() {
        super();
        setComponentType("widgets");
    }

    public WidgetManager(Context c) {
        mContext = c;
        // The listener stays registered until unregister, which notifyDownloaded calls once no
        // widgets remain pending.
        if (!AppEventDispatcher.isListening(assetDownloadEvent)) {
            AppEventDispatcher.listen(assetDownloadEvent);
        }
        setComponentType("widgets");
    }

    @Override
    public void init() {


    }

    public void unregister() {
        AppEventDispatcher.ignore(assetDownloadEvent);
    }

    @Override
    public boolean isUpToDate(String id) {
        return false;
    }

    @Override
    public KeyValueMap<?, ?> getItem(String id) {
        return null;
    }

    @Override
    public void downloadManifest(final String id,final boolean isForceDownload) {

        if (!isManifestDownloaded(id) || isForceDownload || updateManifest(id)) {
            Logger.log("WidgetManager Downloading manifest:" + id);



            RPCRestManager.getRestManager().get(Settings.getWidgetManifestURL(id), new RPCRestCallback<String>() {
                @Override
                public void onSuccess(String response) {

                    // On a major update the new manifest goes to the "temp." folder, so the
                    // current manifest stays in place until renameFolder.
                    if (isMajorUpdate(id)) {
                        FileUtils.writeFile(response, Settings.getWidgetManifestBasePath("temp." + id), "manifest.json");
                    } else {
                        FileUtils.writeFile(response, Settings.getWidgetManifestBasePath(id), "manifest.json");
                    }

                    Manifest mManifest;
                    if (isMajorUpdate(id)) {
                        mManifest = loadAndGetManifest("temp." + id);
                    } else {
                        mManifest = loadAndGetManifest(id);

                    }

                    // Native content has nothing to fetch, so it is registered and counted as
                    // finished at once; other content goes on to download its resources.
                    if (mManifest.getContentType() != PageContentType.NATIVE_CONTENT) {
                        Logger.log("Downloading widget:" + mManifest.getId());
                        //check if the resourse is downloaded
                        download(mManifest.getId(), isForceDownload);
                    } else {
                        updateRegistry(mManifest.getId(), false);
                        notifyDownloaded(false, mManifest.getId());
                    }

                }

                @Override
                public void onError(int code, String error) {
                    Logger.log("Error in downloading widget manifest :" + code + "," + error);
                    Logger.log("Rolling back to old :");

                    // A failed manifest request counts this widget as finished with an error.
                    notifyDownloaded(true, id);

                }

                @Override
                public Class<?> getReturnType() {
                    return String.class;
                }
            });


        }

    }

    @Override
    public void downloadAll() {
    	Logger.log("Inside downloadAll " + getItems() + " , " + getItems().size());
        // With no items, the counter is set to 0 and notifyDownloaded lowers it to -1. That is not
        // above zero, so with no error flagged the ALL_WIDGETS COMPLETED event is sent.
        if (getItems().size() == 0) {
			Logger.log("WidgetManager isWidgetDownloaded / Native page");
			componentDownloadCounter.set(0);
			notifyDownloaded(false, null);
		} else {
			for (final String id : getItems().keySet()) {
				// The already-present manifest is read from the non-"temp." path here, whatever
				// the update type.
				if (isManifestDownloaded(id)) {

                    Logger.log("WidgetManager manifest already downloaded for widget:" + id);
                    Manifest mManifest = loadAndGetManifest(id);
                    if (mManifest.getContentType() != PageContentType.NATIVE_CONTENT) {
                        download(id);
                    } else {
                        updateRegistry(id, false);
                        notifyDownloaded(false, id);
                    }
                } else {
                    Logger.log("Downloading manifest..");
                    downloadManifest(id);
                }
            }
        }

    }

    @Override
    public void download(final String id, boolean isForceDownload) {
        // An already-downloaded widget is registered and counted as finished without fetching,
        // unless forced.
        if (isDownloaded(id) && !isForceDownload) {
            updateRegistry(id, false);
            notifyDownloaded(false, id);

        } else {
            // Without a manifest, the manifest is fetched first, and its success callback calls
            // download again.
            if (!isManifestDownloaded(id)) {
                downloadManifest(id);
            } else {
                final Manifest mManifest;
                if (isMajorUpdate(id)) {
                    mManifest = loadAndGetManifest("temp." + id);
                } else {
                    mManifest = loadAndGetManifest(id);
                }

                // The first of these forms present wins: resourcePath (relative to the base URL),
                // resourceUrl (absolute), then the resources blocks. With none of them the widget
                // is finished at once.
                if (mManifest.getResourcePath() != null) {
                    final String path = mManifest.getResourcePath();

                    // The path is appended to Settings.getBaseUrl() unchanged, with no separator
                    // added.
                    final String url = Settings.getBaseUrl() + path;
					Logger.log("WidgetManager Downloading widget:" + id
							+ " url:" + mManifest.getResourcePath());
                    Logger.log("WidgetManager widget path:"
                            + Settings.getWidgetResourcePath(mManifest.getId(), URLUtils.getFileNameFromUrl(path)));

                    final RPCDownloadManager.Request request;
                    // The "temp." destination is used only when the update is major and the
                    // widget's resource folder already exists; a first install writes straight to
                    // the live folder.
                    if (isMajorUpdate(id) && FileUtils.isExits(Settings.getWidgetResourcePath(id))) {
                        request = new RPCDownloadManager.Request(url, Settings.getWidgetResourcePath("temp." + id, URLUtils.getFileNameFromUrl(path)));

                    } else {
                        request = new RPCDownloadManager.Request(url, Settings.getWidgetResourcePath(id, URLUtils.getFileNameFromUrl(path)));

                    }
                    // The event carries the widget id back to the assetDownloadEvent listener when
                    // the download ends, and the ZIP type makes the listener unpack it.
                    final AssetDownloadEvent event = new AssetDownloadEvent(id);
                    event.setAssetType(AssetDownloadEvent.Type.ZIP);
                    request.setEventToDispatch(event);

                    RPCDownloadManager.getDownloadManager().addToQueue(request);

                } else if (mManifest.getResourceUrl() != null) {
                    final String url = mManifest.getResourceUrl();
                    Logger.log("WidgetManager Downloading widget:" + id
                            + " url:" + mManifest.getResourceUrl());
                    Logger.log("WidgetManager widget path:"
                            + Settings.getWidgetResourcePath(mManifest.getId(), URLUtils.getFileNameFromUrl(mManifest.getResourceUrl())));

                    final RPCDownloadManager.Request request;
                    if (isMajorUpdate(id) && FileUtils.isExits(Settings.getWidgetResourcePath(id))) {
                        request = new RPCDownloadManager.Request(url, Settings.getWidgetResourcePath("temp." + id, URLUtils.getFileNameFromUrl(mManifest.getResourceUrl())));

                    } else {
                        request = new RPCDownloadManager.Request(url, Settings.getWidgetResourcePath(id, URLUtils.getFileNameFromUrl(mManifest.getResourceUrl())));

                    }
                    final AssetDownloadEvent event = new AssetDownloadEvent(id);
                    event.setAssetType(AssetDownloadEvent.Type.ZIP);
                    request.setEventToDispatch(event);

                    RPCDownloadManager.getDownloadManager().addToQueue(request);

                } else if (mManifest.getResources() != null && mManifest.getResources().length() > 0) {

                    if (isMajorUpdate(id) && FileUtils.isExits(Settings.getWidgetResourcePath(id))) {
                        updateResourceBlocks("temp." + id);
                    } else {
                        downloadResourceBlocks(id);
                    }
                } else {
                    // With nothing to download, a major update only needs its "temp." folder moved
                    // into place before registering.
                    if (isMajorUpdate(id)) {
                        renameFolder(id);
                    }
                    updateRegistry(id, true);
                    notifyDownloaded(false, id);
                }
            }
        }
    }

    @Override
    public boolean isDownloaded(String id) {

        // Counts as downloaded when the manifest folder holds more than one file. For example, a
        // folder with only manifest.json gives a count of 1 and returns false.
        if (FileUtils.getFileCount(Settings.getWidgetManifestBasePath(id)) > 1) {
            return true;

        }
        return false;
    }

    @Override
    public void updateRegistry(final String id, final boolean isRendered) {
        // The registry entry is built from the manifest at the id returned by removeSuffixNew. The
        // row is inserted if absent and updated otherwise, so repeated calls never duplicate it.
        final String s = removeSuffixNew(id);
        Logger.log("updateRegistry id:" + s + " , " + isRendered);
        Manifest mManifest = loadAndGetManifest(s);

        WidgetModel widgetModel = new WidgetModel(mManifest.getId(), mManifest.getContentType().toString(), mManifest.getVersion());

        if (!Database.getRPCDbHandler().isExist(widgetModel)) {
            Database.getRPCDbHandler().insert(widgetModel);
        } else {
            Database.getRPCDbHandler().update(widgetModel);
        }

    }

    @Override
    public boolean isManifestDownloaded(String id) {
        if (FileUtils.isExits(Settings.getWidgetManifestFilePath(id))) {
            return true;
        }
        return false;
    }

    /**
     * Each call accounts for one finished widget. While the decremented counter is above zero, a
     * per-widget event is sent, plus a 75 progress event when no app update is running. At zero or
     * below, the run ends: COMPLETED if no error was flagged, otherwise FAILED. For example, with
     * the counter at 2, the first call leaves 1 and sends a WIDGET event, and the second leaves 0
     * and sends ALL_WIDGETS.
     */
    private void notifyDownloaded(boolean hasError, String id) {

        Logger.log("Inside notifyDownloaded :" + hasError + " for id:" + id);
        if (hasError) {
            Logger.log("Error in download widget:" + id);
            setErrorInDownloading(id);
        }

        if (componentDownloadCounter.decrementAndGet() > 0) {
            if (!isAppUpdating()) {
                AppEventDispatcher.notify(new AppLoadEvent(AppLoadEvent.Status.STARTED, 75));
            }
            AppEventDispatcher.notify(new ComponentDownloadEvent(ComponentDownloadEvent.Type.WIDGET, hasError ? DownloadState.FAILED : DownloadState.COMPLETED, id));
        } else if (componentDownloadCounter.get() <= 0 && !isErrorInDownloading()) {
            Logger.log("WidgetManager  Notifying component downloaded..:" + isAppUpdating());

            // During an app update, both ChangeManager states are set in this order before the
            // completion event.
            if (isAppUpdating()) {
            	ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.WIDGET_IS_DOWNLOADED);
            	ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.WIDGET_IS_UPDATED);
            }

            // Both ending branches stop listening and clear the update items, so a later run
            // starts from an empty update list.
            unregister();
            getUpdateItems().clear();
            AppEventDispatcher.notify(new ComponentDownloadEvent(ComponentDownloadEvent.Type.ALL_WIDGETS, DownloadState.COMPLETED));
        } else {

            unregister();
            getUpdateItems().clear();
            AppEventDispatcher.notify(new ComponentDownloadEvent(ComponentDownloadEvent.Type.ALL_WIDGETS, DownloadState.FAILED));
        }
    }

    /**
     * Gathers every widget id referenced by the page manifests present on disk, then deletes the
     * files and database rows of stored widgets not in that list. A page whose manifest file is
     * absent contributes no ids, so widgets used only by it are removed. Widget entries without an
     * "id" are skipped.
     */
    public void removeUnusedWidgetsData() {
        ArrayList<String> allWidgets = new ArrayList<>();
        List<WidgetModel> widgetModels = Database.getRPCDbHandler().getList(WidgetModel.class);

        ArrayList<String> pages = App.getManifest().getPages();
        for (String pageid : pages) {
            Manifest mManifest = new Manifest();
            if (FileUtils.isExits(Settings.getPageManifestFilePath(pageid))) {
                mManifest.load(Settings.getPageManifestFilePath(pageid));


                //Loading widgets on page
                ArrayList<JSONObject> widgets = mManifest.getWidgets();
                if (widgets != null) {
                    for (JSONObject object : widgets) {
                        try {
                            String widgetId = object.getString("id");
                            allWidgets.add(widgetId);

                        } catch (JSONException e) {
                        }
                    }
                }
            }

        }

        for (WidgetModel widgetModel : widgetModels) {
            Logger.log("CM_ Widget list : " + allWidgets);
            if (!allWidgets.contains(widgetModel.getId())) {
                Logger.log("CM_ Removing unused widget : " + widgetModel.getId());
                deleteForSDCard(widgetModel.getId());
                deleteFromDB(widgetModel);
            }
        }
    }

    @Override
    public void unPackComponent(String id) {
        Logger.log("Inside unPackComponent::" + id);
        Manifest mManifest;
        if (isMajorUpdate(id)) {
            mManifest = loadAndGetManifest("temp." + id);
        } else {
            mManifest = loadAndGetManifest(id);

        }

        // A resourceUrl zip, already downloaded, is unpacked into the manifest folder ("temp." on
        // a major update with existing resources) and its archive deleted.
        if (mManifest.getResourceUrl() != null) {
            ZipManager zip = new ZipManager();
            if (isMajorUpdate(id) && FileUtils.isExits(Settings.getWidgetResourcePath(id))) {
                zip.unZipNDelete(Settings.getWidgetResourcePath("temp." + id, URLUtils.getFileNameFromUrl(mManifest.getResourceUrl())), Settings.getWidgetManifestBasePath("temp." + id));
            } else {
                zip.unZipNDelete(Settings.getWidgetResourcePath(id, URLUtils.getFileNameFromUrl(mManifest.getResourceUrl())), Settings.getWidgetManifestBasePath(id));
            }
        }

        // After any unpacking, the resource blocks are fetched if present; otherwise the widget is
        // finished here.
        if (mManifest.getResources() != null && mManifest.getResources().length() > 0) {

            Logger.log("WidgetManager updating resource block");
            if (isMajorUpdate(id) && FileUtils.isExits(Settings.getWidgetResourcePath(id))) {
                updateResourceBlocks("temp." + id);
            } else {
                downloadResourceBlocks(id);
            }
        } else {
            Logger.log("WidgetManager Updating registry..");
            if (isMajorUpdate(id)) {
                renameFolder(id);
            }
            updateRegistry(id, true);
            notifyDownloaded(false, id);
        }

    }

    /**
     * Walks the keys of the manifest's resources object and downloads the entries of the first key
     * whose value is a non-empty array, then stops. Keys holding non-arrays are skipped. Files go
     * to the widget's resource folder for that key, and each completion counts down the widget's
     * counter.
     */
    public void downloadResourceBlocks(final String id) {

        Logger.log("updating resource for " + id);
        final Manifest mManifest;
        if (isMajorUpdate(id)) {
            mManifest = loadAndGetManifest("temp." + id);
        } else {
            mManifest = loadAndGetManifest(id);

        }

        final JSONObject resource = mManifest.getResources();

        if (resource != null) {

            for (Iterator<?> iter = resource.keys(); iter.hasNext(); ) {
                final String key = (String) iter.next();
                try {

                    if (resource.get(key) instanceof JSONArray) {
                        JSONArray tokens = (JSONArray) resource.get(key);

                        // The counter is set to the entry count before any download is queued,
                        // because resourceDownloaded reads it. Skipped entries also count down, so
                        // it can still reach zero.
                        enqueuedResourceCounter.put(mManifest.getId(), new AtomicInteger(tokens.length()));

                        for (int i = 0; i < tokens.length(); i++) {
                            String path = (String) tokens.get(i);
                            final String localPath = Settings.getResourceBasePath(componentType, mManifest.getId(), key);
                            String fileName;
                            // entries starting with "~" are served from the component's resource server path
                            if ((path.indexOf("~", 0) == 0)) {
                                // Drops the first two characters and any "#" suffix. For example,
                                // "~/img/a.png#v2" becomes "img/a.png", and the download URL is
                                // replaced by the resource server path for this widget's version
                                // and key.
                                fileName = path.substring(2, path.length());
                                if (fileName.contains("#")) {
                                    fileName = StringUtils.fastSplit(fileName, '#')[0];
                                }
                                path = Settings.getResourceServerPath(componentType, mManifest.getId(),
                                        mManifest.getVersion(), key);
                            } else {
                                fileName = URLUtils.getFileNameFromUrl(path);
                            }
                            // Entries that would resolve outside the widget's resource folder are
                            // not downloaded but still counted as done, so the widget can still
                            // finish.
                            if (!isInsideFolder(localPath, fileName)) {
                                Logger.log("Skipping resource outside widget folder: " + fileName);
                                resourceDownloaded(mManifest.getId());
                                continue;
                            }
                            downloadResource(path, localPath, fileName, mManifest.getId());
                        }
                        // Only the first non-empty array is processed; an empty array leaves its
                        // counter at 0 and moves on to the next key.
                        if (tokens.length() > 0) {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }

            }
        }
    }

    /**
     * Works like downloadResourceBlocks, but the id passed in already carries the "temp." prefix.
     * Files therefore land in the "temp." folder, while counting and completion use the id
     * returned by removeSuffixNew.
     */
    public void updateResourceBlocks(String id) {

        Logger.log("updating resource for " + id);
        final Manifest mManifest = loadAndGetManifest(id);

        final JSONObject resource = mManifest.getResources();

        if (resource != null) {

            for (Iterator<?> iter = resource.keys(); iter.hasNext(); ) {
                final String key = (String) iter.next();
                try {

                    if (resource.get(key) instanceof JSONArray) {
                        JSONArray tokens = (JSONArray) resource.get(key);

                        enqueuedResourceCounter.put(mManifest.getId(), new AtomicInteger(tokens.length()));

                        for (int i = 0; i < tokens.length(); i++) {
                            String path = (String) tokens.get(i);
                            final String localPath = Settings.getResourceBasePath(componentType, id, key);
                            String fileName;
                            // entries starting with "~" are served from the component's resource server path
                            if ((path.indexOf("~", 0) == 0)) {
                                fileName = path.substring(2, path.length());
                                if (fileName.contains("#")) {
                                    fileName = StringUtils.fastSplit(fileName, '#')[0];
                                }

                                path = Settings.getResourceServerPath(componentType, mManifest.getId(),
                                        mManifest.getVersion(), key);
                            } else {
                                fileName = URLUtils.getFileNameFromUrl(path);
                            }
                            if (!isInsideFolder(localPath, fileName)) {
                                Logger.log("Skipping resource outside widget folder: " + fileName);
                                resourceDownloaded(removeSuffixNew(id));
                                continue;
                            }
                            downloadResource(path, localPath, fileName, removeSuffixNew(id));
                        }
                        if (tokens.length() > 0) {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }

            }
        }
    }

    /**
     * Canonicalizes both paths so ".." and links are resolved, then checks the target begins with
     * the base plus a trailing separator. For example, base /w/res with "../x" resolves to /w/x
     * and is rejected, and the separator stops /w/res from matching /w/resources/x. A null file
     * name or an IOException gives false.
     */
    private static boolean isInsideFolder(String baseFolder, String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            File base = new File(baseFolder == null ? "" : baseFolder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Counts one resource file as finished. When the widget's counter reaches zero, the widget is
     * registered, its "temp." folder is moved into place on a major update, and the widget is
     * reported finished.
     */
    @Override
    public void resourceDownloaded(String id) {
        Logger.log("WidgetManager " + id);
        String s = removeSuffixNew(id);
        AtomicInteger counter = enqueuedResourceCounter.get(s);
        if (counter.decrementAndGet() <= 0) {
            updateRegistry(s, false);
            if (isMajorUpdate(s)) {
                renameFolder(s);
            }
            notifyDownloaded(false, s);
        }
    }

    /**
     * Marks the change state as downloading, then starts a manifest fetch for each update item:
     * MAJOR and NONE items are forced, while MINOR items use the unforced call. Items of any other
     * type are skipped.
     */
    public void updateWidgets() {
    	ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.WIDGET_IS_DOWNLOADING);
		Logger.log("CM_ getUpdateItems():" + getUpdateItems());
		for (String id : getUpdateItems().keySet()) {
			if (getUpdateItems().get(id) == ChangeManager.UpdateType.MAJOR
					|| getUpdateItems().get(id) == ChangeManager.UpdateType.NONE) {

                // Records the item's update type just before its download starts.
                setUpdateType(getUpdateItems().get(id));

                //Forcestart download
				downloadManifest(id, true);

            } else if (getUpdateItems().get(id) == ChangeManager.UpdateType.MINOR) {


                setUpdateType(getUpdateItems().get(id));
				downloadManifest(id);


			}
		}

	}

}
