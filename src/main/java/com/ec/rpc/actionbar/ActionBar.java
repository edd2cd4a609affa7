package com.ec.rpc.actionbar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.LinkedList;

/**
 * An interface to a seamless integration of app branding, navigation, and key action elements into particular activities. 
 *
 */
public class ActionBar extends RelativeLayout implements
		View.OnClickListener {
	
	// View objects
	private ImageButton mHomeBtn;
	private View mBackIndicator;
	/**
	 * Target of addAction, addActions and removeActionAt. It is set only by the left, center and
	 * right add and remove methods, and stays null until one of them runs. After removeAllActions
	 * it points at the right container.
	 */
	private LinearLayout container;
	private LayoutInflater mInflater;
	private RelativeLayout mActionBarContainer, mActionContainer,mShadowContainerTop,mShadowContainerBottom;
	private ProgressBar mProgress;
	private RelativeLayout mBarView;
	/**
	 * Static, so every new ActionBar overwrites the logo view left by the previous one.
	 */
	public static ImageView mLogoView;
	Context mContext;

	private LinearLayout right_action;
	private LinearLayout center_action;
	private LinearLayout left_action;

	/**Constructor
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBarView = (RelativeLayout) mInflater.inflate(
				R.layout.actionbar, null);
		addView(mBarView);
		mActionBarContainer = (RelativeLayout) mBarView
				.findViewById(R.id.screen);
		mActionContainer = (RelativeLayout) mBarView
				.findViewById(R.id.action_container);
		mShadowContainerTop = (RelativeLayout) mBarView.findViewById(R.id.shadow_top);
		mShadowContainerBottom = (RelativeLayout) mBarView.findViewById(R.id.shadow_bottom);
		mLogoView = (ImageView) mBarView.findViewById(R.id.actionbar_home_logo);
		mBackIndicator = mBarView.findViewById(R.id.actionbar_home_is_back);
		mProgress = (ProgressBar) mBarView.findViewById(R.id.actionbar_progress);
		right_action = (LinearLayout) mBarView.findViewById(R.id.right_container);
		center_action = (LinearLayout) mBarView.findViewById(R.id.center_container);
		left_action = (LinearLayout) mBarView.findViewById(R.id.left_container);
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mLogoView = (ImageView) mBarView.findViewById(R.id.actionbar_home_logo);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mLogoView == mBarView.findViewById(R.id.actionbar_home_logo)) {
			mLogoView = null;
		}
	}

	/**
	 * Set the background of the action container to the given Drawable, or
	 * remove it. The top shadow is shown only while a background is set.
	 * 
	 * @param background
	 *            The Drawable to use as the background, or null to remove the
	 *            background
	 */
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// This override styles the inner action container, not this view. The top shadow shows
		// only while that container has a background.
		if (mActionContainer == null) {
			// Called by the super constructor before the inner views exist.
			super.setBackgroundDrawable(background);
			return;
		}
		if (background != null) {
			mActionContainer.setBackgroundDrawable(background);
			mShadowContainerTop.setVisibility(View.VISIBLE);
		} else{
			mActionContainer.setBackgroundDrawable(null);
	    	mShadowContainerTop.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Replaces the top shadow's layout params with wrap-content params
	 * without any rules.
	 * 
	*/
	public void removeRuleForShadowlayout(){
		// New params carry no rules, so any alignment the shadow had is dropped.
		LayoutParams shadowParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mShadowContainerTop.setLayoutParams(shadowParams);
	}
	
	/**
	 * Sets the visibility of both shadows and collapses the top shadow's height.
	 * 
	*/
	public void setShadowVisibility(int visibility){
		mShadowContainerTop.setVisibility(visibility);
		mShadowContainerBottom.setVisibility(visibility);
		LayoutParams param = (LayoutParams) mShadowContainerTop.getLayoutParams();
		// Height is forced to 0, so the top shadow takes no space even when made visible.
		param.height = 0;
		mShadowContainerTop.setLayoutParams(param);
	}

	/**
	 * If True icon visible, else invisible
	 * 
	 * @param enable
	 */
	public void setDisplayHomeAsUpEnabled(boolean enable) {
		mBackIndicator.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns the visibility of the progress view.
	 * 
	 */
	public int getSearchVisibility() {
		return mProgress.getVisibility();
	}

	/**
	 * Listens to click events of where action may be performed
	 * 
	 */
	public void onClick(View view) {

		Object tag = view.getTag();
		// Only views built by inflateAction carry an Action tag. Other clicks are ignored.
		if (tag instanceof Action) {
			Action action = (Action) tag;
			// Selection is toggled first, and performAction runs only if the action is now
			// selected. An action that flips its state fires on every second click. Views that are
			// neither ImageButtons nor custom views are not toggled.
			setSelectedResource(view, action);
			if(action.isSelected()){
				action.performAction(view);
			}
		}
	}

	/**
	 * Adds a list of {@link Action}s to the left of the navigation bar.
	 * @param actionList
	 *            The actions to add
	 */
	public void addLeftActions(ActionList actionList) {
		container = left_action;
		addActions(actionList);
	}

	/**
	 * Adds a list of {@link Action}s to the center of the navigation bar.
	 * @param actionList
	 *            The actions to add
	 */
	public void addCenterActions(ActionList actionList) {
		container = center_action;
		addActions(actionList);
	}

	/**
	 * Adds a list of {@link Action}s to the right of the navigation bar.
	 * @param actionList
	 *            The actions to add
	 */
	public void addRightActions(ActionList actionList) {
		container = right_action;
		addActions(actionList);
	}

	/**
	 * Adds a list of {@link Action}s.
	 * 
	 * @param actionList
	 *            The actions to add
	 */
	public void addActions(ActionList actionList) {
		// Appends in list order to whichever container was last chosen.
		int actions = actionList.size();
		for (int i = 0; i < actions; i++) {
			addAction(actionList.get(i));
		}
	}

	/**
	 * Adds a new {@link Action}
	 * 
	 * @param action
	 *            The action to add
	 */
	public void addAction(Action action) {
		// Using the child count as the index appends at the end.
		final int index = container.getChildCount();
		addAction(action, index);
	}

	/**
	 * Adds a new {@link Action} at the specified index.
	 * 
	 * @param action
	 *            The action to add
	 * @param index
	 *            The position at which to add the action
	 */
	public void addAction(Action action, int index) {
		final View view = inflateAction(action);
		container.addView(view, index);
	}

	/**
	 * removes the left {@link Action}
	 * 
	 */
	public void removeAllLeftActions() {
		container = left_action;
		container.removeAllViews();
	}

	/**
	 * removes the centre {@link Action}
	 * 
	 */
	public void removeAllCenterActions() {
		container = center_action;
		container.removeAllViews();
	}

	/**
	 * removes the right {@link Action}
	 * 
	 */
	public void removeAllRightActions() {
		container = right_action;
		container.removeAllViews();
	}

	/**
	 * removes every {@link Action}
	 * 
	 */
	public void removeAllActions() {
		removeAllLeftActions();
		removeAllCenterActions();
		removeAllRightActions();
	}

	/**
	 * Removes an action located at the specified index of the current container
	 * 
	 * @param index
	 *            The position of the action to remove.
	 */
	public void removeActionAt(int index) {
		// Acts on the container chosen by the last add or remove-all call.
		container.removeViewAt(index);
	}

	/**
	 * Removes the views of the right container whose tag equals the given action.
	 * 
	 * @param action
	 *            The action to remove.
	 */
	public void removeAction(Action action) {
		// Searches only the right container. The count is read once, so after a removal getChildAt
		// can return null past the new end, hence the null check.
		final int childCount = right_action.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = right_action.getChildAt(i);
			if (view != null) {
				final Object tag = view.getTag();
				if (tag instanceof Action && tag.equals(action)) {
					right_action.removeView(view);
				}
			}
		}
	}

	/**
	 * Returns the number of actions in the right container
	 * 
	 * @return number of Actions
	 */
	public int getActionCount() {
		// Counts the right container only.
		return right_action.getChildCount();
	}

	private View inflateAction(Action action) {

		View view;

		// Custom views are used as they are, and may be null. That case skips tagging below, but
		// the action is still registered.
		if (action.isCustomView()) {
			view = action.getCustomView();
		} else {

			// The right container supplies layout params, but the view is not attached. The caller
			// adds it to the chosen container, and all three are LinearLayouts.
			view = mInflater
					.inflate(
							((action.isHomeLogo()) ? R.layout.actionbar_homelogo
									: (action.isSearch()) ? R.layout.search
											: R.layout.actionbar_item),
							(ViewGroup)right_action, false);

			if (!action.isHomeLogo()) {
				ImageButton labelView = (ImageButton) view
						.findViewById(R.id.actionbar_item);
				// A selected drawable of 0 means none, so the unselected image is used instead.
				if (action.isSelected()&& action.getSelectedDrawable() != 0) {
					labelView.setImageResource(action.getSelectedDrawable());
					if (action.canSetSelectedBackground()) {
						labelView.setBackgroundResource(R.drawable.action_bar_bg);
					}
				
				} else {
					labelView.setImageResource(action.getDrawable());
				}
			} else {
				ImageButton labelView = (ImageButton) view
						.findViewById(R.id.actionbar_home_logo);
				labelView.setImageResource(action.getDrawable());
			}
			// Search actions always show the unselected drawable, overriding the choice above.
			if (action.isSearch()) {
				ImageButton labelView = (ImageButton) view
						.findViewById(R.id.actionbar_item);
				labelView.setImageResource(action.getDrawable());
			}
		}

		if (view != null) {
			view.setTag(action);
			view.setOnClickListener(this);
		}

		action.registerActionView(view);

		return view;
	}

	private void setSelectedResource(View view, Action action) {
		if (view instanceof ImageButton) {
			// Flips selection, the same as !isSelected().
			action.setSelection(!action.isSelected()?true:false);
			if (action.isSelected() && action.getSelectedDrawable() != 0) {
				((ImageButton) view).setImageResource(action
						.getSelectedDrawable());
			} else {
				((ImageButton) view).setImageResource(action.getDrawable());
			}
			view.postInvalidate();

		} else if (action.isCustomView()) {
			action.setSelection(!action.isSelected()?true:false);
			// If no view has this id, icView is null, no branch matches and the icon stays
			// unchanged. A ViewGroup gets the drawable as its background instead.
			final View icView = view.findViewById(action.getIconImageViewId());
			if (action.isSelected()) {
				if (icView instanceof ImageButton) {
					((ImageButton) icView).setImageResource(action
							.getSelectedDrawable());
				} else if (icView instanceof ImageView) {
					((ImageView) icView).setImageResource(action
							.getSelectedDrawable());
				} else if (icView instanceof ViewGroup) {
					((ViewGroup) icView).setBackgroundResource(action.getSelectedDrawable());

				}
			} else {
				if (icView instanceof ImageButton) {
					((ImageButton) icView).setImageResource(action
							.getDrawable());
				} else if (icView instanceof ImageView) {
					((ImageView) icView).setImageResource(action.getDrawable());
				} else if (icView instanceof ViewGroup) {
					((ViewGroup) icView).setBackgroundResource(action.getDrawable());

				}
			}
			view.postInvalidate();
		}

	}

	/**
	 * Interface of an Action button
	 * 
	 */
	public static interface Action {
		/**
		 * Returns the ID of the image shown when the action is not selected
		 * 
		 * @return drawable id
		 */
		int getDrawable();
		/**
		 * Whether the item is selected or not selected
		 * 
		 * @return boolean
		 */
		boolean isSelected();
		public void setSelection(boolean isSelect);
		/**
		 * Returns the ID of the image shown when the action is selected
		 * 
		 * @return icon id 
		 */
		int getSelectedDrawable();

		/**
		 * Performs an action when the action button is clicked
		 * 
		 * @param view
		 */
		void performAction(View view);

		/**
		 * Register the view created for this action
		 * 
		 * @param view
		 */
		void registerActionView(View view);

		/**
		 * The name applied to the action button
		 * 
		 * @return name of action
		 */
		Object getName();

		/**
		 * Whether the view is of a toggle button
		 */
		boolean isToggle();
		
		/**
		 * Whether the view is a home logo
		 */
		public boolean isHomeLogo();

		/**
		 * Whether the view is custom
		 */
		public boolean isCustomView();

		/**
		 * Returns the view if it's custom
		 */
		public View getCustomView();
		/**
		 * Returns the view's icon ID to be used
		 */
		public int getIconImageViewId();

		/**
		 * Returns whether search bar to be shown 
		 */
		boolean isSearch ();
		
		/**
		 * Allows the renderer to set the background for the action - just
		 * like the case of hold color selections
		 * @return
		 */
		boolean canSetSelectedBackground() ;

	}

	/**
	 * Holds the unselected and selected drawable ids shared by concrete actions.
	 */
	public static abstract class AbstractAction implements Action {

		private final int mDrawable;
		private final int mSelectedDrawable;

		public AbstractAction(int drawable, int selectedDrawable) {

			mDrawable = drawable;
			mSelectedDrawable = selectedDrawable;
		}

		@Override
		public int getDrawable() {

			return mDrawable;
		}

		@Override
		public int getSelectedDrawable() {

			return mSelectedDrawable;
		}

	}

	/**
	 * Creates an action to start an Intent
	 * 
	 */
	public static class IntentAction extends AbstractAction {

		private Context mContext;
		private Intent mIntent;

		public IntentAction(Context context, Intent intent, int drawable, int selectedDrawable) {
			super(drawable,selectedDrawable);
			mContext = context;
			mIntent = intent;
		}

		@Override
		public void performAction(View view) {
			try {
				mContext.startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				// When no activity handles the intent, a short toast with the app name is shown
				// instead of crashing.
				Toast.makeText(mContext, mContext.getText(R.string.app_name), Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void registerActionView(View view) {

		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public boolean isToggle() {
			return false;
		}

		@Override
		public boolean isHomeLogo() {
			return false;
		}

		@Override
		public boolean isCustomView() {
			return false;
		}

		@Override
		public View getCustomView() {
			return null;
		}

		@Override
		public boolean isSelected() {
			// Always selected, so onClick reaches performAction on every click.
			return true;
		}

		@Override
		public void setSelection(boolean isSelect) {
			
		}

		@Override
		public int getIconImageViewId() {
			return 0;
		}

		@Override
		public boolean isSearch() {
			return false;
		}

		@Override
		public boolean canSetSelectedBackground() {
			return false;
		}

	}

	/**
	 * Is a list of {@link Action}.
	 * 
	 */
	public static class ActionList extends LinkedList<Action> {

	}

	/**
	 * Sets the padding, given in dp, of the left, center and right containers.
	 * 
	 * @param paddSize
	 */
	public  void setActionBarStyles(int paddSize){
		// Padding is given in dp and rounded to whole pixels, e.g. 8 dp at density 2.0 gives 16 px
		// on every side of all three containers.
		final int convertedPaddingToPx = Math.round(toPix(paddSize));
		Log.d("actionbar ","padding:"+convertedPaddingToPx);
		left_action.setPadding(convertedPaddingToPx, convertedPaddingToPx, convertedPaddingToPx, 
				convertedPaddingToPx);
		center_action.setPadding(convertedPaddingToPx, convertedPaddingToPx, convertedPaddingToPx, 
				convertedPaddingToPx);
		right_action.setPadding(convertedPaddingToPx, convertedPaddingToPx, convertedPaddingToPx, 
				convertedPaddingToPx);
	}
	
	/*
	 * This method converts pixels to the equivalent dip unit, depending on device density. 
	 * 
	 * @param px A value in pixels
	 * @return the rounded dp equivalent to px depending on device density
	 */ 
	public  int convertPixelsToDp(int px) {
	    Resources resources = mContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // 160 dpi is the dp baseline, and dividing by the float 160f avoids integer truncation,
	    // e.g. 480 px at 320 dpi gives 240 dp.
	    float dp = px / (metrics.densityDpi / 160f);
	    return Math.round(dp);
	}
	
	/*
	 * This method converts the dp to equivalent px using the measure unit
	 * @param dp the measure unit
	 * @return the  equivalent pixel measure
	 */
    @SuppressWarnings("deprecation")
	private float toPix(int dp ){
        // Scales the dp value by the display density. The result is a float and may be fractional.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }
}
