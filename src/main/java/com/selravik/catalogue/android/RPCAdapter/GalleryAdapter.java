/*
 * Reads a JSON gallery description and applies it to a DGallery widget: swipe direction, carousel
 * looping, navigation buttons, gestures, thumbnail or dot indicators, screen orientation and a
 * shake hint. initiateSettings must run first, because it fills the shared JSON fields (sObject,
 * navigationObj, itemIndicatorObj, collectionArray, transitionObj, userInsturctionObj) that
 * setGallerySettings and setShakerSettings then read. Sizes come from one of two sources, picked
 * by whether the context's class name contains "FreeScroll". Outside FreeScroll they come from a
 * dialog size built from the activity's bundle. Inside FreeScroll they come from the
 * GestureImageView two levels above the gallery.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.DGallery;
import com.ec.rpc.widget.RPCImageView;
import com.ec.utils.Utils;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.extend.GalleryNormalActivity;
import com.selravik.catalogue.android.extend.SplitGalleryActivity;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;
import com.polites.android.GestureImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryAdapter {
	/**
	 * Parsed sections of the "controls" object, filled by initiateSettings; each stays null when
	 * its key is absent.
	 */
	JSONArray collectionArray;
	JSONObject tempObj, sObject, navigationObj, itemIndicatorObj,userInsturctionObj, transitionObj;
	ViewGroup container;
	Context mContext;
	
	/**
	 * Only stores the JSON and context; nothing is parsed until initiateSettings is called.
	 */
	public GalleryAdapter(JSONObject seemLessExtendObject, Context ctx) {
		tempObj = seemLessExtendObject;
		mContext =  ctx;
	}

	/**
	 * Parses "controls" and its optional sections, sets per-collection directions, then always
	 * calls setGallerySettings unless an exception stops it first; any exception is only logged.
	 */
	public void initiateSettings(DGallery dGallery) {
		
		/**
		 * Read the gallery controls
		 */
		try {
			Logger.log("Gallery Controls : " + tempObj);
			
			// A missing "controls" key throws here, so the outer catch skips every later step,
			// including setGallerySettings.
			sObject = new JSONObject(JsonPath.read(tempObj.toString(), "controls", new Filter[0]).toString());
			if(sObject.has("navigation")){
				navigationObj = new JSONObject(JsonPath.read(sObject.toString(), "navigation", new Filter[0]).toString());
			}
			if(sObject.has("item_indicator")){
				itemIndicatorObj = new JSONObject(JsonPath.read(sObject.toString(), "item_indicator", new Filter[0]).toString());
			}
			if(sObject.has("collections")){
				collectionArray = new JSONArray(JsonPath.read(sObject.toString(), "collections", new Filter[0]).toString());
			}
			if(sObject.has("transition")){
				transitionObj = new JSONObject(JsonPath.read(sObject.toString(), "transition", new Filter[0]).toString());
			}
			if(sObject.has("user_instruction")){
				userInsturctionObj = new JSONObject(JsonPath.read(sObject.toString(), "user_instruction", new Filter[0]).toString());
			}
			
			// A collection without a "navigation" key throws on the get below, which ends the loop
			// and skips setGallerySettings.
			if(sObject.has("collections")){
				for(int i = 0; i < collectionArray.length(); i++){
					
					JSONObject collectionObj = collectionArray.getJSONObject(i);
					
					// Overwrites the top-level navigation object on each pass, so after the loop
					// navigationObj holds the last collection's navigation, and setGallerySettings
					// uses that.
					navigationObj = new JSONObject(collectionObj.get("navigation").toString());
					// 1 = vertical, 0 = horizontal
					if(i==0){
						if(collectionObj.has("mode")){
							if(collectionObj.get("mode").toString().equalsIgnoreCase("vertical")){
								dGallery.setFrontGalleryNavigationDirection(DirectionalViewPager.VERTICAL);
							}
							else if(collectionObj.get("mode").toString().equalsIgnoreCase("horizontal")){
								dGallery.setFrontGalleryNavigationDirection(DirectionalViewPager.HORIZONTAL);
							}
						}
						else{
							dGallery.setFrontGalleryNavigationDirection(DirectionalViewPager.HORIZONTAL);
						}
					}else{
						if(collectionObj.has("mode")){
							if(collectionObj.get("mode").toString().equalsIgnoreCase("vertical")){
								dGallery.setNavigationDirection(DirectionalViewPager.VERTICAL);
							}
							else if(collectionObj.get("mode").toString().equalsIgnoreCase("horizontal")){
								dGallery.setNavigationDirection(DirectionalViewPager.HORIZONTAL);
							}
						}
						else{
							dGallery.setNavigationDirection(DirectionalViewPager.HORIZONTAL);
						}
					}
					
					
					// Only navigation whose first button string contains "previous" sizes the
					// front gallery's buttons.
					if(navigationObj != null && navigationObj.has("buttons") && new JSONArray(navigationObj.get("buttons").toString()).length() > 0 && new JSONArray(navigationObj.get("buttons").toString()).get(0).toString().contains("previous")){
						try {
							Logger.log("Current Class : " + mContext.getClass());
							// Non-FreeScroll hosts take their size from the bundle's dialog
							// dimensions, and only when "screenType" is present. FreeScroll hosts
							// use the grandparent GestureImageView's image size.
							if(!(mContext.getClass().toString().contains("FreeScroll"))){
								Bundle bundle = ((SplitGalleryActivity)mContext).bundle;
								if(bundle != null && bundle.getString("screenType") != null){
									int[] screenSize = ViewManager.getDialogScreen(mContext, bundle.getInt("screenWidth"), bundle.getInt("screenHeight"));
									dGallery.setFrontGalleryNaviagtionButton(collectionObj.get("mode").toString(),screenSize[0],screenSize[1]);
								}
							}else{
								GestureImageView parent = ((GestureImageView)dGallery.getParent().getParent());
								dGallery.setFrontGalleryNaviagtionButton(collectionObj.get("mode").toString(),parent.getImageWidth(),parent.getImageHeight());
							}
						} catch (Exception e) {
							Logger.error("Error in Setting splitgallery ",e);
						}
						
					}
					
					// Anything other than "vertical" becomes "horizontal"; with several
					// collections the last one's mode is what remains.
					dGallery.setGallerySwipeMode(collectionObj.get("mode").toString().equalsIgnoreCase("vertical") ? "vertical" : "horizontal");
				}
				setGallerySettings(dGallery);
			}else{
				setGallerySettings(dGallery);	
			}
		} catch (Exception e) {
			Logger.error("Error on GalleryAdapter initiateSettings" + e.getMessage());
		}
	}
	
	/**
	 * Applies carousel, direction, buttons, gestures, indicators and orientation in sequence.
	 * Later steps may override earlier ones, and the first exception stops the rest.
	 */
	public void setGallerySettings(DGallery dGallery){
		
		/**
		 * Set Gallery Settings
		 */
		try {
		//Set Gallery image transition
			if(sObject.has("initial_transition")){
				if(sObject.get("initial_transition").toString().equalsIgnoreCase("fade_in")){
				}
			}
			
			if(sObject.has("bg_image")){
				if(sObject.get("bg_image").toString().length() > 0){
				}
			}
			
			if(sObject.has("fg_image")){
				if(sObject.get("fg_image").toString().length() > 0){
				}
			}
		
			if(sObject.has("transition") && transitionObj != null && transitionObj.length()>0){
				if(transitionObj.getString("effect").equalsIgnoreCase("fade")){
				}
			}
			
		//Navigation circularity
			if( navigationObj!= null && navigationObj.get("carousel").toString().equalsIgnoreCase("true")){
				
				// Each pager loops only if it already has an adapter, so this must run after the
				// adapters are attached.
				if(dGallery.mPager != null && dGallery.mPager.getAdapter() != null){
					Logger.log("DGallery Adapter count mPager:" + dGallery.mPager.getAdapter().getCount());
					// Allowing the mPager for Carousel
					dGallery.setAsCarouselGallery(true);
				}else{
					
					// Without a pager adapter, disallow mPager for Carousel
					dGallery.setAsCarouselGallery(false);
				}
				if(dGallery.fPager != null && dGallery.fPager.getAdapter() != null){
					Logger.log("DGallery Adapter count fPager:" + dGallery.fPager.getAdapter().getCount());
					// Allowing the fPager for Carousel
					dGallery.setAsCarouselGalleryFront(true);
				}else{
					
					// Without a pager adapter, disallow fPager for Carousel
					dGallery.setAsCarouselGalleryFront(false);
				}
				
				// Looping needs some way to move: with neither gestures nor buttons listed, both
				// pagers are forced non-looping even when carousel is "true".
				if( (!navigationObj.has("gestures") || navigationObj.getJSONArray("gestures").length() <= 0) && (!navigationObj.has("buttons") || navigationObj.getJSONArray("buttons").length() <= 0)){
					dGallery.setAsCarouselGallery(false);
					dGallery.setAsCarouselGalleryFront(false);

				}
				
			}else{
				dGallery.setAsCarouselGallery(false);
				dGallery.setAsCarouselGalleryFront(false);
			}
				
			// Top-level "mode" applies only when there are no collections, since initiateSettings
			// already set directions per collection.
			if(!sObject.has("collections")){
				if(sObject.has("mode")){
				if(sObject.get("mode").toString().equalsIgnoreCase("vertical")){
					dGallery.setNavigationDirection(DirectionalViewPager.VERTICAL);
				}
				else if(sObject.get("mode").toString().equalsIgnoreCase("horizontal")){
					dGallery.setNavigationDirection(DirectionalViewPager.HORIZONTAL);
				}
			}else{
				dGallery.setNavigationDirection(DirectionalViewPager.HORIZONTAL);
				}
			}
			
			//Navigation Buttons
			if(navigationObj != null && navigationObj.has("buttons") && new JSONArray(navigationObj.get("buttons").toString()).length() > 0){
				Logger.log("Gallery Normal : " + new JSONArray(navigationObj.get("buttons").toString()));
				
				// Buttons show only for a single, collection-less gallery whose first button
				// mentions "previous". They replace the page indicator, and smooth scrolling is
				// turned off.
				if(new JSONArray(navigationObj.get("buttons").toString()).get(0).toString().contains("previous") && !sObject.has("collections")){
					dGallery.setNavButtonVisibility(View.VISIBLE);
					dGallery.disableSmoothScroll();
					dGallery.setPageIndicatorVisibility(View.GONE);
				}else{
					dGallery.setNavButtonVisibility(View.GONE);
				}
			}else{
				dGallery.setNavButtonVisibility(View.GONE);
			}
			
			// Without a "gestures" key the pager's swipe setting is left untouched.
			if(navigationObj != null && navigationObj.has("gestures")){
				// Only the first gesture counts. "shake" falls back to swiping with a
				// bottom-aligned page indicator on devices without shake support.
				if(navigationObj.getJSONArray("gestures").length() > 0 && navigationObj.getJSONArray("gestures").get(0).toString().equalsIgnoreCase("shake")){
					if(SystemUtils.isShakeSupported())
					{
						setShakerSettings(dGallery);
					}
					else{
						dGallery.setPagerGesture(true);
						dGallery.setPageIndicatorVisibility(View.VISIBLE);
						dGallery.setPageIndicatorAlignment(RelativeLayout.ALIGN_PARENT_BOTTOM);
					}
				}else if(navigationObj.getJSONArray("gestures").length() > 0 && navigationObj.getJSONArray("gestures").get(0).toString().equalsIgnoreCase("swipe")){
					dGallery.setPagerGesture(true);
				}else{
					dGallery.setPagerGesture(false);
				}
			}
			
			//Thumbnail Images
			if(itemIndicatorObj != null && itemIndicatorObj.length() > 0){
				Logger.log("Item Indicator : " + itemIndicatorObj);
				// A thumbnail strip turns off looping of the main pager even if the carousel step
				// above turned it on.
				if(itemIndicatorObj.has("thumbnail_height")){
					dGallery.setAsCarouselGallery(false);
					Double frameWidth = itemIndicatorObj.getDouble("thumbnail_width");
					Double frameHeight = itemIndicatorObj.getDouble("thumbnail_height");
						int height = 0;
						int width = 0 ;
						try {
							if(!(mContext.getClass().toString().contains("FreeScroll"))){
								Bundle bundle = ((GalleryNormalActivity)mContext).bundle;
								if(bundle != null && bundle.getString("screenType") != null){
									// Thumbnail sizes are percentages: thumbnail_width 20 on an
									// 800-pixel-wide dialog gives 20 * 800 / 100 = 160 pixels.
									int[] screenSize = ViewManager.getDialogScreen(mContext, bundle.getInt("screenWidth"), bundle.getInt("screenHeight"));
									// In a dialog screen (screenType set), width is a percentage
									// of the dialog width while height uses the
									// dialog height.
									width = (int) ((frameWidth * screenSize[0]) / 100.0);
									height = (int) ((frameHeight * screenSize[1]) / 100.0);
									
								}else{
								int[] screenSize = ViewManager.getDialogScreen(mContext, bundle.getInt("screenWidth"), bundle.getInt("screenHeight"));
								width = (int) ((frameWidth *  (screenSize[0])) / 100.0);
								height = (int) ((frameHeight *  (screenSize[1])) / 100.0);
							}
							}else{
								
								GestureImageView parent = ((GestureImageView)dGallery.getParent().getParent());
											
								// The starting scale cancels out, leaving a percentage of the
								// image width plus 1.7 converted to pixels. For example, 25 of a
								// 600-pixel image gives 150 plus that margin.
								width = (int)Math.round((frameWidth *  (parent.getImageWidth() * parent.getStartingScale()))/ (100 * parent.getStartingScale()) + Utils.toPix(1.7f,mContext));
								
								height = (int)Math.round((frameHeight *  (parent.getImageHeight() * parent.getStartingScale()))/ (100 * parent.getStartingScale()));
							}
						// Missing "position", "spacing" or thumbnail keys throw inside this try
						// and are only logged, so indicator styling below still runs.
						dGallery.setThumbPosition(80 , itemIndicatorObj.getString("position"));
						dGallery.setThumbNailImages(width, height, itemIndicatorObj.getInt("spacing"));
						} catch (Exception e) {
							Logger.error("Error in Thumbnail gallery ",e);
						}
					}
			
				//Position and Visibility
				if(itemIndicatorObj.has("style") && itemIndicatorObj.get("style").toString().equalsIgnoreCase("circle")){
					dGallery.setPageIndicatorVisibility(View.VISIBLE);
				}else if(itemIndicatorObj.has("style") && itemIndicatorObj.get("style").toString().equalsIgnoreCase("thumb")){
					dGallery.setPageIndicatorVisibility(View.GONE);
				}
				if(itemIndicatorObj.optString("position").equalsIgnoreCase("top")){
					dGallery.setPageIndicatorAlignment(RelativeLayout.ALIGN_PARENT_TOP);
				}else if(itemIndicatorObj.optString("position").equalsIgnoreCase("bottom")){
					dGallery.setPageIndicatorAlignment(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				// Pads the page indicator by 5 units on all four sides, each converted to pixels.
				dGallery.setPageIndicatiorPadding((int)UIUtils.toPix(5,mContext), (int)Utils.toPix(5.0f, mContext), (int)Utils.toPix(5.0f, mContext), (int)Utils.toPix(5.0f, mContext));
			}
			
			//Supported Orientation
			if(sObject.has("supported_orientation")){
				// Casts the context to Activity, so the requested orientation only takes effect
				// when the gallery runs inside an activity.
				if(sObject.get("supported_orientation").toString().equalsIgnoreCase("Portrait")){
				    ((Activity)mContext).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else if(sObject.get("supported_orientation").toString().equalsIgnoreCase("Landscape")){
					((Activity)mContext).setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				
			}
			
			//Enable Instruction
			if(sObject.has("enable_instruction")){
				if(sObject.get("enable_instruction").toString().equalsIgnoreCase("YES")){
				}
			}
		} catch (Exception e) {
			Logger.error("Error while setting gallery setting", e);
		}
	}
	/**
	 * Switches navigation from swiping to shaking and shows a one-time hint toast built from the
	 * user instruction text.
	 */
	private void setShakerSettings(DGallery dGallery)
	{
		// Swiping is disabled so that shake events are the only way to change pages.
		dGallery.setPagerGesture(false);

		((BaseFragmentActivity)mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		dGallery.setGalleryShakerSettings();	
		
		// Stays null when there is no user_instruction object or it lacks "display_text"; the text
		// view then shows no text.
		String displaytext = null;
		try
		{
			if(userInsturctionObj!=null){
			 displaytext =userInsturctionObj.get("display_text").toString();
			}
		}
		catch (JSONException e)
		{
		}
		
		
		TextView shaketext = new TextView(mContext);
		shaketext.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		shaketext.setText(displaytext);
		shaketext.setTextColor(Color.GRAY);

		ImageView shakeimage = new ImageView(mContext);

		shakeimage.setImageResource(R.drawable.gallery_shaker);

		FrameLayout shakelayout = new FrameLayout(mContext);
		shakelayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shakelayout.addView(shakeimage);
		shakelayout.addView(shaketext);

		// Stores the toast in FreeScrollView's static field, replacing any toast held there
		// before.
		FreeScrollView.shakerToast = new Toast(mContext);
		FreeScrollView.shakerToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		FreeScrollView.shakerToast.setDuration(Toast.LENGTH_SHORT);
		FreeScrollView.shakerToast.setView(shakelayout);
		FreeScrollView.shakerToast.show();
	}

	// Scroller and Thumb View Sub
	private int getStartX() {
		
		if (container != null) {
			if (container.getChildAt(0) != null && container.getChildAt(0) instanceof RPCImageView && ((RPCImageView)container.getChildAt(0)).getDrawable() != null) {
				float cW = container.getWidth();
				float iW = ((RPCImageView)container.getChildAt(0)).getDrawable().getIntrinsicWidth();
				Logger.log("ExGallery : getStartX " + cW + "-" + iW);
				if(container.getContext() instanceof GalleryNormalActivity){
					float r = getScale() * iW;
					cW = (cW - r) / 2;
					Logger.log("ExGallery : getStartX " + cW + "-" + iW);
					return (int)cW;
				}
			}
			return 0;
		}
		return 0;
	}
	
	private float getScale(){
		if (container != null) {
			if (container.getChildAt(0) != null && container.getChildAt(0) instanceof RPCImageView && ((RPCImageView)container.getChildAt(0)).getDrawable() != null) {
				float cW = container.getWidth();
				float iW = ((RPCImageView)container.getChildAt(0)).getDrawable().getIntrinsicWidth();
				
				float cH = container.getHeight();
				float iH = ((RPCImageView)container.getChildAt(0)).getDrawable().getIntrinsicHeight();
				
				float fitScaleHorizontal = cW / iW;
				float fitScaleVertical = cH / iH;
				if( (iW * fitScaleHorizontal <= cW) && (iH * fitScaleHorizontal <= cH)){
					Logger.log("ExGallery getScale : " + fitScaleHorizontal);
					return fitScaleHorizontal;
				}
				Logger.log("ExGallery getScale : " + fitScaleVertical);
				return fitScaleVertical;
			}
			return 1;
		}
		return 1;
	}
	
	private float getWidthPercentage(ViewGroup container, boolean isSplit){
		int divideBy = isSplit ? 50 : 100;
		if(container instanceof GestureImageView){
			GestureImageView parent = ((GestureImageView)container);
			return (parent.getImageWidth() * parent.getStartingScale())/ (parent.getStartingScale() * divideBy);
		}else{
			float cW = container.getWidth();
			if (container != null) {
				if (container.getChildAt(0) != null && container.getChildAt(0) instanceof RPCImageView && ((RPCImageView)container.getChildAt(0)).getDrawable() != null) {
					float iW = ((RPCImageView)container.getChildAt(0)).getDrawable().getIntrinsicWidth();
					
					if(container.getContext() instanceof GalleryNormalActivity){
						cW = getScale() * iW;
					}
				}
			}
			return cW/divideBy;
		}
	}

	
}
