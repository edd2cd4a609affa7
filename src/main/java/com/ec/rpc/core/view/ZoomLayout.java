/*
 * A FrameLayout holding a zoomable GestureImageView for one catalogue page, plus a progress bar
 * the image view uses as its loader. setView starts an ImageLoadTask that fetches the page bitmap
 * in the background, in high or low quality. If no bitmap comes back, the task queues a download
 * job; if one does, it shows the image and may start widget and hotspot tasks for the page's cell.
 * cancelPotentialWork sets mExitTasksEarly, which the task checks at each stage, and cancels
 * running tasks. Called without an argument, it also nulls the views, after which setView does
 * nothing.
 */
package com.ec.rpc.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCSupport.EmbeddedWidgetFragment;
import com.selravik.catalogue.android.RPCSupport.HotspotViewFragment;
import com.jayway.jsonpath.Criteria;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;
import com.polites.android.GestureImageView;
import com.polites.android.GestureImageViewListener;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class ZoomLayout extends FrameLayout {
	protected GestureImageView mImageView;
	protected ProgressBar mProgressBar;
	protected Context mContext;
	/**
	 * Cleared by the first double-tap or pinch and never set back in this class.
	 */
	public boolean canLogZoomStats = true;
	
	/**
	 * Once true, running or retried ImageLoadTasks stop before showing anything, and no new widget
	 * or hotspot tasks start.
	 */
	private boolean mExitTasksEarly=false;

	ImageLoadTask imgLoadTask;
	EmbeddedWidgetFragment widgetFm;
	HotspotViewFragment hotspotFm;
	/**
	 * Static, so one value is shared by every ZoomLayout, and clearObjects on any instance nulls
	 * it.
	 */
	public static String mURL;
	protected FragmentManager childFM;


	/**
	 * Exceptions thrown while drawing are swallowed, so a failing child is skipped for that frame
	 * instead of crashing the app.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try{
			super.dispatchDraw(canvas);
		}catch(Exception ex){}
	}
	
	@Override
	public void draw(Canvas canvas) {
		try{
			super.draw(canvas);
		}catch(Exception ex){}
	}
	
	public ZoomLayout(Context context, FragmentManager _fm) {
		super(context);
		mContext = context;
		childFM = _fm;		
		init();
	}

	/**
	 * This constructor leaves childFM null, and that null is what the widget and hotspot tasks
	 * later receive.
	 */
	public ZoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	protected void init() {
		// Create the image view and add it to the layout
		mImageView = new GestureImageView(mContext);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		mImageView.setLayoutParams(params);
		// Zoom is limited to 0.75x to 3x.
		mImageView.setMinScale(0.75f);
		mImageView.setMaxScale(3.0f);
		mImageView.setDeviceDimension(ViewManager.getScreenWidthMax(),
				ViewManager.getScreenHeightMax());
		addView(mImageView);

		// Stays hidden until onPostExecute receives a usable bitmap.
		mImageView.setVisibility(GONE);

		mImageView.setRecycle(true);
		mImageView.setBackgroundResource(R.drawable.transparent_back);
		// create a progress bar used as the image view's loader
		mProgressBar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleInverse);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;
		params1.setMargins(30, 0, 30, 0);
		mProgressBar.setLayoutParams(params1);
		mProgressBar.setIndeterminate(true);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		param.gravity = Gravity.CENTER;
		this.setLayoutParams(param);
		mImageView.setProgressBar(mProgressBar);
		// The same bar serves as both the page loader and the hotspot loader.
		mImageView.setHotspotProgressBar(mProgressBar);
		
		mImageView.startLoader();

		mImageView
				.setGestureImageViewListener(new GestureImageViewListener() {

					@Override
					public void onScale(float arg0) {

					}

					@Override
					public void onPosition(float arg0, float arg1) {

					}

							@Override
							public void onTouch(float arg0, float arg1) {
							}

							@Override
							public void onDoubleTab() {
								if (canLogZoomStats) {
									canLogZoomStats = false;
								}
							}

							@Override
							public void onPinch() {
								if (canLogZoomStats) {
									canLogZoomStats = false;
								}
							}

				});

	}

	public GestureImageView getImageView() {
		return mImageView;
	}

	/**
	 * Flag indicating early finishing of tasks
	 * 
	 * @param exit
	 */
	public void setExitTasksEarly(boolean exit) {
		Logger.log("ZoomLayout : setExitTasksEarly - "+ exit);
		mExitTasksEarly = exit;
	}
	
	/**
	 * Sets the exit flag first, so tasks stop at their next check, then cancels running tasks and
	 * clears every reference.
	 */
	public void cancelPotentialWork() {
		setExitTasksEarly(true);
		cancelPotentialWork(true);
	}
	
	
	/**
	 * Cancels only tasks in RUNNING state. When canclearobjects is false, the views stay in place
	 * and the image already shown remains.
	 */
	public void cancelPotentialWork(boolean canclearobjects) {

		if (imgLoadTask != null
				&& imgLoadTask.getStatus() == AsyncTask.Status.RUNNING) {

			imgLoadTask.cancel(true);
		}

		if (widgetFm != null
				&& widgetFm.getStatus() == AsyncTask.Status.RUNNING) {
			widgetFm.setExitTasksEarly(true);
			widgetFm.cancel(true);
		}

		if (hotspotFm != null
				&& hotspotFm.getStatus() == AsyncTask.Status.RUNNING) {
			hotspotFm.cancel(true);
		}
		
		if(canclearobjects)
		{
			clearObjects();
		}
		
		Logger.log("Pager : canceled potential work...");
	}

	/**
	 * After this, setView returns at once because mImageView is null, so a cleared layout cannot
	 * load again.
	 */
	public void clearObjects() {
		mURL = null;
		mProgressBar = null;
		mImageView = null;
		hotspotFm = null;
		widgetFm = null;
		imgLoadTask = null;
	}

	public void setView(CatalogueAdapter.PageInfo aInfo) {
		if (mImageView == null) {
			return;
		}
		mImageView.setTag(aInfo);
		// The new task replaces the imgLoadTask reference that cancelPotentialWork uses.
		imgLoadTask = new ImageLoadTask(mImageView, aInfo);

		imgLoadTask.execute();
	}

	@Override
	protected void onDetachedFromWindow() {

		cancelPotentialWork();
		
		super.onDetachedFromWindow();
	}

	public class ImageLoadTask extends AsyncTask<Void, Integer, Bitmap> {
		/**
		 * Held weakly so that a pending task does not keep a discarded view alive.
		 */
		private final WeakReference<GestureImageView> viewReference;
		CatalogueAdapter.PageInfo info;
		int pos = 0;
		CatalogueAdapter.Quality quality = CatalogueAdapter.Quality.HIGH;

		public ImageLoadTask(GestureImageView imgView, CatalogueAdapter.PageInfo aInfo) {
			viewReference = new WeakReference<GestureImageView>(imgView);
			info = aInfo;
			pos = info.position;
			quality = info.imageQuality;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only high-quality loads show the hotspot loader.
			if (CatalogueAdapter.Quality.HIGH == quality) {
				mImageView.startHotspotLoader();
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap retObj = null;
			
			// This check happens once, before decoding. A cancel that arrives during decoding is
			// caught in onPostExecute.
			if (isCancelled() || mExitTasksEarly) {
				return retObj;
			}
			
			try {
				
				if (quality == CatalogueAdapter.Quality.HIGH) {
					retObj = CataloguePager.getLargeImageDrawable(pos);
				} else {
					retObj= CataloguePager
							.getLargeImageDrawable(pos, true);
				}
				
			} catch (Exception e) {
				Logger.error("Error" ,  e);
			} catch (OutOfMemoryError e) {
				System.gc();
				
				try {
					retObj = CataloguePager.getLargeImageDrawable(pos);
				} catch (OutOfMemoryError e2) {
					Logger.log("ZoomLayout : out of memory decoding page " + pos);
					retObj = null;
				}
			}

			// A null result means the page is not available yet, so a download job is queued; for
			// example, page 3 queues IDownloadImageJobItem(3).
			if (retObj == null) {
				SettingsInitializer.jobQueue.addActiveJobItem(new IDownloadImageJobItem(pos));
			}
			return retObj;
		}

		@Override
		protected void onPostExecute(Bitmap aBitmap) {
			final GestureImageView imgView = viewReference.get();
			
			if (imgView == null || isCancelled() || mExitTasksEarly) {
				return;
			}
			
			try {
				// When a low-quality image is missing, a new task for the same page starts. This
				// repeats until a bitmap arrives, the exit flag is set, or cancelPotentialWork
				// cancels the newest task.
				if (aBitmap == null && CatalogueAdapter.Quality.LOW == quality) {
					Runtime.getRuntime().gc();
					System.gc();

					// Low quality image not available yet, retry loading
					imgLoadTask = new ImageLoadTask(imgView, info);
					imgLoadTask.execute();
					return;
				}
				
				if (aBitmap == null || aBitmap.isRecycled() || imgView == null || mExitTasksEarly) {
					return;
				}

				imgView.stopLoader();

				imgView.setImageBitmap(aBitmap);
				imgView.setVisibility(VISIBLE);

				// A low-quality page that is not the current screen only gets its image: its child
				// views are removed and running tasks are cancelled, but the views are kept. For
				// example, page 4 while screen 6 is current stops here.
				if (CatalogueAdapter.Quality.HIGH != quality && pos != getCurrentScreen()) {
					if(imgView!=null)
					{
						imgView.removeAllViews();
					}
					cancelPotentialWork(false);
					widgetFm = null;
					hotspotFm = null;
					return;
				}

				Logger.log("Pager : Loading 24 bit image - " + pos);

				imgView.setZoom(false);

				int actualScreen;
				// orientation 1 is portrait
				if (1 == FreeScrollView.getOrientation()) {
					actualScreen = (int) FreeScrollView.pager
							.getPortraitCellPosition(pos);
				} else {
					actualScreen = pos;
				}
				Logger.log("Gesture Image position " + pos);

				// A widget task starts only if none exists or the last one was cancelled, so
				// reloading the same layout does not start duplicates.
				if ((widgetFm == null || (widgetFm != null && widgetFm.isCancelled()))
						&& !mExitTasksEarly) {
					widgetFm = new EmbeddedWidgetFragment(mContext, childFM,
							imgView, FreeScrollView.id,
							FreeScrollView.pager.getCell(actualScreen).id,
							((pos % 2 == 0) ? true : false), (pos == 0) ? true
									: false);
					widgetFm.execute("");
				}

				// A hotspot task that is still live is not replaced.
				if ((hotspotFm != null && !hotspotFm.isCancelled())
						|| mExitTasksEarly) {
					return;
				}

				hotspotFm = new HotspotViewFragment(mContext, childFM,
						imgView, FreeScrollView.id,
						FreeScrollView.pager.getCell(actualScreen).id,
						((pos % 2 == 0) ? true : false), (pos == 0) ? true
								: false);
				hotspotFm.execute("");
			} catch (OutOfMemoryError om) {
				System.gc();
			} catch (Exception e) {
				Logger.error("Error" ,  e);
			}finally{
				System.gc();
			}
		}

		/**
		 * Falls back to 0 when the lookup throws. For example, when the context is not a
		 * FreeScrollView, the cast fails before the position is read.
		 */
		private int getCurrentScreen() {
			FreeScrollView cat = null;
			int ret = 0;
			try {
				cat = (FreeScrollView) mContext;
				ret = FreeScrollView.mViewPager.getSwitchedScreenPosition();
			} catch (Exception ex) {

			}
			return ret;
		}
	}

	/**
	 * Queued when a page bitmap cannot be produced. It downloads the page's cell only when the
	 * network is up, the pager exists and the context is set, and it ignores any failure.
	 */
	class IDownloadImageJobItem implements Runnable {
		int position;

		public IDownloadImageJobItem(int aPosition) {
			this.position = aPosition;
		}

		@Override
		public void run() {
			try {
				if (SystemUtils.isNetworkConected() && FreeScrollView.pager != null && mContext != null) {
					int actualScreen;
					if (1 == FreeScrollView.getOrientation()) {
						actualScreen = (int) FreeScrollView.pager
								.getPortraitCellPosition(position);
					} else {
						actualScreen = position;
					}
					
					FileManager.immediateDownload(mContext,
							FreeScrollView.pager.catalougeId, actualScreen);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Loads the link hotspots for the page's cell: the entries with that cell_id whose type is
	 * neither extended nor tray. It also tells the image view whether to show second-half
	 * hotspots, which is true for even positions.
	 */
	class SetHotspotJobItem implements Runnable {
		int pos = 0;

		public SetHotspotJobItem(int position) {
			this.pos = position;
		}

		@Override
		public void run() {
			try {
				int actualScreen;
				if (FreeScrollView.pager != null) {
					if (1 == FreeScrollView.getOrientation()) {
						actualScreen = (int) FreeScrollView.pager
								.getPortraitCellPosition(pos);
					} else {
						actualScreen = pos;
					}

					if (FreeScrollView.hotspots != null && FreeScrollView.hotspots.hasLinksForCellId(FreeScrollView.pager.getCell(actualScreen).id )) {

						Filter justLinks = Filter.filter(Criteria.where("cell_id").eq(FreeScrollView.pager.getCell(actualScreen).id).and("type").ne("extended").and("type").ne("tray"));
						// Stores the cell's raw hotspot JSON on the shared hotspots object before
						// the filter is applied to it.
						FreeScrollView.hotspots.hotspotJsonStr = new StringBuilder(FreeScrollView.hotspots.readHotspotJsonByCellId(FreeScrollView.pager.getCell(actualScreen).id));
						if (getImageView() != null) {
							getImageView().setHotspotJSON(new JSONArray(JsonPath.read(FreeScrollView.hotspots.hotspotJsonStr.toString(), "$.all_data[?]", justLinks).toString()));
						}
					}
					if (getImageView() != null) {
						getImageView().setIsShowSecondHalfHotspot((pos % 2 == 0) ? true : false);
					}
				}
			} catch (Exception ex) {
				Logger.error("Error in setHotspot job items : ", ex);
			}
		}
	}
}
