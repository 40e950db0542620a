/*
 * Downloads an image over HTTP in up to three attempts and decodes the body into a Bitmap, scaling
 * it when cachedBitmapSize is set. executeLoad builds a fresh client for each attempt and closes
 * the stream and the client before retrying. decodeSampledBitmapFromStream does the decoding and
 * scaling. The Task's terminate flag is checked before each attempt and again before decoding, so
 * a cancelled load stops early.
 */
package com.velsalix.app.avm.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.velsalix.app.avm.imageloader.scaling.ScaleUtils;
import com.velsalix.app.avm.imageloader.scaling.SizeImage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;

/**
 * Class that to load a image from a given URL
 */
public class HttpLoader {
	private final String url;
	private final SizeImage cachedBitmapSize;
	private static final int SOCKET_TIMEOUT = 60000;
	private static final int CONNECTION_TIMEOUT = 30000;
	/**
	 * Never reset, so once three attempts are used, a later executeLoad call returns null without
	 * trying.
	 */
	private int countAttempts;
	private static final int NUMBER_ATTEMPTS = 3;
	private static final String HTTP_PREFIX = "http://";
	private final Task task;
	

	public HttpLoader(String url, SizeImage cachedBitmapSize, Task task) {
		this.url = url;
		this.cachedBitmapSize = cachedBitmapSize;
		this.task = task;

	}

	/**
	 * Connects to server and returns image
	 */
	public Bitmap executeLoad() {
		Bitmap bitmap = null;

		if (url == null || url.equals(""))
			return null;

		// Ends after three attempts, a decoded bitmap or termination; a null decode counts as a
		// failed attempt and retries.
		while (countAttempts != NUMBER_ATTEMPTS && bitmap == null && !task.isTerminate()) {

			String tempUrl = url.startsWith(HTTP_PREFIX) || url.startsWith("https://") ? url : HTTP_PREFIX + url;
			Log.i(ImageLoader.class.getName(), "start loading image from: " + tempUrl);

			AndroidHttpClient client = AndroidHttpClient.newInstance("Android:httpClient");

			HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIMEOUT);

			InputStream content = null;
			try {
				// Incremented before the request, so an attempt that throws still counts toward
				// the limit.
				++countAttempts;
				HttpGet getRequest = new HttpGet(tempUrl);
				HttpResponse response = client.execute(getRequest);
				HttpEntity entity = response.getEntity();
				content = entity.getContent();

				// If the task was terminated during the request, the body is not decoded and the
				// loop condition then exits.
				if (!task.isTerminate()) {
					bitmap = decodeSampledBitmapFromStream(content);
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (content != null)
					try {
						content.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				// A new client is made on every attempt, so each one is closed here.
				client.close();
			}
		}

		Log.i(ImageLoader.class.getName(), "end loading image from: " + url);
		return bitmap;
	}

	private Bitmap decodeSampledBitmapFromStream(InputStream content) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(content);
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeStream(bis, null, null);
			if (cachedBitmapSize != null)
				bitmap = ScaleUtils.scaleBitmap(bitmap, cachedBitmapSize);

		} catch (OutOfMemoryError e) {
			// An out-of-memory decode leaves bitmap null, so executeLoad retries.
			e.printStackTrace();
		} finally {
			try {
				// Closing the buffered wrapper also closes the underlying content stream.
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}
}
