/*
 * Holds a requested width and height, either of which may be null, and toString joins them into a
 * key such as "200_null".
 */
package com.velsalix.app.avm.imageloader.scaling;

import android.widget.ImageView;

public class SizeImage {
	
	private Integer reqWidth;
	private Integer reqHeight;
	
	public SizeImage(Integer reqWidth, Integer reqHeight) {
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}
	
	/**
	 * Keeps only the larger intrinsic dimension of the current drawable, taking height on a tie.
	 * Without a drawable both stay null, which validateSizeImage rejects.
	 */
	public SizeImage(ImageView image) {
		if (image.getDrawable() == null) {
			return;
		}
		int reqWidth = image.getDrawable().getIntrinsicWidth();
		int reqHeight = image.getDrawable().getIntrinsicHeight();
		if (reqWidth > reqHeight) {
			this.reqWidth = reqWidth;
			this.reqHeight = null;
		} else {
			this.reqHeight = reqHeight;
			this.reqWidth = null;
		}
	}
	
	public Integer getReqWidth() {
		return reqWidth;
	}
	public Integer getReqHeight() {
		return reqHeight;
	}
	
	@Override
	public String toString() {
		return this.reqWidth + "_" + this.reqHeight;
	}
	
}
