/*
 * Downloads a client's data and a market's catalogue archives through BaseService, then reports
 * each finished download to the CallbackProxy given at construction. downloadClientDetails skips
 * the download when the client folder exists and the local version matches the cloud version.
 * downloadMarketCatalogues hands finishMarketDownload the download result. That method queues a
 * notification job when catalogue objects exist and then passes the caller a JSON object with the
 * market and language ids. getMarkets reads the market list for the configured client.
 */
package com.ec.rpc.controller;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.components.Notifications;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Welcome {

    private CallbackProxy callback = null;
    private int marketId;
    private int languageId;
    private boolean canForceDownload = false;
    private String filter;
    public StringBuilder marketDetails = new StringBuilder();
    /**
     * The three arrays hold six view ids each, ordered first to sixth, so the same index picks
     * matching image, container and text views for one language slot.
     */
    public static int[] imageLanguage = {R.id.imageFirstLang, R.id.imageSecondLang, R.id.imageThirdLang, R.id.imageFourthLang, R.id.imageFifthLang, R.id.imageSixthLang};
    public static int[] relativeLanguage = {R.id.firstLanguage, R.id.secondLanguage, R.id.thirdLanguage, R.id.fourthLanguage, R.id.fifthLanguage, R.id.sixthLanguage};
    public static int[] textLanguage = {R.id.textFirstLanguage, R.id.textSecondLanguage, R.id.textThirdLanguage, R.id.textFourthLanguage, R.id.textFifthLanguage, R.id.textSixthLanguage};

    public Welcome(int market_id, int language_id, CallbackProxy callback) {
        this.marketId = market_id;
        this.languageId = language_id;
        this.callback = callback;
    }

    /**
     * The force flag is handed to the catalogue BaseService in downloadMarketCatalogues; the other
     * constructors leave it false.
     */
    public Welcome(int market_id, int language_id, boolean farce_download, CallbackProxy callback) {
        this.marketId = market_id;
        this.languageId = language_id;
        this.callback = callback;
        this.canForceDownload = farce_download;

    }

    /**
     * Only the filter is set here, so marketId and languageId stay 0; the filter is the request
     * name used by downloadClientDetails.
     */
    public Welcome(String filterName, CallbackProxy callback) {
        this.filter = filterName;
        this.callback = callback;
    }

    public void downloadClientDetails() {
        String dir_path = FileManager.getClientDirPath();
        File myFile = new File(dir_path);
        // The local version gets a "v=" prefix so it matches Settings.version, e.g. local 12 gives
        // "v=12", which matches a cloud value of "V=12".
        String local_version = "v=" + JsonUtil.getClientVersion();
        String cloud_version = Settings.version.toLowerCase();
        if (myFile.exists() && local_version.equalsIgnoreCase(cloud_version)) {
            // Client data is already up to date
            finishDownloadClient(null);
        } else {
            // The folder is created before the service writes the unzipped data into it.
            myFile.mkdirs();
            try {
                BaseService service = new BaseService(filter, dir_path, true);
                service.downloadZippedData(new CallbackProxy(this, "finishDownloadClient"));
            } catch (Exception e) {
                // If the download cannot start, the error is logged and the callback receives
                // null so the caller is not left waiting.
                Logger.error("Error : " + e.getMessage());
                finishDownloadClient(null);
            }
        }
    }

    /**
     * The callback receives whatever the download produced, or null on the skip and failure paths;
     * errors are logged, and garbage collection is requested on every path.
     */
    public void finishDownloadClient(Object result) {
        try {
            if (callback != null) {
                callback.call(result);
            }
        } catch (Exception je) {
            Logger.error("Error while parsing client json", je);
        } catch (OutOfMemoryError e) {
            System.gc();
            Logger.error("OME");
        } finally {
            System.gc();
        }
    }

    public void downloadMarketCatalogues() {
        String dir_path = FileManager.getMarketCatalogueDirPath(marketId, languageId);
        try {
            // The request name is built from the ids, e.g. market 3 and language 7 give
            // "catalogue/3/7".
            BaseService service = new BaseService("catalogue/" + marketId + "/" + languageId, dir_path, canForceDownload, true);
            service.downloadZippedData(new CallbackProxy(this, "finishMarketDownload"));
        } catch (Exception e) {
            Logger.error("Error while downloading market data.zip : ", e);
            finishMarketDownload(null);
        }
    }

    /**
     * The download result is ignored; the callback always gets a new object holding only marketID
     * and languageID.
     */
    public void finishMarketDownload(Object result) {
        try {
            if (callback != null) {
                JSONObject obj = new JSONObject();
                obj.put("marketID", marketId);
                obj.put("languageID", languageId);
                JSONArray catObject= JsonUtil.getCatalogueObjects(marketId,languageId);
                // A notification job is queued only when the stored catalogues for this market and
                // language form a non-empty array.
                if(catObject!=null && catObject.length()>0){
                    SettingsInitializer.jobQueue.addActiveJobItem(new NotificationJobItem(catObject));
                }
                callback.call(obj);
            }
        } catch (Exception je) {
            Logger.error("Error while parsing catalogue json", je);
        } catch (OutOfMemoryError e) {
            System.gc();
            Logger.error("OME");
        } finally {
            System.gc();
        }
    }

    /**
     * Runs on the settings job queue and builds notifications from the catalogue array captured
     * when it was queued.
     */
    public class NotificationJobItem implements Runnable {
        JSONArray catalogueObjects ;
        public  NotificationJobItem(JSONArray objCatalogue){
            this.catalogueObjects = objCatalogue;
        }

        @Override
        public void run() {
            Notifications notify = new Notifications(BaseApp.getContext(), BaseApp.getContext());
            notify.setNotifications(catalogueObjects);
        }

    }

    /**
     * Returns null if the lookup throws, so callers must check for null.
     */
    public static JSONArray getMarkets() {
        JSONArray objMarkets = null;
        try {
            objMarkets = BaseModel.objectsForId("ecclients.Market", ClientSettings.client_id, "client_id", "name");
        } catch (Exception e) {
        }
        return objMarkets;
    }
}
