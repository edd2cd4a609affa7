/*
 * Downloads one zipped bundle for a publication and unpacks it under the asset path. add registers
 * the bundle URL with the publication's UrlQueue and records where the bundle will be saved.
 * download then fetches the zip, extracts it, removes the URL from the queue and, if the model
 * names an association, links the folder in the database. download depends on add having run on
 * the same instance, because bundleUrl and urlPathMap are not written to the parcel; getStatus
 * recomputes the target path itself.
 */
package com.ec.zizera.publications;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.io.ZipManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.URLUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * {@hide}
 */
class PublicationBundleDownloader implements PublicationDownloader {

    private static final String TAG = "DownloadPageBundleJob :";
    PublicationBundleModel publicationBundleModel;
    String bundleUrl;
    private final int PRIORITY = 5;
    /**
     * Maps a bundle URL to the folder it is saved in; only add fills it.
     */
    HashMap<String, String> urlPathMap = new HashMap<>();
    /**
     * The publication that owns the parent batch, looked up in PublicationMap; it is null when the
     * batch is not linked, and then add queues nothing.
     */
    String pubID = null;


    /**
     * Restores only the model and pubID, in the order writeToParcel writes them.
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

        bundleUrl = publicationBundleModel.getBundleUrl();
        Logger.log(TAG + " Inside publication bundle downloader... 2 " + bundleUrl + " , " + UrlQueue.getInstance(pubID).isInQueue(bundleUrl));
        // The URL is queued at most once: add skips it if this instance already mapped it, if
        // there is no owning publication, or if the publication's queue already holds it.
        if (!urlPathMap.containsKey(bundleUrl) && pubID != null && !UrlQueue.getInstance(pubID).isInQueue(bundleUrl)) {
            try {
                Logger.log(TAG + " Inside publication bundle downloader... 3");
                // The target folder is path/id/version/, so path "pages", id "b1" and no version
                // key give "pages/b1/latest/".
                String relativePath = String.format("%s/%s/%s/",
                        publicationBundleModel.getRelativePath(),
                        publicationBundleModel.getId(),
                        publicationBundleModel.getVersion());
                Logger.log(TAG + " Inside publication bundle downloader... 4=" + relativePath);
                // The exception is caught below and only logged, so a path with a ".." segment is
                // never mapped or queued.
                if (!isWithinAssetPath(relativePath)) {
                    throw new IllegalArgumentException("Invalid bundle path " + relativePath);
                }
                String pathToSave = Settings.getAssetPath(relativePath);
                Logger.log(TAG + " Inside publication bundle downloader... 5=" + pathToSave);
                Logger.log(TAG + " Adding bundle to queue for downloading in location " + pathToSave);
                // The map entry is written before queueing, and download reads it back by URL.
                urlPathMap.put(bundleUrl, pathToSave);
                UrlQueue.getInstance(pubID).addToQueue(bundleUrl);
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    @Override
    public void download() throws ZException {
        String pathToSave = urlPathMap.get(bundleUrl);
        // Stays -1 unless a download fails, and only a positive code is thrown below.
        int errorCode = -1;
        //if file exists and if not forcefully it has to overwrite then we dont download the bundle
        if (FileUtils.isExits(pathToSave) && !publicationBundleModel.isForce()) {
            Logger.log(TAG + " already downloaded " + pathToSave);
            // A bundle that is skipped is still taken off the publication's queue.
            UrlQueue.getInstance(pubID).removeFromQueue(bundleUrl);
        } else {
            try {
                // The zip is saved inside the target folder under the file name taken from the
                // URL, then unpacked into that folder and deleted.
                String zipFilePath = pathToSave + URLUtils.getFileNameFromUrl(bundleUrl);
                Network.HttpResponse httpResponse = NetworkFactory.getNetwork()
                        .downloadFileToDestination(bundleUrl, zipFilePath, null, null);

                // A null response counts as failure; the URL then stays queued and the error code
                // is kept for the throw below.
                if (httpResponse.getResponse() != null) {
                    Logger.log(TAG + "Downloaded " + bundleUrl + " sucessfully to location " + zipFilePath);

                    ZipManager zipManager = new ZipManager();
                    zipManager.unZipNDelete(zipFilePath, pathToSave);
                    Logger.log(TAG + "File is extracted to location " + pathToSave);
                    UrlQueue.getInstance(pubID).removeFromQueue(bundleUrl);

                } else {
                    Logger.log(TAG + "Error in Downloading " + bundleUrl + " " + httpResponse.getErrorCode());
                    errorCode = httpResponse.getErrorCode();
                }

            } catch (Exception e) {
                Logger.error(TAG + "Failed to load url " + bundleUrl, e);
                // Exceptions are turned into an HTTP-style error code, so callers get the same
                // ZException either way.
                errorCode = ZError.getHttpResponseByException(e).getErrorCode();
            }
        }

        if (errorCode > 0) {
            Logger.log(TAG + " Error is thrown for " + pathToSave + " errorCode is " + errorCode);
            throw new ZException(errorCode);
        }


        //add link in db
        if (publicationBundleModel.getAssociatedTo() != null) {
            // The link key is path/id without the version, and it points to the associatedTo
            // value, which the model always ends with "/".
            Database.getFileAssociationDbHandler().addLink(publicationBundleModel.getRelativePath() + "/" + publicationBundleModel.getId(), publicationBundleModel.getAssociatedTo());
        }


    }

    @Override
    public void cancel() {
        // Only takes the URL off the publication's queue.
        UrlQueue.getInstance(pubID).removeFromQueue(bundleUrl);
    }

    private static boolean isWithinAssetPath(String relativePath) {
        // Splits on both / and \, so "pages\..\x/" is rejected just like "pages/../x/".
        for (String segment : relativePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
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
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(publicationBundleModel, 0);
        parcel.writeString(pubID);
    }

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

    @Override
    public int getPriority() {
        return PRIORITY;
    }


    @Override
    public STATUS getStatus() {
        // Rebuilds bundleUrl and the target path the same way add does, so the result does not
        // depend on add having run.
        bundleUrl = publicationBundleModel.getBundleUrl();
        String relativePath = String.format("%s/%s/%s/",
                publicationBundleModel.getRelativePath(),
                publicationBundleModel.getId(),
                publicationBundleModel.getVersion());
        Logger.log(TAG + " Inside publication bundle downloader... 4=" + relativePath);
        String pathToSave = Settings.getAssetPath(relativePath);

        String url = publicationBundleModel.getBundleUrl();

        // Checks in order: a folder that exists without force gives DOWNLOADED, otherwise a queued
        // URL gives IS_IN_QUEUE, otherwise NOT_STARTED.
        return FileUtils.isExits(pathToSave) && !publicationBundleModel.isForce() ? STATUS.DOWNLOADED : UrlQueue.getInstance(pubID).isInQueue(url) ? STATUS.IS_IN_QUEUE : STATUS.NOT_STARTED;
    }
}
