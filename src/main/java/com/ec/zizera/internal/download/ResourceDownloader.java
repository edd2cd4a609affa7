/*
 * Serves one resource given by a URL or relative name. get and download fetch a file into the
 * asset store and return its local path. getContent returns the file's text from cache or network.
 * remove deletes the local copy together with linked folders, its database folder and search rows.
 * Relative names get the configured asset base URL prefixed before any network fetch. Fetches go
 * through the shared REST manager, which writes to the target path and reports through a
 * ZRestCallback that forwards to the caller's IServiceCallBack.
 */
package com.ec.zizera.internal.download;

import android.support.annotation.NonNull;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.db.SearchDbHandler;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.notification.NotificationManager;
import com.ec.zizera.notification.parsing.PublicationNotification;
import com.ec.zizera.publications.PublicationDownloaderHelper;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;
import com.ec.zizera.util.Utils;

import de.greenrobot.common.StringUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for handling all the resource request from client
 * like download,get,remove.
 */

class ResourceDownloader implements Resource {

    /**
     * Option key whose value is a relative path under the pictures directory.
     */
    final String DOWNLOAD_AS = "downloadAs";
    /**
     * Set by the two-argument constructor; only getContent reads it, while download uses its own
     * parameter.
     */
    JSONObject options;
    /**
     * Overwritten with the prefixed absolute URL when downloadAssets or getContent fetches a
     * relative name, so later calls on the same instance see the prefixed value.
     */
    String url;

    public ResourceDownloader(String name) {
        this.url = name;
    }

    public ResourceDownloader(String name, JSONObject options) {
        this.url = name;
        this.options = options;
    }

