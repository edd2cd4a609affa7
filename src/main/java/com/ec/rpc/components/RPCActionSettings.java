/*
 * Builds the action-bar layout for each screen group. getActions creates one inflater and one
 * header per call, then switches on the ActionGroup to a per-group builder. Each builder returns
 * RPCActionData entries, and each entry pairs an RpcActionItem with a container (left, center or
 * right) and an order index inside that container. Some builders drop entries whose visible flag
 * is false, so pager feature flags and fixed flags decide what the bar shows. getActionCount
 * separately supplies slot limits per container, and getSocialShareDatas builds share-menu rows
 * filtered by market code and per-platform settings.
 */
package com.ec.rpc.components;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.preference.SettingssActivity;
import com.selravik.catalogue.android.DashboardActivityV2;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.HelpActivity;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.StoreList;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;
import com.selravik.catalogue.android.WelcomeActivity;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class keeps no state of its own, so each call builds fresh item
 * objects and freshly inflated views.
 */
public class RPCActionSettings {

    /**
     * Wraps an existing action item as a more-menu row with the fixed order index 100, and with
     * enabled and visible both true. Only the title, the two bar image ids and the intent are
     * carried over.
     */
    public static RPCMoreActionItem getMoreActionItemByActionItem(
            RpcActionItem mActionItem) {
        RPCMoreActionItem mActionData = new RPCMoreActionItem(100,
                mActionItem.title, mActionItem.actionBarImageId,
                mActionItem.actionBarSelectedImageId, mActionItem.intent, true,
                true);
        return mActionData;
    }

    /**
     * Only CATALOGUE gets computed slot counts; every other group gets the constructor defaults (3
     * left, 1 center, 4 right on phone and tablet). A null group also takes the default path,
     * because the equality test simply fails. The catalogue branch receives isRTL but does not
     * read it.
     */
    public static RPCActionCount getActionCount(Context mContext,
                                                ActionGroup index, boolean isRTL) {

        RPCActionCount countObj;

        if (index == ActionGroup.CATALOGUE) {
            countObj = getCatalogueActionCount(mContext, isRTL);
        } else {
            countObj = getDefaultActionCount();
        }

        return countObj;
    }

    private static RPCActionCount getDefaultActionCount() {
        return new RPCActionCount();
    }

