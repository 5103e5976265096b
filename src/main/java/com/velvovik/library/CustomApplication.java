package com.velvovik.library;

import android.app.Application;
import android.text.TextUtils;

import com.velvovik.library.mime.MimeTypes;

/**
 * Base application: keeps the singleton instance, tracks whether one of the app's activities is
 * in front (activities report resume and pause) and answers MIME types for file names.
 */
public class CustomApplication extends Application {

    /**
     * Assigned by the subclass in onCreate.
     */
    protected static CustomApplication INSTANCE;

    private static final String DEFAULT_MIME_TYPE = "*/*";

    /**
     * Extension (with dot) and MIME type pairs used when the platform table has no answer.
     */
    private static final String[][] MIME_TABLE = {
            {".txt", "text/plain"}, {".log", "text/plain"}, {".ini", "text/plain"},
            {".conf", "text/plain"}, {".md", "text/markdown"}, {".csv", "text/csv"},
            {".htm", "text/html"}, {".html", "text/html"}, {".xml", "text/xml"},
            {".css", "text/css"}, {".js", "text/javascript"}, {".json", "application/json"},
            {".pdf", "application/pdf"}, {".rtf", "application/rtf"},
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".png", "image/png"},
            {".gif", "image/gif"}, {".bmp", "image/bmp"}, {".webp", "image/webp"},
            {".svg", "image/svg+xml"},
            {".mp3", "audio/mpeg"}, {".wav", "audio/x-wav"}, {".aac", "audio/aac"},
            {".m4a", "audio/mp4"}, {".amr", "audio/amr"}, {".ogg", "audio/ogg"},
            {".flac", "audio/flac"}, {".wma", "audio/x-ms-wma"},
            {".mp4", "video/mp4"}, {".3gp", "video/3gpp"}, {".mkv", "video/x-matroska"},
            {".avi", "video/x-msvideo"}, {".mov", "video/quicktime"}, {".wmv", "video/x-ms-wmv"},
            {".flv", "video/x-flv"}, {".rmvb", "application/vnd.rn-realmedia-vbr"},
            {".apk", "application/vnd.android.package-archive"},
            {".zip", "application/zip"}, {".rar", "application/x-rar-compressed"},
            {".7z", "application/x-7z-compressed"}, {".gz", "application/gzip"},
            {".tar", "application/x-tar"}
    };

    private boolean mActivityVisible;

    private GKApplicationStatusListener mStatusListener;

    private MimeTypes mMimeTypes;

    /**
     * Told whenever the app's visibility changes.
     */
    public interface GKApplicationStatusListener {
        void statChanged(boolean visiable);
    }

    /**
     * Null until the subclass's onCreate assigns INSTANCE.
     */
    public static CustomApplication getInstance() {
        return INSTANCE;
    }

    public boolean isActivityVisible() {
        return mActivityVisible;
    }

    public void activityResumed() {
        mActivityVisible = true;
        if (mStatusListener != null) {
            mStatusListener.statChanged(true);
        }
    }

    public void activityPaused() {
        mActivityVisible = false;
        if (mStatusListener != null) {
            mStatusListener.statChanged(false);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setStatusListener(GKApplicationStatusListener listener) {
        mStatusListener = listener;
    }

    /**
     * Never null: an unknown or missing extension gives the wildcard type.
     */
    public String getFileMimeType(String fileName) {
        String mimeType = getMimeTypes().getMimeType(fileName);
        return TextUtils.isEmpty(mimeType) ? DEFAULT_MIME_TYPE : mimeType;
    }

    private synchronized MimeTypes getMimeTypes() {
        if (mMimeTypes == null) {
            mMimeTypes = new MimeTypes();
            for (String[] entry : MIME_TABLE) {
                mMimeTypes.put(entry[0], entry[1]);
            }
        }
        return mMimeTypes;
    }
}
