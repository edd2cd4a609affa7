/*
 * Builds the JSON control configuration that drives each kind of gallery hotspot, and supplies
 * numbered cue drawables. getGallerySettings picks a built-in default tree for the gallery type
 * through getDefaultSettings, reads an optional per-hotspot control file from the catalog's
 * extended hotspot directory, and combines the two with JsonUtil.merge. Every builder method
 * creates a new JSONObject on each call, so a caller can change a result without affecting later
 * calls. Several defaults nest their keys under "controls" and encode flags as "YES"/"NO" or
 * "true" strings, while others are flat. The three drawable methods resolve ten numbered resources
 * by name through the application context held by BaseApp.
 */
package com.ec.rpc.configuration;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.R;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; apart from the private numbers table, every member is a static builder
 * except gallery_extend, which needs an instance to be called.
 */
public class GallerySettings {
	
	/**
	 * Returns the defaults for the given type, overlaid with the hotspot's own control file when
	 * one can be read. For gallery_normal, default navigation and item_indicator blocks are first
	 * pruned so that only those the hotspot file declares survive. JSON errors are swallowed, so
	 * the caller always gets at least the unmerged defaults.
	 */
	public static JSONObject getGallerySettings(int catalogId,int hostpotId, GalleryHotspots.ExGalleryTypes type) {
		// Defaults are built before the file is read; a null type fails here, because switching on
		// a null enum throws a NullPointerException.
		JSONObject side_gallery_normal = getDefaultSettings(type);
		
		/* read the individual control settings */
		JSONObject side_gallery = new JSONObject();
		try {
			// The path is the catalog's extended hotspot directory followed by the hotspot id and
			// "_ctrl.js", for example hotspot 7 reads "7_ctrl.js" in that directory; any exception
			// from the read is ignored and the empty object is kept.
			side_gallery = FileManager.readJsonFile
					  (FileManager.getExtendedHotspotDirPath(catalogId)
					   + hostpotId
					   + "_ctrl.js");
		} catch (Exception e) {
		}

		try {
			// Guards the merge against a read that returned null instead of throwing.
			if (side_gallery_normal != null && side_gallery != null) {
				// Compares the enum's name as a string, ignoring case, so only gallery_normal
				// takes the pruning path; every other type goes straight to the merge.
				if(type.toString().equalsIgnoreCase("gallery_normal")){
				// drop default navigation/item_indicator controls that the hotspot settings do not define
				HashMap<String, String> side_gallery_elements =new HashMap<String, String>();	
				// getJSONObject throws JSONException when the hotspot file has no "controls"
				// object, and that exception skips the merge below too, so a gallery_normal
				// hotspot without "controls" (including the empty fallback) returns the plain
				// defaults.
				JSONArray side_gallery_arr = side_gallery.getJSONObject("controls").names();
				// names() returns null for an object with no keys, hence the null check in the
				// loop condition.
				for(int j=0;side_gallery_arr!=null && j<side_gallery_arr.length();j++){
					String name=side_gallery_arr.get(j).toString();
					if(name.equalsIgnoreCase("navigation")||name.equalsIgnoreCase("item_indicator")){
						// The map is used only as a set of the two control names the hotspot file
						// declares; key and value are the same string.
						side_gallery_elements.put(side_gallery_arr.get(j).toString(),side_gallery_arr.get(j).toString());
					}
				}
				// names() returns a new array of the keys, so removing keys from the defaults
				// inside this loop does not disturb the iteration.
				JSONArray side_gallery_normal_arr = side_gallery_normal.getJSONObject("controls").names();
				for(int j=0;j<side_gallery_normal_arr.length();j++){
					String name=side_gallery_normal_arr.get(j).toString();
					if(!side_gallery_elements.containsKey(name)){
						// Only these two names are ever removed; other default keys stay
						// regardless of the hotspot file. Example: if the file's "controls" holds
						// "navigation" but not "item_indicator", the default "item_indicator"
						// block is dropped and "navigation" is kept.
						if(name.equalsIgnoreCase("navigation")||name.equalsIgnoreCase("item_indicator")){
							side_gallery_normal.getJSONObject("controls").remove(side_gallery_normal_arr.get(j).toString());
						}
					}
				}
				}
				// The hotspot settings are passed first and the defaults second; the merged result
				// replaces the defaults as the return value.
				side_gallery_normal = JsonUtil.merge(side_gallery,side_gallery_normal);
			}
		} catch (JSONException e1) {
		}
		return side_gallery_normal;
	}

