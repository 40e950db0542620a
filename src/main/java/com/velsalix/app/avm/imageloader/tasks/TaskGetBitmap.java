/*
 * A background task that loads a URL's bitmap through HttpLoader unless one is already set. If the
 * task was not terminated, it stores the bitmap in the image cache, keyed by URL and cached size,
 * and passes it to an optional handler. run ends by calling finalyTask.
 */
package com.velsalix.app.avm.imageloader.tasks;

import android.graphics.Bitmap;
import android.util.Log;

import com.velsalix.app.avm.imageloader.BitmapKeyCouple;
import com.velsalix.app.avm.imageloader.HttpLoader;
import com.velsalix.app.avm.imageloader.ImageLoader;
import com.velsalix.app.avm.imageloader.Task;
import com.velsalix.app.avm.imageloader.cache.ImageCache;
import com.velsalix.app.avm.imageloader.scaling.SizeImage;

public class TaskGetBitmap extends Task {

	protected final String url;
	protected Bitmap bitmap;
	protected final SizeImage bitmapSize;
	protected final SizeImage cachedBitmapSize;
	private final LoadImageHandler handler;

	/**
	 * Uses the same size both for loading and as the cache key.
	 */
	public TaskGetBitmap(String url, SizeImage bitmapSize) {
		this(url, bitmapSize, bitmapSize);
	}

	public TaskGetBitmap(String url, SizeImage bitmapSize, SizeImage cachedBitmapSize) {
		this(url, bitmapSize, cachedBitmapSize, null);
	}

	public TaskGetBitmap(String url, SizeImage bitmapSize, SizeImage cachedBitmapSize, LoadImageHandler handler) {
		this.url = url;
		this.bitmapSize = bitmapSize;
		this.cachedBitmapSize = cachedBitmapSize;
		this.handler = handler;
	}
	
	protected void loadImage() {
		// The loader is given this task and the cached size rather than the display size.
		bitmap = new HttpLoader(url, cachedBitmapSize, this).executeLoad();
	}
	
	protected void putImage() {
		BitmapKeyCouple ikc = new BitmapKeyCouple(url, cachedBitmapSize, bitmap);
		ImageCache imageCache = getImageCache();
		if (imageCache != null) {
			imageCache.put(ikc);
		}
		if (handler != null) {
			handler.handleLoadImage(ikc);
			Log.i(ImageLoader.class.getName(), "return image");
		}
	}

	@Override
	public void run() {
		// A bitmap already set skips the network load.
		if (bitmap == null) {
			loadImage();
		}

		if (!isTerminate()) {
			putImage();
		}

		finalyTask();
	}

	public interface LoadImageHandler {

		void handleLoadImage(BitmapKeyCouple ikc);

	}

}
