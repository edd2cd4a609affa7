/*
 * Maps each gallery hotspot type to the activity that shows it and the widget that activity uses.
 * Both names are stored together as one "Activity#Widget" string in a static map that is built on
 * first use. getActivity and getWidgetView both call init first, then split the stored string on
 * "#" to return an explicit Intent or the widget name.
 */
package com.selravik.catalogue.android.extend;

import android.content.Intent;

import com.ec.rpc.controller.extend.GalleryHotspots;

import java.util.HashMap;
import java.util.Map;

public class ExGalleryActivityMap {

	protected static Map<GalleryHotspots.ExGalleryTypes, String> ExActivityMap = null;
	
	public static void init(){
		
		// The null check stops repeated calls from rebuilding the map. Several types share a
		// value; for example, none and gallery_normal both map to GalleryNormalActivity with
		// DGallery.
		if(ExActivityMap == null){
			ExActivityMap = new HashMap<GalleryHotspots.ExGalleryTypes, String>();
			
			addItem(GalleryHotspots.ExGalleryTypes.none, "GalleryNormalActivity","DGallery");
			addItem(GalleryHotspots.ExGalleryTypes.video, "VideoAndLinkActivity","VGallery");
			addItem(GalleryHotspots.ExGalleryTypes.link, "VideoAndLinkActivity","EWebView");
			
			addItem(GalleryHotspots.ExGalleryTypes.gallery_normal, "GalleryNormalActivity","DGallery");
			addItem(GalleryHotspots.ExGalleryTypes.gallery_extend, "GalleryExtendActivity","DGallery");
			
			addItem(GalleryHotspots.ExGalleryTypes.gallery_extend_slidingrugs, "SplitGalleryActivity","DGallery");
			addItem(GalleryHotspots.ExGalleryTypes.gallery_extend_slotmachine, "SplitGalleryActivity","DGallery");
			addItem(GalleryHotspots.ExGalleryTypes.gallery_normal_shaker, "GalleryNormalShaker","DGallery");
			
			addItem(GalleryHotspots.ExGalleryTypes.video_gallery, "VideoGalleryActivity","DGallery");
			
			addItem(GalleryHotspots.ExGalleryTypes.seamless, "SeamlessActivity","SGallery");
			addItem(GalleryHotspots.ExGalleryTypes.seamless_collection, "SeamlessCollection","SGallery");
			addItem(GalleryHotspots.ExGalleryTypes.seamless_extend, "SeamlessExtendActivity","SGallery");
			
			// These types have no widget, so their stored value ends in "#" with nothing after it.
			addItem(GalleryHotspots.ExGalleryTypes.piyr, "MetaioCloudARView","");
			addItem(GalleryHotspots.ExGalleryTypes.three_sixty,"MetaioCloudARView","");

			addItem(GalleryHotspots.ExGalleryTypes.mix_and_match_gallery_normal,"GalleryNormalActivity","DGallery");

			addItem(GalleryHotspots.ExGalleryTypes.slide_Show,"SeamlessActivity","SGallery");
		}
	}
	
	protected static void addItem(GalleryHotspots.ExGalleryTypes type, String activity, String widgetView){
		// Joins the two names with "#"; for video this stores "VideoAndLinkActivity#VGallery".
		ExActivityMap.put(type, String.format("%s#%s", activity,widgetView));
	}
	
	public static Intent getActivity(GalleryHotspots.ExGalleryTypes type){
		init();
		Intent i = new Intent();
		// Builds an explicit Intent in the extend package from the activity name before "#". A
		// type with no entry makes get return null, and the split then throws.
		i.setClassName("com.selravik.catalogue.android", "com.selravik.catalogue.android.extend." + ExActivityMap.get(type).split("#")[0]);
		return i;
	}
	public static String getWidgetView(GalleryHotspots.ExGalleryTypes type){
		init();
		// The -1 limit keeps the trailing empty string. For piyr, stored as "MetaioCloudARView#",
		// index 1 is therefore "", rather than the array having one element and index 1 throwing.
		return ExActivityMap.get(type).split("#", -1)[1];
	}
}