	/**
	 * Maps each gallery type to a freshly built default tree; types without a builder get an empty
	 * JSONObject.
	 */
	public static JSONObject getDefaultSettings(GalleryHotspots.ExGalleryTypes galleryType){
		JSONObject controlSettings= new JSONObject();
		// Several types share a builder and each call builds a new object, so types that share one
		// never share an instance.
		switch (galleryType) {
		case video:
			controlSettings=video();
			break;
		// The link type gets an empty object here, not the tree built by link().
		case link:
			controlSettings=new JSONObject();
			break;
		case gallery_normal:
			controlSettings=gallery_normal();
			break;
		// gallery_extend, both of its variants and mix_and_match_gallery_normal all use the
		// two-collection layout from splitGallery.
		case gallery_extend:
			controlSettings=splitGallery();
			break;
		case gallery_extend_slidingrugs:
			controlSettings=splitGallery();
			break;
		case gallery_extend_slotmachine:
			controlSettings=splitGallery();
			break;
		case gallery_normal_shaker:
			controlSettings=gallery_normal_shaker();
			break;
		case video_gallery:
			controlSettings=new JSONObject();
			break;
		case seamless:
			controlSettings=seemless();
			break;
		case seamless_collection:
			controlSettings=seemless_collection();
			break;
		case seamless_extend:
			controlSettings=seemless_extended();
			break;
		case piyr:
			controlSettings=new JSONObject();
			break;
		case three_sixty:
			controlSettings=new JSONObject();
			break;
		case slide_Show:
			controlSettings = slidShow();
			break;
		case mix_and_match_gallery_normal:
			controlSettings = splitGallery();
			break;
        // An unlisted type is logged and falls through to the empty object created above, so
        // callers still receive a non-null result.
        default:

            Logger.log("Invalid Gallery type...");
		}
		return controlSettings;
	}

	
	/**
	 * Defaults for the shake-driven gallery: navigation is triggered by the "shake" gesture
	 * instead of swipe, and instructions are shown at the top with an icon.
	 */
	public static JSONObject gallery_normal_shaker() {
		JSONObject side_gallery_normal_shaker = null;
		try {
			side_gallery_normal_shaker = new JSONObject();
			JSONObject controls_normal_shak = new JSONObject();
			JSONObject controls_normal_shak_navigation = new JSONObject();
			JSONArray gestures_side_gallery_normal_shaker = new JSONArray();
			JSONArray buttons_side_gallery_normal_shaker = new JSONArray();
			// Places the gesture at index 0 of the array; the buttons array stays empty.
			gestures_side_gallery_normal_shaker.put(0, "shake");
			controls_normal_shak_navigation.put("gestures",
					gestures_side_gallery_normal_shaker);
			controls_normal_shak_navigation.put("position", "center");
			controls_normal_shak_navigation.put("carousel", "true");
			controls_normal_shak_navigation.put("buttons",
					buttons_side_gallery_normal_shaker);
			// "direction" and "position" sit inside the navigation block, apart from the flat
			// flags below.
			controls_normal_shak_navigation.put("direction", "both");
			controls_normal_shak.put("navigation", controls_normal_shak_navigation);
			controls_normal_shak.put("type", "normal");
			controls_normal_shak.put("bg_image", "");
			controls_normal_shak.put("fg_image", "");
			controls_normal_shak.put("frame", "");
			controls_normal_shak.put("virtual_frame", "");
			controls_normal_shak.put("initial_transition", "fade_in");
			controls_normal_shak.put("supported_orientation", "both");
			controls_normal_shak.put("mode", "horizontal");
			controls_normal_shak.put("enable_swipe", "YES");
			controls_normal_shak.put("allowed_swipe_direction", "both");
			controls_normal_shak.put("transition_effect",
					"slide_out_and_slide_in");
			controls_normal_shak.put("enable_view_mask", "NO");
			controls_normal_shak.put("mask_transparency", "0.5");
			controls_normal_shak.put("enable_item_indicator", "YES");
			controls_normal_shak.put("item_indicator_position", "bottom");
			controls_normal_shak.put("item_indicator_mode", "shape");
			controls_normal_shak.put("enable_slider", "NO");
			controls_normal_shak.put("slider_position", "bottom");
			controls_normal_shak.put("enable_slider_thumbnail", "NO");
			controls_normal_shak.put("enable_slider_head", "NO");
			controls_normal_shak.put("enable_slider_head_interation", "NO");
			controls_normal_shak.put("enable_cue", "NO");
			controls_normal_shak.put("cue_points", "");
			controls_normal_shak.put("cue_lables", "");
			controls_normal_shak.put("cue_spacing", "equal");
			controls_normal_shak.put("interval", "300");
			controls_normal_shak.put("enable_instruction", "YES");
			controls_normal_shak.put("instructions_position", "top");
			controls_normal_shak.put("instructions_display_duration", "5");
			controls_normal_shak.put("instructions_text_lable_color", "#f8f8f8");
			controls_normal_shak.put("instructions_padding", "10");
			controls_normal_shak
					.put("instructions", "Shake the device to change Images");
			controls_normal_shak.put("instructions_image_placement", "80,18");
			// Unlike the string values around it, the icon is stored as the integer resource id of
			// R.drawable.icon.
			controls_normal_shak.put("instructions_icon", R.drawable.icon);
			side_gallery_normal_shaker.put("controls",
					controls_normal_shak);
		} catch (JSONException e) {
			Logger.error("Error on GallerySetting : ",e);
		}
	
		return side_gallery_normal_shaker;
	}

