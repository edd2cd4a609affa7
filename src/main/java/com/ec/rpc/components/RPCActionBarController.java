/*
 * Runs the handler for a tapped action-bar item and performs its navigation or tracking.
 * triggerAction picks the handler from the item's action name. Most handlers cast
 * actionItem.mContext to a concrete activity. BACK and CLOSE choose that cast by matching
 * substrings of the context's class name. Handlers finish activities, start new ones through
 * Intents, or log statistics through ClientSettings. They also read static state on
 * FreeScrollView, StoreLocator and TOCActivity. The action item is fixed at construction, and the
 * tapped view is stored on each dispatch.
 */
package com.ec.rpc.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.addons.AssetsSharing;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.AssetsSharingView;
import com.selravik.catalogue.android.DashboardActivityV2;
import com.selravik.catalogue.android.ExternalWebView;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.GlobalFavouriteView;
import com.selravik.catalogue.android.HelpActivity;
import com.selravik.catalogue.android.ProductTrayActivity;
import com.selravik.catalogue.android.StoreList;
import com.selravik.catalogue.android.StoreLocator;
import com.selravik.catalogue.android.TOCActivity;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;
import com.selravik.catalogue.android.WelcomeActivity;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RPCActionBarController {

    /**
     * Supplies the action name used for dispatch and the context (mContext) and parent (mParent)
     * that every handler works on.
     */
    RpcActionItem actionItem;

    /**
     * Set by each triggerAction call before dispatch, so it holds the most recently tapped view.
     */
    View view;

    public RPCActionBarController(RpcActionItem actionByName) {
        this.actionItem = actionByName;
    }

    /**
     * Dispatches by reflection to a no-argument method named "trigger" plus the action constant's
     * name, so BACK runs triggerBACK. getDeclaredMethod looks only at the runtime class, so a
     * subclass must declare its own trigger methods. If a method or constant is renamed without
     * the other, the action does nothing, because lookup and invocation failures are caught
     * and only logged.
     */
    public void triggerAction(View v) {
        // Stored before invoking the handler because triggerMORE anchors the more-actions menu to
        // this view.
        view = v;
        try {
            // Dispatches to the trigger<ACTION> method matching the action name
            Class cl = getClass();
            // An empty parameter list matches only a trigger method that takes no arguments.
            Class[] args = new Class[0];
            Method m = cl.getDeclaredMethod("trigger" + actionItem.name.name(), args);
            m.invoke(this);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException
                | NoSuchMethodException e) {
            Logger.log("Action trigger failed : " + actionItem.name.name() + " : " + e);
        }
    }

    protected void triggerLOGO() {
    }

    protected void triggerHOME() {
        // With no catalogue context and no pager, Home is tracked as the dashboard. Otherwise it
        // is tracked as a page view of the current catalogue and page number.
        if (FreeScrollView.mContext == null && FreeScrollView.pager == null) {
            StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
            ClientSettings.getStatsHandler().trackHome("dashboard");

        } else {
            StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
            ClientSettings.getStatsHandler().trackViewPage(FreeScrollView.pager.catalogueName, FreeScrollView.pager.currentCell.pageNo);

        }
        ((MetaioCloudPluginActivity) actionItem.mContext).finish();
    }

    protected void triggerBACK() {

        // Back statistics are recorded before the branches below finish or navigate away from the
        // activity.
        actionItem.trackBackStats();
        Logger.log("Current Activity : " + actionItem.mContext.getClass().getName());
        ((Activity) actionItem.mContext).overridePendingTransition(0, 0);
        // Branches are tested top down and the first substring match wins, so a class name
        // containing several of these markers takes the earliest branch.
        if (actionItem.mContext.getClass().getName().contains("Metaio")) {
            ((MetaioCloudPluginActivity) actionItem.mContext).goBack();
        } else if (actionItem.mContext.getClass().getName().contains("TOCA")) {
            // On a phone with the chapter detail visible, Back animates back to the chapter list
            // when main or sub chapters exist, and otherwise closes. On a tablet, or with the
            // detail hidden, the activity is marked as main and closed.
            if (((TOCActivity) actionItem.mContext).tocDetailFragment.getVisibility() == View.VISIBLE && !SystemUtils.isTablet()) {
                if (TOCActivity.hasMainChapters || TOCActivity.hasSubChapters) {
                    ((TOCActivity) actionItem.mContext).setTOCAnimation(0);
                } else {
                    ((Activity) actionItem.mContext).finish();
                }
            } else {
                ((BaseFragmentActivity) actionItem.mContext).setMainActivity(true);
                ((BaseFragmentActivity) actionItem.mContext).finish();
            }
        } else if (actionItem.mContext.getClass().getName().contains("ViewAll") || actionItem.mContext.getClass().getName().contains("Seam")
                || actionItem.mContext.getClass().getName().contains("Gallery")) {
            ((BaseFragmentActivity) actionItem.mContext).setMainActivity(true);
            ((BaseFragmentActivity) actionItem.mContext).finish();
        } else if (actionItem.mContext.getClass().getName().contains("Video")) {
            ((BaseFragmentActivity) actionItem.mContext).setMainActivity(true);
            ((BaseFragmentActivity) actionItem.mContext).finish();
        } else if (actionItem.mContext.getClass().getName().contains("StoreList")) {
            ((Activity) actionItem.mContext).finish();
        } else if (actionItem.mContext.getClass().getName().contains("StoreDetails")) {
            ((Activity) actionItem.mContext).finish();
        } else if (actionItem.mContext.getClass().getName().contains("StoreLocator")) {
            ((Activity) actionItem.mContext).finish();
        } else if (actionItem.mContext.getClass().getName().contains("GlobalFavouriteView")) {
            // A selected index of -1 means the overlay bar started with no item preselected. Only
            // then are products bookmarked before the view closes.
            if (((GlobalFavouriteView) actionItem.mContext).getOverlayActionBar().getSelectedIndex() == -1) {
                ((GlobalFavouriteView) actionItem.mContext).getGlobalFavouriteController().bookmarkProduts();
            }
            ((BaseFragmentActivity) actionItem.mContext).finish();
        } else if (actionItem.mContext.getClass().getName().contains("ExternalWeb")) {
            ((ExternalWebView) actionItem.mContext).onBackPressed();
        } else {
            // The fallback sets the main-activity flag on whichever base type the context has. It
            // then finishes the activity even if the context is neither type.
            if (actionItem.mContext instanceof BaseActivity) {
                ((BaseActivity) actionItem.mContext).setMainActivity(true);
            } else if (actionItem.mContext instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) actionItem.mContext).setMainActivity(true);
            }
            ((Activity) actionItem.mContext).finish();
        }
    }

    protected void triggerCLOSE() {

        // A null pager means no catalogue is open. Store details then return to the dashboard with
        // FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing dashboard instance in
        // the task. With a catalogue open, details and any open store locator are both finished,
        // so Close skips the locator.
        if (actionItem.mContext.getClass().getName().contains("StoreDetails")) {
            if (FreeScrollView.getPager() == null) {
                Intent storedetail = new Intent(actionItem.mContext, BaseApp.getDashboardIntent());
                storedetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                actionItem.mContext.startActivity(storedetail);
            } else {
                ((Activity) actionItem.mContext).finish();
                if (StoreLocator.mContext != null) {
                    ((Activity) StoreLocator.mContext).finish();
                }
            }
        } else if (actionItem.mContext.getClass().getName().contains("StoreLocator")) {
            // Store locator closing follows the same rule: return to the dashboard when no pager
            // exists, otherwise just finish.
            if (FreeScrollView.getPager() == null) {
                Intent storelocator = new Intent(actionItem.mContext, BaseApp.getDashboardIntent());
                storelocator.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                actionItem.mContext.startActivity(storelocator);
            } else {
                ((Activity) actionItem.mContext).finish();
            }
        } else if (actionItem.mContext.getClass().getName().contains("Produ")) {
            ((ProductTrayActivity) actionItem.mContext).onBackPressed();
        } else if (actionItem.mContext.getClass().getName().contains("GlobalFavouriteView")) {
            if (((GlobalFavouriteView) actionItem.mContext).getOverlayActionBar().getSelectedIndex() == -1) {
                ((GlobalFavouriteView) actionItem.mContext).getGlobalFavouriteController().bookmarkProduts();
            }
            ((BaseFragmentActivity) actionItem.mContext).finish();
        } else if (actionItem.mContext.getClass().getName().contains("ViewAll") || actionItem.mContext.getClass().getName().contains("Seam")
                || actionItem.mContext.getClass().getName().contains("Gallery")) {
            ((BaseFragmentActivity) actionItem.mContext).setMainActivity(true);
            ((BaseFragmentActivity) actionItem.mContext).finish();
        } else if (actionItem.mContext.getClass().getName().contains("Video")) {
            ((BaseFragmentActivity) actionItem.mContext).setMainActivity(true);
            ((BaseFragmentActivity) actionItem.mContext).finish();
        } else if (actionItem.mContext.getClass().getName().contains("ExternalWeb")) {
            ((ExternalWebView) actionItem.mContext).onBackPressed();
        } else {
            ((Activity) actionItem.mContext).finish();
        }
    }

    protected void triggerMORE() {
        // Relies on the view stored by triggerAction, so call this through triggerAction rather
        // than directly.
        actionItem.mParent.buildMoreActions(view);
    }

    protected void triggerDASHBOARDHELP() {
        // The help path is the HTML directory path concatenated with the language code, with no
        // separator added here. Help opens only when that file or directory exists; otherwise the
        // feature-not-accessible alert is shown.
        File helpFile = new File(FileManager.getHTMLDirPath() + SettingsInitializer.getLanguageCode());
        if (helpFile.exists()) {
            Intent help = new Intent(actionItem.mContext, HelpActivity.class).putExtra("helpview", "dashboard");
            actionItem.mContext.startActivity(help);
        } else {
            ((BaseFragmentActivity) actionItem.mContext).alertFeatureNotAccessable(actionItem.mContext);
        }
    }

    protected void triggerSETTINGS() {
        // Marks the settings view in the shared SetterGetter state before WelcomeActivity is
        // started.
        SetterGetter.setView("settings");
        Intent welCome = new Intent(actionItem.mContext, WelcomeActivity.class);
        // Passes the SETTINGS ordinal as the content selector, so reordering
        // RPCActionSettings.ActionName changes the value WelcomeActivity receives.
        welCome.putExtra("contentView", RPCActionSettings.ActionName.SETTINGS.ordinal());
        actionItem.mContext.startActivity(welCome);

    }

    protected void triggerSTORE() {
        // The store list is opened only with a network connection; otherwise a no-network alert is
        // shown.
        if (SystemUtils.isNetworkConected()) {
            final Intent storeIntent = new Intent(actionItem.mContext, StoreList.class);
            actionItem.mContext.startActivity(storeIntent);
        } else {
            ViewManager.alertNoNetwork(actionItem.mContext);
        }
    }

    protected void triggerSCANBACK() {
        // Logs the scan back action before the Metaio activity goes back.
        ClientSettings.getStatsHandler().trackMotherhome("back>scan");
        ((MetaioCloudPluginActivity) actionItem.mContext).goBack();
    }

    protected void triggerBREADCRUM() {
        // The page-view type is set to back before breadCrumBack so the resulting navigation is
        // recorded as a back step.
        ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_BACK;
        ((FreeScrollView) actionItem.mContext).breadCrumBack();
        // After going back, a survey visit is counted only for the main catalogue of the season
        // checked here.
        if (FreeScrollView.pager.isMainCatalog && FreeScrollView.pager.catalogSeason.equalsIgnoreCase("2014")) {
            FeedBack.calculateUserVisitCounts(FeedBack.Type.SURVEY);
        }
    }

    protected void triggerSCANHELP() {
        ((MetaioCloudPluginActivity) actionItem.mContext).loadHelpWebView();
    }

    protected void triggerGLOBALFAV() {
        if (SystemUtils.isNetworkConected()) {
            Logger.log("Parent Context : " + actionItem.mContext);
            Intent intent = new Intent(actionItem.mContext, ViewAllFavouriteActivity.class);
            // From the dashboard, shopping-list and captcha flags come from the addon settings of
            // the dashboard's main catalogue. From anywhere else they come from the open pager, or
            // are false when no pager exists. Both paths send DASHBOARD as parentView.
            if (actionItem.mContext instanceof DashboardActivityV2) {
                intent.putExtra("parentView", RPCActionSettings.ActionGroup.DASHBOARD.ordinal())
                        .putExtra("shoppingEnabled", DbUtil.isShoppingListEnabledInAddon(DashboardActivityV2.mainCatalogueIdForScan))
                        .putExtra("captcha", DbUtil.isCaptchaEnabledInAddon(DashboardActivityV2.mainCatalogueIdForScan));
            } else {
                intent.putExtra("parentView", RPCActionSettings.ActionGroup.DASHBOARD.ordinal())
                        .putExtra("shoppingEnabled", FreeScrollView.getPager() != null ? FreeScrollView.getPager().isShoppingListEnabled() : false)
                        .putExtra("captcha", FreeScrollView.getPager() != null ? FreeScrollView.getPager().isCaptchaEnabled() : false);
            }
            actionItem.mContext.startActivity(intent);
        } else {
            ViewManager.alertNoNetwork(actionItem.mContext);
        }
    }

    protected void triggerSHARE() {
        // Sharing needs an open catalogue pager; without one, nothing happens. The share extras
        // are built by AssetsSharing from a fresh bundle with the "none" argument.
        if (FreeScrollView.pager != null) {
            Bundle bundle = new Bundle();
            Intent webIntent = new Intent(actionItem.mContext, AssetsSharingView.class);
            webIntent.putExtras(AssetsSharing.getBundleData(actionItem.mContext, bundle, "none"));
            actionItem.mContext.startActivity(webIntent);
        }
    }

}
