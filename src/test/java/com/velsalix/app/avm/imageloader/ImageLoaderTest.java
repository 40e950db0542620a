/*
 * Tests the image loader against a loopback HTTP server that serves a 3×2 all-blue PNG and counts
 * each request, so a network fetch can be told apart from a cache hit. The first test follows one
 * URL through three sources. The network fetch counts one download. The memory cache returns the
 * same Bitmap object. The disk is used after the memory cache is cleared: a new Bitmap, but still
 * one download. Loading is asynchronous, so waitForBitmap runs the main looper and sleeps in turns
 * until the view holds a bitmap. The other tests check that waitLoading returns both when idle and
 * after a load, and that the change-check task leaves redirects on for every connection.
 */
package com.velsalix.app.avm.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.velsalix.app.avm.imageloader.cache.Utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * Fully opaque blue in ARGB, used both to paint the served PNG and to check a decoded pixel.
     */
    private static final int BLUE = 0xFF0000FF;

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, so it has to be atomic.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private String url;

    @Before
    public void startServer() throws Exception {
        // Every pixel is set, so any decoded pixel can stand for the whole image.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                image.setRGB(x, y, BLUE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();

        // Port 0 lets the system pick a free port. The real address is read back below to build
        // the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/image.png", exchange -> {
            downloads.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The declared length matches the body exactly. Closing the body stream through
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort()
                + "/image.png";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static Bitmap waitForBitmap(ImageView view) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds. Each round first runs the main looper, so
        // a result posted to it can reach the view.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no image shown");
    }

    private static void assertBlueImage(Bitmap bitmap) {
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        // Pixel (1,1) lies inside the 3×2 image.
        assertEquals(BLUE, bitmap.getPixel(1, 1));
    }

    @Test
    public void showsImageFromHttpThenFromMemoryThenFromDisk() throws Exception {
        ImageLoader loader = new ImageLoader();

        ImageView fromHttp = new ImageView(RuntimeEnvironment.getApplication());
        loader.setImageToImageView(fromHttp, url);
        Bitmap loaded = waitForBitmap(fromHttp);
        assertBlueImage(loaded);
        assertEquals(1, downloads.get());

        ImageView fromMemory = new ImageView(RuntimeEnvironment.getApplication());
        loader.setImageToImageView(fromMemory, url);
        // The very same object shows that the memory cache served it without decoding again.
        assertSame(loaded, waitForBitmap(fromMemory));

        // Static, so the cache is cleared for every loader, not just this one.
        ImageLoader.clearMemoryCache();
        ImageView fromDisk = new ImageView(RuntimeEnvironment.getApplication());
        loader.setImageToImageView(fromDisk, url);
        Bitmap decoded = waitForBitmap(fromDisk);
        assertNotSame(loaded, decoded);
        assertBlueImage(decoded);
        // The count stays at 1, which proves the new bitmap came from disk and not from the
        // server.
        assertEquals(1, downloads.get());
    }

    @Test
    public void waitLoadingReturnsOnceNothingIsLoading() throws Exception {
        ImageLoader loader = new ImageLoader();
        // Checked once before any load has started, and again after one.
        assertWaitLoadingReturns(loader);
        loader.setImageToImageView(new ImageView(RuntimeEnvironment.getApplication()), url);
        assertWaitLoadingReturns(loader);
        assertEquals(1, downloads.get());
    }

    private static void assertWaitLoadingReturns(ImageLoader loader) throws InterruptedException {
        // Runs in its own daemon thread so that a hang fails the assert after five seconds instead
        // of blocking the test run. Being a daemon, the thread cannot keep the JVM alive.
        Thread waiter = new Thread(loader::waitLoading);
        waiter.setDaemon(true);
        waiter.start();
        waiter.join(5000);
        assertFalse("waitLoading still waits", waiter.isAlive());
    }

    @Test
    public void changeCheckLeavesRedirectsOnForOtherConnections() throws Exception {
        // get() blocks until the task has finished, so the check below sees its final effect.
        new Utils.TaskChangeImage(url, null, null).execute().get();
        // The follow-redirects flag is static and shared by the whole JVM, so it is read after the
        // task has run.
        assertTrue(HttpURLConnection.getFollowRedirects());
    }
}