	/**
	 * Defaults for a single seamless view with a slider at the bottom, swipe and item indicator
	 * disabled, and slider head interaction enabled.
	 */
	public static JSONObject seemless(){
		
		JSONObject seemless = null;
		try {
			seemless = new JSONObject();
			JSONObject control_seamless = new JSONObject();
			JSONObject control_seamless_slider = new JSONObject();
			// The slider block carries its own position and background colour, separate from the
			// flat keys in the controls object.
			control_seamless_slider.put("position", "bottom");
			control_seamless_slider.put("control_bg", "#ffffff");
			control_seamless.put("slider", control_seamless_slider);
			// The icon is a remote image address stored as a plain string.
			control_seamless.put("icon", "http://extended-content-images.s3.amazonaws.com/Junaio/blue_white/SI.png");
			control_seamless.put("caption", "");
			// The "@res@" token is kept literally here; nothing in this method replaces it.
			control_seamless.put("thumbnail", "/assets/@res@/thumb.jpg");
			control_seamless.put("type", "normal");
			control_seamless.put("bg_image", "");
			control_seamless.put("fg_image", "");
			control_seamless.put("frame", "");
			control_seamless.put("virtual_frame", "");
			control_seamless.put("initial_transition", "fade_in");
			control_seamless.put("supported_orientation", "both");
			control_seamless.put("enable_shake_detection","NO");
			control_seamless.put("mode", "horizontal");
			control_seamless.put("enable_swipe", "NO");
			control_seamless.put("allowed_swipe_direction", "both");
			control_seamless.put("enable_carousel", "NO");
			control_seamless.put("enable_navigation_buttons", "NO");
			control_seamless.put("navigation_button_position", "center");
			control_seamless.put("transition_effect", "none");
			control_seamless.put("enable_view_mask", "NO");
			control_seamless.put("mask_transparency", "0.5");
			control_seamless.put("enable_item_indicator", "NO"); 
			control_seamless.put("item_indicator_position", "top");
			control_seamless.put("item_indicator_mode", "shape");
			control_seamless.put("enable_slider_thumbnail", "NO");
			control_seamless.put("enable_slider_head", "YES");
			control_seamless.put("enable_slider_head_interation", "YES");
			control_seamless.put("enable_cue", "NO");
			control_seamless.put("cue_points", "");
			control_seamless.put("cue_lables", "");
			control_seamless.put("cue_spacing", "equal");
			control_seamless.put("interval", "300");
			control_seamless.put("enable_instruction", "NO");
			control_seamless.put("instructions_position", "bottom");
			control_seamless.put("instructions_display_duration", "5");
			control_seamless.put("instructions_text_lable_color", "#f8f8f8");
			control_seamless.put("instructions_padding", "10");
			control_seamless.put("instructions", "");
			control_seamless.put("instructions_image_placement", "80,18");
			seemless.put("controls", control_seamless);
		} catch (JSONException e) {
			Logger.error("Error on GallerySetting : ",e);
		}
		
		return seemless;
	}
	
	
	/**
	 * Builds a collection tree whose "items" array holds three seamless defaults, with the
	 * collection's own flags stored at the top level rather than under "controls".
	 */
	public static JSONObject seemless_collection(){
		
		JSONObject seemless = null;
		JSONArray items = new JSONArray();
		// Each seemless() call returns a new object, so the three items are independent and
		// editing one does not change the others.
		items.put(seemless());
		items.put(seemless());
		items.put(seemless());
		try {
			// Created inside the try after the items, so the items array is complete before it is
			// attached at the end.
			seemless = new JSONObject();
			seemless.put("type", "normal");
			seemless.put("bg_image", "");
			seemless.put("fg_image", "");
			seemless.put("frame", "");
			seemless.put("virtual_frame", "");
			seemless.put("initial_transition", "fade_in");
			seemless.put("supported_orientation", "both");
			seemless.put("enable_shake_detection","NO");
			seemless.put("mode", "horizontal");
			seemless.put("enable_swipe", "YES");
			seemless.put("allowed_swipe_direction", "both");
			seemless.put("enable_carousel", "NO");
			seemless.put("enable_navigation_buttons", "NO");
			seemless.put("navigation_button_position", "center");
			seemless.put("transition_effect", "slide_out_and_slide_in");
			seemless.put("enable_view_mask", "NO");
			seemless.put("mask_transparency", "0.5");
			// The collection shows a thumbnail-style item indicator at the top even though each of
			// its items disables its own indicator.
			seemless.put("enable_item_indicator", "YES");
			seemless.put("item_indicator_position", "top");
			seemless.put("item_indicator_mode", "thumbnail");
			seemless.put("enable_slider", "NO");
			seemless.put("slider_position", "bottom");
			seemless.put("enable_slider_thumbnail", "NO");
			seemless.put("enable_slider_head", "NO");
			seemless.put("enable_slider_head_interation", "NO");
			seemless.put("enable_cue", "NO");
			seemless.put("cue_points", "");
			seemless.put("cue_lables", "");
			seemless.put("cue_spacing", "equal");
			seemless.put("interval", "300");
			seemless.put("enable_instruction", "YES");
			seemless.put("instructions_position", "bottom");
			seemless.put("instructions_display_duration", "5");
			seemless.put("instructions_text_lable_color", "#f8f8f8");
			seemless.put("instructions_padding", "10");
			seemless.put("instructions", "");
			seemless.put("instructions_image_placement", "80,18");
			seemless.put("items", items);
		} catch (JSONException e) {
			Logger.error("Error on GallerySetting : ",e);
		}
		
		return seemless;
	}
	
/**
 * Defaults for the extended seamless view: like seemless() but the slider carries cue settings and
 * the slider head is disabled.
 */
public static JSONObject seemless_extended(){
		
		JSONObject seemless = null;
		try {
			seemless = new JSONObject();
			JSONObject control_seamless = new JSONObject();
			JSONObject control_seamless_slider = new JSONObject();
			control_seamless_slider.put("position", "bottom");
			 // Cue points are a single comma-separated string inside the slider block, not a JSON
			 // array.
			 control_seamless_slider.put("cue_points", "1,22,40,65,99,138");
	          control_seamless_slider.put("cue_spacing", "equal");
	          control_seamless_slider.put("show_cue", "true");
			control_seamless.put("slider", control_seamless_slider);
			control_seamless.put("icon", "http://extended-content-images.s3.amazonaws.com/Junaio/blue_white/SI.png");
			control_seamless.put("caption", "");
			// The "@icon_res@" tokens in this thumbnail address are kept literally; nothing in
			// this method replaces them.
			control_seamless.put("thumbnail", "http://extended-content-images.s3.amazonaws.com/mcki12/Images/@icon_res@/thb_mcki12_@icon_res@.jpg");
			control_seamless.put("type", "normal");
			control_seamless.put("bg_image", "");
			control_seamless.put("fg_image", "");
			control_seamless.put("frame", "");
			control_seamless.put("virtual_frame", "");
			control_seamless.put("initial_transition", "fade_in");
			control_seamless.put("supported_orientation", "both");
			control_seamless.put("enable_shake_detection","NO");
			control_seamless.put("mode", "horizontal");
			control_seamless.put("enable_swipe", "NO");
			control_seamless.put("allowed_swipe_direction", "both");
			control_seamless.put("enable_carousel", "NO");
			control_seamless.put("enable_navigation_buttons", "NO");
			control_seamless.put("navigation_button_position", "center");
			control_seamless.put("transition_effect", "none");
			control_seamless.put("enable_view_mask", "NO");
			control_seamless.put("mask_transparency", "0.5");
			control_seamless.put("enable_item_indicator", "NO"); 
			control_seamless.put("item_indicator_position", "top");
			control_seamless.put("item_indicator_mode", "shape");
			control_seamless.put("enable_slider_thumbnail", "NO");
			control_seamless.put("enable_slider_head", "NO");
			control_seamless.put("enable_slider_head_interation", "NO");
			control_seamless.put("cue_lables", "");
			control_seamless.put("interval", "300");
			control_seamless.put("enable_instruction", "NO");
			control_seamless.put("instructions_position", "bottom");
			control_seamless.put("instructions_display_duration", "5");
			control_seamless.put("instructions_text_lable_color", "#f8f8f8");
			control_seamless.put("instructions_padding", "10");
			control_seamless.put("instructions", "");
			control_seamless.put("instructions_image_placement", "80,18");
			seemless.put("controls", control_seamless);
		} catch (JSONException e) {
			Logger.error("Error on GallerySetting : ",e);
		}
		
		return seemless;
	}

/**
 * Flat collection-level defaults for the extended seamless view: no "controls" wrapper and no
 * "items" array, and instructions are disabled.
 */
public static JSONObject seemless_extended_collection(){
	
	JSONObject seemless = null;
	try {
		seemless = new JSONObject();
		seemless.put("type", "normal");
		seemless.put("bg_image", "");
		seemless.put("fg_image", "");
		seemless.put("frame", "");
		seemless.put("virtual_frame", "");
		seemless.put("initial_transition", "fade_in");
		seemless.put("supported_orientation", "both");
		seemless.put("enable_shake_detection","NO");
		seemless.put("mode", "horizontal");
		seemless.put("enable_swipe", "YES");
		seemless.put("allowed_swipe_direction", "both");
		seemless.put("enable_carousel", "NO");
		seemless.put("enable_navigation_buttons", "NO");
		seemless.put("navigation_button_position", "center");
		seemless.put("transition_effect", "slide_out_and_slide_in");
		seemless.put("enable_view_mask", "NO");
		seemless.put("mask_transparency", "0.5");
		seemless.put("enable_item_indicator", "YES");
		seemless.put("item_indicator_position", "top");
		seemless.put("item_indicator_mode", "thumbnail");
		seemless.put("enable_slider", "NO");
		seemless.put("slider_position", "bottom");
		seemless.put("enable_slider_thumbnail", "NO");
		seemless.put("enable_slider_head", "NO");
		seemless.put("enable_slider_head_interation", "NO");
		seemless.put("enable_cue", "NO");
		seemless.put("cue_points", "");
		seemless.put("cue_lables", "");
		seemless.put("cue_spacing", "equal");
		seemless.put("interval", "300");
		seemless.put("enable_instruction", "NO");
		seemless.put("instructions_position", "bottom");
		seemless.put("instructions_display_duration", "5");
		seemless.put("instructions_text_lable_color", "#f8f8f8");
		seemless.put("instructions_padding", "10");
		seemless.put("instructions", "");
		seemless.put("instructions_image_placement", "80,18");
	} catch (JSONException e) {
		Logger.error("Error on GallerySetting : ",e);
	}
	
	return seemless;
}

