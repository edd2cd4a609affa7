/*
 * Hosts no gallery screen of its own. It reads launch extras, builds a GalleryHotspots controller
 * on a background task, and reads the returned JSON in bindView to pick a gallery type name.
 * validateAndOpenGallery then launches the matching activity with a new extras bundle and finishes
 * this one. Some types first run Download_Images, which fetches image and thumbnail files while a
 * ProgressWheel fills. When that finishes, it calls validateAndOpenGallery again with canOpen
 * true. The fields json, progress and isDownloaderRunning carry state between these steps, and the
 * static g_id and isFromBook are shared by every instance.
 */
package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.ClientSettings.hotspotType;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.addons.Hotspots.HotspotDisplayTypes;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.controller.extend.GalleryHotspots.ExGalleryRestictions;
import com.ec.rpc.controller.extend.GalleryHotspots.ExGalleryTypes;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.controller.statistics.StatsTrackType.sType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.ProgressWheel;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;
import com.jayway.jsonpath.JsonPath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryWrapperActivity extends BaseFragmentActivity{
	int hotspotId, catalogueId;
	JSONArray imagesCollection, thumbnail;
	String spreadId="", screenType = "", caption, icon, screenWidth, screenHeight;
	Download_Images imageDownload;
	BackgroundTask backgroundTask; 
	GalleryHotspots controller; TextView actionBar_Text; ImageView actionBar_Imag; 
	/**
	 * Download progress on a 0 to 360 scale. A nonzero value also stops downloadExGalleryAsserts
	 * from starting a second download.
	 */
	int progress = 0;
	/**
	 * Set to true when the first download starts and never set back, so each instance runs
	 * Download_Images at most once.
	 */
	boolean isDownloaderRunning = false; 
	Context mContext; 
	/**
	 * These static fields are class-wide, so a later instance overwrites what an earlier one
	 * stored.
	 */
	public static String g_id = "", isFromBook = "false";	boolean isFromScan = false, canLogStats=false; ProgressWheel downloadProgress;
	String  galleryName="", embeddedHotspotURL="";
	/**
	 * Holds the gallery JSON that bindView receives. downloadExGalleryAsserts later queries it
	 * with JsonPath.
	 */
	JSONObject json = new JSONObject();
	/**
	 * statsGalleryType is set in the switch of validateAndOpenGallery just before some launches.
	 */
	String contentType=null, statsGalleryType="";
	ActionBar actionBar; 

	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity must be started with extras: every read in this method dereferences bundle
		// without a null check.
		Bundle bundle = getIntent().getExtras(); 
		super.onCreate(bundle);		
		setContentView(R.layout.extended_gallery);
		mContext = this;
		
		// The screen width and height are read only when a screenType was passed. They are
		// forwarded later under the same rule.
		if(bundle.getString("screenType")!=null){
			screenType = bundle.getString("screenType");	
			screenWidth = bundle.getString("screenWidth");
			screenHeight = bundle.getString("screenHeight");			
		}
		
		
		if(bundle.containsKey("log_stats"))
			canLogStats = bundle.getBoolean("log_stats");
		
		// The gallery type and the embedded URL are taken only as a pair. If either is missing,
		// galleryName stays empty and bindView picks the first name in the JSON.
		if(bundle.getString("galleryType")!=null && bundle.getString("hotspotURL")!=null){
			galleryName = bundle.getString("galleryType");
			embeddedHotspotURL = bundle.getString("hotspotURL");
		}
		
		// The wheel is looked up before startLoader and before any download, because
		// downloadExGalleryAsserts and Download_Images use it with no null check.
		downloadProgress  = (ProgressWheel)findViewById(R.id.download_progress);
		startLoader(mContext);
		buildGalleryACtionBar();
		contentType = bundle.getString("contentType");
		catalogueId = bundle.getInt("catalogueId");

		hotspotId = bundle.getInt("hotspotId", 0);

		if(bundle.getString("spreadId")!=null){
			spreadId = bundle.getString("spreadId");
		}
		
		// A hotspotId of 0 means none was passed. The hotspots for the catalogue are then loaded
		// synchronously on the UI thread, and the id is looked up from spreadId. The flag also
		// makes trackStats send the scan-completed event.
		if (hotspotId == 0) {
			isFromScan = true;
			Hotspots hotspot = new Hotspots(catalogueId);
			hotspot.loadHotspots(null);
			hotspotId = hotspot.getHotspotIdFromSpreadId(spreadId);
		}
		Logger.log("Gallery Wrapper : catalogueId, hotspotId, spreadId : "
				+ catalogueId + ", " + hotspotId + ", " + spreadId);
		// Started only after hotspotId is settled, because doInBackground passes it to the
		// GalleryHotspots constructor.
		backgroundTask = new BackgroundTask();
		backgroundTask.execute();
		// The survey starts only when the pager exists, is the main catalogue, and its season
		// matches ClientSettings.appseason ignoring case.
		if(FreeScrollView.pager!=null && FreeScrollView.pager.isMainCatalog && FreeScrollView.pager.catalogSeason.equalsIgnoreCase(ClientSettings.appseason)){
			
			FeedBack.initiateSurvey(mContext);
		}
	}

	private void buildGalleryACtionBar() {
		// Clears the actions of an earlier bar before the bar is rebuilt.
		if(actionBar!=null)
			actionBar.removeAllActions();

		// The ADDON action group is selected ahead of buildActionBar.
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();			
		actionBar.setShadowVisibility(View.VISIBLE);
		setActionBarPadding();
		actionBar_Text = (TextView)actionBar.findViewById(R.id.actionbar_title);
		actionBar_Imag = (ImageView)actionBar.findViewById(R.id.actionbar_titleImage);
		// The title image is hidden and the text title shown. No title text is set here.
		actionBar_Imag.setVisibility(View.GONE);
		actionBar_Text.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On rotation the bar is refreshed and the orientation-dependent style is applied again.
		refreshActionBar(true);
		setActionBarPadding();
	}

	private void setActionBarPadding(){
		// Portrait uses style 8 and any other orientation style 4.
		if(getOrientation()==Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}
	
	class BackgroundTask extends AsyncTask<Object, Object, Object> {
		
		/**
		 * Any exception while building the controller is logged and leaves controller null, so
		 * onPostExecute finishes the activity instead of calling bindView.
		 */
		protected Object doInBackground(Object... params) {
			try {
				// isFromBook is static, so it keeps the last value read until another instance
				// replaces it. It falls back to "false" when the extra is absent.
				if (getIntent().getExtras().containsKey("isFromBook"))
					isFromBook = getIntent().getExtras().getString("isFromBook");
				else
					isFromBook = "false";
				
				controller = new GalleryHotspots(catalogueId, hotspotId,
						new CallbackProxy(this, "bindView"));
			} catch (Exception e) {
				Logger.log("Error while loading gallery hotspots :", e);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			stopLoader();
			// A cancelled task neither binds nor finishes. Cancellation comes from onBackPressed
			// or onDestroy, which finish the activity themselves.
			if (!backgroundTask.isCancelled() && controller !=null ) {
				bindView(controller.exGalleryItems);
			} else if (!backgroundTask.isCancelled()) {
				finish();
			}
		}
	};

	/**
	 * Receives the gallery JSON, whose "parent" array's first object is keyed by gallery type
	 * names. It fixes galleryName and then starts the open flow. A null result only stops the
	 * loader.
	 */
	public void bindView(Object result) {
		Logger.log("Gallery Wrapper : finished - "+((result!=null)?result.toString():"") +"hotspot " + hotspotId);
			stopLoader();
		if(result!=null){
			
			if(result!=null){
				json = (JSONObject) result;
				try {
					// names() lists the keys of the first parent object. An empty list skips
					// everything below, and the activity stays open with nothing launched.
					JSONArray galleryNames = json.getJSONArray("parent").getJSONObject(0).names();
					if(galleryNames.length()!=0){
						// A name passed in the extras wins. Otherwise the first key is used, for
						// example "video" when the object is {"video": {...}}.
						if((galleryName!=null && galleryName.equals("")))
							galleryName = galleryNames.getString(0);
						
						Logger.log("Name of the Gallery going to display: "+galleryName);
							try{
								// Only when spreadId is the literal text "null" is g_id read from
								// the chosen gallery object. Otherwise g_id takes spreadId, which
								// is "" when none was passed. A failed lookup only logs, keeping
								// the old static value.
								g_id = spreadId.equalsIgnoreCase("null")?json.getJSONArray("parent").getJSONObject(0).getJSONObject(galleryName).getString("g_id"):spreadId;
							Logger.log("Gallery Wrapper : finished - "+g_id);
							}catch(Exception e){ 
								Logger.log("Gallery Wrapper : finished weer- "+g_id);
							}
						
						if(galleryName!=null && !galleryName.equals("")){
							// With hotspotId still 0 after the spreadId lookup, nothing is opened
							// and the activity stays.
							if(hotspotId!=0){
								// For a name containing "link" with no URL passed in, the URL is
								// read from parent[0].link.url so it reaches the launched
								// activity.
								if(galleryName.contains("link") && embeddedHotspotURL.length()==0)
									embeddedHotspotURL = ((JSONObject) json.getJSONArray("parent").getJSONObject(0).get("link")).get("url").toString();
								validateAndOpenGallery(false);
							}
						}else{
							finish();
						}
					}
				} catch (JSONException e) {
					Logger.error("Error while starting Ex gallery activity : ", e);
				} catch (IllegalArgumentException e) {
					Logger.log("Invalid Gallery type...", e);
				}
			}
		}
	}
	
	/**
	 * Maps galleryName to an activity. ExGalleryTypes.valueOf throws IllegalArgumentException for
	 * a name that is not a constant, which bindView catches. With canOpen false, types that need
	 * files start the download instead of launching. Download_Images then calls back here with
	 * canOpen true.
	 */
	private void validateAndOpenGallery(boolean canOpen){
		switch(ExGalleryTypes.valueOf(galleryName)){
		case video :
			// Network-only types alert and finish when offline, so nothing is launched.
			if(!SystemUtils.isNetworkConected())
				ViewManager.alertNoNetworkNFinishActivity(mContext );
			else if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowWhileStreaming)){
				Logger.log("Gallery Wrapper : video activity");
				statsGalleryType = "video_open";
				ClientSettings.hotspotView = hotspotType.VIDEO_TAP;
				startGalleryActivity(VideoAndLinkActivity.class, catalogueId, hotspotId);
			}else{finish();}
			break;
		case link :
			if(!SystemUtils.isNetworkConected())
				ViewManager.alertNoNetworkNFinishActivity(mContext );
			else{
				statsGalleryType = "link_open";
				Logger.log("Gallery Wrapper : link activity");
				ClientSettings.hotspotView = hotspotType.HTML_TAP;
				startGalleryActivity(VideoAndLinkActivity.class, catalogueId, hotspotId);
			}
			break;
		case gallery_normal:
			Logger.log("Gallery Wrapper : gallery_normal activity");
			// Unlike the extended types, gallery_normal has no availability check, and with
			// canOpen false it only downloads.
			if(canOpen){
				statsGalleryType = "gallery_open";
				ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
				startGalleryActivity(GalleryNormalActivity.class, catalogueId, hotspotId);
			}else
				downloadExGalleryAsserts();
			break;
		case gallery_extend:
			if (FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)) {
				Logger.log("Gallery Wrapper : gallery_extend activity");
				// This call is also made on the canOpen true pass. The isDownloaderRunning guard
				// makes that second call do nothing, so it falls through to the launch.
				downloadExGalleryAsserts();
				if(canOpen){
					ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
					statsGalleryType = "mix_and_match_open";
					startGalleryActivity(SplitGalleryActivity.class, catalogueId, hotspotId);
				}
			}else{finish();}
			break;
		case gallery_extend_slidingrugs:
			if (FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)) {
				Logger.log("Gallery Wrapper : gallery_extend activity");
				downloadExGalleryAsserts();
				if(canOpen){
					statsGalleryType = "mix_and_match_open";
					ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
					startGalleryActivity(SplitGalleryActivity.class, catalogueId, hotspotId);
				}
			}else{finish();}
			break;
		case gallery_extend_slotmachine:
			if (FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)) {
				Logger.log("Gallery Wrapper : gallery_extend activity");
				downloadExGalleryAsserts();
				if(canOpen){
					statsGalleryType = "mix_and_match_open";
					ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
					startGalleryActivity(SplitGalleryActivity.class, catalogueId, hotspotId);
				}
			}else{finish();}
			break;
		// No availability check guards gallery_normal_shaker. It downloads first and launches once
		// canOpen is true.
		case gallery_normal_shaker:
			Logger.log("Gallery Wrapper : gallery_normal_shaker activity");
			downloadExGalleryAsserts();
			if(canOpen){
				statsGalleryType = "gallery_open";
				ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
				startGalleryActivity(GalleryNormalShaker.class, catalogueId	, hotspotId);
			}
			break;
		case video_gallery:
			// Opens straight away without downloading assets.
			if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowWhileStreaming)){
				Logger.log("Gallery Wrapper : video_gallery activity");
				ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
				startGalleryActivity(VideoGalleryActivity.class, catalogueId, hotspotId);
			}else{finish();}
			break;
		case seamless:
			Logger.log("Gallery Wrapper : seamless activity");
			downloadExGalleryAsserts();
			if(canOpen){
				statsGalleryType = "interactive_animation_open";
				ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
				startGalleryActivity(SeamlessActivity.class, catalogueId, hotspotId);
			}
			break;
		// seamless_collection launches without setting statsGalleryType.
		case seamless_collection:
			if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)){
				Logger.log("Gallery Wrapper : seamless_collection activity");
				ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
				downloadExGalleryAsserts();
				if(canOpen){
					startGalleryActivity(SeamlessCollection.class, catalogueId, hotspotId);
				}
			}else{finish();}
			break;
		case seamless_extend:
			if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)){
				Logger.log("Gallery Wrapper : seamless_extended activity");
				downloadExGalleryAsserts();
				if(canOpen){
					statsGalleryType = "animation_open";
					ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
					startGalleryActivity(SeamlessExtendActivity.class, catalogueId, hotspotId);
				}
			}else{finish();}
			break;
		case piyr:
			if(!SystemUtils.isNetworkConected())
				ViewManager.alertNoNetworkNFinishActivity(mContext );
			else if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)){
				Logger.log("Gallery Wrapper : piyr activity");
				Logger.log("RPC "+hotspotId+", spread "+spreadId);
				// The STATE track type is set before "piyr" is tracked. The four-argument overload
				// is used so spreadId always reaches the launched activity.
				StatsTrackType.setTrackType(sType.STATE);
				ClientSettings.getStatsHandler().track("piyr");
				
				startGalleryActivity(MetaioCloudPluginActivity.class, catalogueId, hotspotId, spreadId);
			}else{finish();}
			break;
		case three_sixty:
			if(!SystemUtils.isNetworkConected())
				ViewManager.alertNoNetworkNFinishActivity(mContext );
			else{
				Logger.log("Gallery Wrapper : three_sixty activity");
				startGalleryActivity(MetaioCloudPluginActivity.class, catalogueId, hotspotId, spreadId);
			}
			break;
		// slide_Show and mix_and_match_gallery_normal launch on the first pass, with no download
		// and no availability check.
		case slide_Show:
			ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
			Logger.log("Gallery Wrapper : seamless_extended ");
			startGalleryActivity(SlideShowGallery.class, catalogueId, hotspotId);
			break;
		case mix_and_match_gallery_normal:
			statsGalleryType = "mix_and_match_open";
			ClientSettings.hotspotView = hotspotType.GALLERY_TAP;
			Logger.log("Gallery Wrapper : seamless_extended ");
			startGalleryActivity(SplitGalleryActivity.class, catalogueId, hotspotId);
			break;
			// An unmatched constant only logs, so the activity stays open.
			default:
				Logger.log("Invalid Gallery type...");
				break;
		}
	}
	
	/**
	 * Builds the statistics payloads. galleryName is written with "three_sixty" replaced by "360",
	 * and spreadId goes under key 26. Only the scan-complete event is sent, and only when the
	 * hotspot was resolved from spreadId. JSON errors are swallowed so a launch is never blocked.
	 */
	private void trackStats() {
		JSONObject propObj = new JSONObject(), propObjScan = new JSONObject();
		try {
			propObj.put("ext_events", "extended_content");
			propObj.put("properties", new JSONObject().put("25",isFromScan?"scan in app":"Digital Catalogue").put("26", spreadId));
			propObj.put("eVar", new JSONObject().put("24", galleryName.replace("three_sixty", "360")).put("25",isFromScan?"scan in app":"Digital Catalogue").put("26", spreadId));
		} catch (Exception e) {}
		try {
			propObjScan.put("events","scan_completed" );
			propObjScan.put("eVar", new JSONObject().put("24", galleryName.replace("three_sixty", "360")).put("26", spreadId));
		} catch (Exception e) {}
		// Scan button tracking
		if (isFromScan) {
			StatsTrackType.setTrackType(sType.ACTION);
			ClientSettings.getStatsHandler().trackPIYR("scan>complete", propObjScan.toString());
		}
	}

	/**
	 * Every launch first records stats. It then forwards the ids, the log_stats flag, and
	 * galleryName as contentType. spreadId, the screen values and hotspotURL are added only when
	 * non-empty.
	 */
	private void startGalleryActivity(Class activityClass, int catalogueId, int hotspotId) {
		trackStats();
		Bundle bundle = new Bundle();
		bundle.putInt("catalogueId", catalogueId);
		bundle.putInt("hotspotId", hotspotId);
		bundle.putBoolean("log_stats", canLogStats);
		bundle.putString("contentType", galleryName);
		if(!spreadId.equalsIgnoreCase(""))
			bundle.putString("spreadId", spreadId);
		// screenType defaults to "", so the screen extras are sent only when the caller supplied
		// them.
		if(screenType.toString().length()!=0){
			bundle.putString("screenType", screenType);
			bundle.putString("screenWidth", screenWidth);
			bundle.putString("screenHeight", screenHeight);
		}

		if (embeddedHotspotURL.length() > 0)
			bundle.putString("hotspotURL", embeddedHotspotURL);
		startGalleryActivity(new Intent(this, activityClass), bundle);
	}

	/**
	 * Used by the network-only types: spreadId is always put, even when empty, and only screenType
	 * is forwarded, with no width, height, contentType or URL.
	 */
	private void startGalleryActivity(Class activityClass, int catalogueId, int hotspotId, String spreadId) {
		trackStats();
		Bundle bundle = new Bundle();
		bundle.putInt("catalogueId", catalogueId);
		bundle.putInt("hotspotId", hotspotId);
		bundle.putString("spreadId", spreadId);
		bundle.putBoolean("log_stats", canLogStats);
		if(screenType.toString().length()!=0)
			bundle.putString("screenType", screenType);
		startGalleryActivity(new Intent(this, activityClass), bundle);
	}

	/**
	 * The wrapper finishes right after launching, so back from the gallery does not return to it.
	 * The survey-alert flag is also reset.
	 */
	private void startGalleryActivity(Intent intent, Bundle bundle) {
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		FeedBack.isSurveyAlertOpen =false;
	}

	/**
	 * Reads asset lists from json and starts Download_Images. With no images listed it opens at
	 * once. The re-entry from validateAndOpenGallery(true) is stopped by the guard, so this cannot
	 * recurse.
	 */
	private void downloadExGalleryAsserts() {
		// get assets from json.
		if (!isDownloaderRunning && progress == 0) {
			isDownloaderRunning = true;
			if (downloadProgress.getVisibility() == View.GONE)
				downloadProgress.setVisibility(View.VISIBLE);
			downloadProgress.resetCount();
			try {
				// Collects every "assert" entry under any parent object into one flat array.
				imagesCollection = new JSONArray(JsonPath.read(json.toString(),".parent..assert[*]").toString());
				thumbnail = new JSONArray(JsonPath.read(json.toString(),".parent..CollectionAttributes..thumbnail").toString());
				// Caption and icon take only the first match. With no match getString(0) throws,
				// the error is logged, and the older values stay.
				caption = new JSONArray(JsonPath.read(json.toString(),".parent..CollectionAttributes..caption").toString()).getString(0);
				icon = new JSONArray(JsonPath.read(json.toString(),".parent..CollectionAttributes..icon").toString()).getString(0);
			} catch (Exception e) {
				Logger.log("Error parsing json in seamless activity :", e);
			}
			// No images means nothing to fetch, so the gallery opens directly with canOpen true.
			if (imagesCollection.length() > 0) {
				imageDownload = new Download_Images();
				imageDownload.execute();
			}else{
				validateAndOpenGallery(true);
			}
		}
	}

	class Download_Images extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... values) {
			// Values above 360 are ignored, so the wheel stays on its 0 to 360 scale.
			if (progress < 361) {
				downloadProgress.setProgress(progress);
				// The percent is progress/360*100 rounded. For example, 90 shows "25%".
				downloadProgress.setText("" + Math.round((((float) progress / 360) * 100)) + "%");// for text in progressbar
				downloadProgress.setTextSize(Math.round(40 * SystemUtils.getDensity()));
				downloadProgress.setPaddingTop(5);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			boolean isAssertsDowloaded = false;
			String url = "";
			String[] sourcePath = new String[imagesCollection.length()];
			try {
				/** downloading images **/
				for (int i = 0; i < imagesCollection.length(); i++) {
					// For a non-embedded source the local path is the gallery's image directory
					// plus the part after the last "/". For example, "a/b/img1.jpg" becomes dir +
					// "img1.jpg".
					if (HotspotDisplayTypes.embedded != controller
							.getHotspotContentSource(hotspotId))
						url = FileManager.getExtendedHotspotImagePath(catalogueId, galleryName)
								+ imagesCollection.getString(i).substring(
										imagesCollection.getString(i).lastIndexOf("/") + 1);
					else {
						// Embedded assets get a path from hotspotId and the whole entry, and they
						// are marked as present, so nothing is fetched.
						url = FileManager.getExtendedHotspotImagePath(catalogueId,hotspotId, imagesCollection.getString(i));
						isAssertsDowloaded = true;
					}
					sourcePath[i] = url;
					// Checked only for the first image. If the count at that path equals images
					// plus thumbnails (8 + 2 = 10), every download in both loops is skipped.
					if(i==0 && FileManager.getFileCount(url)==(imagesCollection.length()+thumbnail.length()))
						isAssertsDowloaded=true;
					
					if (SystemUtils.isNetworkConected() || isAssertsDowloaded) {
						if (!isAssertsDowloaded)
							FileManager.checkAndDownloadImage(imagesCollection.getString(i), url);
					} else {
						// offline: retry the same image
						i = i - 1;
						continue;
					}

					// Progress uses i before the image is counted. With 8 images, i = 2 gives
					// round(2/8*360) = 90, and the last image gives 315.
					progress = Math.round(((float) (i) / imagesCollection.length()) * 360);
					publishProgress(progress);
				}
				for (int i = 0; i < thumbnail.length(); i++) {

					if (HotspotDisplayTypes.embedded != controller.getHotspotDisplayType(hotspotId))
						url = FileManager.getExtendedHotspotImagePath(catalogueId, galleryName)
								+ thumbnail.getString(i).substring(	thumbnail.getString(i).lastIndexOf("/") + 1);
					else
						url = FileManager.getExtendedHotspotImagePath(catalogueId,hotspotId, thumbnail.getString(i));
					sourcePath[i] = url;
					if(!isAssertsDowloaded)
						FileManager.checkAndDownloadImage(thumbnail.getString(i),	url);
					
					// The thumbnail stage continues from the image count. With 8 images and 2
					// thumbnails, i = 0 gives round(9/10*360) = 324 and i = 1 gives 360.
					progress = Math.round(((float) (i + 1 + imagesCollection.length()) / (imagesCollection.length() + thumbnail.length())) * 360);
					publishProgress(progress);
				}
			} catch (Exception e) {
				Logger.log("Error while downloading gallery assets :", e);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Forces the wheel to full even if the loops stopped early. It is not called after
			// cancel(true), because AsyncTask calls onCancelled instead.
			downloadProgress.setProgress(360);
			downloadProgress.setText("" + 100 + "%");// for text in progressbar
			validateAndOpenGallery(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Both tasks are cancelled here only once a download has started. onDestroy cancels them
		// again in any case.
		if (imageDownload != null) {
			if (!imageDownload.isCancelled())
				imageDownload.cancel(true);
			if (!backgroundTask.isCancelled())
				backgroundTask.cancel(true);
			Logger.log("Gallery Wrapper : Background Task : "+ backgroundTask.isCancelled());
		}
		setMainActivity(true);		
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops onPostExecute of either task from binding or launching after the
		// activity is gone.
		if (imageDownload != null && !imageDownload.isCancelled()) {
			imageDownload.cancel(true);
		}
		if (backgroundTask != null && !backgroundTask.isCancelled()) {
			backgroundTask.cancel(true);
		}
		Logger.log("Gallery Wrapper : Background Task : " + backgroundTask.isCancelled());
		setMainActivity(true);
		clearObjects();
		System.gc();
	}

	/**
	 * Drops the large JSON arrays, the controller and the context after destroy, so a task still
	 * running holds less memory.
	 */
	private void clearObjects() {
		caption = null;
		controller = null;
		icon = null;
		imagesCollection = null;
		mContext = null;
		thumbnail = null;
	}
}
