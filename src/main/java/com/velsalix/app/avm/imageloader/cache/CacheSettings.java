/*
 * Immutable value holding the name of the disk cache directory and how bitmaps are compressed into
 * it. The no-argument constructor gives the defaults: a directory named images holding PNG at
 * quality 100.
 */
package com.velsalix.app.avm.imageloader.cache;

import android.graphics.Bitmap.CompressFormat;

/**
 * Settings of the disk cache: the name of its directory and how bitmaps are
 * compressed into it.
 */
public class CacheSettings {

	private static final String DEFAULT_DISK_CACHE_DIR = "images";
	private static final CompressFormat DEFAULT_COMPRESS_FORMAT = CompressFormat.PNG;
	/**
	 * Bitmap.compress takes a quality from 0 to 100; PNG is lossless and ignores it.
	 */
	private static final int DEFAULT_COMPRESS_QUALITY = 100;

	private final String diskCacheDir;
	private final CompressFormat compressFormat;
	private final int compressQuality;

	public CacheSettings() {
		this(DEFAULT_DISK_CACHE_DIR, DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY);
	}

	public CacheSettings(String diskCacheDir, CompressFormat compressFormat, int compressQuality) {
		this.diskCacheDir = diskCacheDir;
		this.compressFormat = compressFormat;
		this.compressQuality = compressQuality;
	}

	public String getDiskCacheDir() {
		return diskCacheDir;
	}

	public CompressFormat getCompressFormat() {
		return compressFormat;
	}

	public int getCompressQuality() {
		return compressQuality;
	}
}
