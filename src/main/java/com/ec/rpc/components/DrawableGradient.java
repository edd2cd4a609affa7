/*
 * A rectangular, top-to-bottom linear gradient with the given colours and corner radii
 * (GradientDrawable takes two values per corner). Its stroke width is strok[0] and its colour
 * strok[1]. Errors during setup are logged, not thrown.
 */
package com.ec.rpc.components;

import android.graphics.drawable.GradientDrawable;

import com.ec.rpc.core.log.Logger;

/**
 * This class is responsible for creating a custom drawables
 */
public class DrawableGradient extends GradientDrawable {

	public DrawableGradient(int[] colors, float[] radiis, int[] strok) {
		super(Orientation.TOP_BOTTOM, colors);
		try {
			setShape(GradientDrawable.RECTANGLE);
			setGradientType(GradientDrawable.LINEAR_GRADIENT);

			setCornerRadii(radiis);
			setStroke(strok[0], strok[1]);
		} catch (Exception e) {
			Logger.error("Error", e);
		}
	}

	// Transparency :: 0 to 100
	public DrawableGradient setTransparency(int TransparentPercentage) {
		// Maps 0 to 100 percent transparency to alpha with integer maths: 40 gives 255 - 10200/100
		// = 153, 0 gives opaque 255 and 100 gives 0.
		setAlpha(255 - ((TransparentPercentage * 255) / 100));
		return this;
	}
}
