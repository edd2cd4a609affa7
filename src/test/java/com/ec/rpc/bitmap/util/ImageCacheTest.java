package com.ec.rpc.bitmap.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	private static BitmapDrawable image(Context context) {
		// 32 x 32 ARGB = 4 KB
		return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void memoryCacheKeepsRecentAndEvictsOldestPastItsSize() {
		Context context = RuntimeEnvironment.getApplication();
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, "test-mem");
		params.memCacheSize = 8; // KB: room for two images
		params.diskCacheEnabled = false;
		ImageCache cache = ImageCache.getInstance(context, params);
		BitmapDrawable a = image(context), b = image(context), c = image(context);
		cache.addBitmapToCache("a", a);
		cache.addBitmapToCache("b", b);
		assertSame(a, cache.getBitmapFromMemCache("a")); // "a" is now the most recent
		cache.addBitmapToCache("c", c);
		assertSame(a, cache.getBitmapFromMemCache("a"));
		assertNull(cache.getBitmapFromMemCache("b"));
		assertSame(c, cache.getBitmapFromMemCache("c"));
	}

	@Test
	public void diskCacheKeepsImagesUntilCleared() {
		Context context = RuntimeEnvironment.getApplication();
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, "test-disk");
		ImageCache cache = ImageCache.getInstance(context, params);
		cache.initDiskCache();
		cache.addBitmapToCache("1-5", image(context));
		assertNotNull(cache.getBitmapFromDiskCache("1-5"));
		assertNull(cache.getBitmapFromDiskCache("1-6"));
		cache.clearCache();
		assertNull(cache.getBitmapFromMemCache("1-5"));
		assertNull(cache.getBitmapFromDiskCache("1-5"));
	}
}
