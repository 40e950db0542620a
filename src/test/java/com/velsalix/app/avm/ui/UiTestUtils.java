package com.velsalix.app.avm.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

/** Plays the renderer's part: Robolectric never draws a frame by itself. */
final class UiTestUtils {

    private UiTestUtils() {
    }

    static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass frame by frame, so that animations (the drawer's slide) settle. */
    static void runFrames(Activity activity, long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawFrame(activity);
        }
    }
}
