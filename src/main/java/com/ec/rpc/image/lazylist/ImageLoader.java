package com.ec.rpc.image.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.widget.Logger;
import com.selravik.catalogue.android.FreeScrollView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazy loading of the open catalogue's page thumbnails into list/grid cells: a memory cache, a
 * small thread pool, and a record of which page each view shows now, so a recycled view never
 * gets an older page's image.
 */
public class ImageLoader {

	private final Context mContext;
	private final LruCache<String, Bitmap> memoryCache;
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		mContext = context;
		int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(kb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	/** Shows the thumbnail of the page at the position: from memory at once, else when loaded. */
	public void DisplayImage(int position, ImageView imageView) {
		int catalogueId = FreeScrollView.pager == null ? 0 : FreeScrollView.pager.catalougeId;
		final String key = catalogueId + "-" + position;
		imageViews.put(imageView, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(null);
			executorService.submit(new PhotoLoader(catalogueId, position, key, imageView));
		}
	}

	private boolean imageViewReused(ImageView imageView, String key) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(key);
	}

	private class PhotoLoader implements Runnable {
		final int catalogueId;
		final int position;
		final String key;
		final ImageView imageView;

		PhotoLoader(int catalogueId, int position, String key, ImageView imageView) {
			this.catalogueId = catalogueId;
			this.position = position;
			this.key = key;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(imageView, key)) return;
			Bitmap bitmap = null;
			try {
				BitmapDrawable drawable = FileManager.getCellThumbImage(catalogueId, position, mContext);
				bitmap = drawable == null ? null : drawable.getBitmap();
			} catch (Throwable e) {
				Logger.error("ImageLoader: thumbnail " + key, e);
			}
			if (bitmap != null) memoryCache.put(key, bitmap);
			final Bitmap result = bitmap;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!imageViewReused(imageView, key) && result != null) {
						imageView.setImageBitmap(result);
					}
				}
			});
		}
	}
}
