/*
 * Chooses a downloader for a publication item and tears down a publication's download state. An
 * item with "items" gets a page downloader and one with "bundle" gets a bundle downloader. Any
 * other item is logged and yields null, so callers must check for null.
 */
package com.ec.rpc.publications;

import android.support.annotation.NonNull;

import com.ec.rpc.UrlQueue;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;

import org.json.JSONObject;

public class PublicationDownloaderHelper {

    private PublicationDownloaderHelper() {

    }

    public static final String PUBLICATIONS = "publications";

    public static PublicationDownloader getPublicationDownloader(@NonNull JSONObject item, @NonNull String baseUrl, @NonNull String ID) {

        PublicationDownloader downloader;
        // "items" is checked first, so an item with both keys gets a page downloader.
        if (item.has("items")) {
            downloader = new PublicationPageDownloader(item, baseUrl, ID);
        } else if (item.has("bundle")) {
            downloader = new PublicationBundleDownloader(item, baseUrl, ID);
        } else {
            Logger.error("Invalid item added in publication " + item);
            downloader = null;
        }

        return downloader;
    }

    /**
     * Removes the download and index job managers, removes the publication from the Publication Map and clears its UrlQueue
     *
     * @param pubID publication Id
     */
    public static void stopDownload(@NonNull String pubID) {
        // Removes both job managers and the map entry, then empties the publication's URL queue.
        RPCJobManager.removeJobManager(pubID, RPCJobManager.JOBTYPE.PUBLICATION_DOWNLOAD);
        RPCJobManager.removeJobManager(pubID, RPCJobManager.JOBTYPE.PAGE_INDEX);
        PublicationMap.removePublication(pubID);
        UrlQueue.getInstance(pubID).clear();
    }
}
