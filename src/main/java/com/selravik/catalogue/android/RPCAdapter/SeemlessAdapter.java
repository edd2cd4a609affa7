/*
 * Reads the "controls" section of a gallery settings JSON and applies it to an SGallery's views.
 * It covers the slider or cue-point bar, slide show, item indicator, fade-in, background and
 * foreground visibility, and the tablet or phone indicators. Both constructors only store the JSON
 * and the context, one also storing a hotspot string, and initiateSettings does all the work.
 * Settings are applied in a fixed order inside one try block, so the first exception is swallowed
 * and every later setting stays unapplied.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.SGallery;
import com.selravik.catalogue.android.R;
import com.jayway.jsonpath.JsonPath;

import org.json.JSONObject;

/**
 * This Adapter used to assign values for settings of Seamless Gallery View
 * 
 * @see SGallery Class for Seamless Gallery view.
 * 
 */
public class SeemlessAdapter {
	JSONObject tempObj;
	JSONObject sObject;
	JSONObject sliderObj;
	Context mContext;

	String mGallertHotspot = "";

	/**
	 * Constructor for Seamless Gallery Adapter.
	 * 
	 * @param seemLessExtendObject
	 *            JSONObject contains settings values.
	 * @param ctx
	 *            Context from activity.
	 */
	public SeemlessAdapter(JSONObject seemLessExtendObject, Context ctx) {
		this.tempObj = seemLessExtendObject;
		this.mContext = ctx;
	}

	public SeemlessAdapter(JSONObject seemLessExtendObject, Context ctx, String assertHotspot) {
		this.tempObj = seemLessExtendObject;
		this.mContext = ctx;
		this.mGallertHotspot = assertHotspot;
	}

	/**
	 * This method is used to initiate Seamless Gallery settings.
	 * 
	 * @param gallery
	 *            Instance of Seamless Gallery view.
	 */
	public void initiateSettings(SGallery gallery) {
		try {
			Logger.log("Seamless Gallery Adapter : " + tempObj);
			// Each section is re-read by turning it into a string and parsing it again with
			// JsonPath. A missing "controls" section ends the method before any setting is
			// applied.
			sObject = new JSONObject(JsonPath.read(tempObj.toString(),
					"controls").toString());
			if (sObject.has("slider"))
				sliderObj = new JSONObject(JsonPath.read(sObject.toString(),
						"slider").toString());
			// The cue-point bar is shown only when "cue_points" exists and "show_cue" is "true".
			// If cue_points exists without show_cue, get throws and the remaining settings are
			// skipped.
			if (sObject.has("slider")) {
				// slider
				if (sliderObj.has("cue_points")
						&& sliderObj.get("show_cue").toString()
								.equalsIgnoreCase("true"))
					gallery.setCuePointSeekBarVisibility(View.VISIBLE);
				else {
					// The second argument is true unless the context's class name contains
					// "FreeScroll".
					gallery.sliderSettings(R.drawable.slider_head_interaction,
							!mContext.getClass().toString()
									.contains("FreeScroll") ? true : false);
					// Only the presence of "control_bg" matters here. The colour is fixed as ARGB,
					// alpha 0x6A over white.
					if (sliderObj.has("control_bg"))
						gallery.sliderRoot
								.setBackgroundColor(Color.parseColor("#6A"
										+ "ffffff"));
				}
			}
			if (sObject.has("slide_show")) {
				// The slide show needs both "loop" and a numeric "interval". A non-numeric
				// interval throws and skips every later setting.
				gallery.rightDot.setVisibility(View.GONE);
				JSONObject slideShowObj = new JSONObject(JsonPath.read(
						sObject.toString(), "slide_show").toString());
				gallery.startSlideShow(
						slideShowObj.get("loop").toString()
								.equalsIgnoreCase("true") ? true : false,
						Integer.parseInt(slideShowObj.get("interval")
								.toString()));
			}

			// The group gallery is visible only when "enable_item_indicator" is "YES" and
			// "item_indicator_mode" is "thumbnail", both compared ignoring case. Any other
			// combination hides it.
			if (!(sObject.has("enable_item_indicator")
					&& sObject.get("enable_item_indicator").toString()
							.equalsIgnoreCase("YES") && sObject.has("item_indicator_mode") && sObject.get("item_indicator_mode").toString().equalsIgnoreCase("thumbnail"))) {
				gallery.groupGalleryRoot.setVisibility(View.GONE);
			}else {
				gallery.groupGalleryRoot.setVisibility(View.VISIBLE);
			}
			
			if(sObject.has("initial_transition") && sObject.get("initial_transition").toString().equalsIgnoreCase("fade_in"))
			{
				Animation fadeinAnimatin = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
				gallery.imageContent.startAnimation(fadeinAnimatin);
			}
			// A present but empty value hides the image, the same as an absent key.
			if (sObject.has("bg_image")
					&& sObject.get("bg_image").toString().length() > 0) {
				// initialize the Bg image
				gallery.backgroundImage.setVisibility(View.VISIBLE);

			} else {
				gallery.backgroundImage.setVisibility(View.GONE);
			}
			if (sObject.has("fg_image")
					&& sObject.get("fg_image").toString().length() > 0) {
				// initialize the Fg image
				gallery.foregroundImage.setVisibility(View.VISIBLE);
			} else {
				gallery.foregroundImage.setVisibility(View.GONE);
			}
			if (sObject.has("enable_instruction")) {
				sObject.get("enable_instruction").toString()
						.equalsIgnoreCase("YES");
			}
			// Tablets hide the thumb indicator, phones show the page indicator
			if(SystemUtils.isTablet())
				gallery.thumbIndicator.setVisibility(View.GONE);
			else
				gallery.setPageIndicatorVisibility(View.VISIBLE);
			

		} catch (Exception e) {

		}
	}

}