    @Override
    public void get(IServiceCallBack callback) {
        Logger.log("ResourceDownloader: get " + url);
        try {

            // The cache file is named from the encoded URL. If it exists, its path is returned at
            // once; otherwise the file is fetched to that path.
            String assetName = URLUtils.getEncodedFileNameFromUrl(url);
            String cacheAssetPath = Settings.getAssetPath(assetName);

            if (cacheAssetPath != null && FileUtils.isExits(cacheAssetPath)) {
                String imagepath = Utils.getStringInJSFormat(cacheAssetPath);
                Logger.log("ZizeraRES: imagepath from cache:: " + imagepath);
                callback.setData(imagepath);
            } else {
                downloadAssets(cacheAssetPath, callback);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void download(JSONObject options,IServiceCallBack callback) {

        Logger.log("ResourceDownloader ZizeraRES: asset to download " + url);
        try {
            String relativePath=null;
            if (options != null && options.has(DOWNLOAD_AS)) {
                relativePath = options.getString(DOWNLOAD_AS);
            }
            String assetName = URLUtils.getEncodedFileNameFromUrl(url);
            // Only an explicit downloadAs option sends the file into the pictures directory;
            // otherwise it goes to the asset path for the encoded file name.
            String assetPath = (relativePath)!=null ? FileManager.getPicturesDirectoryPath(relativePath) : Settings.getAssetPath(assetName);
            downloadAssets(assetPath, callback);
        } catch (Exception e) {
            // On any exception the error is only logged and the callback is not called.
            Logger.error("ResourceDownloader download:" + e);
        }
    }

    private void downloadAssets(final String assetPath, final IServiceCallBack callback) {
        Logger.log("ResourceDownloader downloadAssets " + url);
        // A name that URLUtils.isHttp rejects is treated as relative and prefixed with the asset
        // base URL when one is set, e.g. "img/a.png" becomes the base followed by "img/a.png".
        if (!URLUtils.isHttp(url)) {
            url = (AppConfig.ASSET_BASE_URL != null) ? (AppConfig.ASSET_BASE_URL + url) : url;
        }
        // The REST manager stores the body at assetPath. On success the caller gets that local
        // path in JS string form, not the Boolean result.
        ZizeraRestManager.getRestManager().get(url, assetPath, new ZRestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                String imagepath = Utils.getStringInJSFormat(assetPath);
                Logger.log("ZizeraRES: imagepath after download :: " + imagepath);
                callback.setData(imagepath);
            }

            @Override
            public void onError(int statuscode, String error) {
                callback.onError(statuscode, error);
            }

            @Override
            public Class<?> getReturnType() {
                return Boolean.class;
            }
        });
    }

    @Override
    public void getContent(final IServiceCallBack callback) {
        Logger.log("ZizeraRES: Inside getContent " + url);
        final String contentType = URLUtils.getContentType(url);
        String assetPath;
        // Remote URLs map to a cache file named from the encoded URL, placed under
        // targetRelativePath when the options give one. A relative name is used as the asset path
        // directly.
        if (URLUtils.isHttp(url)) {
            String targetRelativePath=null;
            if (options!=null) {
                try {
                    // A missing targetRelativePath key throws JSONException, which is swallowed so
                    // the default asset path is used.
                    targetRelativePath=options.getString("targetRelativePath");
                } catch (JSONException e) {
                }
            }
            assetPath =(targetRelativePath!=null) ? Settings.getAssetPath(targetRelativePath,URLUtils.getEncodedFileNameFromUrl(url))
                                           : Settings.getAssetPath(URLUtils.getEncodedFileNameFromUrl(url));
        } else {
            assetPath = Settings.getAssetPath(url);
        }
        String response = null;
        // A corrupted cache file is logged and leaves response null, which forces a network fetch
        // below.
        if (assetPath != null && FileUtils.isExits(assetPath)) {
            try {
                response = FileUtils.readFile(assetPath);
                Logger.log("Response: from cache" + response);
                Logger.log("Content type: from cache " + URLUtils.getContentType(url));
            } catch (ZFileCorruptedException e) {
                Logger.error(e);
            }
        }

        // Cached text is served in streaming mode whenever it was read, and in non-streaming mode
        // only when the network is unavailable. Every other case, including non-streaming with a
        // network, refetches.
        if ((assetPath != null && FileUtils.isExits(assetPath) && AppConfig.isStreaming && response != null) ||
                (!AppConfig.isStreaming && !NetworkManager.isNetworkAvailable() && response != null)) {
            sendResponse(contentType, response, callback);
        } else {

            if (!URLUtils.isHttp(url)) {
                // A leading slash is dropped before prefixing, e.g. "/data/a.json" becomes the
                // base followed by "data/a.json".
                url = (url.startsWith("/")) ? url.substring(1) : url;
                url = AppConfig.ASSET_BASE_URL + url;
            }

            Logger.log("ZizeraRES: Inside getContent " + url + " " + assetPath);
            // The fetched text is written to assetPath and handed to the caller, refreshing the
            // cache for later calls.
            ZizeraRestManager.getRestManager().get(url, assetPath, new ZRestCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    Logger.log("Response:" + response);
                    Logger.log("Content type:" + URLUtils.getContentType(url));
                    sendResponse(contentType, response, callback);
                }

                @Override
                public void onError(int statuscode, String error) {
                    callback.onError(statuscode, error);
                }

                @Override
                public Class<?> getReturnType() {
                    return String.class;
                }
            });
        }
    }

    /**
     * Only the text reaches the callback.
     */
    private void sendResponse(String contentType, String response, IServiceCallBack callback) {
        callback.setData(response);
    }

    @Override
    public void remove(IServiceCallBack callback) {
        Logger.log("Resource: got request to remove " + url);
        // The URL doubles as a relative asset name here and as the key for folder links and the
        // database path below.
        String assetPath = Settings.getAssetPath(url);
        Logger.log("Resource: asset path in phone " + assetPath);

        // Publication paths stop their download, and page paths drop their search rows, before
        // anything on disk is deleted.
        stopIfDownloading(url);
        removeSearchData(url);

        File f = new File(assetPath);
        if (f.exists()) {
            if (f.isDirectory()) {
                // When a folder is deleted, first remove its links to any other folder
                JSONArray linkedFolders = Database.getFileAssociationDbHandler().getLinkedFolder(url);
                Logger.log("Res linkedFolders " + linkedFolders);
                // Each folder linked from this one is unlinked and deleted once nothing else links
                // to it. Entries that cannot be read as strings are skipped.
                for (int i = 0; i < linkedFolders.length(); i++) {
                    try {
                        removeAssociation(url, linkedFolders.getString(i));
                    } catch (JSONException e) {
                    }
                }

                FileUtils.deleteDir(f);
                // The association row goes only after the folder itself is deleted.
                Database.getFileAssociationDbHandler().delete(url);

                // A database directory kept under the same name is removed as well.
                File dbFileDir = new File(Settings.getDataBasePath(url));
                Logger.log("Resource : dbFile = " + dbFileDir);
                if (dbFileDir.exists() && dbFileDir.isDirectory()) {
                    FileUtils.deleteDir(dbFileDir);
                }
            } else {
                FileUtils.deleteFile(assetPath);
            }
            // Reports true when something existed at the path and was deleted, false when nothing
            // was there.
            callback.setData(true);
        } else {
            callback.setData(false);
        }
    }

    @Override
    public void setExpiry(JSONObject data, DefaultServiceCallback defaultServiceCallback) {
        // Files a notification keyed by the URL, carrying the data as text. The callback is not
        // called.
        NotificationManager.getInstance().addNotification(new PublicationNotification(url, data.toString()));
    }

    /**
     * Drops the link from linkedFromId to id, then deletes linkedFromId's folder and association
     * row once it has no links left. A target that is missing or is a plain file is left alone.
     */
    private void removeAssociation(String id, String linkedFromId) {
        Logger.log("Resource: removing association between " + id + " and " + linkedFromId);
        String assetPathLinkedFromId = Settings.getAssetPath(linkedFromId);
        File LinkFromIdDir = new File(assetPathLinkedFromId);
        if (LinkFromIdDir.exists()) {
            if (LinkFromIdDir.isDirectory()) {
                Database.getFileAssociationDbHandler().removeLink(linkedFromId, id);
                JSONArray linkedFolders = Database.getFileAssociationDbHandler().getLinkedFolder(linkedFromId);
                Logger.log("Res linkedFolders associated to " + linkedFromId + " is " + linkedFolders);
                if (linkedFolders.length() == 0 || linkedFolders == null) {
                    Logger.log("Resource: now there is no association so remove the folder " + linkedFromId);
                    FileUtils.deleteDir(LinkFromIdDir);
                    Database.getFileAssociationDbHandler().delete(linkedFromId);
                }
            }
        }
    }

    /**
     * "/publications/{id}" or "/publications/{id}/pages" stops the download of publication {id}.
     */
    private void stopIfDownloading(@NonNull String searchName) {
        // Example: "/publications/42" splits into "", "publications" and "42", so the length is 3
        // and data[2] is the id. "/publications/42/pages" has length 4 and ends in "pages".
        String[] data = StringUtils.fastSplit(searchName, '/');
        if (searchName.contains("publications/") && (data.length == 3 || (data.length == 4 && data[3].trim().equals("pages")))
                && data[2].trim().length() > 0) {
            Logger.log("Resource : trying to stop downloading of " + data[2].trim());
            PublicationDownloaderHelper.stopDownload(data[2].trim());
        }
    }

    /**
     * "/publications/{id}/pages/{page}" drops the page's rows from the publication's search index.
     */
    private void removeSearchData(@NonNull String searchName) {
        // Example: "/publications/42/pages/7" splits into five parts. Rows whose pageid is 7 are
        // removed from both full-text tables of publication 42's search database.
        String[] data = StringUtils.fastSplit(searchName, '/');
        if (searchName.contains("publications/") && data.length == 5 && data[3].trim().equals("pages")
                && data[4].trim().length() > 0 && data[2].trim().length() > 0) {
            SearchDbHandler searchDbHandler = Database.getSearchDbHandler("publications", data[2].trim());
            JSONObject where = new JSONObject();
            try {
                where.put("where", new JSONObject().put("pageid", data[4].trim()));
            } catch (JSONException e) {
            }
            searchDbHandler.remove("fts_contentsearch", where);
            searchDbHandler.remove("fts_suggestions", where);
        }
    }

}
