/*
 * A per-adapter image cache is kept under the "gallery" directory, with a fifth of memory for its
 * memory part. Adding stores a BitmapDrawable under the image path, while reading asks only the
 * disk cache. Disk setup, clear, flush and close run off the calling thread on CacheAsyncTask,
 * which picks the work by an integer message code. After close the cache reference is null, and
 * every method then does nothing or returns null.
 */
package com.selravik.catalogue.android.RPCSupport;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ec.rpc.bitmap.util.AsyncTask;
import com.ec.rpc.bitmap.util.ImageCache;

/**
 * Memory and disk cache of the gallery images, keyed by the image's local path. Built like the
 * catalogue's PagerCache, but each gallery adapter has its own cache under "gallery".
 */
public class GalleryCache {
	private static final String IMAGE_CACHE_DIR = "gallery";
	/**
	 * These codes must match the cases in doInBackground; any other code does nothing.
	 */
	private static final int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_INIT_DISK_CACHE = 1;
	private static final int MESSAGE_FLUSH = 2;
	private static final int MESSAGE_CLOSE = 3;
	protected Resources mResources;
	private ImageCache mImageCache;

	public GalleryCache(Context ctx) {
		mResources = ctx.getResources();
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(ctx, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.2f);
		mImageCache = ImageCache.getInstance(ctx, cacheParams);
		// The constructor returns before the disk cache is set up.
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}

	public void addToCache(String aPath, Bitmap aBitmap) {
		// A null path or bitmap, or a closed cache, is ignored without error.
		if (null != mImageCache && aPath != null && aBitmap != null) {
			mImageCache.addBitmapToCache(aPath, new BitmapDrawable(mResources, aBitmap));
		}
	}

	public Bitmap getFromCache(String aPath) {
		if (null != mImageCache && aPath != null) {
			return mImageCache.getBitmapFromDiskCache(aPath);
		}
		return null;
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
			// Clearing the reference turns every later call into a no-op.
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

	protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// params[0] must be an Integer message code, or the cast fails.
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
