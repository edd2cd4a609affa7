/*
 * Shows a user's favourite products in three grids: items from the current publication, from other
 * publications and from deleted catalogues. Each grid has its own FavouriteProductAdapter, and all
 * three share one GlobalFavourite controller. onCreateView inflates the layout and stores its
 * views in static fields. onActivityCreated then builds the adapters, sets the column counts and
 * runs checkNShowNoFavMessage, so the static helpers only work after both steps have run. The
 * show-all checkbox reloads the favourite lists and changes which sections are shown, while the
 * share icon and export button start the email-share and shopping-list flows.
 */
package com.selravik.catalogue.android.RPCSupport;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GlobalFavourite;
import com.ec.rpc.controller.ShoppingList;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoGridView;
import com.selravik.catalogue.android.DashboardActivityV2;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.FavouriteProductAdapter;
import com.selravik.catalogue.android.ViewAllFavoriteShare;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class FavouriteProductFragment extends Fragment implements View.OnClickListener{
    String mContent = "???";
    public Context mContext;
    /**
     * One adapter per grid: productListAdapter serves the current publication, secondLevel other
     * publications and thirdLevel deleted catalogues. notifyAdapter picks among them by
     * DISPLAYGROUP.
     */
    public static FavouriteProductAdapter productListAdapter;
    public static FavouriteProductAdapter secondLevel;
    public static FavouriteProductAdapter thirdLevel;
    public static RelativeLayout firstDivider;
    public static RelativeLayout secondDivider;
    public static RelativeLayout headerContainer;
    public static RelativeLayout footerContainer;
    public static RelativeLayout mainPublicationDivider;
    public static AutoGridView currentPublication;
    public static AutoGridView otherPublication;
    public static AutoGridView deletedPublication;
    GlobalFavourite gfContoller;
    /**
     * Filled by setDatasForAdapters. They stay null until filterFavourites first runs, which reads
     * their lengths right after filling them.
     */
    public static JSONArray activeMarket = null,otherMarket = null,deletedMarket= null;
    private Button exportButton;
    public static TextView otherPubTitle,deletedPubTitle;
    Boolean isFavoritesAvailableForShare=false;
    public static ImageView emailShareBtn;
    public static TextView publicationName;
    static LinearLayout shoppingListExp;
    public static LinearLayout noBookmarksLayout;
    public static TextView noBookmarksText;
    public static TextView shopiingExpText;
    ImageView noBookmarkIcon;
    ImageView shopingExpIcon;
    public static CheckBox showAllCheck;
   /**
    * Static, so the flag passed to the latest constructor call decides whether the email share
    * icon may be shown by every instance and by the static helper.
    */
   static boolean isCaptchaEnabled=false;
   static ImageView liner;
   /**
    * Makes the global-layout listener scroll to the top only the first time it runs.
    */
   public  boolean isActivityCreate=true ;
   /**
    * Set true by checkNShowNoFavMessage when any grid has items. The export button does nothing
    * while it is false.
    */
   public static boolean exportStatus=false;
   public static ViewAllFavouriteActivity vafActivity=null;
   /**
    * Copied from ViewAllFavouriteActivity at construction. Decides whether the footer and its
    * liner may be shown.
    */
   public static boolean isShoppingEnabled=false;
   
   /**
    * The framework recreates fragments through a public no-argument constructor. In that case
    * mContext stays null until onCreateView falls back to getActivity(), and the static flags keep
    * their earlier values.
    */
   public FavouriteProductFragment()
   {
   }

   /**
    * Takes the hosting context and the captcha flag. The flag goes into a static field, so it
    * applies to every instance.
    */
   public FavouriteProductFragment(Context context,boolean isCaptcha)
   {
	   this.mContext=context;
	   isCaptchaEnabled = isCaptcha;
	   isShoppingEnabled =ViewAllFavouriteActivity.isShoppingListEnabled; 
   }
   
    public static FavouriteProductFragment newInstance(Context context,String content,boolean isCaptcha) {
    	FavouriteProductFragment fragment = new FavouriteProductFragment(context,isCaptcha);
     

        // Repeats content 20 times with single spaces between. For "x", the loop builds "x x … x "
        // and deleteCharAt drops the trailing space, giving 20 copies and 19 spaces. The builder
        // is never empty here, even for an empty content string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	   	
		Logger.log("ProductFragment Container"+(container==null?"true":"false"));
        // With no parent container no view is inflated and none of the static view fields are set.
        if (container == null) {
            return null;
        }else
        { if (mContext == null) {
        	mContext = getActivity();
        }
        // mContext must be a ViewAllFavouriteActivity, otherwise this cast throws. The static
        // reference is read by checkNShowNoFavMessage, setDatasForAdapters, filterFavourites and
        // onClick to learn the parent view.
        vafActivity= ((ViewAllFavouriteActivity)mContext);
        	
        	
    
		View view = inflater.inflate(R.layout.view_all_bookmark_content_v2, container, false);
		final ScrollView scoller = (ScrollView) view.findViewById(R.id.scroll_view);
		
		 if(scoller!=null)
		 {
			 // Scrolls up right away, but content may not be laid out yet, so the listener below
			 // scrolls again after layout.
			 scoller.fullScroll(ScrollView.FOCUS_UP);
			 // Scroll back to the top once, after the first layout pass
			 scoller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		 	{
		 		 @Override
		 		 public void onGlobalLayout() {
		 
		 			 // Posting runs the scroll after the current layout pass finishes. The
		 			 // listener stays registered and fires on every layout, but isActivityCreate
		 			 // limits the scroll to the first run.
		 			 scoller.post(new Runnable()  {
		 			 public void run()  {
		 				 Logger.log("PageFragmentonViewCreated()" + isActivityCreate);
		 				 if (isActivityCreate)
		 				 {
		 					 scoller.fullScroll(ScrollView.FOCUS_UP);
		 					 isActivityCreate = false;
		 				 }
		 			 }
		 		 });
		 	    }
		  });
		}
        currentPublication = (AutoGridView)view.findViewById(R.id.current_publication);
        otherPublication =(AutoGridView)view.findViewById(R.id.other_publication);
        deletedPublication =(AutoGridView)view.findViewById(R.id.deleted_publication);
        mainPublicationDivider = (RelativeLayout) view.findViewById(R.id.publication_name_pub_divider); 
        firstDivider = (RelativeLayout) view.findViewById(R.id.other_pub_divider); 
        secondDivider = (RelativeLayout) view.findViewById(R.id.deleted_pub_divider); 
        exportButton=(Button) view.findViewById(R.id.exportButton);
        footerContainer = (RelativeLayout) view.findViewById(R.id.footer_container); 
        // Raw pixel padding, not density-scaled: 15 left, 10 top, 15 right, 15 bottom.
        footerContainer.setPadding(15, 10, 15, 15);
        shoppingListExp=(LinearLayout)view.findViewById(R.id.shopping_experience_layout);
        shopingExpIcon = (ImageView)view.findViewById(R.id.shopping_list_icon);
        shopiingExpText = (TextView)view.findViewById(R.id.shopping_list_text);
        liner=(ImageView)view.findViewById(R.id.liner);
        
        otherPubTitle = (TextView) view.findViewById(R.id.other_pub_title);       
        otherPubTitle.setText(Dictionary.getWord("OTHER_PUBLICATIONS"));
        deletedPubTitle= (TextView) view.findViewById(R.id.deleted_pub_title);
        deletedPubTitle.setText(Dictionary.getWord("DELETED_PUBLICATIONS"));
        
        showAllCheck = (CheckBox)view.findViewById(R.id.show_all_check);
        
        publicationName =(TextView)view.findViewById(R.id.publication_name);
        publicationName.setVisibility(View.VISIBLE);
        
        emailShareBtn =(ImageView)view.findViewById(R.id.email_share);     
        emailShareBtn.setOnClickListener(this);
        
        headerContainer = (RelativeLayout) view.findViewById(R.id.header_container); 
        noBookmarksLayout=(LinearLayout)view.findViewById(R.id.no_bookmarks_layout);
        noBookmarksText=(TextView)view.findViewById(R.id.no_bookmarks_text);
        
        noBookmarkIcon = (ImageView)view.findViewById(R.id.no_bookmarks_icon);
        noBookmarkIcon.setImageResource(R.drawable.favorites_empty);
        shopingExpIcon.setImageResource(R.drawable.favorites_empty_shopping_list);
        showAllCheck.setText(Dictionary.getWord("SHOW_ALL_FAVOURITES"));
        exportButton.setText(Dictionary.getWord("EXPORT_SHOPPING_LIST").toUpperCase());
        
        float scale = getResources().getDisplayMetrics().density;
        // Converts 7dp to pixels, and the +0.5 rounds to the nearest value. For example, density
        // 2.0 gives 14.5, which truncates to 14.
        int pixels = (int) (7 * scale + 0.5f);
        
        // Adds the extra space on the leading side: left padding in left-to-right layouts, right
        // padding when ViewManager.isRtl is set. The other paddings are kept.
        showAllCheck.setPadding(ViewManager.isRtl? showAllCheck.getPaddingLeft(): showAllCheck.getPaddingLeft()+pixels , 
        		showAllCheck.getPaddingTop(), ViewManager.isRtl? showAllCheck.getPaddingRight()+pixels: showAllCheck.getPaddingRight(), showAllCheck.getPaddingBottom());
        exportButton.setOnClickListener(this);
        exportButton.setVisibility(View.VISIBLE);
               
        // Each toggle reloads the favourite lists and re-applies section visibility through
        // filterFavourites.
        showAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
        	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				filterFavourites(isChecked);
			}	    
        });
	                        
        return view;
        }
    }
    /**
     * Needs the views stored by onCreateView. It creates the controller that all three adapters
     * share.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	gfContoller = new GlobalFavourite(mContext,GlobalFavourite.PRODUCT);
    	
    	// The shopping-list icon goes on the left by default. In RTL mode it moves to the right,
    	// and the containers are mirrored.
    	exportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shopping_list, 0, 0, 0);
        if(ViewManager.isRtl){
        	exportButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shopping_list, 0);
        	UIUtils.setAsRTLView(noBookmarksLayout);
             UIUtils.setAsRTLView(shoppingListExp);
             UIUtils.setAsRTLView(headerContainer);
             UIUtils.setAsRTLView(mainPublicationDivider);
             UIUtils.setAsRTLView(firstDivider);
             UIUtils.setAsRTLView(secondDivider);

        }
        
    	// Each adapter gets the same controller and a different display group, so each grid shows
    	// its own part of the favourites.
    	productListAdapter = new FavouriteProductAdapter(mContext,gfContoller,GlobalFavourite.DISPLAYGROUP.ACTIVE_PUB);
    	currentPublication.setAdapter(productListAdapter);
    	 
        secondLevel = new FavouriteProductAdapter(mContext,gfContoller,GlobalFavourite.DISPLAYGROUP.ACTIVE_OTHER_PUB);
        otherPublication.setAdapter(secondLevel);
        
        thirdLevel = new FavouriteProductAdapter(mContext,gfContoller,GlobalFavourite.DISPLAYGROUP.DELETED_PUB);
        deletedPublication.setAdapter(thirdLevel);
         
        // Column counts and paddings are set before the empty check so the no-favourites layout
        // already has its padding.
        setGridViewColumn();
        
        checkNShowNoFavMessage();
        
      // INVISIBLE, not GONE, so the icon keeps its space in the header.
      if (!isCaptchaEnabled) { 
        	emailShareBtn.setVisibility(View.INVISIBLE);
      }
        
    	
    	
}

	/**
	 * Static helper that needs the view fields and vafActivity already set. When all three grids
	 * are empty it shows the empty-state message and hides the header, footer and main divider.
	 * Otherwise it shows the header, applies the shopping-list flag, and in catalogue mode sets
	 * the checkbox and divider. If the current-publication grid alone is empty, it adds the empty
	 * message under the publication name.
	 */
	public static void checkNShowNoFavMessage() {
		// A null adapter makes this test false, so the code falls through to the non-empty branch.
		if(currentPublication.getAdapter()!=null && currentPublication.getAdapter().getCount()==0
				&& otherPublication.getAdapter() !=null && otherPublication.getAdapter().getCount()==0 
				&& deletedPublication.getAdapter() !=null && deletedPublication.getAdapter().getCount()==0 
				)
		{
			noBookmarksText.setText(Dictionary.getWord("USER_INST_FAVOURITES"));
	        shopiingExpText.setText(Dictionary.getWord("LOGIN_BENEFITS_DESC_NO_APP"));
	        noBookmarksText.setVisibility(View.VISIBLE);
			noBookmarksLayout.setVisibility(View.VISIBLE);
			shoppingListExp.setVisibility(View.VISIBLE);
			headerContainer.setVisibility(View.GONE);
			// With nothing listed, export clicks are ignored.
			exportStatus= false; 
			mainPublicationDivider.setVisibility(View.GONE);
			footerContainer.setVisibility(View.GONE);
			liner.setVisibility(View.GONE);
			
		}
		else{
			noBookmarksText.setVisibility(View.GONE);
			shoppingListExp.setVisibility(View.GONE);
			noBookmarksLayout.setVisibility(View.GONE);
			headerContainer.setVisibility(View.VISIBLE);
			exportStatus= true;
			if(isShoppingEnabled)
			{
				liner.setVisibility(View.VISIBLE);
				footerContainer.setVisibility(View.VISIBLE);
			}
			else{
				footerContainer.setVisibility(View.GONE);
				liner.setVisibility(View.GONE);	
			}
	        
			// Catalogue mode can reveal other and deleted sections, so the checkbox and main
			// divider only appear there.
			if(vafActivity.mParentView==(RPCActionSettings.ActionGroup.CATALOGUE))
			{
				// Hides the checkbox when only the current grid has items, since nothing else
				// could be revealed. For example, current=3, other=0, deleted=0 hides it, while
				// current=3, deleted=1 shows it.
				if((currentPublication.getAdapter()!=null && currentPublication.getAdapter().getCount() >0 )
						&&( otherPublication.getAdapter() !=null && otherPublication.getAdapter().getCount() ==0 ) 
						&& (deletedPublication.getAdapter() !=null && deletedPublication.getAdapter().getCount() ==0)
					)
				{
					showAllCheck.setVisibility(View.GONE);	
				}
				else{
					showAllCheck.setVisibility(View.VISIBLE);
				}
				mainPublicationDivider.setVisibility(View.VISIBLE);
				
			}
			else
			{
				showAllCheck.setVisibility(View.GONE);
				mainPublicationDivider.setVisibility(View.GONE);
			}
		
			// Covers the case where the current publication has no favourites but other grids do.
			if(currentPublication.getAdapter()!=null && currentPublication.getAdapter().getCount() ==0 ){
				if( vafActivity.mParentView== (RPCActionSettings.ActionGroup.CATALOGUE) )
				{
					// The catalogue name comes from the pager's catalogue id in catalogue mode and
					// from the dashboard's main catalogue id in dashboard mode. Other parents
					// leave the text as it was.
					publicationName.setText(JsonUtil.getAddonGalleryCatalogueName(FreeScrollView.pager.catalougeId));
				}else if(vafActivity.mParentView==(RPCActionSettings.ActionGroup.DASHBOARD) )
				{
					BaseApp.getDashboardActivity();
					publicationName.setText(JsonUtil.getAddonGalleryCatalogueName(DashboardActivityV2.mainCatalogueIdForScan));
				}
				
				noBookmarksText.setText(Dictionary.getWord("USER_INST_FAVOURITES"));
				noBookmarksText.setVisibility(View.VISIBLE);
				noBookmarksLayout.setVisibility(View.VISIBLE);
				shoppingListExp.setVisibility(View.VISIBLE);
		        shopiingExpText.setText(Dictionary.getWord("LOGIN_BENEFITS_DESC_NO_APP"));
		        // With show-all checked, the footer and share icon stay available for items in the
		        // other sections. Unchecked, the visible section is empty, so they are hidden.
		        if(showAllCheck.isChecked())
				{
		        	mainPublicationDivider.setVisibility(View.VISIBLE);
		        	if(isShoppingEnabled)
					{
		        		footerContainer.setVisibility(View.VISIBLE);
						liner.setVisibility(View.VISIBLE);
					}
		        	if(isCaptchaEnabled){
		        		emailShareBtn.setVisibility(View.VISIBLE);
		        	}
				}
		        else
		        {
		        	mainPublicationDivider.setVisibility(View.GONE);
		        	footerContainer.setVisibility(View.GONE);
					liner.setVisibility(View.GONE);
		        	emailShareBtn.setVisibility(View.INVISIBLE);
		        }
		        
			}
		
		}
	}

	
	/**
	 * Fills the three static lists from the controller; the adapters themselves are not touched
	 * here. In catalogue mode the active list holds current-publication favourites. The other list
	 * holds cross-market favourites when the catalogue's market differs from the configured
	 * market, and same-market other-publication favourites otherwise. Outside catalogue mode the
	 * active list holds cross-market favourites and the other list is empty. The deleted list is
	 * always loaded.
	 */
	private void setDatasForAdapters()
	{
		if(vafActivity.mParentView==(RPCActionSettings.ActionGroup.CATALOGUE))
		{
			activeMarket =gfContoller.activePublicationFavourites();
			// The comparison ignores case. The current catalogue's market code must not be null,
			// since equalsIgnoreCase is called on it.
			if(!(ViewManager.getCurrentCatalogueMarketCode()).equalsIgnoreCase(JsonUtil.getMarketCode(SettingsInitializer.getMarketId())))
			{
				   otherMarket = gfContoller.crossMarketPublicationFavourites();
	
			}else{
				otherMarket = gfContoller.activeMarketOtherpublicationFavourites();
			}
	
		}
		else{
			activeMarket=gfContoller.crossMarketPublicationFavourites();
			otherMarket=new JSONArray();
		}
		deletedMarket=gfContoller.deletetedCatalogueFavourites();
		
		
	}
	
	/**
	 * Landscape gives 3 columns on tablets and phones alike; all other cases give 2. The side
	 * padding for the empty-state layouts is 20% of the widest screen dimension in landscape, half
	 * that on tablet portrait and a quarter on other devices. The int cast happens before the
	 * division: a width of 1366 gives 273, then 136 on tablet portrait and 68 otherwise.
	 */
	public void setGridViewColumn(){
	    if((SystemUtils.isTablet()) && (BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)){ 
	    	currentPublication.setNumColumns(3);
	        otherPublication.setNumColumns(3);
	        deletedPublication.setNumColumns(3);
	        int col =(int) (ViewManager.getScreenWidthMax()*.20); 
	        noBookmarksLayout.setPadding(col,5,col,5);
	        shoppingListExp.setPadding(col,5,col,5);
	        
	    }else if( !(SystemUtils.isTablet()) && (BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) ){
	    	currentPublication.setNumColumns(3);
	        otherPublication.setNumColumns(3);
	        deletedPublication.setNumColumns(3);
	        int col =(int) (ViewManager.getScreenWidthMax()*.20);
	        noBookmarksLayout.setPadding(col,5,col,5);
	        shoppingListExp.setPadding(col,5,col,5);
	        
	    }else if( (SystemUtils.isTablet()) && (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) ){
	    	currentPublication.setNumColumns(2);
	        otherPublication.setNumColumns(2);
	        deletedPublication.setNumColumns(2);
	        int col =(int) (ViewManager.getScreenWidthMax()*.20)/2;
	        noBookmarksLayout.setPadding(col,5,col,5);
	        shoppingListExp.setPadding(col,5,col,5);
	    }else{
	    	currentPublication.setNumColumns(2);
	        otherPublication.setNumColumns(2);
	        deletedPublication.setNumColumns(2);
	        int col =(int) (ViewManager.getScreenWidthMax()*.20)/4;
	        noBookmarksLayout.setPadding(col,5,col,5);
	        shoppingListExp.setPadding(col,5,col,5);
	        // Only this branch pads the empty-state text: the computed amount on the left and 30
	        // at the bottom.
	        noBookmarksText.setPadding(col, 0, 0, 30);
	        
	    }
	}

	/**
	 * Both buttons do nothing while the activity reports it is processing, so repeated taps are
	 * ignored. Otherwise they show processing before the network check.
	 */
	@Override
	public void onClick(View view) {
		
		if(view.getId() == R.id.email_share)
		{
			if(!((BaseFragmentActivity) mContext).isProcessing())
		    {
				((BaseFragmentActivity) mContext).showProcessing();
				if (SystemUtils.isNetworkConected()) {
				 JSONArray dataArray = null;
				// Shares all favourites only when show-all is both checked and visible; otherwise
				// only the current publication's favourites.
				if(showAllCheck.isChecked() && (showAllCheck.getVisibility()==View.VISIBLE))
				{
				 dataArray = new GlobalFavourite(mContext,GlobalFavourite.PRODUCT).exportFavItems();
				}else
				{
					dataArray = new GlobalFavourite(mContext,GlobalFavourite.PRODUCT).activePublicationFavourites();
				}
				Logger.log("Array: " + dataArray.toString());
				// An empty list opens no share screen, and the processing shown above ends.
				if(dataArray.length() > 0)
				{
					// Both parent types record the same open event. Other parents record nothing.
					if(vafActivity.mParentView==(RPCActionSettings.ActionGroup.DASHBOARD)) {
						StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
						ClientSettings.getStatsHandler().trackfavorites("favourites>email", "", "open");
						

				}
							if(vafActivity.mParentView==(RPCActionSettings.ActionGroup.CATALOGUE)) {
								StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
								ClientSettings.getStatsHandler().trackfavorites("favourites>email", "", "open");
								
			
						}
					
					// Passes the list to the share screen as a JSON string, with the item type and
					// whether the parent is the dashboard.
					Intent share = new Intent(ViewAllFavouriteActivity.mContext, ViewAllFavoriteShare.class);
					share.putExtra("type", "products");
					share.putExtra("isDashboard",
							vafActivity.mParentView == (RPCActionSettings.ActionGroup.DASHBOARD));
					share.putExtra("dataArray", dataArray.toString());
					startActivity(share);
				} else {
					((BaseFragmentActivity) mContext).hideProcessing();
				}
				} else {
						ViewManager.alertNoNetwork(mContext);
			    }
		     }
		}else if(view.getId() == R.id.exportButton)
		{			
			if(!((BaseFragmentActivity) mContext).isProcessing())
		    {
				((BaseFragmentActivity) mContext).showProcessing();
				if (SystemUtils.isNetworkConected()) {
					// Export runs only when checkNShowNoFavMessage last found favourites.
					if(exportStatus ){
						StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
						ClientSettings.getStatsHandler().trackShoppingLis("export>opens");
						
				    // With no stored shopping preferences, checkPreference is called. With a
				    // stored market id equal to the configured one, compared as strings ignoring
				    // case, checkPreference is also called. Any other stored market opens the
				    // shopping list with true.
				    ShoppingList shop = new ShoppingList(mContext);
				    if ((shop.preferenceDetails()) == null) {
				    	shop.checkPreference();		
	                }
				    else{
				    	boolean marketStatus= false; 
	
	                    try {
							// getString throws JSONException when the key is missing, so
							// marketStatus stays false and the shopping list is opened.
							marketStatus=(shop.preferenceDetails().getString(ClientSettings.IKEA_MARKETID)).equalsIgnoreCase((SettingsInitializer.getMarketId())+"")?true: false;
						} catch (JSONException e) {
							// No stored market id: treated as a different market
						}
	                    
				    	if(marketStatus){
				    		shop.checkPreference();		
				    	}else
				    	{
				    		shop.openShoppingList(true);
				    	}
				    	
				    }
				    
					}
					
				} else {
				ViewManager.alertNoNetwork(mContext);
			}
				
			}
			
			
		}
		// Checked after either button's handling, and it passes only the type extra.
		if (isFavoritesAvailableForShare) {
			Intent share = new Intent(getActivity(), ViewAllFavoriteShare.class);
			share.putExtra("type", "products");
			startActivity(share);
		}
	}


	/**
	 * Recomputes columns and padding for the new orientation. Only the current-publication adapter
	 * is notified.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setGridViewColumn();
		productListAdapter.notifyDataSetChanged();
        
	}
	
	/**
	 * Reloads the lists, then sets section visibility. If all lists are empty, it shows the empty
	 * state and hides the checkbox. If checked, it hides every section and then shows each one
	 * with items. If unchecked, it hides the other and deleted sections and, when the active list
	 * is empty, also hides the current section, footer and share icon.
	 */
	public void filterFavourites(boolean isChecked)
	{
		Logger.log("Checked:"+isChecked);
		// Sets the default main-divider visibility; the unchecked branch below may change it to
		// INVISIBLE.
		if(vafActivity.mParentView==(RPCActionSettings.ActionGroup.CATALOGUE))
		    {
			mainPublicationDivider.setVisibility(View.VISIBLE);
			}else
				{
				mainPublicationDivider.setVisibility(View.GONE);
				}
		
		setDatasForAdapters();
		if(activeMarket.length()==0 && otherMarket.length()==0 && deletedMarket.length()==0) {
			noBookmarksText.setVisibility(View.VISIBLE);
			noBookmarksLayout.setVisibility(View.VISIBLE);
			shoppingListExp.setVisibility(View.VISIBLE);
			showAllCheck.setVisibility(View.GONE);
			}else if (isChecked) { 
			if(isShoppingEnabled){
				liner.setVisibility(View.VISIBLE);
				footerContainer.setVisibility(View.VISIBLE);
			}
			if(isCaptchaEnabled){
				 emailShareBtn.setVisibility(View.VISIBLE);
			}
			 
				firstDivider.setVisibility(View.GONE);
				secondDivider.setVisibility(View.GONE);
				otherPublication.setVisibility(View.GONE);
				deletedPublication.setVisibility(View.GONE);
				if(activeMarket.length()>0){ 
					publicationName.setVisibility(View.VISIBLE);
					currentPublication.setVisibility(View.VISIBLE);
				}
							
				if(otherMarket.length()>0){ 
					publicationName.setVisibility(View.VISIBLE);
					firstDivider.setVisibility(View.VISIBLE);
					otherPublication.setVisibility(View.VISIBLE);
				}
				
				if(deletedMarket.length()>0){ 
					publicationName.setVisibility(View.VISIBLE);
					secondDivider.setVisibility(View.VISIBLE);
					deletedPublication.setVisibility(View.VISIBLE);
				}
			}else{
				
				firstDivider.setVisibility(View.GONE);
				secondDivider.setVisibility(View.GONE);
				otherPublication.setVisibility(View.GONE);
				deletedPublication.setVisibility(View.GONE);
			
				// INVISIBLE keeps the divider and name in the layout while hiding them.
				if(activeMarket.length() == 0){ 
					mainPublicationDivider.setVisibility(View.INVISIBLE);
					publicationName.setVisibility(View.INVISIBLE);
					currentPublication.setVisibility(View.GONE);
					footerContainer.setVisibility(View.GONE);
					liner.setVisibility(View.GONE);
					emailShareBtn.setVisibility(View.INVISIBLE);
				}
				}
	}	
	
	/**
	 * Refreshes only the grid for the given display group. It also flags the dashboard activity,
	 * when one exists, to refresh its favourites container.
	 */
	public void notifyAdapter(GlobalFavourite.DISPLAYGROUP adapter)
	{
		switch (adapter) {
		case ACTIVE_PUB:
			
			productListAdapter.notifyDataSetChanged();
			break;
			
		case ACTIVE_OTHER_PUB:
			secondLevel.notifyDataSetChanged();
			break;
			
		case DELETED_PUB:
			thirdLevel.notifyDataSetChanged();
			break;
			
		default:
			break;
		}
		if(BaseApp.getDashboardActivity()!=null)
		{
			 BaseApp.getDashboardActivity().setRefreshFavContainer(true);
		}
	}

}
