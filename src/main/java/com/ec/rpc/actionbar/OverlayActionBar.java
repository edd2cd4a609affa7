package com.ec.rpc.actionbar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.LinkedList;

/**
 * Hosts the inflated overlay_actionbar layout. Each action is one child view of actionContainer,
 * and this bar handles clicks on non-custom action views.
 */
public class OverlayActionBar extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout mBarView;
	private LinearLayout actionContainer;
	private RelativeLayout menuContainer;
	public static ImageView mLogoView;

	private LayoutInflater mInflater;
	
	public OverlayActionBar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the layout_ attributes on the inflated root are ignored, so addView
		// gives mBarView default layout params.
		mBarView = (RelativeLayout) mInflater.inflate(R.layout.overlay_actionbar, null);
		this.addView(mBarView);
		menuContainer = (RelativeLayout) mBarView.findViewById(R.id.menu_container);
		actionContainer = (LinearLayout) mBarView.findViewById(R.id.action_container);
	}
	
	public void setActionContainerOrientaion(int orientaion) {
		actionContainer.setOrientation(orientaion);
	}
	
	public RelativeLayout getMenuContainer() {
		return menuContainer;
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		// The background goes to the action strip, not to this layout.
		if (actionContainer == null) {
			return;
		}
		actionContainer.setBackgroundDrawable(d);
	}
	
	public void setViewBackgroundColor(int color) {
		
	}
	
	/**
	 * The argument is a RelativeLayout rule verb. Rules accumulate: a later call adds a rule and
	 * does not clear earlier ones. The cast requires actionContainer's parent to be a
	 * RelativeLayout.
	 */
	public void setPosition(int position) {
		LayoutParams params = (LayoutParams) actionContainer.getLayoutParams();
		params.addRule(position);
	}
	
    /**
     * Defines the interface for an {@link OverlayActionBar } action.
     */
    public static interface Action {

        /**
         * Returns the id of the drawable icon.
         *
         * @return
         */
        int getDrawable();
        
        /**
         * Returns the id of the selected drawable icon.
         *
         * @return
         */
        int getSelectedDrawable();
        
        /**
         * Called when the user clicks on the {@link OverlayActionBar} action;
         */
        void performAction(View view);

        /**
         * Checks whether there is a custom view to be displayed instead of an
         * "icon".
         *
         * @return True if there is and has to be a custom view; false otherwise.
         */
        boolean isCustomView();
        
        /**
         * Gets the custom view that will replace the "icon" presentation. Will
         * only be called if the view return true for
         * {@link #isCustomView()}; otherwise you can return null.
         *
         * @return The custom view to be displayed.
         */
        View getCustomView();

		boolean isToggle();

		boolean isSelected();
		
		boolean canSetSelectedBackground();
		
		void setSelection(boolean isSelect);

		String getViewName();
    }
    
    /**
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
	@Override
    public void onClick(View v) {
        //TODO : It should change to check view instanceof instead of tag.
        Object tag = v.getTag();
        // Only views tagged by inflateAction carry an Action tag. Other clicks are ignored.
        if (tag instanceof Action) {
            Action action = (Action) tag;
            // Selection is flipped before the check. A non-toggle action therefore runs only when
            // this click selects it, and a click that deselects it does nothing more. An
            // IntentAction has a constant selection state and runs on every click.
            setSelectedResource(v, action);
            if (action.isSelected() || action.isToggle() || action instanceof IntentAction) {
                action.performAction(v);
            }
        }
    }
	
	private void setSelectedResource(View v, Action action) {
		if (v instanceof ImageView) {
        	// Flips the selection, then shows the icon for the new state.
        	action.setSelection(action.isSelected() == false);
        	if (action.isSelected()) {
        		((ImageView) v).setImageResource(action.getSelectedDrawable());
        	} else {
        		((ImageView) v).setImageResource(action.getDrawable());
        	}
        	
    		v.postInvalidate();
    	} else if (v instanceof ImageButton) {
    		action.setSelection(action.isSelected() == false);
    		if (action.isSelected()) {
        		((ImageButton) v).setImageResource(action.getSelectedDrawable());
        	} else {
        		((ImageButton) v).setImageResource(action.getDrawable());
        	}
    		
    		v.postInvalidate();
    	} else if (action.isCustomView()) {
    		action.setSelection(action.isSelected() == false);
    	}
    }
	
    public static class ActionList extends LinkedList<Action> {
    }
    
    /**
     * helper to create action quickly.
     *
     */
    public static abstract class AbstractAction implements Action {

        private final int mDrawable;
        private final int mSelectedDrawable;

        /**
         * Constructor
         * @param drawable resId for Normal State.
         * @param selectedDrawable resId for Selected State.
         */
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
     * Starts a fixed Intent. Its selection state is constant: isSelected is always false and
     * setSelection does nothing.
     */
    public static class IntentAction extends AbstractAction {

		private Intent mIntent;
		private Context mContext;
		
        /**
         * Constructor
         *
         * @param context context.
         * @param intent Intent.
         * @param drawable resource ID.
         * @param selectedDrawable selectorResource ID.
         */
        public IntentAction(Context context, Intent intent, int drawable, int selectedDrawable) {
            super(drawable, selectedDrawable);
            mContext = context;
            mIntent = intent;
        }

        @Override
        public void performAction(View view) {
            try {
                 mContext.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                // When no activity matches the intent, a short toast with the app name is shown
                // instead of throwing.
                Toast.makeText(mContext, mContext.getText(R.string.app_name),
                        Toast.LENGTH_SHORT).show();
            }
        }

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
        	return false;
        }

		public boolean isSearch() {
        	return false;
		}

		@Override
		public boolean canSetSelectedBackground() {
			return false;
		}

		@Override
		public void setSelection(boolean isSelect) {
			
		}

		@Override
		public boolean isToggle() {
			return false;
		}

		@Override
		public String getViewName() {
			return null;
		}
    }

    private View inflateAction(Action action) {
    	View view;
		// Custom views are returned as given. They get no tag and no click listener here, so
		// onClick never sees them.
		if (action.isCustomView()) {
	    	view = action.getCustomView();
	    } else {
	    	// The container is passed for layout params only. It is not attached, because
	    	// addAction inserts the view at a chosen index.
	    	view = mInflater.inflate(R.layout.overlay_actionbar_item, actionContainer, false);

	    	ImageButton labelView = ((ImageButton) view.findViewById(R.id.overlay_actionbar_item));
	    	// The selected icon is used only when its id is non-zero, since 0 is never a valid
	    	// resource id.
	    	if (action.isSelected() && (action.getSelectedDrawable() != 0)) {
	    		labelView.setImageResource(action.getSelectedDrawable());
				action.canSetSelectedBackground();
			} else {
				labelView.setImageResource(action.getDrawable());
			}
			
			// onClick finds the Action through this tag.
			view.setTag(action);
			view.setOnClickListener(this);
	    }
    	
    	return view;
    }
    
    /**
     * add OverlayActionBar's all action.
     *
     * @param actionList LinkedList of Action(s).
     */
    public void addActions(ActionList actionList) {
        int count = actionList.size();
        for (int i = 0; i < count; i++) {
            addAction(actionList.get(i));
        }
    }
    
    /**
     * add OverlayActionBar's action.
     *
     * @param action Action.
     */
    public void addAction(Action action) {
        // Appends: the index equal to the child count is the end of the container.
        final int index = actionContainer.getChildCount();
        addAction(action, index);
    }

    /**
     * add OverlayActionBar's action to specific index of action container child view(s).
     *
     * @param action Action.
     * @param index index.
     */
    public void addAction(Action action, int index) {
        // The index must be between 0 and getActionCount(), or addView throws.
        actionContainer.addView(inflateAction(action), index);
    }
    
    public void removeAllActions() {
    	actionContainer.removeAllViews();
    }
    
    /**
     * Indexes are positions in actionContainer, counting custom views too.
     */
    public void removeActionAt(int index) {
        actionContainer.removeViewAt(index);
    }
    
    public int getActionCount() {
    	return actionContainer.getChildCount();
    }
    
    public void setBackgroundImage(boolean show) {
        // The background is applied to the menu container, not to the action strip.
        if(show) {
            menuContainer.setBackgroundDrawable(getResources().getDrawable((R.drawable.overlay_actionbar_background)));
        } else {
            menuContainer.setBackgroundDrawable(null);
        }
    }
}
