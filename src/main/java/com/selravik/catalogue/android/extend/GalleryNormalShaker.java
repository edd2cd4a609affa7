package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.InfinitePagerAdapter;
import android.support.v4.view.VelocityViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.DGallery;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.GalleryAdapter;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same gallery as GalleryNormalActivity, plus the accelerometer: a shake steps back one item.
 * Settings come from the gallery_normal_shaker type.
 */
public class GalleryNormalShaker extends BaseFragmentActivity implements SensorListener {
	
	JSONArray imagesCollection;
	
	//Swiping Gallery related properties
	VelocityViewPager vPager; //ViewPage
	int startScreen = 0; //default Start screen when swipe Started
	
	//Shaker - Accelerometer Properties
	private SensorManager sensorMgr;
	
	//true when onPause removed the listener, so onResume registers it again
	private boolean sensorPaused = false;
	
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
	
	//moving for normal gallery
	DGallery dGallery;
	
	//Adapter 
	DGalleryAdapter mAdapter;
	
	
	//store images path
	ArrayList<String[]> galleryImages = new ArrayList<String[]>();
	
	// Wrapped Adapter
	InfinitePagerAdapter wrappedAdapter;
	
	String galleryHotspot= "";
	String spreadId = null;
	String content_type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Unlike GalleryNormalActivity, extras are read after the action bar is built. The action
		// group here is always EXTENDED.
		bundle = this.getIntent().getExtras();
		
		super.onCreate(bundle);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		setContentView(R.layout.normal_gallery);

		//storing the reference of Context in mContext variable
		mContext = this;
		
		startLoader(mContext);
		
		dGallery=(DGallery)findViewById(R.id.dynamic_gallery);
		
		//method will create a action bar view  		
		buildGalleryACtionBar();
		
		// catalogueId is in the intent extras
		catalogueId = bundle.getInt("catalogueId");
		
		// hotspotId is in the intent extras
		hotspotId = bundle.getInt("hotspotId");
		
		content_type = bundle.getString("contentType");
		
		// A missing key gives null, which triggers the "spreadid" fallback below.
		spreadId = bundle.containsKey("spreadId") ? bundle.getString("spreadId") : null;
		
		// Create a controller
		controller = new GalleryHotspots(catalogueId,hotspotId, new CallbackProxy(this, "bindView"));
		
		//get the spread id if not present
		try {
			// A "null" string counts as missing. On JSONException, the extra value is kept.
			spreadId = (spreadId != null && !spreadId.equalsIgnoreCase("null")) ? spreadId : controller.getHotspotObj(hotspotId).getString("spreadid");
		} catch (JSONException e) {
		}
		controller.setHotspotSpreadId(spreadId);
		
