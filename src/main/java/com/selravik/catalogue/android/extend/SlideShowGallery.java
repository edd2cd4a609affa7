/*
 * Plays a hotspot's extended images as a slideshow. onCreate takes the catalogue id, hotspot id,
 * content type and spread id from the intent and resolves the spread id through a GalleryHotspots
 * controller. readJson then turns the controller's exGalleryItems into [entry, local path] pairs.
 * setUp hands those pairs to an SGalleryAdapter used as the gallery's slideshow settings, applies
 * the slide_Show gallery settings and records a start event in the extended statistics. Parse
 * failures are swallowed, so setUp runs with whatever images were collected.
 */
package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.components.RPCActionSettings.ActionGroup;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.controller.extend.GalleryHotspots.ExGalleryTypes;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.SGallery;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.SGalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.SeemlessAdapter;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideShowGallery extends BaseFragmentActivity {

	DGalleryAdapter mAdapter;
	SGallery sGallery;
	int imagePos = 1;
	private Timer timer;
	private String numberOfImage;
	Context mContext;
	int catalogueId;
	int hotspotId;
	ActionBar actionBar;
	Animation fadeInAnimation;
	/**
	 * Pairs of [raw asset entry, local file path], filled by readJson and read by setUp.
	 */
	ArrayList<String[]> imagePaths = new ArrayList<>();
	GalleryHotspots controller;
	String spreadId = null;
	String content_type = "";


	/**
	 * This method is called when activity is created 
	 */
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		super.onCreate(bundle);
		setContentView(R.layout.slide_show);
		mContext = this;
		sGallery = (SGallery) findViewById(R.id.seam_gallery);
		sGallery.setVisibility(View.VISIBLE);
		buildGalleryACtionBar();
		catalogueId = bundle.getInt("catalogueId");
		hotspotId = bundle.getInt("hotspotId");
		content_type = bundle.getString("contentType");
		// Bundle.getString gives null when the key is absent, and the check below treats that the
		// same as the text "null".
		spreadId = bundle.getString("spreadId");


		controller = new GalleryHotspots(catalogueId,hotspotId, new CallbackProxy(this, "bindView"));
		try {
			// Falls back to the hotspot's "spreadid" field; a JSONException leaves spreadId
			// unchanged.
			spreadId = (spreadId == null || spreadId.equalsIgnoreCase("null"))?controller.getHotspotObj(hotspotId).getString("spreadid"):spreadId;
		} catch (JSONException e) {
		}
		controller.setHotspotSpreadId(spreadId);

		// A JSONException from readJson is dropped and setUp still runs, so any images added
		// before the failure are shown.
		try {
			readJson();

		} catch (JSONException e) {
		}
		setUp();
	}

	/** This method reads the json and populate it
	 * @throws JSONException
	 */
	private void readJson() throws JSONException  {
		JSONObject json = controller.exGalleryItems;
		// The "$.." path matches assert arrays anywhere in the document, not only under parent as
		// the seamless gallery does.
		JSONArray imagesCollection = new JSONArray(JsonPath.read(json.toString(), "$..assert[*]").toString());
		for (int i = 0; i < imagesCollection.length(); i++) {
			String paths[] = new String[2];
			// The local path is built from the catalogue id, hotspot id and full entry for every
			// image, whatever the hotspot's display type.
			String imagePath = FileManager.getExtendedHotspotImagePath(catalogueId, hotspotId, imagesCollection.getString(i));
			String imageUrl = imagesCollection.get(i).toString();
			paths[0] = imageUrl;
			paths[1] = imagePath;
			Logger.log("Emb Gallery : ImageUrl " + imageUrl + " " + imagePath);
			imagePaths.add(paths);
		}
		// Only the first nbr_images match is kept, and it is only logged; with no match, get(0)
		// throws after the images have already been collected.
		numberOfImage = new JSONArray(JsonPath.read(json.toString(), "$..nbr_images").toString()).get(0).toString();
		Logger.log("Number of Image : "+numberOfImage);
	}
	private void buildGalleryACtionBar(){

		if(actionBar !=null){
			actionBar.removeAllActions();
		}
		setActionListIndex(ActionGroup.EXTENDED);
		buildActionBar(mContext,false, true);
		actionBar = getRPCActionBar();
		actionBar.setShadowVisibility(View.GONE);	
		setActionBarPadding();
	}

	private void setActionBarPadding() {
		if (getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}

	/**
	 *	Sets up the slideshow gallery and tracks its start
	 */
	private void setUp(){
		SGalleryAdapter sg = new SGalleryAdapter(mContext, imagePaths);	
		sGallery.setSlideShowSettings(sg);
		SeemlessAdapter settings = new SeemlessAdapter(GallerySettings.getGallerySettings(catalogueId,hotspotId,ExGalleryTypes.slide_Show),this);
		settings.initiateSettings(sGallery);
		// Reports a "start" event carrying the resolved spread id and content type; the first and
		// last arguments are fixed values.
		ClientSettings.getStatsHandler().trackExtendedStats("1", "extended_content", "start",spreadId,content_type,"");

	}
}
