/*
 * Turns one page's JSON into a list of files to fetch and tracks them in the publication's shared
 * UrlQueue. add() builds each item's URL (base URL plus item) and local asset path, then records
 * the pair and queues the URL unless this instance or the queue already holds it. download() walks
 * only what add() recorded, so add() must run first. Each missing file is fetched, content.json
 * files are passed to the search index, and a ZException is thrown if any URL failed. cancel() and
 * getStatus() read the failure set and the queue. Parcelling keeps only the page model and
 * publication id, so the URL map and failure set start empty after unparcelling.
 */
package com.ec.zizera.publications;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.internal.search.ZizeraSearchManager;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * The {@link PublicationPageDownloader} has the responsibility of adding page urls to the publication url queue,
 * downloading them and making sure all requests have been successfully handled.
 * </p>
 */

class PublicationPageDownloader implements PublicationDownloader {
    private static final String TAG = "DownloadPageJob :";
    /**
     * Download URL mapped to its destination path. add() fills it and download() iterates it; it
     * is not parcelled.
     */
    HashMap<String, String> urlPathMap = new HashMap<String, String>();
    /**
     * URLs whose latest attempt failed. A URL leaves this set when a later attempt succeeds or its
     * file is found on disk. cancel() reads it.
     */
    Set<String> urlsFailed = new HashSet<String>();
    PublicationPageModel pageModel;
    String pubId = null;
    private Network.HttpResponse httpResponse = null;

