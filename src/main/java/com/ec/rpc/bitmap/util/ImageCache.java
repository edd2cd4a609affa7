package com.ec.rpc.bitmap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import com.ec.rpc.widget.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Bitmap cache in two levels: a memory LruCache sized in kilobytes and a disk cache (one file per
 * key under the cache directory, oldest used files removed past the size limit).
 */
public class ImageCache {

	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // KB
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // bytes
	private static final CompressFormat DEFAULT_COMPRESS_FORMAT = CompressFormat.JPEG;
	private static final int DEFAULT_COMPRESS_QUALITY = 70;

	/** One cache per cache directory, shared by everyone asking for that directory. */
	private static final HashMap<String, ImageCache> sInstances = new HashMap<String, ImageCache>();

	private LruCache<String, BitmapDrawable> mMemoryCache;
	private File mDiskCacheDir;
	private boolean mDiskCacheStarting = true;
	private final Object mDiskCacheLock = new Object();
	private ImageCacheParams mCacheParams;

	private ImageCache(ImageCacheParams cacheParams) {
		init(cacheParams);
	}

	/** The cache of the params' directory, created on first use. */
	public static ImageCache getInstance(Context context, ImageCacheParams cacheParams) {
		synchronized (sInstances) {
			String key = cacheParams.diskCacheDir.getAbsolutePath();
			ImageCache cache = sInstances.get(key);
			if (cache == null || cache.mMemoryCache == null) {
				cache = new ImageCache(cacheParams);
				sInstances.put(key, cache);
			}
			return cache;
		}
	}

	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		return getInstance((Context) null, cacheParams);
	}

	private void init(ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;
		if (mCacheParams.memoryCacheEnabled) {
			mMemoryCache = new LruCache<String, BitmapDrawable>(mCacheParams.memCacheSize) {
				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					return getBitmapSize(value) / 1024 == 0 ? 1 : getBitmapSize(value) / 1024;
				}
			};
		}
		if (cacheParams.initDiskCacheOnCreate) {
			initDiskCache();
		}
	}

	/** Opens the disk cache directory; called off the main thread. */
	public void initDiskCache() {
		synchronized (mDiskCacheLock) {
			if (mCacheParams.diskCacheEnabled && mDiskCacheDir == null) {
				File dir = mCacheParams.diskCacheDir;
				if (dir.exists() || dir.mkdirs()) {
					mDiskCacheDir = dir;
				} else {
					Logger.error("ImageCache: cannot create " + dir);
				}
			}
			mDiskCacheStarting = false;
			mDiskCacheLock.notifyAll();
		}
	}

	public void addBitmapToCache(String data, BitmapDrawable value) {
		if (data == null || value == null || value.getBitmap() == null) {
			return;
		}
		if (mMemoryCache != null) {
			mMemoryCache.put(data, value);
		}
		synchronized (mDiskCacheLock) {
			if (mDiskCacheDir != null) {
				File file = new File(mDiskCacheDir, hashKeyForDisk(data));
				if (!file.exists()) {
					OutputStream out = null;
					try {
						out = new FileOutputStream(file);
						value.getBitmap().compress(mCacheParams.compressFormat, mCacheParams.compressQuality, out);
					} catch (IOException e) {
						Logger.error("ImageCache: addBitmapToCache", e);
					} finally {
						try {
							if (out != null) out.close();
						} catch (IOException e) {
						}
					}
					trimDiskCache();
				}
			}
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String data) {
		return mMemoryCache == null ? null : mMemoryCache.get(data);
	}

	/** The bitmap stored on disk under the key, or null; waits while the disk cache is starting. */
	public Bitmap getBitmapFromDiskCache(String data) {
		synchronized (mDiskCacheLock) {
			while (mDiskCacheStarting) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {
				}
			}
			if (mDiskCacheDir != null) {
				File file = new File(mDiskCacheDir, hashKeyForDisk(data));
				if (file.exists()) {
					file.setLastModified(System.currentTimeMillis());
					return BitmapFactory.decodeFile(file.getAbsolutePath());
				}
			}
		}
		return null;
	}

	/** Empties the memory cache and deletes the disk cache's files. */
	public void clearCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
		synchronized (mDiskCacheLock) {
			mDiskCacheStarting = true;
			if (mDiskCacheDir != null) {
				File[] files = mDiskCacheDir.listFiles();
				if (files != null) {
					for (File f : files) f.delete();
				}
				mDiskCacheDir = null;
			}
			initDiskCache();
		}
	}

	/** Files are written as they are added, so there is nothing pending to write. */
	public void flush() {
		synchronized (mDiskCacheLock) {
			if (mDiskCacheDir != null) trimDiskCache();
		}
	}

	public void close() {
		synchronized (mDiskCacheLock) {
			mDiskCacheDir = null;
		}
	}

	private void trimDiskCache() {
		File[] files = mDiskCacheDir.listFiles();
		if (files == null) return;
		long total = 0;
		for (File f : files) total += f.length();
		if (total <= mCacheParams.diskCacheSize) return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= mCacheParams.diskCacheSize) break;
			total -= f.length();
			f.delete();
		}
	}

	/** The parameters of a cache: sizes, the directory under the app's cache folder, the format. */
	public static class ImageCacheParams {
		public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
		public int diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
		public File diskCacheDir;
		public CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
		public int compressQuality = DEFAULT_COMPRESS_QUALITY;
		public boolean memoryCacheEnabled = true;
		public boolean diskCacheEnabled = true;
		public boolean initDiskCacheOnCreate = false;

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = getDiskCacheDir(context, diskCacheDirectoryName);
		}

		/** Sets the memory cache to a share (0.01 to 0.8) of the app's maximum memory. */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
						+ "between 0.01 and 0.8 (inclusive)");
			}
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		File base = context.getExternalCacheDir();
		if (base == null) base = context.getCacheDir();
		return new File(base, uniqueName);
	}

	/** The file name of a key: the hex MD5 of it. */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}

	public static int getBitmapSize(BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();
		return bitmap == null ? 0 : bitmap.getByteCount();
	}
}
