/*
 * Runs the catalogue reading screen: a CataloguePager shows the pages of the catalogue whose id
 * arrives in the launching intent, together with an action bar, a share and bookmark overlay, a
 * product tray footer, a slider and a thumbnail that opens extended gallery content. When a screen
 * settles, the touch listener syncs the shared Pager, rebuilds the overlay and chapter title,
 * records a back-history entry and tracks a page view, while the scroll callbacks hide the add-ons
 * in between. Most views and the Pager sit in static fields so static helpers and other classes
 * can reach them; onCreate fills them and onDestroy with clearObjects releases them. Rotation is
 * handled in place by remapping the screen index between the portrait and landscape numbering. The
 * Facebook like button, the survey prompt and a Pager copy serialized to a file hang off the same
 * state.
 */
package com.selravik.catalogue.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.ec.rpc.components.Slider;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.Home;
import com.ec.rpc.controller.Pager;
import com.ec.rpc.controller.addons.ActionOverlayController;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.addons.ProductTrayController;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.ec.rpc.core.view.AddonContainerView;
import com.ec.rpc.core.view.CatalogueAdapter;
import com.ec.rpc.core.view.CataloguePager;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;
import com.ec.rpc.widget.RPCImageView;
import com.selravik.catalogue.android.extend.GalleryWrapperActivity;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;
import com.zenlero.fbgraphutils.FBGraphUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Serves as its own page change listener, for scroll and settle events, and as its own click
 * listener for the product tray button, the mask, the hidden top bar, the extended image and both
 * pager arrows; onClick dispatches them all by view id. Static fields outlive a single instance,
 * so a second instance overwrites the first one's views, id and context.
 */
