/*
 * Shows the home dashboard: a featured main catalogue, a grid of the other catalogues that ends in
 * a global-publications cell, a scan area with a promo banner, a footer and an action bar.
 * onCreate binds the views. updateDashBoardDetails then registers the active catalogues, and
 * buildDashBoard reads the stored dashboard table to pick out the main catalogue and fill the grid
 * list. The Catalogue_grid task queues background jobs and binds the adapter. Static fields hold
 * the adapter, the cell cache and the progress text so that static setDownloadProgress and later
 * instances can reach them. Long presses toggle an edit mode with delete buttons, and each
 * deletion restarts the activity.
 */
package com.selravik.catalogue.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.appupgrade.AppUpgrade;
import com.ec.rpc.bitmap.util.ImageCache.ImageCacheParams;
import com.ec.rpc.bitmap.util.ImageFetcher;
import com.ec.rpc.bitmap.util.ImageFetcher.Type;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.ECGridView;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.components.Notifications;
import com.ec.rpc.components.RPCActionBar;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.components.RPCThumbImageView;
import com.ec.rpc.components.SharePublication;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.DashBoardController;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.Home;
import com.ec.rpc.controller.addons.AssetsSharing;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.ExternalStorage;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.RPCImageView;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;
import com.metaio.cloud.plugin.MetaioCloudPlugin;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Cache directory name shared by both image fetchers created in initBitmapCache.
	 */
	private static final String IMAGE_CACHE_DIR = "dashboard";
	/**
	 * Static, so it outlives the instance that set it; buildActionBar and
	 * buildScanRestrictedActionBar replace it, and clearObjects sets it to null.
	 */
	public static ActionBar actionBar;
	RPCActionBar createActionbar;
	public DashBoardController dashBoardController;
	/**
	 * Set to the current instance in onCreate. Listeners and the inner classes use it both as a
	 * Context and, by casting, as a BaseFragmentActivity.
	 */
	public static Context mContext;
	TextView scanContent;
	ImageView scanPlusButton;
	/**
	 * Read from the launching intent's extras in onCreate; nothing else in this class reads it.
	 */
	private boolean isFromSplash = false;
	private boolean isMarketChanged = false;
	/**
	 * Set when the activity is restarted with the isEdit extra, which both delete paths put on the
	 * refresh intent.
	 */
	Boolean isAllDeleted = false;
	RelativeLayout scanContainer, scanContainerLayout, scanContentContainer,
			scanPlusIconLayout;
	/**
	 * Catalogue id from the launching intent. Bundle.getInt yields 0 when the key is missing, and
	 * any nonzero value makes Catalogue_grid.onPostExecute open that catalogue once the grid is
	 * bound.
	 */
	private int newCatalogueID = 0;
	/**
	 * Every row of the dashboard table from the last buildDashBoard call, newest id first; it is
	 * also handed to Notifications for replace notices.
	 */
	JSONArray objGlobal = null;
	RelativeLayout scanDiscoverTxtContainer, dashboardBottomLayout,
			scanMobileImgLayout, dashBoardPromoOuterContainer;
	Button scanButton;

	private static DashBoardAdapter dashboardAdapter;
	/**
	 * Grid model: one entry per non-main catalogue that passed the filters in buildDashBoard,
	 * followed by a sentinel entry with id 0 that setDashBoardAdapter appends for the
	 * global-publications cell.
	 */
	public ArrayList<CatalougeDetail> dashboardDetails = new ArrayList<CatalougeDetail>();
	/**
	 * Static cache of inflated grid cells indexed by position. It is filled only while the list
	 * has at most eight entries, and getView returns a cached cell before anything else. Every
	 * path that changes how cells must look sets it to null first, or the stale cells would be
	 * shown again.
	 */
	private static View[] mViewCache = null;
	/**
	 * Edit mode, toggled by long presses. While it is true, downloaded cells show delete buttons,
	 * catalogue clicks only leave edit mode, and onDestroy skips all of its cleanup.
	 */
	private boolean isEditable = false;
	public static ProgressDialog initaldialogLoad = null;
	/**
	 * Main catalogue id kept for the scan feature; buildDashBoard and Catalogue_grid copy
	 * mainCatalogueId into it whenever that id is nonzero.
	 */
	public static int mainCatalogueIdForScan = 0;
	GridView dashboardGrid;
	LinearLayout dashboardLeftContainer, dashboardRightContainer;
	/**
	 * Static because static setDownloadProgress hides it when a download reaches 100 percent.
	 */
	static LinearLayout mainDownloadStausLayout;
	ECGridView ecDashboardGrid;
	RelativeLayout dashboardLeftContainerPhone, gridContainer,
			mainCatalogContainer, mainCatalogInfo, mainCatalogOverlayContainer,
			mainCatalogLayout, dashboardPromoImageLayout;
	private ImageFetcher mImageFetcher;
	private ImageFetcher mPromoImageFetcher;
	ProgressBar mProgressBar;
	/**
	 * Set by onConfigurationChanged and reset in onCreate. While it is true, Catalogue_grid skips
	 * queuing its download jobs, so a rotation does not repeat them.
	 */
	static boolean isOrientationChanged = false;
	public static boolean isAppUpgrade = false;

	RPCImageView mainCatalog, mainDeleteImage, dashboardPromoImage,
			mainDownloadImg, mainReplaceImage;
	ImageView dashboardScaMobImage, minaCatalogShare;
	ScrollView mobileScrollView;
	TextView overlayCatalogueName, scanDiscoverMoreText, termsOfUseText,
			copyRightsText, publicationText, mainCatalogueDate,
			mainCatalogText, mainDownloadStatus, mainDownloadText;
	/**
	 * The text view currently showing a download percentage, either the main catalogue's status
	 * text or one grid cell's. DownloadStatusJobItem writes into it, and setDownloadProgress
	 * clears it once progress reaches 100.
	 */
	public static TextView downloadProgressText;
	/**
	 * Maps a catalogue id to the id of the catalogue that replaces it. formingDashBoard loads it,
	 * and a replacement counts only once Utils.isOnline accepts the new id's online date.
	 */
	HashMap<Integer, Integer> replaceCatalogues = new HashMap<Integer, Integer>();
	boolean isRedownload = false;
	/**
	 * Set to true when the user accepts an update in checkAndAlertReplaceCatalogue, just before
	 * the replacement catalogue is opened.
	 */
	public static boolean isReplaceEnabled = false;

	/**
	 * Set in bindMainCatalogueView only when the main catalogue passes its date checks; 0 means no
	 * main catalogue is shown.
	 */
	public int mainCatalogueId = 0;
	float density;
	/**
	 * Row chosen as the main catalogue by buildDashBoard; it is bound again in
	 * Catalogue_grid.onPostExecute after each rotation.
	 */
	JSONObject mainCatalogueObj = null;
	String copyright = "©";
	/**
	 * The grid task currently running. onConfigurationChanged cancels it before starting a new one
	 * for the new layout.
	 */
	Catalogue_grid backgroundTask = null;
	/**
	 * True only while a live main catalogue is bound; it gates the scan area, the promo download
	 * job and the promo banner.
	 */
	public boolean hasMainCatalogue = false;
	/**
	 * Extra pixel height for catalogue names that wrap. getView computes it while building cells
	 * and keeps it across cells, and the final global-publications cell uses the latest value, or
	 * 15 when it is zero.
	 */
	int addLineH = 0;
	JSONArray objCatalogue = null;

	static {
		// Runs once when the class is loaded, so the SDK's native libraries are in place before
		// any instance starts the plugin task.
		IMetaioSDKAndroid.loadNativeLibs();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view binding below depends on this layout, which is why onConfigurationChanged sets
		// it again and repeats inflateIds.
		setContentView(R.layout.dashboard_c14);
		isOrientationChanged = false;
		isReplaceEnabled = false;
		mContext = this;
		MetaioDebug.enableLogging(true);

		// All setup runs only when BaseActivity.isSystemSettingsEnabled returns false; otherwise
		// the activity keeps the bare layout with nothing bound.
		if (!BaseActivity.isSystemSettingsEnabled(mContext)) {
			overridePendingTransition(0, 0);
			density = SystemUtils.getDensity();
			showProcessing();
			isAppUpgrade = AppUpgrade.isUpgrade;
			downloadProgressText = null;

			// Records the launch as an online or an offline open, depending on the network state
			// at that moment.
			ClientSettings
					.getStatsHandler()
					.trackHome(
							SystemUtils.isNetworkConected() ? "opens>online"
									: "opens>offline");
			// Opens a catalogue at once when the launching intent carries isOnline set to true.
			processGlobalPublications();
			// Starts the cloud plugin on a background thread, so onCreate does not wait for it.
			new JunaioStarterTask().execute(1);
			// Each extra is read separately; a missing bundle leaves every flag false and
			// newCatalogueID at 0.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getBoolean("isEdit")) {
					isAllDeleted = true;
				}
			}
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getBoolean("isFromSplash"))
					isFromSplash = true;
			}
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getBoolean("isMarketChanged")) {
					isMarketChanged = true;
				}
			}
			if (getIntent().getExtras() != null)
				newCatalogueID = getIntent().getExtras().getInt("newCatalogueId");

			// The order matters. The fetchers must exist before motherHomeRestCall binds the main
			// image, inflateIds must run before buildActionBar wires the scan button, and both
			// must run before any catalogue data is bound to views.
			initBitmapCache();
			inflateIds();
			buildActionBar();
			motherHomeRestCall();

			// it will initiate the app rating dialog, only if it satisfies the
			// condition.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().getBoolean("isFromSplash"))
					FeedBack.initiateRating(mContext);
			}
			// Shows the scan area early on devices with scan and a camera; setScanVisibility hides
			// it again after the grid task if no main catalogue was bound.
			if (SystemUtils.hasScan && SystemUtils.hasCamera) {
				scanContainer.setVisibility(View.VISIBLE);
				scanContainerLayout.setVisibility(View.VISIBLE);
			}

			// buildDashBoard hides the processing indicator in its finally block, so when it has
			// started the grid task the indicator is shown again until that task completes.
			if (backgroundTask != null)
				showProcessing();
		}
	}

	/*
	 * Initialize Images via fetcher
	 */
	private void initBitmapCache() {
		// Each fetcher is created once per instance; onConfigurationChanged does not call this
		// method, so the same fetchers and caches serve the rebuilt views after a rotation.
		if (mImageFetcher == null) {
			ImageCacheParams cacheParams = new ImageCacheParams(mContext,
					IMAGE_CACHE_DIR);
			// Each fetcher may use a quarter of the memory cache budget, so the two together can
			// take half.
			cacheParams.setMemCacheSizePercent(0.25f);

			mImageFetcher = new ImageFetcher(mContext, ViewManager.PUB_WIDTH,
					ViewManager.PUB_HEIGHT);
			mImageFetcher.setImageType(Type.DASHBOARD);
			mImageFetcher.setImageFadeIn(true);
			mImageFetcher.addImageCache(mContext, cacheParams);
		}
		if (mPromoImageFetcher == null) {
			ImageCacheParams cacheParams = new ImageCacheParams(mContext,
					IMAGE_CACHE_DIR);
			cacheParams.setMemCacheSizePercent(0.25f);

			mPromoImageFetcher = new ImageFetcher(mContext,
					ViewManager.PUB_WIDTH, ViewManager.PUB_HEIGHT);
			mPromoImageFetcher.setImageType(Type.PROMO);
			mPromoImageFetcher.setImageFadeIn(true);
			mPromoImageFetcher.addImageCache(mContext, cacheParams);
			// Clears the promo fetcher's cache as soon as it is attached, so the banner, which is
			// loaded under one fixed id, is fetched again rather than taken from what this fetcher
			// held before.
			mPromoImageFetcher.clearCache();
		}

	}

	/*
	 * Initialize Views by ID's.
	 */
	private void inflateIds() {
		// Binds every view, then sizes and aligns them by device class, orientation and layout
		// direction. As a side effect it records the scan container width that setScanLayoutParams
		// reads near the end.
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			actionBar.setActionBarStyles(8);
		} else {
			actionBar.setActionBarStyles(4);
		}

		dashboardGrid = (GridView) findViewById(R.id.dashboard_gridview);
		ecDashboardGrid = (ECGridView) findViewById(R.id.dashboard_ecgridview);
		gridContainer = (RelativeLayout) findViewById(R.id.dashboard_grid_container);
		// Tablets use dashboardGrid with 4 columns in landscape and 2 in portrait, while phones
		// use ecDashboardGrid with 3 columns either way; setDashBoardAdapter picks the same grid
		// by the same tablet test.
		if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			if (SystemUtils.isTablet()) {
				dashboardGrid.setNumColumns(4);
			} else {
				ecDashboardGrid.setNumColumns(3);
			}

		} else if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			if (SystemUtils.isTablet()) {
				dashboardGrid.setNumColumns(2);
			} else {
				ecDashboardGrid.setNumColumns(3);
			}

			// Portrait only: both grids get 10 px of bottom padding.
			dashboardGrid.setPadding(0, 0, 0, 10);
			ecDashboardGrid.setPadding(0, 0, 0, 10);
		}

		mainCatalogContainer = (RelativeLayout) findViewById(R.id.cat_main_img_container);
		mainCatalogInfo = (RelativeLayout) findViewById(R.id.maincatalog_info);
		mainCatalogOverlayContainer = (RelativeLayout) findViewById(R.id.catalog_overlaytxt);
		mainCatalogLayout = (RelativeLayout) findViewById(R.id.cat_main_img_layout);
		mainCatalog = (RPCImageView) findViewById(R.id.catalog_main_image);
		mainDownloadImg = (RPCImageView) findViewById(R.id.main_download_image);
		mainCatalogText = (TextView) findViewById(R.id.main_catalog_text);
		mainCatalogueDate = (TextView) findViewById(R.id.maincat_date);
		overlayCatalogueName = (TextView) findViewById(R.id.overlay_maincat_name);

		minaCatalogShare = (ImageView) findViewById(R.id.main_catalog_share);
		mainReplaceImage = (RPCImageView) findViewById(R.id.catalog_replace_main);
		mainDeleteImage = (RPCImageView) findViewById(R.id.catalog_delete_main);
		mainDownloadStatus = (TextView) findViewById(R.id.main_download_status);
		mainDownloadText = (TextView) findViewById(R.id.download_text);
		mainDownloadStausLayout = (LinearLayout) findViewById(R.id.main_downloadstatus_layout);

		// A tap on the main image opens it through onClick, while a long press toggles edit mode
		// through mainCatalogueLongClick.
		mainCatalog.setOnClickListener(this);
		mainCatalog.setOnLongClickListener(mainCatalogueLongClick);
		minaCatalogShare.setOnClickListener(this);
		mainDeleteImage.setOnClickListener(this);

		scanContainer = (RelativeLayout) findViewById(R.id.dashboard_scan_container);
		scanContainerLayout = (RelativeLayout) findViewById(R.id.scan_outer_layout);
		scanContentContainer = (RelativeLayout) findViewById(R.id.scan_content_container);
		scanPlusIconLayout = (RelativeLayout) findViewById(R.id.scan_plus_icon_layout);
		scanDiscoverTxtContainer = (RelativeLayout) findViewById(R.id.discover_text_container);
		scanMobileImgLayout = (RelativeLayout) findViewById(R.id.scan_mobile_img_layout);

		scanDiscoverMoreText = (TextView) findViewById(R.id.dash_discover_text);
		scanContent = (TextView) findViewById(R.id.dash_scan_content_text);
		scanButton = (Button) findViewById(R.id.dash_scan_button);
		scanPlusButton = (ImageView) findViewById(R.id.dash_scan_plus);
		dashboardScaMobImage = (ImageView) findViewById(R.id.scan_mob_image);
		scanContainerLayout.setOnClickListener(this);

		publicationText = (TextView) findViewById(R.id.dashboard_publication_text);
		dashboardBottomLayout = (RelativeLayout) findViewById(R.id.dashboard_bottom_container);
		copyRightsText = (TextView) findViewById(R.id.copy_rights_text);
		termsOfUseText = (TextView) findViewById(R.id.terms_of_use_text);
		termsOfUseText.setOnClickListener(this);

		dashboardPromoImage = (RPCImageView) findViewById(R.id.dashboard_promo_img);
		dashboardPromoImageLayout = (RelativeLayout) findViewById(R.id.dashboard_promo_layout);
		dashBoardPromoOuterContainer = (RelativeLayout) findViewById(R.id.dashboard_promo_container);

		dashboardPromoImageLayout.setOnClickListener(this);

		scanDiscoverMoreText.setText(Dictionary.getWord("EXTND_DISCOVER_MORE")
				.toUpperCase());
		scanButton.setText(Dictionary.getWord("LABEL_MOTHER_HOME_SCAN"));
		publicationText.setText(Dictionary.getWord("GALLERY_TOOLTIP"));

		copyRightsText.setText(Dictionary.getWord(copyright
				+ " Inter IKEA Systems B.V. 2009 - 2013 |  "));
		termsOfUseText.setText(Dictionary.getWord("TITLE_TERMS_OF_USE"));

		// Every tablet case gives the left column calcScreenWidthByPercentage() pixels; for
		// example 60 percent of a 1200 px portrait screen is 720. On tablets that call also stores
		// the scan container width.
		if (SystemUtils.isTablet() || SystemUtils.isLargeTablet()) {
			dashboardLeftContainer = (LinearLayout) findViewById(R.id.dashboard_left_container);
			dashboardRightContainer = (LinearLayout) findViewById(R.id.dashboard_right_container);

			if (SystemUtils.isLargeTablet()
					&& getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				dashboardLeftContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						calcScreenWidthByPercentage(), LayoutParams.FILL_PARENT));
			} else if (SystemUtils.isTablet()
					&& getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				dashboardLeftContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						calcScreenWidthByPercentage(), LayoutParams.FILL_PARENT));
			}

			else if (SystemUtils.isLargeTablet()
					&& getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				dashboardLeftContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						calcScreenWidthByPercentage(), LayoutParams.FILL_PARENT));
			} else if (SystemUtils.isTablet()
					&& getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				dashboardLeftContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						calcScreenWidthByPercentage(), LayoutParams.FILL_PARENT));
			}
		}

		/* align the left and right container sets. */
		if (SystemUtils.isTablet() || SystemUtils.isLargeTablet()) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dashboardLeftContainer
					.getLayoutParams();
			lp.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT
					: RelativeLayout.ALIGN_PARENT_LEFT);
			dashboardLeftContainer.setLayoutParams(lp);

			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) dashboardRightContainer
					.getLayoutParams();
			// The right column gets the remaining share; on a 1200 px portrait tablet that is 40
			// percent, 480 px. On phones this call also stores the scan container width.
			rp.width = rightContainerWidthByPercentage();
			rp.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_LEFT
					: RelativeLayout.ALIGN_PARENT_RIGHT);
			rp.addRule(
					ViewManager.isRtl ? RelativeLayout.RIGHT_OF
							: RelativeLayout.LEFT_OF,
					R.id.dashboard_left_container);
			dashboardRightContainer.setLayoutParams(rp);
		}

		// Phones in landscape get the same two-column split using the phone containers, and
		// rightContainerWidthByPercentage sets the scan width. Phones in portrait set the scan
		// width to the full screen width instead.
		if (!SystemUtils.isTablet() && !SystemUtils.isLargeTablet()) {
			if (!SystemUtils.isTablet()) {
				mobileScrollView = (ScrollView) findViewById(R.id.mobile_scrollview);
				if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE
						&& !SystemUtils.isTablet()) {
					dashboardLeftContainerPhone = (RelativeLayout) findViewById(R.id.dashboard_left_container_phone);
					if (dashboardLeftContainerPhone != null) {
						RelativeLayout.LayoutParams leftParm = (RelativeLayout.LayoutParams) dashboardLeftContainerPhone
								.getLayoutParams();
						leftParm.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT
								: RelativeLayout.ALIGN_PARENT_LEFT);
						// Landscape phone example: 45 percent of a 1920 px screen gives 864 px
						// here, and the scroll view below gets 55 percent, 1056 px, which also
						// becomes the scan container width.
						leftParm.width = calcScreenWidthByPercentage();
						dashboardLeftContainerPhone.setLayoutParams(leftParm);
					}
					if (mobileScrollView != null) {

						RelativeLayout.LayoutParams rightParm = (RelativeLayout.LayoutParams) mobileScrollView
								.getLayoutParams();
						rightParm
								.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_LEFT
										: RelativeLayout.ALIGN_PARENT_RIGHT);
						rightParm
								.addRule(RelativeLayout.RIGHT_OF, R.id.dashboard_left_container_phone);
						rightParm.width = rightContainerWidthByPercentage();
						mobileScrollView.setLayoutParams(rightParm);
					}
				}

				else {
					int screenWid = ViewManager.getScreenWidth(mContext);
					setScanContainerWidth(screenWid);
				}
			}
		}

		// The main catalogue fills the width on tablets in portrait, takes getMainCatalogWidth()
		// on tablets in landscape, and uses a fixed pixel size on phones.
		if (SystemUtils.isLargeTablet()
				&& getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			mainCatalogContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		} else if (SystemUtils.isTablet()
				&& getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			mainCatalogContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		} else if (SystemUtils.isLargeTablet()
				&& getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			mainCatalogContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					getMainCatalogWidth(), LayoutParams.WRAP_CONTENT));
		} else if (SystemUtils.isTablet()
				&& getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			mainCatalogContainer.setLayoutParams(new RelativeLayout.LayoutParams(
					getMainCatalogWidth(), LayoutParams.WRAP_CONTENT));
		} else {
			// Phone size by density: 270 px below 2, 450 px from 2, 700 px from 3; at density 2.5,
			// for example, both containers become 450 px wide.
			int px = 270;
			if (SystemUtils.getDensity() >= 3) {
				px = 700;
			} else if (SystemUtils.getDensity() >= 2) {
				px = 450;
			}
			mainCatalogContainer.setLayoutParams(new RelativeLayout.LayoutParams(px,
					LayoutParams.WRAP_CONTENT));
			mainCatalogLayout.setLayoutParams(new RelativeLayout.LayoutParams(px,
					LayoutParams.WRAP_CONTENT));
		}
		// The share icon sits at the right edge, or at the left edge in right-to-left layouts.
		RelativeLayout.LayoutParams sharePrm = (RelativeLayout.LayoutParams) minaCatalogShare
				.getLayoutParams();
		sharePrm.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_LEFT
				: RelativeLayout.ALIGN_PARENT_RIGHT);
		minaCatalogShare.setLayoutParams(sharePrm);

		RelativeLayout.LayoutParams mainCatParam = (RelativeLayout.LayoutParams) mainCatalogContainer
				.getLayoutParams();
		mainCatParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainCatParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainCatalogContainer.setLayoutParams(mainCatParam);

		mainCatalogDownloadImgLayout();

		// This call must follow the width setup above, because it reads scanContainerWidth, which
		// those calls set; called earlier, every scan width would come out as 0.
		setScanLayoutParams();

		RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) publicationText
				.getLayoutParams();
		lparam.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT
				: RelativeLayout.ALIGN_PARENT_LEFT);
		publicationText.setLayoutParams(lparam);

		RelativeLayout.LayoutParams bottomLP = (RelativeLayout.LayoutParams) dashboardBottomLayout
				.getLayoutParams();
		bottomLP.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT
				: RelativeLayout.ALIGN_PARENT_LEFT);
		dashboardBottomLayout.setLayoutParams(bottomLP);
	}

	/**
	 * Sets the promo banner height in pixels. Large tablets use 280 in landscape and 250 in
	 * portrait with 50 px top padding, and tablets use 220 or 200 with 35 px top padding.
	 */
	private void setPromoImageLayoutParam() {
		if (SystemUtils.isLargeTablet()) {
			dashboardPromoImageLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT,
					getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 280
							: 250));
			if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				dashboardPromoImageLayout.setPadding(0, 50, 0, 0);
			}

		} else if (SystemUtils.isTablet()) {
			dashboardPromoImageLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT,
					getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? 220
							: 200));
			if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				dashboardPromoImageLayout.setPadding(0, 35, 0, 0);
			}
		} else {

			// Phone height by density: 400 from 3, 300 from 2, 180 from 1 and 100 below that,
			// minus 20 outside portrait; density 2 in landscape gives 280 px.
			int px = 400;
			if (density >= 3) {
				px = 400;
			} else if (density >= 2) {
				px = 300;
			} else if (density >= 1) {
				px = 180;
			} else {
				px = 100;
			}
			if (getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
				px = px - 20;
			}
			dashboardPromoImageLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, px));

			// The top margin is set on the params object already attached to the layout, 25 units
			// at density 3 and above and 20 below, converted by UIUtils.toPix.
			LayoutParams param = (LayoutParams)dashboardPromoImageLayout.getLayoutParams();
			float value = UIUtils.toPix(density >= 3 ? 25 : 20, mContext);
			param.setMargins(0,Math.round(value), 0, 0);

		}
	}

	/*
	 * Construct scan View related components
	 */
	private void setScanLayoutParams() {

		// Text sizes are set first, then the scan pieces are sized as fractions of
		// scanContainerWidth. With a 1080 px container on a phone in portrait below density 3, the
		// plus icon gets 108 px, the info text 594 px and the phone image 378 px.
		setTextForDashboard();
		RelativeLayout.LayoutParams plusIconParam = (RelativeLayout.LayoutParams) scanPlusIconLayout
				.getLayoutParams();
		plusIconParam.width = getScanPlusIconWidth();
		plusIconParam.height = LayoutParams.WRAP_CONTENT;
		plusIconParam
				.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT
						: RelativeLayout.ALIGN_PARENT_LEFT);
		scanPlusIconLayout.setLayoutParams(plusIconParam);

		RelativeLayout.LayoutParams scanTextParam = (RelativeLayout.LayoutParams) scanDiscoverTxtContainer
				.getLayoutParams();
		scanTextParam.width = getScanInfoTextWidth();
		scanTextParam.height = LayoutParams.WRAP_CONTENT;
		// The text block sits after the plus icon, on its right, or on its left in right-to-left
		// layouts.
		scanTextParam.addRule(
				ViewManager.isRtl ? RelativeLayout.LEFT_OF
						: RelativeLayout.RIGHT_OF, R.id.scan_plus_icon_layout);
		scanDiscoverTxtContainer.setLayoutParams(scanTextParam);

		RelativeLayout.LayoutParams scanDiscParam = (RelativeLayout.LayoutParams) scanDiscoverMoreText
				.getLayoutParams();
		scanDiscParam.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT
				: RelativeLayout.ALIGN_PARENT_LEFT);
		scanDiscParam.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_LEFT
				: RelativeLayout.BELOW);
		scanDiscoverMoreText.setLayoutParams(scanDiscParam);

		RelativeLayout.LayoutParams scanMoreParam = (RelativeLayout.LayoutParams) scanContent
				.getLayoutParams();
		scanMoreParam.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT
				: RelativeLayout.ALIGN_PARENT_LEFT);
		scanContent.setLayoutParams(scanMoreParam);

		RelativeLayout.LayoutParams mobImgParam = (RelativeLayout.LayoutParams) scanMobileImgLayout
				.getLayoutParams();
		mobImgParam.width = getScanMobileImgWidth();
		mobImgParam.height = getMobileImageHeight();
		mobImgParam
				.addRule(
						ViewManager.isRtl ? RelativeLayout.LEFT_OF
								: RelativeLayout.RIGHT_OF,
						R.id.discover_text_container);

		scanMobileImgLayout.setLayoutParams(mobImgParam);

		FrameLayout.LayoutParams btnParam = (FrameLayout.LayoutParams) scanButton
				.getLayoutParams();

		// The button is pushed past the plus icon plus 20 units of spacing, on the side that
		// matches the layout direction; with a 108 px icon and 20 units worth 40 px the margin is
		// 148 px.
		float margin = UIUtils.toPix(20, mContext);
		if (ViewManager.isRtl) {
			btnParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			btnParam.setMargins(0, 0,
					getScanPlusIconWidth() + Math.round(margin), 0);
		} else {
			btnParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
			btnParam.setMargins(getScanPlusIconWidth() + Math.round(margin), 0,
					0, 0);
		}

		// Before Honeycomb the 15-unit bottom gap is applied as padding; from Honeycomb on the
		// container's FrameLayout params get it as a bottom margin instead.
		if (SystemUtils.getAPIVersion() < Build.VERSION_CODES.HONEYCOMB) {
			scanContentContainer.setPadding(0, 0, 0,
					Math.round(UIUtils.toPix(15, mContext)));
		} else {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scanContentContainer
					.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			lp.setMargins(0, 0, 0, Math.round(UIUtils.toPix(15, mContext)));

		}

	}

	/*
	 * Build action bar in restricted mode
	 */
	private void buildScanRestrictedActionBar() {

		// Used by scan test builds: only the restricted action group is shown, and only the
		// settings image is set.
		if (actionBar != null) {
			actionBar.removeAllActions();

		}

		setActionListIndex(RPCActionSettings.ActionGroup.DASHBOARD_SCAN_RESTRICTED);
		buildActionBar(mContext, true, true);
		actionBar = getRPCActionBar();
		ImageView settingsImg = (ImageView) actionBar
				.findViewById(R.id.actionbar_settings_image);

		if (settingsImg != null) {
			settingsImg.setImageResource(R.drawable.actionbar_settings);
		}

	}

	/*
	 * Build action bar for dashboard
	 */
	private void buildActionBar() {
		// Clears any earlier actions before rebuilding, because this runs again after every
		// rotation on the same static action bar.
		if (ClientSettings.isScanTestBuild) {
			buildScanRestrictedActionBar();

		} else {
			if (actionBar != null) {
				actionBar.removeAllActions();

			}

			setActionListIndex(RPCActionSettings.ActionGroup.DASHBOARD);
			buildActionBar(mContext, true, true);
			actionBar = getRPCActionBar();
			ImageView storeImage = (ImageView) actionBar
					.findViewById(R.id.actionbar_store_image);
			View storeImageView = storeImage;
			TextView storeLocText = (TextView) actionBar
					.findViewById(R.id.actionbar_store_text);
			ImageView settingsImage = (ImageView) actionBar
					.findViewById(R.id.actionbar_settings_image);
			View settingsImageView = settingsImage;
			TextView settingsText = (TextView) actionBar
					.findViewById(R.id.actionbar_settings_text);
			ImageView helpImage = (ImageView) actionBar
					.findViewById(R.id.actionbar_help_image);
			View helpImageView = helpImage;
			TextView helpText = (TextView) actionBar
					.findViewById(R.id.actionbar_help_text);
			ImageView globalFavImage = (ImageView) actionBar
					.findViewById(R.id.actionbar_global_fav_image);
			TextView globalFavText = (TextView) actionBar
					.findViewById(R.id.actionbar_global_fav_text);

			RelativeLayout settingsLayout = (RelativeLayout) actionBar
					.findViewById(R.id.actionbar_setting_imageView);
			RelativeLayout storeLayout = (RelativeLayout) actionBar
					.findViewById(R.id.actionbar_store_imageView);
			RelativeLayout helpLayout = (RelativeLayout) actionBar
					.findViewById(R.id.actionbar_help_imageView);
			RelativeLayout layout = (RelativeLayout) actionBar
					.findViewById(R.id.actionbar_global_fav_imageView);

			// The settings and store entries get 8 units of start padding; help gets it on both
			// sides so the last entry is not flush with the edge.
			int dp = Math.round(UIUtils.toPix(8, mContext));
			if (settingsLayout != null)
				settingsLayout.setPadding(dp, 0, 0, 0);
			if (storeLayout != null)
				storeLayout.setPadding(dp, 0, 0, 0);
			if (helpLayout != null)
				helpLayout.setPadding(dp, 0, dp, 0);

			// Tablets show a text label beside each icon, while phones hide the labels and show
			// icons only.
			if (SystemUtils.isTablet()) {
				storeLocText.setVisibility(View.VISIBLE);
				settingsText.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.VISIBLE);

				storeLocText.setText(Dictionary
						.getWord("LABEL_MOTHER_HOME_STORES"));
				settingsText.setText(Dictionary.getWord("TEXT_HELP_SETTINGS_TITLE"));
				helpText.setText(Dictionary.getWord("TEXT_HELP_INFO"));
			} else {
				if (storeLocText != null)
					storeLocText.setVisibility(View.GONE);
				if (settingsText != null)
					settingsText.setVisibility(View.GONE);
				if (helpText != null)
					helpText.setVisibility(View.GONE);

			}
			if (storeImageView != null)
				storeImage.setImageResource(R.drawable.actionbar_storelocator);
			if (settingsImageView != null)
				settingsImage.setImageResource(R.drawable.actionbar_settings);
			if (helpImageView != null)
				helpImage.setImageResource(R.drawable.help);

			if (helpImageView != null)
				helpImage.setVisibility(View.VISIBLE);
			actionBar.setBackgroundColor(Color.WHITE);

			scanButton.setOnClickListener(this);
			// Left-to-right layouts put the image at the parent's left with its label to the right
			// of it; right-to-left layouts put the label at the left with the image to its right.
			// The same pattern repeats for settings and store.
			if (helpImageView != null || helpText != null) {

				RelativeLayout.LayoutParams helpParams = (RelativeLayout.LayoutParams) (ViewManager.isRtl ? helpText
						: helpImageView).getLayoutParams();
				helpParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				(ViewManager.isRtl ? helpText : helpImageView)
						.setLayoutParams(helpParams);

				RelativeLayout.LayoutParams helpTextParams = (RelativeLayout.LayoutParams) (ViewManager.isRtl ? helpImageView
						: helpText).getLayoutParams();
				helpTextParams
						.addRule(
								RelativeLayout.RIGHT_OF,
								(ViewManager.isRtl ? helpText : helpImageView)
										.getId());
				(ViewManager.isRtl ? helpImageView : helpText)
						.setLayoutParams(helpTextParams);
			}
			if (settingsImageView != null || settingsText != null) {

				RelativeLayout.LayoutParams settingsParams = ((RelativeLayout.LayoutParams) (ViewManager.isRtl ? settingsText
						: settingsImageView).getLayoutParams());
				settingsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				(ViewManager.isRtl ? settingsText : settingsImageView)
						.setLayoutParams(settingsParams);

				RelativeLayout.LayoutParams settingsTextParams = (RelativeLayout.LayoutParams) ((ViewManager.isRtl ? settingsImageView
						: settingsText).getLayoutParams());
				settingsTextParams
						.addRule(
								RelativeLayout.RIGHT_OF,
								(ViewManager.isRtl ? settingsText
										: settingsImageView).getId());
				(ViewManager.isRtl ? settingsImageView : settingsText)
						.setLayoutParams(settingsTextParams);
			}
			if (storeImageView != null || storeLocText != null) {
				RelativeLayout.LayoutParams storeParams = ((RelativeLayout.LayoutParams) (ViewManager.isRtl ? storeLocText
						: storeImageView).getLayoutParams());
				storeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				(ViewManager.isRtl ? storeLocText : storeImageView)
						.setLayoutParams(storeParams);
				RelativeLayout.LayoutParams storeTextParams = (RelativeLayout.LayoutParams) ((ViewManager.isRtl ? storeImageView
						: storeLocText).getLayoutParams());
				storeTextParams
						.addRule(
								RelativeLayout.RIGHT_OF,
								(ViewManager.isRtl ? storeLocText
										: storeImageView).getId());
				(ViewManager.isRtl ? storeImageView : storeLocText)
						.setLayoutParams(storeTextParams);
			}
		}

	}

	/*
	 * Show/hide the scan layout
	 */
	private void setScanVisibility(Boolean isMainCatalogueAvailable) {

		// Shows the scan area only when the device supports scan, has a camera and a main
		// catalogue is bound. Otherwise both the scan area and the promo banner are hidden.
		if (SystemUtils.hasScan && SystemUtils.hasCamera
				&& isMainCatalogueAvailable) {
			scanContainer.setVisibility(View.VISIBLE);
			scanContainerLayout.setVisibility(View.VISIBLE);
			scanContent.setVisibility(View.VISIBLE);
			scanContent.setText(Dictionary.getWord("DASHBOARD_DISCOVER_MORE"));
			scanPlusButton.setImageDrawable(getResManager().getDrawable(
					R.drawable.dashboard_plus));
			scanButton.setBackgroundDrawable(getResManager().getDrawable(
					R.drawable.rounded_corner));
			scanContainerLayout.setOnClickListener(this);
			scanButton.setOnClickListener(this);

		} else {
			scanContainer.setVisibility(View.GONE);
			scanContainerLayout.setVisibility(View.GONE);
			dashboardPromoImageLayout.setVisibility(View.GONE);
		}

	}

	/*
	 * Align the main catalogue download image
	 */
	private void mainCatalogDownloadImgLayout() {
		// Square size of the main download icon: 50 px on tablets and 60 on large tablets; on
		// phones 100 from density 3, 75 from 2, 50 from 1, and 30 otherwise.
		int px = 30;
		if (SystemUtils.isTablet()) {
			if (SystemUtils.isLargeTablet())
				px = 60;
			else
				px = 50;
		} else {
			if (SystemUtils.getDensity() >= 3) {
				px = 100;
			} else if (SystemUtils.getDensity() >= 2) {
				px = 75;
			} else if (SystemUtils.getDensity() >= 1) {
				px = 50;
			}
		}
		mainDownloadImg.setLayoutParams(new FrameLayout.LayoutParams(
				px, px));
		FrameLayout.LayoutParams downParam = (FrameLayout.LayoutParams) mainDownloadImg
				.getLayoutParams();
		// The bottom margin is 50 px on tablets in landscape; otherwise it is 30 px above density
		// 1 and 15 px at or below it. The params are changed after being attached, so they apply
		// at the next layout pass.
		downParam
				.setMargins(
						0,
						0,
						0,
						(SystemUtils.isTablet() && getOrientation() == Configuration.ORIENTATION_LANDSCAPE) ? 50
								: density > 1 ? 30 : 15);
		downParam.gravity = Gravity.CENTER | Gravity.BOTTOM;

	}

	/*
	 * Set main catalogue download status position
	 */
	private void mainCatalogDownloadStatus() {
		// Bottom margin of the main download status text: 50 px on tablets in landscape, 30 px in
		// every other case.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainDownloadStatus
				.getLayoutParams();
		lp.setMargins(
				0,
				0,
				0,
				(SystemUtils.isTablet() && getOrientation() == Configuration.ORIENTATION_LANDSCAPE) ? 50
						: 30);
		mainDownloadStatus.setLayoutParams(lp);
	}

	/*
	 * Set text sizes for dashboard
	 */
	private void setTextForDashboard() {
		// Tablets use size 15, or 25 on large tablets and 12 below density 1, for the main and
		// publication texts. Phones change only landscape sizes, and density 1 or less there
		// overrides to 9 for the footer and 12 for the main name.
		int textSize = 15;
		if (SystemUtils.isTablet()) {

			if (SystemUtils.isLargeTablet())
				textSize = 25;
			else if (density < 1)
				textSize = 12;
			mainCatalogText.setTextSize(textSize);
			publicationText.setTextSize(textSize);
			scanDiscoverMoreText.setTextSize(SystemUtils.isLargeTablet() ? 25
					: density < 1 ? 12 : 15);
			scanContent.setTextSize(SystemUtils.isLargeTablet() ? 15 : 13);

			mainCatalogueDate.setTextSize(SystemUtils.isLargeTablet() ? 25 : 13);
			overlayCatalogueName.setTextSize(SystemUtils.isLargeTablet() ? 25
					: 13);

		} else {
			if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				mainCatalogText.setTextSize(15);
				mainCatalogInfo.setPadding(0, 10, 0, 5);
				copyRightsText.setTextSize(density > 1 ? 10 : 9);
				termsOfUseText.setTextSize(density > 1 ? 10 : 9);
				if (density <= 1) {
					termsOfUseText.setTextSize(9);
					copyRightsText.setTextSize(9);
					mainCatalogText.setTextSize(12);
				}
			}
			scanContent.setTextSize(10);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The running grid task is cancelled so that it does not bind into views that are about to
		// be replaced. The flag set next stops the new task from queuing the download jobs again.
		if (backgroundTask != null && !backgroundTask.isCancelled())
			backgroundTask.cancel(true);
		isOrientationChanged = true;
		setContentView(R.layout.dashboard_c14);
		inflateIds();
		buildActionBar();
		Logger.log("Changing config : dashboardDetails count - "
				+ dashboardDetails.size());
		// With the list already built, only the grid task is rerun to bind into the new views; a
		// full rebuild from the database happens only when the list is null.
		if (dashboardDetails == null) {
			motherHomeRestCall();

		} else {
			backgroundTask = new Catalogue_grid();
			backgroundTask.execute();
		}
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// All cleanup is skipped while edit mode is on; otherwise the dialog, both fetchers and
		// every view reference are released.
		if (!isEditable) {
			downloadProgressText = null;
			if (initaldialogLoad != null) {
				if (initaldialogLoad.isShowing()) {
					initaldialogLoad.dismiss();
				}
			}
			if (mImageFetcher != null) {
				mImageFetcher.setPauseWork(false);
				mImageFetcher.setExitTasksEarly(true);
				mImageFetcher.flushCache();
				mImageFetcher.closeCache();
			}
			if (mPromoImageFetcher != null) {
				// The promo fetcher's cache is cleared before it is flushed and closed, unlike the
				// main fetcher's, so no promo image is kept past this instance.
				mPromoImageFetcher.setPauseWork(false);
				mPromoImageFetcher.setExitTasksEarly(true);
				mPromoImageFetcher.clearCache();
				mPromoImageFetcher.flushCache();
				mPromoImageFetcher.closeCache();
			}
			// Any exception from clearObjects is swallowed, so the log line and the garbage
			// collection request still run.
			try {
				clearObjects();
			} catch (Exception e) {
			}
			Logger.log("Destroy MotherHome");
			System.gc();
		}

	}

	/**
	 * Drops bitmaps, adapters and view references, many held in static fields that would otherwise
	 * keep this instance's views alive after it is destroyed.
	 */
	private void clearObjects() {
		getResources().flushLayoutCache();
		getResManager().recycle();
		FileManager.clearBitmapBucket();
		if (mainCatalog != null)
			mainCatalog.recycle();
		if (mainDownloadImg != null)
			mainDownloadImg.recycle();
		if (mainReplaceImage != null)
			mainReplaceImage.recycle();
		if (mainDeleteImage != null)
			mainDeleteImage.recycle();
		if (dashboardPromoImage != null)
			dashboardPromoImage.recycle();
		if (dashboardAdapter != null) {
			dashboardAdapter.mInflater = null;
			dashboardAdapter = null;
		}
		// Each cached cell's thumbnail is emptied and its holder reference cleared before the
		// static cache itself is dropped.
		if (mViewCache != null) {
			for (int i = 0; i < mViewCache.length; i++) {
				View view = mViewCache[i];
				if (view != null) {
					DashBoardAdapter.ViewHolder holder = (DashBoardAdapter.ViewHolder) view
							.getTag();
					holder.dashBoardImages.destroyDrawingCache();
					holder.dashBoardImages.getResources().flushLayoutCache();
					holder.dashBoardImages.removeAllViews();
					holder.dashBoardImages = null;
				}
			}
			mViewCache = null;
		}

		initaldialogLoad = null;

		if (mainDownloadStausLayout != null) {
			mainDownloadStausLayout.removeAllViews();
			mainDownloadStausLayout = null;
		}
		if (ecDashboardGrid != null) {
			ecDashboardGrid.removeAllViews();
			ecDashboardGrid = null;
		}
		if (dashboardGrid != null) {
			dashboardGrid = null;
		}
		actionBar = null;
		createActionbar = null;
		dashboardGrid = null;
		ecDashboardGrid = null;
		gridContainer = null;
		mProgressBar = null;
		mainCatalogContainer = null;
		mainCatalogOverlayContainer = null;
		mainCatalogLayout = null;
		dashboardLeftContainer = null;
		dashboardRightContainer = null;
		dashboardLeftContainerPhone = null;
		mobileScrollView = null;
		mainCatalogInfo = null;
		mainCatalog.getDrawable().setCallback(null);
		mainCatalog = null;
		mainDeleteImage = null;
		mainReplaceImage = null;
		mainDownloadImg = null;
		minaCatalogShare = null;
		mainCatalogText = null;
		mainCatalogueDate = null;
		overlayCatalogueName = null;
		mainDownloadStatus = null;
		mainDownloadText = null;
		mainDownloadStausLayout = null;
		scanContainerLayout = null;
		scanContentContainer = null;
		scanPlusIconLayout = null;
		scanMobileImgLayout = null;
		scanContainer = null;
		scanDiscoverTxtContainer = null;
		scanDiscoverMoreText = null;
		scanContent = null;
		scanButton = null;
		scanPlusButton = null;
		dashboardScaMobImage = null;
		dashboardBottomLayout = null;
		publicationText = null;
		copyRightsText = null;
		termsOfUseText = null;
		dashboardPromoImage = null;
		dashboardPromoImageLayout = null;
		dashBoardPromoOuterContainer = null;
	}

	/*
	 * Builds the main catalogue and the dashboard list from the stored
	 * catalogue table, then starts the grid task.
	 */
	public void buildDashBoard(Object result) throws Exception {
		// Rebuilds dashboardDetails from scratch on each call, so repeated builds do not duplicate
		// entries. The query's single parameter pairs "1" with 1, and the rows come back ordered
		// by catalogue id, descending.
		try {
			dashboardDetails.clear();
			JsonToDB model = new JsonToDB(
					DbUtil.getModelname("eccatalogues.DashBoard"),
					"catalogue_id");
			Hashtable<String, Integer> params = new Hashtable<String, Integer>();
			params.put("1", 1);
			objGlobal = model.getObjects(params, "catalogue_id desc");
			Logger.log("Motherhome : BuildDashBoard Dasboard data on Build  : "
					+ objGlobal.length());
			mainCatalogueObj = null;
			if (objGlobal.length() != 0) {
				// Each row is sorted into one of three outcomes: removed from history, chosen as
				// the main catalogue, or added to the grid; rows matching none of the conditions
				// are dropped.
				for (int i = 0; i < objGlobal.length(); i++) {

					String repOnlineDate = null, repOfflineDate = null;
					boolean forceAdd = false;
					JSONObject dashBoardItem = objGlobal.optJSONObject(i);
					boolean blockAfterOffline = DbUtil.isBlockCatalogue(Integer
							.parseInt(dashBoardItem.getString("catalogue_id")));
					int downloadStatus = Home.getDownlodedStatus(Integer
							.parseInt(dashBoardItem.getString("catalogue_id")));
					// When the row has a replacement, the replacement's online and offline dates
					// are fetched. forceAdd keeps a fully downloaded old catalogue visible while
					// its replacement is live.
					if (replaceCatalogues.size() > 0) {
						if (replaceCatalogues.containsKey(dashBoardItem
								.getInt("catalogue_id"))) {
							String[] dates = DbUtil.getDates(replaceCatalogues
									.get(dashBoardItem.getInt("catalogue_id")));
							repOnlineDate = dates[0];
							repOfflineDate = dates[1];
							if (Utils.isOnline(repOnlineDate)
									&& !Utils.isOffline(repOfflineDate)
									&& downloadStatus == 100)
								forceAdd = true;

						}
					}
					// A blocked catalogue that is fully downloaded is removed from history once
					// its own offline date has passed or once its replacement is live.
					// DeleteQueryCache.updateDeletedCatalogue receives the id.
					if ((blockAfterOffline && downloadStatus == 100 && Utils
							.isOffline(dashBoardItem.getString("offline")))
							|| (blockAfterOffline && downloadStatus == 100 && replaceCatalogues
									.containsKey(dashBoardItem
											.getInt("catalogue_id"))
									&& repOnlineDate != null
									&& Utils.isOnline(repOnlineDate) && !Utils
										.isOffline(repOfflineDate))) {
						Logger.log("Deleted History !!!");

						DeleteQueryCache del = new DeleteQueryCache();
						del.updateDeletedCatalogue(Integer
								.parseInt(dashBoardItem
										.getString("catalogue_id")));
					} else if (dashBoardItem.getInt("is_deleted") == 0
							&& !DbUtil.checkDownloaded(DbUtil
									.oldCatalogueId(dashBoardItem
											.getInt("catalogue_id")))
							&& (repOnlineDate == null || (!Utils
									.isOnline(repOnlineDate) && !Utils
									.isOffline(repOfflineDate)) || forceAdd)) {

						// Rows not deleted and whose older id is not downloaded are kept when they
						// have no replacement, when the replacement is neither online nor offline
						// yet, or when forceAdd is set. A null market_id counts as market 0.
						int marketID = 0;

						if (dashBoardItem.isNull("market_id")
								|| dashBoardItem.getString("market_id") == null) {
							marketID = 0;
						} else {
							marketID = Integer.parseInt(dashBoardItem
									.getString("market_id"));
						}
						String online = dashBoardItem.getString("online");

						// The main catalogue must match the current language and market, have
						// is_main "1" and match the season literal. Such a row becomes main only
						// if it is online; otherwise it is dropped and not added to the grid
						// either.
						if (Integer.parseInt(dashBoardItem
								.getString("language_id")) == SettingsInitializer.currentLanguageID
								&& marketID == SettingsInitializer.currentMarketID
								&& dashBoardItem.getString("is_main").equals("1")
								&& dashBoardItem.getString("season")
										.equalsIgnoreCase("2014")) {
							if (Utils.isOnline(online)) {
								mainCatalogueObj = dashBoardItem;
								bindMainCatalogueView(mainCatalogueObj);

							}
						} else {
							// Every other kept row is added to the grid with a downloaded flag
							// that is true only at 100 percent.
							dashboardDetails.add(new CatalougeDetail(
									dashBoardItem.getInt("catalogue_id"),
									marketID + "",
									dashBoardItem.getString("language_id"), dashBoardItem
											.getString("name"), dashBoardItem
											.getString("online"),
									dashBoardItem.getString("offline"),
									dashBoardItem.getString("season"), Home
											.getDownlodedStatus(dashBoardItem
													.getInt("catalogue_id")) == 100 ? true
											: false,

									"1".equals(dashBoardItem
											.getString("is_main")) ? true
											: false));
						}
					}
				}
				Notifications notify = new Notifications(mContext,
						BaseApp.getContext());
				notify.setReplaceNotifications(objGlobal);
				// With a non-empty table but neither a main catalogue nor any grid entry, an alert
				// is shown whose OK button leads to settings, and no grid task starts.
				if (mainCatalogueObj == null && dashboardDetails.size() == 0) {
					hideProcessing();
					alertnoCatalogue(
							Dictionary.getWord("ALERT_NO_CATALOGUE_AVAILABLE"),
							true);
				} else {
					// mainCatalogueId was set by bindMainCatalogueView in the loop above, so the
					// hotspot download is queued only for a main catalogue that passed its date
					// checks.
					if (mainCatalogueId != 0) {
						mainCatalogueIdForScan = mainCatalogueId;
						SettingsInitializer.jobQueue
								.addActiveJobItem(new DownloadHotspotJobItem(
										mainCatalogueId));

					}
					backgroundTask = new Catalogue_grid();
					backgroundTask.execute();
				}
			}

			else {
				// An empty table still runs the grid task, which leaves only the
				// global-publications cell in the grid.
				backgroundTask = new Catalogue_grid();
				backgroundTask.execute();
			}
		} catch (Exception e) {
			Logger.error("Error while building Dashboard : ", e);
		} finally {
			// Hides processing on every path, including the error path; onCreate shows it again
			// when a grid task was started.
			hideProcessing();

		}
	}

	private void alertnoCatalogue(String message,
			final boolean show_country_dialogue) {
		final CustomDialog dialogue = new CustomDialog(this,
				Dictionary.getWord("TITLE_CATALOGUE"), message, false);
		// Only the OK button is shown. With show_country_dialogue set it opens the settings view
		// and finishes this activity; without it the OK does nothing further here.
		dialogue.setOkButtonClickListener(new View.OnClickListener() {

			public void onClick(View v) {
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
		dialogue.setCancelButtonVisible(View.INVISIBLE);
		dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));

	}

	private void bindMainCatalogueView(JSONObject dashBoardItem) {
		// passDate decides between two displays. Prelive builds pass when the offline date has not
		// passed, or when the catalogue is fully downloaded and has a replacement. Other builds
		// also need the online date to have passed first.
		boolean passDate = false;
		if (dashBoardItem != null) {

			try {
				if (dashBoardItem.getString("online") != null
						&& dashBoardItem.getString("online") != "") {
					if (ClientSettings.isPreliveBuild) {
						if (!Utils.isOffline(dashBoardItem.getString("offline"))
								|| (Home.getDownlodedStatus(dashBoardItem
										.getInt("catalogue_id")) == 100 && replaceCatalogues
										.containsKey(dashBoardItem
												.getInt("catalogue_id"))))
							passDate = true;

					} else {
						if (Utils.isOnline(dashBoardItem.getString("online"))) {
							if (!Utils.isOffline(dashBoardItem.getString("offline"))
									|| (Home.getDownlodedStatus(dashBoardItem
											.getInt("catalogue_id")) == 100 && replaceCatalogues
											.containsKey(dashBoardItem
													.getInt("catalogue_id"))))
								passDate = true;

						}
					}
					if (passDate) {

						// A live main catalogue sets mainCatalogueId, loads its image, shows its
						// name and stores the id as a tag on the image and the delete icon.
						// onClick and the long-press listeners read the id back from those tags.
						mainCatalogueId = dashBoardItem.getInt("catalogue_id");
						mImageFetcher.loadImage(
								dashBoardItem.getInt("catalogue_id"), mainCatalog);
						mImageFetcher.setLoadingImage(R.drawable.transparent_back);
						mainCatalogInfo.setVisibility(View.VISIBLE);
						mainCatalogText.setText(JsonUtil
								.getAddonGalleryCatalogueName(dashBoardItem
										.getInt("catalogue_id")));
						setMainCatalogInfoParam();
						String tag = String.valueOf(dashBoardItem
								.getInt("catalogue_id"));
						mainCatalog.setTag(tag);
						mainDeleteImage.setTag(tag);
						hasMainCatalogue = true;

						mainDownloadImg.setVisibility(View.VISIBLE);
						minaCatalogShare
								.setImageDrawable(getResManager().getDrawable(
										R.drawable.social_overlay_share));
						minaCatalogShare.setTag(dashBoardItem
								.getInt("catalogue_id"));

						// For a partial download, between 1 and 99 percent, the resume layout and
						// the percentage text replace the download icon. Registering that text as
						// downloadProgressText lets DownloadStatusJobItem update it.
						if (Home.getDownlodedStatus(dashBoardItem
								.getInt("catalogue_id")) > 0
								&& Home.getDownlodedStatus(dashBoardItem
										.getInt("catalogue_id")) < 100) {
							mainDownloadStausLayout.setVisibility(View.VISIBLE);
							int value = Math.round(UIUtils.toPix(20, mContext));
							mainDownloadStausLayout.setPadding(0, value, 0, value);
							mainDownloadImg.setVisibility(View.GONE);
							mainDownloadStatus.setTextColor(Color.GRAY);
							mainDownloadText.setTextColor(Color.GRAY);
							if (!SystemUtils.isNetworkConected()) {
								mainDownloadText.setVisibility(View.GONE);
							}

							mainDownloadText.setText(Dictionary
									.getWord("LABEL_RESUME_DOWNLOADING") + " ...");
							mainDownloadImg.setVisibility(View.GONE);
							mainDownloadStatus.setVisibility(View.VISIBLE);
							downloadProgressText = mainDownloadStatus;
							setDownloadProgress(Home.getDownlodedStatus(dashBoardItem
									.getInt("catalogue_id")));
						}

						// At 100 percent the download icon is hidden, and the replace badge
						// appears only when a replacement exists and its online date has passed.
						if (Home.getDownlodedStatus(dashBoardItem
								.getInt("catalogue_id")) == 100) {
							mainDownloadStausLayout.setVisibility(View.GONE);

							mainDownloadImg.setVisibility(View.GONE);

							if (replaceCatalogues.containsKey(dashBoardItem
									.getInt("catalogue_id"))) {
								int newId = replaceCatalogues.get(dashBoardItem
										.getInt("catalogue_id"));
								Logger.log("Replace catalogue available for notification "
										+ newId);

								if (Utils.isOnline(DbUtil
										.getCatalogueOnlineDate(newId))) {
									Logger.log("Visible the replace notification for "
											+ newId);
									mainReplaceImage.setVisibility(View.VISIBLE);
								}
							}

						}
					} else {
						// A main catalogue that does not pass shows an overlay with its name and
						// localized online date, adds that date under the discover text, clears
						// hasMainCatalogue and disables the long press.
						mainCatalogOverlayContainer.setVisibility(View.VISIBLE);
						overlayCatalogueName.setText(JsonUtil
								.getAddonGalleryCatalogueName(dashBoardItem
										.getInt("catalogue_id")));
						String onlineDate = Utils.getLocaleDate(dashBoardItem
								.getString("online"));
						Logger.log("Dashboard : online date - " + onlineDate);
						mainCatalogContainer.setPadding(0, 0, 0, 20);
						mainCatalogueDate.setText(onlineDate);
						mainCatalogInfo.setVisibility(View.GONE);
						mainDownloadImg.setVisibility(View.GONE);
						hasMainCatalogue = false;
						scanDiscoverMoreText.setText(Html.fromHtml(Dictionary
								.getWord("EXTND_DISCOVER_MORE").toUpperCase()
								+ "<br>" + onlineDate));
						mainCatalog.setOnLongClickListener(null);
					}
				}
			} catch (Exception e) {
				Logger.error("Error while bindMainCatalogueView : ", e);
			}

		}
	}

	public void setDashBoardAdapter() {
		try {

			// Guarantees that the list ends with exactly one sentinel of id 0. The check on the
			// last id stops a second sentinel when the grid task runs again after a rotation
			// without the list being rebuilt.
			if (dashboardDetails.size() == 0) {
				dashboardDetails.add(new CatalougeDetail(0, "0", "0", "0", "0",
						"0", "0", false, false));
			} else {
				if (dashboardDetails.get(dashboardDetails.size() - 1).id != 0) {
					dashboardDetails.add(new CatalougeDetail(0, "0", "0", "0",
							"0", "0", "0", false, false));
				}
			}
			// A new adapter is created on every call and stored in the static field, and the grid
			// chosen by device class is shown.
			dashboardAdapter = new DashBoardAdapter();
			if (SystemUtils.isTablet()) {
				dashboardGrid.setVisibility(View.VISIBLE);
				if (dashboardAdapter != null)
					dashboardGrid.setAdapter(dashboardAdapter);
			} else {
				ecDashboardGrid.setVisibility(View.VISIBLE);
				if (dashboardAdapter != null)
					ecDashboardGrid.setAdapter(dashboardAdapter);
			}

		} catch (Exception e) {
			Logger.error("Error while setDashBoardAdapter : ", e);
		}
	}

	public void frameScan(View target) {
		// Scanning needs a network connection and a hotspot.js file in the main catalogue's
		// hotspot directory; without either the matching alert is shown and no scan screen opens.
		if (SystemUtils.isNetworkConected()) {
			File hotspotFile = new File(
					FileManager.getHotspotDirPath(mainCatalogueId)
							+ "/hotspot.js");
			if (hotspotFile.exists()) {
				Logger.log("Hotspot Dir path : " + hotspotFile.getAbsolutePath());
				ClientSettings.getStatsHandler().trackScan("opens");
				startActivity(new Intent(this, MetaioCloudPluginActivity.class)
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
	 * Logs, sleeps ten seconds on the thread that runs it, then logs again; it reads none of its
	 * fields.
	 */
	private class CacheJobItem implements Runnable {
		private Context context;
		private String key;
		private boolean allowCachedRedirects;

		CacheJobItem(Context context, String key, boolean allowCachedRedirects) {
			this.context = context;
			this.key = key;
			this.allowCachedRedirects = allowCachedRedirects;
		}

		@Override
		public void run() {
			Logger.log("CacheJobItem running...");
			try {

				Thread.sleep(10 * 1000);
			} catch (InterruptedException e) {
				Logger.error("Error ", e);
			}

			Logger.log("CacheJobItem stoped...");
		}
	}

	private class HTMLDownloadJobItem implements Runnable {

		@Override
		public void run() {
			// Worked example: a version of "v=12.3" splits on "=" to "12.3", then on "@" or "." to
			// "12", so majorDv becomes 12. A parse failure leaves majorDv equal to dv, so nothing
			// is deleted.
			Logger.log("CacheJobItem running...");
			int dv = DbUtil.getHTMLDataVersion();
			int majorDv = dv;
			try {
				String version = Settings.version.split("=")[1];
				if (version.contains("."))
					version = version.split("[@.]")[0];
				majorDv = Integer.parseInt(version);
			} catch (Exception e) {
				Logger.error("Error while getting data versin: ", e);
			}

			// a changed major data version invalidates the cached HTML and banners
			if (dv != majorDv) {
				FileManager.deleteDirectory(FileManager.getHTMLDirPath());
				FileManager.deleteDirectory(FileManager
						.getDashboardBannerFilePath());
			}
			// Runs on every execution, whether or not the cached files were deleted.
			DashBoardController.HTMLFileDownload();

			Logger.log("CacheJobItem stoped...");
		}
	}

	private class DownloadPromoImageJobItem implements Runnable {

		public DownloadPromoImageJobItem() {

		}

		@Override
		public void run() {
			Logger.log("CacheJobItem running...");
			// hasMainCatalogue is read when the job runs, not when it is queued, so the promo
			// images download only if a main catalogue is bound by then.
			if (SystemUtils.hasScan && SystemUtils.hasCamera
					&& hasMainCatalogue) {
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
	 * Asks DashBoardController to handle a data version change; any exception is only logged.
	 */
	public class DataversionJobItem implements Runnable {

		@Override
		public void run() {

			try {

				DashBoardController controller = new DashBoardController(
						mContext);
				controller.dataVersionChanged();
			} catch (Exception e) {
				Logger.error("Error while DataversionJobItem");
			}

		}
	}

	/**
	 * Fetches dashboard images for one catalogue through FileManager.getCatalogueDashboardImages.
	 */
	private class DownloadDashboardImageJobItem implements Runnable {
		int catalogueId;

		DownloadDashboardImageJobItem(int catalogueID) {
			this.catalogueId = catalogueID;
		}

		@Override
		public void run() {
			Logger.log("CacheJobItem running...");
			FileManager.getCatalogueDashboardImages(catalogueId);
			Logger.log("CacheJobItem stoped...");
		}
	}

	/**
	 * Passes the catalogue id to the Hotspots constructor; buildDashBoard queues it for the main
	 * catalogue so the file frameScan needs can be present.
	 */
	private class DownloadHotspotJobItem implements Runnable {
		int catalogueId;

		DownloadHotspotJobItem(int catalogueID) {
			this.catalogueId = catalogueID;
		}

		@Override
		public void run() {
			Logger.log("CacheJobItem running...");
			new Hotspots(catalogueId);
			Logger.log("CacheJobItem stoped...");
		}
	}

	/**
	 * One grid entry. An id of 0 marks the global-publications sentinel, and isDownloded is true
	 * only for a 100 percent download.
	 */
	class CatalougeDetail {
		public int id;
		public String languageID;
		public String name;
		public String online;
		public String offline;
		public Boolean isDownloded;
		public Boolean isMain;
		public String season, marketID;

		public CatalougeDetail() {

		}

		public CatalougeDetail(int id, String marketId, String languageId,
				String name, String online, String offline, String seasonYear,
				Boolean isDownloaded, Boolean isMain) {
			this.id = id;
			languageID = languageId;
			this.name = name;
			this.online = online;
			this.offline = offline;
			this.isDownloded = isDownloaded;
			this.isMain = isMain;
			season = seasonYear;
			marketID = marketId;
		}
	}

	class Catalogue_grid extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.log("Catalogue_grid : onPreExecute " + Settings.serverDate);
			// The spinner is centered in the grid container with margins in units converted by
			// UIUtils.toPix: 40 or 25 on tablets in portrait or landscape, 35 on phones in
			// portrait, and 18, or 15 below density 1, on phones in landscape.
			mProgressBar = new ProgressBar(mContext, null,
					android.R.attr.progressBarStyleInverse);
			RelativeLayout.LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			int temp, marginVal;

			if (SystemUtils.isTablet()) {
				if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					temp = 40;
				} else {
					temp = 25;
				}
				marginVal = (int) UIUtils.toPix(temp, mContext);
				params.setMargins(marginVal, marginVal, marginVal, marginVal);
			} else {

				if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					temp = 35;
				} else {
					if (density < 1.0f)
						temp = 15;
					else
						temp = 18;

				}
				marginVal = (int) UIUtils.toPix(temp, mContext);
				params.setMargins(marginVal, marginVal, marginVal, marginVal);
			}

			mProgressBar.setLayoutParams(params);
			mProgressBar.setIndeterminate(true);
			mProgressBar.setVisibility(View.VISIBLE);

			gridContainer.addView(mProgressBar);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Logger.log("Catalogue_grid : doInBackground "
					+ Settings.serverDate);

			try {
				// First run only: queues the HTML, promo and sharing downloads, sets the image
				// download configuration and records the scan id. After a rotation all of this is
				// skipped.
				if (!isOrientationChanged) {
					SettingsInitializer.jobQueue
							.addActiveJobItem(new HTMLDownloadJobItem());
					SettingsInitializer.jobQueue
							.addActiveJobItem(new DownloadPromoImageJobItem());
					SettingsInitializer.jobQueue
							.addActiveJobItem(new AssetsSharing.HTMLDownloadJobItem());
				}

				if (!isOrientationChanged) {
					Logger.log("Server DateTime : " + Settings.serverDate);
					if (mainCatalogueId != 0) {
						SettingsInitializer.setDownloadImageConfig(mainCatalogueId);
					}

					if (mainCatalogueId != 0) {
						mainCatalogueIdForScan = mainCatalogueId;
					}

					// Queues a dashboard image download for each entry except those both online
					// and already offline; the sentinel entry with id 0 is queued as well.
					for (int i = 0; i < dashboardDetails.size(); i++) {
						if (!Utils.isOnline(dashboardDetails.get(i).online)
								|| !Utils.isOffline(dashboardDetails.get(i).offline)) {
							SettingsInitializer.jobQueue
									.addActiveJobItem(new DownloadDashboardImageJobItem(
											dashboardDetails.get(i).id));
						}
					}

				}

			} catch (Exception e) {
				Logger.error("Error in doInBackground : ", e);
			} finally {
				hideProcessing();
			}
			// Queued outside the orientation check, so the data version check runs again after
			// each rotation.
			SettingsInitializer.jobQueue
					.addActiveJobItem(new DataversionJobItem());
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			Logger.log("Catalogue_grid : onPostExecute "
					+ Settings.serverDate);

			// The inner try isolates the promo banner: if loading it throws, only the banner is
			// hidden and the main catalogue and grid are still bound.
			try {
				try {
					if (SystemUtils.hasScan && SystemUtils.hasCamera
							&& hasMainCatalogue) {
						// -999 is the id used for the promo banner image
						mPromoImageFetcher.loadImage(-999, dashboardPromoImage);
						dashBoardPromoOuterContainer.setVisibility(View.VISIBLE);
						dashboardPromoImageLayout.setVisibility(View.VISIBLE);
						setPromoImageLayoutParam();
					}
				} catch (Exception e) {
					dashBoardPromoOuterContainer.setVisibility(View.GONE);
					dashboardPromoImageLayout.setVisibility(View.GONE);
					Logger.log("Promoimage is not available for current country");
				}

				// Binds the main catalogue and the grid into the current views; after a rotation
				// these are the views rebuilt by onConfigurationChanged.
				bindMainCatalogueView(mainCatalogueObj);
				setDashBoardAdapter();
				dashboardBottomLayout.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Logger.error("Error", e);
			} finally {
				hideProcessing();

				publicationText.setVisibility(View.VISIBLE);
			}
			hideProcessing();

			// The spinner is only hidden and the reference dropped; it stays attached to
			// gridContainer.
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
				mProgressBar = null;
			}

			// Opens the catalogue named by the launching intent once the grid is ready;
			// newCatalogueID is not cleared here.
			if (newCatalogueID != 0) {
				Home.processCatalogueView(mContext, newCatalogueID);
			}
			// Runs last, after bindMainCatalogueView has set hasMainCatalogue for the current
			// views.
			setScanVisibility(hasMainCatalogue);
		}
	}

	class DashBoardAdapter extends BaseAdapter {

		private int mChildCount = 0;
		LayoutInflater mInflater = LayoutInflater.from(mContext);

		/**
		 * Caches every cell except the last one, the global-publications cell, in a 25-slot array.
		 * getView calls this only while the list has eight entries or fewer, so the positions stay
		 * in range.
		 */
		public void addView(int position, View view) {

			if ((dashboardDetails.size() - 1) != position) {
				Logger.log("Caching the dashboard grid view of position - "
						+ position);
				if (mViewCache == null)
					mViewCache = new View[25];
				mViewCache[position] = view;
				mChildCount++;

			}
		}

		public int getCount() {

			return dashboardDetails.size();
		}

		public Object getItem(int position) {

			return dashboardDetails.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A cached cell is returned as it stands, with none of the binding below; a cleared
			// cache is the only way to force a cached cell to change.
			if (mViewCache != null && mViewCache[position] != null) {
				view = mViewCache[position];
			} else {
				try {
					// Before Honeycomb a new cell is always inflated and convertView is not
					// reused.
					if (view == null || SystemUtils.getAPIVersion() < Build.VERSION_CODES.HONEYCOMB) {
						view = mInflater.inflate(
								R.layout.dashboard_grid_adapter, null);
						holder = new ViewHolder();

						holder.dashBoardImages = (RPCThumbImageView) view
								.findViewById(R.id.catalog_brochure);

						holder.dashboardLayout = (FrameLayout) view
								.findViewById(R.id.dashboard_adapter_layout);
						holder.notifyReplaceImage = (RPCImageView) view
								.findViewById(R.id.catalog_replace);
						view.setTag(holder);
					} else {
						holder = (ViewHolder) view.getTag();
					}

					if (holder.dashBoardImages != null) {
						if (holder.dashBoardImages.getPageNumber() != null) {
							if (SystemUtils.isTablet()) {
								holder.dashBoardImages.getPageNumber()
										.setTextSize(10);
							} else {
								holder.dashBoardImages.getPageNumber()
										.setTextSize(density > 1.5 ? 10 : 9);
							}
						}
					}

					// the last cell opens the global publications
					if ((dashboardDetails.size() - 1) == position) {
						// The sentinel cell shows a fixed image and a download label, hides the
						// download icon and is tagged 0, which the click listener uses to open the
						// global publications.
						holder.dashBoardImages.setThumbLayoutParams(
								ViewManager.PUB_WIDTH, ViewManager.PUB_HEIGHT);
						holder.dashBoardImages.setThumbImage(getResManager()
								.getBitmap(R.drawable.global_publication));
						holder.dashBoardImages.getDownloadImage().setVisibility(
								View.GONE);
						Logger.log("publication global text extra line:"
								+ addLineH);
						holder.dashBoardImages
								.getPageNumber()
								.setLayoutParams(
										new LayoutParams(
												ViewManager.PUB_WIDTH,
												(ViewManager.PUB_MORE_HEIGHT + (addLineH > 0 ? addLineH
														: 15))));
						holder.dashBoardImages.setPageNumber(0,
								Dictionary.getWord("LABEL_MOTHER_HOME_DOWNLOAD"));

						if (SystemUtils.isTablet())
							holder.dashBoardImages.getPageNumber().setPadding(0, 5,
									0, 5);
						else
							holder.dashBoardImages
									.getPageNumber()
									.setPadding(
											0,
											Math.round(UIUtils
													.toPix(
															density >= 2 ? 2
																	: 1,
															mContext)),
											0,
											Math.round(UIUtils
													.toPix(
															density >= 2 ? 2
																	: 1,
															mContext)));

						holder.dashBoardImages.setTag(0);
						holder.dashBoardImages.getPageNumber().setTextColor(
								Color.GRAY);
						holder.dashBoardImages
								.setOnClickListener(dahBoardThumbImageCLick);
					} else {
						holder.dashBoardImages.setThumbLayoutParams(
								ViewManager.PUB_WIDTH, ViewManager.PUB_HEIGHT);
						holder.dashBoardImages.getThumbInnerFrameLayout()
								.setPadding(0, 10, 0, 0);
						holder.dashBoardImages.setDownloadImage(getResManager()
								.getBitmap(R.drawable.download_active));

						if (dashboardDetails.get(position).id != 0) {
							mImageFetcher.loadImage(
									dashboardDetails.get(position).id,
									holder.dashBoardImages.getThumbImage());

						}

						holder.dashBoardImages.getThumbImage().setTag(
								dashboardDetails.get(position).id);

						String brochureName = JsonUtil
								.getAddonGalleryCatalogueName(dashboardDetails
										.get(position).id);
						// Measures the name in the label's paint to estimate how many lines it
						// needs.
						int textW = (int) holder.dashBoardImages
								.getPageNumber().getPaint()
								.measureText(brochureName);

						// long names need extra height for additional lines
						if (Math.round(textW / ViewManager.PUB_WIDTH) >= 2) {
							// Extra height is mulValue units times (ratio − 1). For example, a
							// ratio of 3 on a tablet gives toPix(15 × 2); a ratio of 2 on a phone
							// gives toPix(13 × 1). A negative result is clamped to 0.
							int mulValue = SystemUtils.isTablet() ? 15 : 13;

							addLineH = (int) UIUtils.toPix(mulValue
									* (Math.round(textW
											/ ViewManager.PUB_WIDTH)
											+ 2 - 3), mContext);
							addLineH = addLineH < 0 ? 0 : addLineH;
						}

						// The container grows by addLineH, which persists in the field, so a short
						// name after a long one keeps the larger height.
						holder.dashBoardImages.getThumbAdapterContainer()
								.setLayoutParams(
										new LayoutParams(
												ViewManager.PUB_WIDTH,
												(ViewManager.PUB_HEIGHT
														+ ViewManager.PUB_MORE_HEIGHT + addLineH)));

						holder.dashBoardImages.setPageNumber(0, brochureName);
						holder.dashBoardImages.getPageNumber()
								.setLayoutParams(
										new LayoutParams(
												ViewManager.PUB_WIDTH,
												LayoutParams.WRAP_CONTENT));

						if (SystemUtils.isTablet()) {
							holder.dashBoardImages.getPageNumber().setPadding(0,
									5, 0, 5);

						} else
							holder.dashBoardImages
									.getPageNumber()
									.setPadding(
											0,
											Math.round(UIUtils
													.toPix(
															density >= 2 ? 2
																	: 1,
															mContext)),
											0,
											Math.round(UIUtils
													.toPix(
															density >= 2 ? 2
																	: 1,
															mContext)));

						// A partial download, between 1 and 99 percent, shows the status layout
						// with a resume label, or a no-network label when offline. That cell's
						// status text becomes downloadProgressText, so at most one cell shows live
						// progress.
						int downloadPercentage = Home
								.getDownlodedStatus(dashboardDetails
										.get(position).id);
						if (downloadPercentage > 0 && downloadPercentage < 100) {
							holder.dashBoardImages.getDownloadImage()
									.setVisibility(View.GONE);
							holder.dashBoardImages.getDownloadStatusLayout()
									.setVisibility(View.VISIBLE);
							holder.dashBoardImages.getThumbDownStatus()
									.setTextColor(Color.GRAY);
							holder.dashBoardImages.getThumbDownloadText()
									.setTextColor(Color.GRAY);
							holder.dashBoardImages
									.setDownloadStatusStyle(SystemUtils
											.isTablet() ? 20 : 15);
							if (SystemUtils.isNetworkConected()) {
								holder.dashBoardImages
										.getThumbDownloadText()
										.setText(
												Dictionary
														.getWord("LABEL_RESUME_DOWNLOADING")
														+ "...");
							} else {
								holder.dashBoardImages.getThumbDownloadText()
										.setText(
												Dictionary
														.getWord("ALERT_NET_NOT_AVAILABLE"));
							}
							holder.dashBoardImages.getThumbDownStatus()
									.setVisibility(View.GONE);
							downloadProgressText = ((RPCThumbImageView) view
									.findViewById(R.id.catalog_brochure))
									.getThumbDownStatus();
							setDownloadProgress(Home
									.getDownlodedStatus(dashboardDetails
											.get(position).id));
						}

						else {
							holder.dashBoardImages.getDownloadStatusLayout()
									.setVisibility(View.GONE);
							if (downloadPercentage >= 100) {
								holder.dashBoardImages.getDownloadImage()
										.setVisibility(View.GONE);
							}
						}

						holder.dashBoardImages.getPageNumber().setTextColor(
								Color.GRAY);

						// A downloaded entry hides its download icon and shows the replace badge
						// when a replacement exists and is online.
						if (dashboardDetails.get(position).isDownloded) {
							holder.dashBoardImages.getDownloadImage()
									.setVisibility(View.GONE);
							if (replaceCatalogues
									.containsKey(dashboardDetails.get(position).id)) {
								int newId = replaceCatalogues
										.get(dashboardDetails.get(position).id);
								Logger.log("Replace catalogue available for notification "
										+ newId);

								if (Utils.isOnline(DbUtil
										.getCatalogueOnlineDate(newId))) {
									Logger.log("Visible the replace notification for "
											+ newId);
									holder.notifyReplaceImage
											.setVisibility(View.VISIBLE);
								}
							}

						}

						// In edit mode only downloaded cells get a delete button, tagged with the
						// catalogue id that onDeleteClick reads.
						if (isEditable) {
							if (dashboardDetails.get(position).isDownloded) {
								holder.dashBoardImages.setDeleteMode(true,
										ViewManager.isRtl);
								holder.dashBoardImages
										.getInnerDeleteButton()
										.setTag(dashboardDetails.get(position).id);
							}
						} else {
							holder.dashBoardImages.setDeleteMode(false,
									ViewManager.isRtl);
						}
						holder.dashBoardImages
								.setOnClickListener(dahBoardThumbImageCLick);
						holder.dashBoardImages
								.setOnLongClickListener(catalogueLongClick);
					}
					// Cells are cached only for short lists, at most eight entries; longer lists
					// are rebuilt by the grid on each call.
					if (dashboardDetails.size() <= 8) {
						addView(position, view);
					}

				} catch (Exception e) {
					Logger.error("Error in DashboardAdpater getView", e);
				}

			}
			return view;
		}

		public class ViewHolder {
			public RPCThumbImageView dashBoardImages;
			public FrameLayout dashboardLayout;
			public RPCImageView notifyReplaceImage;
		}
	}

	public RPCThumbImageView.OnClickListener dahBoardThumbImageCLick = new RPCThumbImageView.OnClickListener() {

		@Override
		public void onThumbClick(View view) {
			// Scan test builds only show a toast and open nothing.
			if (ClientSettings.isScanTestBuild) {
				Toast.makeText(mContext, "Scan Test Build", 1000).show();
			} else {
				if (view.getTag() != null) {

					int catalogueId = Integer.parseInt(view.getTag().toString());
					// Tag 0 is the sentinel cell. Outside edit mode it opens the library view in
					// WelcomeActivity; in edit mode the tap only leaves edit mode and rebuilds the
					// cells.
					if (catalogueId == 0) {

						if (!isEditable) {
							((BaseFragmentActivity) mContext).showProcessing();
							ClientSettings.getStatsHandler().trackGlobalPublications(
									"opens");
							SetterGetter.setView("library");
							Intent welCome = new Intent(getApplicationContext(),
									WelcomeActivity.class);
							welCome.putExtra("contentView",
									RPCActionSettings.ActionName.GLOBALPUB.ordinal());
							startActivity(welCome);

						} else {
							mViewCache = null;
							isEditable = false;
							dashboardAdapter.notifyDataSetChanged();
						}

					} else {
						catalogueClickAction(catalogueId);
					}
				}
			}
		}

		@Override
		public void onFavClick(View favView) {

		}

		@Override
		public void onDeleteClick(View deleteView) {
			// The delete button's tag holds the catalogue id set in getView; the deletion runs in
			// DeleteAsyncTask.
			if (deleteView.getTag() != null) {
				new DeleteAsyncTask(Integer.parseInt(deleteView.getTag()
						.toString())).execute();
			}

		}

		@Override
		public void onDescClick(View descView) {

		}

		@Override
		public void onClick(View v) {

		}
	};

	public void catalogueClickAction(final int catalogueId) {
		// In edit mode a click only leaves edit mode. Otherwise, a pending replacement dialog
		// stops the click here, and a started download whose asset files are missing offers a new
		// download on removable or built-in storage instead of opening.
		SettingsInitializer.initStorageSettings();
		boolean processCatalogue = true;
		if (!isEditable) {
			if (!checkAndAlertReplaceCatalogue(catalogueId)) {

				// A catalogue with status 0, not yet downloaded, skips the file check and goes
				// straight to processCatalogueView.
				if (Home.getDownlodedStatus(catalogueId) != 0) {

					if (ExternalStorage.isAvailable()
							|| ExternalStorage.isInbuiltAvailable()) {
						if (!FileManager.checkFilePath(FileManager
								.getAssertStoragePath(catalogueId))) {
							processCatalogue = false;
							if (ExternalStorage.isAvailable()
									|| DbUtil.isStoredInExternal(catalogueId)) {
								((BaseFragmentActivity) mContext)
										.alertDonwloadToRemovableStorage(
												catalogueId, Home
														.getCatalogueSize(catalogueId),
												mContext, true);
							} else {
								((BaseFragmentActivity) mContext)
										.alertDonwloadToNonRemovableStorage(
												catalogueId, Home
														.getCatalogueSize(catalogueId),
												mContext, true);
							}
						}
					}
				}
			} else {
				processCatalogue = false;
			}

			if (processCatalogue) {
				((BaseFragmentActivity) mContext).showProcessing();
				Home.processCatalogueView(mContext, catalogueId);
			}
		} else {

			mViewCache = null;
			isEditable = false;
			if (dashboardAdapter != null)
				dashboardAdapter.notifyDataSetChanged();
		}

	}

	/* return true if alert dialog is shown */
	private boolean checkAndAlertReplaceCatalogue(final int catalogueId) {
		// Returns true only when the catalogue is fully downloaded and its replacement is online,
		// after showing the update dialog.
		boolean hasReplaceCatalogue = false;
		if (replaceCatalogues.size() > 0
				&& replaceCatalogues.containsKey(catalogueId)
				&& Home.getDownlodedStatus(catalogueId) == 100) {
			int newId = replaceCatalogues.get(catalogueId);
			if (Utils.isOnline(DbUtil.getCatalogueOnlineDate(newId))) {
				hasReplaceCatalogue = true;
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("book_name",
						JsonUtil.getAddonGalleryCatalogueName(catalogueId) + "");
				final CustomDialog dialogue = new CustomDialog(this,
						Dictionary.getWord("TITLE_CATALOGUE"),
						Dictionary.getWord("BOOKSHELF_UPDATE_AVAILABLE", param),
						false);
				// Cancel keeps the old catalogue: it opens it, or offers a new download when its
				// asset files are missing from available storage.
				dialogue.setCancelButtonClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogue.dismiss();
						if (ExternalStorage.isAvailable()
								|| ExternalStorage.isInbuiltAvailable()) {

							if (!FileManager.checkFilePath(FileManager
									.getAssertStoragePath(catalogueId))) {
								if (ExternalStorage.isAvailable()
										|| DbUtil.isStoredInExternal(catalogueId)) {
									((BaseFragmentActivity) mContext)
											.alertDonwloadToRemovableStorage(
													catalogueId, Home
															.getCatalogueSize(catalogueId),
													mContext, true);
								} else {
									((BaseFragmentActivity) mContext)
											.alertDonwloadToNonRemovableStorage(
													catalogueId, Home
															.getCatalogueSize(catalogueId),
													mContext, true);
								}
							}

							else {

								Home.processCatalogueView(mContext, catalogueId);
							}
						} else {

							Home.processCatalogueView(mContext, catalogueId);

						}

					}
				});
				// Accept marks the old catalogue deleted, removes its images, sets
				// isReplaceEnabled and opens the replacement id.
				dialogue.setOkButtonClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DeleteQueryCache update = new DeleteQueryCache();
						update.updateDeletedCatalogue(catalogueId);
						Home.deleteImageWithSqlite(getApplicationContext(),
								catalogueId);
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

	public OnLongClickListener catalogueLongClick = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Toggles edit mode. Entering it shows the main delete icon only when the main
			// catalogue's tag is set and its download is at 100 percent; leaving it hides the
			// icon.
			if (isEditable) {
				isEditable = false;
				if (dashboardAdapter != null)
					dashboardAdapter.notifyDataSetChanged();
				mainDeleteImage.setVisibility(View.GONE);
			} else {
				isEditable = true;
				if (dashboardAdapter != null)
					dashboardAdapter.notifyDataSetChanged();
				if (mainCatalog.getTag() != null
						&& Home.getDownlodedStatus(Integer
								.parseInt(mainCatalog.getTag().toString())) == 100) {
					mainDeleteImage.setVisibility(View.VISIBLE);
				}
			}

			// The cell cache is cleared before notifying, because getView would otherwise return
			// the cached cells without their new delete state.
			if (dashboardAdapter != null) {
				mViewCache = null;
				dashboardAdapter.notifyDataSetChanged();
			}

			return true;
		}
	};

	public OnLongClickListener mainCatalogueLongClick = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Same toggle as catalogueLongClick for the main image; leaving edit mode relies on
			// the block below to rebuild the cells.
			if (isEditable) {
				isEditable = false;
				mainDeleteImage.setVisibility(View.GONE);
			} else {
				isEditable = true;
				if (dashboardAdapter != null)
					dashboardAdapter.notifyDataSetChanged();
				if (mainCatalog.getTag() != null
						&& Home.getDownlodedStatus(Integer
								.parseInt(mainCatalog.getTag().toString())) == 100) {
					mainDeleteImage.setVisibility(View.VISIBLE);
				}

			}

			if (dashboardAdapter != null) {
				mViewCache = null;
				dashboardAdapter.notifyDataSetChanged();
			}

			// Returns true, so this long press is consumed.
			return true;
		}
	};

	/**
	 * Acts only at 100 percent or more: it hides the main status layout, drops the cell cache,
	 * rebuilds the grid and clears downloadProgressText. Below 100 it does nothing. It needs the
	 * static layout and adapter that inflateIds and setDashBoardAdapter set.
	 */
	public static void setDownloadProgress(int progress) {
		if (progress >= 100) {
			if (mainDownloadStausLayout.getVisibility() == View.VISIBLE) {
				mainDownloadStausLayout.setVisibility(View.GONE);
			}
			if (mViewCache != null) {
				mViewCache = null;
			}

			dashboardAdapter.notifyDataSetChanged();
			downloadProgressText = null;
		}
	}

	public void onDeleteClicked(int catalogueId) {

		// The deletion runs on the calling thread, and the activity then restarts with isEdit set.
		Home.deleteCatalogue(mContext, catalogueId, false);
		finish();
		Intent refreshActivity = new Intent(mContext, DashboardActivity.class);
		refreshActivity.putExtra("isEdit", true);
		startActivity(refreshActivity);
	}

	class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		int catalogueId;

		public DeleteAsyncTask(int catalogueID) {
			catalogueId = catalogueID;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProcessing();
		}

		/**
		 * Performs the deletion off the UI thread; the processing indicator shown in onPreExecute
		 * stays up until onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Home.deleteCatalogue(mContext, catalogueId, false);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			GlobalFavourite.forceUpdateFavourite("active_mode", catalogueId, 1);
			hideProcessing();
			// The static adapter and cell cache are dropped before the restart, since a new
			// instance would otherwise be handed the cached cells of the deleted catalogue.
			mViewCache = null;
			dashboardAdapter = null;
			finish();
			Intent refreshActivity = new Intent(mContext, DashboardActivity.class);
			refreshActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			refreshActivity.putExtra("isEdit", true);
			startActivity(refreshActivity);
		}
	}

	public void settingsView() {
		ClientSettings.getStatsHandler().trackHome("settings>opens");
		SetterGetter.setView("settings");
		Intent welCome = new Intent(getApplicationContext(), WelcomeActivity.class);
		welCome.putExtra("contentView", RPCActionSettings.ActionName.SETTINGS.ordinal());
		startActivity(welCome);
	}

	/**
	 * Keeps long main catalogue names clear of the share icon. Tablets constrain the name above 23
	 * characters in portrait or 15 in landscape, phones above 16; a 20-character name is
	 * constrained on a tablet only in landscape.
	 */
	private void setMainCatalogInfoParam() {
		if (mainCatalogText != null) {
			RelativeLayout.LayoutParams txtParam = (RelativeLayout.LayoutParams) mainCatalogText
					.getLayoutParams();
			txtParam.addRule(RelativeLayout.CENTER_VERTICAL);
			txtParam.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT
					: RelativeLayout.ALIGN_PARENT_LEFT);
			txtParam.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_LEFT
					: RelativeLayout.BELOW);
			Logger.log("mainCatalog text length: " + mainCatalogText.length());
			if (SystemUtils.isTablet()) {

				if ((mainCatalogText.length() > 23)
						&& (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
						|| (mainCatalogText.length() > 15)
						&& (BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
					txtParam.addRule(
							ViewManager.isRtl ? RelativeLayout.RIGHT_OF
									: RelativeLayout.LEFT_OF,
							R.id.main_catalog_share);
				}
			} else {

				if (mainCatalogText.length() > 16) {
					txtParam.addRule(
							ViewManager.isRtl ? RelativeLayout.RIGHT_OF
									: RelativeLayout.LEFT_OF,
							R.id.main_catalog_share);
				}
			}
			mainCatalogText.setLayoutParams(txtParam);
		}
	}

	public void processGlobalPublications() {
		try {
			// A missing catalogueId extra reads as 0, and nothing is opened unless isOnline is
			// present and true.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				Boolean isOnlineCat = false;
				if (bundle.get("isOnline") != null) {
					isOnlineCat = bundle.getBoolean("isOnline");
				}
				int catalogueId = bundle.getInt("catalogueId");
				if (isOnlineCat)
					Home.processCatalogueView(mContext, catalogueId);

			}
		} catch (Exception e) {
			Logger.error("Error while Processing Global Publication : ", e);
		}
	}

	@Override
	public void onClick(View v) {
		// In scan test builds only the two scan targets get through; every other click shows a
		// toast.
		if (ClientSettings.isScanTestBuild
				&& (v.getId() != R.id.scan_outer_layout && v.getId() != R.id.dash_scan_button)) {
			Toast.makeText(mContext, "Scan Test Build", 1000).show();
		} else {
			switch (v.getId()) {

				case R.id.actionbar_setting_imageView:
					settingsView();
					break;

				case R.id.actionbar_store_imageView:
					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
					ClientSettings.getStatsHandler().trackStores("opens");
					if (SystemUtils.isNetworkConected()) {
						Intent storeIntent = new Intent(getApplicationContext(),
								StoreList.class);
						startActivity(storeIntent);
					} else
						ViewManager.alertNoNetwork(mContext);
					break;

				case R.id.actionbar_help_imageView:

					// The help page file is the HTML directory path followed by the current
					// language code; if it is absent, the feature alert is shown.
					File helpFile = new File(FileManager.getHTMLDirPath()
							+ SettingsInitializer.getLanguageCode());
					if (helpFile.exists()) {

						ClientSettings.getStatsHandler().trackHome(
								"help>opens>general");
						Intent help = new Intent(mContext, HelpActivity.class)
								.putExtra("helpview", "dashboard");
						startActivity(help);

					} else {
						alertFeatureNotAccessable(mContext);
					}

					break;

				case R.id.terms_of_use_text:
					Intent terms = new Intent(mContext, TermsActivity.class);
					startActivity(terms);
					break;

				case R.id.catalog_main_image:
					if (v.getTag() != null)
						catalogueClickAction(Integer.parseInt(v.getTag().toString()));
					break;
				case R.id.catalog_delete_main:
					if (v.getTag() != null) {
						new DeleteAsyncTask(Integer.parseInt(v.getTag()
								.toString())).execute();
					}
					break;
				case R.id.main_catalog_share:
					if (v.getTag() != null) {
						// Share tracking is recorded only for a positive main catalogue id, but
						// the share menu opens whenever the view has a tag.
						if (mainCatalogueId > 0)
							ClientSettings.getStatsHandler().trackPage(
									DbUtil.getOmnitureTrackingCode(mainCatalogueId),
									"share>catalogue>opens");
						new SharePublication(mContext).buildMoreActions(v);
					}
					break;
				case R.id.dashboard_promo_layout:
					ClientSettings.getStatsHandler().trackHome("banner>opens");
					frameScan(v);
					break;
				case R.id.scan_outer_layout:
					// Processing is shown before frameScan, which may start the scan screen or
					// show an alert.
					showProcessing();
					frameScan(v);
					break;
				case R.id.dash_scan_button:
					showProcessing();
					frameScan(v);
					break;

			}
		}
	}

	public void motherHomeRestCall() {
		try {
			// Any exception from the whole data load is swallowed here.
			updateDashBoardDetails(null);

		} catch (Exception e) {
		}
	}

	public void updateDashBoardDetails(Object result) throws Exception {
		Boolean isOtherMarketCatalogue = false;
		try {
			// Loads the catalogues for the current market and language. When that load fails and
			// the array was never set, the settings view opens and this activity finishes.
			objCatalogue = JsonUtil.getCatalogueObjects(
					SettingsInitializer.getMarketId(),
					SettingsInitializer.getLanguageId());

			Logger.log("MotherHome Log : UpdateDetails catalogue table "
					+ objCatalogue.length());
			formingDashBoard(objCatalogue, isOtherMarketCatalogue);
		} catch (Exception e) {
			Logger.log("Inside updateDashBoardDetails Exception ");
			if (objCatalogue == null) {
				settingsView();
				finish();
			}
			Logger.error("Error while reading Catalogue table : "
					+ e.getMessage());
		}
	}

	private void formingDashBoard(JSONArray objCatalogues,
			Boolean isOtherMarketCatalogue) {
		try {
			// A failure here leaves replaceCatalogues as it was and continues with the build.
			replaceCatalogues = ViewManager.getReplaceCatalogueDetails();
		} catch (Exception e) {
			Logger.error("Error in Replaace", e);
		}
		try {

			Boolean isMainCatlague = false;
			for (int i = 0; i < objCatalogues.length(); i++) {
				JSONObject marketDefinition = objCatalogues.optJSONObject(i);
				// The ismain field counts as true when it is "1" or "true".
				isMainCatlague = "1".equals(marketDefinition.getString("ismain"))
						|| "true".equals(marketDefinition.getString("ismain"));
				// A date equal to the string form of the maximum Date is treated as missing and
				// becomes an empty string.
				String onlineDate = (marketDefinition.has("online_date") && !marketDefinition
						.getString("online_date").equals(new Date(Long.MAX_VALUE)
						.toString())) ? marketDefinition.getString("online_date")
						: "";
				String offlineDate = (marketDefinition.has("offline_date") && !marketDefinition
						.getString("offline_date").equals(new Date(Long.MAX_VALUE)
						.toString())) ? marketDefinition.getString("offline_date")
						: "";

				// prelive builds only check the offline date
				boolean isActive = ClientSettings.isPreliveBuild ? (!Utils
						.isOffline(offlineDate)) : ((Utils.isOnline(onlineDate)
						|| isMainCatlague) && !Utils.isOffline(offlineDate));

				// Each active catalogue is registered with GlobalPublicationsActivity;
				// buildDashBoard runs once after the loop, whatever the number of active entries.
				if (isActive) {
					Logger.log("Motherhome :Formaing addcatalogue :"
							+ marketDefinition.getString("id"));
					Logger.log("Motherhome :Formaing addcatalogue : added"
							+ marketDefinition.getString("id"));

					GlobalPublicationsActivity.addCatalogue(
							Integer.parseInt(marketDefinition.getString("id")),
							marketDefinition.getString("market_id"),
							marketDefinition.getString("language_id"),
							marketDefinition.getString("name"), onlineDate,
							offlineDate, marketDefinition.getString("season"),
							isMainCatlague, 1);
				}
			}

			buildDashBoard(null);
		} catch (Exception e) {
			Logger.error("Error while forming Dashboard : ", e);
		}
	}

	private class DownloadStatusJobItem implements Runnable {
		private Context context;
		private int progress;

		DownloadStatusJobItem(Context context, int progress) {
			this.context = context;
			this.progress = progress;
		}

		@Override
		public void run() {
			// The update is posted to the UI thread because it changes a view. A progress of 0 is
			// shown as "1 %", so a started download never reads zero.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Logger.log("Download status update to " + progress);
					if (downloadProgressText != null) {
						downloadProgressText
								.setText((progress == 0 ? 1 : progress) + " %");
					}
				}
			});
		}
	}

	private class JunaioStarterTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// Passes this task itself to the plugin start call, which runs on the background
			// thread.
			return MetaioCloudPlugin.startJunaio(JunaioStarterTask.this,
					getApplicationContext());
		}
	}

	/**
	 * Left column width: 60 percent of the screen in portrait, 45 percent in landscape, rounded.
	 * On tablets it also becomes the scan container width.
	 */
	private int calcScreenWidthByPercentage() {
		int width = ViewManager.getScreenWidth(mContext);
		float value = 0;
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			value = (float) (0.6 * width);
		} else
			value = (float) (0.45 * width);

		if (SystemUtils.isTablet()) {
			setScanContainerWidth(Math.round(value));
		}
		Logger.log("dashboard left container width:" + Math.round(value));
		return Math.round(value);

	}

	/**
	 * Right column width: 40 percent in portrait, 55 percent in landscape, rounded. On phones it
	 * also becomes the scan container width.
	 */
	private int rightContainerWidthByPercentage() {
		int width = ViewManager.getScreenWidth(mContext);
		float value = 0;
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			value = (float) (0.4 * width);
		} else
			value = (float) (0.55 * width);
		if (!SystemUtils.isTablet()) {
			setScanContainerWidth(Math.round(value));
		}

		Logger.log("dashboard left container width:" + Math.round(value));
		return Math.round(value);

	}

	/**
	 * Main catalogue width in landscape: 28 percent of the screen on large tablets, 20 percent on
	 * tablets, 0 otherwise; a 1600 px tablet screen gives 320 px.
	 */
	private int getMainCatalogWidth() {
		int screen = ViewManager.getScreenWidth(mContext);
		float width = 0;
		if (SystemUtils.isLargeTablet()) {
			width = (float) (0.28 * screen);
		} else if (SystemUtils.isTablet()) {
			width = (float) (0.2 * screen);
		}

		return Math.round(width);

	}

	/**
	 * Set only as a side effect of the container width calculations in inflateIds; the scan sizing
	 * helpers read it and get 0 if it has not been set yet.
	 */
	public int scanContainerWidth;

	private void setScanContainerWidth(int scanWidth) {
		scanContainerWidth = scanWidth;
	}

	private int getScanContainerWidth() {
		return scanContainerWidth;
	}

	private int getScanPlusIconWidth() {

		float scanWidth = 0;

		// The plus icon always takes 10 percent of the scan container, rounded; for a 720 px
		// container that is 72 px.
		scanWidth = (float) (0.1 * getScanContainerWidth());

		return Math.round(scanWidth);

	}

	private int getScanInfoTextWidth() {
		float scanWidth = 0;
		// Tablets use 55 percent. Phones in portrait use 50 percent from density 3 and 55 below;
		// phones in landscape use 50 either way.
		if (SystemUtils.isTablet()) {
			scanWidth = (float) (getScanContainerWidth() * 0.55);
		} else {

			if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
				scanWidth = (float) ((density >= 3 ? 0.5 : 0.55)
						* getScanContainerWidth());
			else {
				scanWidth = (float) ((density >= 3 ? 0.5 : 0.5)
						* getScanContainerWidth());
			}
		}

		return Math.round(scanWidth);

	}

	/**
	 * Tablets take 35%. Phones take 40%, except 35% in portrait below density 3. Like the other
	 * scan widths, the result is in pixels.
	 */
	private int getScanMobileImgWidth() {
		// For a 1080 px container at density 2 in portrait: 0.35 × 1080 = 378 px.
		float scanWidth = 0;
		if (SystemUtils.isTablet()) {
			scanWidth = (float) (getScanContainerWidth() * 0.35);
		} else {
			if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
				scanWidth = (float) ((density >= 3 ? 0.4 : 0.35) * getScanContainerWidth());
			else {
				scanWidth = (float) ((density >= 3 ? 0.4 : 0.4) * getScanContainerWidth());

			}
		}
		float orgWidth = Math.round(scanWidth);

		return (int) orgWidth;

	}

	/**
	 * Image height in units passed through UIUtils.toPix: 130 on large tablets, 120 on tablets, 95
	 * on phones.
	 */
	private int getMobileImageHeight() {
		int value;
		if (SystemUtils.isTablet()) {
			value = (SystemUtils.isLargeTablet()) ? 130 : 120;
		} else {
			value = 95;
		}
		return Math.round(UIUtils.toPix(value, mContext));
	}

	public class NotificationJobItem implements Runnable {
		JSONArray catalogueObjects;

		public NotificationJobItem(JSONArray objCatalogue) {
			catalogueObjects = objCatalogue;
		}

		@Override
		public void run() {
			// Passes the given catalogue array to Notifications.setNotifications when the job
			// runs.
			Notifications notify = new Notifications(mContext,
					BaseApp.getContext());

			notify.setNotifications(catalogueObjects);

		}
	}

}
