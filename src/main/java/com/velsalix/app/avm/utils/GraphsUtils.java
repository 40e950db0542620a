package com.velsalix.app.avm.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Class containing some static utility methods for graphics.
 */
public final class GraphsUtils {

    private GraphsUtils() {

    }

    /**
     * Encodes a drawable as PNG bytes, to be kept in a Bundle and decoded back with
     * {@link android.graphics.BitmapFactory#decodeByteArray(byte[], int, int)}.
     */
    public static byte[] setDrawableToBundle(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable that holds a bitmap is encoded as it is. Any other drawable is first
        // drawn onto a new bitmap of its own size.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // A drawable with no intrinsic size (a color, for one) reports -1, and createBitmap
            // rejects sides below 1, so each side is kept at 1 pixel or more.
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
