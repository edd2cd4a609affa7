/*
 * Shows one extended hotspot's images as a single slider gallery. onCreate reads the catalogue,
 * hotspot, content type and spread ids from the intent extras and builds a GalleryHotspots
 * controller. When no spread id is given, it takes the spread id from the hotspot's JSON.
 * readJsonGallery then turns the controller's gallery JSON into a list of URL and local path pairs
 * and ends by calling setUp in every case. setUp binds that list to the SGallery through an
 * SGalleryAdapter, then lays out and styles the seek bar. Orientation changes only re-place the
 * gallery layout.
 */
package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.extend.GalleryHotspots;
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

public class SeamlessActivity extends BaseFragmentActivity {
	SGallery sGallery;
	ActionBar actionBar;
	JSONArray imagesCollection;
	JSONObject gallerySettings;
	int catalogueId;
	int hotspotId;
	GalleryHotspots controller;
	Context mContext;
	public Bundle bundle;
	String thumbnail;
	String caption, icon;

	int maxProgress;

	ImageView[] arrThumb;
	TextView actionBar_Text;

	int temp = 0;
	int nThImage = 0;
	/**
	 * Each entry holds the remote image address at index 0 and its local file path at index 1, in
	 * JSON order; the adapter and getIndexForShare both read this list.
	 */
	ArrayList<String[]> seamlessImages = new ArrayList<String[]>();
	String[] sourcePath;
	String spreadId = null;
	public static final int[] groupIcon = new int[] {};
	String content_type = "";
	SGalleryAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		bundle = getIntent().getExtras();
		super.onCreate(bundle);
		setContentView(R.layout.seamless_gallery);
		mContext = this;
		
		// The loader started here is stopped at the top of setUp, which readJsonGallery reaches
		// even after a parse failure.
		startLoader(mContext);

		buildGalleryACtionBar();

		catalogueId = bundle.getInt("catalogueId");
		hotspotId = bundle.getInt("hotspotId");
		content_type = bundle.getString("contentType");
		spreadId = (bundle.containsKey("spreadId")) ? bundle.getString("spreadId") : null;

		sGallery = (SGallery) findViewById(R.id.seamless_gallery);

