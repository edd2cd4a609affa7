/*
 * Builds and configures a gallery widget from its parent layout's data as soon as it is
 * constructed: it first loads image assets, then applies the stored gallery settings. Asset
 * loading uses JsonPath to pull image URLs and hotspots out of the widget adapter's data set. Each
 * URL is paired with a local file path. The resulting SGalleryAdapter is then either handed to
 * sGallery as slideshow settings or set as its adapter, and in the second case cue points are
 * wired up too. Cue points come from the data set's parent node first, otherwise from the gallery
 * settings' slider control. Most JSON failures are swallowed, which leaves empty lists or no cue
 * points.
 */
package com.ec.rpc.widget.AdapterView;

import android.util.Log;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.BaseWidgetAdapter;
import com.ec.rpc.widget.SGallery;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.SGalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.SeemlessAdapter;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGalleryController {

	
	RPCWidgetLayout mParent;
	SGallery sGallery;
	BaseWidgetAdapter wAdapter;
	
	/**
	 * Copies the parent's gallery view and widget adapter into fields once, then runs all setup.
	 * The parent must already hold sGallery, wAdapter, its ids and its widget type, since every
	 * later step reads them.
	 */
	public SGalleryController(RPCWidgetLayout parent)  {
		mParent = parent;
		sGallery = mParent.sGallery;
		wAdapter = mParent.wAdapter;
		init();
	}
	
	
	private void init()  {
		// Assets and the gallery adapter are placed on sGallery before SeemlessAdapter applies the
		// stored gallery settings to it.
		setGalleryAssetsToAdapter();
		setSettingsAdapter();
	}
	
	private void setSettingsAdapter()  {
		// Set the settings from the Gallery Settings
		SeemlessAdapter padapter = new SeemlessAdapter(GallerySettings.getGallerySettings(mParent.catalogueId, mParent.widgetId, mParent.mWidgetType), mParent.getContext());
		padapter.initiateSettings(sGallery);
	}
	
	
	private void setGalleryAssetsToAdapter()  {
		
		// Fills wAdapter's image list and hotspot string first, because both branches below build
		// SGalleryAdapter from them. hasSlideshow runs its JsonPath query twice, once for the log
		// and once for the branch.
		setSingleGalleryAsserts();
		Logger.log("SGallery Controller hasSlideshow "+hasSlideshow());
		if(hasSlideshow()) {
			// Slideshow data gets the adapter as slideshow settings only; cue points and stats are
			// not set up on this path.
			sGallery.setSlideShowSettings(new SGalleryAdapter(FreeScrollView.mContext, wAdapter.getImageUrlList(), wAdapter.getgalleryHotspot()));
		}else {
			SGalleryAdapter mAdapter = new SGalleryAdapter(FreeScrollView.mContext, wAdapter.getImageUrlList(), wAdapter.getgalleryHotspot());
			sGallery.setAdapter(mAdapter);
			setCuepointsAssest();
			// A slide_Show widget type whose data is not a slideshow records a start stat; other
			// types pass the spread and type names to the adapter instead.
			if(mParent.mWidgetType == GalleryHotspots.ExGalleryTypes.slide_Show)
				ClientSettings.getStatsHandler().trackExtendedStats("1", "embedded_content", "start", mParent.spreadid, mParent.mWidgetType.name().toString(), "");
			else 
				mAdapter.setExtendedValues(mParent.spreadid, mParent.mWidgetType.name().toString(), "embedded_content");
		}
		
	}
	
	
	
	private Boolean hasSlideshow() {
		try {
			String query="$..parent";
			// The deep scan collects every parent value in the data set, but only the first is
			// compared, ignoring case. Any error or a missing parent gives false.
			JSONArray pJson = new JSONArray(JsonPath.read(wAdapter.getDataSet().toString(), query).toString());
			return pJson.get(0).toString().equalsIgnoreCase("Slide_Show");
		} catch (Exception e) {
		}
		return false;
	}

	
	
	private void setSingleGalleryAsserts() {
		try {
			if(wAdapter == null || wAdapter.getDataSet() == null)  return;
			
			// Elements of every assert array found anywhere are flattened into one list. The image
			// list is appended to, not replaced, and the appended entries stay even if the hotspot
			// lookup below fails.
			JSONArray imagesCollection = new JSONArray(JsonPath.read(wAdapter.getDataSet().toString(), "$..assert[*]").toString());
			ArrayList<String[]> img = parseNGetAssertList(imagesCollection);
			wAdapter.getImageUrlList().addAll(img);
			
			JSONArray imgHotspots = new JSONArray(JsonPath.read(wAdapter.getDataSet().toString(), "$..hotspots").toString());
			// Only the first hotspots match is stored, as a string; with no match get(0) throws
			// and the error is logged.
			wAdapter.setGalleryHotspots(imgHotspots.get(0).toString());
			Logger.log("Hotspots : "+imgHotspots.get(0).toString());
			
		}catch (Exception e) {
			Log.e("Error :", ""+e.getMessage());
		}
		
		
	}
	
	private ArrayList<String[]> parseNGetAssertList(
			JSONArray imagesCollection)  {
		
		
		
		ArrayList<String[]> asserts = new ArrayList<String[]>();
		try{ 
			String[] paths ;
			for (int i = 0; i < imagesCollection.length(); i++) {
				paths = new String[2];
				String localPath="";
				// Display types other than none and extended use a per-widget path built from the
				// whole URL. The rest take the file name after the last slash (a/b/img.jpg gives
				// img.jpg) and place it under the widget type's folder; a name with no slash is
				// used whole.
				if (mParent.mDisplayType != GalleryHotspots.ExGalleryDisplayTypes.none && mParent.mDisplayType != GalleryHotspots.ExGalleryDisplayTypes.extended ){
					
					localPath = FileManager.getExtendedHotspotImagePath(mParent.catalogueId, mParent.widgetId, imagesCollection.getString(i));
					
				} else {
					localPath = FileManager.getExtendedHotspotImagePath(mParent.catalogueId, mParent.mWidgetType.name()) +
					imagesCollection.getString(i).substring(imagesCollection.getString(i).lastIndexOf("/") + 1);
				}
				String imageUrl = imagesCollection.get(i).toString();
				paths[0] = imageUrl;
				paths[1] = localPath;
				Logger.log("Emb Gallery : ImageUrl "+imageUrl+" "+localPath);
				// Each entry holds the remote URL at index 0 and the local path at index 1. An
				// exception stops the loop and returns the entries built so far.
				asserts.add(paths);
			}
		} catch (Exception e) {

		}
		return asserts;

	}
	
	
	
	public String getCuePoints() {
		String cue = "";
		try {
			JSONArray ckeyArray = new JSONArray(JsonPath.read(wAdapter.getDataSet().toString(), ".parent..cue_points").toString());
			// opt gives null on an empty match, so toString throws and the caught exception leaves
			// cue as an empty string.
			cue = ckeyArray.opt(0).toString();
		}catch (Exception e) {
		}
		return cue;
	}

	
	private void setCuepointsAssest(){
		String cue = "";
		JSONObject obj;
		try {
			JSONArray jarray = new JSONArray(JsonPath.read(wAdapter.getDataSet().toString(), ".parent").toString());
			// Cue points on the first parent object take priority; otherwise the settings' slider
			// control is read. An empty result means no cue point adapter is created.
			if(jarray.optJSONObject(0) != null && jarray.optJSONObject(0).has("cue_points"))
				cue = getCuePoints();
			else {
				obj = getSettingsCuePoints();
				if(obj.has("cue_points"))
					cue = obj.get("cue_points").toString();
				else 
					cue = "";
			}
			
		}catch (JSONException e) {
			Logger.error("Error in Embeded Seamless Extend", e);
		}
		if(!"".equals(cue))
			setCuePointsAdapter(cue);
	}
	
	
	
	
	private void setCuePointsAdapter(String cue_points) {
		// The cue point adapter is set before the seek bar drawables are chosen, with the large
		// variants used on large tablets.
		sGallery.setCuePointAdapter(cue_points);
		//Setting the CuePoint Image Here
		sGallery.getCuePointSeekBbar().setCueDotDrawable(mParent.getResources().getDrawable(SystemUtils.isLargeTablet()? R.drawable.seamless_cue_large : com.ec.rpc.widget.R.drawable.seamless_cue));
		sGallery.getCuePointSeekBbar().setSelectedCueDotDrawable(mParent.getResources().getDrawable(SystemUtils.isLargeTablet()? R.drawable.seamless_cue_selected_large : com.ec.rpc.widget.R.drawable.seamless_cue_selected));
		sGallery.getCuePointSeekBbar().setActiveCueDotDrawable(mParent.getResources().getDrawable(SystemUtils.isLargeTablet()? R.drawable.seamless_cue_active_large : R.drawable.seamless_cue_active));
		sGallery.getCuePointSeekBbar().setCueDotListDrawable(GallerySettings.getCircleDrawable());
		sGallery.getCuePointSeekBbar().setActiveCueDotDrawable(GallerySettings.getActiveCircleDrawable());
		sGallery.getCuePointSeekBbar().setSelectedCueDotListDrawable(GallerySettings.getSelectedCircleDrawable());
	}
	
	
	
	
	private JSONObject getSettingsCuePoints() {
		JSONObject obj;
		try {
			String settings = GallerySettings.getGallerySettings(mParent.catalogueId , mParent.widgetId, mParent.mWidgetType).toString();
			// Takes the first slider under controls; any failure yields an empty object, so the
			// caller's has check returns false.
			JSONArray controlArray= new JSONArray(JsonPath.read(settings, ".controls..slider").toString());
			obj = new JSONObject(controlArray.get(0).toString());
		}catch (Exception e) {
			obj = new JSONObject();
		}
		return obj;
	}
}
