/*
 * Builds the app's toolbar from a configured action group and runs its overflow ("more") popup.
 * createActions resets the shared lists and reads the group's actions and per-container limits
 * from RPCActionSettings. It sorts each action into the left, center or right list, with left and
 * right swapped for right-to-left layouts, and sends right-side overflow to moreActionList. It
 * then adds a more button and hands the filled lists to ActionBar. buildMoreActions later shows
 * moreActionList in a QuickActionView through MoreActionsAdapter and turns item clicks into
 * shares, social-app checks or activity launches.
 */
package com.ec.rpc.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.actionbar.ActionBar.ActionList;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings.ActionContainer;
import com.ec.rpc.components.RPCActionSettings.ActionGroup;
import com.ec.rpc.components.RPCActionSettings.ActionName;
import com.ec.rpc.components.RPCActionSettings.RPCActionCount;
import com.ec.rpc.components.RPCActionSettings.RPCActionData;
import com.ec.rpc.components.RPCActionSettings.RPCMoreActionItem;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.preference.PreferenceValue;
import com.ec.rpc.widget.popup.QuickActionView;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;

import java.util.ArrayList;
import java.util.List;

public class RPCActionBar {

	private ActionBar mActionBar;
	private Context mContext;
	/**
	 * Defaults to -1, so setSelection is true only for the index given at construction, or for -1
	 * when none was given.
	 */
	private int selectedIndex = -1;
	/**
	 * When true, createActions removes the bar background and addActionItemToList accepts only
	 * items flagged dontHide.
	 */
	private boolean hideActionBar = false;
	public QuickActionView quickActionBar = null;
	public RpcActionItem moreActionItem = null;
	String[] moreAddons;
	List<RPCActionData> actionList = new ArrayList<RPCActionData>();
	/**
	 * Popup positions index straight into this list, so its order is the menu order and the click
	 * handler's item lookup.
	 */
	final List<RPCMoreActionItem> moreActionList = new ArrayList<RPCMoreActionItem>();
	RPCActionCount actionCount = new RPCActionCount();
	/**
	 * Read once when the object is created; a later change to ViewManager.isRtl does not reach an
	 * existing bar.
	 */
	boolean isRTL = ViewManager.isRtl;
	ActionList leftActions = new ActionList();
	ActionList rightActions = new ActionList();
	ActionList centerActions = new ActionList();

	public RPCActionBar() {

	}

	public RPCActionBar(Context paramContext, ActionBar paramActionBar) {
		mContext = paramContext;
		mActionBar = paramActionBar;
	}

	public RPCActionBar(Context paramContext, ActionBar paramActionBar,
			int pSelectedIndex) {
		mContext = paramContext;
		mActionBar = paramActionBar;
		selectedIndex = pSelectedIndex;
	}

	public RPCActionBar(Context paramContext, ActionBar paramActionBar,
			int paramSelectedIndex, boolean paramHideActionBar) {
		mContext = paramContext;
		mActionBar = paramActionBar;
		selectedIndex = paramSelectedIndex;
		hideActionBar = paramHideActionBar;
	}

	public ActionBar getActionBar() {
		return mActionBar;
	}

	public RpcActionItem getMoreActionItem() {
		return moreActionItem;
	}

	/**
	 * Marks an item as selected when its slot equals the index passed to the constructor;
	 * addMoreActionButton uses it for the more button.
	 */
	boolean setSelection(int index) {
		if (selectedIndex == index)
			return true;
		return false;
	}

	public Boolean getVisibility() {
		return hideActionBar;
	}

	/**
	 * Runs first in createActions so a rebuild does not pile new items onto the previous group's
	 * items or overflow.
	 */
	void clearActions() {
		actionList.clear();
		leftActions.clear();
		rightActions.clear();
		centerActions.clear();
		actionCount = new RPCActionCount();
		moreActionList.clear();
		moreActionItem = null;
	}

	public void createActions(Context cntx, ActionGroup group) {
		clearActions();

		// Set the background of actionbar.
		if (!hideActionBar)
			mActionBar
					.setBackgroundDrawable(UIUtils.gradientBackground(
							PreferenceValue.getToolbarStartColor(),
							PreferenceValue.getToolbarEndColor(), "no_corner"));
		else
			mActionBar.setBackgroundDrawable(null);

		actionList = RPCActionSettings
				.getActions(this, mContext, group, isRTL);
		// Must be set before the binding loop, because getAllowedCountForRight and
		// getCenterActionList read these counts.
		actionCount = RPCActionSettings.getActionCount(mContext, group, isRTL);

		for (RPCActionData actiondata : actionList)
			bindActionsToContainer(actiondata, group);
		// Runs after every action is bound, so the overflow list is complete when deciding whether
		// a more button is needed; empty containers are never passed to ActionBar.
		addMoreActionButton();
		if (leftActions.size() > 0)
			mActionBar.addLeftActions(leftActions);
		if (centerActions.size() > 0)
			mActionBar.addCenterActions(centerActions);
		if (rightActions.size() > 0)
			mActionBar.addRightActions(rightActions);
		Logger.log("ActionBar : "
				+ group
				+ " : left, center, right, more count - " + leftActions.size() + ", " + centerActions.size() + ", " + rightActions.size() + ", " + moreActionList);
	}