	/**
	 * Flat defaults for a gallery that scrolls freely and only allows leftward swipes, with
	 * carousel wrap-around on and a right-side instruction shown for three seconds.
	 */
	public static JSONObject gallery_normal_swipe_left() {

		JSONObject gallery_normal_swipe_left = null;
		try {
			gallery_normal_swipe_left = new JSONObject();

			gallery_normal_swipe_left.put("type", "normal");
			gallery_normal_swipe_left.put("bg_image", "");
			gallery_normal_swipe_left.put("fg_image", "");
			gallery_normal_swipe_left.put("frame", "");
			// Uses the same virtual_frame string as the first collection in splitGallery.
			gallery_normal_swipe_left.put("virtual_frame", "0,0,100,78");
			gallery_normal_swipe_left.put("initial_transition", "from_right");
			gallery_normal_swipe_left.put("supported_orientation", "both");
			gallery_normal_swipe_left.put("enable_shake_detection","NO");
			gallery_normal_swipe_left.put("mode", "horizontal");
			gallery_normal_swipe_left.put("enable_swipe", "YES");
			gallery_normal_swipe_left.put("allowed_swipe_direction", "left");
			gallery_normal_swipe_left.put("enable_carousel", "YES");
			gallery_normal_swipe_left.put("enable_navigation_buttons", "NO");
			gallery_normal_swipe_left.put("navigation_button_position", "center");
			gallery_normal_swipe_left.put("transition_effect", "free_scroll");
			gallery_normal_swipe_left.put("enable_view_mask", "NO");
			gallery_normal_swipe_left.put("mask_transparency", "0.5");
			gallery_normal_swipe_left.put("enable_item_indicator", "NO");
			gallery_normal_swipe_left.put("item_indicator_position", "bottom");
			gallery_normal_swipe_left.put("item_indicator_mode", "shape");
			gallery_normal_swipe_left.put("enable_slider", "NO");
			gallery_normal_swipe_left.put("slider_position", "bottom");
			gallery_normal_swipe_left.put("enable_slider_thumbnail", "NO");
			gallery_normal_swipe_left.put("enable_slider_head", "NO");
			gallery_normal_swipe_left.put("enable_slider_head_interation", "NO");
			gallery_normal_swipe_left.put("enable_cue", "NO");
			gallery_normal_swipe_left.put("cue_points", "");
			gallery_normal_swipe_left.put("cue_lables", "");
			gallery_normal_swipe_left.put("cue_spacing", "equal");
			gallery_normal_swipe_left.put("interval", "300");
			gallery_normal_swipe_left.put("enable_instruction", "YES");
			gallery_normal_swipe_left.put("instructions_position", "right");
			gallery_normal_swipe_left.put("instructions_display_duration", "3");
			gallery_normal_swipe_left.put("instructions_text_lable_color", "#f8f8f8");
			gallery_normal_swipe_left.put("instructions_padding", "10");
			gallery_normal_swipe_left.put("instructions", "");
			gallery_normal_swipe_left.put("instructions_image_placement", "80,18");
		} catch (JSONException e) {

			Logger.error("Error on GallerySetting : ",e);
		}
		return gallery_normal_swipe_left;
	}

