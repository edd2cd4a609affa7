package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.InfinitePagerAdapter;
import android.support.v4.view.VelocityViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.DGallery;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.GalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.ThumbGalleryAdapter;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gallery screen for one hotspot. Images come from the controller's exGalleryItems, and each entry
 * is stored as a pair: [source string, local file path].
 */
public class GalleryNormalActivity extends BaseFragmentActivity {
	
	/**
	 * this screen shows the Galary view NORMAL TYPE
	 */
	
	JSONArray imagesCollection; //all the images collection
	
	//Swiping Gallery related properties
	VelocityViewPager vPager; //ViewPage
	int startScreen = 0; //default Start screen when swipe Started
	
	//store the force  previous values
	double m_totalForcePrev = 0.0;
	
	//JSON related object
	JSONObject gallerySettings;
	
	Context mContext;
	
	//navigation arrow button
	ImageView uncoverFront;
	ImageView uncoverBack;
	ImageView prevNavArrow;
	ImageView nextNavArrow;
	ImageView upNavArrow;
	ImageView downNavArrow;
	
	//Other Controller
	int catalogueId, hotspotId;
	ImageButton settingsBtn;
	
	//Action Bar Layout and TextView
	ActionBar actionBar;
	TextView actionBar_Text;
	
	GalleryHotspots controller;
	
	String caption, thumbnail, icon;
	
	// the bundle, so we can ferry data back and forth
	public Bundle bundle;
	
	String[] sourcePath;
	
	//Adapter 
	DGalleryAdapter mAdapter;
	
	// moving for normal gallery
	DGallery dGallery;
	
	//store images path
	ArrayList<String[]> galleryImages = new ArrayList<String[]>();
	
	// Wrapped Adapter
	InfinitePagerAdapter wrappedAdapter;
	
	//Controller And Variables needed for hotspots
	String galleryHotspot= "";
	String spreadId = null;
	String contentType = null;

	
	
	/**
	 * Create an Activity which will be a Screen where the User can view the multimedia item
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// All extras are read before anything else. contentType must already be set when
		// buildGalleryACtionBar picks the action group.
		bundle = this.getIntent().getExtras();
		
		// catalogueId is in the intent extras
		catalogueId = bundle.getInt("catalogueId");
		
		// hotspotId is in the intent extras
		hotspotId = bundle.getInt("hotspotId");
		
		// spreaId
		spreadId = bundle.getString("spreadId");
		
		// contentType may be absent (null). buildGalleryACtionBar treats null like any other value
		// that is not video_gallery.
		contentType = bundle.getString("contentType");
		
		super.onCreate(bundle);
		
		setContentView(R.layout.normal_gallery);

		//storing the reference of Context in mContext variable
		mContext = this;
		
		//Start Loader activity
		startLoader(mContext);
		
		//method will create a action bar view  		
		buildGalleryACtionBar();
		
		dGallery=(DGallery)findViewById(R.id.dynamic_gallery);
		dGallery.setBackgroundColor(Color.WHITE);
		
		// Create a controller
		controller = new GalleryHotspots(catalogueId,hotspotId, new CallbackProxy(this, "bindView"));

		//get the spread id if not present
		try {
			// The literal string "null" counts as missing, and then the id is taken from the
			// hotspot object's "spreadid". On JSONException, spreadId keeps its extra value, which
			// may still be null.
			spreadId = (spreadId != null && !spreadId.equalsIgnoreCase("null")) ? spreadId : controller.getHotspotObj(hotspotId).getString("spreadid");
		} catch (JSONException e) {
		}
		controller.setHotspotSpreadId(spreadId);
		
		//reading the external json object
		readJsonGallery();
	}
	
	/**
	 * Valid only between onCreate, which sets dGallery, and onDestroy, which nulls it.
	 */
	public DirectionalViewPager getWidgetPager() {
		return dGallery.mPager;
	}
	
	/**
	 * method will create a action bar view 
	 */
	private void buildGalleryACtionBar() {
		//Create the action bar
		if(actionBar != null) {
			// If a bar already exists, its old actions are removed so buildActionBar does not add
			// them twice.
			actionBar.removeAllActions();
		}			
		
		// video_gallery content uses the ADDON action group; everything else, null included, uses
		// EXTENDED. The group must be set before buildActionBar runs.
		Logger.log("Gallery Normal Acrivity " + contentType);
		//set list index for actionbar 
		setActionListIndex((contentType != null && contentType.equalsIgnoreCase("video_gallery")) ? 
				RPCActionSettings.ActionGroup.ADDON : 
					RPCActionSettings.ActionGroup.EXTENDED);

		//call the super class method to create gallery acrion bar views with all the action_buttons
		buildActionBar(mContext,false, true);
		
		//set the action bar
		actionBar = getRPCActionBar();
		
		//removing the shadow
		actionBar.setShadowVisibility(View.GONE);
        
		//Method will set the padding of the action bar 
		setActionBarPadding();
		
		//initializing the Action Bar TextView to set the caption
		actionBar_Text = (TextView)actionBar.findViewById(R.id.actionbar_title);
    }

