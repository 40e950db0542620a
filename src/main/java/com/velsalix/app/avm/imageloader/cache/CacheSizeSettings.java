package com.velsalix.app.avm.imageloader.cache;

import android.content.Context;

/**
 * Holds the application context and the sizes of the image caches.
 */
public final class CacheSizeSettings {

	/**
	 * 10 * 1024 * 1024 = 10485760 bytes.
	 */
	private static final int DEFAULT_DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private static Context context;
	/**
	 * Used until a setter runs. For example, maxMemory of 256 MB gives 32 MB. ImageCache reads it
	 * once, when the first memory cache is created, so later changes do not resize that cache.
	 */
	private static int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
	/**
	 * Stays 0 until a setter runs, and ImageCache never trims the disk while the size is 0 or
	 * less.
	 */
	private static int diskCacheSize;

	private CacheSizeSettings() {

	}

	/**
	 * Memory cache gets 1/8 of the available memory, disk cache 10 MB.
	 * 
	 * @param context
	 */
	public static void setDefualtCacheSettings(Context context) {
		setCacheSizeSettings(context, (int) (Runtime.getRuntime().maxMemory() / 8), DEFAULT_DISK_CACHE_SIZE);
	}

	/**
	 * @param context
	 * @param memoryCacheSize
	 *            in bytes
	 * @param diskCacheSize
	 *            in bytes
	 */
	public static void setCacheSizeSettings(Context context, int memoryCacheSize, int diskCacheSize) {
		// Keeps the application context where there is one, so this static field does not hold an
		// activity.
		CacheSizeSettings.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		CacheSizeSettings.memoryCacheSize = memoryCacheSize;
		CacheSizeSettings.diskCacheSize = diskCacheSize;
	}

	public static Context getContext() {
		return context;
	}

	public static int getMemoryCacheSize() {
		return memoryCacheSize;
	}

	public static int getDiskCacheSize() {
		return diskCacheSize;
	}
}
