package com.ec.rpc.bitmap.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.ec.rpc.controller.DashBoardController;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.widget.Logger;
import com.selravik.catalogue.android.FreeScrollView;

import java.lang.ref.WeakReference;

/**
 * Loads an image into an ImageView in the background, through a memory/disk ImageCache. What an
 * int id names depends on the type: a page thumbnail of the open catalogue (THUMBVIEW, the id is
 * the cell position), a catalogue's dashboard cover (DASHBOARD, the catalogue id) or the dashboard
 * promo banner (PROMO); a String is a file path or URL.
 */
public class ImageFetcher {

	public enum Type {
		THUMBVIEW, DASHBOARD, PROMO
	}

	private static final int FADE_IN_TIME = 200;

	private final Context mContext;
	private final Resources mResources;
	private int mImageWidth;
	private int mImageHeight;
	private Type mType = Type.THUMBVIEW;
	private ImageCache mImageCache;
	private ImageCache.ImageCacheParams mImageCacheParams;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = false;
	private boolean mExitTasksEarly = false;
	protected boolean mPauseWork = false;
	private final Object mPauseWorkLock = new Object();

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		mResources = context.getResources();
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public void setImageType(Type type) {
		mType = type;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	public void addImageCache(Context context, ImageCache.ImageCacheParams cacheParams) {
		mImageCacheParams = cacheParams;
		mImageCache = ImageCache.getInstance(context, cacheParams);
		new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		addImageCache(mContext, cacheParams);
	}

	/** Shows the image of the id in the view: at once from memory, else after a background load. */
	public void loadImage(int data, ImageView imageView) {
		loadImage((Object) Integer.valueOf(data), imageView);
	}

	public void loadImage(Object data, ImageView imageView) {
		if (data == null || imageView == null) {
			return;
		}
		BitmapDrawable value = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(cacheKey(data));
		if (value != null) {
			imageView.setImageDrawable(value);
		} else if (cancelPotentialWork(data, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
			imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
			task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		setPauseWork(false);
	}

	/** While paused (e.g. during a fling), background loads wait before decoding. */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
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

	private String cacheKey(Object data) {
		if (data instanceof Integer && mType == Type.THUMBVIEW && FreeScrollView.pager != null) {
			return mType + "-" + FreeScrollView.pager.catalougeId + "-" + data;
		}
		return mType + "-" + data;
	}

	/** Reads the image the id names for this fetcher's type, scaled down to the requested size. */
	protected Bitmap processBitmap(Object data) {
		BitmapDrawable drawable = null;
		try {
			if (data instanceof Integer) {
				int id = (Integer) data;
				switch (mType) {
				case THUMBVIEW:
					drawable = FreeScrollView.pager == null ? null
							: FileManager.getCellThumbImage(FreeScrollView.pager.catalougeId, id, mContext);
					break;
				case DASHBOARD:
					drawable = FileManager.getCatalogueDashboardImages(id);
					break;
				case PROMO:
					drawable = DashBoardController.downloadPromoImages();
					break;
				}
			} else {
				String path = data.toString();
				drawable = path.startsWith("http") ? FileManager.checkAndDownloadImage(path,
						new java.io.File(mContext.getCacheDir(), "http/" + ImageCache.hashKeyForDisk(path)).getPath())
						: new BitmapDrawable(mResources, BitmapFactory.decodeFile(path));
			}
		} catch (Exception e) {
			Logger.error("ImageFetcher: cannot load " + data, e);
		}
		Bitmap bitmap = drawable == null ? null : drawable.getBitmap();
		return scaleDown(bitmap, mImageWidth, mImageHeight);
	}

	/** The bitmap scaled to fit inside width x height, keeping its proportions; smaller ones stay. */
	static Bitmap scaleDown(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0
				|| (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
			return bitmap;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	private static boolean cancelPotentialWork(Object data, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (task.data == null || !task.data.equals(data)) {
				task.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			}
		}
		return null;
	}

	private void setImageDrawable(ImageView imageView, Drawable drawable) {
		if (mFadeInBitmap) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), drawable });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
		private final Object data;
		private final WeakReference<ImageView> imageViewReference;

		BitmapWorkerTask(Object data, ImageView imageView) {
			this.data = data;
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			String key = cacheKey(data);
			synchronized (mPauseWorkLock) {
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			Bitmap bitmap = null;
			if (mImageCache != null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = mImageCache.getBitmapFromDiskCache(key);
			}
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
				bitmap = processBitmap(data);
			}
			BitmapDrawable drawable = null;
			if (bitmap != null) {
				drawable = new BitmapDrawable(mResources, bitmap);
				if (mImageCache != null) {
					mImageCache.addBitmapToCache(key, drawable);
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable value) {
			if (isCancelled() || mExitTasksEarly) {
				value = null;
			}
			ImageView imageView = getAttachedImageView();
			if (value != null && imageView != null) {
				setImageDrawable(imageView, value);
			}
		}

		@Override
		protected void onCancelled(BitmapDrawable value) {
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}

		private ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			return this == getBitmapWorkerTask(imageView) ? imageView : null;
		}
	}

	/** The loading image, holding the task that will replace it. */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> taskReference;

		AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
			super(res, bitmap);
			taskReference = new WeakReference<BitmapWorkerTask>(task);
		}

		BitmapWorkerTask getBitmapWorkerTask() {
			return taskReference.get();
		}
	}

	private static final int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_INIT_DISK_CACHE = 1;
	private static final int MESSAGE_FLUSH = 2;
	private static final int MESSAGE_CLOSE = 3;

	private class CacheAsyncTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			if (mImageCache == null) {
				return null;
			}
			switch ((Integer) params[0]) {
			case MESSAGE_CLEAR:
				mImageCache.clearCache();
				break;
			case MESSAGE_INIT_DISK_CACHE:
				mImageCache.initDiskCache();
				break;
			case MESSAGE_FLUSH:
				mImageCache.flush();
				break;
			case MESSAGE_CLOSE:
				mImageCache.close();
				mImageCache = null;
				break;
			}
			return null;
		}
	}
}
