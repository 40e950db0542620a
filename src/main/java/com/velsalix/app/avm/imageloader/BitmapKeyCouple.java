/*
 * Pairs a bitmap with its url key and optional size, giving the cache key and a validity check.
 */
package com.velsalix.app.avm.imageloader;

import android.graphics.Bitmap;

import com.velsalix.app.avm.imageloader.scaling.SizeImage;

public class BitmapKeyCouple {
	/**
	 * url is used as key in the cache
	 */
	private String key;

	private SizeImage sizeImage;

	private Bitmap bitmap;

	public BitmapKeyCouple(String key, SizeImage sizeImage, Bitmap bitmap) {
		this.key = key;
		this.sizeImage = sizeImage;
		this.bitmap = bitmap;
	}

	/**
	 * Appends sizeImage's string form to the key, the same url + viewSize form ImageLoader uses
	 * for its keys.
	 */
	public String getCacheKey() {
		if (sizeImage != null)
			return key+sizeImage;
		else
			return key;
	}

	public String getKey() {
		return key;

	}

	public Bitmap getBitmap() {
		return bitmap;

	}

	/**
	 * A null or empty key, or a null bitmap, makes the pair invalid.
	 */
	public boolean isValid() {
		return key != null && !key.equals("") && bitmap != null;

	}
}
