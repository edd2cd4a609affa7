package com.ec.rpc.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.ec.rpc.core.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A memory cache (a share of the app's memory) in front of a disk cache (PNG files in a folder
 * of the app's cache directory), both keyed by a string. One instance per cache folder.
 */
public class ImageCache {

	private static final Map<String, ImageCache> sInstances = new HashMap<String, ImageCache>();

	private final ImageCacheParams mParams;
	private LruCache<String, BitmapDrawable> mMemoryCache;
	private File mDiskCacheDir;
	private final Object mDiskCacheLock = new Object();

	/** Where and how big: the folder name under the cache directory and the memory share. */
	public static class ImageCacheParams {
		public final File diskCacheDir;
		public int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		/** The memory cache gets this share (0.01 to 0.8) of the app's maximum memory. */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private ImageCache(ImageCacheParams params) {
		mParams = params;
		mMemoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				Bitmap bitmap = value.getBitmap();
				int size = bitmap == null ? 0 : bitmap.getByteCount() / 1024;
				return size == 0 ? 1 : size;
			}
		};
	}

	/** The cache of the params' folder, made on first use and shared afterwards. */
	public static ImageCache getInstance(Context context, ImageCacheParams params) {
		synchronized (sInstances) {
			String key = params.diskCacheDir.getAbsolutePath();
			ImageCache cache = sInstances.get(key);
			if (cache == null) {
				cache = new ImageCache(params);
				sInstances.put(key, cache);
			}
			return cache;
		}
	}

	/** Opens the disk cache folder (runs on a background task). */
	public void initDiskCache() {
		synchronized (mDiskCacheLock) {
			File dir = mParams.diskCacheDir;
			if (!dir.exists() && !dir.mkdirs()) {
				Logger.error("ImageCache: cannot create " + dir);
				return;
			}
			mDiskCacheDir = dir;
		}
	}

	public void addBitmapToCache(String data, BitmapDrawable value) {
		if (data == null || value == null) {
			return;
		}
		if (mMemoryCache != null) {
			mMemoryCache.put(data, value);
		}
		synchronized (mDiskCacheLock) {
			if (mDiskCacheDir == null || value.getBitmap() == null) {
				return;
			}
			File file = diskFile(data);
			if (file.exists()) {
				return;
			}
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				Logger.error("ImageCache: addBitmapToCache - " + e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String data) {
		return mMemoryCache == null || data == null ? null : mMemoryCache.get(data);
	}

	/** The image of a key: from memory if there, else decoded from its disk file, else null. */
	public Bitmap getBitmapFromDiskCache(String data) {
		BitmapDrawable inMemory = getBitmapFromMemCache(data);
		if (inMemory != null && inMemory.getBitmap() != null) {
			return inMemory.getBitmap();
		}
		synchronized (mDiskCacheLock) {
			if (mDiskCacheDir == null || data == null) {
				return null;
			}
			File file = diskFile(data);
			return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		}
	}

	/** Empties memory and disk. */
	public void clearCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
		synchronized (mDiskCacheLock) {
			File[] files = mParams.diskCacheDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/** Files are written when added, so there is nothing left to write out. */
	public void flush() {
	}

	/** Closes the disk cache; until initDiskCache runs again only memory is used. */
	public void close() {
		synchronized (mDiskCacheLock) {
			mDiskCacheDir = null;
		}
	}

	private File diskFile(String key) {
		return new File(mDiskCacheDir, hashKey(key) + ".png");
	}

	private static String hashKey(String key) {
		try {
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
