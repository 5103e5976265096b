/*
 * Sorts paths by extension against fixed lists, finds display names and SHA-1 digests for file and
 * content uris, and reads, copies and deletes files. Every extension check goes through
 * getExtensionWithDot, which looks only at the last path segment. getFileInfo and getfilehash
 * share sha1Hex, which streams the input in 64 KiB chunks and returns the byte count through a
 * one-element array. Most I/O failures are caught and turned into "", null, false or an empty
 * FileInfo rather than thrown. Streams are closed in finally blocks through closeQuietly.
 */
package com.velvovik.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: extension lists and checks, names and SHA-1 hashes of local files and content
 * uris, reading, copying and deleting.
 */
public class UtilFile {
    private static final String LOG_TAG = "UtilFile";
    /**
     * 65536 bytes per read, shared by hashing, reading and copying.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Entries are lower-case and have no dot, because isExtensionIn lower-cases the candidate
     * before it compares. Only IMG, MOVIE and MUSIC are checked by methods here.
     */
    public static final String[] IMG = {"png", "gif", "jpeg", "jpg", "bmp", "webp"};
    public static final String[] COMPRESS = {"zip", "rar", "7z", "tar", "gz", "bz2", "cab", "iso"};
    public static final String[] CODE = {"c", "cpp", "h", "java", "js", "css", "html", "htm", "php", "py", "xml",
            "json", "sh", "sql"};
    public static final String[] MUSIC = {"mp3", "wav", "wma", "aac", "m4a", "flac", "ogg", "ape", "amr"};
    public static final String[] MOVIE = {"mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rm", "rmvb", "mpg",
            "mpeg", "m4v", "asf", "ts", "webm"};
    public static final String[] DOCUMENT = {"txt", "md", "odt", "ods", "odp", "csv", "log"};
    public static final String[] SPEC = {"doc", "docx", "wps", "rtf", "xls", "xlsx", "et", "ppt", "pptx", "dps",
            "pdf", "ai", "psd"};
    public static final String[] PROGRAM = {"apk", "ipa", "exe", "msi", "bat", "com", "dmg"};

    /**
     * Extension of the last path segment without the dot, in its own case: "a/b.TXT" gives "TXT",
     * a name without a dot gives "".
     */
    public static String getExtension(String name) {
        // The result is either "" or a string that starts with '.', so substring(1) drops only the
        // dot. For example, "a.tar.gz" gives "gz", and "a." gives "".
        String withDot = getExtensionWithDot(name);
        return withDot.length() > 0 ? withDot.substring(1) : "";
    }

    /**
     * Extension of the last path segment with its dot, e.g. ".txt"; "" when there is none.
     */
    public static String getExtensionWithDot(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // With no slash, lastIndexOf is -1, so the whole name is kept. Dots in folder names are
        // ignored: "dir.v2/file" leaves "file", which has no dot and gives "".
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0 also counts, so ".bashrc" is treated as the extension ".bashrc".
        return dot >= 0 ? fileName.substring(dot) : "";
    }

    public static boolean isImageFile(String path) {
        return isExtensionIn(path, IMG);
    }

    public static boolean isVideoFile(String path) {
        return isExtensionIn(path, MOVIE);
    }

    public static boolean isMusicFile(String path) {
        return isExtensionIn(path, MUSIC);
    }