    /**
     * Starts from the defaults and lowers both right counts to 2. On a phone in portrait, the
     * center slot is merged into the right side and the phone right count becomes 3. In phone
     * landscape and on any tablet, no merge happens. Example: phone portrait gives left 3, center
     * 1, right 3, merge true; a tablet gives tablet right 2, merge false.
     */
    private static RPCActionCount getCatalogueActionCount(Context mContext, boolean isRTL) {
        RPCActionCount actionCount = new RPCActionCount();
        actionCount.MOBILE_RIGHT_CONTAINER_COUNT = 2;
        actionCount.TAB_RIGHT_CONTAINER_COUNT = 2;
        if (!SystemUtils.isTablet()) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                actionCount.MERGE_CENTER_TO_RIGHT = true;
                actionCount.MOBILE_RIGHT_CONTAINER_COUNT = 3;
            } else {
                actionCount.MERGE_CENTER_TO_RIGHT = false;
            }
        } else {
            actionCount.MERGE_CENTER_TO_RIGHT = false;
        }
        return actionCount;
    }

    /**
     * Every builder receives the same inflater and header created here. All ten ActionGroup values
     * have a case, so the empty list created first is always replaced. A null group throws
     * NullPointerException at the switch, as Java does for any enum switch.
     */
    public static List<RPCActionData> getActions(RPCActionBar actionBar, Context mContext, ActionGroup group, boolean isRTL) {
        List<RPCActionData> actionList = new ArrayList<RPCActionData>();

        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The header is initialised once, before dispatch, so every group that shows it gets this
        // one configured instance.
        RPCHeader header = new RPCHeader(mContext);
        header.initHeader(mContext);

        switch (group) {
            case WELCOME:
                actionList = getWelcomeActionItems(mInflater,
                        header, actionBar, mContext, isRTL);
                break;
            case DASHBOARD:
                actionList = getDashboardActionItems(mInflater,
                        header, actionBar, mContext, isRTL);
                break;
            case DASHBOARD_SCAN_RESTRICTED:
                actionList = getDashboardScanRestrictedActionItems(mInflater,
                        header, actionBar, mContext, isRTL);
                break;
            case SETTINGS:
                actionList = getSettingsActionItems(mInflater,
                        header, actionBar, mContext, isRTL);
                break;
            case INFO:
                actionList = getInfoActionItems(mInflater, header, actionBar, mContext, isRTL);
                break;
            case CATALOGUE:
                actionList = getCatalogueActionItems(mInflater,
                        header, actionBar, mContext, isRTL);
                break;
            case ADDON:
                actionList = getAddonActionItems(mInflater, header, actionBar, mContext, isRTL);
                break;
            case SCAN:
                actionList = getScanActionItems(mInflater, header, actionBar, mContext, isRTL);
                break;
            case STORE:
                actionList = getStoreActionItems(mInflater, header, actionBar, mContext, isRTL);
                break;
            case EXTENDED:
                actionList = getExtendedAddonActionItems(mInflater, header, actionBar, mContext, isRTL);
                break;
        }
        return actionList;
    }

    /*************************************************
     * Action Bar Item Contents For Each Sections
     ******************************************************/

    private static List<RPCActionData> getCatalogueActionItems(LayoutInflater mInflater, RPCHeader header, RPCActionBar actionBar, Context mContext,
                                                               boolean isRTL) {
        List<RPCActionData> catalogueActionItems = new ArrayList<RPCActionData>();
        // Every one of the eight slots is filled below, and the loop at the end keeps only the
        // visible ones, so the returned list can be shorter than eight.
        RPCActionData[] catalogueItems = new RPCActionData[8];

        // Only this group passes ActionName.LOGO to the header item; the other groups build their
        // header item without an ActionName.
        catalogueItems[0] = new RPCActionData(new RpcActionItem(actionBar, mContext, header, true, ActionName.LOGO), ActionContainer.LEFT, 0); // draw the logo
        // RTL layouts swap in mirrored back drawables. This group uses the _2 back set, most other
        // groups use _1, and the extended group uses the plain set.
        catalogueItems[1] = new RPCActionData(new RpcActionItem(actionBar, mContext, isRTL ? R.drawable.actionbar_back_rtl : R.drawable.actionbar_back_2,
                isRTL ? R.drawable.actionbar_back_rtl_active : R.drawable.actionbar_back_2_active, ActionName.BREADCRUM, false), ActionContainer.LEFT, 1); //Drawing the back button
        // actionBar.setSelection(1) runs while the list is being built, not when the item is
        // tapped, and its result is passed to the item constructor. The later setSelection calls
        // run the same way, in array order. The home target class comes from
        // BaseApp.getDashboardIntent().
        catalogueItems[2] = new RPCActionData(new RpcActionItem(actionBar, mContext,
                R.drawable.actionbar_home, R.drawable.actionbar_home_active, new Intent(mContext, BaseApp.getDashboardIntent())
                .putExtra("isFromFreeScrollHome", true), actionBar.setSelection(1), ActionName.HOME), ActionContainer.LEFT, 2);   // home
        // Visibility of this item and the next three follows the pager's feature flags. When
        // FreeScrollView has no pager, every one of them is false and gets filtered out. Example:
        // with no pager, the result is logo, back, home and help, four items.
        catalogueItems[3] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_center_item, null), true, ActionName.TOC), ActionContainer.CENTER, 0,
                FreeScrollView.getPager() != null ? FreeScrollView.getPager().isTOCEnabled() : false); // table of contents
        catalogueItems[4] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_search_items, null), true, ActionName.SEARCH), ActionContainer.RIGHT, 0,
                FreeScrollView.getPager() != null ? FreeScrollView.getPager().isSearchEnabled() : false); // search
        // The intent extras carry enum ordinals, so the receiving activity depends on the current
        // order of the ActionGroup and ActionName constants. The captcha flag falls back to false
        // without a pager.
        catalogueItems[5] = new RPCActionData(new RpcActionItem(actionBar, mContext,
                R.drawable.actionbar_bookmark, R.drawable.actionbar_bookmark_active, new Intent(mContext, ViewAllFavouriteActivity.class)
                .putExtra("parentView", ActionGroup.CATALOGUE.ordinal())
                .putExtra("contentView", ActionName.BOOKMARK.ordinal())
                .putExtra("captcha", FreeScrollView.getPager() != null ? FreeScrollView.getPager().isCaptchaEnabled() : false), actionBar.setSelection(2), Dictionary.getWord("BOOKMARKS")), ActionContainer.RIGHT, 1,
                FreeScrollView.getPager() != null ? FreeScrollView.getPager().isBookmarkEnabled() : false); // bookmarks
        // Besides the extras sent by the bookmarks item, favourites also passes shoppingEnabled
        // from the pager, again false when there is no pager.
        catalogueItems[6] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.star, R.drawable.star_active, new Intent(mContext, ViewAllFavouriteActivity.class)
                .putExtra("parentView", ActionGroup.CATALOGUE.ordinal())
                .putExtra("contentView", ActionName.FAVOURITE.ordinal())
                .putExtra("shoppingEnabled", FreeScrollView.getPager() != null ? FreeScrollView.getPager().isShoppingListEnabled() : false)
                .putExtra("captcha", FreeScrollView.getPager() != null ? FreeScrollView.getPager().isCaptchaEnabled() : false), actionBar.setSelection(2), Dictionary.getWord("TEXT_HELP_FAVOURITES_TITLE")), ActionContainer.RIGHT, 2,
                FreeScrollView.getPager() != null ? FreeScrollView.getPager().isBookmarkEnabled() : false); // favourites
        // Help uses the three-argument RPCActionData constructor, so it is always visible and
        // always kept by the filter below.
        catalogueItems[7] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.more_help, R.drawable.more_help_active, new Intent(mContext, HelpActivity.class).putExtra("helpview", "catalog"), actionBar.setSelection(3), Dictionary.getWord("TEXT_HELP_INFO")), ActionContainer.RIGHT, 3); // help

        // Kept items stay in array order, so their relative order in the list matches the slot
        // numbers.
        for (RPCActionData catalogueItem : catalogueItems) {
            if (catalogueItem.visible) {
                catalogueActionItems.add(catalogueItem);
            }
        }

        return catalogueActionItems;
    }

    private static List<RPCActionData> getStoreActionItems(LayoutInflater mInflater,
                                                           RPCHeader header, RPCActionBar actionBar, Context mContext, boolean isRTL) {
        // All four items use constructors that set visible true, and the copy loop adds every
        // entry unchecked. The store bar is therefore always header, back, center text and close.
        RPCActionData[] storeItems = new RPCActionData[4];
        storeItems[0] = new RPCActionData(new RpcActionItem(actionBar, mContext, header, true), ActionContainer.LEFT, 0); //Draw Header
        storeItems[1] = new RPCActionData(new RpcActionItem(actionBar, mContext, isRTL ? R.drawable.actionbar_back_rtl : R.drawable.actionbar_back_1,
                isRTL ? R.drawable.actionbar_back_rtl_active : R.drawable.actionbar_back_1_active, ActionName.BACK, false), ActionContainer.LEFT, 1); //Draw back arrrow
        // The inflater gets a null parent, so the view is inflated fresh and unattached on every
        // call.
        storeItems[2] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_items, null), true), ActionContainer.CENTER, 0); //OPtion text
        storeItems[3] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.close, R.drawable.close_active, ActionName.CLOSE, false, true), ActionContainer.RIGHT, 0); //Draw close

        List<RPCActionData> actionItems = new ArrayList<RPCActionData>();
        for (RPCActionData addonItems : storeItems) {
            actionItems.add(addonItems);
        }
        return actionItems;
    }

    private static List<RPCActionData> getInfoActionItems(LayoutInflater mInflater,
                                                          RPCHeader header, RPCActionBar actionBar, Context mContext, boolean isRTL) {
        // Three fixed items (header, back, close) with no center text, and nothing is filtered.
        RPCActionData[] infoItems = new RPCActionData[3];
        infoItems[0] = new RPCActionData(new RpcActionItem(actionBar, mContext, header, true), ActionContainer.LEFT, 0); //Draw Header
        infoItems[1] = new RPCActionData(new RpcActionItem(actionBar, mContext, isRTL ? R.drawable.actionbar_back_rtl : R.drawable.actionbar_back_1,
                isRTL ? R.drawable.actionbar_back_rtl_active : R.drawable.actionbar_back_1_active, ActionName.BACK, false), ActionContainer.LEFT, 1); //Draw back arrrow
        infoItems[2] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.close, R.drawable.close_active, ActionName.CLOSE, false, true), ActionContainer.RIGHT, 0); //Draw close

        List<RPCActionData> actionItems = new ArrayList<RPCActionData>();
        for (RPCActionData addonItems : infoItems) {
            actionItems.add(addonItems);
        }
        return actionItems;
    }

    private static List<RPCActionData> getSettingsActionItems(LayoutInflater mInflater,
                                                              RPCHeader header, RPCActionBar actionBar, Context mContext, boolean isRTL) {
        // Same shape as the store bar, except the right slot is an inflated help view rather than
        // a close icon.
        RPCActionData[] settingsItems = new RPCActionData[4];
        settingsItems[0] = new RPCActionData(new RpcActionItem(actionBar, mContext, header, true), ActionContainer.LEFT, 0); //Draw Header
        settingsItems[1] = new RPCActionData(new RpcActionItem(actionBar, mContext, isRTL ? R.drawable.actionbar_back_rtl : R.drawable.actionbar_back_1,
                isRTL ? R.drawable.actionbar_back_rtl_active : R.drawable.actionbar_back_1_active, ActionName.BACK, false), ActionContainer.LEFT, 1); //Draw back arrrow
        settingsItems[2] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_items, null), true), ActionContainer.CENTER, 0); //OPtion text
        settingsItems[3] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_help_view, null), true), ActionContainer.RIGHT, 0); //Help

        List<RPCActionData> actionItems = new ArrayList<RPCActionData>();
        for (RPCActionData addonItems : settingsItems) {
            actionItems.add(addonItems);
        }
        return actionItems;
    }

    private static List<RPCActionData> getWelcomeActionItems(LayoutInflater mInflater,
                                                             RPCHeader header, RPCActionBar actionBar, Context mContext, boolean isRTL) {
        // Only the header item; this group does not use the inflater or isRTL.
        RPCActionData[] welcomeItems = new RPCActionData[1];
        welcomeItems[0] = new RPCActionData(new RpcActionItem(actionBar, mContext, header, true), ActionContainer.LEFT, 0); //Draw Header

        List<RPCActionData> actionItems = new ArrayList<RPCActionData>();
        for (RPCActionData addonItems : welcomeItems) {
            actionItems.add(addonItems);
        }
        return actionItems;
    }

    /**
     * Unlike the full dashboard, this group has no store locator or notify item, and its
     * right-side order indices start at 1. Both intents read mainCatalogueId from
     * BaseApp.getDashboardActivity() at build time, so a dashboard activity must be available when
     * this group is built.
     */
    private static List<RPCActionData> getDashboardScanRestrictedActionItems(LayoutInflater mInflater, RPCHeader header, RPCActionBar actionBar, Context mContext, boolean isRTL) {
        RPCActionData[] dashBoardItems = new RPCActionData[4];
        dashBoardItems[0] = new RPCActionData(new RpcActionItem(actionBar, mContext, header, true), ActionContainer.LEFT, 0); // draw the logo
        // The settings item combines an inflated layout with the id of the image view inside it
        // and its normal and active drawables. Its intent opens WelcomeActivity with contentView
        // set to the SETTINGS ordinal.
        dashBoardItems[1] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_dashboard_settings, null),
                true, R.id.actionbar_settings_image, R.drawable.actionbar_settings,
                R.drawable.actionbar_settings_active,
                new Intent(mContext, WelcomeActivity.class).putExtra("contentView", ActionName.SETTINGS.ordinal()), ActionName.SETTINGS), ActionContainer.RIGHT, 1);
        // The scan and channel titles are literal strings, not Dictionary lookups as the catalogue
        // titles are.
        dashBoardItems[2] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.btn_scan_orange,
                R.drawable.drawer_scan_active, new Intent(mContext, MetaioCloudPluginActivity.class)
                .putExtra("catalogueId", BaseApp.getDashboardActivity().mainCatalogueId)
                .putExtra("isFromDashboard", true),
                actionBar.setSelection(2), "Scan"), ActionContainer.RIGHT, 2); // Scan Item
        dashBoardItems[3] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.actionbar_overflow,
                R.drawable.actionbar_overflow_active, new Intent(mContext, SettingssActivity.class)
                .putExtra("catalogueId", BaseApp.getDashboardActivity().mainCatalogueId)
                .putExtra("isFromDashboard", true),
                actionBar.setSelection(3), "Channel"), ActionContainer.RIGHT, 3); // Channel Item

        List<RPCActionData> actionItems = new ArrayList<RPCActionData>();
        // Every item here uses the three-argument constructor, so the visibility filter keeps all
        // four.
        for (RPCActionData actionItem : dashBoardItems) {
            if (actionItem.visible)
                actionItems.add(actionItem);
        }
        return actionItems;
    }

    private static List<RPCActionData> getDashboardActionItems(LayoutInflater mInflater,
                                                               RPCHeader header, RPCActionBar actionBar, Context mContext, boolean isRTL) {
        // Seven slots, but the notify item is created with visible false, so the filter drops it
        // and six items are returned. The right-side indices are then 0, 2, 3, 4 and 5, since the
        // dropped item held index 1.
        RPCActionData[] dashBoardItems = new RPCActionData[7];
        dashBoardItems[0] = new RPCActionData(new RpcActionItem(actionBar, mContext, header, true), ActionContainer.LEFT, 0); // draw the logo
        dashBoardItems[1] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_dashboard_storelocator, null),
                true, R.id.actionbar_store_image,
                R.drawable.actionbar_storelocator, R.drawable.actionbar_storelocator_active,
                new Intent(mContext, StoreList.class), ActionName.STORE), ActionContainer.RIGHT, 0); //Store locator
        // The notify layout is still inflated on every call, even though the item never reaches
        // the returned list.
        dashBoardItems[2] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_dashboard_notifiy, null), true),
                ActionContainer.RIGHT, 1, false); //Notify
        dashBoardItems[3] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_dashboard_settings, null),
                true, R.id.actionbar_settings_image, R.drawable.actionbar_settings,
                R.drawable.actionbar_settings_active,
                new Intent(mContext, WelcomeActivity.class).putExtra("contentView", ActionName.SETTINGS.ordinal()), ActionName.SETTINGS), ActionContainer.RIGHT, 2); //setting
        dashBoardItems[4] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_help_view, null),
                true, R.id.actionbar_help_image, R.drawable.help,
                R.drawable.help_active, new Intent(mContext, HelpActivity.class).putExtra("helpview", "dashboard"), ActionName.DASHBOARDHELP), ActionContainer.RIGHT, 3);
        // The favourites extras come from DbUtil lookups keyed by
        // DashboardActivityV2.mainCatalogueIdForScan at build time, not from the pager used by the
        // catalogue group.
        dashBoardItems[5] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.star, R.drawable.star_active, new Intent(mContext, ViewAllFavouriteActivity.class)
                .putExtra("parentView", ActionGroup.DASHBOARD.ordinal())
                .putExtra("contentView", ActionName.FAVOURITE.ordinal())
                .putExtra("shoppingEnabled", DbUtil.isShoppingListEnabledInAddon(DashboardActivityV2.mainCatalogueIdForScan))
                .putExtra("captcha", DbUtil.isCaptchaEnabledInAddon(DashboardActivityV2.mainCatalogueIdForScan)), actionBar.setSelection(2), Dictionary.getWord("FAVOURITES")), ActionContainer.RIGHT, 4); //Favorite
        // The bookmarks intent here carries only parentView and contentView, with no captcha or
        // shopping extras.
        dashBoardItems[6] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.actionbar_bookmark, R.drawable.actionbar_bookmark_active, new Intent(mContext, ViewAllFavouriteActivity.class)
                .putExtra("parentView", ActionGroup.DASHBOARD.ordinal())
                .putExtra("contentView", ActionName.BOOKMARK.ordinal()), actionBar.setSelection(2), Dictionary.getWord("BOOKMARKS")), ActionContainer.RIGHT, 5); //Bookmarks

        List<RPCActionData> actionItems = new ArrayList<RPCActionData>();
        for (RPCActionData actionItem : dashBoardItems) {
            if (actionItem.visible)
                actionItems.add(actionItem);
        }
        return actionItems;
    }

    private static List<RPCActionData> getAddonActionItems(LayoutInflater mInflater, RPCHeader header, RPCActionBar actionBar, Context mContext, boolean isRTL) {
        // No header here: back takes left index 0, followed by center text and close. All three
        // are always returned.
        RPCActionData[] addonsItems = new RPCActionData[3];
        addonsItems[0] = new RPCActionData(new RpcActionItem(actionBar, mContext, isRTL ? R.drawable.actionbar_back_rtl : R.drawable.actionbar_back_1,
                isRTL ? R.drawable.actionbar_back_rtl_active : R.drawable.actionbar_back_1_active, ActionName.BACK, false), ActionContainer.LEFT, 0); //Drawing the back button
        addonsItems[1] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_center_item, null), true), ActionContainer.CENTER, 0); //Drawing centered text
        addonsItems[2] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.close, R.drawable.close_active, ActionName.CLOSE, false, true), ActionContainer.RIGHT, 0); // close

        List<RPCActionData> actionItems = new ArrayList<RPCActionData>();
        for (RPCActionData addonItems : addonsItems) {
            actionItems.add(addonItems);
        }
        return actionItems;
    }

    private static List<RPCActionData> getExtendedAddonActionItems(LayoutInflater mInflater, RPCHeader header, RPCActionBar actionBar, Context mContext, boolean isRTL) {
        // The four items are built first and only then wrapped with their containers. The back
        // item uses the plain back drawables, not the _1 or _2 sets.
        RpcActionItem actionBack = new RpcActionItem(actionBar, mContext, isRTL ? R.drawable.actionbar_back_rtl : R.drawable.actionbar_back
                , isRTL ? R.drawable.actionbar_back_rtl_active : R.drawable.actionbar_back_active, ActionName.BACK, false); //Back button action

        RpcActionItem actionText = new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_center_item, null), true); //Text action

        // Share and close both go in the right container, with share at index 0 and close at index
        // 1.
        RpcActionItem actionShare = new RpcActionItem(actionBar, mContext, R.drawable.social_share, R.drawable.social_share_active, ActionName.SHARE, false, true); //Share action

        RpcActionItem actionClose = new RpcActionItem(actionBar, mContext, R.drawable.close, R.drawable.close_active, ActionName.CLOSE, false, true); //Close action

        RPCActionData[] addonsItems = new RPCActionData[4];
        addonsItems[0] = new RPCActionData(actionBack, ActionContainer.LEFT, 0); //Drawing the back button
        addonsItems[1] = new RPCActionData(actionText, ActionContainer.CENTER, 0); //Drawing centered text
        addonsItems[2] = new RPCActionData(actionShare, ActionContainer.RIGHT, 0); //Drawing the share button
        addonsItems[3] = new RPCActionData(actionClose, ActionContainer.RIGHT, 1); // close

        List<RPCActionData> actionItems = new ArrayList<RPCActionData>();
        for (RPCActionData addonItems : addonsItems) {
            actionItems.add(addonItems);
        }
        return actionItems;
    }

    private static List<RPCActionData> getScanActionItems(LayoutInflater mInflater, RPCHeader header, RPCActionBar actionBar, Context mContext, boolean isRTL) {
        // All five items are always kept. Help and close both take right index 0; in the returned
        // list help comes before close.
        RPCActionData[] scanItems = new RPCActionData[5];
        scanItems[0] = new RPCActionData(new RpcActionItem(actionBar, mContext, header, true), ActionContainer.LEFT, 0); //Draw Header
        // This home item carries an ActionName and no intent, unlike the catalogue home item,
        // which carries a dashboard intent.
        scanItems[1] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.actionbar_home, R.drawable.actionbar_home_active, ActionName.HOME, false), ActionContainer.LEFT, 1); // home
        scanItems[2] = new RPCActionData(new RpcActionItem(actionBar, mContext, mInflater.inflate(R.layout.actionbar_items, null), true), ActionContainer.CENTER, 0); //OPtion text
        scanItems[3] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.help, R.drawable.help_active, ActionName.SCANHELP, false, true), ActionContainer.RIGHT, 0); //Drawing Help
        scanItems[4] = new RPCActionData(new RpcActionItem(actionBar, mContext, R.drawable.close, R.drawable.close_active, ActionName.CLOSE, false, true), ActionContainer.RIGHT, 0); //Drawing Close Scan Item

        List<RPCActionData> actionItems = new ArrayList<RPCActionData>();
        for (RPCActionData addonItems : scanItems) {
            actionItems.add(addonItems);
        }
        return actionItems;
    }

