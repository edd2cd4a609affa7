/*
 * Lists either bookmarked pages or favourite products. onCreate reads enum ordinals from the
 * intent to choose parent and content (defaulting to CATALOGUE and BOOKMARK). It records a stats
 * state only while ClientSettings.bookmarkViewBy is NONE, then resets that setting. It builds an
 * action bar titled for the content and attaches one tagged fragment on first creation, or finds
 * the fragments again by tag after recreation. The export button runs the shopping-list flow when
 * the network is up, and the static context lets other classes reach the live instance until
 * onDestroy clears it.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.ShoppingList;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;
import com.selravik.catalogue.android.RPCSupport.FavouritePageFragment;
import com.selravik.catalogue.android.RPCSupport.FavouriteProductFragment;

import org.json.JSONException;

public class ViewAllFavouriteActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Static, so it keeps its value across instances; onCreate only sets it when the "captcha"
	 * extra is present.
	 */
	public static boolean isShoppingListEnabled = false;
	/**
	 * Static handle to the current instance; onDestroy clears it only while it still points at
	 * that instance, so a newer instance's value is kept.
	 */
	public static Context mContext;
	ActionBar actionBar;
	AutoResizeTextView abTitle;
	ImageView abTitleImg;
	LinearLayout abTitleLayout;
	boolean isCaptchaEnabled = false;
	
	/**
	 * FavPages and FavProd pages are kept in separate containers. 
	 */
	FavouritePageFragment pageFragment = null;
	/**
	 * At most one of the two fragments is created per instance, and the other stays null.
	 */
	FavouriteProductFragment productFragment = null;
	
	// Stats
	public RPCActionSettings.ActionGroup mParentView;
	/**
	 * Both stats fields hold enum constants rebuilt from ordinals passed as intent ints.
	 */
	public RPCActionSettings.ActionName mContentView;
	
	public static boolean isFilterChecked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		mContext = this;
		overridePendingTransition(0, 0);
		// Hides the status bar so the list fills the screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_all_bookmark_v2);	
		
		// Stats
		if(getIntent().getExtras() != null && getIntent().hasExtra("parentView")) {
			// The extra holds an ordinal; for example 0 maps to the first ActionGroup constant,
			// and the sender must pass an index inside the enum.
			mParentView = RPCActionSettings.ActionGroup.values()[getIntent().getExtras().getInt("parentView")];
		} else {
			// No parent given in the intent, assume CATALOGUE.
			mParentView = RPCActionSettings.ActionGroup.CATALOGUE;
		}
		
		if(getIntent().getExtras() != null && getIntent().hasExtra("contentView")) {
			mContentView = RPCActionSettings.ActionName.values()[getIntent().getExtras().getInt("contentView")];
		} else {
			// No content given in the intent, assume BOOKMARK.
			mContentView = RPCActionSettings.ActionName.BOOKMARK;
		}
		
		// Stats are only recorded while bookmarkViewBy is NONE; in both parent branches the key
		// depends only on the content view, "bookmarks" or "favourites", and any other content
		// view records nothing.
		if(ClientSettings.bookmarkViewBy == ClientSettings.bookmarkViewType.NONE) {
			if(mContentView == RPCActionSettings.ActionName.BOOKMARK) {
				if(mParentView == RPCActionSettings.ActionGroup.CATALOGUE) {
					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
					ClientSettings.getStatsHandler().track("bookmarks");
				} else {
					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
					ClientSettings.getStatsHandler().track("bookmarks");
				}
			} else if(mContentView == RPCActionSettings.ActionName.FAVOURITE) {
				if(mParentView == RPCActionSettings.ActionGroup.CATALOGUE) {
					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
					ClientSettings.getStatsHandler().track("favourites");
				} else {
					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
					ClientSettings.getStatsHandler().track("favourites");
				}
			}
			
			Logger.trace("VAF : mParentView, mContentView - " + mParentView + ", " + mContentView + ", " + mContentView.ordinal());
		}
		
		// Reset on every creation, so the next launch tracks again unless bookmarkViewBy is set
		// again before it.
		ClientSettings.bookmarkViewBy = ClientSettings.bookmarkViewType.NONE;		
		
		// shoppingEnabled is only read when the captcha extra is present; otherwise the static
		// flag keeps its earlier value and captcha defaults to true.
		if(getIntent().getExtras() != null && getIntent().hasExtra("captcha")) {
			isCaptchaEnabled = getIntent().getExtras().getBoolean("captcha");
			isShoppingListEnabled=getIntent().getExtras().getBoolean("shoppingEnabled");
		} else {
			isCaptchaEnabled = true; // captcha is enabled by default.	
		}
		
		buildFavoriteActionBar();
		
		// Keep the soft keyboard hidden
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// On recreation the fragment manager restores the fragments itself, so adding them again
		// would stack duplicates; looking them up by tag rebinds the fields instead.
		if(savedInstanceState == null) {
			attachFragment();
		} else {
			pageFragment = (FavouritePageFragment) getSupportFragmentManager().findFragmentByTag("pages");
			productFragment = (FavouriteProductFragment) getSupportFragmentManager().findFragmentByTag("products");
		}
	}

	/**
	 * Attaches the pages fragment for bookmarks or the products fragment
	 * for favourites.
	 */
	private void attachFragment() {
		// A content view other than BOOKMARK or FAVOURITE attaches no fragment.
		if(mContentView == RPCActionSettings.ActionName.BOOKMARK) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			pageFragment = new FavouritePageFragment(mContext, isCaptchaEnabled);
			ft.add(R.id.content_fragment, pageFragment, "pages");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		} else if(mContentView == RPCActionSettings.ActionName.FAVOURITE) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			productFragment = new FavouriteProductFragment(mContext, isCaptchaEnabled);
			ft.add(R.id.content_fragment, productFragment, "products");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}
	
	/**
	 * This method is to build ActionBar in View all bookmark/Favourite landing screen
	 */	
	private void buildFavoriteActionBar() {
		// On the first call actionBar is still null, so the removeAllActions step below is
		// skipped.
		refreshActionBar(true);
		
		if(actionBar != null) // remove all existing actions for system menu
			actionBar.removeAllActions();
		
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		
		// Needs actionBar assigned on the line above.
		setActionBarPadding();
		
		abTitle = (AutoResizeTextView)actionBar.findViewById(R.id.actionbar_title);
		abTitleImg = (ImageView)actionBar.findViewById(R.id.actionbar_titleImage);
		abTitleLayout = (LinearLayout) actionBar.findViewById(R.id.actionbar_title_view);
		abTitleImg.setVisibility(View.GONE);
		
		// Sizes the title container before the title text is set.
		setActionBarTitleParams();	

		if(mContentView == RPCActionSettings.ActionName.FAVOURITE)
			abTitle.setTextAuto(Dictionary.getWord("FAVOURITES"));
		else
			abTitle.setTextAuto(Dictionary.getWord("BOOKMARKS"));
		
		abTitle.setTextSize(20);
		abTitle.setVisibility(View.VISIBLE);
	}	
	
	/**
	 * This method is to maintain padding alignment based on screen orientation 
	 */
	private void setActionBarPadding() {	
		// Portrait uses style 8; any other orientation uses style 4.
		if(getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else // Landscape
			actionBar.setActionBarStyles(4);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates, so the action bar style chosen at creation is kept after rotation.
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
		// Hands control back to the main activity through the base-class flag before finishing.
		setMainActivity(true);
		finish();
	}

	@Override
	public void onClick(View v) {
		// open shoppinglist
		if(v.getId()==R.id.exportButton) {
			if(SystemUtils.isNetworkConected()) {
				// Export only continues while the product fragment's static exportStatus is true;
				// otherwise the click does nothing.
				if(FavouriteProductFragment.exportStatus) {
					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
            		ClientSettings.getStatsHandler().trackShoppingLis("export>opens");
					
					ShoppingList shop=new ShoppingList(mContext);
					// With no stored preferences checkPreference runs; otherwise the stored market
					// id is compared, ignoring case, with the current market id as a string.
					if(shop.preferenceDetails()==null) {
						shop.checkPreference();
					} else {
						boolean marketStatus=false;
						try {
							// A JSONException leaves marketStatus false, which falls through to
							// openShoppingList(true).
							marketStatus = shop.preferenceDetails().getString(ClientSettings.IKEA_MARKETID).equalsIgnoreCase(SettingsInitializer.getMarketId()+"");
						} catch (JSONException e) {
							Logger.error("market status value error");
						}
						
						if(marketStatus) {
							shop.checkPreference();
						} else {
							shop.openShoppingList(true);
						}
					}
				}
			} else {
				Toast.makeText(mContext, Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"), 1000).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any processing indicator still showing when the screen comes back into view.
		hideProcessing();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mContext == this)
			mContext = null;
	}

	public void setActionBarTitleParams(){		
		if(abTitleLayout!=null){
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) abTitleLayout.getLayoutParams();
			float weight = 2.0f;
			if(SystemUtils.getDensity() <= 1.0f){
				if(!SystemUtils.isTablet())
					weight = 2.5f;
			}
			// Same rule as elsewhere: a 720 px screen gives 360 px, and a low-density non-tablet
			// divides by 2.5 instead.
			param.width=(int) (ViewManager.getScreenWidth(mContext)/weight);
			abTitleLayout.setLayoutParams(param);
		}
	}
	
	public FavouriteProductFragment getProductFragment(){
		// Returns null when the activity shows bookmarks, because only the FAVOURITE path creates
		// the product fragment.
		return productFragment;
	}
}
