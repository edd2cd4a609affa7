/*
 * Sends one hotspot's video or link to a viewer and then closes itself. With a videoGallery extra,
 * every video value comes from the intent and bindView runs at once with a null result. Otherwise
 * a GalleryHotspots controller is created with bindView as its callback, and the JSON result it
 * passes is parsed by readJsonGallery into fields that bindView then reads. bindView records
 * statistics events and starts exactly one activity in each branch.
 */
package com.selravik.catalogue.android.extend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.ExternalWebView;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;
import com.jayway.jsonpath.JsonPath;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VideoAndLinkActivity extends BaseFragmentActivity, it handles videos and external links of a hotspot:
 * videos go to the HTML5 video activity on API level 13 and above, to an external player below that,
 * links open in a web view activity.
 */
public class VideoAndLinkActivity extends BaseFragmentActivity {	
	
	JSONArray imagesCollection;	
	String type, subTitle="", previewImg="";
	boolean isLoop, isAutoPlay;
	int catalogueId, hotspotId;	
	JSONArray extension=null, subtitle = null;
	public Bundle bundle;
	public static String videoFinishSpreadId="";
	GalleryHotspots controller;
	String embeddedHotspotURL="";	
	String galleryType="";
	String videoExt =".mp4", videoUrl="";
	String spreadId=null;
	String contentType=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		bundle = this.getIntent().getExtras();
		super.onCreate(bundle);		
		
		// Whenever the cloud plugin's static context is set, that activity is finished before this
		// hotspot is handled.
		if(MetaioCloudPluginActivity.mContext!=null)
			((Activity)MetaioCloudPluginActivity.mContext).finish();
		
