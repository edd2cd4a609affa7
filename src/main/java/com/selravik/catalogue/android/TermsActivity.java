/*
 * Shows the terms-of-use disclaimer screen. onCreate inflates the layout and builds the action bar
 * through the base-class helpers. It then fills the heading and body with Dictionary words and
 * aligns the heading for the layout direction. The action bar style is picked by orientation at
 * creation and picked again after each configuration change.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;

public class TermsActivity extends BaseActivity {

	/**
	 * Title container inside the action bar that setChapterTextLayoutWidth resizes; it stays null
	 * until setTermActionBar has looked it up.
	 */
	public  LinearLayout chapterTextLayout;
	Context mContext;
	ActionBar actionBar=null;
	AutoResizeTextView actionbartitle;
	RelativeLayout actionBarRoot;
	ImageView actionBarImag;
	TextView termtitle,termcontent;
	
	@Override
	public void onBackPressed() {
		// Finishes directly rather than calling super, then passes action bar and main-activity
		// state back through the base-class flags; (0, 0) turns off the exit animation.
		finish();
		refreshActionBar(false);
		setMainActivity(true);
		overridePendingTransition(0, 0);
	}

	/*
	 * This method is to refresh the actionbar and update its padding/style
	 * while changing orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the style after the refresh, because rotating may switch between the portrait
		// and landscape styles.
		refreshActionBar(true);
		setActionBarPadding();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		overridePendingTransition(0, 0);
		setContentView(R.layout.terms_condition);		
		actionBarRoot	=	(RelativeLayout)findViewById(R.id.action_tool);
		termtitle = (TextView)findViewById(R.id.terms_title);
		termcontent =(TextView)findViewById(R.id.terms_content);
		
		if(actionBar != null) // remove all existing actions for system menu
			actionBar.removeAllActions();
		
		// Must come after setContentView, because the action bar setup looks up views in this
		// layout by id.
		setTermActionBar(this);
		
		termtitle.setText(Dictionary.getWord("SHARE_DISCLA_HEADING_LBL"));
		termcontent.setText(Dictionary.getWord("SHARE_DISCLA_INFORMATION"));
		
		// Align the title according to the layout direction
		if(ViewManager.isRtl)
			Utils.setAlignParentRight(termtitle);
		else
			Utils.setAlignParentLeft(termtitle);
	}
	
	/**
	 * This method is to build ActionBar in the terms page
	 * @param mContext
	 */
	private void setTermActionBar(Context mContext) {
		
		// Action bar creation using library API's 
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		// Comes after getRPCActionBar, since setActionBarPadding dereferences actionBar.
		setActionBarPadding();
		
		actionbartitle = (AutoResizeTextView) findViewById(R.id.actionbar_title);
		chapterTextLayout = (LinearLayout) actionBar.findViewById(R.id.actionbar_title_view);
		actionbartitle.setVisibility(View.VISIBLE);
		
		// Sizes the title container before the title text is set.
		setChapterTextLayoutWidth();
		actionbartitle.setTextAuto(Dictionary.getWord("TITLE_TERMS_OF_USE"));
	}

	/**
	 * This method is to maintain padding alignment based on screen orientation 
	 */
	private void setActionBarPadding() {	
		// Any orientation other than portrait, including an undefined one, gets style 4.
		if(getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else // Landscape
			actionBar.setActionBarStyles(4);
	}
	
	public void setChapterTextLayoutWidth(){
		if(chapterTextLayout!=null){
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) chapterTextLayout.getLayoutParams();
			// Divisor for the screen width: for example, a 720 px screen gives 720 / 2.0 = 360 px,
			// while a low-density phone (density at most 1.0, not a tablet) with 480 px gives 480
			// / 2.5 = 192 px; the int cast drops any fraction.
			float weight = 2.0f;
			if(SystemUtils.getDensity() <= 1.0f){
				if(!SystemUtils.isTablet())
					weight = 2.5f;
			}
			param.width=(int) (ViewManager.getScreenWidth(mContext)/weight);
			chapterTextLayout.setLayoutParams(param);
		}
	}
}
