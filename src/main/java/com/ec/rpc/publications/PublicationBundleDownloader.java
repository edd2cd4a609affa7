/*
 * Downloads one publication bundle zip into the asset folder at relativePath/id/version/, extracts
 * it there, deletes the zip, and optionally records a file association link. The calls must happen
 * in order. add computes the save path, rejects ".." segments, maps the URL to that path in
 * urlPathMap, and enqueues the URL in the publication's UrlQueue. download then reads the path
 * back from the map and either skips, when the folder exists and force is off, or fetches and
 * extracts, removing the URL from the queue on success. cancel and getStatus both work from the
 * model's URL. Only the model and pubID are parceled, so urlPathMap and bundleUrl must be rebuilt
 * by add on the new instance before download.
 */
package com.ec.rpc.publications;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.UrlQueue;
import com.ec.rpc.app.Database;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.io.ZipManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.core.net.http.NetworkFactory;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.URLUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Downloads a publication bundle and extracts it.
 */

class PublicationBundleDownloader implements PublicationDownloader {

    /**
     * Rebuilds a downloader through the Parcel constructor.
     */
    public static final Parcelable.Creator<PublicationBundleDownloader> CREATOR = new Parcelable.Creator<PublicationBundleDownloader>() {
        @Override
        public PublicationBundleDownloader createFromParcel(Parcel in) {
            return new PublicationBundleDownloader(in);
        }

        @Override
        public PublicationBundleDownloader[] newArray(int size) {
            return new PublicationBundleDownloader[size];
        }
    };
    private static final String TAG = "DownloadPageBundleJob :";
    String bundleUrl;
    PublicationBundleModel publicationBundleModel;
    /**
     * Keyed by bundleUrl; because the URL is fixed by the model, add keeps at most one entry here.
     */
    HashMap<String, String> urlPathMap = new HashMap<>();
    /**
     * Resolved once from parentID when the JSON constructor runs; add does nothing while it is
     * null.
     */
    String pubID = null;
    private final int PRIORITY = 5;

    /**
     * The read order must match writeToParcel: model first, then pubID.
     */
    PublicationBundleDownloader(Parcel in) {
        publicationBundleModel = in.readParcelable(getClass().getClassLoader());
        pubID = in.readString();
    }

    public PublicationBundleDownloader(JSONObject data, String baseUrl, String parentID) {
        publicationBundleModel = new PublicationBundleModel(data, baseUrl, parentID);
        pubID = PublicationMap.getPublication(parentID);
    }


    @Override
    public void add() {
        Logger.log(TAG + " Inside publication bundle downloader... 1 " + pubID);
        // download and cancel both depend on this assignment, or on the one in getStatus.
        bundleUrl = publicationBundleModel.getBundleUrl();
        Logger.log(TAG + " Inside publication bundle downloader... 2 " + bundleUrl + " , " + UrlQueue.getInstance(pubID).isInQueue(bundleUrl));
        // Skips when this instance already mapped the URL, when pubID is unknown, or when the URL
        // is already queued for the publication, for example by another downloader.
        if (!urlPathMap.containsKey(bundleUrl) && pubID != null && !UrlQueue.getInstance(pubID).isInQueue(bundleUrl)) {
            try {
                Logger.log(TAG + " Inside publication bundle downloader... 3");
                // For example, relative path "pages", id "cat" and version "latest" give
                // "pages/cat/latest/". The trailing "/" matters because download appends the zip
                // name directly.
                String relativePath = String.format("%s/%s/%s/", publicationBundleModel.getRelativePath(), publicationBundleModel.getId(), publicationBundleModel.getVersion());
                Logger.log(TAG + " Inside publication bundle downloader... 4=" + relativePath);
                // Any segment that is exactly "..", such as in "a/../b/", is rejected. The
                // exception is caught just below, so nothing is mapped or queued.
                if (hasParentSegment(relativePath)) {
                    throw new IllegalArgumentException("Invalid relative path " + relativePath);
                }
                String pathToSave = Settings.getAssetPath(relativePath);
                Logger.log(TAG + " Inside publication bundle downloader... 5=" + pathToSave);
                Logger.log(TAG + " Adding bundle to queue for downloading in location " + pathToSave);
                urlPathMap.put(bundleUrl, pathToSave);
                UrlQueue.getInstance(pubID).addToQueue(bundleUrl);
            } catch (Exception e) {
                Logger.error(e);
            }
        }

    }


