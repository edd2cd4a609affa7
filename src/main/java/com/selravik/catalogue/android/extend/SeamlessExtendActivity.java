/*
 * Shows the extended seamless gallery for one catalogue hotspot. onCreate reads the catalogue id,
 * hotspot id, content type and spread id from the launching intent and builds a GalleryHotspots
 * controller, whose exGalleryItems JSON readJsonGallery then parses. Parsing yields the cue
 * points, a caption written into the action bar title, and a list of [source entry, local file
 * path] pairs for the images. setUp feeds those pairs to an SGalleryAdapter, shows the first
 * bitmap, installs the cue dot drawables and applies the stored gallery settings. The action bar
 * has to exist before parsing, because the caption goes into its title view.
 */
package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings.ActionGroup;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.addons.Hotspots.HotspotDisplayTypes;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.controller.extend.GalleryHotspots.ExGalleryTypes;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.SGallery;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.SGalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.SeemlessAdapter;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeamlessExtendActivity extends BaseFragmentActivity {


	SGallery sGallery;
	String[] numberOfImages;
	Context mContext;
	int maxProgress;
	int temp = 0;
	int nThImage = 0;
	int currentImageInMillisecond = 0;
	Handler handler = new Handler();
	int prevCue = 0,currentCue=0;
	float prevImage = 0, currentImage = 0; 
	int runningImage = 0, runningWidth=0,newWidth=0;
	ImageView[] arrThumb;
	/**
	 * Static, so one value is shared by every instance of this activity class rather than kept per
	 * instance.
	 */
	static int cuePosition = 1;
	/**
	 * Each entry is a two-element array: [0] is the raw asset entry from the gallery JSON and [1]
	 * is the local file path built for it in readJsonGallery; setUp hands this same list to
	 * SGalleryAdapter.
	 */
	ArrayList<String[]> seamlessExtendImages = new ArrayList<String[]>();
	int catalogueId,hotspotId;
	/**
	 * cue_points holds the cue point JSON as text for SGallery.setCuePointAdapter; it stays null
	 * if neither readJsonGallery nor getCuepoints finds any.
	 */
	String cue_points,icon,caption,thumbnail;
	TextView actionBar_Text;
	JSONArray imagesCollection;
	JSONObject  gallerySettings;

	int[] imagesCount;
	public Bundle bundle;
	String[] sourcePath;
	String spreadId = null;


	String content_type = "";
	GalleryHotspots controller;
	ActionBar actionBar;
	SGalleryAdapter mAdapter = null;




	/**
	 * This method is called when activity is created 
	 */
	public void onCreate(Bundle savedInstanceState) {
		bundle = getIntent().getExtras();
		super.onCreate(bundle);
		setContentView(R.layout.seamless_gallery);
		mContext = this;
		// The loader started here is stopped as the first step of setUp.
		startLoader(mContext);

		// Built before readJsonGallery, which writes the caption into the actionBar_Text view that
		// this call looks up.
		buildGalleryACtionBar();
		catalogueId = bundle.getInt("catalogueId");
		hotspotId = bundle.getInt("hotspotId");
		content_type = bundle.getString("contentType");
		spreadId = bundle.containsKey("spreadId") ? bundle.getString("spreadId") : null;
		sGallery = (SGallery) findViewById(R.id.seamless_gallery);
		controller = new GalleryHotspots(catalogueId, hotspotId, new CallbackProxy(this, "bindView"));
		try {

			// A missing extra or the literal text "null" in any case falls back to the hotspot's
			// "spreadid" field; if that lookup throws JSONException, spreadId keeps the value it
			// already had.
			spreadId = (spreadId == null || spreadId.equalsIgnoreCase("null"))?controller.getHotspotObj(hotspotId).getString("spreadid"):spreadId;
		} catch (JSONException e) {
		}
		// The controller receives the resolved spread id before readJsonGallery reads its
		// exGalleryItems.
		controller.setHotspotSpreadId(spreadId);	
		readJsonGallery();


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the action bar and then reapplies the portrait or landscape style, since the
		// activity is not recreated for a change it handles itself.
		refreshActionBar(true);
		setActionBarPadding();
	}

	/**
	 *  The below methods helps in setting the Layout params of the slider region
	 */
	public void setSliderParams(){
		RelativeLayout.LayoutParams sliderParams;
		// Tablets use the maximum screen width and other devices the current one; the margin and
		// padding values below are in pixels.
		int screenWidth = SystemUtils.isTablet() ? ViewManager.getScreenWidthMax() : ViewManager.getScreenWidth();
		sliderParams = new RelativeLayout.LayoutParams(screenWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sliderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		sliderParams.bottomMargin = 40;
		sGallery.sliderRoot.setLayoutParams(sliderParams);
		sGallery.setSliderAlignment(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sGallery.resizer.setPadding(20, 0, 0, 0);

	}


	// ************* ACTION BAR *****************// 
	private void buildGalleryACtionBar(){

		if(actionBar !=null){
			// Non-null only after a first build, so a rebuild starts from an empty action list.
			actionBar.removeAllActions();
		}
		// Set before buildActionBar so that the bar is built for the EXTENDED group.
		setActionListIndex(ActionGroup.EXTENDED);
		buildActionBar(mContext,false, true);
		actionBar = getRPCActionBar();
		actionBar.setShadowVisibility(View.GONE);	
		setActionBarPadding();
		actionBar_Text = (TextView)actionBar.findViewById(R.id.actionbar_title);
	}

	/**
	 * Applies the action bar style for the current orientation
	 */
	private void setActionBarPadding() {

		// Style 8 in portrait and style 4 for any other orientation value.
		if (getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}



	public void setActiveCuePosition(int position){
		cuePosition = position;
	}

	public int getActiveCuePosition(){
		return cuePosition;
	}


	/**
	 * Setup the Seamless Gallery Extended 
	 * @throws JSONException
	 */
	private void setUp() throws JSONException {
		// setUp runs after parsing whether or not parsing failed, so the loader is stopped either
		// way.
		stopLoader();
		mAdapter = new SGalleryAdapter(mContext, seamlessExtendImages);
		sGallery.setAdapter(mAdapter);
		mAdapter.setExtendedValues(spreadId,content_type, "extended_content");
		sGallery.setSliderAlignment(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sGallery.imageContent.setVisibility(View.VISIBLE); 
		// Shows the first image in imageContent straight away, reading it through the gallery's
		// own sAdapter field after setAdapter above.
		sGallery.imageContent.setImageBitmap(sGallery.sAdapter.getBitmap(0)); 
		sGallery.setCuePointAdapter(cue_points);
		// Large tablets get the _large drawable variants for the normal, selected and active cue
		// dots.
		sGallery.getCuePointSeekBbar().setCueDotDrawable(getResources().getDrawable(SystemUtils.isLargeTablet()?R.drawable.seamless_cue_large:R.drawable.seamless_cue));
		sGallery.getCuePointSeekBbar().setSelectedCueDotDrawable(getResources().getDrawable(SystemUtils.isLargeTablet()?R.drawable.seamless_cue_selected_large:R.drawable.seamless_cue_selected));
		sGallery.getCuePointSeekBbar().setActiveCueDotDrawable(getResources().getDrawable(SystemUtils.isLargeTablet()?R.drawable.seamless_cue_active_large:R.drawable.seamless_cue_active));
		sGallery.getCuePointSeekBbar().setCueDotListDrawable(GallerySettings.getCircleDrawable());
		// Second call to setActiveCueDotDrawable, made after the resource-based one above, this
		// time with the drawable from GallerySettings.
		sGallery.getCuePointSeekBbar().setActiveCueDotDrawable(GallerySettings.getActiveCircleDrawable());
		sGallery.getCuePointSeekBbar().setSelectedCueDotListDrawable(GallerySettings.getSelectedCircleDrawable());
		// Settings for this hotspot's seamless_extend gallery are applied last, after the adapter
		// and the cue point bar are in place.
		SeemlessAdapter settings = new SeemlessAdapter(
				GallerySettings.getGallerySettings(catalogueId, hotspotId, ExGalleryTypes.seamless_extend),
				getApplicationContext());
		settings.initiateSettings(sGallery);
	}




	/**
	 * This Method Read the Json format of the seamless gallery extend and do class the method to set the values in respective fields 
	 */
	private void readJsonGallery() {
		try {
			JSONObject json = controller.exGalleryItems;
			Logger.log("Seamless Extend gallery : " + json);
			// JsonPath returns every cue_points under parent as a JSON list; only the first is
			// kept, and an empty list sends control to getCuepoints instead.
			JSONArray cuePointsArr = new JSONArray(JsonPath.read(json.toString(), ".parent..cue_points").toString());
			if (cuePointsArr.length() > 0) {
				cue_points = cuePointsArr.opt(0).toString();
			} else {
				getCuepoints(json);
			}
			Logger.log("Seamless Extend cuepoints : " + cue_points);
			// Every element of each assert array under parent becomes one image, in document
			// order.
			imagesCollection = new JSONArray(JsonPath.read(json.toString(), ".parent..assert[*]").toString());
			JSONArray collection = new JSONArray(JsonPath.read(json.toString(), "$..CollectionAttributes").toString());
			// Presence is checked anywhere in the document, but thumbnail, caption and icon are
			// then read under parent, taking the first match of each; a missing one stays null.
			if (collection.length() > 0) {
				thumbnail = new JSONArray(JsonPath.read(json.toString(), ".parent..CollectionAttributes..thumbnail").toString()).optString(0, null);
				caption = new JSONArray(JsonPath.read(json.toString(), ".parent..CollectionAttributes..caption").toString()).optString(0, null);
				icon = new JSONArray(JsonPath.read(json.toString(), ".parent..CollectionAttributes..icon").toString()).optString(0, null);
			}
			sourcePath = new String[imagesCollection.length()];
			for (int i = 0; i < imagesCollection.length(); i++) {
				String[] imageArray = new String[2];
				imageArray[0] = imagesCollection.optString(i);
				// For embedded, popup and preview hotspots the path comes from the catalogue id,
				// hotspot id and full entry. Any other display type appends the file name after
				// the last "/" to the seamless_extend directory, so "img/x/a.jpg" becomes that
				// directory plus "a.jpg".
				if(HotspotDisplayTypes.embedded==(controller.getHotspotDisplayType(hotspotId))
						||HotspotDisplayTypes.popup ==(controller.getHotspotDisplayType(hotspotId))
						||HotspotDisplayTypes.preview==(controller.getHotspotDisplayType(hotspotId))) {
					imageArray[1] = FileManager.getExtendedHotspotImagePath(catalogueId,hotspotId,imagesCollection.getString(i));
				}else{
					imageArray[1] = FileManager.getExtendedHotspotImagePath(catalogueId,ExGalleryTypes.seamless_extend.name())+imagesCollection.getString(i)
							.substring(imagesCollection.getString(i).lastIndexOf("/") + 1);

				}
				seamlessExtendImages.add(imageArray);


			}
			// Without a caption, caption is null and this throws. The catch below logs
			// it, the title stays as it was, and images already collected are kept.
			actionBar_Text.setText(caption.equals("") ? "" : caption);

		} catch (Exception e) {
			Logger.log("Error parsing json in seamless activity :", e);
		}
		// Runs in its own try so the gallery is still set up with whatever images were collected,
		// even if parsing above threw.
		try {
			setUp();
		} catch (JSONException e) {
			Logger.error("Error ", e);
		}
	}




	//Embed
	private String getCuepoints(JSONObject json) {
		try {
			JSONArray cuePointsArr = new JSONArray(JsonPath.read(json.toString(), ".parent").toString());
			// Only the first match of parent is checked for its own cue_points key; the controls
			// file is read when that key is absent.
			if(cuePointsArr.optJSONObject(0).has("cue_points")){
				cue_points =  new JSONArray(JsonPath.read(json.toString(), ".parent..cue_points").toString()).opt(0).toString();
			}else{
				// Fallback source is the file named hotspotId plus "_ctrl.js" in the catalogue's
				// extended hotspot directory, whose first slider under controls supplies
				// cue_points.
				String controlsJson = FileManager.readJsonFile(FileManager.getExtendedHotspotDirPath(catalogueId)+hotspotId+"_ctrl.js").toString();
				JSONArray controlsArr = new JSONArray(JsonPath.read(controlsJson,".controls..slider").toString());
				JSONObject controlObj = new JSONObject(controlsArr.get(0).toString());
				cue_points = controlObj.get("cue_points").toString();
				Logger.log ("Embeded Cuepoints : " + cue_points);
			}
		} catch (JSONException e) {
			// On JSONException cue_points keeps its earlier value, which is still null when this
			// is reached from readJsonGallery.
			Logger.error("Error in Embeded Seamless Extend", e);

		}
		// The value is both stored in the field and returned; readJsonGallery ignores the return
		// and relies on the field.
		return cue_points;
	}

	@Override
	public void onBackPressed() {
		// Marks the main activity before finishing, in place of the default back handling.
		setMainActivity(true);
		finish();
	}	

}
