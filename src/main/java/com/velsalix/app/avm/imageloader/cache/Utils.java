/*
 * Static helpers for a bitmap cache. They measure a bitmap's byte size, check whether external
 * storage is removable, find the external cache directory, sum a directory's size and read free
 * space, calling newer platform methods by reflection and falling back to older APIs when those
 * are missing or return nothing. They also swap visibility between a progress view and a content
 * view. A nested AsyncTask sends a HEAD request for a URL and passes its Last-Modified time to a
 * listener on the UI thread.
 */
package com.velsalix.app.avm.imageloader.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import com.velsalix.app.avm.imageloader.scaling.SizeImage;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class containing some static utility methods.
 */
public class Utils {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private Utils() {
		
	}
	
    /**
     * Returns the size of the given bitmap in bytes.
     */
    @SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {
    	// On newer SDKs getByteCount is called by reflection; a zero result or any exception falls
    	// through to the row-based calculation below.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			int bitmapSize = 0;
			Class<?> bitmapClazz = bitmap.getClass();
			try {
				Method mthMethod = bitmapClazz.getMethod("getByteCount");
				bitmapSize = (Integer) mthMethod.invoke(bitmap);
				if (bitmapSize != 0) {
					return bitmapSize;
				}
			} catch (Exception e) {
				Log.w("Cache", "getByteCount NOT FOUND");
			}
		}
        // Fallback size is bytes per row times rows, e.g. a 100-row bitmap with 400 bytes per row
        // gives 40000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
    
	/**
	 * Returns true if external storage is removable.
	 * 
	 * @return True if external storage is removable.
	 */
	@SuppressLint("NewApi")
	public static boolean isExternalStorageRemovable() {
		// Older SDKs, and any reflection failure, report storage as removable (true).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				Method mthMethod = Environment.class.getMethod("isExternalStorageRemovable");
				return (Boolean) mthMethod.invoke(Environment.class);
			} catch (Exception e) {
				Log.w("Cache", "isExternalStorageRemovable NOT FOUND");
				return true;
			}
		}
		return true;
	}
    
	/**
	 * Get the external app cache directory.
	 * 
	 * @param context The context to use
	 * @return The external cache dir
	 */
	@SuppressLint("NewApi")
	public static File getExternalCacheDir(Context context) {
        // On Froyo and later the context's own getExternalCacheDir is tried by reflection; a null
        // result or an exception falls back to building the path by hand.
        if (hasExternalCacheDir()) {
			File file = null;
			Class<? extends Context> contextClazz = context.getClass();
			try {
				Method mthMethod = contextClazz.getMethod("getExternalCacheDir");
				file = (File) mthMethod.invoke(context);
				if (file != null) {
					return file;
				}
			} catch (Exception e) {
				Log.w("Cache", "getExternalCacheDir NOT FOUND");
			}
		}
        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        // For package "a.b" this yields <external storage root>/Android/data/a.b/cache/.
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }
    
    /**
     * Sums the lengths of regular files under cacheDir, recursing into every entry that is not a
     * regular file.
     */
    public static long getTotalSpace(File cacheDir) { 
		long totalSize = 0;
		File[] files = cacheDir.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				totalSize += file.length();
			} else {
				totalSize += getTotalSpace(file);;
			}
		}

		return totalSize;
	}
    
    /**
     * Check how much usable space is available at a given path.
     * 
     * @param path The path to check
     * @return The space available in bytes
     */
    @SuppressLint("NewApi")
	public static long getUsableSpace(File path) {
    	// A zero result from reflection, or an exception, falls back to StatFs.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			long usableSpace = 0;
			Class<?> fileClazz = path.getClass();
			try {
				Method mthMethod = fileClazz.getMethod("getUsableSpace");
				usableSpace = (Long)mthMethod.invoke(path);
				if (usableSpace != 0) {
					return usableSpace;
				}
			} catch (Exception e) {
				Log.w("Cache", "getUsableSpace NOT FOUND");
			}
		}
        final StatFs stats = new StatFs(path.getPath());
        // The cast to long comes before the multiply, so 4096 * 1000000 = 4096000000 does not wrap
        // around the int range.
        return (long) stats.getBlockSize() * stats.getAvailableBlocks();
    }
    
    /**
     * Check if OS version has built-in external cache dir method.
     * 
     * @return True if the external cache dir method is available.
     */
    public static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
    
    /**
     * Acts only when the progress view is currently VISIBLE; returns whether any visibility was
     * changed.
     */
    public static boolean hideProgressBar(View progressBar, View viewContent) {
		if (progressBar == null || viewContent == null || !isVisible(progressBar)) {
			return false;
		}
		progressBar.setVisibility(View.GONE);
		viewContent.setVisibility(View.VISIBLE);
		return true;
	}
	
	/**
	 * Content is set INVISIBLE rather than GONE, so it keeps its layout space while the progress
	 * view shows.
	 */
	public static boolean showProgressBar(View progressBar, View viewContent) {
		if (progressBar == null || viewContent == null || isVisible(progressBar)) {
			return false;
		}
		viewContent.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		return true;
	}
	
	public static boolean isVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
	
	public final static class TaskChangeImage extends AsyncTask<Void, Void, Long> {
		
		private ImageChangedListener imageChangedListener;
		private String url;
		private SizeImage sizeImage;
		
		public TaskChangeImage(String url, SizeImage sizeImage, ImageChangedListener imageChangedListener) {
			this.url = url;
			this.imageChangedListener = imageChangedListener;
			this.sizeImage = sizeImage;
		}
		
		@Override
		protected Long doInBackground(Void... arg0) {
			try {
				HttpURLConnection con =
				        (HttpURLConnection) new URL(url).openConnection();
				// HEAD fetches only headers. With redirects not followed, a redirect response's
				// own headers are read.
				con.setInstanceFollowRedirects(false);
				con.setRequestMethod("HEAD");
				// getLastModified gives 0 when the response carries no Last-Modified header.
				return con.getLastModified();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure also yields 0, so the listener sees it the same as a missing header.
			return 0l;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (imageChangedListener == null) {
				return;
			}
			// Locking the listener serialises this call with any other code that synchronises on
			// the same listener object.
			synchronized (imageChangedListener) {				
				imageChangedListener.imageChanged(url, sizeImage, result);
			}
		}
		
	}
	
}
