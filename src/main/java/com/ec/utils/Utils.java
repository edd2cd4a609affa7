/*
 * Static helpers that size and align views and read screen dimensions. Screen sizes are kept in
 * static fields, so a value cached once is shared by every caller for the life of the process.
 */
package com.ec.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class Utils {
	
	public static int screenWidth = 0;

	public static int screenHeight = 0;
	public static int screenWidthMax = 0;
	public static int screenHeightMax = 0;
	

	/*
	 * This method will allow to set the alignment of the cuepoint.
	 * It will take the cue point's name as string and the view.
	 */
	public static void setCueAlignment(String cueName, View mImageView){
		
		int align = 0;
		
		// Substring checks run in the order left, right, center, so a name containing both left
		// and center aligns left. The view gets fresh wrap_content params carrying that single
		// rule.
		if(cueName.contains("left")){
			align = RelativeLayout.ALIGN_PARENT_LEFT;
		}else if(cueName.contains("right")){
			align = RelativeLayout.ALIGN_PARENT_RIGHT;
		}else if(cueName.contains("center")){
			align = RelativeLayout.CENTER_IN_PARENT;
		}
		
		RelativeLayout.LayoutParams flParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		flParams.addRule(align);
		
		mImageView.setLayoutParams(flParams);
	}
	
	
	/**
	 * Setting width for framelayout
	 * 
	 * @param newWidth
	 * @param iv
	 * @param mContext 
	 */
	public static void imageResize(int newWidth, View iv, Context mContext) {
		
		
		// Density is truncated to an int before choosing a pixel height: 3.0 and above gives 16,
		// 1.0 up to 2.x gives 5, and anything below 1.0, such as 0.75 which becomes 0, gives 8.
		int px = (int)(mContext.getResources().getDisplayMetrics()).density;
		int newHeight = px >= 3 ? 16 : px >= 1 ? 5 : 8;

		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(newWidth,
				newHeight);

		iv.setLayoutParams(parms);

	}
	
	public static int getScreenWidthMax(Context cont) {
		// Computed only once: the smaller screen side goes to screenWidthMax and the larger to
		// screenHeightMax, so 1080 by 1920 gives 1080 and 1920.
		if (screenWidthMax == 0) {
			screenWidthMax = (Utils.getScreenWidth(cont) < Utils
					.getScreenHeight(cont)) ? (Utils.getScreenWidth(cont))
					: Utils.getScreenHeight(cont);
			screenHeightMax = (Utils.getScreenWidth(cont) > Utils
					.getScreenHeight(cont)) ? (Utils.getScreenWidth(cont))
					: Utils.getScreenHeight(cont);
		}
		return screenWidthMax;
	}

	/**
	 * The context must be an Activity because of the cast; the width is read fresh on every call.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();

		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {

		// The first height read is cached, so later calls return that value even after the display
		// changes orientation.
		if (Utils.screenHeight == 0) {

			Utils.screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		}

		return Utils.screenHeight;

	}

	/**
	 * Converts dp to pixels using the current density; for example, 10 at density 2.0 gives 20.0.
	 */
	public static float toPix(float size, Context cntx) {

		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, cntx
				.getResources().getDisplayMetrics());

	}
}
