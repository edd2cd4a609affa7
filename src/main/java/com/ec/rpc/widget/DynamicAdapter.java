package com.ec.rpc.widget;

import android.graphics.Bitmap;
import android.support.v4.view.InfinitePagerAdapter;

import java.util.ArrayList;

/**
 * The images of a DGallery's thumbnail strip: each entry is {server path, local path}. The gallery
 * asks it for the bitmap of a position and tells it what the user did.
 */
public abstract class DynamicAdapter {

	protected ArrayList<String[]> mImagePaths;

	public DynamicAdapter(ArrayList<String[]> imagePaths) {
		mImagePaths = imagePaths == null ? new ArrayList<String[]>() : imagePaths;
	}

	public int getCount() {
		return mImagePaths.size();
	}

	public abstract Bitmap getBitmap(int position);

	public abstract void onSeekbarTouchDelegate();

	public abstract void onLoadDelegate();

	public abstract void onNextNavClickDelegate();

	public abstract void onPrevNavClickDelegate();

	public abstract void onSwipeDelegate();

	public abstract void onPageIndicatorClickDelegate();

	/** Hands the large image of a thumbnail to the pager adapter that shows it. */
	public abstract void setLargeImage(InfinitePagerAdapter adapter, Object obj, int pos);
}
