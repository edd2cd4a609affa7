/*
 * Builds styled drawable backgrounds and density-scaled sizes and mirrors existing layouts for
 * right-to-left display. gradientBackground maps a corner-style name to a top-to-bottom two-colour
 * DrawableGradient with fixed corner radii, a zero-width stroke and full opacity. The setAsRTLView
 * overloads change a layout in place: for a RelativeLayout they swap each child's left and right
 * alignment rules, and for a LinearLayout they reverse the child order and right-align any text
 * views through setRTLParam.
 */
package com.ec.rpc.core.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.core.log.Logger;

import java.util.ArrayList;

/**
 * Utility class for UI styles
 */


public class UIUtils {

	
	/**
	 * Build a gradient background for the given corner style
	 * 
	 * @param startColorInt
	 *            : starting color
	 * @param endColorInt: end color
	 * @param cornerStyle
	 *            : corners style (leftCorner, rightCorner, no corner,
	 *            round corner, round search or round button corner)
	 * @return the DrawableGradient of background, or null for an unknown style
	 */
	
	public static DrawableGradient gradientBackground(int startColorInt, int endColorInt,
			String cornerStyle) {
		// The style name is compared ignoring case; an unknown name falls through and returns
		// null, so callers must check.
		DrawableGradient backGround = null;

		if (cornerStyle.equalsIgnoreCase("left_corner")) {

			final int[] startEndColor = { startColorInt, endColorInt };
			// setCornerRadii reads four x/y pairs for top-left, top-right, bottom-right and
			// bottom-left, so this rounds the two top corners by 15 pixels and leaves the bottom
			// square.
			final float[] corners = { 15, 15, 15, 15, 0, 0, 0, 0 };
			// A stroke of width 0 and colour 0 draws no visible border.
			final int[] storke = { 0, 0 };
			backGround = new DrawableGradient(startEndColor, corners, storke)
					.setTransparency(0);

		} else if (cornerStyle.equalsIgnoreCase("right_corner")) {

			final int[] startEndColor = { startColorInt,  endColorInt};
			// Rounds the bottom-right and bottom-left corners by 15 pixels and leaves the top
			// square.
			final float[] corners = { 0, 0, 0, 0, 15, 15, 15, 15 };
			final int[] storke = { 0, 0 };

			backGround = new DrawableGradient(startEndColor, corners, storke)
					.setTransparency(0);
		} else if (cornerStyle.equalsIgnoreCase("no_corner")) {

			final int[] startEndColor = { startColorInt,  endColorInt };
			final float[] corners = { 0, 0, 0, 0, 0, 0, 0, 0 };
			final int[] storke = { 0, 0 };

			backGround = new DrawableGradient(startEndColor, corners, storke)
					.setTransparency(0);
		} else if (cornerStyle.equalsIgnoreCase("rounded_corner")) {

			final int[] startEndColor = { startColorInt,  endColorInt };
			final float[] corners = { 15, 15, 15, 15, 15, 15, 15, 15 };
			final int[] storke = { 0, 0 };

			backGround = new DrawableGradient(startEndColor, corners, storke)
					.setTransparency(0);
		} else if (cornerStyle.equalsIgnoreCase("rounded_corner_search")) {

			// This style ignores both colour arguments and always fills solid white.
			final int[] startEndColor = { Color.parseColor("#ffffff"),  Color.parseColor("#ffffff") };
			final float[] corners = { 15, 15, 15, 15, 15, 15, 15, 15 };
			final int[] storke = { 0, 0 };

			backGround = new DrawableGradient(startEndColor, corners, storke)
					.setTransparency(0);
			
		} else if (cornerStyle.equalsIgnoreCase("rounded_corner_button")) {

			final int[] startEndColor = { startColorInt,  endColorInt };
			// Smaller 5-pixel radius on every corner.
			final float[] corners = { 5, 5, 5, 5, 5, 5, 5, 5 };
			final int[] storke = { 0, 0 };

			backGround = new DrawableGradient(startEndColor, corners, storke)
					.setTransparency(0);
		}
		
		return backGround;
	}
	
	
	public static class DrawableGradient extends GradientDrawable {
		public DrawableGradient(final int[] colors,
				final float[] corners, final int[] storke) {
			// The first colour is drawn at the top and the last at the bottom.
			super(Orientation.TOP_BOTTOM, colors);
			// A failure in any configuring step is logged and the drawable is still returned with
			// the steps that did run.
			try {
				setShape(GradientDrawable.RECTANGLE);
				setGradientType(GradientDrawable.LINEAR_GRADIENT);
				setCornerRadii(corners);
				setStroke(storke[0], storke[1]);
			} catch (Exception e) {
				Logger.error("Error", e);
			}
		}

		public DrawableGradient setTransparency(int transparencyPercent) {
			// Maps percent to alpha with integer arithmetic: 0 gives 255 (opaque), 50 gives 255 -
			// 127 = 128, and 100 gives 0.
			setAlpha(255 - transparencyPercent * 255 / 100);
			return this;
		}
	}
	
	/**
	 * For example 16 dp on a screen of density 2.0 gives 32.0 pixels.
	 */
	public static float toPix(int size, Context cntx){
		// The size is read as dp and scaled by screen density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, cntx.getResources().getDisplayMetrics());
	}
		
	public static void setAsRTLView(RelativeLayout l) {
		RelativeLayout rl = l;
		for (int x = 0; x < rl.getChildCount(); x++) {
			View view = rl.getChildAt(x);

			// The cast relies on each child carrying RelativeLayout.LayoutParams, which children
			// of a RelativeLayout do.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();

			if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE) { // rules
																									// :
																									// horizontal
																									// :
																									// -1
																									// or
																									// 0
																									// .
				layoutParams
						.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0); 
				// addRule with one argument sets the rule to TRUE; with 0 it removes it, so the
				// child moves to the opposite parent edge.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
			} else if (layoutParams
					.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
			

			}

			// ALIGN_RIGHT stores the anchor view's id, and that same id is moved to ALIGN_LEFT.
			int alignRightAnchor = layoutParams.getRules()[RelativeLayout.ALIGN_RIGHT];
			if (alignRightAnchor != 0) { // rules
																								// -
																								// edge
																								// alignment
				layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, alignRightAnchor); 
			} 

			// Setting the params again makes the layout apply the changed rules.
			view.setLayoutParams(layoutParams);
		}
	}
	
	public static void setAsRTLView(LinearLayout l) {
	      LinearLayout ll = l;
	      // Children are collected before removeAllViews detaches them, then added back from last
	      // to first, so A, B, C becomes C, B, A.
	      ArrayList<View> views = new ArrayList<View>();
	      int x;
	      for (x = 0; x < ll.getChildCount(); x++) {
	         views.add(ll.getChildAt(x));
	      }
	      ll.removeAllViews();
	      for (x = views.size() - 1; x >= 0; x--) {
	         View v = views.get(x);
	         setRTLParam(v);
	         ll.addView(v);
	      }
	   }
	
	public static void setRTLParam(View v) {
	      // Only TextView instances, including subclasses such as Button, get right gravity; other
	      // views are re-added unchanged.
	      boolean isTV = v instanceof TextView;

	      if (isTV) {
	         ((TextView) v).setGravity(Gravity.RIGHT);
	      }
	   }
	
	
	
}