/*****************************************************************
	 *                           ENUMS
	 **************************************************************/

    public enum ActionContainer {LEFT, CENTER, RIGHT, MORE}

    /**
     * Ordinals of these constants are sent as the contentView intent extra, so inserting or
     * reordering constants changes the numbers that receivers get.
     */
    public enum ActionName {
        LOGO, HOME, BACK, CLOSE, MORE, DASHBOARDHELP, SETTINGS, WELCOME, GLOBALPUB, STORE, SCANBACK, BREADCRUM, SCANHELP, GLOBALFAV, TOC, SEARCH, BOOKMARK, FAVOURITE, HELP, SHARE
    }

    /**
     * Ordinals are sent as the parentView extra, so the order of these constants must stay in step
     * with whatever reads that extra.
     */
    public enum ActionGroup {
        WELCOME, DASHBOARD, DASHBOARD_SCAN_RESTRICTED, SETTINGS, INFO, CATALOGUE, ADDON, SCAN, STORE, EXTENDED
    }

    /*****************************************************************
	 *                       MODEL CLASSES
	 **************************************************************/

    public static class RPCActionData {

        /**
         * The item to render; the other fields only place it and decide whether a builder keeps
         * it.
         */
        public RpcActionItem item;
        public ActionContainer container;
        /**
         * Position within its container only. Each container is numbered separately, from 0 (or
         * from 1 in the scan-restricted dashboard).
         */
        public int oIndex;
        /**
         * Builders that have a filter loop drop entries whose flag is false; the other builders
         * add every entry regardless.
         */
        public boolean visible;
        /**
         * Set only by the five-argument constructor; the other constructors leave it at Java's
         * default of false.
         */
        public boolean isAddonInstalled;

        /**
         * This constructor always makes the entry visible.
         */
        public RPCActionData(RpcActionItem rpcActionItem,
                             ActionContainer actionContainer, int orderIndex) {
            item = rpcActionItem;
            container = actionContainer;
            oIndex = orderIndex;
            visible = true;
        }

        public RPCActionData(RpcActionItem rpcActionItem,
                             ActionContainer actionContainer, int orderIndex,
                             boolean isItemVisible) {
            item = rpcActionItem;
            container = actionContainer;
            oIndex = orderIndex;
            visible = isItemVisible;
        }

        /**
         * The only constructor that records the installed flag; neither flag has a default here,
         * so both must be supplied.
         */
        public RPCActionData(RpcActionItem rpcActionItem, ActionContainer actionContainer, int orderIndex, boolean isItemInstalled, boolean isVisible) {
            item = rpcActionItem;
            container = actionContainer;
            oIndex = orderIndex;
            isAddonInstalled = isItemInstalled;
            visible = isVisible;
        }
    }

    /**
     * One row of a more or share menu, holding a label, icons, an optional intent and
     * enabled/visible flags.
     */
    public static class RPCMoreActionItem {
        /**
         * Not unique: the share list uses 1 for several platform rows, and uses 0, 50 and 100 for
         * the header, the divider and wrapped action items.
         */
        public int orderIndex;
        public String name;
        public int icon;
        public int selectedIcon;
        /**
         * In the share list, this holds the installed-app check for the platform, so a platform
         * can be listed yet disabled.
         */
        public boolean isEnabled;
        public boolean isVisible;
        public Intent intent = null;

        public RPCMoreActionItem(int index, String name, int icon,
                                 int selectedIcon, Intent intent, boolean isEnable, boolean isPresent) {
            this.orderIndex = index;
            this.name = name;
            this.icon = icon;
            this.selectedIcon = selectedIcon;
            this.intent = intent;
            this.isEnabled = isEnable;
            this.isVisible = isPresent;
        }

        /**
         * Leaves selectedIcon at 0; the share list uses this form for its header and divider rows.
         */
        public RPCMoreActionItem(int index, String name, int icon,
                                 Intent intent, boolean isEnable, boolean isPresent) {
            this.orderIndex = index;
            this.name = name;
            this.icon = icon;
            this.intent = intent;
            this.isEnabled = isEnable;
            this.isVisible = isPresent;
        }
    }

    /**
     * Slot limits per container for phone and tablet layouts. MORE_CONTAINER_COUNT stays 0 on
     * every path in this class.
     */
    public static class RPCActionCount {
        public int MOBILE_LEFT_CONTAINER_COUNT;
        public int MOBILE_CENTER_CONTAINER_COUNT;
        public int MOBILE_RIGHT_CONTAINER_COUNT;
        public int TAB_LEFT_CONTAINER_COUNT;
        public int TAB_CENTER_CONTAINER_COUNT;
        public int TAB_RIGHT_CONTAINER_COUNT;
        public int MORE_CONTAINER_COUNT;
        /**
         * When true, the center item is merged into the right side; getCatalogueActionCount sets
         * it only on a phone in portrait.
         */
        public boolean MERGE_CENTER_TO_RIGHT;

        public RPCActionCount() {
            MOBILE_LEFT_CONTAINER_COUNT = 3;
            MOBILE_CENTER_CONTAINER_COUNT = 1;
            MOBILE_RIGHT_CONTAINER_COUNT = 4;
            TAB_LEFT_CONTAINER_COUNT = 3;
            TAB_CENTER_CONTAINER_COUNT = 1;
            TAB_RIGHT_CONTAINER_COUNT = 4;
            MORE_CONTAINER_COUNT = 0;
            MERGE_CENTER_TO_RIGHT = false;
        }
    }

    /**
     * Builds rows in a fixed sequence: a disabled header row, platform rows, an email row that is
     * always present, and a closing divider. Each platform row is gated by market and by the
     * pager's isSocialMediaEnabled for the platform's package-name string. Each row's enabled flag
     * is the installed-app check on the same string, and visible is always true. The pager is
     * dereferenced without a null check, so FreeScrollView must have a pager when this runs.
     */
    protected static ArrayList<RPCMoreActionItem> getSocialShareDatas() {

        // Both market checks run once up front, and every gate below reuses the stored results.
        boolean isChineseMarket = isChineseMarket();
        boolean isRussianMarket = isRussianMarket();
        ArrayList<RPCMoreActionItem> socialArray = new ArrayList<RPCActionSettings.RPCMoreActionItem>();
        // The header row has index 0, the icon value 40, no intent, and is disabled.
        socialArray.add(new RPCMoreActionItem(0,
                Dictionary.getWord("IPAD_LABEL_SHARING_PUBLICATION"),
                40, null, false, true));
        // This platform and the next are skipped in the CN market, however the pager is
        // configured.
        if (!isChineseMarket
                && FreeScrollView.getPager().isSocialMediaEnabled(
                "com.facebook.katana&com.facebook.composer")) {
            socialArray.add(new RPCMoreActionItem(1, Dictionary
                    .getWord("LABEL_CATALOGUE_FACEBOOK"),
                    R.drawable.facebook_icon, R.drawable.facebook_icon_active,
                    null, SystemUtils.isAppInstalled("com.facebook.katana&com.facebook.composer"), true));
        }
        if (!isChineseMarket
                && FreeScrollView.getPager().isSocialMediaEnabled(
                "com.twitter")) {
            socialArray.add(new RPCMoreActionItem(2, Dictionary
                    .getWord("LABEL_CATALOGUE_TWITTER"),
                    R.drawable.twitter_icon, R.drawable.twitter_icon_active,
                    null, SystemUtils.isAppInstalled("com.twitter"), true));
        }
        // This platform and the next are added only in the CN market, and only if the pager
        // enables them.
        if (isChineseMarket
                && FreeScrollView.getPager().isSocialMediaEnabled(
                "com.sina.weibo")) {
            socialArray.add(new RPCMoreActionItem(3, Dictionary
                    .getWord("LABEL_CATALOGUE_SINAWEIBO"),
                    R.drawable.sinaweibo_icon, R.drawable.sinaweibo_icon_active,
                    null, SystemUtils.isAppInstalled("com.sina.weibo"), true));
        }
        if (isChineseMarket
                && FreeScrollView.getPager().isSocialMediaEnabled(
                "com.kaixin001.activity")) {
            socialArray.add(new RPCMoreActionItem(4, Dictionary
                    .getWord("LABEL_CATALOGUE_KAIXINREPASTE"),
                    R.drawable.kaixin_icon, R.drawable.kaixin_icon_active,
                    null, SystemUtils.isAppInstalled("com.kaixin001.activity"), true));
        }
        // The email row is added regardless of market or pager settings; only its enabled flag
        // depends on the installed check.
        socialArray.add(new RPCMoreActionItem(5, Dictionary
                .getWord("LABEL_CATALOGUE_EMAIL"),
                R.drawable.email_social_icon, R.drawable.email_social_icon_active,
                null, SystemUtils.isAppInstalled("gmail&.gm"), true));
        // This platform and the next are added only in the RU market and only when the pager
        // enables them.
        if (isRussianMarket
                && FreeScrollView.getPager().isSocialMediaEnabled(
                "ru.ok.android")) {
            socialArray.add(new RPCMoreActionItem(6, Dictionary
                    .getWord("LABEL_CATALOGUE_ODNOKLASSNIKI"),
                    R.drawable.odnoklassniki_icon, R.drawable.odnoklassniki_icon_active,
                    null, SystemUtils.isAppInstalled("ru.ok.android"), true));
        }
        if (isRussianMarket
                && FreeScrollView.getPager().isSocialMediaEnabled(
                "com.vkontakte.android")) {
            socialArray.add(new RPCMoreActionItem(7, Dictionary
                    .getWord("LABEL_CATALOGUE_VKONTAKTE"),
                    R.drawable.vkontakte_icon, R.drawable.vkontakte_icon_active,
                    null, SystemUtils.isAppInstalled("com.vkontakte.android"), true));
        }

        // This row and the next two are added in any market, and all three reuse order index 1.
        if (FreeScrollView.getPager().isSocialMediaEnabled(
                "com.pinterest")) {
            socialArray.add(new RPCMoreActionItem(1,
                    Dictionary.getWord("LABEL_CATALOGUE_PINTEREST"),
                    R.drawable.pintrest_icon, R.drawable.pintrest_icon_active, null, SystemUtils
                    .isAppInstalled("com.pinterest"), true));
        }

        if (FreeScrollView.getPager().isSocialMediaEnabled(
                "com.google.android.apps.plus")) {
            socialArray.add(new RPCMoreActionItem(1,
                    Dictionary.getWord("LABEL_CATALOGUE_GOOGLEPLUS"),
                    R.drawable.gplus_icon, R.drawable.gplus_icon_active, null, SystemUtils
                    .isAppInstalled("com.google.android.apps.plus"), true));
        }
        if (FreeScrollView.getPager().isSocialMediaEnabled(
                "com.instagram.android")) {
            socialArray.add(new RPCMoreActionItem(1,
                    Dictionary.getWord("LABEL_CATALOGUE_INSTAGRAM"),
                    R.drawable.instagram_icon, R.drawable.instagram_icon_active, null, SystemUtils
                    .isAppInstalled("com.instagram.android"), true));
        }
        // The list is created above and always holds the header and email rows, so this test
        // always passes and the divider with index 50 is always appended. Example: outside CN and
        // RU with no platform enabled, the result is header, email and divider.
        if (socialArray != null && socialArray.size() > 0) {
            socialArray.add(new RPCMoreActionItem(50, "line", 0, null, false, true));
        }
        return socialArray;
    }

    /**
     * Looks up the market code for the current market id and compares it with CN. The code must be
     * non-null, because equals is called on it.
     */
    public static boolean isChineseMarket() {
        boolean isChinese = false;
        if (SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()).equals("CN")) {
            isChinese = true;
        }
        return isChinese;
    }

    /**
     * Same lookup as isChineseMarket but compared with RU, so for one market code at most one of
     * the two returns true.
     */
    public static boolean isRussianMarket() {
        boolean isRussia = false;
        if (SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()).equals("RU")) {
            isRussia = true;
        }
        return isRussia;
    }
}
