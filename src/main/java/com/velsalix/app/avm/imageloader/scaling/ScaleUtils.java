/*
 * Resizes bitmaps to a SizeImage in which width, height or both may be given, working out a
 * missing dimension from the bitmap's aspect ratio. It also computes a decode subsampling factor
 * and decides whether an existing bitmap is large enough for a requested size. Every entry point
 * calls validateSizeImage first, so a size with both dimensions null raises IllegalStateException.
 */
package com.velsalix.app.avm.imageloader.scaling;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ScaleUtils {
	
	/**
	 * Returns the input unchanged when the given dimensions already match. For example, 400x300
	 * with only reqWidth 200 is scaled to 200x150, since 300*200/400 = 150.
	 */
	public static Bitmap scaleBitmap(Bitmap mBitmap, SizeImage sizeImage) {
		if (mBitmap == null || sizeImage == null) {
			return mBitmap;
		}
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		validateSizeImage(sizeImage);
		if (sizeImage.getReqHeight() != null) {
			if (sizeImage.getReqWidth() == null) {
				if (mBitmap.getHeight() == sizeImage.getReqHeight()) {
					return mBitmap;
				}
			} else {
				if (mBitmap.getWidth() == sizeImage.getReqWidth() && mBitmap.getHeight() == sizeImage.getReqHeight()) {
					return mBitmap;
				}
			}
		} else {
			if (mBitmap.getWidth() == sizeImage.getReqWidth()) {
				return mBitmap;
			}
		}
		// A zero-width or zero-height bitmap is returned untouched, which also avoids dividing by
		// zero below.
		if (width != 0 && height != 0) {
			Integer newReqHeight = 0;
			Integer newReqWidth = 0;
			if (sizeImage.getReqHeight() == null) {
				if (sizeImage.getReqWidth() != null) {
					newReqWidth = sizeImage.getReqWidth();
					// Integer division truncates the derived dimension.
					newReqHeight = height * newReqWidth / width;
				}
			} else {
				if (sizeImage.getReqWidth() == null) {
					newReqHeight = sizeImage.getReqHeight();
					newReqWidth = width * newReqHeight / height;
				} else {
					newReqHeight = sizeImage.getReqHeight();
					newReqWidth = sizeImage.getReqWidth();
				}
			}
			// Can be null if createBitmap runs out of memory.
			mBitmap = getResizedBitmap(mBitmap, newReqHeight, newReqWidth);
			return mBitmap;
		}
		return mBitmap;
	}
	
	public static void validateSizeImage(SizeImage sizeImage) {
		if (sizeImage == null) {
			return;
		}
		if (sizeImage.getReqHeight() == null && sizeImage.getReqWidth() == null) {
			throw new IllegalStateException("Illegal sizeImage argument");
		}
	}
	
	/**
	 * Resizes straight to the SizeImage's dimensions without deriving a missing one.
	 */
	private static Bitmap getResizedBitmap(Bitmap bitmap, SizeImage sizeImage) {
		if (sizeImage == null || bitmap == null) {
			return bitmap;
		}
		validateSizeImage(sizeImage);
		return getResizedBitmap(bitmap, sizeImage.getReqHeight(), sizeImage.getReqWidth());
	}
	
	private static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Per-axis factors, e.g. a width of 400 scaled to 200 gives 0.5.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		try {			
			return Bitmap.createBitmap( bitmap, 0, 0, width, height, matrix, false );
		} catch (OutOfMemoryError e) {
			// Out of memory is reported as a null bitmap, so callers must handle null.
			return null;
		}
	}
	
	/**
	 * The coefficient is the integer ratio along the single requested dimension, e.g. width 1000
	 * with reqWidth 300 gives 3. It stays 1 when the bitmap is not larger, or when both dimensions
	 * are given.
	 */
	public static int calculateDecreaseSizeCoefficient(int bitmapWidth, int bitmapHeight, SizeImage sizeImage) {
		int inSampleSize = 1;	
		validateSizeImage(sizeImage);
		if (sizeImage.getReqHeight() == null) {
			if (sizeImage.getReqWidth() != null) {
				if (bitmapWidth > sizeImage.getReqWidth()) {
					inSampleSize = bitmapWidth / sizeImage.getReqWidth();
				}
			}
		} else {
			if (sizeImage.getReqWidth() == null) {
				if (bitmapHeight > sizeImage.getReqHeight()) {
					inSampleSize = bitmapHeight / sizeImage.getReqHeight();
				}
			} else {
				// skip, because this is no use
			}
		}
		return inSampleSize;
	}
	
	/**
	 * True for a null size, or when both dimensions are given and the bitmap is at least that big.
	 * With one dimension given, it is true only when the bitmap is at least twice that size:
	 * reqWidth 300 with width 600 gives a coefficient of 2 (true), while width 500 gives 1
	 * (false).
	 */
	public static boolean compareBitmapWithSize(Bitmap bitmap, SizeImage sizeImage) {
		if (sizeImage == null) {
			return true;
		}
		validateSizeImage(sizeImage);
		if (bitmap == null) {
			return false;
		}
		if (sizeImage.getReqHeight() != null && sizeImage.getReqWidth() != null) {
			if (bitmap.getWidth() >= sizeImage.getReqWidth() && bitmap.getHeight() >= sizeImage.getReqHeight()) {
				return true;
			}
		}
		int sizeDecreaseCoef = calculateDecreaseSizeCoefficient(bitmap.getWidth(), bitmap.getHeight(), sizeImage);
		if (sizeDecreaseCoef > 1) {
			return true;
		}
		
		return false;
	}
	
}
