package com.polites.android;

/**
 * Told by a GestureImageView what the user does to its image.
 */
public interface GestureImageViewListener {

	/** A finger went down at x, y (view pixels). */
	public void onTouch(float x, float y);

	/** The image scale changed to scale. */
	public void onScale(float scale);

	/** The image centre moved to x, y (view pixels). */
	public void onPosition(float x, float y);

	/** A double tap zoomed the image in or back out. */
	public void onDoubleTab();

	/** A two-finger pinch changed the zoom. */
	public void onPinch();
}