    /**
     * <p>
     * Default constructor to initialize
     * </p>
     *
     * @param data     Page json data containing the page items
     * @param baseUrl  Base URL of publication
     * @param parentID Publication ID
     */
    public PublicationPageDownloader(JSONObject data, String baseUrl, String parentID) {
        pageModel = new PublicationPageModel(data, baseUrl, parentID);
        // Publication that owns this page's parent. It keys the UrlQueue instance used throughout,
        // and add() does nothing while it is null.
        pubId = PublicationMap.getPublication(parentID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add() {
        JSONArray items = pageModel.getItems();
        if (pubId != null) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    String item = items.getString(i);
                    // Any item with a ".." path segment is skipped, so no URL or save path is
                    // built for it. getStatus() skips the same items, so they never count against
                    // the page's status.
                    if (hasParentSegment(item)) {
                        Logger.log(TAG + "Skipping item outside the asset folder : " + item);
                        continue;
                    }
                    String url = pageModel.getBaseUrl() + item;
                    Logger.log(TAG + " path is " + pageModel.getRelativePath());

                    String pathToSave = Settings.getAssetPath(pageModel.getRelativePath(), item);
                    //check whether the url is already in queue or map. if So dont add
                    if (!urlPathMap.containsKey(url) && !UrlQueue.getInstance(pubId).isInQueue(url)) {
                        Logger.log(TAG + "Adding url to queue : " + url);
                        urlPathMap.put(url, pathToSave);
                        UrlQueue.getInstance(pubId).addToQueue(url);
                    } else {
                        Logger.log(TAG + "url is already in queue so dont add : " + url);
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * errorCode starts at -1 and holds the code of the most recent failure. If the map is empty,
     * the loop does nothing and no exception is thrown.
     */
    @Override
    public void download() throws ZException {
        int errorCode = -1;
        for (String url : urlPathMap.keySet()) {

            String pathToSave = urlPathMap.get(url);

            // A file already on disk is not fetched again; the else branch treats it as a success.
            if (!FileUtils.isExits(pathToSave)) {

                try {
                    httpResponse = NetworkFactory.getNetwork().downloadFileToDestination(url, pathToSave, null, null);

                    // A non-null response body counts as success; anything else is recorded as a
                    // failure with the response's error code.
                    if (httpResponse.getResponse() != null) {
                        Logger.log("Search: publication and page link " + pageModel.getParentID() + " , " + pubId);
                        // Only a file named content.json is indexed for search, and only while the
                        // publication is still mapped and not removed.
                        if (URLUtils.getFileNameFromUrl(url).equals("content.json") && pubId != null && !PublicationMap
                                .isPublicationRemoved(pubId)) {
                            Logger.log(
                                    "Search: file:" + pathToSave + " parentid = " + pageModel.getParentID() + " PublicationMap " + PublicationMap
                                            .getPublication(pageModel.getParentID()));
                            ZizeraSearchManager.addToIndexDb("publications", pubId,
                                    pathToSave);
                        }
                        Logger.log(TAG + "Downloaded " + url + " sucessfully to path" + pathToSave);
                        // Clearing an earlier failure and taking the URL off the queue means
                        // getStatus() no longer sees it as pending, and cancel() will not touch
                        // it.
                        urlsFailed.remove(url);
                        UrlQueue.getInstance(pubId).removeFromQueue(url);
                    } else {
                        Logger.log(TAG + "Error in Downloading " + url + " " + httpResponse.getErrorCode());
                        // A failed URL stays in the queue. errorCode is overwritten, so if two
                        // URLs fail the exception carries the second one's code.
                        urlsFailed.add(url);
                        errorCode = httpResponse.getErrorCode();
                    }

                } catch (Exception e) {
                    Logger.error("Failed to load url " + url, e);
                    urlsFailed.add(url);
                    // The exception is turned into an HTTP-style error code so both failure paths
                    // report the same kind of value.
                    errorCode = ZError.getHttpResponseByException(e).getErrorCode();
                }
            } else {
                Logger.log(TAG + " Inside onRun file is available in cahce " + url);
                urlsFailed.remove(url);
                UrlQueue.getInstance(pubId).removeFromQueue(url);
            }
        }
        // Once the download is complete throw an exception if there are any failed url links.
        if (urlsFailed.size() > 0) {
            // The throw comes after the loop, so every mapped URL is tried before the failure is
            // reported.
            throw new ZException(errorCode);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        // Failed URLs stay queued after download(). Removing them here lets a later add() queue
        // them again, because add() skips URLs already in the queue.
        if (urlsFailed.size() > 0 && !PublicationMap.isPublicationRemoved(pubId)) {
            Logger.log(TAG + "removing failed urls from queue:" + urlsFailed);
            UrlQueue.getInstance(pubId).removeFromQueue(urlsFailed);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public STATUS getStatus() {
        JSONArray items = pageModel.getItems();
        // Starts as DOWNLOADED. A missing file that is not queued makes the result NOT_STARTED and
        // ends the scan. A missing file that is queued sets IS_IN_QUEUE but the scan continues, so
        // with items a (missing, queued) then b (missing, not queued) the result is NOT_STARTED.
        STATUS pageDownloadStatus = STATUS.DOWNLOADED;
        for (int i = 0; i < items.length(); i++) {
            try {
                String item = items.getString(i);
                if (hasParentSegment(item)) {
                    continue;
                }
                Logger.log(TAG + " path is " + pageModel.getRelativePath());
                String pathToSave = Settings.getAssetPath(pageModel.getRelativePath(), item);
                String url = pageModel.getBaseUrl() + item;
                //the page is not downloaded if any file is not available
                if (!FileUtils.isExits(pathToSave)) {
                    // If the file is not available within the queue then this means that it never has started.
                    if (!UrlQueue.getInstance(pubId).isInQueue(url)) {
                        pageDownloadStatus = STATUS.NOT_STARTED;
                        break;
                    } else {
                        pageDownloadStatus = STATUS.IS_IN_QUEUE;
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
        return pageDownloadStatus;
    }

    @Override
    public PublicationBaseModel getPublicationModel() {
        return pageModel;
    }

    /**
     * Splits on both / and \ and reports true only for a segment that is exactly "..".
     * "img/../x.png" gives true; "a..b/c" and null give false.
     */
    private static boolean hasParentSegment(String item) {
        if (item == null) {
            return false;
        }
        for (String segment : item.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the model and publication id are written, and the Parcel constructor must read them
        // in this same order.
        parcel.writeParcelable(pageModel, 0);
        parcel.writeString(pubId);
    }

    public static final Parcelable.Creator<PublicationPageDownloader> CREATOR
            = new Parcelable.Creator<PublicationPageDownloader>() {
        @Override
        public PublicationPageDownloader createFromParcel(Parcel in) {
            return new PublicationPageDownloader(in);
        }

        @Override
        public PublicationPageDownloader[] newArray(int size) {
            return new PublicationPageDownloader[size];
        }
    };

    /**
     * The URL map and failure set are not restored, so add() is needed again before download()
     * does anything.
     */
    PublicationPageDownloader(Parcel in) {
        this.pageModel = in.readParcelable(this.getClass().getClassLoader());
        this.pubId = in.readString();
    }


}
