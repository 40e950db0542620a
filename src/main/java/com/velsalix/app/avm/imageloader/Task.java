/*
 * Base for runnable work run by ImageLoader. startLoading attaches the loader, giving the task its
 * cache and completion hook. The atomic flag lets other threads request cancellation, which the
 * running code polls.
 */
package com.velsalix.app.avm.imageloader;

import com.velsalix.app.avm.imageloader.cache.ImageCache;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Task implements Runnable {

	private ImageLoader imageLoader;
	private final AtomicBoolean isTerminate;

	public Task() {
		isTerminate = new AtomicBoolean();
	}

	/**
	 * For internal use
	 * @param imageLoader
	 */
	void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	/**
	 * For internal use
	 */
	protected ImageCache getImageCache() {
		// Works only after startLoading has set imageLoader.
		return imageLoader.getImageCache();
	}

	/**
	 * For internal use
	 */
	protected void finalyTask() {
		// Called when run ends, so ImageLoader drops the task and wakes waitLoading once no tasks
		// remain.
		imageLoader.finallyTask(Task.this);
	}

	public boolean isTerminate() {
		return isTerminate.get();
	}

	public void terminate() {
		isTerminate.set(true);
	}
}