	/**
	 * Flat defaults with slider and cue enabled; being an instance method, it needs an object of
	 * this class, and it catches any Exception rather than only JSONException.
	 */
	private JSONObject gallery_extend() {

		JSONObject gallery_extend = null;
		try {
			gallery_extend = new JSONObject();

			gallery_extend.put("type", "normal");
			gallery_extend.put("bg_image", "");
			gallery_extend.put("fg_image", "");
			gallery_extend.put("frame", "");
			gallery_extend.put("virtual_frame", "");
			gallery_extend.put("initial_transition", "fade_in");
			gallery_extend.put("supported_orientation", "both");
			gallery_extend.put("enable_shake_detection","NO");
			gallery_extend.put("mode", "horizontal");
			gallery_extend.put("enable_swipe", "YES");
			gallery_extend.put("allowed_swipe_direction", "both");
			gallery_extend.put("enable_carousel", "NO");
			gallery_extend.put("enable_navigation_buttons", "NO");
			gallery_extend.put("navigation_button_position", "center");
			gallery_extend.put("transition_effect", "none");
			gallery_extend.put("enable_view_mask", "NO");
			gallery_extend.put("mask_transparency", "0.5");
			gallery_extend.put("enable_item_indicator", "NO");
			gallery_extend.put("item_indicator_position", "top");
			gallery_extend.put("item_indicator_mode", "shape");
			gallery_extend.put("enable_slider", "YES");
			gallery_extend.put("slider_position", "bottom");
			gallery_extend.put("enable_slider_thumbnail", "NO");
			gallery_extend.put("enable_slider_head", "NO");
			gallery_extend.put("enable_slider_head_interation", "NO");
			gallery_extend.put("enable_cue", "YES");
			gallery_extend.put("cue_points", "");
			gallery_extend.put("cue_lables", "");
			gallery_extend.put("cue_spacing", "equal");
			gallery_extend.put("interval", "300");
			gallery_extend.put("enable_instruction", "YES");
			gallery_extend.put("instructions_position", "bottom");
			gallery_extend.put("instructions_display_duration", "5");
			gallery_extend.put("instructions_text_lable_color", "#f8f8f8");
			gallery_extend.put("instructions_padding", "10");
			gallery_extend.put("instructions", "");
			gallery_extend.put("instructions_image_placement", "80,18");
		} catch (Exception e) {
			Logger.error("Error on GallerySetting : ",e);
		}
		return gallery_extend;
	}

