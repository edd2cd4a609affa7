/*
 * An action bar entry that holds normal and selected icon resource ids, a selection flag and
 * either an Intent or an action name, and exposes them through the ActionBar.Action getters. The
 * constructors each fill a different subset of fields, and anything they skip keeps its default of
 * 0, false or null. When the entry is clicked, performAction either hands the view to an
 * RPCActionBarController or starts the intent's activity, then schedules a delayed click that
 * deselects the item. trackCloseStats picks a stats event from the hosting context's class name.
 */
package com.ec.rpc.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.configuration.ClientSettings;

import java.util.List;

public class RpcActionItem implements ActionBar.Action {

    List<RPCActionSettings.RPCActionData> actionList;
    public View view;

    @Override
    public View getCustomView() {
        // Only the constructors that take a View set this, so entries built from image ids return
        // null here.
        return customView;
    }

    int actionBarSelectedImageId;
    int iconImageViewID = 0;
    int actionBarImageId;
    Intent intent = null;
    Context mContext;
    boolean isHomeLogo = false;
    boolean isCustomView = false;
    boolean isSearch = false;
    boolean isSelected = false;
    boolean isBookamrkPage;
    boolean dontHide = false;
    boolean isToggle = false;
    String title;
    String clickName = "";

    boolean isFinish;

    View customView;
    RPCActionBar mParent;
    RPCActionSettings.ActionName name;

    /**
     * The only constructor that sets both a custom view and icon ids; isHomeLogo, dontHide and
     * title keep their defaults.
     */
    public RpcActionItem(RPCActionBar mParent, Context context, View customView, Boolean isCustomView,
            int iconImageViewID, int getActionBarImageId, int getActionBarSelectedImageId, Intent intent,
            RPCActionSettings.ActionName name) {
        this.mContext = context;
        this.customView = customView;
        this.isCustomView = isCustomView;
        this.mParent = mParent;
        this.iconImageViewID = iconImageViewID;
        this.actionBarImageId = getActionBarImageId;
        this.actionBarSelectedImageId = getActionBarSelectedImageId;
        this.intent = intent;
        this.name = name;
    }

    public RpcActionItem(RPCActionBar mParent, Context context, View customView, Boolean isCustomView,
            RPCActionSettings.ActionName name) {
        // Delegates the view fields first and then adds the name, which the four-argument form
        // leaves null.
        this(mParent, context, customView, isCustomView);
        this.name = name;

    }

    public RpcActionItem(RPCActionBar mParent, Context context, View customView, Boolean isCustomView) {
        this.mContext = context;
        this.customView = customView;
        this.isCustomView = isCustomView;
        this.mParent = mParent;
    }

    public RpcActionItem(RPCActionBar mParent, Context context, int getActionBarImageId,
            int getActionBarSelectedImageId, RPCActionSettings.ActionName name, Boolean isHomeLogo,
            Boolean dontHide) {
        this.mContext = context;
        this.actionBarImageId = getActionBarImageId;
        this.name = name;
        this.isHomeLogo = isHomeLogo;
        this.dontHide = dontHide;
        this.mParent = mParent;
        this.actionBarSelectedImageId = getActionBarSelectedImageId;
    }

    public RpcActionItem(RPCActionBar mParent, Context context, int getActionBarImageId,
            int getActionBarSelectedImageId, RPCActionSettings.ActionName name, Boolean isHomeLogo) {
        // Same as the seven-argument form, with dontHide passed as false.
        this(mParent, context, getActionBarImageId, getActionBarSelectedImageId, name, isHomeLogo, Boolean.FALSE);
    }

    public RpcActionItem(RPCActionBar mParent, Context context, int getActionBarImageId,
            int getActionBarSelectedImageId, Intent intent, Boolean isSelected, RPCActionSettings.ActionName name) {
        // Delegates with an empty title, so title is "" here rather than null.
        this(mParent, context, getActionBarImageId, getActionBarSelectedImageId, intent, isSelected, "", name);

    }

    /**
     * Leaves name null, so performAction can reach the controller only through a name, which this
     * entry never has; a non-null intent is launched instead.
     */
    public RpcActionItem(RPCActionBar mParent, Context context, int getActionBarImageId,
            int getActionBarSelectedImageId, Intent intent, Boolean isSelected, String title) {
        this.mContext = context;
        this.actionBarImageId = getActionBarImageId;
        this.actionBarSelectedImageId = getActionBarSelectedImageId;
        this.intent = intent;
        this.isSelected = isSelected;
        this.mParent = mParent;
        this.title = title;
    }

    public RpcActionItem(RPCActionBar mParent, Context context, int getActionBarImageId,
            int getActionBarSelectedImageId, Intent intent, Boolean isSelected, String title,
            RPCActionSettings.ActionName name) {
        this.mContext = context;
        this.actionBarImageId = getActionBarImageId;
        this.actionBarSelectedImageId = getActionBarSelectedImageId;
        this.intent = intent;
        this.isSelected = isSelected;
        this.mParent = mParent;
        this.title = title;
        this.name = name;
    }