public class FreeScrollView extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Looked up again from the action bar on every setActionBarTitle call, because buildActionBar
     * can replace the bar's views.
     */
    public static AutoResizeTextView chapterText;

    public LinearLayout itemRootView;

    public LinearLayout chapterTextLayout;

    /**
     * The most recent thumbnail loader started by setOverlayMenu; onPageScrollStateChanged cancels
     * it when a page starts settling, so a late bitmap from the old page is not shown on the new
     * one.
     */
    BackgroundTask backgroundTask;

    public static ImageView actionbarTOCRTL;

    /**
     * Filled lazily by getPager and set back to null by onDestroy and clearObjects, so the next
     * getPager call after a destroy resolves a Pager again instead of reusing the old one.
     */
    public static Pager pager;

    public static ActionBar actionBar;

    public static ImageView actionbarTOC;

    public static AddonContainerView header;

    /**
     * Catalogue id read from the intent extra "id" in onCreate; Bundle.getInt returns 0 when the
     * extra is missing. Static code, the background task and the serialized Pager file path all
     * read it.
     */
    public static int id;

    public FrameLayout catalogueFrame;

    /**
     * The running instance, set right after super.onCreate and cleared on destroy; getPager,
     * setDownloadProgress and checkAndAlertExGalleryAvailability cast it to BaseFragmentActivity,
     * so they depend on it being set.
     */
    public static Context mContext;

    public static TextView downloadInitProgressText;

    public static CataloguePager mViewPager;

    public static Hotspots hotspots;

    public static AddonContainerView footer;

    public static OverlayActionBar overlayMenu;

    public static RelativeLayout actionlayout;

    public static Button productTrayButton;

    public static RelativeLayout sliderlayout;

    /**
     * Created near the end of onCreate, so callbacks that arrive earlier find it null; every use
     * in this class checks for that first.
     */
    public static Slider slider = null;

    FrameLayout hotspotLayout;

    ImageView searchIcon;

    /**
     * 0 means open at the Pager's current position; any other value is a navigation id that
     * onCreate converts to a screen with getScreenPositionByNavigationId.
     */
    int startCellId = 0;

    LinearLayout searchbarOuterLayout;

    public static RelativeLayout topbarHidden;

    public static ImageView masking;

    /**
     * Recorded when the landscape or tablet title is tapped, just before TOCActivity is started.
     */
    public static int selectedChapterId = 0;

    RPCImageView extendedImage;

    public static LinearLayout extendedLayout;

    public TextView extendedText;

    RPCImageView extendedTypeIcon;

    FrameLayout extendedImageLayout;

    /**
     * Switches the product tray button between starting ProductTrayActivity and finishing it;
     * onClick sets it back to false when it finishes the open activity.
     */
    public static Boolean isProductTrayActivityOpen = false;

    /**
     * Set to true by productCountCheck when the current cell has a tray; onClick requires it
     * before starting the tray activity.
     */
    public static Boolean isProductTrayAvailable = false;

    public static Toast shakerToast;

    public static ProductTrayController ptController;

    ImageView facebookIcon;

    RelativeLayout facebookLayout;

    TextView facebookText;

    ProgressBar facebookProgress;

    /**
     * Logged by likeUrl straight after the like request is sent.
     */
    public static String facebookLikeErr = "";

    /**
     * True while a page like request is in flight: likeUrl sets it, both Object-taking enable and
     * disable methods clear it, and doFacebookLikeClickable keeps the button disabled while it
     * holds.
     */
    public static boolean isPageLike = false;

    public static boolean isProductLike = false;

    /**
     * Cleared on every page selection.
     */
    public static String tempSpreadId = "";

    public static String lastUsedSpreadId = "";

    /**
     * Back history for breadCrumBack; each entry is the orientation digit followed by the screen
     * position, so portrait (1) at position 5 is stored as "15" and landscape (2) at position 3 as
     * "23". A new list is made in each onCreate.
     */
    public static ArrayList<String> backPositions;

    public static ImageView pagerLeftArrow;

    public static ImageView pagerRightArrow;

    FBGraphUtils fbGraphUtils;

    /**
     * Text flag "true" or "false". onPageSelected sets it to "true" and the screen switch listener
     * sets it to "false" once it tracks a page view, so one selection is counted once.
     */
    String screenSwitched = "true";

    /**
     * onConfigurationChanged sets this to "true" and the next onPageScrolled sets it back to
     * "false"; the screen switch listener reads it to tell a rotation from a real move.
     */
    String isOrientationChanged = "false"; // to check screen switching is
    // caused by turning the device.

    Handler mConfigChangeHandler = new Handler(Looper.getMainLooper());

    /**
     * Called by CataloguePager when a screen is reached by touch; it is the one place that moves
     * the Pager to the new screen and rebuilds everything that depends on the current cell.
     */
    private final CataloguePager.onScreenSwitchListenerTouch onScreenSwitchListenerTouch = new CataloguePager.onScreenSwitchListenerTouch() {

        @Override
        public void onScreenSwitched(int screen) {
            Logger.log("Pager : onScreenSwitchListenerTouch to - " + screen + "-" + pager.currentCell.pageNo);
            // Done first because every following step reads getPager().currentCell and
            // currentPosition, which must already describe the new screen.
            pager.setCurrentPage(screen);
            setOverlayMenu(screen);
            setActionBar();
            setActionBarTitle();
            // slider
            try {
                // Any slider failure is swallowed so the history, tracking and header steps below
                // still run.
                if (slider != null) {
                    Slider.setSeekbarPosition(getPager()
                            .getCellPositionById(getPager().currentCell.id));
                }
            } catch (Exception e) {
            }

            // An entry is added only when it differs from the last one, so repeated callbacks for
            // the same screen do not stack duplicates; for example, with "23" on top, landing on
            // landscape position 3 again adds nothing.
            if (backPositions != null) {
                if (!backPositions.isEmpty()) {
                    if (!(backPositions.get(backPositions.size() - 1)
                            .equals(String.valueOf(getOrientation())
                                    + String.valueOf(getPager().currentPosition)))) {
                        backPositions.add(String.valueOf(getOrientation())
                                + String.valueOf(getPager().currentPosition));
                    }
                } else {
                    backPositions.add(String.valueOf(getOrientation())
                            + String.valueOf(getPager().currentPosition));
                }
            }

            // A page view is tracked when the selection is fresh, or when the move did not come
            // from scrolling and was not a rotation, and a rotation counts only if pageViewBy is
            // not NONE. Resetting pageViewBy to NONE and screenSwitched to "false" afterwards
            // keeps the same screen from being counted again.
            if (pager != null && pager.currentCell != null
                    && (screenSwitched.equalsIgnoreCase("true")
                    || ((ClientSettings.pageViewBy != ClientSettings.pageViewType.VIEW_BY_SCROLL)
                    && !isOrientationChanged.equalsIgnoreCase("true")))
                    && ((!isOrientationChanged.equalsIgnoreCase("true")
                    || ClientSettings.pageViewBy != ClientSettings.pageViewType.NONE))) {
                StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
                ClientSettings.getStatsHandler().trackViewPage(
                        getPager().catalogueName, getPager().currentCell.pageNo);
                ClientSettings.pageViewBy = ClientSettings.pageViewType.NONE;
                // The previous page view is stored as "[?]>" followed by the page number, for
                // example "[?]>12".
                StatsTrackType.setPreviousPageView("[?]>"
                        + getPager().currentCell.pageNo);
                screenSwitched = "false";
            }

            // Only the first screen brings the header back and refreshes the product tray footer.
            if (screen == 0) {
                if (header != null)
                    header.translateVisibility(View.VISIBLE);
                productCountCheck();
            }
        }

        @Override
        public void onTouchDown(int screen) {
        }
    };

    // Rebuilds the catalogue view for the current orientation on the UI thread.
    private Runnable mChangeOrientationTask = new Runnable() {

        @Override
        public void run() {
            // Posted to the UI thread so the view work below runs correctly even if the task is
            // started from another thread; it repeats the rebuild steps of onConfigurationChanged
            // without setting the rotation flag.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loadCatalogue(getOrientation(), true);

                    if (actionBar != null) {
                        actionBar.removeAllActions();
                    }
                    refreshActionBar(true);
                    setActionBar();
                    buildActionBar();

                    // Element 0 of hasProductTrayForCellId's result, compared as text with "true",
                    // tells whether the current cell has a product tray; the header and footer
                    // bounds are reset only then.
                    if (ptController != null && getPager() != null && ptController
                            .hasProductTrayForCellId(
                                    getPager().currentCell.id)[0].toString().equals(
                            "true")) {
                        setHeaderFooterBounds();
                    }
                    if (slider != null) {
                        slider.hideMask();
                        slider.resetPosition();
                    }
                }
            });
        }
    };

    /**
     * Element 0 of the tray lookup decides the branch and element 1 is shown in the button as the
     * item count. With a tray the footer is shown, slides between (0,0) and (0,70) and the button
     * is enabled; without one the footer is hidden with a zero slide. Returns true only in the
     * tray case, and onClick uses that as its gate. footer and productTrayButton must already be
     * set, which onResume checks for footer.
     */
    public boolean productCountCheck() {
        boolean val = false;
        if (ptController != null && pager != null && pager.currentCell != null &&
                ptController.hasProductTrayForCellId(
                        getPager().currentCell.id)[0].toString().equals(
                        "true")) {
            footer.translateVisibility(View.VISIBLE);
            footer.setTranslateStartPoint(0, 0);
            footer.setTranslateEndPoint(0, 70);
            // The label is the dictionary word followed by two spaces and the count in brackets,
            // for example the word plus "  (3)".
            productTrayButton.setText(Dictionary
                    .getWord("LABEL_OPEN_PRODUCTTRAY")
                    + "  ("
                    + ptController.hasProductTrayForCellId(
                    getPager().currentCell.id)[1].toString()
                    + ")");
            isProductTrayAvailable = true;
            productTrayButton.setEnabled(true);
            productTrayButton.setClickable(true);
            productTrayButton.setTextColor(Color.WHITE);
            ptController.setTrayIconWhite();
            val = true;

        } else {
            footer.translateVisibility(View.GONE);
            footer.setTranslateStartPoint(0, 0);
            footer.setTranslateEndPoint(0, 0);
        }
        return val;
    }

    /**
     * Actions are cleared first so repeated calls from onCreate, onResume and rotation do not
     * stack them. Portrait pads the bar by 8 dp, other orientations by 4 dp. Search and title
     * are added only when the pager enables them, so getPager must not return null here.
     */
    private void buildActionBar() {
        if (actionBar != null) {
            actionBar.removeAllActions();
        }

        setActionListIndex(RPCActionSettings.ActionGroup.CATALOGUE);

        // The base class builds a fresh action bar here, so the field is fetched again on the next
        // line instead of reusing the old reference.
        buildActionBar(mContext, true,
                true);

        actionBar = getRPCActionBar();
        actionBar.setShadowVisibility(View.GONE);
        ImageButton tabletMail = null;
        if (SystemUtils.isTablet()) {
            tabletMail = (ImageButton) actionBar.findViewById(R.id.actionbar_item);
        }

        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setActionBarStyles(8);
        } else {
            actionBar.setActionBarStyles(4);
        }
        actionBar.setBackgroundColor(Color.WHITE);
        // getPager is called without a null check, so a Pager that could not be resolved ends the
        // build here with an exception.
        if (getPager().isSearchEnabled()) {
            setActionBarSearch(Dictionary.getWord("LABEL_SEARCH"));
        }
        if (getPager().isTOCEnabled()) {
            setActionBarTitle();
        }
    }

    /**
     * Phones get the mobile search icon and an 8 dp margin on the leading side, which is the right
     * side when pager.isRtl is set and the left side otherwise; tablets choose between the RTL and
     * LTR search drawables.
     */
    private void setActionBarSearch(String text) {
        actionBar = getRPCActionBar();
        searchbarOuterLayout = (LinearLayout) actionBar
                .findViewById(R.id.searchbar_outer_layout);
        // Found through the activity's own view tree, not through the action bar like the layout
        // above.
        searchIcon = (ImageView) findViewById(R.id.search_image);
        if (SystemUtils.isTablet() || SystemUtils.isLargeTablet()) {
            searchIcon
                    .setImageResource(ViewManager.isRtl ? R.drawable.search_bg_rtl
                            : R.drawable.search_bg);
        } else {
            searchIcon.setImageResource(R.drawable.actionbar_search_mobile);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) searchbarOuterLayout
                    .getLayoutParams();
            int margin = Math.round(UIUtils.toPix(8, mContext));
            param.gravity = Gravity.CENTER_VERTICAL;
            param.gravity = Gravity.CENTER;
            param.setMargins(
                    pager.isRtl ? 0 : margin,
                    0, pager.isRtl ? margin : 0, 0);
            searchbarOuterLayout.setLayoutParams(param);

        }
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Phones show the active icon on tap; onResume puts the normal icon back when the
                // user returns from search.
                if (!SystemUtils.isTablet()) {
                    searchIcon
                            .setImageResource(R.drawable.actionbar_search_mobile_active);
                }
                // While the survey dialog is open, no screen is started; the chapter title,
                // gallery and like handlers check the same flag.
                if (!FeedBack.isSurveyAlertOpen) {
                    Intent searchIntent = new Intent(mContext,
                            SearchActivity.class);
                    startActivity(searchIntent);
                }
            }
        });
    }

    /**
     * The chapter name is read once, before any view lookup, and is captured by the posted task
     * below. Tablets and landscape phones get a title area sized to screen width divided by 3.5
     * for low-density phones (density 1 or less) or tablets in portrait, otherwise by 3; a 1280 px
     * wide screen with factor 3 gives 426 px. Portrait phones use a background drawable in place
     * of the arrow.
     */
    private void setActionBarTitle() {

        String chapterName = getChapterName();

        actionBar = getRPCActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundColor(Color.WHITE);

            itemRootView = (LinearLayout) actionBar
                    .findViewById(R.id.item_root_view);
            chapterText = (AutoResizeTextView) actionBar
                    .findViewById(R.id.actionbar_title);
            actionbarTOC = (ImageView) actionBar
                    .findViewById(R.id.actionbar_titleImage);
            actionbarTOCRTL = (ImageView) actionBar
                    .findViewById(R.id.actionbar_titleImage_rtl);
            chapterTextLayout = (LinearLayout) actionBar
                    .findViewById(R.id.actionbar_title_view);
            if (chapterText != null) {
                if (SystemUtils.isTablet()
                        || BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

                    LinearLayout.LayoutParams viewParam = (LinearLayout.LayoutParams) chapterTextLayout
                            .getLayoutParams();

                    float factor = ((SystemUtils.getDensity() <= 1f && !SystemUtils
                            .isTablet()) || (SystemUtils.isTablet() && BaseApp
                            .getOrientation() == Configuration.ORIENTATION_PORTRAIT)) ? 3.5f
                            : 3f;

                    int chapterTextViewWidth = (int) (ViewManager
                            .getScreenWidth(mContext) / factor);

                    viewParam.width = chapterTextViewWidth;
                    chapterTextLayout.setLayoutParams(viewParam);

                    // Text and arrow are applied in a task queued on the title layout, after the
                    // width change above has been requested, so AutoResizeTextView fits the name
                    // to the new width.
                    chapterTextLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            chapterText.setVisibility(View.VISIBLE);
                            chapterText.setTextAuto(chapterName);
                            // Exactly one arrow is shown, the RTL one when ViewManager.isRtl is
                            // set and the LTR one otherwise; a missing view is skipped.
                            if (ViewManager.isRtl) {
                                if (actionbarTOCRTL != null) {
                                    actionbarTOCRTL
                                            .setImageResource(R.drawable.actionbar_tocarrow_rtl);
                                    actionbarTOCRTL
                                            .setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (actionbarTOC != null) {
                                    actionbarTOC
                                            .setImageResource(R.drawable.actionbar_tocarrow);
                                    actionbarTOC.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                    chapterText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (!FeedBack.isSurveyAlertOpen) {
                                // The current chapter id is stored before the TOC opens and is
                                // also passed as an extra, with the chapter name and the flag that
                                // the caller is the catalogue.
                                selectedChapterId = getPager().currentCell.chapterId;
                                Intent tocIntent = new Intent(
                                        FreeScrollView.this,
                                        TOCActivity.class);
                                tocIntent.putExtra("chapterName", getChapterName());
                                tocIntent.putExtra("chapterId",
                                        pager.currentCell.chapterId);
                                tocIntent.putExtra("isFromCatalogue", true);
                                startActivity(tocIntent);
                            }
                        }
                    });
                } else {
                    // Portrait phones start TOCActivity with no extras; the active background is
                    // shown on tap, and only on non-tablet devices.
                    chapterText.setVisibility(View.VISIBLE);
                    chapterText.setBackgroundResource(R.drawable.actionbar_toc);
                    actionbarTOC.setVisibility(View.GONE);
                    chapterText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            if (!SystemUtils.isTablet()) {
                                chapterText
                                        .setBackgroundResource(R.drawable.actionbar_toc_active);
                            }
                            if (!FeedBack.isSurveyAlertOpen) {
                                Intent tocIntent = new Intent(
                                        FreeScrollView.this,
                                        TOCActivity.class);
                                startActivity(tocIntent);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Resolves the Pager once and then hands back the cached instance. It prefers the Pager held
     * by the catalogue controller of the activity in mContext and otherwise builds a new Pager
     * from the static id. Any exception, such as mContext not being a BaseFragmentActivity, is
     * logged and the current value, which may be null, is returned.
     */
    public static Pager getPager() {
        try {
            if (pager == null) {
                if (mContext != null
                        && ((BaseFragmentActivity) mContext).getCatalogueController() != null
                        && ((BaseFragmentActivity) mContext).getCatalogueController().getPager() != null) {
                    pager = ((BaseFragmentActivity) mContext).getCatalogueController().getPager();
                } else {
                    pager = new Pager(id);
                }
            }
        } catch (Exception e) {
            Logger.log("Pager value is empty");
        }
        return pager;
    }

    /**
     * The Pager is cleared both here and in the catalogue controller, so neither path returns a
     * Pager from the destroyed screen. clearObjects then empties the pager cache and the rest of
     * the static views, and mContext is cleared so static helpers stop using this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApp.setCatalogueViewActive(false);
        Logger.log("Destroy CatalogueView");
        downloadInitProgressText = null;
        hotspots = null;
        pager = null;
        getCatalogueController().pager = null;
        clearObjects();
        mContext = null;
        fbGraphUtils.onDestroy();
        System.gc();
    }

    /**
     * Every click target registered in onCreate, and the extended image, is handled here by view
     * id; ids with no case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.prodcut_try_btn:
                // The tray opens only when the device is online and the current cell has a tray; a
                // second tap while the tray activity is open finishes it instead. With no tray the
                // footer is hidden, and with a tray but no network an alert is shown.
                // productCountCheck also refreshes the footer and button each time it is called
                // here.
                if (SystemUtils.isNetworkConected() && productCountCheck()) {
                    if (isProductTrayActivityOpen == false && isProductTrayAvailable) {
                        Intent productIntent = new Intent(getApplicationContext(),
                                ProductTrayActivity.class);
                        productIntent.putExtra("catalogueId", id);
                        productIntent.putExtra("isFromVAF", false);
                        startActivity(productIntent);
                    } else {
                        if (isProductTrayActivityOpen) {
                            ProductTrayActivity.productActivity.finish();
                            isProductTrayActivityOpen = false;
                        }
                    }
                } else if (!productCountCheck()) {
                    footer.translateVisibility(View.GONE);
                } else {
                    ViewManager.alertproductNoNetwork(mContext);
                }
                break;

            case R.id.extended_image:
                // The tag is the ExtendedContentObj that setOverlayMenu stored on this view for
                // the current cell.
                Hotspots.ExtendedContentObj tagObj = (Hotspots.ExtendedContentObj) v.getTag();
                // Offline use is allowed only when the gallery config is already on disk; after
                // that the availability check can still refuse on low-memory devices while a
                // download is running.
                if (!SystemUtils.isNetworkConected()
                        && !isGalleryConfigExist(tagObj.hotspotId,
                        tagObj.thumbnailURL)) {
                    ViewManager.alertNoNetwork(mContext);
                } else if (checkAndAlertExGalleryAvailability(GalleryHotspots.ExGalleryRestictions.AllowWhileStreaming)) {
                    if (!FeedBack.isSurveyAlertOpen) {
                        try {
                            if (isGalleryConfigExist(tagObj.hotspotId,
                                    tagObj.thumbnailURL)) {


                                // The bundle carries catalogue, hotspot, spread and content type,
                                // plus width and height when screenType contains "popup", and asks
                                // the gallery to log statistics.
                                if (tagObj != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("catalogueId", pager.catalougeId);
                                    bundle.putInt("hotspotId", tagObj.hotspotId);
                                    bundle.putString("spreadId", tagObj.spreadid);
                                    bundle.putString("contentType", tagObj.contentType);
                                    if (tagObj.screenType.contains("popup")) {
                                        bundle.putString("screenType", "popup");
                                        bundle.putString("screenWidth", tagObj.screenWidth);
                                        bundle.putString("screenHeight", tagObj.screenHeight);
                                    }
                                    bundle.putBoolean("log_stats", true);
                                    Intent extendedGallery = new Intent(mContext,
                                            GalleryWrapperActivity.class).putExtras(bundle);
                                    startActivity(extendedGallery);
                                }
                            } else {
                                // Without a local config the user is asked to wait instead of
                                // opening the gallery.
                                Toast.makeText(mContext,
                                        Dictionary.getWord("LABEL_TWITTER_WAIT") + "...",
                                        1000).show();
                                String imgConfigPath = FileManager
                                        .getExtendedHotspotImagePath(getPager().catalougeId, tagObj.hotspotId,
                                                SettingsInitializer.getGalleryImageConfigByDeviceType() + ".zip");
                                File configFile = new File(imgConfigPath);
                                configFile.exists();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                break;

            // Tapping the mask hides it, brings the add-ons back, hides the slider thumbnail and
            // moves the seekbar to the current cell; onResume triggers this same path with
            // performClick.
            case R.id.masking:
                masking.setVisibility(View.GONE);
                ViewManager.hideAddons(false);
                if (slider != null) {
                    slider.hideMask();
                    slider.thumbViewObj.setVisibility(View.GONE);
                    Slider.setSeekbarPosition(pager
                            .getCellPositionById(pager.currentCell.id));
                }
                break;

            case R.id.topbar_hidden:
                // The header is brought back only when it is gone, with a top-down slide
                // animation.
                if (header.getVisibility() == View.GONE) {
                    if (actionBar != null)
                        actionBar.setVisibility(View.VISIBLE);
                    if (header != null) {
                        header.translateVisibility(View.VISIBLE);
                        header.startAnimation(ECAnimation
                                .slideAnimation("top_down"));
                    }
                }
                break;

            case R.id.pager_left_arrow:
                // Moves one screen and stops at the ends: the left arrow does nothing at position
                // 0 and the right arrow does nothing on the adapter's last item.
                if (pager.currentPosition != 0)
                    mViewPager.setCurrentScreen(pager.currentPosition - 1, true, true);
                break;

            case R.id.pager_right_arrow:
                if (pager.currentPosition != mViewPager.getAdapter().getCount() - 1)
                    mViewPager.setCurrentScreen(pager.currentPosition + 1, true, true);
                break;

            default:
                break;
        }
    }

    /**
     * The local config path is built from the thumbnail URL: protocol and host are cut off along
     * with the leading slash, so a URL whose path is /a/b/ yields a/b/, and "config.js" is
     * appended to the hotspot image path for that remainder. Returns true only when that file
     * exists; a malformed or null URL makes the catch return false.
     */
    public boolean isGalleryConfigExist(int hotspotId, String url) {
        boolean configExists = true;
        try {
            URL thumbImage = new URL(url);
            String extUrlStr = thumbImage.getProtocol() + "://"
                    + thumbImage.getHost();
            String assertPath = url.replace(extUrlStr, "").substring(1);
            String imgConfigPath = FileManager.getExtendedHotspotImagePath(
                    getPager().catalougeId, hotspotId, assertPath
            )
                    + "config.js";
            File configFile = new File(imgConfigPath);
            if (!configFile.exists()) {


                configExists = false;
            }
        } catch (Exception e) {
            Logger.log("Error ", e);
            configExists = false;
        }
        return configExists;
    }

    /**
     * Sets the header to slide from (0,0) to (0,-200) and the footer from (0,0) to (0,70), the
     * footer bounds being the same ones productCountCheck uses when a tray exists.
     */
    void setHeaderFooterBounds() {
        header.setTranslateStartPoint(0, 0);
        header.setTranslateEndPoint(0, -200);
        footer.setTranslateStartPoint(0, 0);
        footer.setTranslateEndPoint(0, 70);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Set before the rebuild so the screen switch listener, fired by the repositioning in
        // loadCatalogue, does not count the rotation as a new page view.
        isOrientationChanged = "true";
        onConfigViewChanged();

        // getOrientation already returns the new orientation here, so the screen index is remapped
        // into its numbering.
        loadCatalogue(getOrientation(), true);

        if (actionBar != null) {
            actionBar.removeAllActions();
        }
        refreshActionBar(true);
        setActionBar();
        // Actions are cleared and rebuilt for the new orientation, since buildActionBar sizes the
        // bar differently in portrait and landscape.
        buildActionBar();

        if (ptController != null && getPager() != null && ptController
                .hasProductTrayForCellId(
                        getPager().currentCell.id)[0].toString().equals(
                "true")) {
            setHeaderFooterBounds();
        }
        if (slider != null) {
            slider.hideMask();
            slider.resetPosition();
        }
    }

    /**
     * Clears orientation-dependent chrome before the rebuild: header and footer are hidden without
     * animation when not on the first screen, centre actions, the quick action popup and overlay
     * actions are removed, and the overlay returns through buildOverlayMenu when the next screen
     * switch arrives.
     */
    private void onConfigViewChanged() {
        if (getPager().currentPosition != 0) {
            if (header != null && header.getVisibility() == View.VISIBLE)
                header.translateVisibility(View.GONE, false);
            if (footer != null && footer.getVisibility() == View.VISIBLE)
                footer.translateVisibility(View.GONE, false);
        }

        if (actionBar != null) {
            actionBar.removeAllCenterActions();
        }

        if (mQuickActionBar != null && mQuickActionBar.isShowing()) {
            mQuickActionBar.dismiss();
        }

        if (overlayMenu != null) {
            overlayMenu.removeAllActions();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate; an intent without extras makes getExtras return
        // null and onCreate fail on the next line.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getInt("id");
        startCellId = bundle.getInt("startCellId");
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, before getPager runs, because getPager casts mContext to
        // reach the catalogue controller.
        mContext = FreeScrollView.this;
        overridePendingTransition(0, 0);

        setContentView(R.layout.grid);

        BaseApp.setCatalogueViewActive(true);

        fbGraphUtils = new FBGraphUtils(this, getString(R.string.app_id));
        fbGraphUtils.onCreate(savedInstanceState);

        SetterGetter.setActivityIsDashboard(false);

        backPositions = new ArrayList<String>();
        header = (AddonContainerView) findViewById(R.id.header_container);
        header.setVisibility(View.VISIBLE);
        actionlayout = (RelativeLayout) findViewById(R.id.action_tool);
        sliderlayout = (RelativeLayout) findViewById(R.id.sliderlayout);
        productTrayButton = (Button) findViewById(R.id.prodcut_try_btn);
        footer = (AddonContainerView) findViewById(R.id.footer_container);
        catalogueFrame = (FrameLayout) findViewById(R.id.catalogue_frame);
        productTrayButton.setOnClickListener(this);
        hotspotLayout = (FrameLayout) findViewById(R.id.hotspot);
        masking = (ImageView) findViewById(R.id.masking);
        masking.setOnClickListener(this);
        topbarHidden = (RelativeLayout) findViewById(R.id.topbar_hidden);
        topbarHidden.setOnClickListener(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        extendedLayout = (LinearLayout) findViewById(R.id.extended_layout);
        extendedImage = (RPCImageView) findViewById(R.id.extended_image);
        extendedText = (TextView) findViewById(R.id.extended_text);
        extendedTypeIcon = (RPCImageView) findViewById(R.id.extended_type_icon);
        extendedImageLayout = (FrameLayout) findViewById(R.id.extended_image_layout);

        extendedImage.setOnClickListener(this);
        // Pager and view pager setup failures are only logged, yet later lines such as the arrow
        // handlers and the initial screen use pager and mViewPager without checks.
        try {

            pager = getPager();
            CatalogueAdapter pagerAdapter = new CatalogueAdapter(
                    getSupportFragmentManager());

            mViewPager = (CataloguePager) findViewById(R.id.pager);
            mViewPager.setOnPageChangeListener(this);
            mViewPager.setECSpeedScroller();
            mViewPager.setOnScreenSwitchListener(onScreenSwitchListenerTouch);
            // Keeps one neighbouring screen on each side built off screen.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setAdapter(pagerAdapter);
            // Caching is turned on only when the download status is 99 or more.
            mViewPager.setCaching(Home.getDownlodedStatus(id) >= 99);


            // RTL catalogues start on the adapter's last screen and LTR ones on screen 0.
            pager.setCurrentPage((pager.isRtl) ? mViewPager.getAdapter()
                    .getCount() - 1 : 0);

            hotspots = new Hotspots(id);

            ptController = new ProductTrayController(id);
        } catch (Exception e) {
            Logger.log("Error while on create of catalogue"
                    + e.getStackTrace().toString());
        }

        pagerLeftArrow = (ImageView) findViewById(R.id.pager_left_arrow);
        pagerRightArrow = (ImageView) findViewById(R.id.pager_right_arrow);
        pagerLeftArrow.setOnClickListener(this);
        pagerRightArrow.setOnClickListener(this);

        // While the download is under 100, a progress label is pinned to the bottom-left, or
        // bottom-right for RTL, and the processing indicator stays up until setDownloadProgress
        // gets a value of 2 or more.
        if (Home.getDownlodedStatus(id) < 100) {
            downloadInitProgressText = (TextView) findViewById(R.id.download_progress);
            downloadInitProgressText.setVisibility(View.VISIBLE);
            showProcessing();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) downloadInitProgressText.getLayoutParams();
            lp.addRule(pager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            downloadInitProgressText.setLayoutParams(lp);
            setDownloadProgress(Home.getDownlodedStatus(id));
        }

        pager.setActivityOrientation();

        SettingsInitializer.setDownloadImageConfig(id);

        // Overlay Menu
        try {
            // Glow value 2 marks the current cell as a favourite and -1 means none; the same
            // expression appears in onResume, onStart, setOverlayMenu and the like callbacks.
            buildOverlayMenu(GlobalFavourite.isFavourited(getPager().currentCell.id + "") ? 2
                    : -1);
        } catch (Exception e) {
        }

        // With no start cell the pager shows the Pager's current position; otherwise it jumps to
        // the screen for the navigation id and calls onPageSelected directly to reset the
        // selection flags.
        if (startCellId == 0) {
            mViewPager.setCurrentScreen(getPager().currentPosition, false);
        } else {
            mViewPager.setCurrentScreen(
                    getPager().getScreenPositionByNavigationId(startCellId),
                    false);
            onPageSelected(getPager().currentPosition);
        }

        refreshActionBar(true);

        if (actionBar != null) {
            actionBar.removeAllActions();
        }

        setMainActivity(true);
        Logger.log("setActionBarTitle onCreate()");

        buildActionBar();

        // The slider is created after the action bar; for RTL its seekbar starts at the cell
        // count, the far end that matches starting on the last screen.
        slider = new Slider((Activity) mContext);
        if ((pager != null && getPager().isRtl)) {
            Slider.seekSlider.setProgress(getPager().getCellSize());
        }

        DbUtil.getSocialMediaVisibleList(id);

        setHeaderFooterBounds();

        productCountCheck();

        // Runs last so the caller is finished only after this screen is fully set up.
        finishCallerActivity();
    }

    /**
     * Acts only when the intent carries "finishCallerActivity" as true, and then finishes whatever
     * BaseApp.getActivity returns one second later on this thread's handler.
     */
    private void finishCallerActivity() {
        if (getIntent().getExtras().containsKey("finishCallerActivity") &&
                getIntent().getExtras().getBoolean("finishCallerActivity")) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.log("Finishing Caller Activity " + BaseApp.getActivity());
                    BaseApp.getActivity().finish();
                }
            }, 1000);
        }
    }

    /**
     * One fade_out animation of 750 ms is shared by the overlay, header, footer and extended
     * layout, and each is set GONE right after its animation starts so it ends hidden.
     */
    private void hideAddons() {
        Logger.log("Inside hide Addons");
        Animation animation = AnimationUtils.loadAnimation(BaseApp.getContext(), R.anim.fade_out);
        animation.setDuration(750);
        overlayMenu.startAnimation(animation);
        overlayMenu.setVisibility(View.GONE);
        header.startAnimation(animation);
        header.setVisibility(View.GONE);
        footer.startAnimation(animation);
        footer.setVisibility(View.GONE);
        extendedLayout.startAnimation(animation);
        extendedLayout.setVisibility(View.GONE);
    }

    /**
     * Each call removes the old bar's actions and view and adds a new OverlayActionBar to catalogueFrame.
     * The Facebook like button is set up only when the market code is not "CN" and sharing is
     * enabled; a NullPointerException during that lookup disables it.
     */
    private void buildOverlayMenu(int _iconGlow) {
        if (overlayMenu != null) {
            overlayMenu.removeAllActions();
            catalogueFrame.removeView(overlayMenu);
        }
        // A new bar is made on each call, so any view references taken from the old bar are stale
        // after this.
        overlayMenu = new OverlayActionBar(mContext, null);
        overlayMenu.setActionContainerOrientaion(LinearLayout.HORIZONTAL);
        RPCOverlayActionBar overlayActionbar = new RPCOverlayActionBar(
                mContext, overlayMenu, _iconGlow);
        overlayActionbar.createActions(mContext, 1);
        overlayMenu.setBackgroundImage(true);
        catalogueFrame.addView(overlayMenu, setOverlayLayoutParams());
        boolean isFacebookEnable = false;
        try {
            if (!SettingsInitializer.getMarketCode(
                    SettingsInitializer.getMarketId()).equals("CN")
                    && getPager().isShareEnabled()) {
                isFacebookEnable = true;
            } else {
                isFacebookEnable = false;
            }
        } catch (NullPointerException ex) {
            isFacebookEnable = false;
        }
        if (isFacebookEnable) {
            setFacebookLikeBtnLayout();
        }

        // The overlay is shown only on the first screen, and there only when share or bookmark is
        // enabled; on other screens it is hidden.
        if (getPager().currentPosition == 0) {
            if (getPager().isShareEnabled() || getPager().isBookmarkEnabled()) {
                overlayMenu.setVisibility(View.VISIBLE);
            }
        } else
            overlayMenu.setVisibility(View.GONE);

        // Sizes are in dp and converted to pixels: tablets get a 200 by 160 outer box with a 200
        // by 130 image area, phones a 120 by 75 box with an image area of the same size.
        int extendOuterLayoutParamWidth = (int) UIUtils.toPix((SystemUtils
                        .isTablet()) ? 200 : 120,
                mContext);
        int extendOuterLayoutParamHeight = (int) UIUtils.toPix((SystemUtils
                        .isTablet()) ? 160 : 75,
                mContext);

        int extendInnerLayoutParamWidth = (int) UIUtils.toPix((SystemUtils
                        .isTablet()) ? 200 : 120,
                mContext);
        int extendInnerLayoutParamHeight = (int) UIUtils.toPix((SystemUtils
                        .isTablet()) ? 130 : 75,
                mContext);

        LinearLayout.LayoutParams extendedImageParams = new LinearLayout.LayoutParams(
                extendInnerLayoutParamWidth, extendInnerLayoutParamHeight);

        extendedLayout
                .setLayoutParams(setExtendedLayout(extendOuterLayoutParamWidth,
                        extendOuterLayoutParamHeight));
        extendedLayout
                .setBackgroundDrawable(getResources()
                        .getDrawable(
                                R.drawable.extended_border));
        extendedImageLayout.setLayoutParams(extendedImageParams);

        // The "discover more" label is shown on tablets only.
        extendedText.setText(Dictionary.getWord("EXTND_DISCOVER_MORE"));
        if (SystemUtils.isTablet()) {
            extendedText.setVisibility(View.VISIBLE);
        } else {
            extendedText.setVisibility(View.GONE);
        }
    }

    /**
     * Views are looked up inside the overlay bar that buildOverlayMenu just created, but the
     * progress bar comes from the activity layout. A cell already marked liked in the database,
     * checked with the same "0" argument that likeUrl passes, leaves the button disabled;
     * otherwise it becomes clickable.
     */
    private void setFacebookLikeBtnLayout() {
        if (overlayMenu != null) {
            facebookLayout = (RelativeLayout) overlayMenu
                    .findViewById(R.id.facebook_btn_layout);
            facebookIcon = (ImageView) overlayMenu
                    .findViewById(R.id.facebook_like_icon);
            facebookText = (TextView) overlayMenu
                    .findViewById(R.id.facebook_like_txt);

            facebookProgress = (ProgressBar) findViewById(R.id.facebook_progress);
        }
        if (facebookText != null) {
            facebookText.setText(Dictionary.getWord("FACEBOOK_LIKE_C14"));
            facebookText.setTextColor(getResources().getColor(
                    R.color.facebook_enabled));
            if (getPager().currentCell != null) {
                if (DbUtil.isLiked(getPager().currentCell.id, "0")) {
                    disableFacebookLike();
                } else {
                    doFacebookLikeClickable();
                }
            }
        }
    }

    /**
     * The box is placed on the left for RTL and on the right otherwise, and showHorizontalExtended
     * then adds the margins.
     */
    private FrameLayout.LayoutParams setExtendedLayout(int WIDTH, int HGHT) {
        FrameLayout.LayoutParams extendedParams = new FrameLayout.LayoutParams(WIDTH, HGHT);
        if (ViewManager.isRtl) {
            extendedParams.gravity = Gravity.LEFT;
        } else {
            extendedParams.gravity = Gravity.RIGHT;
        }
        return showHorizontalExtended(extendedParams);
    }

    /**
     * The side margin, on the gravity side, is 40 dp on tablets and 20 dp on phones. The top
     * margin is a share of screen height: landscape 0.25 on tablets and 0.39 on phones, replaced
     * below density 2 by 0.3 on large tablets, 0.33 on tablets and 0.46 on phones; portrait 0.2 on
     * tablets, 0.36 on phones of density 1 or less and 0.33 otherwise. A landscape phone 720 px
     * high at density 2 gets 0.39 × 720 = 280.
     */
    private FrameLayout.LayoutParams showHorizontalExtended(
            FrameLayout.LayoutParams extendedParams) {
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (ViewManager.isRtl) {
                extendedParams.leftMargin = (int) UIUtils.toPix(
                        SystemUtils.isTablet() ? 40 : 20,
                        mContext);
            } else {
                extendedParams.rightMargin = (int) UIUtils.toPix(
                        SystemUtils.isTablet() ? 40 : 20,
                        mContext);
            }
            extendedParams.topMargin = (int) (((SystemUtils.isTablet() ? 0.25
                    : 0.39) * ViewManager.getScreenHeight(mContext)));
            if (SystemUtils.getDensity() < 2) {
                extendedParams.topMargin = (int) ((SystemUtils
                        .isLargeTablet() ? 0.3
                        : SystemUtils.isTablet() ? 0.33 : 0.46) * ViewManager
                        .getScreenHeight(mContext));
            }
        } else {
            if (ViewManager.isRtl) {
                extendedParams.leftMargin = (int) UIUtils.toPix(
                        SystemUtils.isTablet() ? 40 : 20,
                        mContext);
            } else {
                extendedParams.rightMargin = (int) UIUtils.toPix(
                        SystemUtils.isTablet() ? 40 : 20,
                        mContext);
            }
            extendedParams
                    .topMargin = (int) ((SystemUtils.isTablet() ? 0.2
                    : SystemUtils.getDensity() <= 1 ? 0.36 : 0.33) * ViewManager
                    .getScreenHeight(mContext));

        }
        return extendedParams;
    }

    /**
     * Both margins are shares of the screen: the side margin is 0.1 (tablet) or 0.18 (phone) of
     * width in landscape and 0.12 or 0.22 in portrait, and the top margin is 0.15 or 0.25 of
     * height in both orientations.
     */
    private FrameLayout.LayoutParams showVerticalExtended(
            FrameLayout.LayoutParams extendedParams) {
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (ViewManager.isRtl) {
                extendedParams.leftMargin = (int) ((SystemUtils.isTablet() ? 0.1
                        : 0.18) * ViewManager.getScreenWidth(mContext));
            } else {
                extendedParams.rightMargin = (int) ((SystemUtils.isTablet() ? 0.1
                        : 0.18) * ViewManager.getScreenWidth(mContext));
            }
            extendedParams.topMargin = (int) ((SystemUtils.isTablet() ? 0.15
                    : 0.25) * ViewManager.getScreenHeight(mContext));
        } else {

            if (ViewManager.isRtl) {
                extendedParams.leftMargin = (int) ((SystemUtils.isTablet() ? 0.12
                        : 0.22) * ViewManager.getScreenWidth(mContext));
            } else {
                extendedParams.rightMargin = (int) ((SystemUtils.isTablet() ? 0.12
                        : 0.22) * ViewManager.getScreenWidth(mContext));
            }

            extendedParams.topMargin = (int) ((SystemUtils.isTablet() ? 0.15
                    : 0.25) * ViewManager.getScreenHeight(mContext));
        }
        return extendedParams;
    }

    /**
     * Gravity follows ViewManager.isRtl, and both branches then apply the same positioning.
     */
    private FrameLayout.LayoutParams setOverlayLayoutParams() {
        FrameLayout.LayoutParams shareMediaParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (ViewManager.isRtl) {
            shareMediaParams.gravity = Gravity.LEFT;
            positionOverlayLayoutParams(shareMediaParams);
        } else {
            shareMediaParams.gravity = Gravity.RIGHT;
            positionOverlayLayoutParams(shareMediaParams);
        }
        return shareMediaParams;
    }

    /**
     * Tablets are placed with layout margins: 40 dp on the gravity side and a top of 0.15 of
     * screen height, or 0.24 in landscape below density 2. Phones are placed with padding on
     * overlayMenu itself, so buildOverlayMenu must create the bar before calling this. Phone top
     * padding is 0.32 of height in landscape below density 2, 0.27 in other landscape cases, 0.23
     * in portrait at exactly density 1.5 and 0.25 otherwise; a portrait screen 1280 px high at
     * density 2 gets 320.
     */
    public void positionOverlayLayoutParams(FrameLayout.LayoutParams shareMediaParams) {
        if (SystemUtils.isTablet()) {
            if (ViewManager.isRtl) {
                shareMediaParams.leftMargin = (int) UIUtils.toPix(
                        SystemUtils.isTablet() ? 40 : 20,
                        mContext);
            } else {
                shareMediaParams.rightMargin = (int) UIUtils.toPix(
                        SystemUtils.isTablet() ? 40 : 20,
                        mContext);
            }

            shareMediaParams
                    .topMargin = (int) ((0.15) * ViewManager.getScreenHeight(mContext));
            if (SystemUtils.isLandscape(mContext) && SystemUtils.getDensity() < 2) {
                shareMediaParams
                        .topMargin = (int) ((0.24) * ViewManager.getScreenHeight(mContext));
            }
        } else {
            if (SystemUtils.isLandscape(mContext) && SystemUtils.getDensity() < 2) {
                overlayMenu.setPadding(
                        (ViewManager.isRtl) ? (int) UIUtils.toPix(20, mContext)
                                : 0, (int) ((0.32) * ViewManager
                        .getScreenHeight(mContext)),
                        (ViewManager.isRtl) ? 0 : (int) UIUtils.toPix(20,
                                mContext), 0);
            } else {
                overlayMenu.setPadding(
                        (ViewManager.isRtl) ? (int) UIUtils.toPix(20, mContext)
                                : 0,
                        SystemUtils.isLandscape(mContext) ? (int) ((0.27) * ViewManager
                                .getScreenHeight(mContext))
                                : (SystemUtils.getDensity() == 1.5) ? (int) ((0.23) * ViewManager
                                .getScreenHeight(mContext))
                                : (int) ((0.25) * ViewManager
                                .getScreenHeight(mContext)),
                        (ViewManager.isRtl) ? 0 : (int) UIUtils.toPix(20,
                                mContext), 0);
            }
        }
    }

    /**
     * Any scroll clears the rotation flag and marks the next page view as coming from scrolling;
     * the extended thumbnail and a visible shaker toast are dismissed at once.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        Logger.log("Pager K : onPageScrolled :" + position + "  "
                + positionOffset + "  " + positionOffsetPixels);

        this.isOrientationChanged = "false";
        ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_SCROLL;

        if (extendedLayout != null)
            extendedLayout.setVisibility(View.GONE);

        if (shakerToast != null) {
            if (shakerToast.getView().isShown())
                shakerToast.cancel();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Logger.log("Pager K : onPageScroll - " + state);
        // When a page starts settling, the survey may be started for the main catalogue of the
        // current season, the pending thumbnail load is cancelled, and the overlay, footer, header
        // and arrows are hidden until the screen switch listener brings them back for the new
        // page.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {

            if (pager != null) {
                if (pager.isMainCatalog && (pager.catalogSeason != null && pager.catalogSeason.equalsIgnoreCase(ClientSettings.appseason))) {
                    FeedBack.initiateSurvey(mContext);
                }
            }
            if (backgroundTask != null) {
                backgroundTask.cancel(true);
            }
            if (extendedImage != null) {
                extendedImage.setImageBitmap(null);
            }
            if (overlayMenu != null) {
                overlayMenu.setVisibility(View.GONE);
            }
            if (footer != null) {
                footer.translateVisibility(View.GONE);
            }
            if (header != null) {
                header.translateVisibility(View.GONE);
            }
            ViewManager.hidePagerArrows();
        }
    }

    @Override
    public void onPageSelected(int screen) {
        Logger.log("onPageSelected : Screen = " + screen);

        // Marks a fresh selection so the screen switch listener tracks exactly one page view for
        // it, and clears the temporary spread id.
        screenSwitched = "true";
        tempSpreadId = "";
        getPager().setCurrentPage(screen);
    }

    /**
     * Toggles the bookmark for the current cell. Removing shows a toast with no statistics; adding
     * tracks a bookmark action and uses glow 2 only when addFavourite succeeds, with no toast on
     * failure. The overlay is forced visible at the end because buildOverlayMenu hides it on every
     * screen but the first.
     */
    public void onBookmarkClickAction() {
        if (GlobalFavourite.isFavourited(getPager().currentCell.id + "")) {
            GlobalFavourite.deleteFavourite(getPager().currentCell.id + "");
            (Toast.makeText(mContext, Dictionary.getWord("LABEL_BOOKMARKS_REMOVED"), Toast.LENGTH_SHORT)).show();
            buildOverlayMenu(-1);
        } else {
            GlobalFavourite fav = new GlobalFavourite(mContext,
                    GlobalFavourite.PAGE, "");
            if (fav.addFavourite()) {
                (Toast.makeText(mContext, Dictionary.getWord("LABEL_BOOKMARKS_ADDED"), Toast.LENGTH_SHORT)).show();
                buildOverlayMenu(2);
            } else {
                buildOverlayMenu(-1);
            }
            StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
            ClientSettings.getStatsHandler().trackbookmarks("",
                    getPager().currentCell.pageNo);
        }
        overlayMenu.setVisibility(View.VISIBLE);
    }

    public void facebookLike() {
        // The URL to like is the share URL built for this catalogue id.
        String pageURL = new ActionOverlayController().getSharePageUrl(id);
        likeUrl(pageURL);
    }

    /**
     * The button is disabled and the progress bar shown before the request is sent, so a second
     * tap cannot start another like; the result goes to the FacebookLike callback, and the
     * Object-taking enable and disable methods below hide the progress and clear isPageLike. Any
     * exception is only logged.
     */
    public void likeUrl(String url) {

        try {
            fbGraphUtils.shareOnWall = true;
            isProductLike = false;
            isPageLike = true;
            disableFacebookLike();
            facebookProgress.setVisibility(View.VISIBLE);
            fbGraphUtils.likeForUrl(url, new FacebookLike(mContext).fbutilsCallback, getPager().currentCell.id, "0");
            Logger.log("facebook Like Err: " + facebookLikeErr);
        } catch (Exception e) {
            Logger.log("Error while facebook page like ");
        }
    }

    /**
     * While a like is in flight the button stays disabled. Otherwise a tap needs a network
     * connection, is ignored while the survey dialog is open, and checks the database first so an
     * already-liked cell is disabled instead of being liked again.
     */
    public void doFacebookLikeClickable() {
        if (isPageLike) {
            facebookLayout.setClickable(false);
            disableFacebookLike();
        } else {
            facebookLayout.setClickable(true);
            facebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemUtils.isNetworkConected()) {
                        Logger.log("Facebook : pageLiked "+isPageLike);
                        if (!FeedBack.isSurveyAlertOpen) {
                            if (!DbUtil.isLiked(
                                    getPager().currentCell.id,
                                    "0")) {
                                facebookLayout.setClickable(false);
                                facebookLike();
                            } else {
                                disableFacebookLike();
                            }
                        }
                    } else {
                        ViewManager.alertNoNetwork(mContext);
                    }
                }
            });
        }
    }

    /**
     * Dims the icon (alpha 70 out of 255) and clears the in-flight flag, then rebuilds the
     * overlay. The rebuild creates new like views and runs setFacebookLikeBtnLayout again, so the
     * progress and visibility calls that follow act on the new state.
     */
    public void disableFacebookLike(Object result) {
        Logger.log("Facebook page disabledMehtod called using Callback");
        facebookIcon.setAlpha(70);
        facebookText.setTextColor(getResources().getColor(
                R.color.facebook_disabled));
        facebookLayout.setClickable(false);
        isPageLike = false;
        buildOverlayMenu(GlobalFavourite.isFavourited(getPager().currentCell.id + "") ? 2
                : -1);
        facebookProgress.setVisibility(View.GONE);
        overlayMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Changes only the look and clickability; isPageLike is left as it is.
     */
    public void disableFacebookLike() {
        facebookIcon.setAlpha(70);
        facebookText.setTextColor(getResources().getColor(
                R.color.facebook_disabled));
        facebookLayout.setClickable(false);
        facebookProgress.setVisibility(View.GONE);
    }

    /**
     * doFacebookLikeClickable runs while isPageLike may still be true, so the final state comes
     * from the overlay rebuild after the flag is cleared, which makes the new button clickable
     * unless the database already marks the cell liked.
     */
    public void enableFacebookLike(Object result) {
        Logger.log("Facebook page enabledMehtod called using Callback");
        facebookIcon.setAlpha(255);
        facebookText.setTextColor(getResources().getColor(
                R.color.facebook_enabled));
        facebookLayout.setClickable(true);
        doFacebookLikeClickable();
        isPageLike = false;
        buildOverlayMenu(GlobalFavourite.isFavourited(getPager().currentCell.id + "") ? 2
                : -1);
        facebookProgress.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The tray footer is refreshed only once footer exists; a visible mask is dismissed
            // through its click handler so the slider and add-ons are restored the same way as a
            // tap.
            if(footer != null)productCountCheck();
            if (masking.getVisibility() == View.VISIBLE) {
                masking.performClick();
            }
            buildActionBar();
            buildOverlayMenu(GlobalFavourite.isFavourited(getPager().currentCell.id + "") ? 2
                    : -1);
            if (searchIcon != null) {
                if (!SystemUtils.isTablet())
                    searchIcon.setImageResource(R.drawable.actionbar_search_mobile);
            }

            // currentCell.id is passed as the screen argument; setOverlayMenu only forwards it to
            // the thumbnail task.
            if (extendedLayout != null)
                setOverlayMenu(getPager().currentCell.id);

            if (overlayMenu != null)
                overlayMenu.setVisibility(View.VISIBLE);

            fbGraphUtils.onResume();

        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Rebuilt on every start so the favourite glow matches bookmarks changed on other
            // screens; failures are ignored.
            buildOverlayMenu(GlobalFavourite.isFavourited(getPager().currentCell.id + "") ? 2
                    : -1);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {

        super.onPause();

        fbGraphUtils.onPause();

    }

    @Override
    public void onBackPressed() {
        // Back always goes to the dashboard intent and finishes this screen when a context is set,
        // and the base handler runs afterwards as well.
        if (mContext != null) {
            Intent newIntent = new Intent(mContext, BaseApp.getDashboardIntent());
            mContext.startActivity(newIntent);
            finish();
        }

        super.onBackPressed();
    }

    /**
     * Converts the current position into the numbering of the target orientation and jumps there
     * without animation. For landscape, an odd position p becomes (p+1)/2 and an even one p/2, so
     * 5 becomes 3 and 4 becomes 2. For portrait, 0 stays 0 and any other p becomes 2p-1, so 3
     * becomes 5. The adapter is refreshed before the jump.
     */
    public void loadCatalogue(int orientation, boolean isShowCatalogue) {

        Logger.log("Pager Screen Pos : " + pager.currentPosition + " Cell : "
                + pager.currentCell.id + "Orientation - " + orientation);
        int pagePos = getPager().currentPosition;

        if (getPager().currentPosition > 0) {
            if (getPager().currentPosition % 2 == 1) {
                pagePos = (getPager().currentPosition + 1) / 2;
            } else {
                pagePos = (getPager().currentPosition / 2);
            }
        }

        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
        }

        int forPortPage = 0;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.setCurrentScreen(pagePos, false);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            forPortPage = getPager().currentPosition;
            if (getPager().currentPosition != 0) {
                forPortPage = (getPager().currentPosition * 2) - 1;
            }

            mViewPager.setCurrentScreen(forPortPage, false);
        }

        Logger.log("Pager Screen Pos After : " + pager.currentPosition
                + " Cell : " + pager.currentCell.id + "forPortPage - "
                + forPortPage);
    }

    /**
     * Static so download code can report progress without a reference to the activity. From 2
     * upwards the processing indicator is hidden through mContext, and the label shows 1% for 0,
     * so 0 reads "(1%) ..." and 57 reads "(57%) ...".
     */
    public static void setDownloadProgress(int progress) {
        if (progress >= 2)
            ((BaseFragmentActivity) mContext).hideProcessing();
        if (downloadInitProgressText != null)
            downloadInitProgressText.setText(Dictionary
                    .getWord("LABEL_RESUME_DOWNLOADING") + "("
                    + ((progress == 0) ? 1 : progress) + "%) ...");
    }

    public void breadCrumBack() {
        int firstScreen = 0;
        try {
            int backPagesCount = backPositions.size();
            // At least two entries are needed: the top one is the screen being left and the one
            // under it is the target.
            if (backPagesCount >= 2) {

                // Drops the current screen's entry so the target becomes the top of the list.
                backPositions.remove((backPagesCount - 1));


                // Taken from index size-2 of the original list, which after the removal is the
                // last entry.
                String backPosition = backPositions.get((backPagesCount - 2));

                // The first character is the orientation digit and the rest is the position, for
                // example "15" gives orientation 1 and position 5.
                int orientation = Integer.parseInt(backPosition.substring(0, 1));

                int pageToMove = Integer.parseInt(backPosition.substring(1));

                // The target entry is removed too, so it is not doubled if the screen switch
                // listener records it again on arrival.
                backPositions.remove((backPagesCount - 2));

                // An entry saved in the other orientation is rescaled. Saved as 2 while now in 1,
                // position 3 becomes 6. Saved as 1 while now in 2, position 5 becomes 5/2 + 5%2 =
                // 3.
                if (orientation != getOrientation()) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        pageToMove = pageToMove * 2;
                    } else {
                        pageToMove = (pageToMove / 2) + (pageToMove % 2);
                    }
                }

                mViewPager.setCurrentScreen(pageToMove, false);
            } else if (backPagesCount == 2) {
                backPositions.clear();
                mViewPager.setCurrentScreen((pager.isRtl) ? (mViewPager.getAdapter().getCount() - 1) : firstScreen, false);
            } else {
                // With fewer than two entries there is nowhere to step back to, so the screen is
                // left through onBackPressed.
                onBackPressed();
            }
        } catch (Exception e) {
            Logger.error("Error on breadcrum back : ", e);
        }
    }

    /**
     * A non-empty sub chapter wins, then a non-empty main chapter, and otherwise the
     * NO_CHAPTERS_TOOLTIP word; a missing cell or field throws, is logged, and leaves that default
     * in place.
     */
    public String getChapterName() {
        String chapterName = Dictionary.getWord("NO_CHAPTERS_TOOLTIP");
        try {
            if (pager != null
                    && !getPager().currentCell.subChapter.equalsIgnoreCase("")) {
                chapterName = getPager().currentCell.subChapter;
            } else if (getPager() != null
                    && !getPager().currentCell.mainChapter
                    .equalsIgnoreCase("")) {
                chapterName = getPager().currentCell.mainChapter;
            } else {
                chapterName = Dictionary.getWord("NO_CHAPTERS_TOOLTIP");
            }
        } catch (Exception e) {
            Logger.log("Error to get chapter name");
        }
        return chapterName;
    }

    /**
     * Rebuilds the overlay and decides whether the extended content thumbnail is shown for the
     * current cell; it returns false in every case. The thumbnail appears only when the cell has
     * extended content with a non-empty thumbnail URL, and for piyr and three_sixty types only on
     * devices with both scan and camera. An unknown content type makes valueOf throw, which the
     * catch logs, and refreshActionBar is then skipped.
     */
    public boolean setOverlayMenu(int screen) {
        try {
            Logger.log("Overlay Menu : Building menu...");
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            animation.setDuration(750);

            if (getPager().currentPosition == 0) {
                overlayMenu.setVisibility(View.VISIBLE);
            } else
                overlayMenu.setVisibility(View.GONE);

            buildOverlayMenu(GlobalFavourite.isFavourited(getPager().currentCell.id + "") ? 2
                    : -1);

            if (hotspots != null && pager != null && pager.currentCell != null
                    && hotspots.hasExtendedContentForCellId(pager.currentCell.id)) {
                if (pager != null && pager.currentCell != null) {
                    Hotspots.ExtendedContentObj extendedObj = hotspots
                            .getExtendedContentObj(getPager().currentCell.id);
                    if (extendedObj.isExtendedContentAvailable
                            && !extendedObj.thumbnailURL.equalsIgnoreCase("")) {
                        Logger.log("Overlay Menu : Creating Ex Thumb Image...");

                        if ((GalleryHotspots.ExGalleryTypes.valueOf(extendedObj.contentType) != GalleryHotspots.ExGalleryTypes.piyr
                                && GalleryHotspots.ExGalleryTypes.valueOf(extendedObj.contentType) != GalleryHotspots.ExGalleryTypes.three_sixty
                        ) || (SystemUtils.hasScan && SystemUtils.hasCamera)) {
                            extendedImage.setTag(extendedObj);
                            // "@icon_res@" in the URL is replaced with "256" and
                            // "preview_image.jpg" is appended, so the task downloads that file
                            // from the resulting folder URL.
                            String thumbUrl = extendedObj.thumbnailURL
                                    .replaceAll("@icon_res@", "256");
                            // A new task is started on each call; earlier tasks are cancelled only
                            // when a page starts settling.
                            backgroundTask = new BackgroundTask();
                            backgroundTask
                                    .execute(thumbUrl
                                                    + "preview_image.jpg",
                                            extendedObj.contentType,
                                            extendedObj.hotspotId + "", screen + "");

                            // Picks the badge shown over the thumbnail; several types share a
                            // drawable, and types without a case get the generic content icon.
                            switch (GalleryHotspots.ExGalleryTypes
                                    .valueOf(extendedObj.contentType)) {
                                case video:
                                    extendedTypeIcon.setImageResource(R.drawable.ic_gallery_video);
                                    break;
                                case link:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_link);
                                    break;
                                case gallery_normal:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_normal);
                                    break;
                                case gallery_extend:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_extend);
                                    break;
                                case gallery_extend_slidingrugs:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_extend);
                                    break;
                                case gallery_extend_slotmachine:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_extend);
                                    break;
                                case gallery_normal_shaker:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_normal_shaker);
                                    break;
                                case video_gallery:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_video_gallery);
                                    break;
                                case seamless:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_normal);
                                    break;
                                case seamless_collection:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_video_gallery);
                                    break;
                                case seamless_extend:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_gallery_video_gallery);
                                    break;
                                case piyr:
                                    extendedTypeIcon.setImageResource(R.drawable.drawer_piyr_active);
                                    break;
                                case three_sixty:
                                    extendedTypeIcon.setImageResource(R.drawable.ic_gallery_360);
                                    break;
                                case slide_Show:
                                    extendedTypeIcon.setImageResource(R.drawable.ic_gallery_360);
                                    break;
                                case mix_and_match_gallery_normal:
                                    extendedTypeIcon.setImageResource(R.drawable.ic_gallery_normal);
                                    break;
                                default:
                                    extendedTypeIcon
                                            .setImageResource(R.drawable.ic_menu_content);
                                    break;
                            }

                            // Shown with a 750 ms fade-in; every other branch hides the box.
                            extendedLayout.setVisibility(View.VISIBLE);
                            extendedLayout.startAnimation(animation);
                        } else {
                            extendedLayout.setVisibility(View.GONE);
                        }
                    } else
                        extendedLayout.setVisibility(View.GONE);
                } else
                    extendedLayout.setVisibility(View.GONE);
            } else {
                extendedLayout.setVisibility(View.GONE);
            }
            refreshActionBar(true);
        } catch (Exception e) {
            Logger.error("Error ", e);
        }
        return false;
    }

    /**
     * Loads the extended content thumbnail off the UI thread. Parameters are the thumbnail URL,
     * the content type and the hotspot id, in that order.
     */
    class BackgroundTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPostExecute(Bitmap bm) {
            // A cancelled task, a null result or a recycled bitmap leaves the image view
            // untouched, and any error while setting it is only logged.
            if (!isCancelled() && bm != null) {
                try {
                    if (!bm.isRecycled())
                        extendedImage.setImageBitmap(bm);
                } catch (Exception e) {
                    Logger.error("Out of Memory handled in setOverlay");
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Logger.log("Overlay Menu : BackgroundTask startrd...");
            String thumbUrl = params[0];
            String contentType = params[1];
            String hotspotID = params[2];

            Bitmap extendImage = null;

            try {
                // The local file is the extended hotspot folder for this catalogue and content
                // type, then the hotspot id, then the last path segment of the URL, so a URL
                // ending in "/preview_image.jpg" is cached as hotspotId/preview_image.jpg.
                String thumheadImagePath = FileManager.getExtendedHotspotImagePath(
                        id, contentType)
                        + "/"
                        + hotspotID
                        + "/"
                        + thumbUrl.substring(thumbUrl.lastIndexOf("/") + 1);
                extendImage = FileManager.checkAndDownloadImage(thumbUrl,
                        thumheadImagePath).getBitmap();
            } catch (Exception e) {
                Logger.error("No Network while getting extended Image");
            }

            try {
                // When the download fails, the page's own thumbnail is used instead; in portrait
                // the screen position is first mapped to a cell index with
                // getPortraitCellPosition.
                if (extendImage == null) {
                    int CellIndex = (Configuration.ORIENTATION_PORTRAIT == getOrientation()) ? (int) getPager()
                            .getPortraitCellPosition(
                                    getPager().currentPosition)
                            : getPager().currentPosition;
                    extendImage = CataloguePager
                            .getThumbImageDrawable(CellIndex);
                }
            } catch (Exception e) {
            }

            Logger.log("Overlay Menu : BackgroundTask stopped... "
                    + ((extendImage != null) ? extendImage
                    .isRecycled() : ""));
            return extendImage;
        }
    }

    /**
     * Returns false and shows the not-accessible alert when the restriction applies:
     * AllowWhileStreaming blocks devices of medium or low memory while Home reports an incomplete
     * download, and AllowExtendedType blocks low-memory devices always. Other types always pass.
     */
    public static boolean checkAndAlertExGalleryAvailability(GalleryHotspots.ExGalleryRestictions type) {
        boolean canContinue = true;
        switch (type) {
            case AllowWhileStreaming:
                if ((SystemUtils.MemoryType.MEDIUM == SystemUtils.getMemoryType() || SystemUtils.MemoryType.LOW == SystemUtils
                        .getMemoryType())
                        && Home.hasIncompleteDownload(0)) {
                    canContinue = false;
                    ((BaseFragmentActivity) mContext).alertNotAccessibleWhileDownloading(
                            (mContext != null) ?
                                    mContext : MetaioCloudPluginActivity.mContext);
                }
                break;
            case AllowExtendedType:
                if (SystemUtils.MemoryType.LOW == SystemUtils.getMemoryType()) {
                    canContinue = false;
                    ((BaseFragmentActivity) mContext).alertNotAccessibleWhileDownloading
                            ((mContext != null) ?
                                    mContext : MetaioCloudPluginActivity.mContext);
                }
                break;
            default:
                break;
        }

        return canContinue;
    }

    /**
     * Clears, closes and flushes the pager cache and the bitmap bucket, then drops the static
     * references so no view outlives the activity. Every step is in one try block, so a failure
     * partway skips the remaining steps without any log.
     */
    private static void clearObjects() {
        try {
            CataloguePager.mPagerCache.clearCache();
            CataloguePager.mPagerCache.closeCache();
            CataloguePager.mPagerCache.flushCache();
            FileManager.clearBitmapBucket();

            downloadInitProgressText = null;
            hotspots = null;
            pager = null;
            actionBar = null;
            actionbarTOC = null;
            actionbarTOCRTL = null;
            backPositions.clear();
            backPositions = null;
            extendedLayout.removeAllViews();
            extendedLayout = null;
            facebookLikeErr = null;
            mContext = null;
            overlayMenu.removeAllViews();
            overlayMenu = null;
            shakerToast = null;
        } catch (Exception e) {
        }
    }

    /**
     * Updates the survey visit counts and then shows the survey dialog on the current context, in
     * that order.
     */
    private class FeedbackJobItem implements Runnable {

        @Override
        public void run() {
            FeedBack.calculateUserVisitCounts(FeedBack.Type.SURVEY);
            FeedBack.showAlertDialogue(mContext, FeedBack.Type.SURVEY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the Facebook helper after the base class sees them;
        // the instance state callbacks below forward the same way.
        fbGraphUtils.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fbGraphUtils.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fbGraphUtils.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes the Pager with Java serialization to "pager.js" in this catalogue's asset storage
     * folder, so Pager must be Serializable. On any failure the partly written file is deleted
     * after the streams close and false is returned.
     */
    public boolean saveObject(Pager _toSaveObject) {
        File suspendFile = new File(
                FileManager.getAssertStoragePath(id), "pager.js");
        boolean suspendOperation = true;
        ObjectOutputStream oos = null;
        FileOutputStream fout = null;
        try {
            fout = null;
            fout = new FileOutputStream(suspendFile);
            oos = new ObjectOutputStream(fout);
            oos.writeObject(_toSaveObject);
        } catch (Exception ex) {
            suspendOperation = false;
            Logger.error("Error Saving Pager Object : ", ex);
        } finally {

            try {
                if (oos != null) {
                    oos.close();
                }
                if (fout != null) {
                    fout.close();
                }
                if (!suspendOperation)
                    suspendFile.delete();
            } catch (Exception ignore) {
            }
        }
        return suspendOperation;
    }

    /**
     * Reads back the Pager written by saveObject; a missing file, a class mismatch or any other
     * error is logged and gives null, so callers must handle a null result.
     */
    public Pager getObject() {
        File suspendFile = new File(
                FileManager.getAssertStoragePath(id), "pager.js");
        Pager resultObject = null;
        FileInputStream fin = null;
        ObjectInputStream ois = null;
        try {
            fin = new FileInputStream(suspendFile);
            ois = new ObjectInputStream(fin);
            resultObject = (Pager) ois.readObject();
        } catch (Exception ex) {
            ex.getMessage();
            Logger.error("Error reading Pager Object : ", ex);
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception ignore) {
            }
        }
        return resultObject;
    }

}