	/**
	 * read the JSON Object which contains all the Gallery Content
	 */
	private void readJsonGallery() {
		try {
			JSONObject jsonObj 		= controller.exGalleryItems;
						
			// The "$.." deep scan collects every "assert" value at any depth, in document order.
			// These become the gallery pages.
			imagesCollection = new JSONArray(JsonPath.read(jsonObj.toString(), "$..assert[*]").toString());

			//read the other tage liek thumb, icon and caption
			JSONArray tus = new JSONArray(JsonPath.read(jsonObj.toString(), "$..CollectionAttributes").toString());
			// CollectionAttributes is optional; when it is absent, thumbnail, caption and icon
			// stay null. Each attribute takes only its first match. If one attribute is missing,
			// that attribute stays null and the others are still read.
			if (tus.length() > 0) {
				thumbnail 				= new JSONArray(JsonPath.read(jsonObj.toString(), "$..CollectionAttributes.thumbnail").toString()).optString(0, null);
				caption 				= new JSONArray(JsonPath.read(jsonObj.toString(), "$..CollectionAttributes.caption").toString()).optString(0, null);
				actionBar_Text.setText(caption);
				icon 					= new JSONArray(JsonPath.read(jsonObj.toString(), "$..CollectionAttributes.icon").toString()).optString(0, null);
			}
			for (int i = 0; i < imagesCollection.length(); i++) {
				
				String assertPath;

				// embedded, popup and preview hotspots keep images per hotspot and use the whole
				// asset string. Every other type uses the shared gallery_normal folder plus the
				// part after the last '/', so "img/a/b.jpg" gives "b.jpg". With no '/',
				// lastIndexOf returns -1, +1 gives 0, and the whole string is kept.
				if (Hotspots.HotspotDisplayTypes.embedded.equals(controller.getHotspotDisplayType(hotspotId))
						|| Hotspots.HotspotDisplayTypes.popup.equals(controller
								.getHotspotDisplayType(hotspotId))
						|| Hotspots.HotspotDisplayTypes.preview.equals(controller
								.getHotspotDisplayType(hotspotId))) {
					assertPath = FileManager.getExtendedHotspotImagePath(
							catalogueId, hotspotId,
							imagesCollection.getString(i));

				} else {
					assertPath = FileManager.getExtendedHotspotImagePath(
							catalogueId,
							GalleryHotspots.ExGalleryTypes.gallery_normal
									.name())
							+ imagesCollection.getString(i).substring(
									imagesCollection.getString(i)
											.lastIndexOf("/") + 1);
				}
				
				// Order matters: index 0 holds the source string and index 1 the local path.
				String imageUrl		= imagesCollection.get(i).toString();
				String[] paths = new String[2];
				paths[0] = imageUrl;
				paths[1] = assertPath;
				galleryImages.add(paths);
				Logger.log("Gallery Image Path : " + imageUrl + " -  " + assertPath);
			}
			
			// A null caption is shown as empty text. This overrides the earlier setText.
			actionBar_Text.setText(caption != null ? (caption.equals("") ? "" : caption) : "");
			
			setThumbNailImage(jsonObj);
			
			//Get the Hotspot Property Objects
			try {
				// Only the first "hotspots" match is kept. If there is none, galleryHotspot stays
				// "", which onConfigurationChanged checks.
				Object ghObj =  JsonPath.read(jsonObj.toString(), "$..hotspots");
				JSONArray gHS = new JSONArray(ghObj.toString());
				galleryHotspot = gHS.get(0).toString();
			} catch(Exception e) {
				Logger.error("No gallery Hotspots");
			}
			
		} catch (Exception e) {
			// Any failure above still reaches setUp, so the gallery shows whatever pairs were
			// added before the failure.
			Log.e("Error :", "" + e.getMessage());
		}
		
		//method will set up the gallery screen 
		setUp();
	}

	
	/**
	 * The thumbnail strip is set only when at least one "thumbnail_path" value exists.
	 */
	private void setThumbNailImage(JSONObject jsonObj) {
		
		JSONArray thumbsAsserts = null; 
		try {
			Object extObjectThumb =  JsonPath.read(jsonObj.toString(), "$..thumbnail_path[*]");
			thumbsAsserts = new JSONArray(extObjectThumb.toString());
			
		} catch (JSONException je) {
			Logger.error("Error in ThumbNail Image ", je);
		}

		if (thumbsAsserts != null && thumbsAsserts.length() > 0) {
			dGallery.setThumbnail(new ThumbGalleryAdapter(parseNGetAssertList(thumbsAsserts)));
		}
	}
	
