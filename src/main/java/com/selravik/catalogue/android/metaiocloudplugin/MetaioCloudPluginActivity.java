/*
 * Runs an augmented-reality scan screen on the Metaio cloud plugin. onCreate starts the plugin,
 * inflates the AR layout, reads catalogue, hotspot and spread values from the launching intent,
 * and registers MetaioWebInterfaceHandler as a JavaScript bridge on the plugin's WebView. The page
 * in that WebView calls the bridge to start the experience, look up products, open spreads, email
 * a link, log statistics and show help. Replies go back as javascript: URLs built with jsString.
 * The flags scanUserHasOpened and scanReadyForExecution are shared between the bridge and the
 * activity, and goBack reads the first. MyCloudPlugin and MetaioPOIManager are created on first
 * use and route plugin callbacks to the progress bar, radar placement, server-error toasts and
 * screenshot sharing.
 */
package com.selravik.catalogue.android.metaiocloudplugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionBar;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.addons.Help;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.extend.GalleryWrapperActivity;
import com.metaio.cloud.plugin.MetaioCloudPlugin;
import com.metaio.cloud.plugin.util.MetaioCloudUtils;
import com.metaio.cloud.plugin.view.ARMetaioCloudPluginManager;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.MetaioWorldPOIManagerCallback;
import com.metaio.sdk.jni.DataSourceEvent;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.Vector3d;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaioCloudPluginActivity extends MetaioCloudPluginBaseActivity {

	/**
	 * Created in onCreate; goBack reads the opened flag through it, so goBack assumes onCreate has
	 * completed.
	 */
	MetaioWebInterfaceHandler metaioHandler;
	/**
	 * Holds the hotspot array from the last getProductInfo call. addToWishlist and
	 * removeFromWishlist pass this array rather than their own articleNumber argument, so they
	 * depend on a lookup having been made first.
	 */
	JSONArray storeProdInfo;
	String isDualCore = "true";
	/**
	 * onCreate replaces this with the lowercased market code, "_" and language code, e.g. "DE" and
	 * "de" become "de_de".
	 */
	String countryCode = "'de_de'";
	/**
	 * Overwritten by the "spreadId" intent extra when present. An empty value falls back to
	 * SettingsInitializer.getSpreadId(), and the result becomes the handler's trigger page.
	 */
	String spreadId = "undefined";
	/**
	 * onCreate replaces this with the channel from settings; onStart passes it to the plugin only
	 * when it is positive.
	 */
	int channelID = 273300;
	int hotspotId = 0;
	int catalogueId = 0;
	String extendedType = "";
	/**
	 * Boxed flags written by bridge calls from the page and read by goBack and the status getters.
	 */
	Boolean scanUserHasOpened = false;
	Boolean scanReadyForExecution = false;
	boolean isFromDashboard = false;
	boolean isFromBook = false;
	/**
	 * When the intent sets this, onStop turns ClientSettings.isScanTestBuild off.
	 */
	boolean disableScanTest = false;

	/** Context of the running scan activity, cleared in onDestroy. */
	public static Context mContext;

	// Actionbar variables
	ImageView actionBarHelp, actionBarImag;
	TextView actionBarText;
	RelativeLayout helpWebLayout;
	WebView helpWebView;

	RelativeLayout metaioMask;
	RPCActionBar createActionbar;

	/** The main plugin view which holds all the renderer views */
	private RelativeLayout mGUIView;

	/** A view which will be displayed while data is being fetched from the server */
	private ProgressBar progressView;

	ActionBar actionBar;

	static {
		// Runs once when the class is first initialised, so the SDK's native libraries are loaded
		// before onCreate calls into the plugin.
		IMetaioSDKAndroid.loadNativeLibs();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MetaioCloudPlugin.isDebuggable = false;
		MetaioDebug.enableLogging(true);
		// A nonzero result is only reported through Utils further down; onCreate carries on
		// building the screen either way.
		int result = MetaioCloudPlugin.startJunaio(null, this.getApplicationContext());

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// An already inflated view is reused rather than inflated a second time.
		if (mGUIView == null) {

			mGUIView = (RelativeLayout) getLayoutInflater().inflate(R.layout.metaioarview, null);
		}
		progressView = (ProgressBar) mGUIView.findViewById(R.id.progressBar);

		// The plugin's web view is set up inside mGUIView here; later steps read
		// mMetaioCloudPluginManager.mWebview for the bridge and its margins.
		mMetaioCloudPluginManager.initARELWebView(mGUIView);
		mMetaioCloudPluginManager.mIsInLiveMode = true;

		if (result != 0) {
			Utils.showErrorForCloudPluginResult(result, this);
		}

		metaioMask = (RelativeLayout) mGUIView.findViewById(R.id.metaio_mask);
		getARMetaioCloudPluginManagerInstance().showProgress(true);

		try {
			// Each extra is read only when the extras bundle exists. catalogueId and hotspotId
			// default to 0, and the boolean flags keep their false defaults unless their key is
			// present.
			if (getIntent().getExtras() != null) {
				catalogueId = this.getIntent().getIntExtra("catalogueId", 0);
			if (getIntent().getExtras().containsKey("isFromDashboard"))
				isFromDashboard = getIntent().getExtras().getBoolean("isFromDashboard");
			if (getIntent().getExtras().containsKey("isFromBook"))
				isFromBook = getIntent().getExtras().getBoolean("isFromBook");
			
			if (getIntent().getExtras().containsKey("disableScanTest"))
				disableScanTest = getIntent().getExtras().getBoolean("disableScanTest");
			hotspotId = this.getIntent().getIntExtra("hotspotId", 0);
			Logger.log("RPC " + hotspotId);
			if (getIntent().getExtras().containsKey("spreadId"))
				spreadId = this.getIntent().getStringExtra("spreadId");
			}
			if (spreadId.length() <= 0) {
				spreadId = SettingsInitializer.getSpreadId();
			}

			channelID = SettingsInitializer.getChannelId();
			Logger.log("scan - spreadId %s,cid %s,hid %s, ch id %s", spreadId, catalogueId, hotspotId, channelID);
		} catch (Exception ex) {
			Logger.log("Scan - error in reading the data for scan from getIntent");
		}

		// Set before setActionBar, which builds its actions with this context.
		mContext = this;
		actionBar = (ActionBar) mGUIView.findViewById(R.id.actionbar);

		helpWebLayout = (RelativeLayout) mGUIView.findViewById(R.id.junaio_help_layout);
		helpWebView = (WebView) mGUIView.findViewById(R.id.junaio_webview);

		// "true" when at least two cores are reported, e.g. 4 cores give "true" and 1 core gives
		// "false".
		isDualCore = SystemUtils.getNumCores() >= 2 ? "true" : "false";
		countryCode = (SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()) + "_" + SettingsInitializer.getLanguageCode())
				.toLowerCase();

		isDualCore = SystemUtils.getNumCores() >= 2 ? "true" : "false";
		countryCode = (SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()) + "_" + SettingsInitializer.getLanguageCode())
				.toLowerCase();

		// The handler receives spreadId as its trigger page, together with channelID and
		// catalogueId as they stand now; later changes to these activity fields do not reach it.
		metaioHandler = new MetaioWebInterfaceHandler(this,
				mMetaioCloudPluginManager.mWebview, extendedType, spreadId, channelID, catalogueId);
		// The page reaches every @JavascriptInterface method of the handler through the global
		// name given here.
		mMetaioCloudPluginManager.mWebview.addJavascriptInterface(metaioHandler,
				"IKEAFY15");

		Logger.log("Scan - " + helpWebView.getTop());
		// Pushes the plugin web view down by the action bar container height so it starts below
		// the bar. The cast requires the view's parent to supply RelativeLayout parameters.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mMetaioCloudPluginManager.mWebview
				.getLayoutParams();
		rl.setMargins(
				0,
				(int) getResources().getDimension(
						R.dimen.actionbar_item_container_height), 0, 0);

		// Existing actions are removed first so that rebuilding does not add them twice;
		// onConfigurationChanged repeats the same pair of calls.
		if (actionBar != null) {
			actionBar.removeAllActions();
			setActionBar();
		}

		JSONObject propObj = new JSONObject();
		try {
			propObj.put("events", "scan_performed");

		} catch (Exception ex) {

		}
	}

	private void setActionBar() {

		// When spreadId is empty, the title shows the scan label in landscape and a single space
		// in portrait. With a non-empty spreadId, only the SCAN actions are created and the title
		// is left alone. A null spreadId skips action creation altogether.
		createActionbar = new RPCActionBar(mContext, actionBar, -1);
		if (spreadId != null) {
			if (spreadId.length() == 0) {
				createActionbar.createActions(mContext,
						RPCActionSettings.ActionGroup.SCAN);
				actionBarText = (TextView) actionBar
						.findViewById(R.id.actionbar_title);
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					actionBarText.setText(Dictionary
							.getWord("LABEL_SCAN_TEXT"));
				} else {
					actionBarText.setText(" ");
				}

			} else {
				createActionbar.createActions(mContext,
						RPCActionSettings.ActionGroup.SCAN);
			}
		}
		actionBar.setShadowVisibility(View.GONE);
		setActionBarPadding();
	}

	public void loadHelpWebView() {
		Logger.log("load help fn");
		// Works as a toggle. When the help layout is hidden, the call tracks a "help" stat, shows
		// the layout and loads the scan help page. When the layout is shown, it is hidden and the
		// help view's cache is cleared.
		if (helpWebLayout.getVisibility() == View.GONE) {
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
			ClientSettings.getStatsHandler().track("help");
			helpWebLayout.setVisibility(View.VISIBLE);
			helpWebView.getSettings().setJavaScriptEnabled(true);
			helpWebView.loadUrl(Help.getHelpHtmlFile("scan"));
			helpWebView.addJavascriptInterface(
					new Help.AndroidInterface(mContext), "rpcWebView");
			// After every page load finishes, the client calls onNativeReady in the page so that
			// the help script can start.
			helpWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					helpWebView
							.loadUrl("javascript:onNativeReady()");
				}
			});

		} else {
			helpWebLayout.setVisibility(View.GONE);
			helpWebView.clearCache(true);
		}

	}

	public void sendMail(int catalogueId) {
		// Builds the link from the catalogue's server path, e.g. server path S gives
		// "Spages/p_0/0.pdf?ref=android-email".
		String catalogFolderPath = FileManager
				.getCataloguePath(catalogueId);
		String serverURL = FileManager
				.getServerPath(catalogueId,
						catalogFolderPath);
		String strUrl = serverURL + "pages/p_0" + File.separator + "0.pdf";
		strUrl += "?ref=android-email";

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, "emailMarker");
		email.setType("plain/text");
		email.putExtra(android.content.Intent.EXTRA_TEXT, strUrl);

		// Prefer the Gmail app when it is installed
		List<ResolveInfo> matches = getPackageManager().queryIntentActivities(
				email, 0);
		ResolveInfo best = null;
		// Keeps the last match whose package ends in ".gm" or whose activity name contains the
		// word. With no match, the intent is started without a fixed target.
		for (ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm")
					|| info.activityInfo.name.toLowerCase().contains("gmail"))
				best = info;
		if (best != null)
			email.setClassName(best.activityInfo.packageName,
					best.activityInfo.name);
		startActivity(email);
	}

	public void hideMask() {
		// Called on the UI thread from readyForExecution once the page reports that it is ready.
		progressView.setVisibility(View.INVISIBLE);
		metaioMask.setVisibility(View.INVISIBLE);
	}

	public void goBack() {
		Logger.log("scan - goback called");
		// If the user has opened an item, the first back press clears that flag. The screen
		// finishes only when spreadId is non-empty. For example, with the flag true and spreadId
		// "", the first press stays on the screen and the second press finishes it.
		if (metaioHandler.getScanUserHasOpenedStatus()) {
			Logger.log("scan - goback called after getScanUserHasOpenedStatus ");
			metaioHandler.setScanUserHasOpenedStatus(false);
			if (spreadId.length() != 0) {
				finish();
			}
		} else {
			finish();
		}
	}

	public class MetaioWebInterfaceHandler {

		String isDualCore = "true";
		String countryCode = "de_de";
		String triggerPage = "undefined";
		int channelID = 0;
		int catalogueId = 0;
		Context mContext;
		WebView mWebview;

		MetaioWebInterfaceHandler(Context c, WebView wb, String eType,
				String tPage, int chID, int cId) {
			mContext = c;
			mWebview = wb;
			triggerPage = tPage;
			channelID = chID;
			catalogueId = cId;
			isDualCore = SystemUtils.getNumCores() >= 2 ? "true" : "false";
			countryCode = (SettingsInitializer
					.getMarketCode(SettingsInitializer.getMarketId())
					+ "_" + SettingsInitializer.getLanguageCode()).toLowerCase();
			Logger.log("scan isdualcore :" + isDualCore + "  country code :"
					+ countryCode + "channel ID" + channelID);
		}

		@JavascriptInterface
		public void readyForExecution() {

			// Builds startExperience(dualCore, quadCore, triggerPage, countryCode). For example, 4
			// cores, trigger page "12" and "de_de" produce
			// startExperience(true,true,"12","de_de").
			final String startExperienceURL = "javascript:(function(){startExperience("
					+ ((SystemUtils.getNumCores() >= 2) ? "true" : "false")
					+ ","
					+ ((SystemUtils.getNumCores() >= 4) ? "true" : "false")
					+ ","
					+ jsString(triggerPage)
					+ ","
					+ jsString(countryCode) + "); })();";
			Logger.log("LoadingURL :- " + startExperienceURL);
			mWebview.post(new Runnable() {
				@Override
				public void run() {
					mWebview.loadUrl(startExperienceURL);
				}
			});

			// Set ready for execution flag to true
			scanReadyForExecution = true;
			((MetaioCloudPluginActivity) mContext)
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideMask();
						}
					});

		}

		@JavascriptInterface
		public void open(String spreadID, String strProps) {

			Logger.log("spreadId" + spreadID + "  Custom Props :" + strProps);
			// Opens the chosen spread in the gallery with hotspot 0. isFromBook is sent as the
			// string "true" or "false", and strProps is only logged.
			Intent launchSpread = new Intent(mContext,
					GalleryWrapperActivity.class);
			launchSpread.putExtra("catalogueId", catalogueId);
			launchSpread.putExtra("hotspotId", 0);
			launchSpread.putExtra("spreadId", spreadID);
			launchSpread.putExtra("isFromBook", ""+isFromBook);
			mContext.startActivity(launchSpread);
		}

		@JavascriptInterface
		public void userHasOpened(String spreadID) {
			Logger.log("scan userhasopened %s", spreadID);
			// goBack reads this flag to decide whether a back press only clears it.
			scanUserHasOpened = true;
		}

		@JavascriptInterface
		public void emailMarker() {
			sendMail(catalogueId);
		}

		@JavascriptInterface
		public void open(String articleNumber) {

			// Sends a fixed placeholder product in which only the article number comes from the
			// caller. This call also marks the scan as opened.
			String openObject = "{\"name\":  \"ArticleName\",   \"type\":  \"ArticleType\",  "
					+ "\"articleNumber\": "
					+ JSONObject.quote(articleNumber)
					+ ", \"priceString\":  \"$1000\",  \"imagePath\":  \"\",  \"link\":  \"\",\"isInWishlist\":\"TRUE\"}";

			Logger.log("scan called - OPEN");
			mWebview.loadUrl("javascript:(function(){receiveInformationAboutFurniture("
					+ jsString(openObject) + "); })();");
			Logger.log("scan open %s", articleNumber);
			scanUserHasOpened = true;

		}

		@JavascriptInterface
		public void getInformationAboutFurniture(String articleNumber) {

			String infoObject = "";

			try {
				Logger.log("scan article from getInformationAboutFurniture %s",
						articleNumber);

				// Returns null when no hotspot matches. In that case, or when a key is missing and
				// getString throws, infoObject stays empty and the page receives an empty string.
				JSONObject prodInfo = getProductInfo(articleNumber);

				Logger.log(
						"scan article from getInformationAboutFurniture %s",
						String.valueOf(prodInfo));
				if (prodInfo != null) {

					// The JSON is built from a template string with each
					// value quoted as a JSON string
					infoObject = "{\"name\":  "
							+ JSONObject.quote(prodInfo.getString("name"))
							+ ",   \"type\":  "
							+ JSONObject.quote(prodInfo.getString("facts"))
							+ ",  \"articleNumber\": "
							+ JSONObject.quote(articleNumber)
							+ ", \"priceString\":  "
							+ JSONObject.quote(prodInfo.getString("price"))
							+ ",  \"imagePath\":  "
							+ JSONObject.quote(prodInfo.getString("detailimage"))
							+ ",  \"link\":  "
							+ JSONObject.quote(prodInfo.getString("url"))
							+ ",\"isInWishlist\":\""
							+ (GlobalFavourite.isFavourited(prodInfo
									.getString("id")) ? "true" : "false")
							+ "\"}";
				}

			} catch (Exception ex) {
				Logger.error("Error on get product info", ex);
			}

			Logger.log("scan called - getInformationAboutFurniture "
					+ infoObject.toString());
			// jsString quotes the JSON text a second time, so the page receives it as one string
			// argument that it must parse itself.
			mWebview.loadUrl("javascript:(function(){receiveInformationAboutFurniture("
					+ jsString(infoObject) + "); })();");

		}

		@JavascriptInterface
		public void logStats(String StatsKey, String strProps) {
			String statName = StatsKey;
			// From the dashboard, every key except "scan>complete" is tracked. Otherwise, keys are
			// tracked only for a positive catalogueId; for example, catalogueId 0 outside the
			// dashboard logs the call but tracks nothing.
			if (isFromDashboard) {
				if (!StatsKey.equals("scan>complete")) {
					StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
					ClientSettings.getStatsHandler().trackPIYR(statName,
							strProps);
				}
			} else {
				if (catalogueId > 0) {
					StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
					ClientSettings.getStatsHandler().trackPIYR(statName,
							strProps);
				}

			}
			Logger.log("Stats Key " + StatsKey + "  Custom Props :" + strProps
					+ " isFromDahs: " + isFromDashboard);
		}

		@JavascriptInterface
		public void goBack() { // To move backward in web pages
			// Asks the page to run its own goBack; the activity's goBack is a separate method.
			mWebview.loadUrl("javascript:(function(){goBack();})();");
		}

		@JavascriptInterface
		public void showHelp() {
			Logger.log("scan help called");
			((MetaioCloudPluginActivity) mContext)
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadHelpWebView();
						}
					});
		}

		@JavascriptInterface
		public void setScanUserHasOpenedStatus(Boolean status) {
			scanUserHasOpened = status;
		}

		@JavascriptInterface
		public Boolean getScanUserHasOpenedStatus() {
			return scanUserHasOpened;
		}

		@JavascriptInterface
		public Boolean getScanReadyForExecutionStatus() {
			return scanReadyForExecution;
		}

		@JavascriptInterface
		public void addToWishlist(String articleNumber) {

			Logger.log("scan article from getInformationAboutFurniture not found"
					+ articleNumber);
			// The articleNumber argument is only logged; the favourite is built from storeProdInfo
			// as set by the last product lookup.
			GlobalFavourite fav = new GlobalFavourite(mContext,
					GlobalFavourite.PRODUCT);
			fav.addFavourite(storeProdInfo);

		}

		@JavascriptInterface
		public void removeFromWishlist(String articleNumber) {
			Logger.log("scan article from getInformationAboutFurniture not found"
					+ articleNumber);
			GlobalFavourite fav = new GlobalFavourite(mContext,
					GlobalFavourite.PRODUCT);
			fav.removeFavouriteFromPIYR(storeProdInfo);

		}

	}

	/**
	 * Passes plugin callbacks on to this activity's progress bar, radar settings and toasts.
	 */
	class MyCloudPlugin extends ARMetaioCloudPluginManager {

		public MyCloudPlugin(Activity activity) {
			super(activity);
		}

		@Override
		public MetaioWorldPOIManagerCallback getMetaioWorldPOIManagerCallback() {
			// Delegates so that the plugin and the activity share a single callback instance.
			return MetaioCloudPluginActivity.this
					.getMetaioWorldPOIManagerCallback();
		}

		@Override
		public void showProgress(final boolean show) {
			// Posted to the progress bar, so the plugin may call this from any thread.
			progressView.post(new Runnable() {
				public void run() {
					progressView.setIndeterminate(true);
					progressView.setVisibility(show ? View.VISIBLE
							: View.INVISIBLE);
				}
			});
		}

		@Override
		public void showProgressBar(final float progress, final boolean show) {
			progressView.post(new Runnable() {
				public void run() {
					progressView.setIndeterminate(false);
					// The float is truncated, e.g. 42.9 becomes 42.
					progressView.setProgress((int) progress);
					progressView.setVisibility(show ? View.VISIBLE
							: View.INVISIBLE);
				}
			});
		}

		@Override
		public void onSceneReady() {
			super.onSceneReady();
		}

		@Override
		public void onSurfaceChanged(int width, int height) {
			Logger.log("onSurfaceChanged MaetioCloud... ");
			super.onSurfaceChanged(width, height);

			// Radar margins and scale come from dimension resources
			float radarTopInPix = MetaioCloudPluginActivity.this.getResources()
					.getDimension(R.dimen.radarTop);
			float radarRightInPix = MetaioCloudPluginActivity.this.getResources().getDimension(
					R.dimen.radarRight);
			float radarScale = MetaioCloudPluginActivity.this.getResources().getDimension(R.dimen.radarScale);

			// Anchors the radar at the top-right corner. The margins are negated so that they move
			// it inward from that corner. The scale applies to x and y, with z kept at 1.
			mMetaioCloudPluginManager.setRadarProperties(
					IGeometry.ANCHOR_TOP | IGeometry.ANCHOR_RIGHT,
					new Vector3d(-radarRightInPix, -radarTopInPix, 0), // px
					new Vector3d(radarScale, radarScale, 1)); // factor

		}

		@Override
		public void onSurfaceCreated() {
			super.onSurfaceCreated();

		}

		@Override
		public void onSurfaceDestroyed() {
			super.onSurfaceDestroyed();
		}

		@Override
		public void onServerEvent(final DataSourceEvent strEvent) {
			switch (strEvent) {
			case DataSourceEventNoPoisReturned:
				MetaioCloudUtils
						.showToast(MetaioCloudPluginActivity.this,
								MetaioCloudPluginActivity.this
										.getString(R.string.MSGI_POIS_NOT_FOUND));
				break;

			case DataSourceEventServerError:
				MetaioCloudUtils.showToast(MetaioCloudPluginActivity.this,
						MetaioCloudPluginActivity.this
								.getString(R.string.MSGE_TRY_AGAIN));
				break;

			case DataSourceEventCouldNotResolveServer:
			// Both unreachable-server events show the same message; all other events show nothing.
			case DataSourceEventServerNotReachable:
				MetaioCloudUtils
						.showToast(MetaioCloudPluginActivity.this,
								MetaioCloudPluginActivity.this
										.getString(R.string.MSGW_SERVER_UNREACHABLE));
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and search both go through goBack. super is not called, and the method returns
		// false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
			goBack();
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		Logger.log("onStart MaetioCloud... ");
		// Checking getParent adds the view only once, since a view that already has a parent
		// cannot be added again when the activity restarts.
		if (mGUIView != null && mGUIView.getParent() == null) {
			addContentView(mGUIView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
		}

		if (channelID > 0) {
			// Removes the extra named after the package plus ".CHANNELID", e.g. "a.b.CHANNELID"
			// for package "a.b", and then sets the plugin channel.
			this.getIntent().removeExtra(
					new StringBuilder(getPackageName()).append(".CHANNELID")
							.toString());
			mMetaioCloudPluginManager.setChannel(channelID);
		}
	}

	/**
	 * Take a screenshot
	 * 
	 * @param bitmap
	 *            The screenshot bitmap
	 * @param saveToGalleryWithoutDialog
	 *            Whether to save to the gallery directly instead of sharing
	 */
	public void onScreenshot(Bitmap bitmap,
			boolean saveToGalleryWithoutDialog) {
		Logger.log("onStart onScreenshot... ");
		final boolean shareMode = !saveToGalleryWithoutDialog;

		final String timestamp = "junaio-"
				+ DateFormat.format("yyyyMMdd-hhmmss", new Date())
				+ ".jpg";
		try {
			// The JPEG is written at quality 100 into the plugin cache directory under a
			// timestamped name.
			boolean saveSuccess = MetaioCloudUtils.writeToFile(bitmap,
					Bitmap.CompressFormat.JPEG, 100, MetaioCloudPlugin.mCacheDir, timestamp, false);

			if (saveSuccess) {
				if (shareMode) {
					// Show the share dialog with an intent
					Intent shareIntent = new Intent(Intent.ACTION_SEND);

					// The file is shared through the FileProvider whose authority is the package
					// name plus ".fileprovider", so that authority must be declared for the
					// chooser to work.
					shareIntent.putExtra(Intent.EXTRA_STREAM,
							FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
									new File(MetaioCloudPlugin.mCacheDir, timestamp)));

					shareIntent.setType("image/jpeg");
					startActivity(Intent.createChooser(shareIntent, "Share"));
				} else {
					MetaioCloudUtils.saveScreenshot(bitmap,
							getApplicationContext(), "");
				}

			}
		} catch (Exception e) {
			// Any failure while writing or sharing is only logged; the user is shown nothing.
			MetaioDebug.log(Log.ERROR, "onScreenshot: Error formatting date");
			MetaioDebug.printStackTrace(Log.ERROR, e);
		}

	}

	/**
	 * Returns the POI manager callback, creating it on first use
	 */
	@Override
	public MetaioWorldPOIManagerCallback getMetaioWorldPOIManagerCallback() {
		// MyCloudPlugin also returns this getter's value, so both reach the same MetaioPOIManager.
		if (mMetaioWorldPOIManagerCallback == null) {
			mMetaioWorldPOIManagerCallback = new MetaioPOIManager(this);
		}
		return mMetaioWorldPOIManagerCallback;
	}

	/**
	 * Returns the plugin manager, creating it on first use
	 */
	@Override
	public ARMetaioCloudPluginManager getARMetaioCloudPluginManagerInstance() {
		// onCreate reaches the manager through this getter when it turns the progress indicator
		// on.
		if (mMetaioCloudPluginManager == null) {
			mMetaioCloudPluginManager = new MyCloudPlugin(this);
		}
		return mMetaioCloudPluginManager;
	}

	/** Handle changes / actions of the metaioWorldPOIManagerCallback */
	class MetaioPOIManager extends MetaioWorldPOIManagerCallback {

		/**
		 * Constructor.
		 * 
		 * @param activity
		 *            Activity
		 */
		public MetaioPOIManager(Activity activity) {
			super(activity);
		}

		@Override
		public void onRadarPicked() {
			// Only defers to the SDK's own radar handling.
			super.onRadarPicked();

		}

		/**
		 * Callback for taking a screenshot
		 */
		@Override
		protected void onSaveScreenshot(Bitmap bitmap,
				boolean saveToGalleryWithoutDialog) {
			// Passes the flag through unchanged, so true saves directly and false opens the share
			// chooser.
			MetaioCloudPluginActivity.this
					.onScreenshot(bitmap, saveToGalleryWithoutDialog);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers and resumeTimers act on every WebView in the process. Timers are resumed in
		// onResume, and in onStop so they are not left paused once this screen is hidden.
		mMetaioCloudPluginManager.mWebview.pauseTimers();
		helpWebView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMetaioCloudPluginManager.mWebview.resumeTimers();
		helpWebView.resumeTimers();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Undoes the scan test setting only when the launching intent asked for it.
		if (disableScanTest)
			ClientSettings.isScanTestBuild = false;
		mMetaioCloudPluginManager.mWebview.resumeTimers();
		helpWebView.resumeTimers();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The action bar is rebuilt because its title depends on orientation.
		if (actionBar != null) {
			actionBar.removeAllActions();
			setActionBar();
		}
		// Only a visible help view is told the new orientation, e.g. by
		// javascript:setOrientation('portrait').
		if (helpWebView.getVisibility() == View.VISIBLE)
			helpWebView.loadUrl("javascript:setOrientation('"
					+ (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait"
							: "landscape") + "')");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it no longer points at this destroyed activity.
		mContext = null;
	}

	// Returns information as JSONObject, given a valid articleNumber
	public JSONObject getProductInfo(String articleNumber) {
		// storeProdInfo is overwritten on every call, even when the lookup finds nothing. The
		// method returns the first hotspot object, or null when there is none or when reading it
		// fails.
		JSONObject prodInfo = null;
		Hotspots hotspot = new Hotspots(catalogueId, true);
		try {
			storeProdInfo = hotspot
					.getProductHotspotObjectForArticleId(articleNumber);
			Logger.log("scan article from getInformationAboutFurniture hotspot info %s",
					storeProdInfo);
			if (storeProdInfo != null && storeProdInfo.length() > 0) {
				prodInfo = storeProdInfo.getJSONObject(0);
			} else {
				Logger.log("scan article from getInformationAboutFurniture not found");
			}
			Logger.log("scan - prod info for %s : "
					+ String.valueOf(storeProdInfo), articleNumber);
		} catch (JSONException ex) {
			Logger.log("scan article from getInformationAboutFurniture not found",
					ex);
		}
		return prodInfo;
	}

	private static String jsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	private void setActionBarPadding() {

		// The style is chosen from the orientation reported by BaseApp rather than from a
		// Configuration passed in.
		if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			actionBar.setActionBarStyles(8);
		} else {
			actionBar.setActionBarStyles(4);

		}
	}

	public void onDismiss(DialogInterface dialog) {
		// Closing a dialog is reported as result RESULT_OK with request code 1002 and no data.
		this.onActivityResult(1002, RESULT_OK, null);
	}

}
