package com.velsalix.app.avm.imageloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.imageloader.cache.CacheSettings;
import com.velsalix.app.avm.imageloader.cache.CacheSizeSettings;
import com.velsalix.app.avm.imageloader.cache.ImageCache;
import com.velsalix.app.avm.imageloader.cache.ImageChangedListener;
import com.velsalix.app.avm.imageloader.cache.Utils;
import com.velsalix.app.avm.imageloader.scaling.SizeImage;
import com.velsalix.app.avm.imageloader.tasks.TaskGetBitmap;
import com.velsalix.app.avm.imageloader.tasks.TaskLoadImage;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews through an image cache and periodically checks
 * whether cached images have changed. Call {@link #clearMemoryCache()} when
 * memory runs low.
 */
public final class ImageLoader implements TaskGetBitmap.LoadImageHandler, ImageChangedListener {

	/**
	 * Tasks queued beyond COUNT_THREAD_LOAD wait for a free thread.
	 */
	private final ExecutorService executor;
	/**
	 * Synchronized list of running tasks; each task removes itself through finallyTask, and
	 * waitLoading blocks until the list is empty.
	 */
	private final List<Task> listTasks;
	private final ImageCache imageCache;

	private static final int COUNT_THREAD_LOAD = 5;
	private TaskGetBitmap.LoadImageHandler loadImageHandler;
	private SharedPreferences timeSchedule;
	private Utils.TaskChangeImage taskChangeImage;
	/**
	 * 43,200,000 ms is 12 hours between change checks of a cached image.
	 */
	private long defaultTimeChecking = 43200000;

	public ImageLoader(CacheSettings cacheSettings, boolean diskCache, boolean memoryCache) {
		executor = Executors.newFixedThreadPool(COUNT_THREAD_LOAD);
		listTasks = Collections.synchronizedList(new LinkedList<Task>());

		this.imageCache = new ImageCache(cacheSettings, diskCache, memoryCache);
	}

	public ImageLoader(boolean diskCache, boolean memoryCache) {
		executor = Executors.newFixedThreadPool(COUNT_THREAD_LOAD);
		listTasks = Collections.synchronizedList(new LinkedList<Task>());

		this.imageCache = new ImageCache(diskCache, memoryCache);
	}

	public ImageLoader() {
		executor = Executors.newFixedThreadPool(COUNT_THREAD_LOAD);
		listTasks = Collections.synchronizedList(new LinkedList<Task>());

		imageCache = new ImageCache();

	}
	
	
	/**
	 * @deprecated use a constructor that creates its own {@link ImageCache}
	 */
	@Deprecated
	public ImageLoader(ImageCache imageCache) {
		executor = Executors.newFixedThreadPool(COUNT_THREAD_LOAD);
		listTasks = Collections.synchronizedList(new LinkedList<Task>());
		this.imageCache = imageCache;
	}

	/**
	 * Initializes the default cache size settings.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		CacheSizeSettings.setDefualtCacheSettings(context);
	}

	/**
	 * Initializes the cache size settings with the given sizes.
	 * 
	 * @param context
	 * @param memoryCacheSize
	 * @param diskCacheSize
	 */
	public static void init(Context context, int memoryCacheSize, int diskCacheSize) {
		CacheSizeSettings.setCacheSizeSettings(context, memoryCacheSize, diskCacheSize);
	}

	/**
	 * The default checking time is 12 hours; to change it, pass the value in
	 * milliseconds.
	 * 
	 * @param milliseconds
	 */
	public void setDefaultTimeChecking(long milliseconds) {
		defaultTimeChecking = milliseconds;
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * The loader must be set before the task is queued, because the task reaches the cache and
	 * finallyTask through it.
	 */
	public void startLoading(Task t) {
		t.setImageLoader(this);
		listTasks.add(t);
		executor.execute(t);
	}

	void finallyTask(Task t) {
		listTasks.remove(t);
		// Waiters are woken only when the last running task finishes.
		if (listTasks.isEmpty())
			synchronized (listTasks) {
				listTasks.notify();
			}

	}

	public void waitLoading() {
		synchronized (listTasks) {
			try {
				// The loop guards against spurious wakeups; an interrupt ends the wait early with
				// tasks still running.
				while (!listTasks.isEmpty())
					listTasks.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the image for url into imageView.
	 * 
	 * @param imageView
	 * @param url
	 */
	public void setImageToImageView(ImageView imageView, String url) {
		setImageToImageView(imageView, null, url, null, null, -1);
	}

	/**
	 * Sets the image for url into imageView, showing progressBar while loading.
	 * 
	 * @param imageView
	 * @param progressBar
	 * @param url
	 */
	public void setImageToImageView(ImageView imageView, View progressBar, String url) {
		setImageToImageView(imageView, progressBar, url, null, null, -1);

	}

	/**
	 * Sets the image for url into imageView, showing progressBar while loading.
	 * 
	 * @param imageView
	 * @param progressBar
	 * @param url
	 * @param viewSize
	 */
	public void setImageToImageView(ImageView imageView, View progressBar, String url, SizeImage viewSize) {
		setImageToImageView(imageView, progressBar, url, viewSize, null, -1);

	}

	/**
	 * Sets the image for url into imageView, showing progressBar while loading.
	 * 
	 * @param imageView
	 * @param progressBar
	 * @param url
	 * @param viewSize
	 * @param loadingResource
	 *            shown when no image is available
	 */
	public void setImageToImageView(ImageView imageView, View progressBar, String url, SizeImage viewSize, int loadingResource) {
		setImageToImageView(imageView, progressBar, url, viewSize, null, loadingResource);

	}

	/**
	 * Sets the image for url into imageView, showing progressBar while loading.
	 * 
	 * @param imageView
	 * @param progressBar
	 * @param url
	 * @param loadingResource
	 *            shown when no image is available
	 */
	public void setImageToImageView(ImageView imageView, View progressBar, String url, int loadingResource) {
		setImageToImageView(imageView, progressBar, url, null, null, loadingResource);

	}

	/**
	 * Sets the image for url into imageView.
	 * 
	 * @param imageView
	 * @param url
	 * @param loadingResource
	 *            shown when no image is available
	 */
	public void setImageToImageView(ImageView imageView, String url, int loadingResource) {
		setImageToImageView(imageView, null, url, null, null, loadingResource);

	}

	/**
	 * Sets the image for url into imageView.
	 * 
	 * @param imageView
	 * @param url
	 * @param viewSize
	 */
	public void setImageToImageView(ImageView imageView, String url, SizeImage viewSize) {
		setImageToImageView(imageView, null, url, viewSize, null, -1);

	}

	/**
	 * Sets the image for url into imageView.
	 * 
	 * @param imageView
	 * @param url
	 * @param viewSize
	 * @param loadingResource
	 *            shown when no image is available
	 */
	public void setImageToImageView(ImageView imageView, String url, SizeImage viewSize, int loadingResource) {
		setImageToImageView(imageView, null, url, viewSize, null, loadingResource);

	}

	/**
	 * Sets the image for url into imageView. A cached image is shown at once
	 * and checked for changes when the checking time has passed; otherwise the
	 * image is loaded if the device is online.
	 * 
	 * @param imageView
	 * @param progressBar
	 * @param url
	 * @param viewSize
	 *            destination image size, may be null
	 * @param cachedSize
	 *            destination cached image size, may be null
	 * @param noImageResId
	 *            resource shown when no image is available
	 */
	public void setImageToImageView(final ImageView imageView, View progressBar, final String url, final SizeImage viewSize,
			final SizeImage cachedSize, final Integer noImageResId) {

		// With no url, the progress bar is hidden and the no-image resource is shown if given.
		if (url == null) {

			Utils.hideProgressBar(progressBar, imageView);
			if (noImageResId != null)
				imageView.setImageResource(noImageResId);

		} else {

			Utils.showProgressBar(progressBar, imageView);
			// The tag records which url the view was last asked to show.
			imageView.setTag(url);

			Bitmap bitmap = imageCache.getPutMemoryCache(url, viewSize);

			if (bitmap != null) {

				imageView.setImageBitmap(bitmap);

				timeSchedule = CacheSizeSettings.getContext().getSharedPreferences(ImageLoader.class.getName(), Context.MODE_PRIVATE);
				// Same key form as BitmapKeyCouple.getCacheKey, so times saved after a load are
				// found here.
				String imageKey = viewSize == null ? url : url + viewSize;
				String time = timeSchedule.getString(imageKey, ""); 
				
				// A check runs when no time was saved or the saved one is older than
				// defaultTimeChecking; e.g. saved at 1,000 ms and now 43,201,001 ms gives a gap of
				// 43,200,001, which exceeds 43,200,000.
				if (time.equals("") || Calendar.getInstance().getTimeInMillis() - Long.valueOf(time) > defaultTimeChecking) {
					taskChangeImage = new Utils.TaskChangeImage(url, viewSize, ImageLoader.this);
					taskChangeImage.execute(new Void[0]);
				}

				Utils.hideProgressBar(progressBar, imageView);

			} else {

				// With no cached bitmap and no network, the no-image resource is shown and nothing
				// is queued.
				if (!AVMApplication.getInstance().isOnline()) {
					Utils.hideProgressBar(progressBar, imageView);

					if (noImageResId != null)
						imageView.setImageResource(noImageResId);
				} else {
					startLoading(new TaskLoadImage(progressBar, imageView, url, viewSize, cachedSize, noImageResId, this));
				}
			}
		}
	}

	/**
	 * Stores the current time in milliseconds as a string under cacheKey; needReload and
	 * setImageToImageView parse it back with Long.valueOf.
	 */
	private void saveCachedImage(String cacheKey) {
		timeSchedule = CacheSizeSettings.getContext().getSharedPreferences(ImageLoader.class.getName(), Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = timeSchedule.edit();
		edit.putString(cacheKey, String.valueOf(Calendar.getInstance().getTimeInMillis()));
		edit.commit();
	}

	private boolean needReload(String cacheKey, long modifyTime) {
		timeSchedule = CacheSizeSettings.getContext().getSharedPreferences(ImageLoader.class.getName(), Context.MODE_PRIVATE);

		String time = timeSchedule.getString(cacheKey, "");
		Date timeCached = !time.equals("") ? new Date(Long.valueOf(time)) : null;
		Date timeModified = new Date(modifyTime);

		// Reload when no time was saved, the image changed after it was cached, or the modify time
		// is 0. timeCached is read only when a time exists, because the first test short-circuits.
		return time.equals("") || timeCached.before(timeModified) || modifyTime == 0;
	}

	public void setLoadImageHandler(TaskGetBitmap.LoadImageHandler loadImageHandler) {
		this.loadImageHandler = loadImageHandler;
	}

	@Override
	public void handleLoadImage(BitmapKeyCouple bitmapKeyCouple) {
		// The time is saved before the outside handler runs, so the next check interval starts
		// from this load.
		saveCachedImage(bitmapKeyCouple.getCacheKey());
		if (loadImageHandler != null)
			loadImageHandler.handleLoadImage(bitmapKeyCouple);
	}

	@Override
	public void imageChanged(String url, SizeImage viewSize, long modifyTime) {
		String cacheKey = viewSize == null ? url : url + viewSize;
		// Reloads through TaskGetBitmap with viewSize used for both the view size and the cached
		// size.
		if (needReload(cacheKey, modifyTime))
			startLoading(new TaskGetBitmap(url, viewSize, viewSize, this));
	}

	public void cancelTask(Task task) {
		// Only sets the flag; the task stops at its own checks of isTerminate.
		task.terminate();
	}

	/**
	 * Only the most recently started change check is kept, so earlier ones are not cancelled here.
	 */
	public void cancelTasksChangeImage() {
		if (taskChangeImage != null) {
			taskChangeImage.cancel(true);
			taskChangeImage = null;
		}
	}

	public void cancelAllTasks() {
		cancelTasksChangeImage();
		// Iterating a synchronized list needs its lock held. Terminating only sets each task's
		// flag; tasks stay in the list until they call finallyTask.
		synchronized (listTasks) {
			for (Task t : listTasks)
				t.terminate();
		}
	}

	public static void clearMemoryCache() {
		ImageCache.clearMemoryCache();
	}
}