    private static boolean isExtensionIn(String path, String[] extensions) {
        // Lower-casing lets "PHOTO.JPG" match "jpg". A null or empty path yields "", which matches
        // no entry.
        String extension = getExtension(path).toLowerCase();
        for (String ext : extensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null file gives null instead of throwing.
     */
    public static Uri getUri(File file) {
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Display name of a file or content uri; "" for a null uri.
     */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // Only content uris ask the provider. For other schemes, or when the query fails or gives
        // no name, the last path segment is used.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                        null, null, null);
                // Column 0 is DISPLAY_NAME because it is the only projected column.
                if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                DebugFlag.logException(LOG_TAG, "getFileName:" + e.getMessage());
            } finally {
                // This runs on the early return too, so the cursor is closed on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        String name = uri.getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * The defaults "" and 0 remain whenever the content cannot be opened or fully read.
     */
    public static final class FileInfo {
        public String filehash = "";
        public long filesize = 0;
    }

    /**
     * Size and SHA-1 hash of the content behind a file or content uri; empty values when it
     * cannot be read.
     */
    public static FileInfo getFileInfo(Context context, Uri uri) {
        FileInfo info = new FileInfo();
        if (uri == null) {
            return info;
        }
        InputStream in = null;
        try {
            // Content uris open through the resolver. Any other uri has its path opened as a local
            // file.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                in = context.getContentResolver().openInputStream(uri);
            } else {
                in = new FileInputStream(uri.getPath());
            }
            // The one-element array lets sha1Hex return the byte count alongside the hash.
            // filesize is the number of bytes actually read, not a length query.
            long[] size = new long[1];
            // A null stream from openInputStream makes the read fail. The catch below then leaves
            // both fields at their defaults.
            info.filehash = sha1Hex(in, size);
            info.filesize = size[0];
        } catch (Exception e) {
            DebugFlag.logException(LOG_TAG, "getFileInfo:" + e.getMessage());
        } finally {
            closeQuietly(in);
        }
        return info;
    }

    /**
     * File.length returns 0 for a missing path, so 0 does not tell an empty file from an absent
     * one.
     */
    public static long getfilesize(String path) {
        return new File(path).length();
    }

    /**
     * SHA-1 of the file at path as 40 lower-case hex characters; "" when it cannot be read.
     */
    public static String getfilehash(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The byte count is not needed here, so a throwaway array is passed.
            return sha1Hex(in, new long[1]);
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "getfilehash:" + e.getMessage());
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    private static String sha1Hex(InputStream in, long[] size) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // This is wrapped unchecked so callers need not declare the exception. getfilehash
            // catches only IOException, so it would propagate from there.
            throw new IllegalStateException(e);
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        long total = 0;
        // The loop reads until end of stream (-1), summing each chunk's real length rather than
        // the buffer size.
        while ((len = in.read(buffer)) != -1) {
            digest.update(buffer, 0, len);
            total += len;
        }
        size[0] = total;
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // b & 0xff maps the signed byte to 0..255 so %02x always prints two digits. For
            // example, byte -1 becomes 255, printed as "ff". The 20-byte digest becomes 40
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Whole file as text in the given encoding; "" when it cannot be read.
     */
    public static String readFileData(String path, String encoding) {
        // A null from the byte version means the read failed, and it maps to "".
        byte[] data = readFileData(path);
        if (data == null) {
            return "";
        }
        try {
            // An unknown encoding name throws UnsupportedEncodingException and yields "".
            return new String(data, encoding);
        } catch (UnsupportedEncodingException e) {
            DebugFlag.logException(LOG_TAG, "readFileData:" + e.getMessage());
            return "";
        }
    }

    /**
     * Whole file as bytes; null when it cannot be read.
     */
    public static byte[] readFileData(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The whole file is held in memory before it is returned.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "readFileData:" + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies the stream into target (parent folders are created) and closes the stream.
     */
    public static boolean copyFile(InputStream in, File target) {
        // The parent is null for a bare file name, and then nothing is created.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked. If it fails, FileOutputStream throws and the
            // method returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // true is returned only after the whole stream was copied. out is still flushed and
            // closed in finally.
            return true;
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "copyFile:" + e.getMessage());
            return false;
        } finally {
            // in is closed on success and on failure alike, so the caller must not reuse it.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyFile(File source, File target) {
        try {
            // FileNotFoundException is an IOException, so a missing source returns false. Once
            // opened, the stream is owned and closed by the other overload.
            return copyFile(new FileInputStream(source), target);
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "copyFile:" + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns whether it is gone.
     */
    public static boolean deleteDirectory(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored. If a child survives, the folder's own delete below
                // fails.
                deleteDirectory(child);
            }
        }
        // A path that is already gone counts as success, so a nonexistent file returns true.
        return file.delete() || !file.exists();
    }

    /**
     * Close errors are printed, not thrown, so they cannot replace the result or the exception
     * from a finally block.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
