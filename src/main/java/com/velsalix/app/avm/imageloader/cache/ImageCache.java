/*
 * Keeps bitmaps in two tiers: one LRU memory cache shared by the whole process and sized in bytes,
 * and files under the app's cache directory. A lookup tries memory first, then disk, and copies a
 * disk hit into memory. A store writes to each enabled tier and then trims the disk directory,
 * oldest files first. The disk tier stays off until CacheSizeSettings holds a context.
 */
package com.velsalix.app.avm.imageloader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.velsalix.app.avm.imageloader.BitmapKeyCouple;
import com.velsalix.app.avm.imageloader.scaling.SizeImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cache of bitmaps: a memory cache shared by all instances and a disk cache
 * in the application's cache directory. The key of an image is its url, followed
 * by its size when it has one (see {@link BitmapKeyCouple#getCacheKey()}).
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	/**
	 * Null until the first instance with memory caching on creates it.
	 */
	private static LruCache<String, Bitmap> memoryCache;

	private final CacheSettings cacheSettings;
	private final boolean diskCache;
	private final boolean memoryCacheEnabled;
	private File diskCacheDir;

	public ImageCache() {
		this(new CacheSettings(), true, true);
	}

	public ImageCache(boolean diskCache, boolean memoryCache) {
		this(new CacheSettings(), diskCache, memoryCache);
	}

	public ImageCache(CacheSettings cacheSettings, boolean diskCache, boolean memoryCache) {
		// A null settings object falls back to the defaults.
		this.cacheSettings = cacheSettings != null ? cacheSettings : new CacheSettings();
		this.diskCache = diskCache;
		this.memoryCacheEnabled = memoryCache;
		if (memoryCache) {
			initMemoryCache();
		}
	}

	/**
	 * Synchronized on the class, so instances created at the same time build only one cache. The
	 * size is read only on that first call, so a later change to CacheSizeSettings does not resize
	 * it.
	 */
	private static synchronized void initMemoryCache() {
		if (memoryCache != null) {
			return;
		}
		memoryCache = new LruCache<String, Bitmap>(CacheSizeSettings.getMemoryCacheSize()) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counting bytes makes the LRU limit a byte budget, by default one eighth of the
				// maximum heap.
				return Utils.getBitmapSize(bitmap);
			}
		};
	}

	/**
	 * Returns the image from the memory cache; an image found only on disk is
	 * put into the memory cache first.
	 * 
	 * @param url
	 * @param sizeImage
	 *            may be null
	 * @return the bitmap or null
	 */
	public Bitmap getPutMemoryCache(String url, SizeImage sizeImage) {
		// The null bitmap is never stored here; the couple is built only to derive the same key
		// that put uses.
		String key = new BitmapKeyCouple(url, sizeImage, null).getCacheKey();
		Bitmap bitmap = memoryCacheEnabled ? memoryCache.get(key) : null;
		if (bitmap == null && diskCache) {
			bitmap = getFromDisk(key);
			if (bitmap != null && memoryCacheEnabled) {
				memoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	public void put(BitmapKeyCouple ikc) {
		if (!ikc.isValid()) {
			return;
		}
		if (memoryCacheEnabled) {
			memoryCache.put(ikc.getCacheKey(), ikc.getBitmap());
		}
		if (diskCache) {
			putToDisk(ikc.getCacheKey(), ikc.getBitmap());
		}
	}

	public static void clearMemoryCache() {
		LruCache<String, Bitmap> cache = memoryCache;
		if (cache != null) {
			cache.evictAll();
		}
	}

	private synchronized Bitmap getFromDisk(String key) {
		File dir = getDiskCacheDir();
		if (dir == null) {
			return null;
		}
		File file = new File(dir, fileName(key));
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			bitmap = BitmapFactory.decodeStream(in);
			// Marks the file as recently used, so trimDisk, which deletes the oldest modification
			// times first, keeps it longer.
			file.setLastModified(System.currentTimeMillis());
		} catch (Exception e) {
			Log.e(TAG, "getFromDisk " + key, e);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "getFromDisk " + key, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "getFromDisk " + key, e);
				}
			}
		}
		return bitmap;
	}

	private synchronized void putToDisk(String key, Bitmap bitmap) {
		File dir = getDiskCacheDir();
		if (dir == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(new File(dir, fileName(key))));
			bitmap.compress(cacheSettings.getCompressFormat(), cacheSettings.getCompressQuality(), out);
		} catch (Exception e) {
			Log.e(TAG, "putToDisk " + key, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					Log.e(TAG, "putToDisk " + key, e);
				}
			}
		}
		// Trimming runs after every write, so the directory exceeds its limit by at most one file.
		trimDisk(dir);
	}

	/**
	 * Deletes the least recently used files while the cache is over its size.
	 */
	private void trimDisk(File dir) {
		int maxSize = CacheSizeSettings.getDiskCacheSize();
		long total = Utils.getTotalSpace(dir);
		// A limit of zero or less turns trimming off.
		if (maxSize <= 0 || total <= maxSize) {
			return;
		}
		File[] files = dir.listFiles();
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				return Long.compare(lhs.lastModified(), rhs.lastModified());
			}
		});
		// Example: limit 10 MB, total 12 MB, and the two oldest files hold 1.5 MB and 1 MB. Both
		// are deleted, leaving 9.5 MB. A failed delete leaves the total unchanged, and the loop
		// moves on to the next file.
		for (int i = 0; i < files.length && total > maxSize; i++) {
			long length = files[i].length();
			if (files[i].delete()) {
				total -= length;
			}
		}
	}

	private File getDiskCacheDir() {
		if (diskCacheDir != null) {
			return diskCacheDir;
		}
		Context context = CacheSizeSettings.getContext();
		if (context == null) {
			Log.w(TAG, "CacheSizeSettings not initialized, disk cache is off");
			return null;
		}
		File dir = new File(context.getCacheDir(), cacheSettings.getDiskCacheDir());
		// The directory is created once, and the path is kept in diskCacheDir for later calls.
		if (!dir.exists() && !dir.mkdirs()) {
			Log.w(TAG, "cannot create " + dir);
			return null;
		}
		diskCacheDir = dir;
		return diskCacheDir;
	}

	private static String fileName(String key) {
		// The key's hash code as hex names the file, e.g. a hash of -1 gives ffffffff.
		return Integer.toHexString(key.hashCode());
	}
}
