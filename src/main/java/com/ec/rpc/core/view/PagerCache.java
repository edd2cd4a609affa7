/*
 * Wraps one process-wide ImageCache that holds rendered catalogue pages. Each page is keyed by
 * orientation and page number. The constructor builds the cache for one catalogue and starts disk
 * setup in the background. Clear, flush and close go through the same background task, each
 * identified by a message code.
 */
package com.ec.rpc.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ec.rpc.bitmap.util.AsyncTask;
import com.ec.rpc.bitmap.util.ImageCache;
import com.selravik.catalogue.android.FreeScrollView;

public class PagerCache {
	/**
	 * [ID] is replaced by the catalogue id, so each catalogue gets its own cache folder; for
	 * example, id 12 gives catpage/12.
	 */
	private static final String IMAGE_CACHE_DIR = "catpage/[ID]";
	private static final int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_INIT_DISK_CACHE = 1;
	private static final int MESSAGE_FLUSH = 2;
	private static final int MESSAGE_CLOSE = 3;
	protected static Resources mResources;
	/**
	 * Static, so every PagerCache instance shares it and each constructor replaces it. Once
	 * closeCacheInternal nulls it, add and get do nothing or return null.
	 */
	private static ImageCache mImageCache;

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public PagerCache(Context ctx, int catalogueId) {
		// mResources is static as well, so the latest constructor's resources back the
		// BitmapDrawables of every instance.
		this.mResources = ctx.getResources();

		// Initialize the Image memory/disk cache
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				ctx, IMAGE_CACHE_DIR.replace("[ID]",
						String.valueOf(catalogueId)));
		cacheParams.setMemCacheSizePercent(0.4f); // Set memory cache to 40% of
													// app memory
		mImageCache = ImageCache.getInstance(ctx, cacheParams);
		// Disk setup runs on a background task, so the disk layer may not be ready when the
		// constructor returns.
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}

	
	public void addToCache(int aPage, Bitmap aBitmap) {
		if (null != mImageCache) {
			mImageCache.addBitmapToCache(getCacheKey(aPage),
					new BitmapDrawable(mResources, aBitmap));
		}
	}

	/**
	 * Reads the disk layer only. Returns null when the cache has been closed or holds no entry for
	 * this key.
	 */
	public Bitmap getFromCache(int aPage) {
		if (null != mImageCache) {
			return mImageCache.getBitmapFromDiskCache(getCacheKey(aPage));
		}
		return null;
	}

	private String getCacheKey(int aPage) {
		// The key depends on the current orientation; for example, orientation 1 and page 5 give
		// "1-5". A page stored in one orientation is therefore not found in the other.
		return String.format("%d-%d", FreeScrollView.getOrientation(), aPage);
	}

	protected void initDiskCacheInternal() {
		if (mImageCache != null) {
			mImageCache.initDiskCache();
		}
	}

	protected void clearCacheInternal() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	protected void flushCacheInternal() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	protected void closeCacheInternal() {
		if (mImageCache != null) {
			mImageCache.close();
			mImageCache = null;
		}
	}

	public void clearCache() {
		new CacheAsyncTask().execute(MESSAGE_CLEAR);
	}

	public void flushCache() {
		new CacheAsyncTask().execute(MESSAGE_FLUSH);
	}

	public void closeCache() {
		new CacheAsyncTask().execute(MESSAGE_CLOSE);
	}

	/**
	 * Runs the one operation named by the Integer code in params[0]. Any code other than the four
	 * message constants does nothing.
	 */
	protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			switch ((Integer) params[0]) {
			case MESSAGE_CLEAR:
				clearCacheInternal();
				break;
			case MESSAGE_INIT_DISK_CACHE:
				initDiskCacheInternal();
				break;
			case MESSAGE_FLUSH:
				flushCacheInternal();
				break;
			case MESSAGE_CLOSE:
				closeCacheInternal();
				break;
			}
			return null;
		}
	}
}
