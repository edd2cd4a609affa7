/*
 * Static helpers that pick the downloader for a publication item and stop all downloads of a
 * publication.
 */
package com.ec.zizera.publications;

import android.support.annotation.NonNull;

import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONObject;

/**
 * {@hide}
 */
public class PublicationDownloaderHelper {

    public static final String PUBLICATIONS = "publications";

    private PublicationDownloaderHelper(){

    }

    public static PublicationDownloader getPublicationDownloader(@NonNull JSONObject item,@NonNull String baseUrl,@NonNull String ID) {
        PublicationDownloader downloader = null;

        // An item with "items" becomes a page downloader and one with "bundle" a bundle
        // downloader; "items" wins if both exist, and an item with neither is logged and gives
        // null.
        if (item.has("items")) {
            downloader =  new PublicationPageDownloader(item,baseUrl,ID);
        } else if(item.has("bundle")) {
            downloader =  new PublicationBundleDownloader(item,baseUrl,ID);
        }else{
            Logger.error("Invalid item added in publication " + item );
        }

        return downloader;
    }

    public static void stopDownload(@NonNull String pubID){
        // Removes both job managers first, then unlinks the publication's batches, then clears its
        // URL queue.
        ZizeraJobManager.removeJobManager(pubID, ZizeraJobManager.JOBTYPE.PUBLICATION_DOWNLOAD);
        ZizeraJobManager.removeJobManager(pubID, ZizeraJobManager.JOBTYPE.PAGE_INDEX);
        PublicationMap.removePublication(pubID);
        UrlQueue.getInstance(pubID).clear();
    }
}
