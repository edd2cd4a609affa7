/*
 * Extended swipe gallery for a catalogue hotspot, optionally tied to a spread. onCreate reads
 * catalogueId, hotspotId and an optional spreadId from the intent and sets a DGallery as the
 * content view. It passes the spread to a GalleryHotspots controller before readJsonGallery runs.
 * That method extracts image sources from the controller's exGalleryItems JSON, maps each one to a
 * local path and passes the pairs to setUp, which binds them to a DGalleryAdapter with no hotspot
 * data.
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

public class GalleryExtendActivity extends BaseFragmentActivity {

	DGallery dGallery;

	ImageView prevNavArrow, upNavArrow, nextNavArrow, downNavArrow;
	ImageView uncoverFront, uncoverBack;

	Context mContext;
	JSONArray imagesCollection;
	ImageButton settingsBtn;
	JSONObject gallerySettings;
	String[] sourcePath;
	VelocityViewPager vPager;
	String thumbnail, caption, icon;
	int startScreen = 0;
	int catalogueId, hotspotId;
	double m_totalForcePrev = 0.0;
	String spreadId=null;
	GalleryHotspots controller;
	InfinitePagerAdapter wrappedAdapter;
	/**
	 * Pairs of source string and local path, built by readJsonGallery and handed to the adapter in
	 * setUp.
	 */
	ArrayList<String[]> galleryImages = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Bundle b = getIntent().getExtras();
		super.onCreate(b);
		gallerySettings = GallerySettings.gallery_normal_swipe_left();
		mContext = this;
		dGallery=new DGallery(mContext);
		setContentView(dGallery);
		catalogueId = b.getInt("catalogueId");
		hotspotId = b.getInt("hotspotId");
		// A missing spreadId leaves null, which is passed to the controller unchanged.
		spreadId=b.containsKey("spreadId")?b.getString("spreadId"):null;
		controller=new GalleryHotspots(catalogueId,hotspotId,new CallbackProxy(this,"bindView"));
		// Called before readJsonGallery reads the controller's exGalleryItems.
		controller.setHotspotSpreadId(spreadId);
		readJsonGallery();

	}

	@SuppressWarnings("deprecation")
	private void readJsonGallery() {
		/* Read data from jSonObject */
		try {

			JSONObject jsonData =  controller.exGalleryItems;
			// "$..assert[*]" gathers the elements of every assert array anywhere in the document.
			// Each attribute query keeps only its first match and falls back to null when there is
			// none.
			String q1 = "$..assert[*]";
			String q2 = "$..CollectionAttributes.thumbnail";
			String q3 = "$..CollectionAttributes.caption";
			String q4 = "$..CollectionAttributes.icon";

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

			sourcePath = new String[imagesCollection.length()];
			Logger.log("Extended : "+imagesCollection+" thumbanials  :  "+thumbnail);
			for (int i = 0; i < imagesCollection.length(); i++) {
				// Local files live in the gallery_extend_slidingrugs folder for this catalogue,
				// named by the part of the source after its last slash. For example, a source
				// ending in rugs/red.png becomes that folder plus red.png.
				sourcePath[i] = FileManager.getExtendedHotspotImagePath(catalogueId, GalleryHotspots.ExGalleryTypes.gallery_extend_slidingrugs.name())
						+ imagesCollection.getString(i).substring(imagesCollection.getString(i).lastIndexOf("/") + 1);
				// The adapter reads index 0 as the source string and index 1 as the local path.
				galleryImages.add(new String[] { imagesCollection.getString(i), sourcePath[i] });
			}

		} catch (Exception je) {
			// On any failure the error is logged, and setUp still runs with the images gathered so
			// far.
			Log.e("Error :", ""+je.getMessage());

		}
		/* End */
		setUp();
	}

	private void setUp() {
		// The empty string gives the adapter no hotspot data. The swipe-left preset is applied
		// only after the adapter is set.
		dGallery.setAdapter(new DGalleryAdapter(getSupportFragmentManager(), galleryImages, ""));
		GalleryAdapter preSettings = new GalleryAdapter(gallerySettings,getApplicationContext());
		preSettings.initiateSettings(dGallery);
	}
	
	@Override
	public void onBackPressed(){
		// Calls setMainActivity(true) before finish(), in place of the default back behaviour.
		setMainActivity(true);
		finish();
	}
	
	@Override
	public void onDestroy() {
		// References are dropped after the superclass teardown, and then a garbage collection is
		// requested.
		super.onDestroy();
		clearObjects();
		System.gc();
	}

	private void clearObjects() {
		caption = null;
		controller = null;
		dGallery = null;
		downNavArrow = null;
		gallerySettings = null;
		icon = null;
		imagesCollection = null;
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
