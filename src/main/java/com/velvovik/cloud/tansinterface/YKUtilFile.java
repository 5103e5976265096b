/*
 * Classifies file names by their lower-cased extension for icons, previews and editing, building
 * on UtilFile's extension lists. A static block fills two fixed maps that group those lists under
 * type keys, one for general icons and one for QQ-share icons, and getFileTypeKeyFromMap scans a
 * map for the key whose list holds the extension. The two public maps are not assigned in this
 * class; while one is null, the checks that read it return false or an empty key.
 */
package com.velvovik.cloud.tansinterface;

import android.content.Context;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.library.util.UtilFile;

import java.util.HashMap;
import java.util.Map;

public class YKUtilFile extends UtilFile {

    /**
     * isCeditFile reads only its "cedit" entry and isCeditFilePreview only its "preview" entry.
     */
    public static HashMap<String, String[]> CEDIT_FILES_TYPE_HASH_MAP;
    /**
     * Its "doc" and "cad" entries drive getPreviewFileTypeKey; its "video" entry drives
     * isVideoTransFile.
     */
    public static HashMap<String, String[]> DOC_PREVIEW_FILES_TYPE_HASH_MAP;
    private static final String KEY_FOLDER = "folder";
    private static final String KEY_COMPRESS = "compress";
    private static final String KEY_DOCUMENT = "document";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_MOVIE = "movie";
    private static final String KEY_MUSIC = "music";
    private static final String KEY_OTHER = "other";
    private static final String KEY_PROGRAM = "program";
    private static final String KEY_CODE = "code";
    private static final String KEY_SPEC = "spec";

    /**
     * Unlike FILE_ICON_MAP it has a code group and no program group.
     */
    private static final HashMap<String, String[]> QQ_SHARE_FILE_ICON_MAP = new HashMap<String, String[]>();
    private static final HashMap<String, String[]> FILE_ICON_MAP;

    static {
        QQ_SHARE_FILE_ICON_MAP.put(KEY_IMAGE, IMG);
        QQ_SHARE_FILE_ICON_MAP.put(KEY_COMPRESS, COMPRESS);
        QQ_SHARE_FILE_ICON_MAP.put(KEY_CODE, CODE);
        QQ_SHARE_FILE_ICON_MAP.put(KEY_MUSIC, MUSIC);
        QQ_SHARE_FILE_ICON_MAP.put(KEY_MOVIE, MOVIE);
        QQ_SHARE_FILE_ICON_MAP.put(KEY_DOCUMENT, DOCUMENT);
        QQ_SHARE_FILE_ICON_MAP.put(KEY_SPEC, SPEC);

        FILE_ICON_MAP = new HashMap<String, String[]>();
        FILE_ICON_MAP.put(KEY_IMAGE, IMG);
        FILE_ICON_MAP.put(KEY_COMPRESS, COMPRESS);
        FILE_ICON_MAP.put(KEY_MUSIC, MUSIC);
        FILE_ICON_MAP.put(KEY_MOVIE, MOVIE);
        FILE_ICON_MAP.put(KEY_PROGRAM, PROGRAM);
        FILE_ICON_MAP.put(KEY_DOCUMENT, DOCUMENT);
        FILE_ICON_MAP.put(KEY_SPEC, SPEC);
    }

    /**
     * Looks up a drawable named "ic_" plus the type key in the app package, e.g. key "image" gives
     * ic_image. getIdentifier returns 0 when no drawable has that name, which falls back to
     * ic_other, so a spec extension with no matching drawable still gets an icon.
     */
    public static int getExtensionIcon(Context context, String fileName) {
        int resId;
        String type = getFileTypeKeyFromMap(FILE_ICON_MAP, fileName);
        resId = context.getResources().getIdentifier("ic_" + type, "drawable", context.getPackageName());
        if (resId > 0) {
            return resId;
        } else {
            return R.drawable.ic_other;
        }
    }

    /**
     * Returns KEY_OTHER when the name has no extension or no list holds it. If an extension
     * appears in several lists, HashMap iteration order decides which key wins.
     */
    private static String getFileTypeKeyFromMap(HashMap<String, String[]> map, String name) {
        String extension = getExtension(name).toLowerCase();
        if (extension.length() > 0) {
            for (Map.Entry<String, String[]> item : map.entrySet()) {
                String[] extensions = item.getValue();
                for (String ext : extensions) {
                    // Compared in lower case, as the other lookups apply.
                    if (ext.equals(extension)) {
                        // Spec extensions yield an icon name rather than the group key: Word-like
                        // ones collapse to "doc", spreadsheet ones to "xls", slide ones to "ppt",
                        // and any other returns the extension itself.
                        if (item.getKey().equals(KEY_SPEC)) {

                            if (extension.equals("doc") || extension.equals("docx") || extension.equals("wps") || extension.equals("rtf")) {
                                return "doc";
                            }
                            if (extension.equals("xls") || extension.equals("xlsx") || extension.equals("et")) {
                                return "xls";
                            }
                            if (extension.equals("ppt") || extension.equals("pptx") || extension.equals("dps")) {
                                return "ppt";
                            }

                            return extension;
                        }

                        return item.getKey();
                    }
                }
            }
        }

        return KEY_OTHER;

    }