		readJsonGallery();
	}
	
	/**
	 * method will create a action bar view 
	 */
	private void buildGalleryACtionBar() {
		//Create the action bar
		if(actionBar != null) {
			actionBar.removeAllActions();
		}
		
		//set list index for actionbar
		setActionListIndex(RPCActionSettings.ActionGroup.EXTENDED);

		//call the super class method to create gallery acrion bar views with all the action_buttons
		buildActionBar(mContext,false, true);
		
		//set the action bar
		actionBar = getRPCActionBar();
		
		//removing the shadow
		actionBar.setShadowVisibility(View.GONE);
        
        //initializing the Action Bar TextView to set the caption
		actionBar_Text = (TextView)actionBar.findViewById(R.id.actionbar_title);
    }
	
	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		
		// Force is in units of g: sqrt((x/g)²+(y/g)²+(z/g)²), about 1.0 at rest. For x=14.7 and
		// z=9.81: sqrt(2.25+1) ≈ 1.80.
		if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
			double totalForce = 0.0;
			//getting the total force
			totalForce += Math.pow(values[SensorManager.DATA_X]
					/ SensorManager.GRAVITY_EARTH, 2.0);
			totalForce += Math.pow(values[SensorManager.DATA_Y]
					/ SensorManager.GRAVITY_EARTH, 2.0);
			totalForce += Math.pow(values[SensorManager.DATA_Z]
					/ SensorManager.GRAVITY_EARTH, 2.0);
			totalForce = Math.sqrt(totalForce);
			
			//get the shaker force
			double shakerduration = 1.5;
			
			// shakerduration is a force threshold, not a time. The shake fires once, on the
			// falling edge: the previous reading was above 1.5 g and the current one is below it.
			// A long shake triggers only once it ends.
			if( ((totalForce < shakerduration) && (m_totalForcePrev > shakerduration) )) {
				dGallery.setPrevItem();
			}
			// Saved on every reading so the next crossing can be detected.
			m_totalForcePrev = totalForce;
		}
	}
	
	
	public DirectionalViewPager getWidgetPager() {
		return dGallery.mPager;
	}

	/**
	 * setUp method will set all the objects
	 */
	private void setUp() {
		// Errors anywhere here are logged. Sensor registration comes last, so an earlier
		// failure leaves no listener registered.
		try {
			stopLoader();
			//create an instance of DGalleryAdapter which passess all necessary data to set images and videos
			mAdapter = new DGalleryAdapter(getSupportFragmentManager(),galleryImages,galleryHotspot);
			
			// This local bundle shadows the field and is read again from the intent.
			Bundle bundle = this.getIntent().getExtras();
			if (bundle.containsKey("log_stats")) {
				mAdapter.setTrackOnmniture(bundle.getBoolean("log_stats"));
				mAdapter.setExtendedValues(spreadId, content_type, "extended_content");
			}
			
			//set adapter to pager
			dGallery.setAdapter(mAdapter);
			
			//start at the first image
			dGallery.mPager.setCurrentItem(0);
			
			//Method will set all the configuration settings for gallerys
			GalleryAdapter gallaryListAdapter = new GalleryAdapter(GallerySettings.getGallerySettings(catalogueId, hotspotId,
					GalleryHotspots.ExGalleryTypes.gallery_normal_shaker), getApplicationContext());
			
			//calling the method to set th settings for the gallery
			gallaryListAdapter.initiateSettings(dGallery);
			
			//get the accelerometer sensor 
	        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);

	        // Returns false when no accelerometer is available.
	        boolean accelSupported = sensorMgr.registerListener(this,
	          SensorManager.SENSOR_ACCELEROMETER,
	          SensorManager.SENSOR_DELAY_GAME);

	        if (!accelSupported) {
	          sensorMgr.unregisterListener(this,
	            SensorManager.SENSOR_ACCELEROMETER);
	        }
		} catch(Exception e) {
			Log.e("Error :", "" + e.getMessage());
		}
	}
	
	
	@Override
	protected void onPause() {
		// sensorMgr is null if setUp failed before assigning it, or after an earlier pause.
		if(sensorMgr != null) {
			sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			sensorMgr = null;
			sensorPaused = true;
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(sensorPaused) {
			sensorPaused = false;
			sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
			if (!sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME)) {
				sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
			}
		}
	}
	
	
	private void readJsonGallery() {
		try {
			JSONObject jsonObj 		= controller.exGalleryItems;
			// A missing attribute stays null, and the images and hotspots are still read.
			imagesCollection 		= new JSONArray(JsonPath.read(jsonObj.toString(), "$..assert[*]").toString());
			thumbnail 				= new JSONArray(JsonPath.read(jsonObj.toString(), "$..CollectionAttributes.thumbnail").toString()).optString(0, null);
			caption 				= new JSONArray(JsonPath.read(jsonObj.toString(), "$..CollectionAttributes.caption").toString()).optString(0, null);
			icon 					= new JSONArray(JsonPath.read(jsonObj.toString(), "$..CollectionAttributes.icon").toString()).optString(0, null);
			
			for (int i = 0; i < imagesCollection.length(); i++) {
				// Always uses the shared gallery_normal folder (not gallery_normal_shaker), keyed
				// by the part after the last '/'.
				final String assertPath		= FileManager.getExtendedHotspotImagePath(catalogueId, GalleryHotspots.ExGalleryTypes.gallery_normal.name()) 
										+ imagesCollection.getString(i).substring(imagesCollection.getString(i).lastIndexOf("/") + 1);
				
				final String imageUrl		= imagesCollection.get(i).toString();
				String[] paths = new String[2];
				paths[0] = imageUrl;
				paths[1] = assertPath;
				galleryImages.add(paths);
				
			}
			
			//Get the Hotspot Property Objects
			try {
				Object ghObj =  JsonPath.read(jsonObj.toString(), "$..hotspots");
				JSONArray gHS = new JSONArray(ghObj.toString());
				galleryHotspot = gHS.get(0).toString();
			} catch(Exception e) {
				Logger.error("No gallery Hotspots");
			}
			
			// A null caption throws here. The outer handler catches it, and setUp still runs.
			caption	= caption.equals("") ? "" : caption;
			actionBar_Text.setText(caption);
			
		} catch (Exception e) {
			Log.e("Error :", "" + e.getMessage());
		}
		
		setUp();
	}

	
	
	@Override
	public void onBackPressed() {
		setMainActivity(true);
		finish();
	}
	
	@Override
	public void onDestroy() {
		
		// The sensor listener was already removed in onPause.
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
