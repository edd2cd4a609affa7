/*
 * Builds a catalogue dashboard whose user interface is an HTML page shown in a Cordova web view,
 * fed from a JSON data file that this activity writes. On creation, updateDashBoardDetails reads
 * the catalogue rows for the current market and language, and formingDashBoard registers the ones
 * that are online. buildDashBoard then filters the dashboard table into mDashboardObj, finds the
 * main catalogue, and createJsonDynamically writes publications, bookmarks, favourites and the
 * banner gallery JSON to the data file. The Catalogue_grid task queues background download jobs
 * and then loads the page. The banner is refreshed only after both the page has finished loading
 * and the gallery download callback has fired. JsHandler pushes javascript: calls into the page on
 * the UI thread, and the refresh flags record which page sections must reload on the next resume.
 */
package com.selravik.catalogue.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ec.rpc.appupgrade.AppUpgrade;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.components.Notifications;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.components.SharePublication;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.DashBoardController;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GalleryDownload;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.HTMLDownload;
import com.ec.rpc.controller.Home;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.cordova.customplugin.ECDashboardPlugin;
import com.ec.rpc.core.IO.ExternalStorage;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;
import com.metaio.cloud.plugin.MetaioCloudPlugin;
import com.metaio.sdk.ARViewActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the native views and as the CordovaInterface host that gives
 * plugins this activity, a thread pool and activity-result forwarding.
 */
