/*
 * Drives FileManager through each way it fills local files: an asset saved by directory and name,
 * an asset copied by path, a raw resource, and a download from a LocalServer. Each result is
 * compared with the source read straight from the project folders, as bytes or as normalized text.
 * The download part also expects a failed request and a lost network to throw ConnectionException
 * and leave no file behind.
 */
package com.velsalix.app.avm.utils.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;

import com.velsalix.R;
import com.velsalix.app.avm.LocalServer;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.FileManager;
import com.velsalix.app.avm.webservice.exceptions.ConnectionException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * Keeps its trailing slash because the test joins it to ASSET by plain concatenation when
     * calling copyFileFromAssets.
     */
    private static final String ASSET_DIR = "fonts/";
    private static final String ASSET = "sample_bold.ttf";

    @Test
    public void readsCopiesFromAssetsAndResourcesAndDownloads() throws Exception {
        AssetManager assets = AVMApplication.getInstance().getAssets();
        // The expected bytes come from the project's assets folder on disk, resolved against the
        // directory the test runs in.
        byte[] asset = Files.readAllBytes(Paths.get("assets", ASSET_DIR, ASSET));

        File saved = FileManager.saveFileFromAssets(assets, ASSET_DIR, ASSET);
        // The saved file is placed where getFile resolves the bare asset name, without the asset
        // directory.
        assertEquals(FileManager.getFile(ASSET), saved);
        assertArrayEquals(asset, Files.readAllBytes(saved.toPath()));
        // Overwriting the saved copy shows that a second call keeps the existing file instead of
        // copying the asset again.
        Files.write(saved.toPath(), new byte[]{1});
        assertArrayEquals("a saved file is kept", new byte[]{1}, Files.readAllBytes(FileManager.saveFileFromAssets(assets, ASSET_DIR, ASSET).toPath()));
        // An asset name that does not exist gives null rather than an exception.
        assertNull(FileManager.saveFileFromAssets(assets, ASSET_DIR, "missing.ttf"));

        FileManager.copyFileFromAssets(ASSET_DIR + ASSET, "font.ttf");
        assertArrayEquals(asset, Files.readAllBytes(FileManager.getFile("font.ttf").toPath()));

        FileManager.copyFileFromResources(R.raw.style_html, "style.html");
        String html = new String(Files.readAllBytes(Paths.get("res/raw/style_html.html")), StandardCharsets.UTF_8);
        // Line separators are normalized because readFile is expected to rejoin lines with the
        // platform separator.
        assertEquals(html, FileManager.readFile(FileManager.getFile("style.html")).replace(System.lineSeparator(), "\n"));
        // readFile returns null for a file that was never written.
        assertNull(FileManager.readFile(FileManager.getFile("missing.html")));

        try (LocalServer server = new LocalServer().answer("/rules.txt", "Rules\nBe kind")) {
            String url = server.url("/rules.txt");
            FileManager.downloadFile(url, "rules.txt");
            assertTrue(FileManager.isExist("rules.txt"));
            // The served body has no final newline but the read text ends with one, so readFile
            // ends every line with a separator.
            assertEquals("Rules\nBe kind\n", FileManager.readFile(FileManager.getFile("rules.txt")).replace(System.lineSeparator(), "\n"));
            try {
                FileManager.downloadFile(server.url("/gone.txt"), "gone.txt");
                fail("a failed download passed");
            } catch (ConnectionException expected) {
                assertFalse(FileManager.isExist("gone.txt"));
            }

            // Clearing the active network makes the same URL that just worked fail, so
            // downloadFile checks connectivity itself.
            shadowOf((ConnectivityManager) AVMApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
            try {
                FileManager.downloadFile(url, "offline.txt");
                fail("downloaded offline");
            } catch (ConnectionException expected) {
                assertFalse(FileManager.isExist("offline.txt"));
            }
        }
    }
}