	/**
	 * Defaults for the standard swipe gallery; it is the only builder whose controls include both
	 * "navigation" and "item_indicator", the two blocks getGallerySettings prunes against the
	 * hotspot file.
	 */
	public static JSONObject gallery_normal() {

		JSONObject gallery_normal = null;
		try {
			gallery_normal = new JSONObject();
			JSONObject controls_normal = new JSONObject();
			JSONObject controls_normal_item_indictor = new JSONObject();
			JSONObject controls_normal_navigation = new JSONObject();
			JSONArray gestures_gallery_normal = new JSONArray();
			JSONArray buttons_gallery_normal = new JSONArray();
			// The item indicator block describes a circle shape at the bottom, separate from the
			// flat indicator flags used by other builders.
			controls_normal_item_indictor.put("style", "circle");
			controls_normal_item_indictor.put("position", "bottom");
			controls_normal_item_indictor.put("mode", "shape");
			// Swipe is the single navigation gesture, with carousel wrap-around and no buttons.
			gestures_gallery_normal.put(0, "swipe");
			controls_normal_navigation.put("gestures", gestures_gallery_normal);
			controls_normal_navigation.put("carousel", "true");
			controls_normal_navigation.put("buttons", buttons_gallery_normal);
			controls_normal.put("item_indicator",
					controls_normal_item_indictor);
			controls_normal.put("navigation", controls_normal_navigation);

			controls_normal.put("type", "normal");
			controls_normal.put("bg_image", "");
			controls_normal.put("fg_image", "");
			controls_normal.put("frame", "");
			controls_normal.put("virtual_frame", "");
			controls_normal.put("initial_transition", "fade_in");
			controls_normal.put("supported_orientation", "both");
			controls_normal.put("enable_shake_detection","NO");
			controls_normal.put("mode", "horizontal");
			controls_normal.put("enable_swipe", "YES");
			controls_normal.put("allowed_swipe_direction", "both");
			controls_normal.put("navigation_button_position", "center");
			controls_normal.put("transition_effect",
					"slide_out_and_slide_in");
			controls_normal.put("enable_view_mask", "NO");
			controls_normal.put("mask_transparency", "0.5");
			controls_normal.put("enable_slider", "NO");
			controls_normal.put("slider_position", "bottom");
			controls_normal.put("enable_slider_thumbnail", "NO");
			controls_normal.put("enable_slider_head", "NO");
			controls_normal.put("enable_slider_head_interation", "NO");
			controls_normal.put("enable_cue", "NO");
			controls_normal.put("cue_points", "");
			controls_normal.put("cue_lables", "");
			controls_normal.put("cue_spacing", "equal");
			controls_normal.put("interval", "300");
			controls_normal.put("enable_instruction", "YES");
			controls_normal.put("instructions_position", "top");
			controls_normal.put("instructions_display_duration", "5");
			controls_normal.put("instructions_text_lable_color", "#f8f8f8");
			controls_normal.put("instructions_padding", "10");
			controls_normal.put("instructions", "");
			controls_normal.put("instructions_image_placement", "80,18");

			gallery_normal.put("controls", controls_normal);

		} catch (JSONException e) {
			Logger.error("Error on GallerySetting : ",e);
		}
		return gallery_normal;
	}
	