	/**
	 * The parameter shadows the field of the same name. Pairs are built with the same display-type
	 * rule as readJsonGallery. An exception ends the loop, and the pairs built so far are
	 * returned.
	 */
	private ArrayList<String[]> parseNGetAssertList(JSONArray imagesCollection) {
		ArrayList<String[]> asserts = new ArrayList<String[]>();
		String assertPath;
		try {
			for (int i = 0; i < imagesCollection.length(); i++) {
				if (Hotspots.HotspotDisplayTypes.embedded.equals(controller.getHotspotDisplayType(hotspotId))
						|| Hotspots.HotspotDisplayTypes.popup.equals(controller
								.getHotspotDisplayType(hotspotId))
						|| Hotspots.HotspotDisplayTypes.preview.equals(controller
								.getHotspotDisplayType(hotspotId))) {
					assertPath = FileManager.getExtendedHotspotImagePath(
							catalogueId, hotspotId,
							imagesCollection.getString(i));
	
				} else {
					assertPath = FileManager.getExtendedHotspotImagePath(
							catalogueId,
							GalleryHotspots.ExGalleryTypes.gallery_normal
									.name())
							+ imagesCollection.getString(i).substring(
									imagesCollection.getString(i)
											.lastIndexOf("/") + 1);
				}
				String imageUrl		= imagesCollection.get(i).toString();
				
				Logger.log("Emb Gallery : ImageUrl " + imageUrl + " " + assertPath);
				
				String[] paths = new String[2];
				paths[0] = imageUrl;
				paths[1] = assertPath;
				
				asserts.add(paths);
				
			}
		} catch (Exception e) {
		}
		return asserts;
	}
	
	/**
	 * setUp method will set the adapter for the pager
	 */
	private void setUp() {
		
		// Stops the loader started in onCreate, whether or not reading succeeded.
		stopLoader();
		//create an instance of DGalleryAdapter which passess all necessary data to set images and videos
		mAdapter = new DGalleryAdapter(getSupportFragmentManager(),galleryImages,galleryHotspot);

		//check the status of log_stats and pass it to adapter if it valid
		Logger.log("gallery bundle data" + bundle + " status: " + bundle.containsKey("log_stats"));
		// Tracking, context and extended values are passed only when the "log_stats" key is
		// present.
		if (bundle.containsKey("log_stats")) {
			mAdapter.setTrackOnmniture(bundle.getBoolean("log_stats"));
			mAdapter.setContext(mContext);
			mAdapter.setExtendedValues(spreadId, contentType, "extended_content");
		}
		
		//set adapter to pager
		dGallery.setAdapter(mAdapter);
		
		// Settings use the gallery_normal type and are applied after the adapter is set.
		GalleryAdapter gallaryListAdapter = new GalleryAdapter(GallerySettings.getGallerySettings(catalogueId, hotspotId, GalleryHotspots.ExGalleryTypes.gallery_normal), mContext);
		//calling the method to set th settings for the gallery
		gallaryListAdapter.initiateSettings(dGallery);
	}
	
	
	@Override
	public void onBackPressed() {		
		setMainActivity(true);
		finish();
	}
	
	/**
	 * override of onConfigurationChange to track change in
	 * the device's orientation
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity is not recreated here, so the action bar styling has to be reapplied for
		// the new orientation. The adapter is refreshed only when hotspot data exists.
		super.onConfigurationChanged(newConfig);
		
		//Refresh the action bar
		refreshActionBar(true);
		 
		//Method will set the padding of the action bar 
		setActionBarPadding();
		
		//if we need to refresh with the hotspots
		if(galleryHotspot.length() > 0)
			mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Method will set the padding of the action bar object
	 * which set save and close button padding
	 */
	private void setActionBarPadding() {
		
		// Style 0x0008 is used in portrait and 0x0004 in every other orientation.
		if(getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			actionBar.setActionBarStyles(0x0008);
		} else {
			actionBar.setActionBarStyles(0x0004);
		}	
	}

	@Override
	public void onDestroy() {
		
		// clearObjects runs after super.onDestroy. From then on, dGallery, mAdapter and controller
		// are null, so getWidgetPager would throw.
		super.onDestroy();
		
		// null all the objects in this activity
		clearObjects();
		
		System.gc();
	}
	
	
	/*
	 * clear the objects
	 */
	private void clearObjects() {
		
		caption = null;
		controller = null;
		dGallery = null;
		downNavArrow = null;
		galleryImages.clear();
		galleryImages = null;
		gallerySettings = null;
		icon = null;
		imagesCollection = null;
		mAdapter = null;
		mContext = null;
		nextNavArrow = null;
		prevNavArrow = null;
		settingsBtn = null;
		sourcePath = null;
		thumbnail = null;
		uncoverBack = null;
		uncoverFront = null;
		upNavArrow = null;
		vPager = null;
		wrappedAdapter = null;
	}
}
