/*
 * Shows an activity either full screen or as a sized popup window, chosen from values in the
 * saved-state bundle. Most shared behaviour (action bar, loader, downloads, alerts, processing
 * guard) is handed to a SuperBaseHelper instance. onCreate sets window features and theme before
 * super.onCreate, then fixes orientation, looks up the action bar, sizes the popup and lays a
 * loader view over the content, which onDestroy removes. Orientation lives in a static field and
 * is copied into BaseActivity.orientation on create and on configuration change, so both activity
 * kinds agree.
 */
package com.ec.rpc.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.CatalogueController;
import com.ec.rpc.controller.CatalogueDownload;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.OrientationManager;
import com.ec.rpc.core.view.ViewManager;
import com.facebook.AppEventsLogger;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;

/**
 * BaseFragmentActivity extends the FragmentActivity to reuse the code written
 * for the BaseActivity through the shared SuperBaseHelper.
 */
public class BaseFragmentActivity extends FragmentActivity implements SuperBase {

    /**
     * Static, so it holds the instance that most recently ran onCreate. startMyActivity and the
     * no-argument alertNotAccessibleWhileDownloading act on that instance rather than on this one.
     */
    static Context mContext;
    /**
     * Shared helper holding the action bar, loader view, download and alert state; nearly every
     * SuperBase method here forwards to it.
     */
    SuperBaseHelper sBase = new SuperBaseHelper();
    /**
     * Static copy of the configuration orientation, returned by getOrientation and written in
     * onCreate and onConfigurationChanged.
     */
    static int orientation;

    /**
     * Created lazily by initResManager, so it stays null until getResManager or initResManager is
     * first called.
     */
    public ResourceManager mResManager = null;

    /**
     * Size strings read from the saved bundle: a percentage such as "80", "100" for full size, or
     * pixels such as "300px". A width of "0" means full screen on phones.
     */
    public String screenWidth;
    public String screenHeight;
    public Bundle paramScreen = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both the static field and the helper point at this instance before any helper or
        // OrientationManager call that relies on them.
        mContext = this;
        sBase.mContext = this;
        paramScreen = savedInstanceState;