	/**
	 * Defaults for the split layout: two stacked collections, each with its own virtual_frame and
	 * horizontal mode, under one shared set of flat controls.
	 */
	public static JSONObject splitGallery() {

		JSONObject gallery_normal = null;
		try {
			gallery_normal = new JSONObject();
			JSONObject controls_normal = new JSONObject();
			JSONObject collectionOBJ1 = new JSONObject();
			JSONObject collectionOBJ2 = new JSONObject();
			JSONObject controls_normal_navigation = new JSONObject();
			JSONArray gestures_gallery_normal = new JSONArray();
			JSONArray buttons_gallery_normal = new JSONArray();
			JSONArray collection = new JSONArray();
			
			// The frames are kept as comma-separated strings and passed through unchanged.
			collectionOBJ1.put("virtual_frame","0,0,100,78");
			collectionOBJ1.put("mode", "horizontal");
			collectionOBJ2.put("virtual_frame","0,78,100,22");
			collectionOBJ2.put("mode", "horizontal");

			gestures_gallery_normal.put(0, "swipe");
		 	// The navigation block allows swipe only, adds "acceleration", and has an empty
		 	// buttons array.
		 	controls_normal_navigation.put("buttons", buttons_gallery_normal);
			controls_normal_navigation.put("gestures", gestures_gallery_normal);
		 	controls_normal_navigation.put("carousel", "true");
			controls_normal_navigation.put("acceleration", "true");
			
			// Both collections hold the same navigation object rather than copies, so a change
			// made through one collection's navigation shows up in the other.
			collectionOBJ1.put("navigation",controls_normal_navigation);
			collectionOBJ2.put("navigation",controls_normal_navigation);

			collection.put(collectionOBJ1);
			collection.put(collectionOBJ2);

			controls_normal.put("collections", collection);

			controls_normal.put("type", "normal");
			controls_normal.put("bg_image", "");
			controls_normal.put("fg_image", "");
			controls_normal.put("frame", "");
			// Enters from the left while allowed_swipe_direction below is "right", and uses free
			// scrolling as its transition.
			controls_normal.put("initial_transition", "from_left");
			controls_normal.put("supported_orientation", "both");
			controls_normal.put("enable_shake_detection","NO");
			controls_normal.put("allowed_swipe_direction", "right");
			controls_normal.put("enable_navigation_buttons", "NO");
			controls_normal.put("navigation_button_position", "center");
		
			controls_normal.put("transition_effect", "free_scroll");
			controls_normal.put("enable_view_mask", "NO");
			controls_normal.put("mask_transparency", "0.5");
			controls_normal.put("enable_item_indicator", "NO");
			controls_normal.put("item_indicator_position", "bottom");
			controls_normal.put("item_indicator_mode", "shape");
			controls_normal.put("enable_slider", "NO");
			controls_normal.put("slider_position", "bottom");
			controls_normal.put("enable_slider_thumbnail", "NO");
			controls_normal.put("enable_slider_head", "NO");
			controls_normal.put("enable_slider_head_interation", "NO");
			controls_normal.put("enable_cue", "NO");
			controls_normal.put("cue_points", "");
			controls_normal.put("cue_lables", "");
			controls_normal.put("cue_spacing", "equal");
			controls_normal.put("interval", "300");
			controls_normal.put("enable_instruction", "YES");
			controls_normal.put("instructions_position", "right");
			controls_normal.put("instructions_display_duration", "3");
			controls_normal.put("instructions_text_lable_color", "#f8f8f8");
			controls_normal.put("instructions_padding", "10");
			controls_normal.put("instructions", "");
			controls_normal.put("instructions_image_placement", "80,18");

			gallery_normal.put("controls", controls_normal);
		} catch (JSONException e) {
			Logger.error("Error on GallerySetting : ",e);
		}
		return gallery_normal;
	}

