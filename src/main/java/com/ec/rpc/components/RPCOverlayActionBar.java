/*
 * Builds the overlay action bar items for like, share and favourite. At construction it creates
 * all three, each with a container side, an original index and a visibility taken from the open
 * catalogue's pager settings. Only the visible ones are kept. createActions then filters them by
 * overlay view type and market and adds them to the OverlayActionBar. getOverlayLayoutParams
 * places the bar near the current page image, using the hotspot frame, or at default screen
 * margins.
 */
package com.ec.rpc.components;

import android.content.Context;
import android.view.LayoutInflater;

import com.ec.rpc.actionbar.OverlayActionBar;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.popup.QuickActionView;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.polites.android.RPCLayout;

import java.util.ArrayList;
import java.util.List;

public class RPCOverlayActionBar {
    private OverlayActionBar mActionBar;

    private LayoutInflater mInflater;

    public QuickActionView quickActionBar = null;

    public List<RPCActionData> addonsActionItems = new ArrayList<RPCActionData>();

    private Context mContext;

    /**
     * -1 means no item starts selected. Matching indices are 1 for share and 2 for favourite.
     */
    private int selectedIndex = -1;

    boolean isRTL = false;

    /**
     * Controls filtering in createActions; GLOBAL shows only the favourite item.
     */
    OVERLAYVIEW overlayView = OVERLAYVIEW.PAGE;

    public enum OVERLAYVIEW {
        GLOBAL, PRODUCT, PAGE
    }

    public RPCOverlayActionBar() {
    }

    public RPCOverlayActionBar(Context cntx, OverlayActionBar actionbar) {
        mContext = cntx;
        mActionBar = actionbar;
        init();
    }

    public RPCOverlayActionBar(Context cntx, OverlayActionBar actionbar, int selectedIndex) {
        mContext = cntx;
        mActionBar = actionbar;
        this.selectedIndex = selectedIndex;
        init();
    }

    public RPCOverlayActionBar(Context cntx, OverlayActionBar actionbar, int selectedIndex, OVERLAYVIEW ovRlayView) {
        mContext = cntx;
        mActionBar = actionbar;
        this.selectedIndex = selectedIndex;
        overlayView = ovRlayView;
        init();
    }

    /**
     * True when index equals selectedIndex, so only the item whose index was passed to the
     * constructor starts in its active state.
     */
    private Boolean setSelection(int index) {
        if (selectedIndex == index)
            return true;
        else
            return false;
    }

    public OverlayActionBar getActionBar() {
        return mActionBar;
    }

    void init() {

        boolean isFreescroll = false;
        // Inside FreeScrollView, the favourite item uses the bookmark drawables instead of the
        // favourite drawables.
        if (mContext instanceof FreeScrollView)
            isFreescroll = true;

        // The inflater is needed for the like item, which is built from an inflated layout instead
        // of drawables.
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Facebook like, share and favourite items, in order index 0..2
        RPCActionData[] addonsItems = {
                new RPCActionData(new RpcOverlayActionItem(this, mContext, mInflater.inflate(R.layout.facebook_like_button, null), true),
                        isRTL ? RPCActionSettings.ActionContainer.LEFT : RPCActionSettings.ActionContainer.RIGHT, 0,
                        FreeScrollView.mContext != null ? (FreeScrollView.getPager().isShareEnabled() && FreeScrollView.getPager().isFacebookLikeEnabled()) : false),
                new RPCActionData(new RpcOverlayActionItem(this, mContext, R.drawable.social_overlay_share, R.drawable.social_overlay_share_active, "share",
                        true, setSelection(1)), isRTL ? RPCActionSettings.ActionContainer.RIGHT : RPCActionSettings.ActionContainer.LEFT, 1,
                        FreeScrollView.mContext != null ? FreeScrollView.getPager().isShareEnabled() : false),
                new RPCActionData(new RpcOverlayActionItem(this, mContext, isFreescroll ? R.drawable.actionbar_bookmark
                        : R.drawable.social_overlay_favourite, isFreescroll ? R.drawable.actionbar_bookmark_selected
                        : R.drawable.social_overlay_favourite_active, "addFavorite", true, setSelection(2), true),
                        isRTL ? RPCActionSettings.ActionContainer.LEFT : RPCActionSettings.ActionContainer.RIGHT, 2,
                        FreeScrollView.mContext != null ? FreeScrollView.getPager().isBookmarkEnabled() : true) };

        // Without a FreeScrollView context, like and share are hidden and favourite stays visible.
        // With one, each follows the pager's share, like and bookmark flags.
        for (RPCActionData addonItems : addonsItems) {

            if (addonItems.visible)
                addonsActionItems.add(addonItems);

        }

    }

