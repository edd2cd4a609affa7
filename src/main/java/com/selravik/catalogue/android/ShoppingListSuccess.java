/*
 * Shows the shopping-list export screen after sign-in and turns the device's favourite products
 * into an export request. onCreate builds the action bar, finds views in initSettings and then
 * sets texts in applyTranslations; this order matters because each step uses views found by the
 * one before it. The export button collects favourites into a JSON array of items and hands it to
 * a ShoppingList controller along with the mask progress view. It takes either all favourites or
 * only those of the active publication. The continue, log-out and different-user actions each
 * create a fresh ShoppingList and call logout with different flags. continueShopping switches the
 * screen into its success state, and isSuccess keeps that state across action bar rebuilds.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.ShoppingList;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;
import com.selravik.catalogue.android.RPCSupport.FavouriteProductFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingListSuccess extends BaseFragmentActivity{

	Context mContext;
	Bundle bundle = null;
	TextView actionbartext;
	ActionBar actionBar;
	ImageView actionBarImg;
	AutoResizeTextView actionBarTitle;
	LinearLayout actionTitleLayout;
	Button export, logout, contBtn;
	TextView exportInfo;
	ProgressBar loadingbar;
	String userName = "";
	LinearLayout bottomLayout;
	RelativeLayout exportOuterCotainer;
	ProgressBar mProgress=null;
	/**
	 * Set from the FROM_VAF extra, and shopController is created in onCreate only when it is true.
	 */
	boolean isVAF=false;
	ShoppingList shopController =null;
	ScrollView info = null;
	TextView signIndifferentUser=null;
	int catalogueId;
	JSONObject exportObject = null;
	/**
	 * Handed to every ShoppingList this screen creates, through setProgress.
	 */
	RelativeLayout maskProgress=null;
	/**
	 * Becomes true in continueShoppingTranslation; buildShopplingSuccessActionBar reads it to
	 * choose the success title whenever the action bar is rebuilt, such as after a rotation.
	 */
	boolean isSuccess=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		userName=getIntent().getExtras().getString("USERNAME") ;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shoppinglist_success);
		mContext=this;
		// The action bar is built before initSettings and relies on mContext, which is assigned
		// just above.
		buildShopplingSuccessActionBar();
		initSettings();
		applyTranslations();
		// These styles override the ones initSettings applied to export and logout moments
		// earlier.
		exportInfo.setTextAppearance(this, R.style.IKEAText2_black);
		export.setTextAppearance(this, R.style.IKEAText2_white);
		logout.setTextAppearance(this, R.style.IKEAText2_white);		
		// Button text in bold
		export.setTypeface(null, Typeface.BOLD);
		// Bold is set after setTextAppearance, which can apply its own typeface style, so bold
		// wins.
		logout.setTypeface(null, Typeface.BOLD);
		Bundle gettype = getIntent().getExtras();
		if(gettype!=null)
		{
			isVAF=gettype.getBoolean("FROM_VAF");
			if(isVAF){
				shopController = new ShoppingList(mContext);	
			}
		}	
		// Continue action: it records a stats action, then flags an empty-argument ShoppingList
		// for continue shopping and calls logout(true); without a network it only shows the
		// no-network alert.
		contBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(SystemUtils.isNetworkConected()){
					StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
					ClientSettings.getStatsHandler().trackShoppingLis("export>continue_shopping");
					ShoppingList clear = new ShoppingList(mContext,"","");
					clear.setProgress(maskProgress);
					clear.isContinueShopping(true);
					clear.logout(true);
				}
				else{
					ViewManager.alertNoNetwork(mContext);
				}
			}
		});

		export.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// applyTranslations sets this tag to "export", and continueShoppingTranslation
				// tags contBtn instead, so the export button keeps this tag.
				String current_export = v.getTag().toString();
				if(current_export.contains("export"))
				{
					JSONArray multipleProject = new JSONArray();
					if(SystemUtils.isNetworkConected()){
						try {							
							JSONArray productData;
							// Every favourite product is exported when the
							// FavouriteProductFragment show-all checkbox is both visible and
							// checked; otherwise only the favourites of the active publication are
							// exported.
							if(FavouriteProductFragment.showAllCheck.getVisibility()==View.VISIBLE &&FavouriteProductFragment.showAllCheck.isChecked())
							{
								productData  =  new GlobalFavourite(mContext,GlobalFavourite.PRODUCT).exportFavItems();
							}else
							{
								productData  =  new GlobalFavourite(mContext,GlobalFavourite.PRODUCT).activePublicationFavourites();
							}	
							StringBuilder articalNumbers = new StringBuilder();	
							if(productData!=null&&productData.length()>0){
								// Each favourite's "data" field is a JSON string that is parsed
								// again to reach product_id. Every product becomes an ART item
								// with quantity 1, and its id is appended to the stats string as
								// ";id,".
								for(int i=0;i<productData.length();i++){
			    					exportObject = new JSONObject();	
			    					JSONObject ongProduct= productData.getJSONObject(i);
			    					JSONObject cuurentData = new JSONObject(ongProduct.getString("data"));
									String productID = cuurentData.getString("product_id");
									articalNumbers.append(";");
									articalNumbers.append(productID);
									articalNumbers.append(",");
									exportObject.put("item_type", "ART");
									exportObject.put("item_id", productID);
									exportObject.put("qty",1);									
									multipleProject.put(exportObject);
			    				}
								int favProductCount = multipleProject.length();
								String favArticleNumbers = articalNumbers.toString();
								// Drops the trailing comma, so ids A and B turn ";A,;B," into
								// ";A,;B". The list is non-empty here, so the string always has at
								// least one character to remove.
								favArticleNumbers = favArticleNumbers.substring(0, favArticleNumbers.length()-1).toString();
								Logger.log("Stats product count :"+favProductCount+" : artical numbers : "+favArticleNumbers);
								String exportItem = multipleProject.toString();
								Logger.log("Multiple Object: "+exportItem);
								// The serialized item array is the second constructor argument and
								// the third is empty; exportItems runs the export, and the
								// create_bag stats record follows with the item count and the id
								// string.
								ShoppingList shopping = new ShoppingList(mContext,exportItem.toString(),"");
								shopping.setProgress(maskProgress);
								shopping.exportItems();
								/* Stats logging for export shopping list */
								StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
								ClientSettings.getStatsHandler().trackShoppingList("create_bag", Integer.toString(favProductCount), favArticleNumbers);
							} else {
								// No favourites to export, so an error dialog is shown with its
								// cancel button hidden after show.
								CustomDialog dialogue = new CustomDialog(mContext, Dictionary.getWord("ERROR_INFO"),
										Dictionary.getWord("SHOPLIST_NO_MATCH"), false);
								dialogue.show();
								dialogue.setCancelButtonVisible(View.INVISIBLE);
								
							}
						} catch (JSONException e) {
							Logger.error("JSON error to get export object");
						}
						
					}
					else{
						ViewManager.alertNoNetwork(mContext);
					}
				}
			}		
		});

		// Log-out differs from continue only by passing false to isContinueShopping and by
		// recording no stats event.
		logout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(SystemUtils.isNetworkConected()){
				
					ShoppingList clear = new ShoppingList(mContext,"","");
					clear.setProgress(maskProgress);
					clear.isContinueShopping(false);
					clear.logout(true);
				}
				else{
					ViewManager.alertNoNetwork(mContext);
				}
			}
		});
		// Signing in as a different user skips the network check and calls logout(false).
		signIndifferentUser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShoppingList clear = new ShoppingList(mContext,"","");
				clear.setProgress(maskProgress);
				clear.logout(false);
			}
		});
	}

	/**
	 * Fills the market-and-language placeholder of the configured shopping list URL with the
	 * current codes, records the continue action with that URL, opens it in a viewing activity and
	 * closes this screen.
	 */
	public void showBrowser(){
		String url=ClientSettings.getIKEAShoppingListUrls(ClientSettings.SHOPPINGLIST.IKEA).replace("{market_code}/{irw_language}",ViewManager.marketAndLanguageCode());
		StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
		ClientSettings.getStatsHandler().trackShoppingLis("export>continue_shopping", url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
		finish();
	}

	/**
	 * Overload that passes -1 and isHide to the base builder; the title text is cleared only when
	 * the bar is shown.
	 */
	private void buildActionBar(Boolean isHide) {
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, Boolean.valueOf(false), Boolean.valueOf(true), -1, isHide);
		actionBar = getRPCActionBar();
		if(!isHide){
			actionbartext = (TextView) actionBar.findViewById(R.id.actionbar_title);
			actionbartext.setText("");
		}
	}

	private void initSettings(){
		exportOuterCotainer=(RelativeLayout)findViewById(R.id.export_main_content_layout);
		export = (Button) findViewById(R.id.export_btn);
		loadingbar = (ProgressBar) findViewById(R.id.loading);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		exportInfo = (TextView) findViewById(R.id.export_info);
		logout = (Button) findViewById(R.id.shoppinglist_logout);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		info = (ScrollView) findViewById(R.id.scroll_info);
		LinearLayout layout = (LinearLayout) findViewById(R.id.top_layout);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.bottom_layout);
		signIndifferentUser=(TextView) findViewById(R.id.shoppinglist_different_user);
		maskProgress=(RelativeLayout)findViewById(R.id.mask_progress);
		// The different-user link starts hidden.
		signIndifferentUser.setVisibility(View.GONE);
		contBtn=(Button) findViewById(R.id.continue_btn);
		export.setTextAppearance(mContext, R.style.IKEAText1_white);
		logout.setTextAppearance(mContext, R.style.IKEAText1_white);


		// Places the icon on the left; designRTL moves it to the right for right-to-left layouts.
		export.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_list, 0, 0, 0);		

		resizeViews();
		if (ViewManager.isRtl) {
			designRTL();
		}		
	}

	public void resizeViews(){
		// Tablets get a fixed 500 px container, landscape phones get half the screen width (1080
		// px wide gives 540), and portrait phones get a width from calcScreenWidthByPercentage.
		// Both branches anchor the container below action_tool and centre it.
		if(SystemUtils.isTablet() || getOrientation() ==Configuration.ORIENTATION_LANDSCAPE){
			RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)exportOuterCotainer.getLayoutParams();
			param.width=(SystemUtils.isTablet())?500:ViewManager.getScreenWidth(mContext)/2;
			param.addRule(RelativeLayout.BELOW,R.id.action_tool);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			exportOuterCotainer.setLayoutParams(param);	
		}
		else{			
			RelativeLayout.LayoutParams param=(RelativeLayout.LayoutParams)exportOuterCotainer.getLayoutParams();
			param.width=ViewManager.calcScreenWidthByPercentage(mContext);
			param.addRule(RelativeLayout.BELOW,R.id.action_tool);
			param.addRule(RelativeLayout.CENTER_IN_PARENT);
			exportOuterCotainer.setLayoutParams(param);
		}
	}

	public void designRTL() {
		export.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.shopping_list, 0);	
		Utils.setAlignParentRight(exportInfo);
		Utils.setAlignParentRight(bottomLayout);
	}

	private void applyTranslations(){
		export.setText(Dictionary.getWord("EXPORT_SHOPPING_LIST").toUpperCase());
		export.setTag("export");
		logout.setText(Dictionary.getWord("LOG_OUT").toUpperCase());
		exportInfo.setTextColor(Color.GRAY);
		signIndifferentUser.setText(Dictionary.getWord("SIGN_AS_DIFF_USER"));

		signIndifferentUser.setTextColor(Color.parseColor("#386cb3"));
		exportInfo.setText(Dictionary.getWord("EXPORT_SHOPPING_DESC"));
	}

	/**
	 * Reads the stored user name and market id from the controller's preferences and starts an
	 * authentication check with a new ShoppingList; any exception, including a missing key, is
	 * only logged.
	 */
	private void openExportView(ShoppingList shopController){

		try{
			String prefUserName = shopController.preferenceDetails().getString(ClientSettings.IKEA_USERNAME).toString();
			String prefMarketId =shopController.preferenceDetails().getString(ClientSettings.IKEA_MARKETID).toString();
			ShoppingList shopping = new ShoppingList(mContext,prefUserName,prefMarketId);
			shopping.setProgress(maskProgress);  
			shopping.checkAuthendication();
		}
		catch(Exception e ){
			Logger.log("Error :"+e.getMessage());

		}
	}

	/**
	 * Public entry point that switches the screen to its success state.
	 */
	public void continueShopping() {

		continueShoppingTranslation();
	}
	
	/**
	 * Hides export and logout, shows contBtn tagged "continue" with the go-to text, and updates
	 * the title if the bar has one; isSuccess keeps that title when the bar is rebuilt.
	 */
	private void continueShoppingTranslation(){
		export.setVisibility(View.GONE);
		contBtn.setVisibility(View.VISIBLE);
		contBtn.setText(Dictionary.getWord("CONTINUE_GOTO_IKEA").toUpperCase());
		logout.setVisibility(View.GONE);
		contBtn.setTag("continue");
		exportInfo.setText(Dictionary.getWord("CONTINUE_SHOPPING_MOBILE_IOS"));
		if(actionBarTitle != null)
			actionBarTitle.setTextAuto(Dictionary.getWord("EXPORT_SHOPPING_LIST_SUCCESS"));
		isSuccess = true;
	}

	/**
	 * The Function clearing up the variables initialized
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Views and context are released only after the base class has run its own teardown.
		clearVariables();
	}

	/**
	 * The Function clears the all variables.
	 */
	private void clearVariables() {
		logout = null;
		exportInfo = null;
		export = null;
		bottomLayout = null;
		actionBar = null;
		actionbartext = null;
		mContext = null;
		loadingbar = null;
		bundle = null;
		userName = null;
	}

	private void buildShopplingSuccessActionBar(){
		// Refreshes the bar and removes any earlier actions, so a rebuild after a configuration
		// change starts empty.
		refreshActionBar(true);
		if(actionBar != null){
			actionBar.removeAllActions();
		}

		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, Boolean.valueOf(false), Boolean.valueOf(true));
		actionBar = getRPCActionBar();
		setActionBarPadding();
		// Looks up the title, image and title layout inside the new bar; the image is hidden and
		// the title width is set before the text.
		actionBarTitle = (AutoResizeTextView) actionBar.findViewById(R.id.actionbar_title);
		actionBarImg = (ImageView) actionBar.findViewById(R.id.actionbar_titleImage);
		actionTitleLayout = (LinearLayout) actionBar.findViewById(R.id.actionbar_title_view);
		actionBarImg.setVisibility(View.GONE);		
		setActionBarTitleParams();

		// Uses the success wording if continueShoppingTranslation has already run, otherwise the
		// plain export title; the size of 20 and the visibility apply in both cases.
		if(actionBarTitle != null)
			if(isSuccess)
				actionBarTitle.setTextAuto(Dictionary.getWord("EXPORT_SHOPPING_LIST_SUCCESS"));
			else
				actionBarTitle.setTextAuto(Dictionary.getWord("EXPORT_SHOPPING_LIST"));
		actionBarTitle.setTextSize(20.0f);		
		actionBarTitle.setVisibility(View.VISIBLE);
	}

	private void setActionBarPadding() {
		if(getOrientation()==Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}

	public void setActionBarTitleParams(){
		if(actionTitleLayout != null){
			android.widget.LinearLayout.LayoutParams viewParam = (android.widget.LinearLayout.LayoutParams) actionTitleLayout.getLayoutParams();
			// Uses a divisor of 2.5 for phones with density at most 1.0, else 2.0. A 480 px screen
			// at density 1.0 gives a 192 px title, and a 1280 px tablet gives 640.
			float f = (SystemUtils.getDensity()<=1.0f && !SystemUtils.isTablet())?2.5f:2.0f;
			viewParam.width = (int) (ViewManager.getScreenWidth(mContext)/f);
			actionTitleLayout.setLayoutParams(viewParam);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		// Both the container width and the action bar depend on orientation, so both are
		// recalculated.
		resizeViews();
		buildShopplingSuccessActionBar();
	}

}
