/*
 * Extends the bitmap task to show its result in an ImageView. After loading on a worker thread,
 * putImage scales the bitmap to the display size, caches it under that size and notifies the
 * handler. It then posts to the main thread, which sets the image or a placeholder only if the
 * view's tag still equals this URL, and hides the progress view.
 */
package com.velsalix.app.avm.imageloader.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velsalix.app.avm.imageloader.BitmapKeyCouple;
import com.velsalix.app.avm.imageloader.ImageLoader;
import com.velsalix.app.avm.imageloader.cache.ImageCache;
import com.velsalix.app.avm.imageloader.scaling.ScaleUtils;
import com.velsalix.app.avm.imageloader.scaling.SizeImage;

public class TaskLoadImage extends TaskGetBitmap {
	
	protected final ImageView imageView;
	protected final SizeImage sizeImage;
	/**
	 * -1 means no placeholder was given, in which case a transparent color is shown.
	 */
	protected int noImageResId = -1;
	/**
	 * Set only by the constructor that takes a handler.
	 */
	protected LoadImageHandler loadImageHandler;
	protected final View progressBar;
	
	public TaskLoadImage(View progressBar, ImageView imageView, String url, SizeImage sizeImage, SizeImage cachedBitmapSize, int noImageResId) {
		super(url, sizeImage, cachedBitmapSize);
		this.progressBar = progressBar;
		this.imageView = imageView;
		this.sizeImage = sizeImage;
		this.noImageResId = noImageResId;
	}
	
	public TaskLoadImage(View progressBar, ImageView imageView, String url, SizeImage sizeImage, SizeImage cachedBitmapSize, int noImageResId, LoadImageHandler handler) {
		super(url, sizeImage, cachedBitmapSize, handler);
		this.progressBar = progressBar;
		this.imageView = imageView;
		this.sizeImage = sizeImage;
		this.noImageResId = noImageResId;
		this.loadImageHandler = handler;
	}
	
	public TaskLoadImage(View progressBar, ImageView imageView, String url, SizeImage sizeImage) {
		// A null cached size is passed to the loader and used in the superclass's cache key.
		this(progressBar, imageView, url, sizeImage, null, -1);
	}
	
	public TaskLoadImage(View progressBar, ImageView imageView, String url, SizeImage sizeImage, SizeImage cachedBitmapSize) {
		this(progressBar, imageView, url, sizeImage, cachedBitmapSize, -1);
	}
	
	public TaskLoadImage(View progressBar, ImageView imageView, String url, SizeImage sizeImage, int noImageResId) {
		this(progressBar, imageView, url, sizeImage, null,
				noImageResId);
	}
	
	@Override
	protected void putImage() {
		if (bitmap != null) {
			// Scaled to bitmapSize, which the constructors set to the same value as sizeImage.
			bitmap  = ScaleUtils.scaleBitmap(bitmap, bitmapSize);
			BitmapKeyCouple ikc = new BitmapKeyCouple(url, sizeImage, bitmap);
			ImageCache imageCache = getImageCache();
			if (imageCache != null) {
				imageCache.put(ikc);
				// Unlike the superclass, the handler is notified only when a cache is available.
				if (loadImageHandler != null) {
					loadImageHandler.handleLoadImage(ikc);
					Log.i(ImageLoader.class.getName(), "return image");
				}
			}
		}
		// Send the bitmap to the ui thread using a handler
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// Termination is checked again when the posted code runs on the main thread.
				if (isTerminate() || imageView == null) {
					return;
				}
				// The view may since have been given another URL as its tag, so a stale result is
				// dropped instead of overwriting it.
				if (imageView.getTag() == null || imageView.getTag().toString().equals("") 
						|| !imageView.getTag().toString().equals(url)) {
					return;
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					// A failed or out-of-memory load shows the placeholder resource.
					imageView.setImageResource(noImageResId == -1 ? android.R.color.transparent : noImageResId);
				}
				if (progressBar != null) {
					
					progressBar.setVisibility(View.GONE);
				}
				imageView.setVisibility(View.VISIBLE);
			}
			
		});
	}
}