	private void bindActionsToContainer(RPCActionData actionitem,
			ActionGroup group) {
		switch (actionitem.container) {
		case LEFT:
			addActionItemToList(getLeftActionList(), actionitem.item);
			break;
		case CENTER:
			addActionItemToList(getCenterActionList(), actionitem.item);
			break;
		case RIGHT:
			// Only the right side is capped here: with a limit of 3, the fourth right action goes
			// to the overflow list instead. Center items merged into the right list count toward
			// this limit.
			if (getRightActionList().size() < getAllowedCountForRight())
				addActionItemToList(getRightActionList(), actionitem.item);
			else
				moreActionList.add(RPCActionSettings
						.getMoreActionItemByActionItem(actionitem.item));
			break;
		}
	}

	void addActionItemToList(ActionList actionList, RpcActionItem item) {
		// A hidden bar keeps only dontHide items, a visible bar keeps all; otherwise both branches
		// insert the same way.
		if (hideActionBar && item.dontHide) {
			if (isRTL)
				actionList.push(item);
			else
				actionList.add(item);
		} else if (!hideActionBar) {
			if (isRTL)
				actionList.push(item);
			else
				actionList.add(item);
		}
	}

	private void addMoreActionButton() {
		// Records the overflow size before any item is moved in below, so the insert index refers
		// to the original list.
		actionCount.MORE_CONTAINER_COUNT = moreActionList.size();
		if (moreActionList != null && moreActionList.size() > 0) {
			// The more button needs a slot, so a visible item is moved into overflow when the
			// right list is full or one short. Example: limit 3, three right items, overflow [A,
			// B]. The outermost item X (first in RTL, last otherwise) is removed and inserted at
			// index 1, giving [A, X, B].
			if (actionCount.MORE_CONTAINER_COUNT > 0
					&& getRightActionList().size() >= (getAllowedCountForRight() - 1)) {
				RpcActionItem lastItem = isRTL ? (RpcActionItem) getRightActionList().removeFirst() : (RpcActionItem) getRightActionList().removeLast();
				Logger.log("ActionBar :+ item removed");
				moreActionList.add(actionCount.MORE_CONTAINER_COUNT-1, RPCActionSettings.getMoreActionItemByActionItem(lastItem));
			}

			// The icon pair depends on whether the context class name contains "Free". The button
			// is marked selected when selectedIndex equals the mobile right count.
			moreActionItem = new RpcActionItem(this,
					mContext,
					mContext.getClass().getName().contains("Free") ? R.drawable.actionbar_overflow_2
							: R.drawable.actionbar_overflow_1,
					mContext.getClass().getName().contains("Free") ? R.drawable.actionbar_overflow_2_active             
							: R.drawable.actionbar_overflow_1_active,
					ActionName.MORE, setSelection(actionCount.MOBILE_RIGHT_CONTAINER_COUNT));
			
			// Goes through the same filter as other items, so on a hidden bar the more button
			// shows only if it is flagged dontHide.
			addActionItemToList(getRightActionList(), moreActionItem);
		}
	}

	/**
	 * Tablets and phones use separate right-side limits from the current RPCActionCount.
	 */
	private int getAllowedCountForRight() {
		return (SystemUtils.isTablet()) ? actionCount.TAB_RIGHT_CONTAINER_COUNT
				: actionCount.MOBILE_RIGHT_CONTAINER_COUNT;
	}

	private ActionContainer getContainerByRTL(ActionContainer container) {
		ActionContainer cnr = container;
		if (isRTL) {
			switch (container) {
			case LEFT:
				cnr = ActionContainer.RIGHT;
				break;
			case RIGHT:
				cnr = ActionContainer.LEFT;
				break;
			case CENTER:
				cnr = container;
				break;
			default:
				cnr = container;
				break;
			}
		}
		return cnr;
	}

	/**
	 * In RTL the physical sides swap, so a LEFT action lands in rightActions; getRightActionList
	 * mirrors this.
	 */
	private ActionList getLeftActionList() {
		if (isRTL)
			return rightActions;
		return leftActions;
	}

	/**
	 * With MERGE_CENTER_TO_RIGHT set, center items share the right list and its overflow handling
	 * instead of using centerActions.
	 */
	private ActionList getCenterActionList() {
		if (actionCount.MERGE_CENTER_TO_RIGHT)
			return getRightActionList();
		return centerActions;
	}

