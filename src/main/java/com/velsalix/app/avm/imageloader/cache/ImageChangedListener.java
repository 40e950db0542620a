package com.velsalix.app.avm.imageloader.cache;

import com.velsalix.app.avm.imageloader.scaling.SizeImage;

/**
 * Receives the modification time of a cached image, checked on the server.
 */
public interface ImageChangedListener {

	/**
	 * url and sizeImage are the parts of the cache key of the image.
	 */
	void imageChanged(String url, SizeImage sizeImage, long modifyTime);

}