		if(bundle!=null){
		 catalogueId=bundle.getInt("catalogueId");
		 hotspotId=bundle.getInt("hotspotId");
		 spreadId=bundle.getString("spreadId");
		 contentType=bundle.getString("contentType");
		}
		if(bundle!=null && bundle.containsKey("videoGallery")){
			videoUrl=bundle.getString("url");
			subTitle=bundle.getString("subTitle");
			type=bundle.getString("contentType");
			isLoop=bundle.getBoolean("loop");
			isAutoPlay=bundle.getBoolean("autoplay");
			videoExt=bundle.getString("vExt");
			
			// A null result makes bindView skip parsing and use the values just read from the
			// extras.
			bindView(null);
		}else{
		  // A non-empty hotspotURL makes bindView skip parsing, so type stays null and this URL
		  // opens in the web view.
		  if(bundle.getString("hotspotURL")!=null){
			  embeddedHotspotURL=bundle.getString("hotspotURL");
		  }
		  	controller=new GalleryHotspots(catalogueId, hotspotId, new CallbackProxy(this, "bindView"));
		  	
		  	try {
				// A missing or literal "null" spread id is replaced by the hotspot's spreadid; if
				// that lookup throws, the extra's value is kept.
				spreadId=(spreadId!=null && !spreadId.equalsIgnoreCase("null"))?spreadId:controller.getHotspotObj(hotspotId).getString("spreadid");				
			} catch (JSONException e) {				
			}
		}			
	}
	public void bindView(Object result){
			try {
				if(result!=null)
					Logger.log("video result: " + result);
				
				if(result!=null && embeddedHotspotURL.length()==0){
				  readJsonGallery(result);				
				
				  // Only the first ext, assert and subtitle matches are used; an empty ext list
				  // gives an empty extension, which the older-API path then leaves off the URL.
				  videoExt=(extension.length()>0)?extension.getString(0):"";
				  videoUrl=imagesCollection.getString(0);
				  
				  if(subtitle!=null && subtitle.length()>0)
					   subTitle=subtitle.getString(0);
				  
				  Logger.log("video: " + subTitle + " videourl: " + videoUrl);
				}
				
			  if(type!=null && type.equalsIgnoreCase("video")){
					// video: API level 13 and above get the HTML5 video activity, older ones an external player

			    if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ){
 			      Intent tostart = new Intent(getApplicationContext(), HTML5CordovaVideoView.class);
			      
 			      if(subTitle.length()>0){
 			    	  String urlString=subTitle;
 			    	  // The subtitle value is treated as a base name for a localized .srt file,
 			    	  // while the preview path comes from the hotspot folder and does not depend
 			    	  // on it.
 			    	  subTitle = getLocal(urlString, true);
 			    	  previewImg = "file://"+getLocal(urlString, false);
 			      }
 			      Logger.log("video url " + videoUrl+ " ,screen DPI: " + SystemUtils.getScreenDPI());
		  		tostart.putExtra("video_url",  videoUrl);
		  		tostart.putExtra("subtitle",  subTitle);
		  		tostart.putExtra("preview",  previewImg);
		  		tostart.putExtra("loop", isLoop);
		  		tostart.putExtra("autoplay", isAutoPlay);
		  		tostart.putExtra("videoExt", videoExt);
		  		// Uses the resolved spreadId unless it is missing or the text "null", and
		  		// otherwise falls back to the spreadIdForStats extra.
		  		tostart.putExtra("spreadId",(spreadId!=null && !spreadId.equalsIgnoreCase("null"))?spreadId:bundle.getString("spreadIdForStats"));
		  		tostart.putExtra("contentType",contentType);
		  		startActivity(tostart);
		  		finish();
		  	  }
		    else{	    	                 
			      Intent tostart = new Intent(Intent.ACTION_VIEW);	
			      
			      // Only the external player gets the extension appended to the URL, so movie plus
			      // .mp4 becomes movie.mp4; the HTML5 path passes the extension separately.
			      if(videoExt.length()>0){
			    	  videoUrl+=videoExt;
			      }
			      
			      		String statsSpreadId=(spreadId!=null && !spreadId.equalsIgnoreCase("null"))?spreadId:bundle.getString("spreadIdForStats");
			      		
			      		StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
		          		ClientSettings.getStatsHandler().trackExtendedStats("", "extended_content", "external_start", statsSpreadId, contentType, "");
		          		
		          		tostart.setDataAndType(Uri.parse(videoUrl), "video/*");
		          	  
				      	startActivity(tostart);
				      	finish();
		      }   	  
			  }
			else{ 	
			// anything else is opened as a link in the web view activity

					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
					// Every type other than video, including a null type, is recorded as opened.
					// It goes to the web view with the embedded URL if one is set, or else the
					// first assert URL.
					ClientSettings.getStatsHandler().trackExtendedStats("", "extended_content", "open", spreadId, contentType, "");
					
					Bundle information = new Bundle();
					information.putString("url",(embeddedHotspotURL.length()>0)?embeddedHotspotURL:imagesCollection.getString(0));
					information.putString("spreadId", spreadId);
					information.putString("content_type",contentType);
					Intent externalHotspot = new Intent(getApplicationContext(), ExternalWebView.class);
					externalHotspot.putExtras(information);
					startActivity(externalHotspot);
					finish();			
			 	}
		} catch (JSONException e) {
					// Only JSONException is caught here, and the activity then stays open without
					// starting another.
					Logger.error(e.getMessage());							
			}
			
	 }
	
	private String getLocal(String urlString, boolean isSubTitle) {
		String local = "";
		try {
			if (isSubTitle) {
				// For example, base subs/clip_ with market code SE and language code sv gives
				// subs/clip_se_sv.srt; any exception leaves the empty string.
				local = urlString+SettingsInitializer.currentMarketCode.toLowerCase()+"_"+SettingsInitializer.currentLanguageCode+".srt";
			}else{
				local = FileManager.getExtendedHotspotImagePath(
						catalogueId, hotspotId, "preview_image.jpg").toString();
				// Inserts video/ before the last occurrence of the hotspot id, so
				// base/12/preview_image.jpg with hotspot 12 becomes
				// base/video/12/preview_image.jpg; if the id text is absent the path is unchanged.
				int idIndex = local.lastIndexOf(String.valueOf(hotspotId));
				if (idIndex >= 0)
					local = local.substring(0, idIndex) + "video/" + local.substring(idIndex);
			}
				
			Logger.log("video external sources:" +local);
		} catch (Exception e) {
		}
		return local;
	}

	private void readJsonGallery(Object result){
		try {
			
			JSONArray thumbnailJsonList;
			JSONArray captionJsonList;
			JSONArray contentTypeJsonList;
			JSONArray icon;
			JSONObject json;
			json = (JSONObject) result;
			
			imagesCollection = new JSONArray(JsonPath.read(json.toString(),".parent..assert[*]").toString());
			
			JSONArray mediaCollection = new JSONArray(JsonPath.read(json.toString(),".parent..CollectionAttributes..thumbnail").toString());
			
			
			
			// When collection attributes carry a thumbnail, the content type comes from
			// ItemAttributes.contenttype; otherwise it comes from the plain type field.
			if(mediaCollection.length()>0){
				thumbnailJsonList = new JSONArray(JsonPath.read(json.toString(),".parent..CollectionAttributes..thumbnail").toString());
				String thumbnail= (thumbnailJsonList.length()>0)?thumbnailJsonList.getString(0):"";
				
				captionJsonList = new JSONArray(JsonPath.read(json.toString(),".parent..CollectionAttributes..caption").toString());
				String caption= (captionJsonList.length()>0)?captionJsonList.getString(0):"";
				
				icon = new JSONArray(JsonPath.read(json.toString(),".parent..CollectionAttributes..icon").toString());
				String iconUrl = (icon.length()>0)?icon.getString(0):"";
				
				contentTypeJsonList=new JSONArray(JsonPath.read(json.toString(),".parent..ItemAttributes.contenttype").toString());
			}else{
				contentTypeJsonList=new JSONArray(JsonPath.read(json.toString(), ".parent..type").toString());						
			}
			
			type= (contentTypeJsonList.length()>0)?contentTypeJsonList.getString(0):"";
			extension= new JSONArray(JsonPath.read(json.toString(),".parent..ext").toString());
			// These reads share one try, and getBoolean(0) on an empty list throws. So a missing
			// loop also skips autoplay and subtitle, leaving subtitle null and the flags at their
			// earlier values.
			try {
				isLoop=new JSONArray(JsonPath.read(json.toString(),".parent..loop").toString()).getBoolean(0);
				isAutoPlay=new JSONArray(JsonPath.read(json.toString(),".parent..autoplay").toString()).getBoolean(0);
				subtitle=new JSONArray(JsonPath.read(json.toString(),".parent..subtitle").toString());
			} catch (Exception e) {				
			}
			
			Logger.log("video items subtitle:" +subtitle+" loop: " +isLoop+" autoplay: " +isAutoPlay );
		}
		catch (Exception e) {						
				// Any other parse error is only logged, leaving later fields such as extension at
				// their earlier values.
				Log.e("Error :", e.getMessage()+"");
		}			
	}		
	
	/**
	 * Opens the embedded hotspot URL directly in an external video viewer, bypassing any JSON
	 * parsing.
	 */
	public void openVideoViaGallery(){		
	      Intent tostart = new Intent(Intent.ACTION_VIEW);	    

	      		tostart.setDataAndType(Uri.parse(embeddedHotspotURL), "video/*");
	      	
			      	startActivity(tostart);
			      	finish();
	}

	@Override
	public void onBackPressed() {
		Logger.log("Video onBack " +type);
		
		// Only link-type content records a close event on back.
		if(type!=null && type.equalsIgnoreCase("link")){
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
			ClientSettings.getStatsHandler().trackExtendedStats("", "extended_content", "close", spreadId, contentType, "");
		}
		
		setMainActivity(true);	
		finish();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		clearObjects();
		System.gc();
	}
	
	private void clearObjects() {
		controller=null;
		imagesCollection=null;
		extension=null;
		type=null;
		subtitle = null;
		
	}
	
}