    /**
     * Text files return "" before the map is read, even if their extension is listed. Otherwise it
     * returns "doc" or "cad" for a listed extension, and "" when nothing matches.
     */
    public static String getPreviewFileTypeKey(String name) {
        if (isTextFile(name)) {
            return "";
        }

        if (DOC_PREVIEW_FILES_TYPE_HASH_MAP != null) {
            String extension = getExtension(name).toLowerCase();
            for (Map.Entry<String, String[]> item : DOC_PREVIEW_FILES_TYPE_HASH_MAP.entrySet()) {
                if (item.getKey().equals("doc") || item.getKey().equals("cad")) {
                    String[] extensions = item.getValue();
                    for (String ext : extensions) {
                        if (ext.equals(extension)) {
                            return item.getKey();
                        }

                    }

                }
            }
        }
        return "";
    }

    /**
     * A type of 1 means a folder and skips the name entirely; any other value classifies by
     * extension.
     */
    public static String getQQShareFileIcon(String name, int type) {
        if (type == 1) {
            return KEY_FOLDER;
        }
        return getFileTypeKeyFromMap(QQ_SHARE_FILE_ICON_MAP, name);
    }

    /**
     * True only when the extension is listed under the "cedit" key; other keys are ignored.
     */
    public static boolean isCeditFile(String name) {
        if (CEDIT_FILES_TYPE_HASH_MAP != null) {
            String extension = getExtension(name).toLowerCase();
            for (Map.Entry<String, String[]> item : CEDIT_FILES_TYPE_HASH_MAP.entrySet()) {
                if (item.getKey().equals("cedit")) {
                    String[] extensions = item.getValue();
                    for (String ext : extensions) {
                        if (ext.equals(extension)) {
                            return true;
                        }

                    }

                }
            }
        }
        return false;
    }

    /**
     * Same scan as isCeditFile, but against the "preview" key.
     */
    public static boolean isCeditFilePreview(String name) {
        if (CEDIT_FILES_TYPE_HASH_MAP != null) {
            String extension = getExtension(name).toLowerCase();
            for (Map.Entry<String, String[]> item : CEDIT_FILES_TYPE_HASH_MAP.entrySet()) {
                if (item.getKey().equals("preview")) {
                    String[] extensions = item.getValue();
                    for (String ext : extensions) {
                        if (ext.equals(extension)) {
                            return true;
                        }

                    }

                }
            }
        }
        return false;
    }

    /**
     * isTextFile may run twice, because isPreviewFile calls it as well.
     */
    public static boolean isFileCanPreview(String path) {
        return isPreviewFile(path) || isImageFile(path) || isVideoFile(path) || isTextFile(path);
    }

    /**
     * ai and psd count as images here on top of UtilFile's own check.
     */
    public static boolean isImageFile(String path) {
        String extension = getExtension(path).toLowerCase();
        if (extension.equals("ai") || extension.equals("psd")) {
            return true;
        } else {
            return UtilFile.isImageFile(path);
        }
    }

    public static boolean isPreviewFile(String path) {
        return !TextUtils.isEmpty(getPreviewFileTypeKey(path));
    }

    /**
     * Any MIME type containing "text/" qualifies, e.g. "text/plain"; getFileMimeType must not
     * return null.
     */
    public static boolean isTextFile(String path) {
        return GKApplication.getInstance().getFileMimeType(path).contains("text/");
    }

    /**
     * True only for extensions listed under the "video" key of the preview map.
     */
    public static boolean isVideoTransFile(String path) {
        if (DOC_PREVIEW_FILES_TYPE_HASH_MAP != null) {
            String extension = getExtension(path).toLowerCase();
            for (Map.Entry<String, String[]> item : DOC_PREVIEW_FILES_TYPE_HASH_MAP.entrySet()) {
                if (item.getKey().equals("video")) {
                    String[] extensions = item.getValue();
                    for (String ext : extensions) {
                        if (ext.equals(extension)) {
                            return true;
                        }

                    }
                }
            }
        }
        return false;

    }
}