    public void callIntentActivity(Intent intent) {
        // The activity is started before the current one may be finished, so the new screen is
        // already requested when this one closes.
        mContext.startActivity(intent);
        // Whether the current activity closes depends on class-name substrings. A context whose
        // class name has neither "Free" nor "Dash" always finishes. A "Free" context finishes only
        // when the target component's class name has "Dash". A "Dash" context that is not "Free"
        // stays open.
        if (!mContext.getClass().getName().contains("Free") && !mContext.getClass().getName().contains("Dash")) {
            ((Activity) mContext).finish();
        }else if(mContext.getClass().getName().contains("Free")&& intent.getComponent().getClassName().contains("Dash")){
            ((Activity) mContext).finish();
        }
    }

    @Override
    public int getIconImageViewId() {
        return iconImageViewID;
    }

    /**
     * Return Normal Image Resource ID
     */
    @Override
    public int getDrawable() {
        return actionBarImageId;
    }

    @Override
    public int getSelectedDrawable() {
        return actionBarSelectedImageId;
    }

    @Override
    public boolean isCustomView() {
        return isCustomView;
    }

    @Override
    public boolean isHomeLogo() {
        return isHomeLogo;
    }

    @Override
    public boolean isSearch() {
        return isSearch;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void performAction(View view) {
        // An intent always wins over a name. A name is sent to the controller only when no intent
        // is set, and when both are null nothing is triggered but the deselect is still scheduled.
        if (name != null && intent == null) {
            new RPCActionBarController(this).triggerAction(view);
        } else if (intent != null) {
            callIntentActivity(intent);
        }

        // Runs after either branch, so a launched intent and a controller action both get the
        // delayed deselect.
        startUnSelectTask(view);
    }

    // Clicks the action bar again after a delay so the item is deselected (except MORE and SCANHELP)
    private void startUnSelectTask(final View view) {
        // Items with a null name are deselected too; only MORE and SCANHELP stay selected after
        // the click.
        if (view != null && (name == null || (name != null && name != RPCActionSettings.ActionName.MORE
                && name != RPCActionSettings.ActionName.SCANHELP))) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        // Sends the same view back through the parent action bar's click handler
                        // 1500 ms later.
                        mParent.getActionBar().onClick(view);
                    }
                }
            }, 1500);
        }

    }

    void trackBackStats() {
        ClientSettings.getStatsHandler();
    }

    void trackCloseStats() {
        // The checks run in order and the first match wins, so a class name containing both
        // "Product" and "Gallery" records only "close>product". Global, Store and Welcome go to
        // trackMotherhome instead of track, and a name that matches none of them records nothing.
        if (mContext.getClass().getName().contains("TOC")) {
            ClientSettings.getStatsHandler().track("close>contents");
        } else if (mContext.getClass().getName().contains("ViewAll")) {
            ClientSettings.getStatsHandler().track("close>favourites");
        } else if (mContext.getClass().getName().contains("Help")) {
            ClientSettings.getStatsHandler().track("close>help");
        } else if (mContext.getClass().getName().contains("Global")) {
            ClientSettings.getStatsHandler().trackMotherhome("close>globalpublications");
        } else if (mContext.getClass().getName().contains("Store")) {
            ClientSettings.getStatsHandler().trackMotherhome("close>storelocator");
        } else if (mContext.getClass().getName().contains("Welcome")) {
            ClientSettings.getStatsHandler().trackMotherhome("close>settings");
        } else if (mContext.getClass().getName().contains("Product")) {
            ClientSettings.getStatsHandler().track("close>product");
        } else if (mContext.getClass().getName().contains("Gallery") || mContext.getClass().getName().contains("Seamless")
                || mContext.getClass().getName().contains("Video") || mContext.getClass().getName().contains("Split")) {
            ClientSettings.getStatsHandler().track("close>extendedcontent");
        } else if (mContext.getClass().getName().contains("ARView")) {
            ClientSettings.getStatsHandler().track("close>scan");
        }
    }

    @Override
    public boolean canSetSelectedBackground() {
        // Every entry allows a selected background, whatever it was built with.
        return true;
    }

    @Override
    public void setSelection(boolean isSelected) {
        // Changes only the flag; redrawing the selected drawable is left to the caller.
        this.isSelected = isSelected;
    }

    @Override
    public boolean isToggle() {
        return isToggle;
    }

    @Override
    public Object getName() {
        return name;
    }

    @Override
    public void registerActionView(View view) {
        // Only the MORE entry keeps a reference to its view in the public field; registrations for
        // every other name are ignored.
        if (name == RPCActionSettings.ActionName.MORE) {
            this.view = view;
        }
    }
}
