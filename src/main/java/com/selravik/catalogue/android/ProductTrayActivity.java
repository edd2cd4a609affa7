/*
 * Shows a catalogue product list, product tray or single-product popup in a WebView, then reacts
 * as the page changes the part of the URL after '#'. Each open method builds a service URL from
 * ClientSettings, the language, the pager's data version, the device type, the orientation and the
 * RTL flag. ProductTrayWebViewClient reads the product id and event words from the '#' part of
 * each finished page. It then sets SetterGetter's product ids, rebuilds the overlay action bar and
 * sends view statistics. Favourites are toggled through BookmarkTask, and Facebook likes go
 * through FBGraphUtils, which calls back into enableFacebookLike and disableFacebookLike. Static
 * flags such as isProductDetailOpen and FreeScrollView.isProductTrayActivityOpen are shared with
 * other classes and reset on every exit path, and the lifecycle callbacks are forwarded to
 * fbGraphUtils.
 */
package com.selravik.catalogue.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.actionbar.OverlayActionBar;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.components.RPCOverlayActionBar;
import com.ec.rpc.components.RPCOverlayActionController;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.addons.ActionOverlayController;
import com.ec.rpc.controller.addons.Bookmark;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.zenlero.fbgraphutils.FBGraphUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Taps on the root layout and on the close button both arrive at onClick and close the tray.
 */
