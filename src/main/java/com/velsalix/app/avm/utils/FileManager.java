/*
 * Stores and fetches documents in a fixed folder at the root of external storage. Content comes
 * from the network, from assets or from raw resources. Each copy reads the whole source into a
 * memory buffer before opening the target, so a failed read leaves any existing file untouched.
 * The copy methods overwrite the target, while saveFileFromAssets keeps an existing file. readFile
 * returns a file's text line by line.
 */
package com.velsalix.app.avm.utils;

import android.content.res.AssetManager;
import android.os.Environment;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.webservice.exceptions.ConnectionException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

import org.apache.http.util.ByteArrayBuffer;

public class FileManager {

    /**
     * Starting capacity of the in-memory buffer; ByteArrayBuffer grows past it as bytes are
     * appended.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 5000;

    /**
     * 1000 * 60 * 5 = 300000 ms, five minutes.
     */
    public static final int CONNECTION_TIMEOUT = 1000 * 60 * 5;
    /**
     * A single fixed folder directly under the external storage root; all file names below resolve
     * inside it.
     */
    public static final File LOCAL_DOC_STORAGE = new File(String.format("%s/%s", Environment.getExternalStorageDirectory().getAbsolutePath(), "Corvella"));

    public static boolean isExist(String fileName) {
        File docFile = new File(LOCAL_DOC_STORAGE, fileName);
        return ((docFile.isFile()) && (docFile.exists()));
    }

    public static File getFile(String fileName) {
        return new File(LOCAL_DOC_STORAGE, fileName);
    }

    /**
     * Returns null for a missing file instead of throwing. Each line gets the platform separator
     * appended, so the result always ends with one, even if the file did not.
     */
    public static String readFile(File file) throws IOException {

        // this file does not exist
        if(!file.exists()) {
            return null;
        }

        StringBuilder text = new StringBuilder((int) file.length());
        Scanner sc = new Scanner(file);
        String newLine = System.getProperty("line.separator");

        try {
            while(sc.hasNextLine()) {
                text.append(sc.nextLine()).append(newLine);
            }
            return text.toString();
        } finally {
            sc.close();
        }
    }

    /**
     * Creates the folder tree if needed, then returns an existing file without copying again. The
     * asset path is srcPath + fileName joined with no separator, so srcPath needs its own trailing
     * slash, as in "docs/" + "a.pdf". An IOException gives null.
     */
    public static File saveFileFromAssets(AssetManager assetManager, String srcPath, String fileName) {

        if(!LOCAL_DOC_STORAGE.exists()) {
            LOCAL_DOC_STORAGE.mkdirs();
        }

        File file = new File(LOCAL_DOC_STORAGE, fileName);
        if (file.exists()) {
            return file;
        }

        try {
            InputStream inputStream = assetManager.open(srcPath + fileName);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayBuffer baf = new ByteArrayBuffer(DOWNLOAD_BUFFER_SIZE);

            int current;

            try {
                while ((current = bufferedInputStream.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bufferedInputStream.close();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(baf.toByteArray());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * mkdir creates only the last folder level and ignores the result. Being offline raises
     * ConnectionException before any network use. Only a connect timeout is set; reads have no
     * timeout here. An IOException is wrapped with its cause, while the offline case is rethrown
     * as a new ConnectionException without a cause.
     */
    public static void downloadFile(String urlSting, String fileName) throws ConnectionException {
        try {
            LOCAL_DOC_STORAGE.mkdir();

            if (!AVMApplication.getInstance().isOnline()) {
                throw new ConnectionException();
            }

            URL url = new URL(urlSting);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);

            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayBuffer baf = new ByteArrayBuffer(DOWNLOAD_BUFFER_SIZE);

            int current;

            try {
                while ((current = bufferedInputStream.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bufferedInputStream.close();
            }

            File file = new File(LOCAL_DOC_STORAGE, fileName);
            // The old file is deleted only after the whole body has been downloaded into memory.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(baf.toByteArray());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new ConnectionException(e);
        } catch (ConnectionException e) {
            throw new ConnectionException();
        }
    }

    /**
     * Copies a raw resource into the folder under fileName, replacing any existing file. Errors
     * are only printed, so callers get no signal of failure.
     */
    public static void copyFileFromResources(int resourcesId, String fileName) {
        try {
            LOCAL_DOC_STORAGE.mkdir();

            InputStream inputStream = AVMApplication.getInstance().getApplicationContext().getResources().openRawResource(resourcesId);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayBuffer baf = new ByteArrayBuffer(DOWNLOAD_BUFFER_SIZE);

            int current;

            try {
                while ((current = bufferedInputStream.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bufferedInputStream.close();
            }

            File file = new File(LOCAL_DOC_STORAGE, fileName);
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(baf.toByteArray());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike saveFileFromAssets, currentPath here is the full asset path and is not combined with
     * fileName. The target is replaced and errors are only printed.
     */
    public static void copyFileFromAssets(String currentPath, String fileName) {
        try {
            LOCAL_DOC_STORAGE.mkdir();

            InputStream inputStream = AVMApplication.getInstance().getAssets().open(currentPath);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayBuffer baf = new ByteArrayBuffer(DOWNLOAD_BUFFER_SIZE);

            int current;

            try {
                while ((current = bufferedInputStream.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bufferedInputStream.close();
            }

            File file = new File(LOCAL_DOC_STORAGE, fileName);
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(baf.toByteArray());
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
