/*
 * Full-screen swipe gallery for one catalogue hotspot, started with catalogueId and hotspotId
 * extras. onCreate sets a DGallery widget as the content view, builds a GalleryHotspots controller
 * for the hotspot and calls readJsonGallery. That method pulls image sources, collection
 * attributes and hotspot data out of the controller's exGalleryItems JSON, then hands them to
 * setUp to bind a DGalleryAdapter. onDestroy drops the held references.
 */
package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.InfinitePagerAdapter;
import android.support.v4.view.VelocityViewPager;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.DGallery;
import com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.GalleryAdapter;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGalleryActivity extends BaseFragmentActivity {
	
	
	DGallery dGallery;
    ImageView prevNavArrow, upNavArrow, nextNavArrow, downNavArrow; 
    ImageView uncoverFront, uncoverBack;
    InfinitePagerAdapter wrappedAdapter;
	DGalleryAdapter mAdapter;
	Context mContext;
	JSONArray imagesCollection;
	ImageButton settingsBtn;
	JSONObject gallerySettings;
	String[] sourcePath;
	VelocityViewPager vPager;
	String thumbnail, caption, icon;
	int startScreen=0;
	int catalogueId,hotspotId;
	/**
	 * Each entry pairs a source string with its local file path; readJsonGallery fills the list
	 * and the adapter reads it.
	 */
	ArrayList<String[]> galleryImages = new ArrayList<String[]>();
	/**
	 * Stays empty when the gallery JSON has no hotspots.
	 */
	String galleryHotspot="";
	GalleryHotspots controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		mContext=this; 
		super.onCreate(savedInstanceState);
		dGallery = new DGallery(mContext);
		setContentView(dGallery);
		
		gallerySettings=GallerySettings.gallery_normal_swipe_left();
	
		Bundle b = getIntent().getExtras();
		
		catalogueId=b.getInt("catalogueId");
		hotspotId=b.getInt("hotspotId");
		
		// The controller is given a callback naming this activity's bindView, and readJsonGallery
		// reads its exGalleryItems straight after construction.
		controller = new GalleryHotspots(catalogueId,hotspotId,new CallbackProxy(this,"bindView"));

	  readJsonGallery(); 
	    	

	}

	/**
	 * Binds the collected images and hotspot string to the pager, opens on the first page, then
	 * applies the swipe-left preset loaded in onCreate.
	 */
	private void setUp() {
		mAdapter = new DGalleryAdapter(getSupportFragmentManager(),galleryImages,galleryHotspot);
		dGallery.setAdapter(mAdapter);
		dGallery.mPager.setCurrentItem(0);
	

		/* Default Layout Settings*/
		
		GalleryAdapter preSettings = new GalleryAdapter(gallerySettings,getApplicationContext());
		preSettings.initiateSettings(dGallery);

	}


	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	/**
	 * Rounds to Rpl decimal places by scaling up, rounding and scaling back: Round(3.14159f, 2)
	 * scales to 314.159, rounds to 314 and returns 3.14.
	 */
	public static float Round(float Rval, int Rpl) {
		float p = (float)Math.pow(10,Rpl);
		Rval = Rval * p;
		return Math.round(Rval)/p;
	}
	
	@SuppressWarnings("deprecation")
	private void readJsonGallery() {
		/* Read data from jSonObject */
		try {
			
			JSONObject jsonData =  controller.exGalleryItems;
				// These are deep-scan queries, so each returns a list of every match. Only the
				// first thumbnail, caption and icon are kept, via optString(0, null): CollectionAttributes
				// is optional, so each stays null when the gallery has none.
				String q1 = "$..assert[*]";
				String q2 = "$..CollectionAttributes.thumbnail";
				String q3= "$..CollectionAttributes.caption";
				String q4= "$..CollectionAttributes.icon";
				
				 String result = JsonPath.read(jsonData.toString(), q1).toString();
				 imagesCollection = new JSONArray(result);
				 
				result = JsonPath.read(jsonData.toString(), q2).toString();
				JSONArray thumbnailData = new JSONArray(result);
				thumbnail = thumbnailData.optString(0, null);
				
				result = JsonPath.read(jsonData.toString(), q3).toString();
				JSONArray captionData = new JSONArray(result);
				caption = captionData.optString(0, null);
				
				result = JsonPath.read(jsonData.toString(), q4).toString();
				JSONArray iconData = new JSONArray(result);
				icon = iconData.optString(0, null);
				
				// A local path is the gallery_normal folder for this catalogue plus the part of
				// the source after its last slash. For example, a source ending in
				// spring/cover.jpg becomes that folder plus cover.jpg. A source with no slash is
				// used whole, because lastIndexOf returns -1.
				sourcePath= new String [imagesCollection.length()];
				
				for(int i = 0; i < imagesCollection.length(); i++){
					sourcePath[i]=FileManager.getExtendedHotspotImagePath(catalogueId, GalleryHotspots.ExGalleryTypes.gallery_normal.name())+imagesCollection.getString(i).substring(imagesCollection.getString(i).lastIndexOf("/")+1);
					// The adapter reads index 0 as the source string and index 1 as the local path.
					galleryImages.add(new String[] { imagesCollection.getString(i), sourcePath[i] });
				}
				
				try{
				// Only the first hotspots match is kept, as JSON text. If the query or parse
				// fails, the error is logged and galleryHotspot stays empty.
				result = JsonPath.read(jsonData.toString(), "$..hotspots").toString();
				galleryHotspot = new JSONArray(result).get(0).toString();
				}catch(Exception e){
					Logger.error("No gallery Hotspots");
				}
		
		} catch (Exception je) {
			// Any failure above is logged, and setUp still runs with whatever images were
			// collected, possibly none.
			Log.e("Error :", ""+je.getMessage());

		}
		/* End */
		setUp();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// References are cleared after the superclass teardown, and then a garbage collection is
		// requested.
		clearObjects();
		System.gc();
	}
	
	private void clearObjects() {
		caption=null;
		controller=null;
		dGallery=null;
		downNavArrow=null;
		galleryImages.clear();
		galleryImages=null;
		gallerySettings=null;
		icon=null;
		imagesCollection=null;
		mAdapter=null;
		mContext=null;
		nextNavArrow=null;
		prevNavArrow=null;
		settingsBtn=null;
		sourcePath=null;
		thumbnail=null;
		uncoverBack=null;
		uncoverFront=null;
		upNavArrow=null;
		vPager=null;
		wrappedAdapter=null;	
	}

}
