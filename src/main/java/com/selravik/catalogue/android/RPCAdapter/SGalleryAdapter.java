/*
 * Supplies the images for a seamless gallery and handles its events, on top of SeamlessAdapter.
 * Each image entry is a String pair that is passed to FileManager.checkAndDownloadImage. getBitmap
 * loads it on the caller's thread, and setBitmap loads it on a background task. Hotspot overlays
 * are built by a HotspotViewFragment task posted onto the page container, and removing every child
 * after the first clears them. Cue taps, scrubs and the first display are reported to the stats
 * handler with the spread, content and display values, so setExtendedValues should run before any
 * user event or those reports carry empty strings.
 */
package com.selravik.catalogue.android.RPCAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.widget.Logger;
import com.ec.rpc.widget.SeamlessAdapter;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.RPCSupport.HotspotViewFragment;
import com.selravik.catalogue.android.extend.SeamlessExtendActivity;
import com.polites.android.RPCLayout;

import java.util.ArrayList;

/**
 * This adapter return the image to display the SEEMLESS GALLERY view
 * 
 * @see SeamlessAdapter Class for more information.
 * 
 */
public class SGalleryAdapter extends SeamlessAdapter {
	Context mContext = null;

	private String spreadID = "";
	private String contentType = "";
	private String displayType = "";

	HotspotViewFragment hotspotFm;

	public SGalleryAdapter(Context context, ArrayList<String[]> images) {
		super(context, images);
		mContext = context;
	}

	public SGalleryAdapter(Context context, ArrayList<String[]> images,
			String assertHotspot) {
		super(context, images, assertHotspot);
		mContext = context;
		mGallertHotspot = assertHotspot;
		Logger.log("Init -   mGallertHotspot - " + mGallertHotspot);
	}

	/**
	 * This method is used to return Bitmap image.
	 * 
	 * @param position
	 * @return Bitmap image
	 */
	@Override
	public Bitmap getBitmap(int position) {
		// Runs on the caller's thread. Any exception from the lookup or the download is swallowed
		// and null is returned, as it is for an out-of-range position.
		Bitmap image = null;
		try {
			image = FileManager.checkAndDownloadImage(
					mImagePaths.get(position)[0],
					mImagePaths.get(position)[1]).getBitmap();
		} catch (Exception e) {

		}
		return image;
	}

	/**
	 * Calling on SeekBar progress changed
	 */
	@Override
	public void onSeekbarTouchDelegate() {
	}

	/**
	 * Calling on CuePoint click
	 */
	@Override
	public void onCuePointClickDelegate(int position) {
		// The position is zero-based here, so the first cue point is reported as "1".
		ClientSettings.getStatsHandler().trackExtendedStats(
				String.valueOf(position + 1), displayType, "cue_tap", spreadID,
				contentType, "click");
	}

	@Override
	public void onProgressChangedDelegate(int progress, boolean fromUser) {

	}

	/**
	 * This method is used to trigger the event when user scrolls seekbar.
	 */
	@Override
	public void onProgressStopDelegate(int progressNumber) {
		// Unlike cue taps, the number is reported as given, without adding one.
		ClientSettings.getStatsHandler().trackExtendedStats(
				String.valueOf(progressNumber), displayType, "scrub", spreadID,
				contentType, "scrub");
	}

	@Override
	public void onProgressStopDelegate() {

	}

	/**
	 * Update Active Cue Point position text on ActionBar Title
	 */
	@Override
	public void setActiveCuePosition(int position) {
		// The activity title shows a one-based number, so cue position 0 displays as 1. Other
		// contexts only store the value.
		this.activeCuePosition = position;
		if (mContext instanceof SeamlessExtendActivity) {
			((SeamlessExtendActivity) mContext)
					.setActiveCuePosition(position + 1);
		}

	}

	/**
	 * Getter for Active Cue Point position
	 */
	@Override
	public int getActiveCuePosition() {
		return activeCuePosition;
	}

	/**
	 * Set image to imageview when user scrolls seekbar
	 */
	@Override
	public void setBitmap(ImageView iView, int position) {
		// Each call starts a new task and none is cancelled, so during rapid scrubbing the last
		// task to finish sets the image.
		new BackgroundTask(iView, position).execute();
	}

	/**
	 * Loads one image off the UI thread and delivers it to the given ImageView. The view reference
	 * is held until the task finishes.
	 */
	class BackgroundTask extends AsyncTask<Object, Void, Bitmap> {
		ImageView v = null;
		int position;

		public BackgroundTask(ImageView iView, int pos) {
			this.v = iView;
			this.position = pos;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap b = null;
			try {
				// Same lookup as getBitmap but with the extra true flag. Any failure yields null.
				b = FileManager.checkAndDownloadImage(
						mImagePaths.get(position)[0],
						mImagePaths.get(position)[1], true).getBitmap();
			} catch (Exception e) {

			}
			return b;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Logger.log("SGalleryAdapter : setImageBitmap on BackgroundTask");
			// Runs on the UI thread. A null result clears the image.
			v.setImageBitmap(result);
		}
	}

	/*
	 * Adding Hotspot views
	 */
	@Override
	public void addHotspotViews(final ViewGroup container, final int position) {
		try {
			Logger.log("SGalleryAdapter : addHotspotViews - " + position);
			// hotspotFm tracks only the most recent task, so only that one can be cancelled here.
			if (hotspotFm != null
					&& hotspotFm.getStatus() == AsyncTask.Status.RUNNING)
				hotspotFm.cancel(true);

			// Creation is posted so it runs on the UI thread after work already queued on the
			// container. The container must be an RPCLayout, and a failure inside run is not
			// caught by the surrounding try because run executes later.
			container.post(new Runnable() {

				@Override
				public void run() {
					// No hotspot task starts when the hotspot value is null or empty.
					if (mGallertHotspot != null && !mGallertHotspot.equals("")) {
						hotspotFm = new HotspotViewFragment(mContext,
								(RPCLayout) container, FreeScrollView.pager.catalougeId,
								mImagePaths.get(position)[0], mGallertHotspot);
						hotspotFm.execute("");
					}

				}
			});
		} catch (Exception e) {
			Logger.error("Error on addHotspotViews : ", e);
		}

	}

	/*
	 * Removing Hotspot views
	 */
	@Override
	public void removeHotspotViews(ViewGroup container) {
		try {
			// The first child is kept and all later ones are removed. With four children,
			// removeViews(1, 3) leaves one.
			if (container.getChildCount() > 1)
				container.removeViews(1, container.getChildCount() - 1);
		} catch (Exception e) {
			Logger.error("Error on removeHotspotViews : ", e);
		}

	}

	/**
	 * Add view tracking information from parent activity
	 */
	public void setExtendedValues(String spreadId, String content_type,
			String display_type) {
		Logger.log("Track Stats gallery " + spreadId + " , " + content_type
				+ " , " + display_type);
		this.spreadID = spreadId;
		this.contentType = content_type;
		this.displayType = display_type;

		// Sends an initial event for item 1 with an empty final field. The action is "cue_tap"
		// when the content type is "seamless_extend" (case ignored), otherwise "scrub".
		ClientSettings.getStatsHandler().trackExtendedStats(
				String.valueOf(1),
				display_type,
				contentType.equalsIgnoreCase("seamless_extend") ? "cue_tap"
						: "scrub", spreadId, content_type, "");
	}

}
