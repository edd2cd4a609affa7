/*
 * Activity that shows a product page in a WebView with an overlay of actions on top of it.
 * onCreate sizes the window as a popup on large tablets, configures the WebView, builds the action
 * bar and the overlay, and loads the URL from the intent extras after adding stats and orientation
 * parameters. MyCustomWebViewClient shows or hides the overlay from the URL fragment of each
 * finished page and sends matching links to ExternalWebView. Rotation rebuilds the overlay at its
 * new position and tells the page its orientation through a JavaScript call. Leaving with the back
 * key calls bookmarkProduts on the GlobalFavourite controller when the overlay has no selected
 * action.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.actionbar.OverlayActionBar;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.components.RPCOverlayActionBar;
import com.ec.rpc.components.RPCOverlayActionController;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;

public class GlobalFavouriteView extends BaseFragmentActivity {

    /**
     * Stays null except on large tablets, so only there does super.onCreate receive the popup
     * sizing keys.
     */
    Bundle bundle;

    ActionBar actionBar;
    TextView actionBarText;
    ImageView actionBarImag;
    /**
     * Static so other code can reach the activity's context without holding a reference to it.
     */
    public static Context mContext;
    WebView mWebView;
    RelativeLayout webViewlayout;
    GlobalFavourite gfController;
    AnimationDrawable animation;
    ProgressBar progressBar;
    ImageView loading;
    public GlobalFavourite.DISPLAYGROUP mGroup;
    RPCOverlayActionBar createActionbar;
    Handler myHandler = new Handler();
    /**
     * Popup size in pixels, set only on large tablets and reused by setSocialMediaparamsHorizontal
     * to place the overlay.
     */
    float height;
    float width;
    OverlayActionBar overlayMenu;
    int orderIndex = 0;
    String url = "";
    String prodInfoId;

    /**
     * Last visibility chosen by onPageFinished, reapplied after the overlay is rebuilt on
     * rotation.
     */
    boolean isOverlayVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (SystemUtils.isLargeTablet()) {
            bundle = new Bundle();
            // Both sides come from the maximum screen width: with 1200 the popup is 1200 wide and
            // 960 high, passed as "1200.0px" and "960.0px" because the floats are concatenated.
            width = ViewManager.getScreenWidthMax() * 1;
            height = ((float) (.8 * ViewManager.getScreenWidthMax()));
            Logger.log("width : "
                    + ViewManager.getScreenWidthMax() + " : Percentage : "
                    + width);
            Logger.log("height : "
                    + ViewManager.getScreenHeightMax() + " : Percentage : "
                    + height);
            bundle.putString("screenType", "popup");
            bundle.putString("screenWidth", width + "px");
            bundle.putString("screenHeight", height + "px");
        }

        super.onCreate(bundle);
        try {
            // Hardware acceleration is requested only on Honeycomb and later, where the flag
            // exists; a failure is logged and the activity carries on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e1) {
            Logger.log("Hardware Accelration error");
        }
        setContentView(R.layout.extended);
        // Assigned here, before buildOverlay and the GlobalFavourite controller use it below.
        mContext = GlobalFavouriteView.this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mWebView = (WebView) findViewById(R.id.webExtended);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loading = (ImageView) findViewById(R.id.extendedLoading);
        loading.setVisibility(View.VISIBLE);
        animation = ECAnimation.startAnimation(this);
        animation.setOneShot(false);
        loading.setBackgroundDrawable(animation);
        webViewlayout = (RelativeLayout) findViewById(R.id.webViewLayout);
        // Posted to the view's queue so the frame animation starts once the view is attached, not
        // while onCreate is still running.
        loading.post(new Starter());
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(new MyCustomWebViewClient() {
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        if (actionBar != null)
        {
            actionBar.removeAllActions();
        }

        setWebActionBar(this);


        // WebView Settings start here
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setNeedInitialFocus(false);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebView.setWebViewClient(new MyCustomWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Cache, history and the current view are cleared so each opening starts from a freshly
        // loaded page.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearView();

        Bundle globalFavouriteViewBundle = getIntent().getExtras();

        url = globalFavouriteViewBundle.getString("url");
        prodInfoId = globalFavouriteViewBundle.getString("productInfoId");
        // getInt yields 0 when orderIndex is absent, so the first DISPLAYGROUP is used; an index
        // past the last constant throws.
        mGroup = GlobalFavourite.DISPLAYGROUP.values()[globalFavouriteViewBundle.getInt("orderIndex")];


        // Catalogue and spread ids are added to the stats parameters only when both keys are
        // present and the spread id is not null; otherwise the shorter overload is used.
        if (globalFavouriteViewBundle.containsKey("catalogueId") && globalFavouriteViewBundle.containsKey("spreadId") && globalFavouriteViewBundle.getString("spreadId") != null) {
            url = ClientSettings.getStatsHandler().validateStatsQueryParam(url, globalFavouriteViewBundle.getInt("catalogueId"), globalFavouriteViewBundle.getString("spreadId"));
        } else {
            url = ClientSettings.getStatsHandler().validateStatsQueryParam(url);
        }
        // Large tablets always send portrait because they show the fixed-size popup; other devices
        // send their current orientation, e.g. a phone held sideways appends
        // "&orientation=landscape".
        url += "&orientation=" + (SystemUtils.isLargeTablet() ? "portrait" : getOrientation() == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
        gfController = new GlobalFavourite(mContext,
                GlobalFavourite.PRODUCT, mGroup, prodInfoId, "");
        Logger.log("Extended Url : " + url + "    " + GlobalFavourite.isFavourited(prodInfoId) + "  " + prodInfoId);
        mWebView.setInitialScale(100);
        // A product already in favourites starts with overlay index 2 selected, otherwise with -1,
        // meaning no selection; onBackPressed reads this index back.
        buildOverlay(GlobalFavourite.isFavourited(prodInfoId) ? 2 : -1);

        mWebView.loadUrl(validateUrl(url));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only when no overlay action is selected (-1) is bookmarkProduts called; finish follows
        // in every case.
        if (getOverlayActionBar().getSelectedIndex() == -1) {
            getGlobalFavouriteController().bookmarkProduts();
        }
        finish();
    }

    public void buildOverlay(int selectedIndex) {
        // The previous overlay is emptied and detached first, so rebuilding on rotation never
        // stacks two overlays in the layout.
        if (overlayMenu != null) {
            overlayMenu.removeAllActions();
            webViewlayout.removeView(overlayMenu);
        }
        overlayMenu = new OverlayActionBar(mContext, null);
        createActionbar = new RPCOverlayActionBar(mContext, overlayMenu, selectedIndex, RPCOverlayActionBar.OVERLAYVIEW.GLOBAL);
        createActionbar.createActions(mContext, 1);
        overlayMenu.setActionContainerOrientaion(LinearLayout.HORIZONTAL);
        // overlayMenu must already be assigned, because the layout helper sets its padding before
        // returning the params.
        webViewlayout.addView(overlayMenu, setSocialMediaparamsHorizontal());
        // The share controller is attached only when the pager exists and has sharing enabled.
        if (FreeScrollView.pager != null && FreeScrollView.getPager().isShareEnabled()) {
            new RPCOverlayActionController(mContext, createActionbar);
        }
        overlayMenu.setBackgroundImage(false);
        overlayMenu.setBackgroundColor(Color.TRANSPARENT);

    }

    public GlobalFavourite getGlobalFavouriteController() {

        return gfController;
    }

    public RPCOverlayActionBar getOverlayActionBar() {
        return createActionbar;
    }

    public class MyCustomWebViewClient extends WebViewClient {

        boolean timeout = true;

        @Override
        public void onPageFinished(WebView webView, String url) {
            Logger
                    .log(":onPageFinished: "
                            +
                            url);
            // The loading animation is hidden on every finished page.
            loading
                    .setVisibility(View.GONE);
            timeout = false;

            Logger
                    .log("PTV : onPageFinished - "
                            +
                            url);
            // The overlay is shown only when the second part of the fragment contains "End"
            if (url.contains("#")) {
                // Worked example: ".../p#abc,End" splits into "abc,End", whose part after the
                // comma contains "End", so the overlay shows; "#abc,Start" hides it; a URL without
                // "#" or without a comma after it leaves the visibility as it was.
                String[] productId = url.split("#");

                if (productId.length > 1 && productId[1] != null && !productId[1]
                        .equalsIgnoreCase("") && productId[1]
                        .contains(",")) {
                    if (productId[1]
                            .split(",")[1]
                            .contains("End")) {
                        isOverlayVisible = true;
                        overlayMenu
                                .setVisibility(View.VISIBLE);
                    } else {
                        isOverlayVisible = false;
                        overlayMenu
                                .setVisibility(View.GONE);
                    }

                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        Logger.error("Error", e);
                    }

                }
            };
            Thread mythread = new Thread(runnable);
            mythread.start();
        }

        /**
         * Returning true for every URL keeps the WebView from navigating on its own: links
         * containing the retailer host are tracked and opened in ExternalWebView, and all others
         * are ignored.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.log("shouldOverrideUrlLoading: " + url);

            if (url.contains("retailer.example")) {
                Bundle bundleUrl = new Bundle();
                bundleUrl.putString("url", url);
                StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
                String trackingQuery = "a1:" + SettingsInitializer.currentMarketCode.toLowerCase()
                        + "|a2:dpp|a3:" + ViewManager.getOmnitureTrackingCode()
                        + "|a4:prodView|a5:android"
                        + (FreeScrollView.pager == null ? "" : "|a7:" + FreeScrollView.pager.currentCell.pageNo)
                        + "|a8:" + SetterGetter.getProductId();
                ClientSettings.getStatsHandler().trackProductMoreInfo(url);
                // The intent is built from the application context and carries only the clicked
                // URL under the "url" key.
                Intent externalHotspot = new Intent(
                        GlobalFavouriteView.this
                                .getApplicationContext(),
                        ExternalWebView.class);
                externalHotspot
                        .putExtras(bundleUrl);
                GlobalFavouriteView.this
                        .startActivity(externalHotspot);
            }
            return true;
        }

    }

    /**
     * Builds the ADDON action bar with a white background and no shadow, then hides its title text
     * and image so only the actions remain.
     */
    private void setWebActionBar(Context mContext) {
        setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
        buildActionBar(mContext, false, true);
        actionBar = getRPCActionBar();
        setActionBarPadding();
        actionBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        actionBar.setShadowVisibility(View.GONE);
        actionBarText = ((TextView) actionBar.findViewById(R.id.actionbar_title));
        actionBarImag = (ImageView) actionBar.findViewById(R.id.actionbar_titleImage);
        actionBarImag.setVisibility(View.GONE);
        actionBarText.setVisibility(View.GONE);
    }

    /**
     * Portrait pads the action bar by 8 dp and landscape by 4 dp, as the other screens do.
     */
    private void setActionBarPadding() {
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setActionBarStyles(
                    8);
        } else {
            actionBar.setActionBarStyles(4);
        }
    }

    /**
     * Positions the overlay by padding overlayMenu; the returned params are plain wrap_content.
     */
    private RelativeLayout.LayoutParams setSocialMediaparamsHorizontal() {
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (SystemUtils.isLargeTablet()) {
            if (Configuration.ORIENTATION_LANDSCAPE == BaseApp.getOrientation()) {
                // Large tablet in landscape with a 1200 by 960 popup: left padding 624 and top
                // 864, putting the overlay near the bottom of the popup, just right of centre.
                overlayMenu.setPadding((int) (width * 0.52), (int) (height * 0.9),
                        0, 0);
            } else if (Configuration.ORIENTATION_PORTRAIT == BaseApp.getOrientation()) {
                overlayMenu.setPadding((int) (width * .5), (int) (height * 0.9),
                        0, 0);
            }
        } else {
            // In right-to-left layouts the menu container is aligned to the right and the side
            // padding is mirrored below.
            if (ViewManager.isRtl) {
                Utils.setAlignParentRight(overlayMenu.getMenuContainer());

            }
            if (Configuration.ORIENTATION_LANDSCAPE == BaseApp.getOrientation()) {
                // Phone in landscape on a 1280 by 720 screen: left-to-right gives left 576 and top
                // 540; right-to-left gives left 0, right 448 and the same top.
                overlayMenu.setPadding(
                        ViewManager.isRtl ? 0 : ((int) (ViewManager
                                .getScreenWidth(mContext) * .45)),
                        (int) ((ViewManager.getScreenHeight(mContext) * .75)),
                        ViewManager.isRtl ? (int) (ViewManager.getScreenWidth(mContext) * .35)
                                : 0, 0);
            } else if (Configuration.ORIENTATION_PORTRAIT == BaseApp.getOrientation()) {
                Logger.log("GlobalFavourite "
                        + ViewManager.getScreenHeight());

                // In portrait the overlay sits at 80% of the width and 35% of the height, e.g.
                // left 576 and top 448 on a 720 by 1280 screen.
                if (ViewManager.getScreenHeight() > 1000) {
                    overlayMenu.setPadding(
                            (int) (ViewManager.getScreenWidth(mContext) * .8),
                            (int) ((ViewManager.getScreenHeight(mContext) * .35)),
                            0, 0);
                } else {
                    overlayMenu.setPadding(
                            (int) (ViewManager.getScreenWidth(mContext) * .8),
                            (int) ((ViewManager.getScreenHeight(mContext) * .35)),
                            0, 0);
                }
            }
        }
        return overlayParams;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The overlay is rebuilt because its padding depends on orientation; the current selection
        // is passed along so a selected action stays selected.
        buildOverlay(createActionbar.getSelectedIndex());

        // Calls the page's setOrientation function, e.g. javascript:setOrientation('landscape'),
        // so the content can relayout without loading a new page.
        String javascriptmethod = "javascript:setOrientation('"
                + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait"
                : "landscape") + "')";
        mWebView.loadUrl(javascriptmethod);
        Logger.log("GlobalFavo onCon " + isOverlayVisible);
        // Reapplies the visibility last chosen by onPageFinished to the newly built overlay.
        if (isOverlayVisible) {
            overlayMenu.setVisibility(View.VISIBLE);
        } else {
            overlayMenu
                    .setVisibility(View.GONE);
        }
    }

    class Starter implements Runnable {
        public void run() {
            animation.start();
        }
    }

    public String validateUrl(String url) {
        String validateURL = url;
        // PDFs are shown through the Google Docs viewer
        if (validateURL.contains(".pdf")) {
            if (!Utils.getDomainName(validateURL).contains(
                    "docs.google.com")) {
                validateURL = "http://docs.google.com/gview?embedded=true&url="
                        + Uri.encode(validateURL);
            }
        }

        return validateURL;
    }

    @Override
    protected void onDestroy() {
        // Loading a blank page stops the current page before the WebView reference is dropped.
        mWebView.loadUrl("about:blank");
        mWebView = null;
        // Cleared only if it still points at this activity, so a newer instance that has already
        // set it keeps its context.
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }
}
