/*
 * Loads page thumbnails on a pool of three background threads and sets them on the main thread.
 * DisplayImage records the position each view asked for before queuing the read, and the posted
 * result is applied only if that view still maps to the same position, so a recycled view does not
 * show an earlier page.
 */
package com.ec.rpc.image.lazylist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the thumbnail of a page of the open catalogue in an image view, read off the UI thread;
 * the position is the page's position in FreeScrollView's pager.
 */
public class ImageLoader {

	private final Context mContext;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let views that are no longer referenced elsewhere drop out, and each put replaces
	 * the position a recycled view asked for before.
	 */
	private final Map<ImageView, Integer> mViewPositions =
			Collections.synchronizedMap(new WeakHashMap<ImageView, Integer>());

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void DisplayImage(final int position, final ImageView imageView) {
		if (imageView == null || FreeScrollView.pager == null) {
			return;
		}
		// Read on the calling thread, so a later change of the pager does not affect a read
		// already queued.
		final int catalogueId = FreeScrollView.pager.catalougeId;
		final int cellId = FreeScrollView.pager.getCellId(position);
		mViewPositions.put(imageView, position);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final BitmapDrawable drawable;
				try {
					drawable = FileManager.getCellThumbImage(catalogueId, cellId, mContext);
				} catch (Exception e) {
					Logger.error("ImageLoader: page " + position + " - " + e);
					return;
				}
				if (drawable != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Integer current = mViewPositions.get(imageView);
							if (current != null && current == position) {
								imageView.setImageDrawable(drawable);
							}
						}
					});
				}
			}
		});
	}
}
