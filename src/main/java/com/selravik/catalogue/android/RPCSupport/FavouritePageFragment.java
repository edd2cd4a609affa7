/*
 * Shows the user's page favourites in three grids: the current publication, other publications,
 * and pages from deleted catalogues. onCreateView inflates the layout and stores its views in
 * static fields, then onActivityCreated builds one GlobalFavourite controller, gives the grids one
 * adapter each, sets the column count and decides which empty-state and header views to show. The
 * checkbox re-filters the sections through filterFavourites, and the email button packs favourites
 * into JSON for ViewAllFavoriteShare. The static fields let checkNShowNoFavMessage run without an
 * instance, but only after onCreateView has assigned them.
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
import com.ec.rpc.controller.Home;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoGridView;
import com.selravik.catalogue.android.DashboardActivityV2;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.FavouritePagesAdapter;
import com.selravik.catalogue.android.ViewAllFavoriteShare;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class FavouritePageFragment extends Fragment implements View.OnClickListener{
    /**
     * Adapter of the current-publication grid; onConfigurationChanged refreshes only this one of
     * the three adapters.
     */
    public static FavouritePagesAdapter pageListAdapter;
    /**
     * Replaced by newInstance with the given text repeated twenty times.
     */
    String mContent = "???";
    boolean isFavoritesAvailableForShare = false;
    GlobalFavourite gfContoller = null;
    /**
     * Static, so each onCreateView overwrites these with the newest fragment's views, and the
     * static methods act on that view tree.
     */
    public static AutoGridView currentPublication, otherPublication, deletedPublication;
    public static RelativeLayout  mainPublicationDivider, firstDivider, secondDivider;
    public static TextView publicationName, otherPubTitle,deletedPubTitle;
	/**
	 * Filled by setDatasForAdapters each time filterFavourites runs; filterFavourites uses their
	 * lengths to choose which sections to show.
	 */
	public static JSONArray activeMarket = null;
	public static JSONArray otherMarket = null;
	public static JSONArray deletedMarket = null;
    public static CheckBox showAllCheck;
    public static ImageView emailShareBtn;
	public static Boolean isEditButtonEnabled = false;
	public Context mContext;
	/**
	 * Static, so the value passed to the latest two-argument constructor holds for every instance;
	 * it decides whether the email share button may become visible.
	 */
	static boolean isCaptchaEnabled = false;
	/**
	 * Set by checkNShowNoFavMessage: false when all three grids are empty, true otherwise.
	 */
	public static boolean exportStatus = false;
	/**
	 * The host activity; its mParentView picks the catalogue or dashboard branch in every method
	 * that reads it.
	 */
	public static ViewAllFavouriteActivity vafActivity=null;
	public static TextView  noBookmarksText;
    public static LinearLayout noBookmarksLayout;
	public static RelativeLayout headerContainer;
	/**
	 * Cleared after the first post-layout scroll, so later layout passes leave the user's scroll
	 * position alone.
	 */
	public boolean isActivityCreate=true;
	
	/**
	 * With this constructor mContext stays null until onCreateView takes it from getActivity.
	 */
	public FavouritePageFragment() {
	}

	/**
	 * Stores the context and the shared captcha flag.
	 */
	public FavouritePageFragment(Context context,boolean captchaEnabled) {
			mContext = context;
			isCaptchaEnabled = captchaEnabled;
	}

	/**
     * Factory method for this fragment class.
     */
    public static FavouritePageFragment newInstance(Context context,String text, boolean flag) {
    	
    	
    	FavouritePageFragment fragment =new FavouritePageFragment( context,flag);
        // Joins twenty copies of text with single spaces, then drops the trailing space; for "ab"
        // the builder reaches 60 characters and ends at 59.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; ++i) {
            builder.append(text).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();
        return fragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Logger.log("PageFragment","onCreateView()");
		// With no parent container no view is built, and the static view fields keep whatever an
		// earlier call set.
		if (container == null) {
            return null;
        }
		// Needed when the no-argument constructor was used.
		if (mContext == null)
			mContext = getActivity();
		// The cast requires the host to be a ViewAllFavouriteActivity; any other host throws
		// ClassCastException here.
		vafActivity = (ViewAllFavouriteActivity)mContext;
        View pageFavContentView = inflater.inflate(R.layout.view_all_bookmark_content_v2, container,false);
        final ScrollView scoller=(ScrollView)pageFavContentView.findViewById(R.id.scroll_view);
        if(scoller!=null){
	        // Scrolls to the top at once and again after the first layout pass; the post defers
	        // the scroll until that pass is done.
	        scoller.fullScroll(ScrollView.FOCUS_UP);
		    scoller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
		    								@Override
		    								public void onGlobalLayout(){
		    									scoller.post(new Runnable(){
		    										@Override
		    										public void run(){
		    											Logger.log("PageFragmentonViewCreated()"+isActivityCreate);
		    											if(isActivityCreate){
		    												scoller.fullScroll(ScrollView.FOCUS_UP);
		    												isActivityCreate=false;
		    											}
		    										}
		    									});
		    								}
		    							});

        }
        currentPublication=(AutoGridView)pageFavContentView.findViewById(R.id.current_publication);
        otherPublication=(AutoGridView)pageFavContentView.findViewById(R.id.other_publication);
        deletedPublication=(AutoGridView)pageFavContentView.findViewById(R.id.deleted_publication);
        
        mainPublicationDivider=(RelativeLayout)pageFavContentView.findViewById(R.id.publication_name_pub_divider);
        firstDivider=(RelativeLayout)pageFavContentView.findViewById(R.id.other_pub_divider);
        secondDivider=(RelativeLayout)pageFavContentView.findViewById(R.id.deleted_pub_divider);
        showAllCheck=(CheckBox)pageFavContentView.findViewById(R.id.show_all_check);
        publicationName = (TextView)pageFavContentView.findViewById(R.id.publication_name);
        publicationName.setVisibility(View.VISIBLE);
        otherPubTitle = (TextView)pageFavContentView.findViewById(R.id.other_pub_title);
        // Labels come from Dictionary so they follow the app's word list.
        otherPubTitle.setText(Dictionary.getWord("OTHER_BOOKMARKS"));
        deletedPubTitle = (TextView)pageFavContentView.findViewById(R.id.deleted_pub_title);
        deletedPubTitle.setText(Dictionary.getWord("DELETED_BOOKMARKS"));
        
        emailShareBtn =  (ImageView)pageFavContentView.findViewById(R.id.email_share);
        emailShareBtn.setOnClickListener(this);
        headerContainer = (RelativeLayout)pageFavContentView.findViewById(R.id.header_container);
        noBookmarksLayout = (LinearLayout)pageFavContentView.findViewById(R.id.no_bookmarks_layout);
        noBookmarksText = (TextView) pageFavContentView.findViewById(R.id.no_bookmarks_text);
        noBookmarkIcon = (ImageView) pageFavContentView.findViewById(R.id.no_bookmarks_icon);
        noBookmarkIcon.setImageResource(R.drawable.bookmarks_empty);
        showAllCheck.setText(Dictionary.getWord("SHOW_ALL_BOOKMARKS"));


        // Each toggle recomputes the favourite lists and section visibility through
        // filterFavourites.
        showAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()   {
        	
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)	
            {
               filterFavourites(isChecked);
            }
        });
        
    	return pageFavContentView;

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Logger.log("PageFragment","onActivityCreated()");
        // One controller of type PAGE, shared by all three adapters and by setDatasForAdapters.
        gfContoller = new GlobalFavourite(mContext,GlobalFavourite.PAGE);
        // Queued after gfContoller is set, because updateActiveMode reads it.
        SettingsInitializer.jobQueue.addActiveJobItem(new updateActiveModeJob());

        if(ViewManager.isRtl){
        	UIUtils.setAsRTLView(noBookmarksLayout);
        	UIUtils.setAsRTLView(headerContainer);
        	UIUtils.setAsRTLView(mainPublicationDivider);
        	UIUtils.setAsRTLView(firstDivider);
			UIUtils.setAsRTLView(secondDivider);
        }
		// Each adapter gets the same controller but a different display group, which decides which
		// favourites its grid lists.
		pageListAdapter = new FavouritePagesAdapter(mContext, gfContoller, GlobalFavourite.DISPLAYGROUP.ACTIVE_PUB);
		currentPublication.setAdapter(pageListAdapter);
		
		FavouritePagesAdapter adapter2 = new FavouritePagesAdapter(mContext, gfContoller, GlobalFavourite.DISPLAYGROUP.ACTIVE_OTHER_PUB);
		otherPublication.setAdapter(adapter2);
		
		FavouritePagesAdapter adapter3 = new FavouritePagesAdapter(mContext, gfContoller, GlobalFavourite.DISPLAYGROUP.DELETED_PUB);
		deletedPublication.setAdapter(adapter3);

		// Runs after the adapters are attached, because checkNShowNoFavMessage reads their counts.
		setGridViewColumn();
		checkNShowNoFavMessage();
	}

	/**
	 * With all three grids empty it shows the empty message and hides the checkbox and header.
	 * Otherwise it shows the header; in catalogue mode the checkbox is hidden only when the
	 * current grid alone has items, and when the current grid is empty it shows the publication
	 * name with the empty message and ties the divider and email button to the checkbox.
	 */
	public static void checkNShowNoFavMessage() {
		if (currentPublication.getAdapter() != null && currentPublication.getAdapter().getCount() == 0
				&& otherPublication.getAdapter() != null && otherPublication.getAdapter().getCount() == 0
				&& deletedPublication.getAdapter() != null && deletedPublication.getAdapter().getCount() == 0) {
			noBookmarksText.setText(Dictionary.getWord("USER_INST_BOOKMARKS"));
			noBookmarksText.setVisibility(View.VISIBLE);
			noBookmarksLayout.setVisibility(View.VISIBLE);
			showAllCheck.setVisibility(View.GONE);
			headerContainer.setVisibility(View.GONE);
			mainPublicationDivider.setVisibility(View.INVISIBLE);
			exportStatus = false;
			if(isCaptchaEnabled && exportStatus){
				emailShareBtn.setVisibility(View.VISIBLE);
			}else{
				emailShareBtn.setVisibility(View.INVISIBLE);				
			}
		} else {
			noBookmarksText.setVisibility(View.GONE);
			noBookmarksLayout.setVisibility(View.GONE);
			headerContainer.setVisibility(View.VISIBLE);
			// Outside catalogue mode the show-all checkbox and the main divider are always hidden.
			if(vafActivity.mParentView==RPCActionSettings.ActionGroup.CATALOGUE){
				if(currentPublication.getAdapter() != null && currentPublication.getAdapter().getCount() > 0
				&& otherPublication.getAdapter() != null && otherPublication.getAdapter().getCount() == 0
				&& deletedPublication.getAdapter() != null && deletedPublication.getAdapter().getCount() == 0){
					showAllCheck.setVisibility(View.GONE);
				}else{
					showAllCheck.setVisibility(View.VISIBLE);
				}
				
				mainPublicationDivider.setVisibility(View.VISIBLE);
			
			}else{
			showAllCheck.setVisibility(View.GONE);
			mainPublicationDivider.setVisibility(View.GONE);
			}
			exportStatus = true;
			if(isCaptchaEnabled && exportStatus){
				emailShareBtn.setVisibility(View.VISIBLE);
			}else{
				emailShareBtn.setVisibility(View.INVISIBLE);				
			}
			
			// The current publication has nothing while other sections do, so its name is still
			// shown above the empty message.
			if (currentPublication.getAdapter() != null && currentPublication.getAdapter().getCount() == 0) {
				
				if(vafActivity.mParentView==RPCActionSettings.ActionGroup.CATALOGUE){
					// The catalogue id comes from the pager in catalogue mode and from the
					// dashboard's scan id in dashboard mode; any other mode leaves the name
					// unchanged.
					publicationName.setText(JsonUtil.getAddonGalleryCatalogueName(FreeScrollView.pager.catalougeId));
				}else if(vafActivity.mParentView==RPCActionSettings.ActionGroup.DASHBOARD){
					publicationName.setText(JsonUtil.getAddonGalleryCatalogueName(DashboardActivityV2.mainCatalogueIdForScan));
				}
				noBookmarksText.setText(Dictionary.getWord("USER_INST_BOOKMARKS"));

				noBookmarksText.setVisibility(View.VISIBLE);
				noBookmarksLayout.setVisibility(View.VISIBLE);
				
				if(showAllCheck.isChecked()){
					mainPublicationDivider.setVisibility(View.VISIBLE);
					
					if(isCaptchaEnabled){
						emailShareBtn.setVisibility(View.VISIBLE);
					}
					
				}else{
					mainPublicationDivider.setVisibility(View.INVISIBLE);
					emailShareBtn.setVisibility(View.GONE);
				}
				
			}
			
		
		}
	}

	/**
	 * In catalogue mode the second list depends on whether the open catalogue's market code
	 * matches the configured market: a match gives other publications of the same market, a
	 * mismatch gives cross-market favourites. In dashboard mode cross-market favourites fill the
	 * first list and the second is empty. Deleted-catalogue favourites always fill the third.
	 */
	private void setDatasForAdapters() {
		if (vafActivity.mParentView == RPCActionSettings.ActionGroup.CATALOGUE) {
			activeMarket = gfContoller.activePublicationFavourites();
			// The match ignores letter case.
			if (!ViewManager.getCurrentCatalogueMarketCode().equalsIgnoreCase(JsonUtil.getMarketCode(SettingsInitializer.getMarketId()))) {
				otherMarket = gfContoller.crossMarketPublicationFavourites();
			}else{
				otherMarket = gfContoller.activeMarketOtherpublicationFavourites();
			}
			
		} else {
			activeMarket = gfContoller.crossMarketPublicationFavourites();
		    otherMarket = new JSONArray();
		}
		
		deletedMarket = gfContoller.deletetedCatalogueFavourites();
	}
    /**
     * Landscape gives three columns with side padding of 20% of the maximum screen width; tablet
     * portrait gives two with 10%; anything else gives two with 5%. For a width of 1200 that is
     * 240, 120 or 60 pixels; the cast to int comes before the division, so 1000 gives 200/4 = 50.
     */
    public void setGridViewColumn(){
    	if(SystemUtils.isTablet() && BaseApp.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
    		currentPublication.setNumColumns(3);
    		otherPublication.setNumColumns(3);
    		deletedPublication.setNumColumns(3);
    		int p=(int) (ViewManager.getScreenWidthMax()*0.2);
    		noBookmarksLayout.setPadding(p, 5, p, 5);
		}else if(!SystemUtils.isTablet() && BaseApp.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
    		currentPublication.setNumColumns(3);
    		otherPublication.setNumColumns(3);
    		deletedPublication.setNumColumns(3);
    		int p=(int) (ViewManager.getScreenWidthMax()*0.2);
    		noBookmarksLayout.setPadding(p, 5, p, 5);
		}else if(SystemUtils.isTablet() && BaseApp.getOrientation()==Configuration.ORIENTATION_PORTRAIT){
    		currentPublication.setNumColumns(2);
    		otherPublication.setNumColumns(2);
    		deletedPublication.setNumColumns(2);
    		int p=(int) (ViewManager.getScreenWidthMax()*0.2)/2;
    		noBookmarksLayout.setPadding(p, 5, p, 5);
		}else{
    		currentPublication.setNumColumns(2);
    		otherPublication.setNumColumns(2);
    		deletedPublication.setNumColumns(2);
    		int p=(int) (ViewManager.getScreenWidthMax()*0.2)/4;
    		noBookmarksLayout.setPadding(p, 5, p, 5);
		}
    }
    
    @Override
	public void onClick(View v) {
	// The processing check drops taps made while earlier work is still shown as running.
	if(!((BaseFragmentActivity)mContext).isProcessing()){
		((BaseFragmentActivity)mContext).showProcessing();
		if (SystemUtils.isNetworkConected()) {
			JSONArray dataArray;
			// The checkbox can stay checked while hidden, so its visibility is checked too; only
			// then are all exported favourites sent instead of those of the active publication.
			if (showAllCheck.isChecked() && showAllCheck.getVisibility() == View.VISIBLE) {
				dataArray = new GlobalFavourite(mContext, GlobalFavourite.PAGE).exportFavItems();
			} else {
				dataArray = new GlobalFavourite(mContext, GlobalFavourite.PAGE).activePublicationFavourites();
			}
			Logger.log("Array: " + dataArray.toString());
			// An empty list starts no activity and tracks no stat; the processing shown above ends.
			if (dataArray.length() > 0) {
				StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
				ClientSettings.getStatsHandler().trackbookmarks("bookmarks>email", "open");
				Intent emailSharing = new Intent(ViewAllFavouriteActivity.mContext, ViewAllFavoriteShare.class);
				emailSharing.putExtra("type", "pages");
				// Tells the share screen whether the list came from the dashboard.
				emailSharing.putExtra("isDashboard", vafActivity.mParentView == RPCActionSettings.ActionGroup.DASHBOARD);
				// The favourites travel as one JSON string extra.
				emailSharing.putExtra("dataArray", dataArray.toString());
				startActivity(emailSharing);
			} else {
				((BaseFragmentActivity)mContext).hideProcessing();
			}
		} else {
			ViewManager.alertNoNetwork(mContext);
		}
	  }
	}
    
    /**
     * Rotation changes the orientation test in setGridViewColumn, so the columns and padding are
     * recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
    	super.onConfigurationChanged(newConfig);
    	setGridViewColumn();
    	pageListAdapter.notifyDataSetChanged();
    }
    
    /**
     * The main divider follows the mode first; the branches below may then hide it again when the
     * current list is empty.
     */
    public void filterFavourites(boolean isChecked) {
    	Logger.log("Checked:" + isChecked);
    	if (vafActivity.mParentView == RPCActionSettings.ActionGroup.CATALOGUE) {
    		mainPublicationDivider.setVisibility(View.VISIBLE);
    	}else{
    		mainPublicationDivider.setVisibility(View.GONE);
    	}
    	setDatasForAdapters();
    	// With all three lists empty only the empty message stays and the checkbox is hidden.
    	if (activeMarket.length() == 0 && otherMarket.length() == 0 && deletedMarket.length() == 0) {
    		noBookmarksText.setVisibility(View.VISIBLE);
    		noBookmarksLayout.setVisibility(View.VISIBLE);
    		showAllCheck.setVisibility(View.GONE);
    	}else{
    		// Checked shows each section that has favourites and hides the rest; the publication
    		// name shows whenever any section has items.
    		if (isChecked) {
    			if (isCaptchaEnabled) {
    				emailShareBtn.setVisibility(View.VISIBLE);
    			}
    			firstDivider.setVisibility(View.GONE);
    			secondDivider.setVisibility(View.GONE);
    			otherPublication.setVisibility(View.GONE);
    			deletedPublication.setVisibility(View.GONE);
    			
    			if (activeMarket.length() > 0) {
    				publicationName.setVisibility(View.VISIBLE);
    				currentPublication.setVisibility(View.VISIBLE);
    			}
    			if (otherMarket.length() > 0) {
    				publicationName.setVisibility(View.VISIBLE);
    				firstDivider.setVisibility(View.VISIBLE);
    				otherPublication.setVisibility(View.VISIBLE);
    			}
    			if (deletedMarket.length() > 0) {
    				publicationName.setVisibility(View.VISIBLE);
    				secondDivider.setVisibility(View.VISIBLE);
    				deletedPublication.setVisibility(View.VISIBLE);
    			}
    		} else {
    			// Unchecked keeps only the current publication, and hides it along with its name,
    			// divider and email button when it is empty.
    			firstDivider.setVisibility(View.GONE);
    			secondDivider.setVisibility(View.GONE);
    			otherPublication.setVisibility(View.GONE);
    			deletedPublication.setVisibility(View.GONE);
    			if (activeMarket.length() == 0) {
    				mainPublicationDivider.setVisibility(View.INVISIBLE);
    				publicationName.setVisibility(View.INVISIBLE);
    				currentPublication.setVisibility(View.GONE);
    				emailShareBtn.setVisibility(View.INVISIBLE);
    			}
    		}
    	}
    }
	
	// Reactivates favourites of deleted catalogues that are downloaded again.
	public void updateActiveMode(){
		// Each entry must hold an integer catalue_id; an entry without one throws JSONException,
		// is skipped, and the loop goes on.
		JSONArray dataArray = gfContoller.deletetedCatalogue();
		for(int i = 0; i < dataArray.length(); i++){
			try {
				int catalogueId = dataArray.getJSONObject(i).getInt("catalogue_id");
				// A status above zero counts as downloaded, and the favourites of that catalogue
				// get active_mode set to 0.
				int downloadStatus = Home.getDownlodedStatus(catalogueId);
				if(downloadStatus > 0)
					GlobalFavourite.forceUpdateFavourite("active_mode", catalogueId, 0);
			} catch (JSONException e) {
			}
		}		
	}
	
	/**
	 * Lets the job queue run updateActiveMode; as an inner class it keeps a reference to this
	 * fragment and its controller.
	 */
	private class updateActiveModeJob implements Runnable{
		@Override
		public void run() {
			updateActiveMode();			
		}		
	}
	
	/**
	 * Assigned in onCreateView, where it gets the empty-bookmarks drawable.
	 */
	ImageView noBookmarkIcon;
	JSONArray pageJSONValues;

	
}