    @Override
    public void download() throws RPCException {
        // Null when add did not map this URL on this instance.
        String pathToSave = urlPathMap.get(bundleUrl);
        // -1 means no error; only a positive code makes the method throw.
        int errorCode = -1;
        // An existing folder counts as already downloaded unless force is set, in which case the
        // bundle is fetched again over it.
        if (FileUtils.isExits(pathToSave) && !publicationBundleModel.isForce()) {
            Logger.log(TAG + " already downloaded " + pathToSave);
            UrlQueue.getInstance(pubID).removeFromQueue(bundleUrl);
        } else {
            try {

                String zipFilePath = pathToSave + URLUtils.getFileNameFromUrl(bundleUrl);
                Network.HttpResponse httpResponse = NetworkFactory.getNetwork().downloadFileToDestination(this.bundleUrl, zipFilePath, null, null);
                // A non-null response counts as success; on failure the URL stays queued and the
                // response's error code is kept.
                if (httpResponse.getResponse() != null) {
                    Logger.log(TAG + "Downloaded " + bundleUrl + " sucessfully to location " + zipFilePath);
                    ZipManager zipManager = new ZipManager();
                    // Extracts into the versioned folder and deletes the downloaded zip.
                    zipManager.unZipNDelete(zipFilePath, pathToSave);
                    Logger.log(TAG + "File is extracted to location " + pathToSave);

                    UrlQueue.getInstance(pubID).removeFromQueue(bundleUrl);
                } else {
                    Logger.log(TAG + "Error in Downloading " + bundleUrl + " " + httpResponse.getErrorCode());
                    errorCode = httpResponse.getErrorCode();
                }
            } catch (Exception e) {
                Logger.error(TAG + "Failed to load url " + bundleUrl, e);
                // The exception is translated into an HTTP-style error code so that it flows into
                // the same throw as a failed response.
                errorCode = RPCError.getHttpResponseByException(e).getErrorCode();
            }
        }

        // Only a positive code throws; otherwise the association link step runs.
        if (errorCode > 0) {
            Logger.log(TAG + " Error is thrown for " + pathToSave + " errorCode is " + errorCode);
            throw new RPCException(errorCode);
        } else {
            //Create links if associatedTo available
            if (publicationBundleModel.getAssociatedTo() != null) {
                // Links "<relativePath>/<id>" to associatedTo, which the JSON constructor ends with
                // "/".
                Database.getFileAssociationDbHandler().addLink(publicationBundleModel.getRelativePath() + "/" + publicationBundleModel.getId(), publicationBundleModel.getAssociatedTo());
            }
        }
    }

    @Override
    public void cancel() {
        // Removes the URL from the queue only; urlPathMap keeps its entry.
        UrlQueue.getInstance(pubID).removeFromQueue(bundleUrl);
    }

    /**
     * Splits on both "/" and "\"; only an exact ".." segment counts, so "..foo" passes.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public PublicationBaseModel getPublicationModel() {
        return publicationBundleModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written in the order the Parcel constructor reads: model, then pubID.
        parcel.writeParcelable(publicationBundleModel, 0);
        parcel.writeString(pubID);
    }

    @Override
    public int getPriority() {
        return PRIORITY;
    }

    @Override
    public STATUS getStatus() {
        // Also sets bundleUrl, so cancel works after getStatus even without add.
        bundleUrl = publicationBundleModel.getBundleUrl();
        String relativePath = String.format("%s/%s/%s/", publicationBundleModel.getRelativePath(), publicationBundleModel.getId(), publicationBundleModel.getVersion());
        Logger.log(TAG + " Inside publication bundle downloader... 4=" + relativePath);
        String pathToSave = Settings.getAssetPath(relativePath);
        String url = publicationBundleModel.getBundleUrl();
        // DOWNLOADED takes precedence over the queue state, and a forced bundle never reports
        // DOWNLOADED.
        return FileUtils.isExits(pathToSave) && !publicationBundleModel.isForce() ? STATUS.DOWNLOADED :
                UrlQueue.getInstance(pubID).isInQueue(url) ? STATUS.IS_IN_QUEUE : STATUS.NOT_STARTED;
    }
}
