/*
 * Loads images into image views on background tasks. loadImage builds a key from the fetcher's
 * Type and the number, and shows an image from the memory cache at once. Otherwise it shows the
 * placeholder and starts a LoadTask, which waits while work is paused, tries the disk cache, then
 * reads and scales the image and stores it. A view takes the result only if that task is still its
 * latest load. Cache upkeep runs on CacheTask, and the disk cache is used only after addImageCache
 * has run.
 */
package com.ec.rpc.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ec.rpc.controller.DashBoardController;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the catalogue's images into image views off the UI thread, through an ImageCache. The
 * number given to loadImage means what the fetcher's Type says: DASHBOARD a catalogue id (its
 * cover), PROMO the dashboard's promo banner, THUMBVIEW a page position of the open catalogue
 * (that page's thumbnail).
 */
public class ImageFetcher {

	public enum Type {
		DASHBOARD, PROMO, THUMBVIEW
	}

	/**
	 * Commands for CacheTask. Any other number (addImageCache passes -1) opens the disk cache
	 * instead.
	 */
	private static final int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_FLUSH = 1;
	private static final int MESSAGE_CLOSE = 2;

	private final Context mContext;
	private final int mImageWidth;
	private final int mImageHeight;
	private Type mType = Type.THUMBVIEW;
	private ImageCache mImageCache;
	/**
	 * 0 means no placeholder, so the view keeps what it shows until the load ends.
	 */
	private int mLoadingImage;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();
	/** The latest load of each view: an older load that ends later leaves the view alone. */
	private final Map<ImageView, LoadTask> mLatest = new WeakHashMap<ImageView, LoadTask>();

	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public void setImageType(Type type) {
		mType = type;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void addImageCache(Context context, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(context, cacheParams);
		// Opening the disk folder touches the file system, so it runs on a background task. Loads
		// started before it finishes find no disk cache and read the image again.
		new CacheTask().execute(-1);
	}

	/** The same, for callers that hold a fragment manager (the cache does not depend on it). */
	public void addImageCache(android.support.v4.app.FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		addImageCache(mContext, cacheParams);
	}

	/** While paused (e.g. a list is flung), loads wait; resuming lets them go on. */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Wakes the tasks blocked in doInBackground's wait loop.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/** When set, loads still running stop without touching their views (the screen is going). */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		// Unpausing wakes waiting tasks, so they see the exit flag and end instead of waiting on.
		setPauseWork(false);
	}

	public void loadImage(int data, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// With THUMBVIEW and 5 the key is "THUMBVIEW-5", so the same number under another Type
		// never shares a cache entry.
		String key = mType + "-" + data;
		BitmapDrawable cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		if (mLoadingImage != 0) {
			imageView.setImageResource(mLoadingImage);
		}
		LoadTask task = new LoadTask(data, key, imageView);
		task.execute();
	}

	/** Reads the image the number stands for (see the class comment), scaled to the fetcher's size. */
	protected BitmapDrawable processBitmap(int data) {
		try {
			switch (mType) {
			case DASHBOARD:
				return FileManager.getCatalogueDashboardImages(data);
			case PROMO:
				return DashBoardController.downloadPromoImages();
			case THUMBVIEW:
			default:
				// With no open catalogue pager there is no thumbnail to read, and the load ends
				// with nothing.
				if (FreeScrollView.pager == null) {
					return null;
				}
				int cellId = FreeScrollView.pager.getCellId(data);
				return FileManager.getCellThumbImage(FreeScrollView.pager.catalougeId, cellId, mContext);
			}
		} catch (Exception e) {
			Logger.error("ImageFetcher: " + mType + " " + data + " - " + e);
			return null;
		}
	}

	private BitmapDrawable scaled(BitmapDrawable drawable) {
		if (drawable == null || drawable.getBitmap() == null || mImageWidth <= 0 || mImageHeight <= 0) {
			return drawable;
		}
		Bitmap bitmap = drawable.getBitmap();
		// Images that already fit the box are returned as they are, never enlarged.
		if (bitmap.getWidth() <= mImageWidth && bitmap.getHeight() <= mImageHeight) {
			return drawable;
		}
		// The smaller ratio keeps the aspect ratio. For example, 800x600 into 200x200 gives
		// min(0.25, 0.333) = 0.25, or 200x150. Math.max(1, ...) keeps each side at least one
		// pixel.
		float scale = Math.min((float) mImageWidth / bitmap.getWidth(), (float) mImageHeight / bitmap.getHeight());
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		return new BitmapDrawable(mContext.getResources(), small);
	}

	public void clearCache() {
		new CacheTask().execute(MESSAGE_CLEAR);
	}

	public void flushCache() {
		new CacheTask().execute(MESSAGE_FLUSH);
	}

	public void closeCache() {
		new CacheTask().execute(MESSAGE_CLOSE);
	}

	private class LoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
		private final int mData;
		private final String mKey;
		private final WeakReference<ImageView> mViewRef;

		LoadTask(int data, String key, ImageView imageView) {
			mData = data;
			mKey = key;
			mViewRef = new WeakReference<ImageView>(imageView);
			// Registered on the thread that calls loadImage, this becomes the view's latest load.
			// An older task for a reused view then finds it is not the latest and skips the view.
			mLatest.put(imageView, this);
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			synchronized (mPauseWorkLock) {
				// The loop checks the flag again after each wake-up, so a task goes on only once
				// work is unpaused.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			if (isCancelled() || mExitTasksEarly) {
				return null;
			}
			BitmapDrawable drawable = null;
			if (mImageCache != null) {
				// getBitmapFromDiskCache tries memory first. A disk hit is not put back into the
				// memory cache, so the next loadImage of that key starts a task again.
				Bitmap onDisk = mImageCache.getBitmapFromDiskCache(mKey);
				if (onDisk != null) {
					drawable = new BitmapDrawable(mContext.getResources(), onDisk);
				}
			}
			if (drawable == null) {
				// The scaled copy is what gets cached, so later hits are already at the fetcher's
				// size.
				drawable = scaled(processBitmap(mData));
				if (drawable != null && mImageCache != null) {
					mImageCache.addBitmapToCache(mKey, drawable);
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable drawable) {
			ImageView imageView = mViewRef.get();
			if (isCancelled() || mExitTasksEarly || imageView == null || drawable == null
					|| mLatest.get(imageView) != this) {
				return;
			}
			imageView.setImageDrawable(drawable);
			if (mFadeInBitmap) {
				// The view starts fully transparent and reaches full opacity in 200 ms.
				imageView.setAlpha(0f);
				imageView.animate().alpha(1f).setDuration(200).start();
			}
		}
	}

	private class CacheTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			if (mImageCache == null) {
				return null;
			}
			// Each CacheTask carries a single command, and a missing cache makes every command do
			// nothing.
			switch (params[0]) {
			case MESSAGE_CLEAR:
				mImageCache.clearCache();
				break;
			case MESSAGE_FLUSH:
				mImageCache.flush();
				break;
			case MESSAGE_CLOSE:
				mImageCache.close();
				break;
			default:
				mImageCache.initDiskCache();
				break;
			}
			return null;
		}
	}
}