public class ProductTrayActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button productTrayBtn;
	public WebView productTrayView;
	/**
	 * Static so it can be reached without an instance, and hidden after every finished page load.
	 */
	public static ImageView prodWebLoadImg;
	public Context mContext;
	public FrameLayout productTrayLayout;
	/**
	 * Assigned only in onCreate in this class, so the URL builders and deviceSpecific keep using
	 * the orientation the activity started with.
	 */
	public static int orientionStatus;

	public ProgressBar progressbar;

	private String articleNumber = "";
	/**
	 * Rebuilt by setBookmarkedDatas as comma-terminated hotspot ids, for example "12,34,"; within
	 * this class it is read only for logging.
	 */
	StringBuilder bookmarksId = new StringBuilder();
	/** To check product details is opened or not **/
	public static Boolean isProductDetailOpen = false;

	OverlayActionBar overlayMenu;
	public RelativeLayout productTrayRootLayout, actionbarLayout;
	/**
	 * Static product values; productName is filled by getCurrentProductName.
	 */
	public static String productImageUrl = "";
	public static String productTrayId = "";
	public static String productId = "";
	private LinearLayout productTrayBtnLayout;
	public static String productName = "";
	/**
	 * Set to the intercepted link plus its tracking query just before ExtendedWebView is started.
	 */
	public static String moreInfoLink;
	ActionBar actionBar;
	TextView actionBarText;
	public RelativeLayout trayView;
	public Hotspots hotspotObj;
	/**
	 * Points at the latest created instance; finishProductTray and onBackPressed finish through
	 * it.
	 */
	public static Activity productActivity;
	String productid = "";
	String proddetails;
	Boolean isPopUp = true;
	Boolean isProductlist = true, isfromproduct;
	String hotspotid;
	/**
	 * Last interaction word sent to the stats handler: "thumbclick", "click" or "swipe".
	 */
	String state = "";
	Boolean[] status = new Boolean[2];
	String content;

	/**
	 * Remembers whether the overlay bar should show, so onResume and rotation can restore it on a
	 * freshly built bar; onPageFinished clears it during mid-gesture events.
	 */
	boolean isOverlayVisible = true;

	RelativeLayout facebookLayout;
	ImageView facebookIcon;
	TextView facebookText;
	ProgressBar facebookProgress;

	/**
	 * Created in onCreate; every lifecycle callback below is forwarded to it so the Facebook
	 * session follows the activity.
	 */
	FBGraphUtils fbGraphUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.producttray);
		// Must exist before the forwarded onCreate and before buildOverlay, which passes it to
		// RPCOverlayActionController.
		fbGraphUtils = new FBGraphUtils(this, getString(R.string.app_id));
		fbGraphUtils.onCreate(savedInstanceState);

		// Extras choose the mode: "isfromProduct" opens a single popup, "isProductList" a list for
		// "hotspotId", otherwise the tray for the current cell.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isProductlist = extras.getBoolean("isProductList");
			hotspotid = extras.getString("hotspotId");
			isfromproduct = extras.getBoolean("isfromProduct");
			content = extras.getString("contentvalue");
			productid = extras.getString("productId");
		}
		// These static flags are read outside this activity and are cleared again in
		// finishProductTray, onBackPressed, onPause and onResume.
		FreeScrollView.isProductTrayActivityOpen = true;

		hotspotObj = new Hotspots();
		// Published statically before any view work so close paths can finish this instance.
		productActivity = this;

		mContext = this;

		productTrayRootLayout = (RelativeLayout) findViewById(R.id.producttray_rootlayout);
		prodWebLoadImg = (ImageView) findViewById(R.id.web_loader);

		productTrayBtnLayout = (LinearLayout) findViewById(R.id.subRootTray);

		productTrayView = (WebView) findViewById(R.id.product_tray_webview);
		productTrayLayout = (FrameLayout) findViewById(R.id.product_tray_layout);
		progressbar = (ProgressBar) findViewById(R.id.progress_bar);
		productTrayBtn = (Button) findViewById(R.id.product_tray_btn);
		// Tapping outside the tray content closes the activity.
		productTrayRootLayout.setOnClickListener(this);

		productTrayBtn.setOnClickListener(this);
		productTrayBtn.setText(Dictionary.getWord("LABEL_CLOSE_PRODUCTTRAY"));

		// Decides the "orientation" parameter sent in every service URL.
		orientionStatus = getResources().getConfiguration().orientation;

		// Social Media Icons parent Layout
		trayView = (RelativeLayout) findViewById(R.id.tryView);
		// A survey is started only for the main catalogue whose season matches the fixed value.
		if (FreeScrollView.pager != null && FreeScrollView.pager.isMainCatalog
				&& FreeScrollView.pager.catalogSeason.equalsIgnoreCase("2014")) {
			FeedBack.initiateSurvey(mContext);
		}
		// buildOverlay creates overlayMenu, so it must run before the next line touches it; the
		// bar stays hidden until a product detail opens.
		buildOverlay(-1);
		overlayMenu.setVisibility(View.GONE);

		actionbarLayout = (RelativeLayout) findViewById(R.id.actionbar_view);
		// The action bar is refreshed, emptied and rebuilt hidden; showProductDetailLayout makes
		// its layout visible later.
		refreshActionBar(true);
		 if ( actionBar != null ) { actionBar.removeAllActions(); }

		buildActionBar(true);
		actionbarLayout.setVisibility(View.GONE);

		// Popup mode wins over list mode; when neither flag is set, the tray for the current cell
		// opens.
		if (isfromproduct) {
			openproductpopupView();
		} else {
			if (isProductlist)
				openproductListView();
			else
				openProductTrayView();
		}

	}

	/**
	 * For product which opens from product list
	 */
	private void openproductListView() {
		// The tray starts collapsed, at the strip height from deviceSpecific(false).
		productTrayLayout.setLayoutParams(setProductTrayViewHeight(false));
		productTrayLayout.setVisibility(View.VISIBLE);
		// With productid "123" the URL ends "...&smbar=horizontal#123&season=...", so season lands
		// after the '#'. onPageFinished cuts the id at the first '&'.
		String parms = "#" + productid;
		if (productid == null) {
			parms = "";
		}

		String prodTrayPopUPUrl = ClientSettings.base_path
				+ "services/productlist/productlist_c15/" + hotspotid
				+ ClientSettings.productTabExtension + "&language_id="
				+ SettingsInitializer.currentLanguageID + "&dv="
				+ FreeScrollView.pager.dataVersion + "&viewer=android&device="
				+ (SystemUtils.isTablet() ? "tablet" : "mobile")
				+ "&orientation="
				+ (orientionStatus == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape")
				+ ((ViewManager.isRtl) ? "&is_rtl=true" : "")
				+ "&smbar=horizontal" + parms + "&season="
				+ ClientSettings.appseason;

		// Reloads the current page first, then replaces it with the new list URL.
		productTrayView.reload();
		productTrayView.loadUrl(prodTrayPopUPUrl);

		Logger.log("PTV : Open Prod list- " + prodTrayPopUPUrl);

		// When opened from favourites, the close button is hidden and the detail layout is shown
		// at once instead of after the page finishes.
		if (getIntent().getExtras().getBoolean("isFromVAF")) {
			productTrayBtnLayout.setVisibility(View.GONE);
			showProductDetailLayout();
		}

		SetterGetter.setCurrentCell(FreeScrollView.pager.currentCell.id);

		// JavaScript is enabled because onConfigurationChanged calls the page's setOrientation
		// function.
		WebSettings webSettings = productTrayView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		productTrayView.setWebChromeClient(new WebChromeClient());
		productTrayView.setWebViewClient(new ProductTrayWebViewClient());
		progressbar.setVisibility(View.VISIBLE);

		// Action -1 only refreshes bookmarksId.
		new BookmarkTask(-1).execute();

	}

	/**
	 * For product which open as PopUp
	 **/
	private void openproductpopupView() {
		// Popup mode never shows the close button strip; closing goes through back, rotation or
		// lifecycle.
		productTrayLayout.setLayoutParams(setProductTrayViewHeight(false));
		productTrayBtnLayout.setVisibility(View.GONE);
		productTrayLayout.setVisibility(View.VISIBLE);

		// tray=false is added, and the '#' part carries the content from getContent so the page
		// opens that product.
		String prodTrayPopUPUrl = ClientSettings.base_path
				+ "services/productlist/productlist_c15/" + hotspotid
				+ ClientSettings.productTabExtension + "&language_id="
				+ SettingsInitializer.currentLanguageID + "&dv="
				+ FreeScrollView.pager.dataVersion + "&viewer=android&device="
				+ (SystemUtils.isTablet() ? "tablet" : "mobile")
				+ "&orientation="
				+ (orientionStatus == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape")
				+ ((ViewManager.isRtl) ? "&is_rtl=true" : "")
				+ "&smbar=horizontal&tray=false" + "#" + getContent()
				+ "&season=" + ClientSettings.appseason;

		// The product view is tracked once on open, with the content value prefixed by ";".
		StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
		StatsTrackType.setPreviousPageView("[?]>"
				+ FreeScrollView.pager.currentCell.pageNo);
		ClientSettings.getStatsHandler().trackViewProduct("view_product",
				"product_hotspot", ";" + getContent());

		Logger.log("product popup:" + prodTrayPopUPUrl);

		productTrayView.reload();
		productTrayView.loadUrl(prodTrayPopUPUrl);

		// Shown before the page finishes, so wasDetailOpen in onPageFinished is already true and
		// the slide-up animation is skipped in popup mode.
		showProductDetailLayout();
		SetterGetter.setCurrentCell(FreeScrollView.pager.currentCell.id);

		WebSettings webSettings = productTrayView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		productTrayView.setWebChromeClient(new WebChromeClient());
		productTrayView.setWebViewClient(new ProductTrayWebViewClient());
		progressbar.setVisibility(View.VISIBLE);
		new BookmarkTask(-1).execute();
	}

	private String getContent() {
		// If hotspotid equals content ignoring case (for example "h7" and "H7"), the real content
		// is looked up from FreeScrollView.hotspots. Otherwise content is used as given.
		return hotspotid.equalsIgnoreCase(content) ? FreeScrollView.hotspots
				.getContentForHotspotId(hotspotid) : content;
	}

	/**
	 * Build Overlay Actionbar (Like, Fav, Bookmark)
	 * 
	 * @param stats
	 *            - index of the selected overlay action
	 */
	public void buildOverlay(int stats) {
		// Clears and removes the old bar before the field points at a new bar. Callers pass 2 when
		// the product is favourited, and -1 or 0 otherwise.
		if (overlayMenu != null) {
			overlayMenu.removeAllActions();
			trayView.removeView(overlayMenu);
		}

		// The old bar has just been detached; a new one gets its actions from RPCOverlayActionBar,
		// and stats picks the selected icon.
		overlayMenu = new OverlayActionBar(mContext, null);
		RPCOverlayActionBar rpcOverlay = new RPCOverlayActionBar(mContext,
				overlayMenu, stats);
		rpcOverlay.createActions(mContext, 1);
		overlayMenu.setActionContainerOrientaion(LinearLayout.HORIZONTAL);

		// setSocialMediaparamsHorizontal pads overlayMenu itself, so it has to run after the field
		// holds the new bar.
		trayView.addView(overlayMenu, setSocialMediaparamsHorizontal());

		// Share handling is attached only when the pager allows sharing; without it the bar shows
		// actions with no controller.
		if (FreeScrollView.getPager().isShareEnabled()) {
			new RPCOverlayActionController(mContext, rpcOverlay, fbGraphUtils);
		}

		// The bar is drawn over the web content without its own background.
		overlayMenu.setBackgroundImage(false);
		overlayMenu.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * The like views are looked up inside the current overlayMenu, and the progress view in the
	 * activity layout. Liking is disabled when an open product is already liked in DbUtil or a
	 * like is in flight (FreeScrollView.isProductLike). Otherwise a tap checks the network and any
	 * open survey alert first.
	 */
	private void setFacebookLikeBtnLayout() {

		facebookLayout = (RelativeLayout) overlayMenu
				.findViewById(R.id.facebook_btn_layout);

		facebookIcon = (ImageView) overlayMenu
				.findViewById(R.id.facebook_like_icon);

		facebookText = (TextView) overlayMenu
				.findViewById(R.id.facebook_like_txt);

		facebookProgress = (ProgressBar) findViewById(R.id.facebook_progress);

		if (facebookText != null) {
			facebookText.setText(Dictionary.getWord("FACEBOOK_LIKE_C14"));
			facebookText.setTextColor(getResources().getColor(
					R.color.facebook_enabled));

			if (SetterGetter.getProductId() != null
					&& SetterGetter.getProductId().length() != 0
					&& FreeScrollView.pager != null
					&& FreeScrollView.pager.currentCell != null) {
				Logger.log("product id" + SetterGetter.getProductId());
				if (isProductDetailOpen
						&& FreeScrollView.pager != null
						&& FreeScrollView.pager.currentCell != null
						&& DbUtil.isLiked(FreeScrollView.pager.currentCell.id,
								SetterGetter.getProductId())) {
					disableFacebookLike();
				} else {
					if (FreeScrollView.isProductLike) {
						facebookLayout.setClickable(false);
						disableFacebookLike();

					} else {
						facebookLayout.setClickable(true);
						facebookLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (SystemUtils.isNetworkConected()) {
									if (!FeedBack.isSurveyAlertOpen) {
										facebookLayout.setClickable(false);
										facebookLike();
									}

								} else {
									ViewManager.alertNoNetwork(mContext);
								}

							}
						});
					}
				}
			}
		}

	}

	/**
	 * Dims the icon to alpha 70 of 255 and stops clicks. It relies on the fields filled by
	 * setFacebookLikeBtnLayout.
	 */
	public void disableFacebookLike() {
		facebookIcon.setAlpha(70);
		facebookText.setTextColor(getResources().getColor(
				R.color.facebook_disabled));
		facebookLayout.setClickable(false);
		facebookProgress.setVisibility(View.GONE);
	}

	/**
	 * Callback after a like finishes. It clears the in-flight flag and rebuilds the overlay with
	 * icon 2 if the product is favourited, else 0, then dims the like control.
	 */
	public void disableFacebookLike(Object result) {
		Logger.log("Facebook product disabledMehtod called using Callback");
		FreeScrollView.isProductLike = false;
		boolean bookmarkStatus = GlobalFavourite.isFavourited(SetterGetter
				.getProductInfoId());
		int icon = (bookmarkStatus) ? 2 : 0;
		buildOverlay(icon);
		facebookIcon.setAlpha(70);
		facebookText.setTextColor(getResources().getColor(
				R.color.facebook_disabled));
		facebookLayout.setClickable(false);
		facebookProgress.setVisibility(View.GONE);
	}

	/**
	 * Callback that restores the like control and rebuilds the overlay the same way as the
	 * disabling callback.
	 */
	public void enableFacebookLike(Object result) {
		Logger.log("Facebook product enabledMehtod called using Callback");
		facebookIcon.setAlpha(255);
		facebookText.setTextColor(getResources().getColor(
				R.color.facebook_enabled));
		facebookLayout.setClickable(true);
		FreeScrollView.isProductLike = false;
		boolean bookmarkStatus = GlobalFavourite.isFavourited(SetterGetter
				.getProductInfoId());
		int icon = (bookmarkStatus) ? 2 : 0;
		buildOverlay(icon);
		facebookProgress.setVisibility(View.GONE);
	}

	/**
	 * Restores the like control without rebuilding the overlay; facebookLike uses it when no
	 * product data is found.
	 */
	public void enableFacebookLike() {
		facebookIcon.setAlpha(255);
		facebookText.setTextColor(getResources().getColor(
				R.color.facebook_enabled));
		facebookLayout.setClickable(true);
		FreeScrollView.isProductLike = false;
		facebookProgress.setVisibility(View.GONE);
	}

	/**
	 * Builds the add-on action group; the title view is looked up and cleared only when the bar is
	 * not hidden.
	 */
	private void buildActionBar(Boolean isHide) {
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, false, true, -1, isHide);
		actionBar = getRPCActionBar();
		if (!isHide) {
			actionBarText = (TextView) actionBar.findViewById(R.id.actionbar_title);
			actionBarText.setText("");
		}
	}

	/**
	 * Bookmark Products
	 */
	public void bookmarkProduts() {

		// Toggle. A favourited product is removed in the background and the icon reset to -1.
		// Otherwise the favourite icon (2) is shown first and BookmarkTask(1) adds it, rolling
		// back to -1 if the add fails.
		if (GlobalFavourite.isFavourited(SetterGetter.getProductInfoId())) {
			Toast.makeText(mContext,
					Dictionary.getWord("LABEL_FAVORITES_REMOVED"),
					Toast.LENGTH_SHORT).show();
			new BookmarkTask(0).execute();
			buildOverlay(-1);
		} else {
			buildOverlay(2);
			new BookmarkTask(1).execute();
		}
	}

	/**
	 * Removes the current product from favourites if the given id is
	 * favourited
	 ***/
	public void bookmarkProduts(String productId) {
		if (GlobalFavourite.isFavourited(productId)) {
			Toast.makeText(mContext,
					Dictionary.getWord("LABEL_FAVORITES_REMOVED"),
					Toast.LENGTH_SHORT).show();
			// A GlobalFavourite is built for the PRODUCT type before the static delete, the same
			// order BookmarkTask uses.
			new GlobalFavourite(mContext, GlobalFavourite.PRODUCT);
			GlobalFavourite.deleteFavourite(SetterGetter.getProductInfoId());
		}
	}

	/**
	 * get Current ProductName
	 * 
	 * @throws JSONException
	 **/

	public String getCurrentProductName() throws JSONException {
		// Returns "" when no hotspot exists for the current product id or its first entry has no
		// "name"; a found name is also stored in the static productName.
		String url = "";
		JSONArray hotSpotInfo = FreeScrollView.hotspots
				.getProductHotspotObject(SetterGetter.getProductId());
		if (hotSpotInfo != null && hotSpotInfo.optJSONObject(0) != null
				&& hotSpotInfo.optJSONObject(0).has("name")) {
			productName = String
					.valueOf(hotSpotInfo.optJSONObject(0).getString("name"));
			Logger.log("product url :" + productName);

			return productName;

		}
		return url;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		fbGraphUtils.onPause();
		// On phones only, turning to landscape while ExtendedWebView is not open closes the tray
		// and clears the shared flags.
		if (!SystemUtils.isTablet()) {
			if ((getOrientation() == Configuration.ORIENTATION_LANDSCAPE
					&& !ExtendedWebView.webViewOpened)) {
				isProductDetailOpen = false;
				FreeScrollView.isProductTrayActivityOpen = false;
				finish();
			}
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Both the background and the close button end the tray the same way.
		if (v.getId() == R.id.producttray_rootlayout) {
			finishProductTray();
		}

		if (v.getId() == R.id.product_tray_btn) {
			finishProductTray();
		}

	}

	private void finishProductTray() {
		// Shared flags are cleared before finishing so other screens stop treating the tray as
		// open; the zero transitions suppress the close animation.
		isProductDetailOpen = false;
		FreeScrollView.isProductTrayActivityOpen = false;
		productActivity.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * on OnResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		setMainActivity(true);
		// On return, the overlay is rebuilt with the favourite icon (2) or none (-1) to pick up
		// favourite changes made elsewhere.
		if (isProductDetailOpen) {
			boolean bookmarkStatus = GlobalFavourite
					.isFavourited(SetterGetter.getProductInfoId());
			int icon = (bookmarkStatus) ? 2 : -1;
			buildOverlay(icon);
		}

		// The bar is recreated by buildOverlay above, so the remembered visibility is applied
		// again.
		if (isOverlayVisible)
			overlayMenu.setVisibility(View.VISIBLE);
		else
			overlayMenu.setVisibility(View.GONE);

		// Losing the network while away closes the tray on return.
		if (!SystemUtils.isNetworkConected()) {
			FreeScrollView.isProductTrayActivityOpen = false;
			finish();
			overridePendingTransition(0, 0);
		}
		fbGraphUtils.onResume();
	}

	@Override
	public void onBackPressed() {
		// super already finishes; the rest clears shared flags, drops WebView caches and restores
		// the main action bar state.
		super.onBackPressed();
		isProductDetailOpen = false;
		FreeScrollView.isProductTrayActivityOpen = false;
		productTrayView.clearCache(true);
		productTrayView.destroyDrawingCache();
		productActivity.finish();
		overridePendingTransition(0, 0);
		refreshActionBar(false);
		setMainActivity(true);
	}

	/**
	 * on Orientation Change Implement For ProdcutTray close & lanuch On
	 * Orientation base
	 **/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshActionBar(true);
		// A rotation while only the list or tray is showing closes the activity through
		// onBackPressed; with a detail open the layout is rebuilt in place.
		if (isProductDetailOpen) {
			if (actionBar != null) {
				actionBar.removeAllActions();
			}
			buildActionBar(true);

			if (isProductDetailOpen) {

				overlayMenu.setVisibility(View.GONE);
				// Tells the page its new orientation by running setOrientation('portrait') or
				// setOrientation('landscape') in the WebView.
				productTrayView.loadUrl("javascript:setOrientation('"
						+ ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? "portrait"
								: "landscape") + "')");
				showProductDetailLayout();
				// With sharing or bookmarking allowed, the bar is rebuilt with the current
				// favourite state and then given the remembered visibility; otherwise it stays
				// hidden.
				if (FreeScrollView.getPager().isShareEnabled()
						|| FreeScrollView.getPager().isBookmarkEnabled()) {
					Logger.log("PTV :" + isOverlayVisible);
					if (isOverlayVisible) {

						overlayMenu.setVisibility(View.VISIBLE);
					}

					boolean bookmarkStatus = GlobalFavourite
							.isFavourited(SetterGetter.getProductInfoId());
					int icon = (bookmarkStatus) ? 2 : -1;
					buildOverlay(icon);

					if (isOverlayVisible)
						overlayMenu.setVisibility(View.VISIBLE);
					else
						overlayMenu.setVisibility(View.GONE);

				} else {
					overlayMenu.setVisibility(View.GONE);
				}
			}

		} else {
			onBackPressed();
		}

	}

	/**
	 * Positions the bar by padding overlayMenu, not by layout rules; the returned params are plain
	 * wrap-content. For example, a large tablet in landscape at 1280x800 gets left padding 608 and
	 * top padding 80.
	 */
	private RelativeLayout.LayoutParams setSocialMediaparamsVertical() {
		RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (SystemUtils.isLargeTablet()) {
			if (Configuration.ORIENTATION_LANDSCAPE == BaseApp.getOrientation()) {
				overlayMenu.setPadding(
						(int) (ViewManager.getScreenWidth(mContext) * 0.475),
						(int) (ViewManager.getScreenHeight(mContext) * 0.1), 0,
						0);
			} else if (Configuration.ORIENTATION_PORTRAIT == BaseApp
					.getOrientation()) {
				overlayMenu.setPadding(
						(int) (ViewManager.getScreenWidth(mContext) * 0.435),
						(int) (ViewManager.getScreenHeight(mContext) * 0.2), 0,
						0);

			}
		} else {
			// In RTL the menu container is aligned right; the landscape padding then moves to the
			// right side.
			if (ViewManager.isRtl)
				Utils.setAlignParentRight(overlayMenu.getMenuContainer());
			if (Configuration.ORIENTATION_LANDSCAPE == BaseApp.getOrientation()) {
				overlayMenu
						.setPadding(
								ViewManager.isRtl ? 0 : ((int) (ViewManager
										.getScreenWidth(mContext) * 0.35)),
								(int) (ViewManager.getScreenHeight(mContext) * 0.1),
								ViewManager.isRtl ? (int) (ViewManager
										.getScreenWidth(mContext) * 0.35)
										: 0, 0);
			} else if (Configuration.ORIENTATION_PORTRAIT == BaseApp
					.getOrientation()) {

				overlayMenu.setPadding(
						(int) (ViewManager.getScreenWidth(mContext) * 0.83),
						(int) (ViewManager.getScreenHeight(mContext) * 0.07), 0,
						0);

			}
		}
		return addParams;
	}

	/**
	 * Same padding scheme as the vertical variant. For example, a non-RTL phone in landscape at
	 * 1920x1080 in popup mode gets left padding 864 and top padding 810 (0.75 of the height);
	 * outside popup mode the top is 0.65 of the height, that is 702. In RTL the left padding
	 * becomes 0 and the right padding is 0.35 of the width.
	 */
	private RelativeLayout.LayoutParams setSocialMediaparamsHorizontal() {
		RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (SystemUtils.isLargeTablet()) {
			if (Configuration.ORIENTATION_LANDSCAPE == BaseApp.getOrientation()) {
				overlayMenu.setPadding(
						(int) (ViewManager.getScreenWidth(mContext) * 0.52),
						(int) (ViewManager.getScreenHeight(mContext) * 0.49), 0,
						0);
			} else if (Configuration.ORIENTATION_PORTRAIT == BaseApp
					.getOrientation()) {
				overlayMenu.setPadding(
						(int) (ViewManager.getScreenWidth(mContext) * 0.5),
						(int) (ViewManager.getScreenHeight(mContext) * 0.52), 0,
						0);

			}
		} else {
			if (ViewManager.isRtl)
				Utils.setAlignParentRight(overlayMenu.getMenuContainer());
			if (Configuration.ORIENTATION_LANDSCAPE == BaseApp.getOrientation()) {
				overlayMenu
						.setPadding(
								ViewManager.isRtl ? 0 : ((int) (ViewManager
										.getScreenWidth(mContext) * 0.45)),
								(int) (ViewManager.getScreenHeight(mContext) * ((isfromproduct) ? 0.75
										: 0.65)),

								ViewManager.isRtl ? (int) (ViewManager
										.getScreenWidth(mContext) * 0.35)
										: 0, 0);
			} else if (Configuration.ORIENTATION_PORTRAIT == BaseApp
					.getOrientation()) {

				// Phones in portrait keep the bar at the left edge and 77% down the screen.
				overlayMenu.setPadding(
						0,
						(int) (ViewManager.getScreenHeight(mContext) * 0.77), 0,
						0);

			}
		}
		return addParams;
	}

	/**
	 * Open Sub Product Tray View
	 **/
	public void openProductTrayView() {
		productTrayLayout.setLayoutParams(setProductTrayViewHeight(false));
		productTrayLayout.setVisibility(View.VISIBLE);

		// The tray URL uses the current cell id. From favourites it adds nav_from_fav=true and a
		// '#' product id with no season; otherwise nav_from_fav=false plus the season.
		String prodTrayUrl = ClientSettings.base_path
				+ "services/productlist/producttray_c15/"
				+ FreeScrollView.pager.currentCell.id + "/"
				+ ClientSettings.productTabExtension + "&language_id="
				+ SettingsInitializer.currentLanguageID + "&dv="
				+ FreeScrollView.pager.dataVersion + "&viewer=android&device="
				+ (SystemUtils.isTablet() ? "tablet" : "mobile")
				+ "&orientation="
				+ (orientionStatus == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape")
				+ ((ViewManager.isRtl) ? "&is_rtl=true" : "")
				+ "&smbar=horizontal"
				+ (getIntent().getExtras().getBoolean("isFromVAF") ? ("&nav_from_fav=true#" + getIntent()
						.getExtras().getString("productId"))
						: ("&nav_from_fav=false&season=" + ClientSettings.appseason));

		productTrayView.reload();
		productTrayView.loadUrl(prodTrayUrl);

		Logger.log("PTV : Open Prod Tray - " + prodTrayUrl);

		// Like the list view, a favourites launch skips the close strip and opens the detail
		// layout directly.
		if (getIntent().getExtras().getBoolean("isFromVAF")) {
			productTrayBtnLayout.setVisibility(View.GONE);
			showProductDetailLayout();
		}

		SetterGetter.setCurrentCell(FreeScrollView.pager.currentCell.id);

		WebSettings webSettings = productTrayView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		productTrayView.setWebChromeClient(new WebChromeClient());
		productTrayView.setWebViewClient(new ProductTrayWebViewClient());
		progressbar.setVisibility(View.VISIBLE);

		new BookmarkTask(-1).execute();

	}

	/**
	 * Product Tray controller webView client to access the webView
	 **/
	public class ProductTrayWebViewClient extends WebViewClient {

		public AnimationDrawable actionLoading;
		/**
		 * Counts intercepted navigations; used only in the log line.
		 */
		public int count = 0;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.log("PTV : onPageStarted - " + url);
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			Logger.log("PTV : shouldOverrideUrlLoading - " + url);
			// Links containing the fixed marker string open in ExtendedWebView when online. All
			// other links are loaded in this WebView after clearing its history and cache.
			// Returning true means the WebView never loads a link by itself.
			if (url.contains("ikea")) {
				if (SystemUtils.isNetworkConected()) {

					Logger.log("Should Override : " + ++count);

					if (!ExtendedWebView.webViewOpened) {

						// Tracking value built from the lowercased market code, the tracking code,
						// page number and product id, for example "a1:se|a2:dpp|...|a8:123"; it is
						// appended as the icid query parameter.
						String omnitureCid = "a1:"
								+ SettingsInitializer.currentMarketCode
										.toLowerCase()
								+ "|a2:dpp|a3:"
								+ ViewManager.getOmnitureTrackingCode()
								+ "|a4:prodView|a5:android|a7:"
								+ FreeScrollView.pager.currentCell.pageNo
								+ "|a8:" + SetterGetter.getProductId();

						ProductTrayActivity.moreInfoLink = url + "?icid="
								+ omnitureCid;
						StatsTrackType
								.setTrackType(StatsTrackType.sType.ACTION);
						ClientSettings.getStatsHandler().trackProductMoreInfo(
								url);

						Intent i = new Intent(mContext, ExtendedWebView.class);
						i.putExtra("myKey", 1);
						Logger.log("prod name" + productName);

						try {
							i.putExtra("prodname", getCurrentProductName());

						} catch (JSONException e) {
							Logger.error("PTV : Should Overriding URL :", e);
						}
						// Set before starting the screen so repeated callbacks cannot open a
						// second one; onPause also checks this flag.
						ExtendedWebView.webViewOpened = true;
						startActivity(i);
					}
				} else {
					ViewManager.alertNoNetwork(mContext);
				}

			} else {
				webview.clearHistory();

				webview.clearCache(true);
				webview.destroyDrawingCache();
				webview.loadUrl(url);
			}
			Logger.log("product webveiw url in page finished:" + url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			Logger.log("PTV : onPageFinished - " + url);
			// Only URLs with a '#' part change the detail state. For "...#123,End,click&season=x",
			// the part after '#' is "123,End,click&season=x", the product id becomes "123", and
			// the End branch tracks "click".
			if (url.contains("#")) {
				// Captured before showProductDetailLayout sets the flag, so the slide-up animation
				// plays only when a detail first opens.
				boolean wasDetailOpen = isProductDetailOpen;
				productTrayBtnLayout.setVisibility(View.GONE);
				String productId[] = url.split("#");
				if (productId.length > 1) {
					showProductDetailLayout();
					if (productId[1] != null
							&& !productId[1].equalsIgnoreCase("")
							&& productId[1].contains(",")) {
						SetterGetter.setProductId(productId[1].split(",")[0]
								.split("&")[0]);
						// The favourite id is looked up from the product id, and the overlay icon
						// follows it: 2 if favourited, -1 if not.
						String productInoId = GlobalFavourite
								.getProductInfoIdbyProductId(productId[1]
										.split(",")[0].split("&")[0]);
						SetterGetter.setProductInfoId(productInoId);
						Logger.log("qwerty" + productId[1].split(",")[0] + "-"
								+ productInoId);
						// A thumbnail tap outside popup mode tracks "thumbclick" and shows the bar
						// without rebuilding it.
						if (productId[1].endsWith("thumbnailClick")
								&& !isfromproduct) {
							state = "thumbclick";
							StatsTrackType
									.setTrackType(StatsTrackType.sType.STATE);

							ClientSettings.getStatsHandler().trackViewProduct(
									"view_product", state,
									";" + SetterGetter.getProductId());
							animateOverlayBar();
						}

						else if (!productId[1].split(",")[1].contains("End")) {
							isOverlayVisible = false;
							overlayMenu.setVisibility(View.GONE);

							if (isfromproduct
									&& !productId[1].contains("touchMove")) {
								isOverlayVisible = true;
								Logger.log("qwerty" + productId[1].split(",")[0]
										+ "-" + productInoId);
								boolean bookmarkStatus = GlobalFavourite
										.isFavourited(productInoId);

								int icon = (bookmarkStatus) ? 2 : -1;
								buildOverlay(icon);
								animateOverlayBar();

							}

						} else {
							// At the end of a gesture the bar is rebuilt and shown. The tracked
							// word is chosen from the first match of thumbnailClick, click or
							// swipe; other events are not tracked.
							isOverlayVisible = true;
							Logger.log("qwerty end" + productId[1].split(",")[0]
									+ "-" + productInoId);
							boolean bookmarkStatus = GlobalFavourite
									.isFavourited(productInoId);

							int icon = (bookmarkStatus) ? 2 : -1;
							buildOverlay(icon);
							animateOverlayBar();
							StatsTrackType
									.setTrackType(StatsTrackType.sType.STATE);

							if (productId[1].contains("thumbnailClick")) {

								Logger.log("inside end thumbclick inside end thumbclick");
								state = "thumbclick";
								Logger.log("state to track: " + state);
								ClientSettings.getStatsHandler()
										.trackViewProduct("view_product", state,
												";" + SetterGetter.getProductId());
							} else if (productId[1].contains("click")) {
								state = "click";
								Logger.log("state to track: " + state);
								ClientSettings.getStatsHandler()
										.trackViewProduct("view_product", state,
												";" + SetterGetter.getProductId());
							} else if (productId[1].contains("swipe")) {
								state = "swipe";
								Logger.log("state to track: " + state);
								ClientSettings.getStatsHandler()
										.trackViewProduct("view_product", state,
												";" + SetterGetter.getProductId());
							}

							Logger.log("Product Bookmark :" + bookmarksId + "-"
									+ productId[1].split(",")[0]);
						}
					} else {
						// No comma: the id is the text before the first '&', and the bar is
						// rebuilt without tracking.
						SetterGetter.setProductId(productId[1].split("&")[0]);
						String productInoId = GlobalFavourite
								.getProductInfoIdbyProductId(productId[1]
										.split(",")[0].split("&")[0]);
						SetterGetter.setProductInfoId(productInoId);
						boolean bookmarkStatus = GlobalFavourite
								.isFavourited(productInoId);

						int icon = (bookmarkStatus) ? 2 : -1;
						buildOverlay(icon);
						animateOverlayBar();
					}

				}
				if (!wasDetailOpen) {
					Animation anim = AnimationUtils.loadAnimation(mContext,
							R.anim.anim_slide_up);
					productTrayLayout.startAnimation(anim);
				}

				isProductDetailOpen = true;
			}

			// Runs for every finished page, with or without '#', so the loaders never stay
			// visible.
			prodWebLoadImg.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);

		}

	}

	/** overlayActionBar show and hide **/
	public void animateOverlayBar() {
		// No animation runs; the bar shows only when the pager allows sharing or bookmarking.
		if (FreeScrollView.getPager().isShareEnabled()
				|| FreeScrollView.getPager().isBookmarkEnabled()) {
			overlayMenu.setVisibility(View.VISIBLE);
		} else {
			overlayMenu.setVisibility(View.GONE);
		}

	}

	/** show product details view layout **/
	public void showProductDetailLayout() {
		Logger.log("ProductTray Height : "
				+ (ViewManager.getScreenHeight() - (int) (ViewManager
						.getScreenHeight(mContext) * .25)) + "  : "
				+ ViewManager.getScreenHeight());
		// Full height, except large tablets in portrait, which get 75% of the screen; for example,
		// 2048 becomes 2048 - 512 = 1536.
		int height = RelativeLayout.LayoutParams.MATCH_PARENT;
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT
				&& SystemUtils.isLargeTablet()) {
			height = ViewManager.getScreenHeight(mContext)
					- (int) (ViewManager.getScreenHeight(mContext) * .25);
		}
		productTrayView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height));
		// Expands the outer tray from the collapsed strip to the detail height from
		// deviceSpecific(true).
		productTrayLayout.setLayoutParams(setProductTrayViewHeight(true));

		actionbarLayout.setVisibility(View.VISIBLE);
		isProductDetailOpen = true;
	}

	/** hide product details view layout **/
	public void hiderProductDetails() {
		// The flag is cleared before openProductTrayView reloads the tray; that method shows the
		// detail layout again only for favourites launches.
		isProductDetailOpen = false;
		openProductTrayView();
		productTrayBtnLayout.setVisibility(View.VISIBLE);
		actionbarLayout.setVisibility(View.GONE);
		overlayMenu.setVisibility(View.GONE);
	}

	/** calculate based on DP **/
	public LinearLayout.LayoutParams setProductTrayViewHeight(boolean view) {
		// Width wraps content; only the height depends on the mode.
		int height = deviceSpecific(view);
		return new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height);
	}

	public int deviceSpecific(boolean view) {
		int height = 0;
		// Detail mode: 75% of the screen height on large tablets and MATCH_PARENT elsewhere.
		// Collapsed mode: 130 units on tablets or 75 units otherwise, converted by UIUtils.toPix.
		// The density is only logged.
		if (view) {
			if (SystemUtils.isLargeTablet()) {
				height = ViewManager.getScreenHeight(mContext)
						- (int) (ViewManager.getScreenHeight(mContext) * .25);
			} else if (orientionStatus == Configuration.ORIENTATION_PORTRAIT) {
				height = LinearLayout.LayoutParams.MATCH_PARENT;
			} else {
				height = LinearLayout.LayoutParams.MATCH_PARENT;
			}
		} else {
			float scale = mContext.getResources().getDisplayMetrics().density;
			height = (int) UIUtils.toPix(((SystemUtils.isTablet()) ? 130 : 75),
					mContext);
			Logger.log("deivce scale: " + scale + "height" + height);
		}
		return height;
	}

	/** setbookMark Products **/
	public void setBookmarkedDatas() {
		JSONArray bookmarksValues = Bookmark.getProductBookmarkData();

		// Starts from an empty builder each time; entries whose hotspot_id cannot be read are
		// logged and skipped.
		bookmarksId = new StringBuilder();
		for (int count = 0; count < bookmarksValues.length(); count++) {
			try {
				bookmarksId.append(bookmarksValues.getJSONObject(count)
						.getString("hotspot_id") + ",");
			} catch (JSONException e) {
				Logger.error("Error while parse bookmark on product");
			}
		}
	}

	/**
	 * Facebook Like Implementation for Product
	 */
	public void facebookLike() {
		try {

			// Uses the "large" product hotspot data; if there is none, the like control is simply
			// re-enabled.
			JSONArray productInfo = FreeScrollView.hotspots
					.getProductHotspotObject(SetterGetter.getProductId(),
							"large");
			String productId = SetterGetter.getProductId();

			Logger.log("Facebook productInfo: " + productInfo + " productId: "
					+ SetterGetter.getProductId());
			if (productInfo == null || productInfo.length() == 0) {
				enableFacebookLike();

			} else {

				String pageId = new ActionOverlayController()
						.getSharePageUrl(FreeScrollView.id);
				// The liked URL is the catalogue share page plus the product's id as rpid and
				// ref=facebook; a missing "id" throws JSONException, which is logged.
				String likeUrl = pageId
						+ "&rpid="
						+ productInfo.optJSONObject(0).getString("id")
						+ "&ref=" + "facebook";

				likeUrl(likeUrl, productId);
			}

		} catch (JSONException e) {
			Logger.error("Error ", e);
		}

	}

	public void likeUrl(String likeUrl, String productId) {
		try {
			Logger.log("Facebook  productId: " + productId);
			// The like is skipped when the id is empty or already liked. Otherwise the
			// button stays disabled with the spinner showing until a callback re-enables or
			// disables it.
			if (productId.length() == 0
					|| DbUtil.isLiked(FreeScrollView.pager.currentCell.id,
							productId)) {
				disableFacebookLike();
			} else {
				// isProductLike stays true while the request runs, which keeps
				// setFacebookLikeBtnLayout from making the control clickable; the callbacks clear
				// it.
				fbGraphUtils.shareOnWall = true;
				FreeScrollView.isProductLike = true;
				FreeScrollView.isPageLike = false;
				disableFacebookLike();
				facebookProgress.setVisibility(View.VISIBLE);
				fbGraphUtils.likeForUrl(likeUrl, new FacebookLike(mContext)
						.fbutilsCallback, FreeScrollView.pager.currentCell.id,
						productId);
			}
		} catch (Exception e) {
			Logger.error("Error while facebook product like ", e);
		}

	}

	@Override
	public void onDestroy() {
		fbGraphUtils.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fbGraphUtils.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The Facebook state is saved before the activity's own state and restored in the same
		// order.
		fbGraphUtils.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		fbGraphUtils.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Action 1 adds the current product to favourites, 0 removes it, and any other value only
	 * refreshes bookmarksId.
	 */
	class BookmarkTask extends AsyncTask<Boolean, Void, Void> {

		int action = -1;

		public BookmarkTask(int action) {
			this.action = action;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				if (action == 1) {
					((Activity) mContext).runOnUiThread(new Thread(
							new Runnable() {

								@Override
								public void run() {
									GlobalFavourite fav = null;

									fav = new GlobalFavourite(mContext,
											GlobalFavourite.PRODUCT, "");

									// A failed add resets the overlay to no favourite icon (-1),
									// undoing the icon set in bookmarkProduts.
									if (!fav.addFavourite()) {
										buildOverlay(-1);
									} else {
										Toast.makeText(
												mContext,
												Dictionary
														.getWord("LABEL_FAVORITES_ADDED"),
												Toast.LENGTH_SHORT).show();
									}

								}
							}));

				} else if (action == 0) {

					// Deletion runs on the background thread, keyed by the current product info
					// id.
					new GlobalFavourite(mContext, GlobalFavourite.PRODUCT);
					GlobalFavourite.deleteFavourite(SetterGetter
							.getProductInfoId());

				}
				setBookmarkedDatas();

			} catch (Exception e) {
				// Errors are logged and swallowed, so the caller gets no failure signal.
				Logger.error("Error on BookmarkTask : ", e);
			}

			return null;

		}

	}

}