	/**
	 * Builds a flat link descriptor with empty caption, thumbnail and icon; getDefaultSettings
	 * does not call it for the link type.
	 */
	public static JSONObject link() {

		JSONObject landing_page = null;
		try {
			landing_page = new JSONObject();

			landing_page.put("type", "link");
			landing_page.put("caption", "");
			landing_page.put("thumbnail", "");
			landing_page.put("icon", "");
		} catch (JSONException e) {
			Logger.error("Error on GallerySetting : ",e);
		}
		return landing_page;

	}

	/**
	 * Flat slideshow defaults with autoplay, looping and buttons on.
	 */
	public static JSONObject slidShow() {

		JSONObject slide_show = null;
		try {
			slide_show = new JSONObject();
			slide_show.put("autoplay", "true");
			slide_show.put("loop", "true");
			slide_show.put("buttons", "true");
			// The interval is stored as the integer 90, whereas the gallery builders store their
			// interval as the string "300", so readers must accept both forms.
			slide_show.put("interval", 90);
			slide_show.put("gestures", "");
			slide_show.put("effect", "slide_in");
		} catch (JSONException e) {
			Logger.error("Error on GallerySetting : ",e);
		}
		return slide_show;

	}

	/**
	 * Flat video player defaults: play/pause, seek bar, time and tap enabled, fullscreen and
	 * volume disabled, with no "controls" wrapper.
	 */
	public static JSONObject video() {

		JSONObject video = null;
		try {
			video = new JSONObject();
			video.put("enable_playpause", "YES");
			video.put("enable_fullscreen", "NO");
			video.put("enable_seekbar", "YES");
			video.put("enable_time", "YES");
			video.put("enable_volume", "NO");
			video.put("enable_tap", "YES");
		} catch (JSONException e) {
			Logger.error("Error whil video Setting : ",e);
		}
		return video;
	}
	
	/**
	 * Word forms used to build resource names, where index i holds the word for i + 1, so index 0
	 * gives "one" and index 9 gives "ten".
	 */
	private static String[] numbers = { "one", "two", "three", "four", "five",
		"six", "seven", "eight", "nine", "ten" };
	/**
	 * Returns ten drawables in order, seamless_cue_one through seamless_cue_ten, so list position
	 * i holds the cue for number i + 1.
	 */
	public static List<Drawable> getCircleDrawable() {
		List<Drawable> drawableList = new ArrayList<Drawable>();
		Resources res = BaseApp.getContext().getResources();
		// The bound of 10 matches the length of numbers; a larger bound would run past the table
		// and throw ArrayIndexOutOfBoundsException.
		for (int index = 0; index < 10; index++) {
			// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
			// throws Resources.NotFoundException, so all ten resources must be present.
			int id = res.getIdentifier("seamless_cue_" + numbers[index],
					"drawable", BaseApp.getContext().getPackageName());
			Drawable drawable = res.getDrawable(id);

			drawableList.add(drawable);
		}
		return drawableList;
	}

	/**
	 * Same lookup as getCircleDrawable but for the seamless_cue_active_ names, giving ten
	 * drawables in the same number order.
	 */
	public static List<Drawable> getActiveCircleDrawable() {
		List<Drawable> drawableList = new ArrayList<Drawable>();
		Resources res = BaseApp.getContext().getResources();
		for (int index = 0; index < 10; index++) {
			int id = res.getIdentifier("seamless_cue_active_"
					+ numbers[index], "drawable", BaseApp.getContext()
					.getPackageName());
			Drawable drawable = res.getDrawable(id);

			drawableList.add(drawable);
		}
		return drawableList;
	}

	/**
	 * Same lookup for the seamless_cue_selected_ names; position i again holds the drawable for
	 * number i + 1, matching the other two lists.
	 */
	public static List<Drawable> getSelectedCircleDrawable() {
		List<Drawable> drawableList = new ArrayList<Drawable>();
		Resources res = BaseApp.getContext().getResources();
		for (int index = 0; index < 10; index++) {
			int id = res.getIdentifier("seamless_cue_selected_"
							+ numbers[index], "drawable", BaseApp.getContext()
					.getPackageName());
			Drawable drawable = res.getDrawable(id);

			drawableList.add(drawable);
		}
		return drawableList;
	}
}
