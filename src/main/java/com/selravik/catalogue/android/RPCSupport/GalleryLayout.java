/*
 * Hosts one gallery image. init nests an RPCLayout root holding an RPCImageView, and setView
 * starts ImageLoadTask, which reads the bitmap from the cache or downloads it off the UI thread,
 * then shows it and posts a HotspotViewFragment task to lay hotspots over it. Every touch is
 * handed straight to root instead of going through normal child dispatch. cancelPotentialWork
 * stops whichever task is running and, by default, nulls the views and tasks, and it also runs
 * when the view leaves the window.
 */
package com.selravik.catalogue.android.RPCSupport;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.RPCImageView;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter;
import com.polites.android.RPCLayout;

import java.lang.ref.WeakReference;

/**
 * Layout hosting a gallery image that is loaded in the background, with its
 * hotspots placed on top once the image is shown.
 */

public class GalleryLayout extends FrameLayout {

	protected FragmentManager childFM;
	protected RPCImageView mImageView;
	protected RPCLayout root;
	/**
	 * Hotspot task created after the image is shown; null until then and after clearObjects.
	 */
	HotspotViewFragment hotspotFm;
	public static String mURL;
	protected Context mContext;
	protected ProgressBar mProgressBar;
	/**
	 * Bitmap cache keyed by local path; null when the XML constructor is used, in which case every
	 * load goes to FileManager.
	 */
	GalleryCache gCache;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returns false if root has already been cleared, because the null dereference is caught.
		boolean val = false;
		try {
			val = root.dispatchTouchEvent(ev);

		} catch (Exception e) {

		}
		return val;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, leaving every event to the dispatch override above.
		return false;
	}

	/**
	 * Used when the layout is created from code.
	 * 
	 * @param context
	 */
	public GalleryLayout(Context context, FragmentManager fm,
			GalleryCache cache) {
		super(context);
		this.mContext = context;
		this.childFM = fm;
		this.gCache = cache;
		init();
	}

	/**
	 * Used when the layout is inflated from XML.
	 * 
	 * @param context
	 * @param attrs
	 */
	public GalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	protected void init() {

		root = new RPCLayout(getContext());
		root.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.setDuplicateParentStateEnabled(true);
		addView(root);

		mImageView = new RPCImageView(getContext());
		mImageView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		root.addView(mImageView);

		/*
		 * Progress bar
		 */

		
		mProgressBar = new ProgressBar(
				mContext, null, android.R.attr.progressBarStyleInverse);
		FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		para.gravity = Gravity.CENTER;
		para.setMargins(30, 0, 30, 0);
		mProgressBar.setLayoutParams(para);
		mProgressBar.setIndeterminate(true);
		
		FrameLayout.LayoutParams param = new  FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		// The layout fills its parent, centred.
		setLayoutParams(param);

	}

	@Override
	protected void onDetachedFromWindow() {
		Logger.log("GalleryLayout : onDetachedFromWindow");
		cancelPotentialWork();
		super.onDetachedFromWindow();
	}

	public RPCImageView getImageView() {
		return this.mImageView;
	}

	public void cancelPotentialWork() {
		cancelPotentialWork(true);
	}

	/**
	 * Only tasks in the RUNNING state get cancel(true); a task still PENDING is left alone.
	 * Passing false keeps views and references, as onPostExecute does when the hotspot task was
	 * cancelled.
	 */
	public void cancelPotentialWork(boolean canClearObjects) {

		if (imgLoadTask != null && imgLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			imgLoadTask.cancel(true);
		}

		if (hotspotFm != null && hotspotFm.getStatus() == AsyncTask.Status.RUNNING) {
			hotspotFm.cancel(true);
		}
		
		if(canClearObjects) 
			clearObjects();

		Logger.log("DGallery : canceled potential work...");

	}

	public void clearObjects() {
		mURL = null;
		mProgressBar = null;
		root = null;
		childFM = null;
		hotspotFm = null;
		imgLoadTask = null;
		// Both the bitmap and the drawable are cleared so the view no longer holds the loaded
		// image.
		if (mImageView != null) {
			mImageView.setImageBitmap(null);
			mImageView.setImageDrawable(null);
		}
		mImageView = null;

		System.gc();
	}

	/*
	 * Image loader and view sequencer
	 */
	ImageLoadTask imgLoadTask;

	/**
	 * Needs root and mImageView, so it must run before clearObjects nulls them. The root's tag
	 * holds the position and the image view's tag holds the info.
	 */
	public void setView(DGalleryAdapter.ImgInfo info) {

		root.setTag(Integer.valueOf(info.position));
		mImageView.setTag(info);

		// Only the latest task is kept, so after a second setView the first task can no longer be
		// cancelled through this field.
		imgLoadTask = new ImageLoadTask(info);
		imgLoadTask.execute();

	}

	public class ImageLoadTask extends AsyncTask<Void, Integer, Bitmap> {

		DGalleryAdapter.ImgInfo info;
		int pos = 0;
		com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter.Quality quality = DGalleryAdapter.Quality.HIGH;
		/**
		 * Weak reference so the task does not keep the image view alive; onPostExecute stops if
		 * the view has been collected.
		 */
		private final WeakReference<RPCImageView> imageViewReference;

		public ImageLoadTask(DGalleryAdapter.ImgInfo info) {
			this.info = info;
			pos = info.position;
			quality = info.quality;
			imageViewReference = new WeakReference<RPCImageView>(mImageView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Void... v) {

			if (isCancelled()) {
				return null;
			}

			Bitmap bitmap = null;

			// Both paths are needed, otherwise the result is null and nothing is shown. The cache
			// is tried first, and only a non-empty local path leads to a download, whose bitmap is
			// then cached.
			if (info.localPath != null && info.urlPath != null) {
				Logger.log("Gallery Image Source Path : " + info.urlPath
						+ "  -  " + info.localPath);
				try {
					if(gCache != null)
						bitmap = gCache.getFromCache(info.localPath);
					if (bitmap == null && info.localPath.length() > 0) {

						if (info.quality == DGalleryAdapter.Quality.LOW) {

							bitmap = FileManager.checkAndDownloadImage(
									info.urlPath, info.localPath, true)
									.getBitmap();

						} else {
							bitmap = FileManager.checkAndDownloadImage(
									info.urlPath, info.localPath, true)
									.getBitmap();
						}

						if(bitmap != null && gCache != null)
							gCache.addToCache(info.localPath, bitmap);
					}
				} catch (Exception e) {
					Logger.log("GalleryLayout : image load failed for " + info.urlPath
							+ " - " + e);
				}

			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap drawable) {

			if (isCancelled()) {
				return;
			}

			try {

				if (DGalleryAdapter.Quality.LOW == quality
						&& (info.localPath != null && info.localPath.length() > 0)
						&& ( drawable == null)) {
					return;
				}

				// A null bitmap shows nothing and starts no hotspot task.
				if (imageViewReference != null && drawable != null) {
					final RPCImageView mImage = imageViewReference.get();

					if (null == mImage) {
						return;
					}

					mImage.setImageBitmap(drawable);
					mImage.setVisibility(View.VISIBLE);

					if (DGalleryAdapter.Quality.HIGH == quality) {
						Logger.log("DGallery : Loading 24 bit image - " + pos);
					}

					// If an earlier hotspot task was cancelled, running work is cancelled without
					// clearing views and no new hotspot task starts.
					if (hotspotFm != null && hotspotFm.isCancelled()) {
						cancelPotentialWork(false);
						hotspotFm = null;
						return;
					}
					
					// Posting defers hotspot creation to root's message queue, after the bitmap is
					// set; no hotspots are created while FreeScrollView.pager is null.
					root.post(new Runnable() {
						
						@Override
						public void run() {
														
							if (FreeScrollView.pager != null ){
								hotspotFm = new HotspotViewFragment(getContext(), root,
										FreeScrollView.pager.catalougeId,
										info.urlPath, info.gallertHotspot);
								hotspotFm.execute("");
							}
						}
					});
				}

			} catch (OutOfMemoryError e) {
				System.gc();
			} catch (Exception e) {

			} finally {
				System.gc();
			}

		}
	}

	/**
	 * Runnable that asks FileManager to download the catalogue page for a position, only while a
	 * network is up and the pager and context exist.
	 */
	class IDownloadImageJobItem implements Runnable {

		int position;

		public IDownloadImageJobItem(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			try {
				if (SystemUtils.isNetworkConected()
						&& FreeScrollView.pager != null
						&& mContext != null ) {

					// Portrait mode maps the position to its cell position
					int cellPosition = Configuration.ORIENTATION_PORTRAIT == FreeScrollView.getOrientation()
							? (int) FreeScrollView.pager
									.getPortraitCellPosition(position)
							: position;

					// The catalogue id comes from the shared pager; any exception is swallowed, so
					// the job ends quietly.
					FileManager.immediateDownload(mContext,
							FreeScrollView.pager.catalougeId, cellPosition);
				}
			} catch (Exception e) {

			}
		}

	}

}
