package com.selravik.catalogue.android.RPCAdapter;

import android.graphics.Bitmap;
import android.support.v4.view.InfinitePagerAdapter;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.widget.DynamicAdapter;

import java.util.ArrayList;

/**
 * This adapter return the image to display the THUMB GALLERY view
 * 
 * @see DynamicAdapter Class for more information.
 * 
 */
public class ThumbGalleryAdapter extends DynamicAdapter {

	public ThumbGalleryAdapter(ArrayList<String[]> images) {
		super(images);
	}

	/**
	 * This method is used to return Bitmap image.
	 * 
	 * @param position
	 * @return Bitmap image
	 */
	@Override
	public Bitmap getBitmap(int position) {
		// Unlike SGalleryAdapter.getBitmap, nothing is caught here. Any exception, including one
		// from a position outside mImagePaths, reaches the caller.
		return FileManager.checkAndDownloadImage(
				mImagePaths.get(position)[0],
				mImagePaths.get(position)[1], true).getBitmap();
	}

	@Override
	public void onSeekbarTouchDelegate() {
	}

	/**
	 * Called on load; nothing to do here.
	 */
	@Override
	public void onLoadDelegate() {

	}

	/**
	 * Called on next nav click; nothing to do here.
	 */
	@Override
	public void onNextNavClickDelegate() {

	}

	/**
	 * Called on previous nav click; nothing to do here.
	 */
	@Override
	public void onPrevNavClickDelegate() {
	}

	/**
	 * Called on swipe; nothing to do here.
	 */
	@Override
	public void onSwipeDelegate() {
	}

	/**
	 * Called on page indicator click; nothing to do here.
	 */
	@Override
	public void onPageIndicatorClickDelegate() {
	}

	@Override
	public void setLargeImage(InfinitePagerAdapter adapter, Object obj, int pos) {
		// The large image is handed to the pager adapter for the same position.
		adapter.setImageSrc(obj, pos);
		
	}
}
