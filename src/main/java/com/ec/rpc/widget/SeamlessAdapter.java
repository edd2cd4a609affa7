/*
 * Abstract base for adapters that page through a list of image path pairs and pass seek-bar and
 * cue-point events to subclasses. It stores the list and an optional gallery hotspot string; the
 * Context argument is not kept. Subclasses supply bitmap loading, hotspot view attach and removal,
 * and cue position handling.
 */
package com.ec.rpc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public abstract class SeamlessAdapter {

	protected ArrayList<String[]> mImagePaths;
	/**
	 * Stays an empty string when the two-argument constructor is used.
	 */
	protected String mGallertHotspot = "";
	protected int activeCuePosition = 0;

	public SeamlessAdapter(Context context, ArrayList<String[]> imagePaths) {
		this.mImagePaths = imagePaths;

	}

	public SeamlessAdapter(Context context, ArrayList<String[]> imagePaths,
			String galleryHotspot) {
		this.mImagePaths = imagePaths;
		this.mGallertHotspot = galleryHotspot;
	}

	public int getCount() {
		// A null list counts as zero items instead of throwing.
		return mImagePaths == null ? 0 : mImagePaths.size();
	}

	public abstract void onProgressChangedDelegate(int progress,
			boolean fromUser);

	public abstract void onProgressStopDelegate(int progress);

	public abstract void onProgressStopDelegate();

	public abstract void onCuePointClickDelegate(int cue);

	public abstract void onSeekbarTouchDelegate();

	public abstract void setActiveCuePosition(int activeCuePosition);

	public abstract int getActiveCuePosition();

	public abstract void addHotspotViews(ViewGroup rootView, int position);

	public abstract void removeHotspotViews(ViewGroup rootView);

	public abstract void setBitmap(ImageView imageView, int position);

	public abstract Bitmap getBitmap(int pos);

}