        // A saved "screenType" key selects popup or full-screen presentation; a null bundle or one
        // without that key gives full screen. With the key, phones whose width is "0" still go
        // full screen, while tablets and every other width get the transparent popup theme.
        if (savedInstanceState != null && savedInstanceState.getString("screenType") != null) {
            screenWidth = savedInstanceState.getString("screenWidth");
            screenHeight = savedInstanceState.getString("screenHeight");
            if (screenWidth.equalsIgnoreCase("0") && !SystemUtils.isTablet()
                    && !SystemUtils.isLargeTablet()) {
                // will be in fullscreen mode
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // will be in popup mode
                setTheme(R.style.Theme_Transparent);
                // setTheme and requestWindowFeature have to run before super.onCreate adds
                // content, because requestWindowFeature throws once content exists; that is why
                // this whole block comes first.
                requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Note that this support only at Honeycomb
                if (SystemUtils.getAPIVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    // Lets a touch outside the popup close the activity; the method only exists
                    // from API 11, hence the version check.
                    setFinishOnTouchOutside(true);
                }
            }
        } else { // will be in fullscreen mode
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // Zero for both animation resources removes the opening transition.
        overridePendingTransition(0, 0); // remove the transition

        // Set the appropriate screen orientation:
        int tempOrientation = new OrientationManager(mContext).setOrientation();

        // -1 from OrientationManager means no fixed orientation is requested, so the system
        // default stays.
        if (tempOrientation != -1) {
            setRequestedOrientation(tempOrientation);
        }

        // Reads the orientation actually in effect and copies it into the helper, this class's
        // static field and BaseActivity's static field.
        sBase.oriention = getResources().getConfiguration().orientation;
        orientation = sBase.oriention;
        com.ec.rpc.common.BaseActivity.orientation = sBase.oriention;

        // Initialize variables
        sBase.actionBar = (ActionBar) findViewById(com.ec.rpc.widget.R.id.actionbar);

        // Sizes the window only in the popup case, using the exact negation of the full-screen
        // test above, so full-screen windows keep their flags.
        if (savedInstanceState != null && savedInstanceState.getString("screenType") != null) {
            if (!screenWidth.equalsIgnoreCase("0") || SystemUtils.isTablet()
                    || SystemUtils.isLargeTablet()) {
                setDialogScreen(screenWidth, screenHeight);
            }
        }

        // Lays the helper's loader view over the whole content area, on top of anything added
        // before it; onDestroy detaches it again.
        addContentView(sBase.getLoaderView(this), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    @Override
    protected void onDestroy() {
        // Finds the loader view among the content root's children by identity and removes it
        // before destruction.
        if (sBase.loaderView != null) {
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);

            for (int i = 0; i < rootView.getChildCount(); i++) {
                if (rootView.getChildAt(i) == sBase.loaderView) {
                    rootView.removeViewAt(i);
                }
            }

        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Each resume recreates the settings initializer to reopen the database instance and
        // reload API and HTML API config. It then registers this as the helper's active activity
        // before super.onResume and logs an app activation with the configured Facebook app id.
        SettingsInitializer cs = new SettingsInitializer();
        cs.createDBInstance(BaseApp.getContext());
        cs.setApiConfig(true);
        cs.setHtmlApiConfig();

        SuperBaseHelper.mActiveActivity = this;
        super.onResume();
        AppEventsLogger.activateApp(mContext, ClientSettings.facebookAppId);
    }

    @Override
    protected void onStart() {
        boolean mWentBackgrond = sBase.mWentBackgrond;
        super.onStart();
    }

    @Override
    protected void onStop() {
        // If the helper's mIsSameApp flag is false at stop, the helper records that the app went
        // to the background. The flag is then cleared, so it covers a single stop only.
        if (!sBase.mIsSameApp) {
            sBase.mWentBackgrond = true;
        }

        sBase.mIsSameApp = false;

        // Clears the processing state when the activity stops.
        hideProcessing();

        super.onStop();
    }

    /**
     * Builds the resource cache once and marks it active so its getters load and cache; later
     * calls reuse the same instance.
     */
    public void initResManager() {
        if (mResManager == null) {
            mResManager = new ResourceManager(mContext);
            mResManager.setActive(true);
        }
    }

    public ResourceManager getResManager() {
        initResManager();
        return mResManager;
    }

    /**
     * Starts the intent from the static mContext, the instance that last ran onCreate, so onCreate
     * must have run at least once before this is called.
     */
    public static void startMyActivity(Intent intent) {
        ((Activity) mContext).startActivity(intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // ViewManager's cached screen properties are reset so later size calculations use the new
        // dimensions, then the orientation is read again and copied as in onCreate.
        super.onConfigurationChanged(newConfig);

        // Reset screen width and height:
        ViewManager.resetScreenProperties();

        sBase.oriention = getResources().getConfiguration().orientation;
        orientation = sBase.oriention;
        // Don't forget to change the orientation of other activities also.
        com.ec.rpc.common.BaseActivity.orientation = sBase.oriention;
    }

    /***
     * Sets the action bar.
     */
    public void setActionBar() {
        // The view is looked up again on each call because the layout may be set after onCreate,
        // where this class sets no content before its own lookup.
        sBase.actionBar = (ActionBar) this.findViewById(com.ec.rpc.widget.R.id.actionbar);
    }

    public ActionBar getRPCActionBar() {
        return sBase.actionBar;
    }

    /**
     * Method to set the state of the activity <b>true</b> if this is the main
     * activity <b>false</b> If this is not the main activity
     * 
     * @param value
     */
    public void setMainActivity(boolean value) {
        sBase.setMainActivity(value);
    }

    /**
     * Sets the index in action bar which is selected.
     */
    public void setActionListIndex(RPCActionSettings.ActionGroup value) {
        sBase.mActionListIndex = value;
    }

    public void refreshActionBar(boolean canShow) {
        sBase.refreshActionBar(canShow);
    }

    public void finishActiveActivity() {
        sBase.finishActiveActivity();
    }

    public void setActiveActivity(Context localContext, Boolean isMainActivity) {
        sBase.setActiveActivity(localContext, isMainActivity);
    }

    // Overloaded methods for buildActionBar
    public void buildActionBar(Context localContext) {
        // This overload and each one below refresh the action bar reference first, so the helper
        // builds into the view of the current layout.
        setActionBar();
        sBase.buildActionBar(localContext);
    }

    public void buildActionBar(Context localContext, Boolean isMainActivity) {
        setActionBar();
        sBase.buildActionBar(localContext, isMainActivity);
    }

    public void buildActionBar(Context localContext, Boolean isMainActivity, Boolean isRefreshOnly) {
        setActionBar();
        sBase.buildActionBar(localContext, isMainActivity, isRefreshOnly);
    }

    public void buildActionBar(Context localContext, Boolean isMainActivity,
            int mActionListIndexProperty) {
        setActionBar();
        sBase.buildActionBar(localContext, isMainActivity, mActionListIndexProperty);
    }

    public void buildActionBar(Context localContext, Boolean isMainActivity,
            Boolean isRefreshOnly, int mActionListIndexProperty, Boolean isDontLoadActionbarInfo) {

        setActionBar();
        sBase.buildActionBar(localContext, isMainActivity, isRefreshOnly, mActionListIndexProperty,
                isDontLoadActionbarInfo);
    }

    /**
     * Static, so it returns the value last written by whichever instance was created or
     * reconfigured most recently.
     */
    public static int getOrientation() {
        return orientation;
    }

    /**
     * Starts the loader.
     * 
     * @param localContext
     */
    public void startLoader(Context localContext) {
        sBase.startLoader(localContext);
    }

    /**
     * Stops the loader
     */
    public void stopLoader() {
        sBase.stopLoader();
    }

    /**
     * Converts each size string to window pixels. A "px" suffix multiplies the number by density
     * ("300px" at density 2.0 gives 600), "100" gives MATCH_PARENT, and any other value is a
     * screen percentage worked out by ViewManager. Values without "px" must be plain integers,
     * since Integer.parseInt runs before the percentage branch.
     */
    public void setDialogScreen(String screenWidthDP, String screenHeightDP) {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        int calWidth = 0, calHeight = 0;
        if (screenWidthDP.contains("px"))
            calWidth = (int) ((Float
                    .parseFloat(screenWidthDP.replace("px", "")) * SystemUtils.getDensity()));
        else if (Integer.parseInt(screenWidthDP) == 100)
            calWidth = WindowManager.LayoutParams.MATCH_PARENT;
        else
            calWidth = ViewManager.calcScreenWidthByPercentage(mContext,
                    Float.parseFloat(screenWidthDP));

        if (screenHeightDP.contains("px"))
            calHeight = (int) ((Float
                    .parseFloat(screenHeightDP.replace("px", "")) * SystemUtils.getDensity()));
        else if (Integer.parseInt(screenHeightDP) == 100)
            calHeight = WindowManager.LayoutParams.MATCH_PARENT;
        else
            calHeight = ViewManager.calcScreenHeightByPercentage(mContext,
                    Float.parseFloat(screenHeightDP));

        // Adds room for the action bar (its height, or 55 when FreeScrollView.actionBar is null)
        // unless the height is MATCH_PARENT or exactly 100, or the screenWidth field (not the
        // argument) is "0". Example: "200px" at density 1.5 gives 300, plus 55 with no action bar,
        // so 355.
        calHeight = calHeight
                + ((calHeight != 100 && !screenWidth.equalsIgnoreCase("0") && calHeight != WindowManager.LayoutParams.MATCH_PARENT) ? (FreeScrollView.actionBar == null ? 55
                        : FreeScrollView.actionBar.getHeight())
                        : 0);

        params.width = calWidth;
        params.height = calHeight;

        Logger.log("popup size -" + params.width + "-" + params.height);
        // Writing the edited attributes back to the window is the step that resizes it.
        getWindow().setAttributes(params);
    }

    /**
     * This and the SuperBase overrides that follow pass their arguments straight to the helper,
     * which owns the download, catalogue, alert and processing state.
     */
    @Override
    public void showDownloadProgress(String message) {
        sBase.showDownloadProgress(message);

    }

    @Override
    public void updateDownloadProgress(int progress, int downloadProduct) {
        sBase.updateDownloadProgress(progress, downloadProduct);

    }

    @Override
    public void beginDownloadController(int catalgueId) {
        sBase.beginDownloadController(catalgueId);

    }

    @Override
    public void beginDownloadController(int catalgueId, int currentPageNumber) {
        sBase.beginDownloadController(catalgueId, currentPageNumber);

    }

    @Override
    public CatalogueController getCatalogueController() {
        return sBase.getCatalogueController();
    }

    @Override
    public CatalogueDownload getDownloadController() {
        return sBase.getDownloadController();
    }

    @Override
    public void hideDownloadProgress() {
        sBase.hideDownloadProgress();

    }

    @Override
    public void openCatalogueView(int catalgueId) {
        sBase.openCatalogueView(catalgueId);

    }

    @Override
    public void openCatalogueView(int catalgueId, int currentPageNumber) {
        sBase.openCatalogueView(catalgueId, currentPageNumber);

    }

    @Override
    public boolean canOpenSubActivity(int catalgueId) {
        return sBase.canOpenSubActivity(catalgueId);

    }

    @Override
    public boolean canOpenSubActivity(int catalgueId, boolean isAlert) {
        return sBase.canOpenSubActivity(catalgueId, isAlert);

    }

    @Override
    public void alertNoNetwork(Context localContext) {
        sBase.alertNoNetwork(localContext);

    }

    @Override
    public void alertAlredyDownloadInProgress() {
        sBase.alertAlredyDownloadInProgress();

    }

    @Override
    public void alertAlredyDownloadInProgress(Context localContext) {
        sBase.alertAlredyDownloadInProgress(localContext);

    }

    @Override
    public void alertDonwloadToRemovableStorage(int catalgueId, int size, Context localContext,
            boolean isMandatoryAlert) {
        sBase.alertDonwloadToRemovableStorage(catalgueId, size, localContext, isMandatoryAlert);

    }

    @Override
    public void alertDonwloadToNonRemovableStorage(int catalogueId, int size, Context localContext,
            boolean isMandatoryAlert) {
        sBase.alertDonwloadToNonRemovableStorage(catalogueId, size, localContext, isMandatoryAlert);

    }

    @Override
    public void alertDownloadOptions(int catalogueId, int size, boolean isProductDownload,
            boolean isFromMore, Context localContext) {
        sBase.alertDownloadOptions(catalogueId, size, isProductDownload, isFromMore, localContext);

    }

    @Override
    public void alertNotAccessibleWhileDownloading(Context localContext) {
        sBase.alertNotAccessibleWhileDownloading(localContext);

    }

    @Override
    public void alertNotAccessibleInDevice(Context localContext) {
        sBase.alertNotAccessibleInDevice(localContext);

    }

    @Override
    public void alertFeatureNotAccessable(Context localContext) {
        sBase.alertFeatureNotAccessable(localContext);

    }

    @Override
    public void bindDownloadService() {
        sBase.bindDownloadService();

    }

    @Override
    public void unbindDownloadService() {
        sBase.unbindDownloadService();

    }

    @Override
    public boolean isDownloadServiceBinded() {
        return sBase.isDownloadServiceBinded();
    }

    @Override
    public boolean isDownloadServiceKilled() {
        return sBase.isDownloadServiceKilled();
    }

    @Override
    public void alertNoNetwork() {
        sBase.alertNoNetwork();

    }

    @Override
    public void alertNotAccessibleWhileDownloading() {
        // Unlike the other no-argument alerts, this one calls the helper's context overload,
        // passing the static mContext.
        sBase.alertNotAccessibleWhileDownloading(mContext);

    }

    @Override
    public void alertNotAccessibleInDevice() {
        sBase.alertNotAccessibleInDevice();

    }

    @Override
    public void alertFeatureNotAccessable() {
        sBase.alertFeatureNotAccessable();

    }

    @Override
    public void showProcessing() {
        sBase.showProcessing();

    }

    @Override
    public void hideProcessing() {
        sBase.hideProcessing();

    }

    @Override
    public void hideProcessing(int delaySeconds) {
        sBase.hideProcessing(delaySeconds);

    }

    @Override
    public boolean isProcessing() {
        return sBase.isProcessing();
    }

    @Override
    public void alertCatalogueNotOnline(Context localContext) {
        sBase.alertCatalogueNotOnline(localContext);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When the options menu is about to be prepared, the action bar's "more" item is clicked
        // if the helper has one; default menu preparation still runs afterwards.
        if (sBase.rpcActionbar != null && sBase.rpcActionbar.getMoreActionItem() != null)
        {
            sBase.rpcActionbar.getMoreActionItem().view.performClick();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Processing state is cleared after the default back handling, as in onStop.
        hideProcessing();

    }

}