		controller = new GalleryHotspots(catalogueId, hotspotId, new CallbackProxy(this, "bindView"));
		try {
			// A spread id that is missing or is the text "null" in any case is replaced by the
			// hotspot's "spreadid"; if that lookup throws, the value from the extras is kept.
			spreadId = (spreadId == null || ( spreadId != null && spreadId.equalsIgnoreCase("null"))) ? controller.getHotspotObj(hotspotId).getString("spreadid") : spreadId;
		} catch (JSONException e) {
		}
		// The spread id is settled before readJsonGallery, and setUp later passes this same field
		// to the adapter.
		controller.setHotspotSpreadId(spreadId);
		readJsonGallery();

	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Same orientation check as at the end of setUp, so the gallery's layout follows each
		// rotation.
		if(	this.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			sGallery.setRelativelayoutCenter();
		}else{
			sGallery.setRelativelayoutinlandscape();
		}
	}

	public ArrayList<String[]> getImageArray() {
		return seamlessImages;
	}

	public int getIndexForShare() {
		// Returns 1 only when the seek bar is on the last image, else 0; e.g. with 5 images,
		// progress 4 gives 1 and progress 2 gives 0. With an empty list the target is -1, so it
		// returns 0.
		return ((sGallery.m_miniSeekbar.getProgress() == seamlessImages.size() - 1 ? 1 : 0));
	}

	/**
	 * Method to Build ActionBar for Gallery Activity 
	 */
	private void buildGalleryACtionBar() {
		// Actions from an earlier build are removed first so a rebuild starts from an empty action
		// bar.
		if (actionBar != null) {
			actionBar.removeAllActions();
		}
		setActionListIndex(RPCActionSettings.ActionGroup.EXTENDED);
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		actionBar.setShadowVisibility(View.GONE);
		// The title view is kept so readJsonGallery can show the collection caption in it.
		actionBar_Text = (TextView) actionBar.findViewById(R.id.actionbar_title);

		setActionBarPadding();
	}

	/**
	* Method to add action bar margin paddings  
	*/
	private void setActionBarPadding() {
		if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}

	private void setUp() throws JSONException {
		stopLoader();
		
		mAdapter = new SGalleryAdapter(mContext, seamlessImages);
		sGallery.setAdapter(mAdapter);
		mAdapter.setExtendedValues(spreadId, content_type, "extended_content");

		sGallery.setSliderAlignment(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		
		
		sGallery.m_miniSeekbar.setVisibility(View.VISIBLE);
		
		/*Set padding for slider*/
		int padding_left_Right = SystemUtils.isLargeTablet() ? 15 : (SystemUtils.isTablet() ? 19 : (SystemUtils.getDensity() >= 3 ? 41 : SystemUtils.getDensity() <= 1 ? 18 : 21));
		sGallery.m_miniSeekbar.setPadding(padding_left_Right, 0, !SystemUtils.isLargeTablet() ? (SystemUtils.isTablet() ? 19 : (SystemUtils.getDensity() >= 3 ? 41 : SystemUtils.getDensity() <= 1 ? 18 : 21)) : 15, 0);
		
		setSliderLayoutParams();
		
		sGallery.m_miniSeekbar.setThumb(this.getResources().getDrawable(R.drawable.slider));
		
		if(this.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			sGallery.setRelativelayoutCenter();
		}else{
			sGallery.setRelativelayoutinlandscape();
		}
		
		// Gallery settings for this catalogue and hotspot, read as a seamless gallery, are applied
		// to the SGallery last, after the adapter and slider are in place.
		new SeemlessAdapter(GallerySettings.getGallerySettings(catalogueId, hotspotId, GalleryHotspots.ExGalleryTypes.seamless), mContext).initiateSettings(sGallery);

	}

	private void readJsonGallery() {

		try {

			JSONObject json = controller.exGalleryItems;

			// Deep scan: every "assert" array anywhere under "parent", flattened into one list of
			// image addresses.
			String targetString = ".parent..assert[*]";

			imagesCollection = new JSONArray(JsonPath.read(json.toString(), targetString).toString());

			// Thumbnail, caption and icon are read only when at least one CollectionAttributes
			// exists. The first match of each is used, and a missing one stays null.
			if (new JSONArray(JsonPath.read(json.toString(), "$..CollectionAttributes").toString()).length() > 0) {

				thumbnail = new JSONArray(JsonPath.read(json.toString(), ".parent..CollectionAttributes..thumbnail").toString()).optString(0, null);
				caption = new JSONArray(JsonPath.read(json.toString(), ".parent..CollectionAttributes..caption").toString()).optString(0, null);
				icon = new JSONArray(JsonPath.read(json.toString(), ".parent..CollectionAttributes..icon").toString()).optString(0, null);

			}
			sourcePath = new String[imagesCollection.length()];

			for (int i = 0; i < imagesCollection.length(); i++) {
				String[] basePath = new String[2];
				basePath[0] = imagesCollection.getString(i);
				
				// Embedded, popup and preview hotspots keep files under a per-hotspot path keyed
				// by the full address; other display types share the seamless folder and use only
				// the name after the last "/", e.g. "a/b/c.jpg" gives "c.jpg", and a name without
				// "/" is used whole.
				if (Hotspots.HotspotDisplayTypes.embedded == controller.getHotspotDisplayType(hotspotId) || controller.getHotspotDisplayType(hotspotId) == Hotspots.HotspotDisplayTypes.popup || controller.getHotspotDisplayType(hotspotId) == Hotspots.HotspotDisplayTypes.preview) {
					basePath[1] = FileManager.getExtendedHotspotImagePath(catalogueId, hotspotId, imagesCollection.getString(i));
				} else {
					basePath[1] = FileManager.getExtendedHotspotImagePath(catalogueId, GalleryHotspots.ExGalleryTypes.seamless.name()) + imagesCollection.getString(i).substring(imagesCollection.getString(i).lastIndexOf("/") + 1);
				}
				seamlessImages.add(basePath);
			}

			if (actionBar_Text != null) {
				
				actionBar_Text.setText((caption == null || caption.equals(""))?"":caption);
			}

		} catch (Exception e) {
			// A failure stops the loop, so setUp below still runs with only the entries added so
			// far, possibly none.
			Logger.error("Error parsing json in seamless activity :", e);
		}
		try {
			setUp();
		} catch (JSONException e) {
			Logger.error("Error in seamless While setup", e);
		}

	}
	
	/**
	  * This method is call when back pressed for portrait and landscape  
	*/
	@Override
	public void onBackPressed() {
		setMainActivity(true);
		finish();
	}

	public void setSliderLayoutParams() {
		RelativeLayout.LayoutParams sliderParams;

		if (SystemUtils.isTablet()) {
			// Tablets cap the slider width at ViewManager.getScreenWidthMax(); phones use the full
			// parent width. Both are bottom-aligned, centred and inset by 50 on every side.
			sliderParams = new RelativeLayout.LayoutParams(ViewManager.getScreenWidthMax(), RelativeLayout.LayoutParams.WRAP_CONTENT);

		} else {
			sliderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		sliderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		sliderParams.leftMargin = 50;
		sliderParams.rightMargin = 50;
		sliderParams.topMargin = 50;
		sliderParams.bottomMargin = 50;

		sliderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		sGallery.sliderRoot.setLayoutParams(sliderParams);

	}

}