    /**
     * GLOBAL keeps only the favourite (oIndex 2), market code "CN" drops the like item (oIndex 0),
     * and other cases keep every visible item. Each call builds a new list and adds it to the bar
     * again.
     */
    public void createActions(Context cntx, int index) {

        OverlayActionBar.ActionList actionList = new OverlayActionBar.ActionList();
        Logger.log("Action Item is Rtl status" + isRTL);
        for (RPCActionData actionitem : addonsActionItems) {
            if (overlayView == OVERLAYVIEW.GLOBAL) {
                if (actionitem.oIndex == 2)
                    actionList.add(actionitem.item);
            } else if (SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()).equals("CN")) {
                if (actionitem.oIndex != 0)
                    actionList.add(actionitem.item);
            } else {
                actionList.add(actionitem.item);
            }
        }

        mActionBar.addActions(actionList);

    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Starts from default edge and top positions. When a current page view exists, x follows the
     * image's right edge minus the margin (or just the margin for RTL). y is the image top plus
     * the hotspot frame y, or the default when that y is 0, and is raised to at least the default.
     * Example: default 300, top 50, hotspot y 100 gives 150, so 300 is used.
     */
    public RPCLayout.LayoutParams getOverlayLayoutParams(OverlayActionBar overlayMenu) {

        RPCLayout.LayoutParams params = new RPCLayout.LayoutParams(RPCLayout.LayoutParams.WRAP_CONTENT, RPCLayout.LayoutParams.WRAP_CONTENT, getDefaultX(), getDefaultY(),
                ViewManager.isRtl ? RPCLayout.LayoutParams.POSITION_LEFT : RPCLayout.LayoutParams.POSITION_RIGHT);

        if ((FreeScrollView.mViewPager != null) && (FreeScrollView.mViewPager.mCurrentView != null)) {

            int x = ViewManager.isRtl ? getDefaultLeftNRightMargin() : FreeScrollView.mViewPager.mCurrentView.getImageBounds().right
                    - getDefaultLeftNRightMargin();
            int y = Hotspots.getOverlayHotspotFrame().y == 0 ? getDefaultY() : (FreeScrollView.mViewPager.mCurrentView.getImageBounds().top + (int) Hotspots
                            .getOverlayHotspotFrame().y);

            y = y < getDefaultY() ? getDefaultY() : y;
            params = new RPCLayout.LayoutParams(RPCLayout.LayoutParams.WRAP_CONTENT, RPCLayout.LayoutParams.WRAP_CONTENT, x, y, ViewManager.isRtl ? RPCLayout.LayoutParams.POSITION_LEFT
                    : RPCLayout.LayoutParams.POSITION_RIGHT);

        }

        return params;
    }

    /**
     * Pairs an overlay item with its container side, its fixed index (0 like, 1 share, 2
     * favourite) and whether it is shown. createActions filters on that index.
     */
    class RPCActionData {

        boolean visible = false;

        public RpcOverlayActionItem item;

        public int oIndex;

        public RPCActionSettings.ActionContainer container;

        public RPCActionData(RpcOverlayActionItem item, RPCActionSettings.ActionContainer container, int oIndex) {
            super();
            this.item = item;
            this.container = container;
            this.oIndex = oIndex;
        }

        public RPCActionData(RpcOverlayActionItem item, RPCActionSettings.ActionContainer container, int oIndex, boolean visible) {
            super();
            this.item = item;
            this.container = container;
            this.oIndex = oIndex;
            this.visible = visible;
        }

        public RPCActionData(RpcOverlayActionItem item, RPCActionSettings.ActionContainer container, int oIndex, boolean isDashboard, boolean visible) {
            super();
            this.item = item;
            this.container = container;
            this.oIndex = oIndex;
            this.visible = visible;
        }

    }

    private int getDefaultLeftNRightMargin() {
        int margin = 0;
        // Converts 40 on tablets or 20 on phones to pixels with UIUtils.toPix for this context.
        margin = (int) UIUtils.toPix(SystemUtils.isTablet() ? 40 : 20, mContext);
        return margin;
    }

    /**
     * A fraction of screen height: tablets use 0.24 in landscape below density 2.0 and 0.15
     * otherwise, phones use 0.32 and 0.27. Example: a phone in portrait 1920 high gives 1920 *
     * 0.27 = 518.
     */
    private int getDefaultTopMargin() {
        int margin = 0;

        if (SystemUtils.isTablet()) {
            double screenHeight = ViewManager.getScreenHeight(mContext);
            margin = (int) ((SystemUtils.isLandscape(mContext) && SystemUtils.getDensity() < 2.0f) ? (screenHeight * 0.24) : (screenHeight * 0.15));
        } else {
            double screenHeight = ViewManager.getScreenHeight(mContext);
            margin = (int) ((SystemUtils.isLandscape(mContext) && SystemUtils.getDensity() < 2.0f) ? (screenHeight * 0.32) : (screenHeight * 0.27));
        }
        return margin;
    }

    /**
     * The default x is the margin from the left in RTL, or screen width minus the margin
     * otherwise.
     */
    private int getDefaultX() {
        return (ViewManager.isRtl ? getDefaultLeftNRightMargin() : (ViewManager.getScreenWidth() - getDefaultLeftNRightMargin()));
    }

    private int getDefaultY() {
        return getDefaultTopMargin();
    }

}