public class DashboardActivityV2 extends BaseFragmentActivity implements
        View.OnClickListener, CordovaInterface {

    /**
     * Set from processGlobalPublications when a catalogue passed in the launch extras was opened
     * and is already downloaded. Catalogue_grid reads it once to skip the "dashboard" state
     * tracking call, then resets it to false.
     */
    public boolean isTrackedBookDownloded = false;
    public boolean isFromSplash = false;
    public boolean isMarketChanged = false;

    /**
     * Set when the activity is started with the "isEdit" extra, which onDeleteClicked passes when
     * it restarts the dashboard after a delete.
     */
    Boolean isAllDeleted = false;
    /**
     * Comes from the "newCatalogueId" launch extra, and 0 means none. Bundle.getInt returns 0 when
     * the key is absent, so a missing extra opens nothing. A nonzero id is opened once
     * Catalogue_grid finishes.
     */
    private int newCatalogueID = 0;

    /**
     * Static, so the result of the native library load in the static initializer is shared by
     * every instance of the activity.
     */
    public static boolean isScanAvailable = false;
    /**
     * Static dialog reference that outlives any one activity instance. onDestroy dismisses it and
     * clears it only when the activity is not in edit mode.
     */
    public static ProgressDialog initaldialogLoad = null;
    /**
     * Copied from mainCatalogueId in Catalogue_grid when that id is nonzero, then handed to
     * GalleryDownload in onPostExecute.
     */
    public static int mainCatalogueIdForScan = 0;
    /**
     * When true, Catalogue_grid skips queuing the HTML, gallery and image downloads and skips
     * tracking. onCreate resets it to false because the static value would otherwise carry over
     * from a previous instance.
     */
    static boolean isOrientationChanged = false;
    public static boolean isAppUpgrade = false;
    /**
     * Set to true just before a replacement catalogue is opened from the update dialog. onCreate
     * resets it for each new instance.
     */
    public static boolean isReplaceEnabled = false;
    /**
     * Holds the dashboard table rows that passed the visibility filters in buildDashBoard, which
     * appends to it. createJsonDynamically reads it as the publication source every time the data
     * file is rebuilt.
     */
    JSONArray mDashboardObj = new JSONArray();
    /**
     * Cleared at the start of buildDashBoard. Catalogue_grid walks it to queue a dashboard image
     * download for each entry.
     */
    public ArrayList<CatalougeDetail> dashboardDetails = new ArrayList<CatalougeDetail>();

    private boolean isEditable = false;
    /**
     * Maps an old catalogue id to the id of the catalogue that replaces it. It is loaded in
     * formingDashBoard and drives both the row filtering and the update prompt shown on click.
     */
    HashMap<Integer, Integer> replaceCatalogues = new HashMap<Integer, Integer>();
    boolean isRedownload = false;
    public static Context mContext;
    /**
     * Id of the main catalogue for the current language, market and season, or 0 until
     * buildDashBoard finds one whose online date has passed. Scan, hotspot download, share
     * tracking and image config all use it.
     */
    public int mainCatalogueId = 0;
    JSONObject mainCatalogueObj = null;
    String copyright = "\u00a9";
    /**
     * Holds the most recently started Catalogue_grid. Every branch of buildDashBoard starts a new
     * one.
     */
    Catalogue_grid backgroundTask = null;
    /**
     * Becomes true once an online main catalogue is found. openScan refuses to start without it
     * unless the build is a prelive build.
     */
    public boolean hasMainCatalogue = false;
    int addLineH = 0;

    float density;
    public ProgressBar mProgressBar;
    ProgressDialog mProgressDialog;

    CordovaWebView cwv;
    /**
     * Last full JSON string built by createJsonDynamically: the dashboard object with its closing
     * brace removed, followed by the banner gallery file content.
     */
    String main_data;

    static {

        // Runs once when the class is first loaded, before any instance exists, so every dashboard
        // instance shares this one native library load result.
        isScanAvailable = ARViewActivity.loadNativeLibs();
        Logger.log("Dashboard Scan " + isScanAvailable);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("onCreate...");

        // The content view is set before the system settings check, so the layout is present even
        // when the rest of setup is skipped.
        setContentView(R.layout.dashboardc15);

        // Both statics are reset here because static fields keep their values across activity
        // instances.
        isOrientationChanged = false;
        isReplaceEnabled = false;

        // Static reference to the current instance. Inner tasks, job items and dialogs use it as
        // their Context.
        mContext = this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // When isSystemSettingsEnabled returns true, all setup below is skipped. cwv and
        // _jsHandler then stay null, and onConfigurationChanged checks for that case.
        if (!BaseActivity.isSystemSettingsEnabled(mContext)) {
            overridePendingTransition(0, 0);
            density = SystemUtils.getDensity();
            // Non-cancellable dialog that stays up until the page finishes loading;
            // DashboardWebClient.onPageFinished dismisses it.
            mProgressDialog = ProgressDialog.show(mContext, "", Dictionary.getWord("LABEL_RESUME_PROCESSING"),
                    true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();


            isAppUpgrade = AppUpgrade.isUpgrade;
            // Runs before the dashboard is built, so a catalogue named in the launch extras starts
            // opening first.
            processGlobalPublications();
            new JunaioStarterTask().execute(1);

            // Each extra is read separately, and getBoolean returns false for a missing key, so
            // any combination of these flags may be present.
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isEdit"))
                isAllDeleted = true;
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isFromSplash")) {
                isFromSplash = true;
                DashBoardController.intiHTMLConfigSettings(true);
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isMarketChanged")) {
                isMarketChanged = true;
                // A market change marks the publication section for reload, so the next onResume
                // rebuilds the data file.
                setRefreshPubContainer(true);
            }
            if (getIntent().getExtras() != null) {
                newCatalogueID = getIntent().getExtras().getInt("newCatalogueId");
            }

            // inflateIds creates cwv and _jsHandler. The build chain and onResume both use them,
            // so it must run before motherHomeRestCall.
            inflateIds();
            motherHomeRestCall();

            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("isFromSplash")) {
                // The rating prompt is started only when the activity is launched from the splash
                // screen.
                FeedBack.initiateRating(mContext);
            }
            Logger.log("onCreated...");
        }
    }

    /**
     * Each flag marks one page section (publications, favourites, bookmarks) to be rebuilt and
     * refreshed by refreshDashBoardIfDataChange.
     */
    boolean mRefreshPubContainer = false;
    boolean mRefreshFavContainer = false;
    boolean mRefreshBmkContainer = false;
    JSONArray mPub = new JSONArray(), mFavo = new JSONArray(), mBm = new JSONArray();
    boolean mIsPubChange = false, mIsFavChange = false, mIsBMChange = false;

    public boolean isRefreshPubContainer() {
        return mRefreshPubContainer;
    }

    public void setRefreshPubContainer(boolean mRefreshPubContainer) {
        this.mRefreshPubContainer = mRefreshPubContainer;
    }

    public boolean isRefreshFavContainer() {
        return mRefreshFavContainer;
    }

    public void setRefreshFavContainer(boolean mRefreshFavContainer) {
        this.mRefreshFavContainer = mRefreshFavContainer;
    }

    public boolean isRefreshBmkContainer() {
        return mRefreshBmkContainer;
    }

    public void setRefreshBmkContainer(boolean mRefreshBmkContainer) {
        this.mRefreshBmkContainer = mRefreshBmkContainer;
    }

    /**
     * Opens the AR activity for the main catalogue only when there is a network connection and
     * that catalogue's hotspot.js has already been downloaded. Otherwise it shows the matching
     * alert. Unlike openScan, it does not check hasMainCatalogue.
     */
    public void frameScan(View target, Context context) {
        if (SystemUtils.isNetworkConected()) {
            File hotspotFile = new File(FileManager.getHotspotDirPath(mainCatalogueId)
                    + "/hotspot.js");

            if (hotspotFile.exists()) {
                Logger.log("Hotspot Dir path : " + hotspotFile.getAbsolutePath());
                startActivity(new Intent(this,
                        MetaioCloudPluginActivity.class)
                        .putExtra("catalogueId", mainCatalogueId)
                        .putExtra("isFromDashboard", true));
            } else {
                alertFeatureNotAccessable(mContext);
            }
        } else {
            alertNoNetwork(mContext);
        }
    }

    /**
     * Initialises Cordova's Config on a background thread. loadDashboardUrl starts it right before
     * loading the page without waiting for it to finish.
     */
    class ConfigTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Config.init(DashboardActivityV2.this);
            return null;
        }
    }

    private void inflateIds() {

        cwv = (CordovaWebView) findViewById(R.id.cordovaView);
        // JavaScript and DOM storage are enabled because the dashboard page is script-driven and
        // talks to JsHandler.
        cwv.getSettings().setJavaScriptEnabled(true);
        cwv.getSettings().setDomStorageEnabled(true);

        _jsHandler = new JsHandler(this, cwv);
        // Exposes the handler to page scripts under the name "JsHandler", so the page can call its
        // @JavascriptInterface methods directly.
        cwv.addJavascriptInterface(_jsHandler, "JsHandler");
        Logger.log("URL :" + DashBoardController.getDashboardHTMLPath());


    }

    /**
     * Called from Catalogue_grid.onPostExecute, after the background jobs are queued. It loads the
     * dashboard HTML from local storage and installs DashboardWebClient, whose onPageFinished
     * completes the page setup.
     */
    private void loadDashboardUrl() {

        new ConfigTask().execute();
        cwv.loadUrl("file://" + DashBoardController.getDashboardHTMLPath());

        cwv.setWebViewClient(new DashboardWebClient(null, cwv));

        Logger.log("URL :" + DashBoardController.getDashboardHTMLPath());
    }

    /**
     * Invoked by name through CallbackProxy when the gallery download job queued in Catalogue_grid
     * completes. It records that the gallery is ready and tries the banner refresh.
     */
    public void loadDashboardGallery(Object result) {
        Logger.log("loadDashboardGallery " + DashBoardController.getDashboardGalleryparams(result));
        isGalleryDownloaded = true;
        callRefreshBanner();
    }

    /**
     * Needs both the page to be loaded and the gallery to be downloaded. It is called from both
     * onPageFinished and loadDashboardGallery, so whichever finishes second triggers the refresh.
     * For example, if the gallery arrives first, nothing happens until the page finishes.
     */
    public void callRefreshBanner() {
        if (isPageFinish && isGalleryDownloaded) {
            _jsHandler.refreshBanner(HTMLDownload.galleryURL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any processing indicator left by a catalogue click or scan start before the user
        // returns here.
        hideProcessing();

        refreshDashBoardIfDataChange();
    }


    /**
     * When any refresh flag is set, rebuilds the data file from mDashboardObj. If the file's
     * publication array is empty, it rebuilds again and refreshes all three sections. It then asks
     * the page to refresh the flagged sections and resets the flags. Any exception, such as an
     * unreadable file or a null handler, is swallowed.
     */
    public void refreshDashBoardIfDataChange() {
        FileManager.readFileAsString(DashBoardController.getDashboardDataPath());
        try {
            if (isRefreshPubContainer() || isRefreshBmkContainer() || isRefreshFavContainer()) {
                createJsonDynamically(mDashboardObj, true);
            }
            String dataJSON = FileManager.readFileAsString(DashBoardController.getDashboardDataPath());
            JSONObject obj = new JSONObject(dataJSON);
            // The publication value is read as a string and parsed again, so the file must hold a
            // "publication" key or the whole refresh is abandoned through the catch.
            JSONArray arr = new JSONArray(obj.getString("publication"));
            Logger.log(" Publication Length " + arr.length());
            if (arr.length() == 0) {
                createJsonDynamically(mDashboardObj, true);
                _jsHandler.refreshComponent(true, true, true);
            }
            _jsHandler.refreshComponent(isRefreshPubContainer(), isRefreshBmkContainer(), isRefreshFavContainer());
            setRefreshPubContainer(false);
            setRefreshFavContainer(true);
            setRefreshBmkContainer(false);

        } catch (Exception e) {

        }
    }

    public String mainCatalogueOnlineDate = "";

    /**
     * Builds three arrays: publications from objCatalogues plus a fixed GLOBALPUB entry, bookmarks
     * from saved pages, and favourites from saved products. These are merged with the banner
     * gallery file into main_data, which is written to the dashboard data file when overriteJson
     * is true. A null objCatalogues leaves everything unchanged.
     */
    private void createJsonDynamically(JSONArray objCatalogues, boolean overriteJson) {
        Logger.log("dashboard CreateJSon " + objCatalogues);
        if (objCatalogues != null) {

            // The arrays are replaced rather than appended to, so each call rebuilds all three
            // sections from scratch.
            mPub = new JSONArray();
            mFavo = new JSONArray();
            mBm = new JSONArray();
            int i;
            for (i = 0; i < objCatalogues.length(); i++) {
                JSONObject mObj = new JSONObject();
                JSONObject marketDefinition = objCatalogues.optJSONObject(i);
                try {

                    String pubID = marketDefinition.getString("catalogue_id");
                    String title = JsonUtil.getAddonGalleryCatalogueName(Integer.parseInt(pubID));
                    String ismain = marketDefinition.getString("is_main");
                    String online_date = marketDefinition.getString("online");
                    String imagepath = FileManager.getCatalogueDashboardImagesPath(Integer.parseInt(pubID));
                    int statusCode = 0;
                    // The download status is looked up only when is_downloded is "1" or "true",
                    // ignoring case. Otherwise statusCode stays 0 and the item is reported as not
                    // downloaded.
                    if (marketDefinition.has("is_downloded")) {
                        Logger.log("JSON Dashboard download " + marketDefinition.getString("is_downloded") + "  " + marketDefinition.getString("is_downloded").equalsIgnoreCase("1") + "  " + marketDefinition.getString("is_downloded").equalsIgnoreCase("true"));
                        if (marketDefinition.getString("is_downloded").equalsIgnoreCase("1") || marketDefinition.getString("is_downloded").equalsIgnoreCase("true"))
                            statusCode = Home.getDownlodedStatus(Integer.parseInt(pubID));
                    }
                    String status;
                    // Maps the status code to a page state: 0 gives not_downloaded, 100 gives
                    // downloaded, and any other value (for example 40) gives load_progressing.
                    if (statusCode == 0) {
                        status = "not_downloaded";
                    } else if (statusCode == 100) {
                        status = "downloaded";
                    } else {
                        status = "load_progressing";
                    }

                    mObj.put("title", title);
                    mObj.put("images", imagepath);
                    mObj.put("isMain", ismain);
                    mObj.put("publicationID", pubID);
                    mObj.put("online_date", online_date);
                    mObj.put("isDownloaded", status);
                    // Marked "New" when Utils.dayDifference of the online date is at most the
                    // configured publication date difference. For example, 3 against a limit of 7
                    // gives "New", and 8 gives an empty string.
                    mObj.put("isNew", Utils.dayDifference(online_date) <= DashBoardController.getPublicationDateDifference() ? "New" : "");
                    mObj.put("isReplacement", isReplacementCatalogue(pubID, statusCode));
                    // mObj is added only after every key has been read, so a row missing any
                    // required field is dropped whole by the catch below.
                    mPub.put(mObj);

                    Logger.log("JSON Dashboard " + mObj);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A fixed entry with id GLOBALPUB always ends the publication list, after every
            // catalogue row.
            JSONObject mObj = new JSONObject();
            try {
                mObj.put("title", Dictionary.getWord("LABEL_MOTHER_HOME_DOWNLOAD"));
                mObj.put("images", DashBoardController.getGlobalPubImagePath());
                mObj.put("isMain", true);
                mObj.put("publicationID", "GLOBALPUB");
                mObj.put("online_date", "");
                mPub.put(mObj);
            } catch (JSONException e) {
            }

            GlobalFavourite fav = new GlobalFavourite(mContext, GlobalFavourite.PAGE);
            JSONArray mBookmark = fav.otherAndDeletedPublication();

            //Bookmarks
            for (i = 0; i < mBookmark.length(); i++) {
                JSONObject mObj1 = new JSONObject();
                JSONObject marketDefinition = mBookmark.optJSONObject(i);
                try {

                    JSONObject dataObj = new JSONObject(marketDefinition.getString("data"));
                    // The bookmark image path is the stored image_url with ".jpg" appended. For
                    // example, ".../page12" becomes ".../page12.jpg".
                    String title = dataObj.getString("title"), imagepath = dataObj.getString("image_url") + ".jpg";
                    Logger.log("Bookmark Local Path " + imagepath);

                    mObj1.put("title", title);
                    mObj1.put("images", imagepath);
                    mObj1.put("page_no", dataObj.getString("page_no"));

                    mBm.put(mObj1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            GlobalFavourite fav1 = new GlobalFavourite(mContext, GlobalFavourite.PRODUCT);

            JSONArray mFavorites = fav1.otherAndDeletedPublication();
            //Favorites
            for (i = 0; i < mFavorites.length(); i++) {
                JSONObject mObj1 = new JSONObject();
                JSONObject marketDefinition = mFavorites.optJSONObject(i);
                try {

                    JSONObject dataObj = new JSONObject(marketDefinition.getString("data"));
                    // The favourite image comes from the local product image path keyed by
                    // product_info_id, not from a URL stored in the data.
                    String title = dataObj.getString("name"), imagepath = FileManager.getProductImageLocalPath(dataObj.getString("product_info_id"));
                    Logger.log("Favourite Local Path : " + imagepath);

                    mObj1.put("title", title);
                    mObj1.put("images", imagepath);

                    mFavo.put(mObj1);

                } catch (JSONException e) {
                }
            }

            JSONObject mDashData = new JSONObject();
            try {
                mDashData.put("publication", mPub);
                mDashData.put("bookmarks", mBm);
                mDashData.put("favourites", mFavo);
            } catch (JSONException e) {

            }
            String jString = FileManager.readFileAsString(
                    DashBoardController.getBannerGalleryPath());

            // Drop the closing brace so the banner gallery JSON can be appended
            String sub = mDashData.toString().substring(0, mDashData.toString().length() - 1);
            Logger.log("mdash" + mDashData.toString());


            // For example, {"publication":[...],"bookmarks":[],"favourites":[]} loses its last
            // brace, and the banner file text is appended directly. The result is valid JSON only
            // if that text begins with a comma-led member list and ends with "}".
            main_data = sub + jString;
            if (overriteJson)
                FileManager.writeFile(DashBoardController.getDashboardDataPath(),
                        main_data.getBytes());

        }
    }

    /**
     * True only when the catalogue is fully downloaded (status 100), has an entry in
     * replaceCatalogues, and Utils.isOnline accepts the replacement's online date. The page uses
     * it to flag the tile as replaceable.
     */
    private boolean isReplacementCatalogue(String pubID, int statusCode) {
        return (statusCode == 100 && replaceCatalogues.containsKey(Integer.parseInt(pubID)) && Utils.isOnline(DbUtil.getCatalogueOnlineDate(replaceCatalogues.get(Integer.parseInt(pubID)))));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // _jsHandler exists only when onCreate ran the full setup, so a configuration change
        // before that is ignored.
        if (_jsHandler == null)
            return;

        String dataJSON = FileManager.readFileAsString(DashBoardController.getDashboardDataPath());

        try {
            JSONObject obj = new JSONObject(dataJSON);
            JSONArray arr = new JSONArray(obj.getString("publication"));
            Logger.log(" Publication Length " + arr.length());
            // An empty publication array in the data file is rebuilt from mDashboardObj, and all
            // sections are refreshed before the orientation is sent to the page.
            if (arr.length() == 0) {
                createJsonDynamically(mDashboardObj, true);
                _jsHandler.refreshComponent(true, true, true);
            }
        } catch (JSONException e) {
        }

        _jsHandler.orientationChanged();


    }


    /**
     * Override Back button
     */
    @Override
    public void onBackPressed() {
        // When the plugin counter is exactly 1, the back press is forwarded to the page's
        // onBackPress script. Any other value finishes the activity. The counter is reset to 0
        // either way, so each forwarded press needs the plugin to set it again.
        if (ECDashboardPlugin.ECDashboardPlugin_cnt == 1) {
            _jsHandler.HTMLBackButton();
        } else {
            new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
        }
        ECDashboardPlugin.ECDashboardPlugin_cnt = 0;
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    /**
     * To cancel the unwanted processes while changing activity
     */

    public void onDestroy() {
        super.onDestroy(); // Always call the superclass
        // The onCreate dialog is dismissed whatever the edit mode, so a destroyed activity does
        // not leave it showing.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // Static cleanup is skipped in edit mode, so the shared initial dialog reference survives.
        if (!isEditable) {
            if (initaldialogLoad != null && initaldialogLoad.isShowing())
                initaldialogLoad.dismiss();
            try
            {
                clearObjects();

            } catch (Exception e) {

            }
            Logger.log("Destroy MotherHome");
            System.gc();
        }

    } // method ends

    private void clearObjects() {
        initaldialogLoad = null;

    }

    /**
     * Dashboard Main Data
     *
     * @param result
     * @throws Exception
     */
    public void buildDashBoard(Object result) throws Exception {

        try {
            // Clear dashboard Details
            dashboardDetails.clear();

            // Read Dashboard table and create it
            JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.DashBoard"),
                    "catalogue_id");

            Hashtable<String, Integer> params = new Hashtable<String, Integer>();
            params.put("1", 1);

            // Reading Globalpublications Dashboard JSON Array
            JSONArray objGlobal = model.getObjects(params, "position asc");
            Logger.log("Motherhome : BuildDashBoard Dasboard data on Build  : " + objGlobal);
            mainCatalogueObj = null;
            // With no dashboard rows, only the grid task starts, so downloads are still queued and
            // the page still loads.
            if (objGlobal.length() != 0) {
                // Read Globalpublications JSON Array
                for (int i = 0; i < objGlobal.length(); i++) {

                    String repOnlineDate = null, repOfflineDate = null;
                    boolean forceAdd = false;

                    JSONObject dashBoardItem = objGlobal.optJSONObject(i);

                    Logger.log("dashboard Items : " + i + "   " + dashBoardItem);
                    boolean blockAfterOffline = DbUtil.isBlockCatalogue(Integer.parseInt(dashBoardItem.getString("catalogue_id")));
                    int downloadStatus = Home.getDownlodedStatus(Integer.parseInt(dashBoardItem.getString("catalogue_id")));
                    // forceAdd is set when the row's replacement is inside its online window and
                    // the old catalogue is fully downloaded. For example, with 12 replaced by 20,
                    // 20 live and 12 at status 100, row 12 is forced onto the dashboard unless the
                    // first branch below removes it.
                    if (replaceCatalogues.size() > 0 && replaceCatalogues.containsKey(dashBoardItem.getInt("catalogue_id"))) {
                        String[] dates = DbUtil.getDates(replaceCatalogues.get(dashBoardItem.getInt("catalogue_id")));
                        repOnlineDate = dates[0];
                        repOfflineDate = dates[1];
                        if (Utils.isOnline(repOnlineDate) && !Utils.isOffline(repOfflineDate) && downloadStatus == 100)
                            forceAdd = true;
                    }
                    // A downloaded catalogue that is blocked after going offline is moved to
                    // deleted history when it is past its own offline date, or when its
                    // replacement is live.
                    if ((blockAfterOffline && downloadStatus == 100 && Utils.isOffline(dashBoardItem.getString("offline"))) || (blockAfterOffline && downloadStatus == 100 && replaceCatalogues.containsKey(dashBoardItem.getInt("catalogue_id")) && repOnlineDate != null && Utils.isOnline(repOnlineDate) && !Utils.isOffline(repOfflineDate))) {
                        Logger.log("Deleted History !!!");
                        DeleteQueryCache del = new DeleteQueryCache();
                        del.updateDeletedCatalogue(Integer.parseInt(dashBoardItem.getString("catalogue_id")));
                    } else if (dashBoardItem.getInt("is_deleted") == 0 && !DbUtil.checkDownloaded(DbUtil.oldCatalogueId(dashBoardItem.getInt("catalogue_id")))
                            && (repOnlineDate == null || (!Utils.isOnline(repOnlineDate) && !Utils.isOffline(repOfflineDate)) || forceAdd)) {
                        int marketID;
                        // A null or missing market_id becomes market 0, which matches the
                        // main-catalogue test only when the current market id is also 0.
                        if (dashBoardItem.isNull("market_id") || dashBoardItem.getString("market_id") == null)
                            marketID = 0;
                        else
                            marketID = Integer.parseInt(dashBoardItem.getString("market_id"));

                        String online = dashBoardItem.getString("online");
                        String offline = dashBoardItem.getString("offline");
                        // Rows without a position get position 1 written back through the
                        // Dashboard model.
                        if (!dashBoardItem.has("position")) {

                            JsonToDB model_ = new JsonToDB("Dashboard", "catalogue_id");
                            model_.updateValue(dashBoardItem.getString("catalogue_id"), "position", 1);
                        }
                        // Added when inside its online window or on a prelive build. Otherwise it
                        // is added only when downloaded and not blocked after going offline.
                        if ((Utils.isOnline(online) && !Utils.isOffline(offline)) || ClientSettings.isPreliveBuild) {
                            mDashboardObj.put(dashBoardItem);
                        } else if (!blockAfterOffline && downloadStatus == 100) {
                            Logger.log("dashboard blockAfterOffline " + dashBoardItem);
                            mDashboardObj.put(dashBoardItem);
                        }
                        Logger.log("dashboard object mDashboard" + mDashboardObj.length() + " " + mDashboardObj);


                        // The main catalogue must match the current language and market, have
                        // is_main "1", and match the app season ignoring case.
                        if (Integer.parseInt(dashBoardItem.getString("language_id")) == SettingsInitializer.currentLanguageID && marketID == SettingsInitializer.currentMarketID && dashBoardItem.getString("is_main").equals("1") && dashBoardItem.getString("season").equalsIgnoreCase(ClientSettings.appseason)) {


                            // The online date is recorded even when the catalogue is not yet
                            // online, but the id and flag are set only once it is. If several rows
                            // match, the last online one wins.
                            mainCatalogueOnlineDate = online;
                            if (Utils.isOnline(online)) {
                                mainCatalogueObj = dashBoardItem;

                                mainCatalogueId = mainCatalogueObj.getInt("catalogue_id");

                                hasMainCatalogue = true;


                                Logger.log("dashboard main cat object  " + mainCatalogueObj);
                            }


                        }


                    }

                }

                Notifications notify = new Notifications(mContext, BaseApp.getContext());
                // Notifications get every dashboard row, including rows filtered out above.
                notify.setReplaceNotifications(objGlobal);

                if (mainCatalogueObj != null) {
                    // The hotspot download is queued only for a main catalogue found in this pass.
                    SettingsInitializer.jobQueue
                            .addActiveJobItem(new DownloadHotspotJobItem(mainCatalogueId));
                }

                if (mDashboardObj.length() != 0) {
                    // The grid task is started before the data file is written. In the other two
                    // branches it starts without a file rebuild.
                    backgroundTask = new Catalogue_grid();
                    backgroundTask.execute();
                    createJsonDynamically(mDashboardObj, true);
                    DashBoardController.intiHTMLConfigSettings(true);
                } else {

                    backgroundTask = new Catalogue_grid();
                    backgroundTask.execute();
                }
            } else {
                backgroundTask = new Catalogue_grid();
                backgroundTask.execute();
            }

        } catch (Exception e) {
            Logger.error("Error while building Dashboard : ", e);
        } finally {
            hideProcessing();
        }
    }

    /**
     * Shows a catalogue alert with only an OK button. When show_country_dialogue is true, OK opens
     * the settings screen through WelcomeActivity and finishes this activity.
     */
    private void alertnoCatalogue(String message,
                                  final boolean show_country_dialogue) {
        final CustomDialog dialogue = new CustomDialog(this,
                Dictionary.getWord("TITLE_CATALOGUE"),
                message, false);

        dialogue.setOkButtonClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {


                if (show_country_dialogue) {
                    SetterGetter.setView("settings");
                    Intent welComePage = new Intent(getApplicationContext(),
                            WelcomeActivity.class);
                    welComePage.putExtra("contentView",
                            RPCActionSettings.ActionName.SETTINGS.ordinal());
                    startActivity(welComePage);
                    finish();
                }
            }
        });

        dialogue.show();
        // The cancel button is hidden and the caption set after show(), on the already displayed
        // dialog.
        dialogue.setCancelButtonVisible(View.INVISIBLE);
        dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));
    }

    // This method starts the AR Activity
    public void openScan(String spreadId) {

        if (!hasMainCatalogue && !ClientSettings.isPreliveBuild) {
            alertCatalogueNotOnline(mContext);
        } else if (SystemUtils.isNetworkConected()) {

            File hotspotFile = new File(FileManager.getHotspotDirPath(mainCatalogueId) + "/hotspot.js");
            Logger.log("Hotspot Dir path : " + hotspotFile.getAbsolutePath());

            // Check if hotspot downloaded
            if (hotspotFile.exists()) {
                Intent intent = new Intent(DashboardActivityV2.this, MetaioCloudPluginActivity.class);
                intent.putExtra("catalogueId", mainCatalogueId);
                intent.putExtra("isFromDashboard", true);
                if ("PIYR_from_Dashboard".equals(spreadId)) {
                    intent.putExtra("spreadId", spreadId);
                }
                startActivity(intent);
            } else {
                alertFeatureNotAccessable(mContext);
            }
        } else {
            alertNoNetwork(mContext);
        }
    }

    /**
     * Sets the shared view marker to settings and opens WelcomeActivity on the settings action.
     * Unlike the alert path, this activity is not finished.
     */
    public void settingsView() {
        SetterGetter.setView("settings");
        Intent welCome = new Intent(getApplicationContext(), WelcomeActivity.class);
        welCome.putExtra("contentView",
                RPCActionSettings.ActionName.SETTINGS.ordinal());
        startActivity(welCome);
    }

    /**
     * Catalogue click action Method
     *
     * @param CatalogueId
     */
    public void catalogueClickAction(int CatalogueId) {
        // Storage settings are refreshed first so the availability and path checks below use
        // current storage state.
        SettingsInitializer.initStorageSettings();

        boolean processCatalogue = true;
        if (!isEditable) {
            ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_DASHBOARD;
            if (checkAndAlertReplaceCatalogue(CatalogueId))
                processCatalogue = false;
            else {
                if (Home.getDownlodedStatus(CatalogueId) != 0 && (ExternalStorage.isAvailable() || ExternalStorage.isInbuiltAvailable()) && !FileManager.checkFilePath(FileManager.getAssertStoragePath(CatalogueId))) {
                    processCatalogue = false;
                    // Without removable storage, and when the catalogue was not stored externally,
                    // the user is offered internal storage. Otherwise the removable-storage alert
                    // is shown.
                    if (!ExternalStorage.isAvailable() && !DbUtil.isStoredInExternal(CatalogueId))
                        ((BaseFragmentActivity) mContext).alertDonwloadToNonRemovableStorage(CatalogueId, Home.getCatalogueSize(CatalogueId), mContext, true);
                    else
                        ((BaseFragmentActivity) mContext).alertDonwloadToRemovableStorage(CatalogueId, Home.getCatalogueSize(CatalogueId), mContext, true);
                }
            }
            // The busy check reads the dashboard context from BaseApp rather than mContext, so a
            // second tap during processing is ignored.
            if (processCatalogue && !((BaseFragmentActivity) BaseApp.getDashboardContext()).isProcessing()) {
                ((BaseFragmentActivity) mContext)
                        .showProcessing();

                Home.processCatalogueView(mContext, CatalogueId);
            }
        } else {
            isEditable = false;
        }

    }

    /**
     * Returns true when it has shown an update dialog, and the caller must then not open the
     * catalogue itself. This requires a mapped replacement, a fully downloaded old catalogue, and
     * Utils.isOnline accepting the replacement's online date.
     */
    private boolean checkAndAlertReplaceCatalogue(final int catalogueId) {
        boolean hasReplaceCatalogue = false;
        if (replaceCatalogues.size() > 0 && replaceCatalogues.containsKey(catalogueId) && Home.getDownlodedStatus(catalogueId) == 100) {
            final int newId = replaceCatalogues.get(catalogueId);
            if (Utils
                    .isOnline(DbUtil.getCatalogueOnlineDate(newId))) {
                hasReplaceCatalogue = true;
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("book_name", String.valueOf(JsonUtil.getAddonGalleryCatalogueName(catalogueId)));
                final CustomDialog dialogue = new CustomDialog(DashboardActivityV2.this,
                        Dictionary.getWord("TITLE_CATALOGUE"),
                        Dictionary.getWord("BOOKSHELF_UPDATE_AVAILABLE",
                                param), false);

                dialogue.setCancelButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialogue.dismiss();
                        // Declining the update opens the old catalogue. When neither storage is
                        // available it opens directly; when the assets path is missing it shows
                        // the storage alert instead.
                        if (!ExternalStorage.isAvailable() && !ExternalStorage.isInbuiltAvailable()) {
                            Home.processCatalogueView(mContext, catalogueId);
                        } else if (!FileManager.checkFilePath(FileManager.getAssertStoragePath(catalogueId))) {
                            if (!ExternalStorage.isAvailable() && !DbUtil.isStoredInExternal(catalogueId))
                                ((BaseFragmentActivity) mContext).alertDonwloadToNonRemovableStorage(catalogueId, Home.getCatalogueSize(catalogueId), mContext, true);
                            else
                                ((BaseFragmentActivity) mContext).alertDonwloadToRemovableStorage(catalogueId, Home.getCatalogueSize(catalogueId), mContext, true);
                        } else
                            Home.processCatalogueView(mContext, catalogueId);


                    }
                });
                dialogue.setOkButtonClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Accepting the update moves the old catalogue to deleted history, removes
                        // its images, and opens the replacement id.
                        DeleteQueryCache update = new DeleteQueryCache();
                        update.updateDeletedCatalogue(catalogueId);
                        Home.deleteImageWithSqlite(getApplicationContext(), catalogueId);
                        isReplaceEnabled = true;
                        Home.processCatalogueView(mContext,
                                replaceCatalogues.get(catalogueId));
                        dialogue.dismiss();
                    }
                });
                dialogue.show();
                dialogue.setCancelCaption(Dictionary
                        .getWord("BOOKSHELF_ALERT_DOWNLOAD_CANCEL"));
                dialogue.setOkCaption(Dictionary
                        .getWord("BOOKSHELF_UPDATE_NOW"));
            }

        }
        return hasReplaceCatalogue;
    }

    /**
     * Deletion of Catalogue Method
     *
     * @param catalogueId
     */

    public void onDeleteClicked(int catalogueId) {
        Home.deleteCatalogue(mContext, catalogueId, false);
        finish();
        Intent refreshActivity = new Intent(mContext, DashboardActivityV2.class);
        refreshActivity.putExtra("isEdit", true);
        startActivity(refreshActivity);
    }

    /**
     * Opens the catalogue passed in the launch extras, if any.
     */
    public void processGlobalPublications() {
        try {


            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Boolean isOnlineCat = false;


                if (bundle.get("isOnline") != null) {
                    isOnlineCat = bundle.getBoolean("isOnline");
                }
                int catalogueId = bundle.getInt("catalogueId");

                // Searching Global publications view
                if (getIntent().getExtras() != null
                        && getIntent().getExtras().getBoolean("isGlobalPublication"))
                    ClientSettings.bannerView = ClientSettings.bannerType.GLOBAL;

                // Calling Catalogue View page
                if (isOnlineCat) {

                    Home.processCatalogueView(mContext, catalogueId);
                    // Records whether the opened catalogue is already downloaded, so
                    // Catalogue_grid can skip one tracking call.
                    isTrackedBookDownloded = DbUtil.checkDownloaded(catalogueId);
                }
            }

        } catch (Exception e) {
            Logger.error("Error while Processing Global Publication : ", e);
        }

    }

    @Override
    public void onClick(View v) {

        // Scan test builds answer every view except the two scan buttons with a toast and nothing
        // else.
        if (ClientSettings.isScanTestBuild && (v.getId() != R.id.scan_outer_layout && v.getId() != R.id.dash_scan_button)) {
            Toast.makeText(mContext, "Scan Test Build",
                    1000).show();
        } else {
            Intent intent;
            switch (v.getId()) {

                case R.id.actionbar_setting_imageView:
                    settingsView();
                    break;
                case R.id.actionbar_store_imageView:
                    if (SystemUtils.isNetworkConected()) {
                        Intent storeIntent = new Intent(getApplicationContext(),
                                StoreList.class);
                        startActivity(storeIntent);
                    } else {
                        ViewManager.alertNoNetwork(mContext);
                    }
                    break;
                case R.id.actionbar_help_imageView:
                    File helpFile = new File(FileManager.getHTMLDirPath()
                            + SettingsInitializer.getLanguageCode());
                    if (helpFile.exists()) {

                        intent = new Intent(mContext, HelpActivity.class).putExtra("helpview", "dashboard");
                        startActivity(intent);
                    } else {
                        alertFeatureNotAccessable(mContext);
                    }
                    break;

                case R.id.terms_of_use_text:
                    intent = new Intent(mContext, TermsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.catalog_main_image:
                    if (v.getTag() != null)
                        catalogueClickAction(Integer.parseInt(v.getTag().toString()));
                    break;

                case R.id.catalog_delete_main:
                    // Deletion runs in DeleteAsyncTask off the main thread, unlike
                    // onDeleteClicked, and refreshes the page in place instead of restarting.
                    if (v.getTag() != null)
                        new DeleteAsyncTask(Integer.parseInt(v.getTag().toString())).execute();
                    break;
                case R.id.main_catalog_share:
                    if (v.getTag() != null) {
                        // The share tracking call is sent only when a main catalogue id is known.
                        // The share menu opens either way.
                        if (mainCatalogueId > 0)
                            ClientSettings.getStatsHandler().trackPage(DbUtil.getOmnitureTrackingCode(mainCatalogueId), "share>catalogue>opens");
                        SharePublication share = new SharePublication(mContext);
                        share.buildMoreActions(v);
                    }
                    break;
                case R.id.dashboard_promo_layout:
                    ClientSettings.getStatsHandler().trackHome("banner>opens");
                    openScan("");
                    break;
                case R.id.scan_outer_layout:
                    // The processing indicator is shown before openScan; onResume hides it when
                    // the user comes back.
                    showProcessing();
                    openScan("");
                    break;
                case R.id.dash_scan_button:
                    showProcessing();
                    openScan("");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Downloaded Motherhome catalogue details
     */

    public void motherHomeRestCall() {

        try {

            updateDashBoardDetails(null);

        } catch (Exception e) {

        }
    }

    JSONArray objCatalogue = null;

    /**
     * Method to update the local dashboard database with server dashbaord data
     *
     * @param result
     * @throws Exception
     */
    public void updateDashBoardDetails(Object result) throws Exception {
        // Variable to identify whether he selected country has catalogue
        boolean isOtherMarketCatalogue = false;

        try {
            objCatalogue = JsonUtil.getCatalogueObjects(
                    SettingsInitializer.getMarketId(),
                    SettingsInitializer.getLanguageId());
            Logger.log("MotherHome Log : UpdateDetails catalogue table "
                    + objCatalogue.length() + "  " + objCatalogue);

            formingDashBoard(objCatalogue, isOtherMarketCatalogue);
        } catch (Exception e) {
            Logger.log("Inside updateDashBoardDetails Exception ");
            if (objCatalogue == null
                    ) {
                settingsView();
                finish();
            }
            Logger.error("Error while reading Catalogue table : ", e);
        }

    }

    /**
     * Loads the replacement map, then registers each catalogue that is online with
     * GlobalPublicationsActivity at its gallery position, the main one at position 0. It then
     * builds the dashboard. If loading the replacement map fails, the previous map is kept and
     * building continues.
     */
    private void formingDashBoard(JSONArray objCatalogues,
                                  Boolean isOtherMarketCatalogue) {
        try {
            try {
                replaceCatalogues = ViewManager.getReplaceCatalogueDetails();
                Logger.log("Replace Dashboard " + replaceCatalogues);
            } catch (Exception e) {
                Logger.error("Error in Replaace", e);
            }

            for (int i = 0; i < objCatalogues.length(); i++) {
                JSONObject marketDefinition = objCatalogues.optJSONObject(i);

                // ismain counts only when it is exactly "1" or "true"; other values such as "TRUE"
                // count as not main.
                Boolean isMain = "1".equals(marketDefinition.getString("ismain"))
                        || "true".equals(marketDefinition.getString("ismain"));
                // Picking the active main catalogue id for the selected country
                // and language and has online.

                String online_date = (marketDefinition.has("online_date") && marketDefinition.getString("online_date") != new Date(Long.MAX_VALUE).toString()) ? marketDefinition.getString("online_date") : "";
                String offline_date = (marketDefinition.has("offline_date") && marketDefinition.getString("offline_date") != new Date(Long.MAX_VALUE).toString()) ? marketDefinition.getString("offline_date") : "";
                // A missing or empty date is replaced by the string form of the largest possible
                // Date, a point far in the future.
                online_date = (online_date == "" || online_date.equals("")) ? new Date(Long.MAX_VALUE).toString() : online_date;
                offline_date = (offline_date == "" || offline_date.equals("")) ? new Date(Long.MAX_VALUE).toString() : offline_date;
                if (isMain)
                    mainCatalogueOnlineDate = online_date;
                // Prelive builds include every catalogue that is not past its offline date. Other
                // builds also need the online date to have passed or the catalogue to be main.
                boolean isOnlineCatalogue = ClientSettings.isPreliveBuild ? ((Utils.isOffline(offline_date)) ? false : true) : (((Utils.isOnline(online_date) || isMain) && !Utils.isOffline(offline_date)) ? true : false);

                if (isOnlineCatalogue) {
                    int position = JsonUtil.getAddonGalleryCataloguePosition(Integer.parseInt(marketDefinition.getString("id")));
                    // The main catalogue always goes first
                    if (isMain && position != 0)
                        position = 0;
                    Logger.log("Motherhome :Formaing addcatalogue :" + marketDefinition.getString("id"));
                    Logger.log("Motherhome :Formaing addcatalogue : added"
                            + "" + marketDefinition.getString("id")
                            + "  " + marketDefinition.getString("name")
                            + "  " + online_date
                            + "   " + offline_date + "  " + position);
                    GlobalPublicationsActivity
                            .addCatalogue(Integer
                                            .parseInt(marketDefinition
                                                    .getString("id")),
                                    marketDefinition.getString("market_id"),
                                    marketDefinition.getString("language_id"),
                                    marketDefinition.getString("name"),
                                    online_date, offline_date,
                                    marketDefinition.getString("season"), isMain, position);
                }
            }

            buildDashBoard(null);

        } catch (Exception e) {
            Logger.error("Error while forming Dashboard : ", e);
        }
    }

    /**
     * Runs after buildDashBoard. In the background it queues the gallery, help, sharing and video
     * HTML downloads, image config, tracking, per-catalogue image downloads and a data version
     * check. On the UI thread it then loads the page, starts GalleryDownload and opens
     * newCatalogueID if set.
     */
    class Catalogue_grid extends AsyncTask<Object, Object, Object> {

        Catalogue_grid() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.log("Catalogue_grid : onPreExecute " + Settings.serverDate);

        }

        @Override
        protected Object doInBackground(Object... values) {
            Logger.log("Catalogue_grid : doInBackground " + Settings.serverDate);
            try {

                if (!isOrientationChanged) {
                    // Adding Dashboard Gallery Images in Queue
                    SettingsInitializer.jobQueue.addActiveJobItem((new HTMLDownload(mContext, new CallbackProxy(DashboardActivityV2.this, "loadDashboardGallery"))).new DashboardGalleryDownload(JsonUtil
                            .getDashboardGalleryAssetPath(SettingsInitializer
                                            .getChannelId(),
                                    SettingsInitializer.getMarketId(),
                                    SettingsInitializer.getLanguageId()),
                            FileManager.getDashboardGalleryAssetpath(SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()), SettingsInitializer.getLanguageCode() + "/"), false));

                    SettingsInitializer.jobQueue
                            .addActiveJobItem((new HTMLDownload()).new HelpHTMLDownload());
                    SettingsInitializer.jobQueue
                            .addActiveJobItem((new HTMLDownload()).new AssetSharingHTMLDownload());
                    // The video HTML download is queued only on API level 13 or higher.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
                        SettingsInitializer.jobQueue
                                .addActiveJobItem((new HTMLDownload()).new VideoHTMLDownload());
                }


                if (!isOrientationChanged) {
                    Logger.log("Server DateTime : " + Settings.serverDate);

                    if (mainCatalogueId != 0)
                        SettingsInitializer.setDownloadImageConfig(mainCatalogueId);
                    // Loading Main catalogue Id for Scan ar View show
                    if (mainCatalogueId != 0) {
                        mainCatalogueIdForScan = mainCatalogueId;
                        // A catalogue already tracked by processGlobalPublications suppresses the
                        // dashboard state track once, then the flag is cleared.
                        if (isTrackedBookDownloded)
                            isTrackedBookDownloded = false;
                        else {
                            StatsTrackType
                                    .setTrackType(StatsTrackType.sType.STATE);
                            ClientSettings.getStatsHandler().track("dashboard");
                        }
                    }

                    // Catalougue Images Downloading
                    for (int i = 0; i < dashboardDetails.size(); i++) {

                        // An image job is queued unless the catalogue is both online and past its
                        // offline date. For example, online and not yet offline is queued.
                        if (!(Utils.isOnline(dashboardDetails.get(i).online) && Utils.isOffline(dashboardDetails.get(i).offline)))
                            SettingsInitializer.jobQueue
                                    .addActiveJobItem(new DownloadDashboardImageJobItem(dashboardDetails.get(i).id));
                    }
                }
            } catch (Exception e) {
                Logger.error("Error in doInBackground : ", e);
            } finally {


                hideProcessing();

            }


            // Queued outside the try block, so the data version check runs even when the downloads
            // above fail.
            SettingsInitializer.jobQueue.addActiveJobItem(new DataversionJobItem());
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {


            Logger.log("Catalogue_grid : onPostExecute " + Settings.serverDate);
            // Loading the page here, on the UI thread after the jobs are queued, means
            // onPageFinished only ever sees a data file written earlier by buildDashBoard.
            loadDashboardUrl();

            new GalleryDownload(mContext, SettingsInitializer.currentMarketCode, SettingsInitializer.currentLanguageCode, mainCatalogueIdForScan);
            hideProcessing();
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
                mProgressBar = null;
            }
            // The catalogue from the "newCatalogueId" extra opens only after the page load has
            // started.
            if (newCatalogueID != 0) {
                Home.processCatalogueView(mContext, newCatalogueID);
            }
        }
    }

    /**
     * Job-queue task that runs the data version check. Failures are logged without the exception
     * itself.
     */
    public class DataversionJobItem implements Runnable {

        public DataversionJobItem() {


        }

        public void run() {

            try {
                DashBoardController dashController = new DashBoardController(mContext);
                dashController.dataVersionChanged();
            } catch (Exception e) {
                Logger.error("Error while DataversionJobItem");
            }
        }
    }

    /**
     * Plain holder for one catalogue's identity, dates, season and flags. Catalogue_grid reads its
     * id, online and offline fields.
     */
    class CatalougeDetail {

        public int id;
        public Boolean isMain;
        public String name, online, offline, languageID, season, marketID;
        public Boolean isDownloded;

        public CatalougeDetail() {

        }

        public CatalougeDetail(int id, String market_id, String language_id, String name,
                               String online, String offline, String season, Boolean isDownloaded, Boolean isMain) {
            this.id = id;
            this.languageID = language_id;
            this.name = name;
            this.online = online;
            this.offline = offline;
            this.isDownloded = isDownloaded;
            this.isMain = isMain;
            this.season = season;
            this.marketID = market_id;
        }

    }

    /**
     * Job-queue task that fetches the dashboard images for one catalogue id.
     */
    private class DownloadDashboardImageJobItem implements Runnable {

        int catalogueID = 0;

        DownloadDashboardImageJobItem(int catalogueId) {
            catalogueID = catalogueId;
        }

        public void run() {
            Logger.log("CacheJobItem running...");
            FileManager.getCatalogueDashboardImages(catalogueID);
            Logger.log("CacheJobItem stoped...");
        }
    }

    /**
     * Inner Class to download the hotspots of a catalogue
     */

    private class DownloadHotspotJobItem implements Runnable {

        int catalogueId = 0;

        DownloadHotspotJobItem(int catalogueId) {
            this.catalogueId = catalogueId;
        }

        public void run() {
            Logger.log("CacheJobItem running...");
            new Hotspots(this.catalogueId);
            Logger.log("CacheJobItem stoped...");
        }
    }

    /**
     * Job-queue task that downloads promo images only when the device has scan and camera support
     * and a main catalogue was found. IOException is logged.
     */
    private class DownloadPromoImageJobItem implements Runnable {

        DownloadPromoImageJobItem() {


        }

        public void run() {
            Logger.log("CacheJobItem running...");
            if (SystemUtils.hasScan && SystemUtils.hasCamera && hasMainCatalogue) {


                try {
                    DashBoardController.downloadPromoImages();
                } catch (IOException e) {
                    Logger.error("Error ", e);
                }
            }
            Logger.log("CacheJobItem stoped...");
        }
    }

    /**
     * Compares the stored HTML data version with the major part of Settings.version. On a mismatch
     * it deletes the HTML and banner directories before downloading the HTML files again.
     */
    private class HTMLDownloadJobItem implements Runnable {

        HTMLDownloadJobItem() {

        }

        public void run() {
            Logger.log("CacheJobItem running...");
            // To download the banner and help pages in Mother home and in
            // settings screen .
            int dv = DbUtil.getHTMLDataVersion();

            int majorDv = dv;
            try {
                // Takes the text after "=" and cuts it at the first "@" or ".". For example,
                // "v=3.2" gives "3", so a stored version of 2 triggers deletion. A parse failure
                // keeps majorDv equal to dv, so nothing is deleted.
                String version = Settings.version.split("=")[1];
                if (version.contains(".")) {
                    version = version.split("[@" + "." + "]")[0];
                }
                majorDv = Integer.parseInt(version);
            } catch (Exception e) {
                Logger.error("Error while getting data versin: ", e);
            }

            if (dv != majorDv) {
                FileManager.deleteDirectory(FileManager.getHTMLDirPath());
                FileManager.deleteDirectory(FileManager
                        .getDashboardBannerFilePath());
            }

            DashBoardController.HTMLFileDownload();

            Logger.log("CacheJobItem stoped...");
        }
    }

    /**
     * Set once the dashboard page has loaded; it is the second condition for callRefreshBanner.
     */
    boolean isPageFinish = false;

    /**
     * Created with a null CordovaInterface. Its page-finish hook completes the setup that depends
     * on a loaded page.
     */
    class DashboardWebClient extends CordovaWebViewClient {

        public DashboardWebClient(CordovaInterface cordova, CordovaWebView view) {
            super(cordova, view);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Rebuilds the data file when its publication list is empty, applies the HTML config,
         * sends the current orientation, marks the page as loaded, tries the banner refresh and
         * dismisses the onCreate dialog. Any exception is swallowed.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                super.onPageFinished(view, url);

                String dataJSON = FileManager.readFileAsString(DashBoardController.getDashboardDataPath());
                JSONArray arr = null;
                try {
                    JSONObject obj = new JSONObject(dataJSON);
                    arr = new JSONArray(obj.getString("publication"));
                } catch (JSONException e) {
                }
                Logger.log(" Publication Length " + (arr != null ? arr.length() : 0));
                if (arr != null && arr.length() == 0) {
                    createJsonDynamically(mDashboardObj, true);
                    _jsHandler.refreshComponent(true, true, true);
                }

                // This call has no argument, unlike the calls in onCreate and buildDashBoard,
                // which pass true.
                DashBoardController.intiHTMLConfigSettings();
                hideProcessing();
                _jsHandler.orientationChangedOnPageFinish();
                isPageFinish = true;
                Logger.log("onPageFinished : " + HTMLDownload.galleryURL);

                callRefreshBanner();

                try {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                } catch (Exception e) {
                    Logger.error("Error ", e);
                }

            } catch (Exception ex) {
            }
        }

    }

    /**
     * Bridge in both directions: page scripts call these methods through the "JsHandler"
     * interface, and Java code calls them to run page functions. Each method builds a javascript:
     * URL and loads it on the UI thread.
     */
    public class JsHandler {
        WebView webView;
        Activity activity;
        String TAG = "JsHandler";

        public JsHandler(Activity context, WebView webView) {
            this.activity = context;
            this.webView = webView;
        }

        /**
         * Concatenates one call per changed section, in the order publications, favourites,
         * bookmarks. For example, (true, true, false) gives
         * "javascript:refreshPublication();javascript:refreshBookmarks();". Nothing is loaded when
         * all flags are false or the activity is finishing.
         */
        @JavascriptInterface
        public void refreshComponent(boolean isPchange, boolean isBchange, boolean isFchange) {
            Logger.log("javaFnCall" + isPchange + " " + isBchange + " " + isFchange);
            String mUrl = "";
            if (isPchange) {

                mUrl += "javascript:refreshPublication();";
            }
            if (isFchange) {
                mUrl += "javascript:refreshFavourites();";
            }
            if (isBchange) {
                mUrl += "javascript:refreshBookmarks();";
            }
            Logger.log("RefreshComponent :" + mUrl);
            final String webUrl = mUrl;
            if (!activity.isFinishing()) {
                if (isPchange || isBchange || isFchange) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            webView.loadUrl(webUrl);
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public void HTMLBackButton() {

            final String webUrl = "javascript:onBackPress()";
            if (!activity.isFinishing()) {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl(webUrl);
                    }
                });

            }
        }

        @JavascriptInterface
        public void orientationChanged() {

            // getOrientation is the outer activity's method. Any value other than portrait is
            // reported as "landscape".
            final String orientationType = (getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "landscape";
            Logger.log("Dashboard Configuration " + orientationType);
            final String webUrl = "javascript:orientationChange('" + orientationType + "')";
            if (!activity.isFinishing()) {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl(webUrl);
                    }
                });

            }
        }

        @JavascriptInterface
        public void orientationChangedOnPageFinish() {

            final String orientationType = (getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? "portrait" : "landscape";
            Logger.log("Dashboard Configuration " + orientationType);
            // On first load the page gets setOrientationType; later changes use orientationChange
            // through orientationChanged.
            final String webUrl = "javascript:setOrientationType('" + orientationType + "')";
            if (!activity.isFinishing()) {

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl(webUrl);
                    }
                });

            }
        }

        @JavascriptInterface
        public void refreshBanner(Object result) {

            // Uses the no-argument refreshBanner when the result is the text "null", is empty, or
            // its gallery config file does not exist. Otherwise it passes the gallery parameters
            // inside single quotes.
            if (result.toString().equals("null") || result.toString().equals("") || !(new File(DashBoardController.getDashboardGalleryConfigPath(result.toString())).exists())) {


                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Logger.log("Dashboard Refresh Banner Empty");
                        webView.loadUrl("javascript:refreshBanner()");
                    }
                });


            } else {
                final String webUrl = DashBoardController.getDashboardGalleryparams(result);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Logger.log("Dashboard Refresh Banner " + webUrl);
                        webView.loadUrl("javascript:refreshBanner('" + webUrl + "')");
                    }
                });
            }
        }
    }

    /**
     * Set to false when a plugin starts an activity for a result.
     */
    private Object keepRunning;

    /**
     * Null until inflateIds runs; callers that can run earlier check for null first.
     */
    JsHandler _jsHandler;

    /**
     * Job task that downloads the gallery zip for this device type into the destination path only
     * when that path does not exist yet. zipDownloaded is the name-based callback, and it only
     * logs.
     */
    private class DashboardGalleryItem implements Runnable {

        String dashboardGalleryUrl = "";
        String dashboardGalleryFilePath = "";

        boolean emForceDownload = false;

        public DashboardGalleryItem(String url, String destFilePath) {

            this.dashboardGalleryUrl = url;
            this.dashboardGalleryFilePath = destFilePath;

        }

        public void run() {
            try {
                String deviceType = SettingsInitializer.getGalleryImageConfigByDeviceType();
                File localPath = new File(this.dashboardGalleryFilePath);
                Logger.log(
                        "Dashboard Gallery :" + dashboardGalleryUrl);


                if (!localPath.exists()) {

                    BaseService baseservice = new BaseService(this.dashboardGalleryUrl, this.dashboardGalleryFilePath, deviceType + ".zip", true);
                    baseservice.downloadZippedData(new CallbackProxy(this, "zipDownloaded"));
                    Logger.log("embedded created : " + this.dashboardGalleryFilePath);


                } else {
                    Logger.log("embedded already exist");
                }
            } catch (JSONException e) {
                Logger.error("Error in downloaing hotspots ", e);
            }
        }

        public void zipDownloaded(Object result) {
            Logger.log("Zip file Downloaded " + result);
        }
    }

    /**
     * Set by loadDashboardGallery; the first condition for callRefreshBanner.
     */
    boolean isGalleryDownloaded = false;

    /**
     * Starts the AR cloud plugin on a background thread. onCreate launches it, and its result is
     * not read.
     */
    private class JunaioStarterTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... parameters) {
            return MetaioCloudPlugin.startJunaio(this, getApplicationContext());
        }

    }

    /**
     * Job task that passes a catalogue array to Notifications.setNotifications.
     */
    public class NotificationJobItem implements Runnable {
        JSONArray catalogueObjects;

        public NotificationJobItem(JSONArray objCatalogue) {
            catalogueObjects = objCatalogue;
        }

        public void run() {
            Notifications notify = new Notifications(mContext, BaseApp.getContext());
            notify.setNotifications(catalogueObjects);
        }
    }

    /**
     * Shows the processing indicator, deletes the catalogue in the background, then resets the
     * catalogue's favourites active_mode to 1. It then marks publications for reload and refreshes
     * the page in place before hiding the indicator.
     */
    public class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        int catalogueId;

        public DeleteAsyncTask(int catalogueID) {

            catalogueId = catalogueID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DashboardActivityV2.this.showProcessing();


        }

        @Override
        protected Void doInBackground(Void... voids) {
            Home.deleteCatalogue(mContext, catalogueId, false);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            GlobalFavourite.forceUpdateFavourite("active_mode", catalogueId, 1);
            setRefreshPubContainer(true);
            refreshDashBoardIfDataChange();
            DashboardActivityV2.this.hideProcessing();

        }

    }

    /**
     * Cached pool handed to Cordova plugins through getThreadPool; it creates threads on demand
     * and reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    public ExecutorService getThreadPool() {

        return threadPool;

    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Plugin message hook: "exit" finishes the activity through the superclass. Every message
     * returns null.
     */
    public Object onMessage(String id, Object data) {

        if ("exit".equals(id)) {
            super.finish();
        }
        return null;
    }

    public void setActivityResultCallback(CordovaPlugin plugin) {

    }


    /**
     * Forwards the plugin's intent to the platform startActivityForResult. When a plugin is given,
     * keepRunning is set to false first.
     */
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        if (command != null) {
            keepRunning = false;

        }

        super.startActivityForResult(intent, requestCode);
    }
}
