package com.velvovik.library.imageutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of downloaded images: one file per url, named by the url's MD5, in a folder under
 * the app's external cache dir (the internal cache dir when no external storage is mounted).
 */
public class ImageCache {

    private final File mCacheDir;

    public ImageCache(Context context, String uniqueName) {
        mCacheDir = getDiskCacheDir(context, uniqueName);
    }

    /**
     * The cache file for key, or null when nothing is stored for it.
     */
    public File get(String key) {
        File file = getCacheFile(key);
        return file.exists() ? file : null;
    }

    /**
     * Writes the stream to the cache file of key and returns that file. A partly written file is
     * removed, so get never returns a broken image.
     */
    public File put(String key, InputStream in) throws IOException {
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        File file = getCacheFile(key);
        File temp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            out.close();
            temp.delete();
            throw e;
        }
        out.close();
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot store " + file);
        }
        return file;
    }

    private File getCacheFile(String key) {
        return new File(mCacheDir, hashKeyForDisk(key));
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? getExternalCacheDir(context) : null;
        File cacheDir = external != null ? external : context.getCacheDir();
        return new File(cacheDir, uniqueName);
    }

    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    private static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
