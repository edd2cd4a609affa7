package com.ec.rpc.widget;

import android.graphics.Bitmap;
import android.support.v4.view.InfinitePagerAdapter;

import java.util.ArrayList;

/**
 * The images of a gallery's thumbnail strip (one String[] of {url, local path} each) and the hooks
 * the gallery calls back: load, navigation clicks, swipes, indicator clicks, and the large image
 * to show in the gallery's pager when a thumbnail is chosen.
 */
public abstract class DynamicAdapter {

	protected ArrayList<String[]> mImagePaths;

	public DynamicAdapter(ArrayList<String[]> imagePaths) {
		this.mImagePaths = imagePaths;
	}

	public int getCount() {
		return mImagePaths == null ? 0 : mImagePaths.size();
	}

	public abstract Bitmap getBitmap(int position);

	public abstract void onSeekbarTouchDelegate();

	public abstract void onLoadDelegate();

	public abstract void onNextNavClickDelegate();

	public abstract void onPrevNavClickDelegate();

	public abstract void onSwipeDelegate();

	public abstract void onPageIndicatorClickDelegate();

	public abstract void setLargeImage(InfinitePagerAdapter adapter, Object obj, int pos);
}