	private ActionList getRightActionList() {
		if (isRTL)
			return leftActions;
		return rightActions;
	}

	// This is where code for opening more menu
	public void buildMoreActions(final View view) {
		Logger.log("Opening More menu - " + moreActionList.size());
		String[] moreAddons = new String[] { Dictionary.getWord("TEXT_HELP_FAVOURITES_TITLE"),
				Dictionary.getWord("TEXT_HELP_INFO") };

		// Records a state-type statistics event for opening the menu before the popup is built.
		StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
		ClientSettings.getStatsHandler().track("more_menu");
		// Kept in a static field on BaseActivity so the click handler below can reach the popup's
		// content view.
		BaseActivity.mQuickActionBar = QuickActionView.builder(view);
		BaseActivity.mQuickActionBar.setBackGroundColor(Color.WHITE);
		// The adapter holds the same list object, so a click index `which` matches the adapter
		// position and moreActionList index.
		BaseActivity.mQuickActionBar.setAdapter(new MoreActionsAdapter(
				view.getContext(), moreActionList));
		BaseActivity.mQuickActionBar.setNumColumns(1);
		BaseActivity.mQuickActionBar.show(true);
		BaseActivity.mQuickActionBar.setOnClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// The positive button passes the click to ActionBar with the original view; any
				// other value is treated as an item position.
				if (which == DialogInterface.BUTTON_POSITIVE) {
						getActionBar().onClick(view);
				} else {
					// Finds the icon by the "MORE_" + position tag that getView sets and swaps in
					// the selected icon.
					View moreItem = BaseActivity.mQuickActionBar.getContentView()
							.findViewWithTag("MORE_" + which);
					if (moreItem != null) {
						((ImageView) moreItem)
								.setImageResource(moreActionList.get(which).selectedIcon);
						((ImageView) moreItem).postInvalidate();
						BaseActivity.mQuickActionBar.getContentView().postInvalidate();
					}
					// Items without an intent are share actions. Enabled ones need a network
					// connection, except the item whose name matches the catalogue-email label.
					// Disabled ones go to SocialAppCheck, also only when online.
					if (moreActionList.get(which).intent == null) {
						if (moreActionList.get(which).isEnabled)
							if ((SystemUtils.isNetworkConected() || moreActionList
									.get(which).name.equalsIgnoreCase(Dictionary
									.getWord("LABEL_CATALOGUE_EMAIL")))) {

								ClientSettings
								.getStatsHandler()
								.trackShareCatalogue(
										"opens");
								ViewManager.shareItems(moreActionList.get(which).name,
										"catalogue", mContext, FreeScrollView.id);
							} else
								ViewManager.alertNoNetwork(mContext);
						else {
							if (SystemUtils.isNetworkConected()) {
								ViewManager.SocialAppCheck(moreActionList.get(which).name,
										mContext);
							} else
								ViewManager.alertNoNetwork(mContext);
						}
					} else if (moreActionList.get(which).intent != null) {
						Intent data = moreActionList.get(which).intent;
						// Opening an intent whose target class name contains HelpActivity also
						// records a help statistics event.
						if (data.getComponent().getClassName()
								.contains("HelpActivity")) {
							StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
							ClientSettings.getStatsHandler().track("help");
						}

						// Under the listed context, pager and target-class conditions, a feedback
						// survey starts before the new activity.
						if (mContext.getClass().getName().contains("Free")
								&& (FreeScrollView.pager != null)
								&& (FreeScrollView.pager.isMainCatalog)
								&& (FreeScrollView.pager.catalogSeason)
										.equalsIgnoreCase("2014")
								&& !(data.getComponent().getClassName()
								.contains("ikea"))) {
							FeedBack.initiateSurvey(mContext);
						}
						mContext.startActivity(data);
						// The current activity is finished unless its class name contains Free or
						// Dash, so those screens stay under the launched one.
						if (!mContext.getClass().getName().contains("Free")
								&& !mContext.getClass().getName()
										.contains("Dash"))
							((Activity) mContext).finish();
					}

					// The popup is dismissed one second after the icon swap; any failure during
					// dismissal is only logged.
					view.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
									if (view != null)
										dialog.dismiss();
							} catch (Exception e) {
								Logger.error("Err while dismiss quickactionbar", e);
							}
						}
					}, 1000);
				}
			}
		});
	}

	/**
	 * Builds one popup row per overflow item, reading the shared list live rather than a copy.
	 */
	class MoreActionsAdapter extends BaseAdapter {
		List<RPCMoreActionItem> mItems;
		int[] mIcons;
		LayoutInflater mLayoutInflater;
		boolean visibility = true;

		public MoreActionsAdapter(Context context,
				List<RPCMoreActionItem> items) {
			mItems = items;
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView, so tags and layout
			// rules start fresh each time.
			View view = mLayoutInflater.inflate(com.ec.rpc.widget.R.layout.action_item,
					parent, false);
			Logger.log("Adding item to More menu - " + position);
			RelativeLayout itemsLayout = (RelativeLayout) view
					.findViewById(com.ec.rpc.widget.R.id.actionitems_layout);
			ImageView image = (ImageView) view.findViewById(com.ec.rpc.widget.R.id.image);
			TextView text = (TextView) view.findViewById(com.ec.rpc.widget.R.id.title);
			RelativeLayout textLayout = (RelativeLayout) view
					.findViewById(com.ec.rpc.widget.R.id.text_layout);
			RelativeLayout imageLayout = (RelativeLayout) view.findViewById(com.ec.rpc.widget.R.id.image_layout);
			RelativeLayout outerLayout = (RelativeLayout) view.findViewById(com.ec.rpc.widget.R.id.outer_layout);
			// RTL rows get a fixed width by device class. Example: a phone at density 2.5 fails
			// the 3 test and passes the 2 test, giving 370. The image is placed right of the text
			// and the row is aligned right; LTR puts the text right of the image.
			if (ViewManager.isRtl) {
				int layoutWidth = 0;
				if (SystemUtils.isLargeTablet()) {
					layoutWidth = 180;
				} else if (SystemUtils.isTablet()) {
					layoutWidth = 270;
				} else {
					if (SystemUtils.getDensity() >= 3)
						layoutWidth = 520;
					else if (SystemUtils.getDensity() >= 2)
						layoutWidth = 370;
					else
						layoutWidth = 320;
				}
				RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
				imageLP.addRule(RelativeLayout.RIGHT_OF, textLayout.getId());
				imageLayout.setLayoutParams(imageLP);

				Utils.setAlignParentRight(outerLayout);
				itemsLayout.setLayoutParams(Utils
						.relativeLayoutParams(layoutWidth,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
			} else {
				RelativeLayout.LayoutParams textLP = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
				textLP.addRule(RelativeLayout.RIGHT_OF, imageLayout.getId());
				textLayout.setLayoutParams(textLP);
				Utils.setAlignParentLeft(outerLayout );
			}

			RelativeLayout.LayoutParams textLP = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
			textLP.addRule(RelativeLayout.CENTER_VERTICAL);
			textLayout.setLayoutParams(textLP);
			// Adds 5 pixels of right padding to the text only in RTL.
			textLayout.setPadding(0, 0, ViewManager.isRtl ? 5 : 0, 0);

			// The row tag is the lowercased item name; the image tag matches the lookup in
			// buildMoreActions' click handler.
			view.setTag(mItems.get(position).name.toLowerCase());
			text.setVisibility(View.VISIBLE);
			image.setImageResource(mItems.get(position).icon);
			image.setTag("MORE_" + position);
			text.setTextColor(Color.GRAY);
			text.setTypeface(null, Typeface.NORMAL);
			text.setText(mItems.get(position).name);

			if (!mItems.get(position).isEnabled) {

				// A disabled item with orderIndex 40 becomes a text-only row that cannot be
				// clicked: no icon, gray 17-unit text, gravity following the pager's RTL flag.
				if (mItems.get(position).orderIndex == 40) {

					text.setEnabled(false);
					view.setEnabled(false);
					image.setVisibility(View.GONE);
					text
							.setGravity(FreeScrollView.pager.isRtl ? Gravity.RIGHT
									: Gravity.LEFT);
					text.setTextColor(Color.GRAY);
					text.setTextSize(17);

				} else if (mItems.get(position).orderIndex == 50) {

					// For orderIndex 50 the text becomes a gray bar 2 pixels high. Its width
					// depends on the device; a phone below density 2 keeps the default 250.
					int lineWidth = 250;

					text.setBackgroundColor(Color.GRAY);
					text.setEnabled(false);
					view.setEnabled(false);
					image.setVisibility(View.GONE);

					if (SystemUtils.isLargeTablet()) {
						lineWidth = 150;
					} else if (SystemUtils.isTablet()) {
						lineWidth = 200;
					} else {
						if (SystemUtils.getDensity() >= 3)
							lineWidth = 450;
						else if (SystemUtils.getDensity() >= 2)
							lineWidth = 300;
					}

					text.setLayoutParams(new RelativeLayout.LayoutParams(
							lineWidth, 2));
				}
			}
			// Hides only the text; the row and any icon still take their place in the popup.
			if (!mItems.get(position).isVisible) {
				text.setVisibility(View.GONE);
			}
			return view;
		}

	}
}
