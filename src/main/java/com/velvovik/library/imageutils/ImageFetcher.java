package com.velvovik.library.imageutils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Okio;

/**
 * Loads thumbnails (server urls or local file paths) into ImageViews, resized to one square size,
 * through its own Picasso instance. Downloads are kept in the ImageCache given to addImageCache.
 * The ImageView's tag picks the placeholder: 2 = ai, 1 = psd, anything else = image.
 */
public class ImageFetcher {

    private final Context mContext;
    private final int mImageSize;
    private ImageCache mImageCache;
    private Picasso mPicasso;
    private int mAiResId;
    private int mPsdResId;
    private int mImageResId;
    private boolean mPauseWork;
    private boolean mExitTasksEarly;

    public ImageFetcher(Context context, int imageSize) {
        mContext = context.getApplicationContext();
        mImageSize = imageSize;
    }

    public void addImageCache(Context context, String uniqueName) {
        mImageCache = new ImageCache(context, uniqueName);
    }

    /**
     * Placeholders shown while loading and when loading fails, chosen by the ImageView's tag.
     */
    public void setDefaultSourceId(int aiResId, int psdResId, int imageResId) {
        mAiResId = aiResId;
        mPsdResId = psdResId;
        mImageResId = imageResId;
    }

    /**
     * data is an http(s) url, a file/content uri or a local path. skipCache reloads it without
     * reading the memory or disk cache.
     */
    public void loadImage(String data, ImageView imageView, boolean skipCache) {
        Picasso picasso = getPicasso();
        int placeholder = getPlaceholder(imageView);
        if (TextUtils.isEmpty(data)) {
            picasso.cancelRequest(imageView);
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            return;
        }
        Uri uri = data.startsWith("/") ? Uri.fromFile(new File(data)) : Uri.parse(data);
        RequestCreator request = picasso.load(uri).tag(this).resize(mImageSize, mImageSize).centerCrop();
        if (placeholder != 0) {
            request.placeholder(placeholder).error(placeholder);
        } else {
            request.noPlaceholder();
        }
        if (skipCache) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);
        }
        request.into(imageView);
    }

    /**
     * Holds queued loads back while true (e.g. while a list flings).
     */
    public void setPauseWork(boolean pauseWork) {
        mPauseWork = pauseWork;
        updatePause();
    }

    /**
     * True while the owner is paused: loads wait until it is set back to false.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        updatePause();
    }

    /**
     * Disk entries are written whole (through a temp file) when they are downloaded, so nothing
     * is ever left pending here.
     */
    public void flushCache() {
    }

    /**
     * Stops all loads and releases the Picasso instance; a later loadImage starts a new one.
     */
    public void closeCache() {
        if (mPicasso != null) {
            mPicasso.shutdown();
            mPicasso = null;
        }
    }

    private void updatePause() {
        if (mPicasso == null) {
            return;
        }
        if (mPauseWork || mExitTasksEarly) {
            mPicasso.pauseTag(this);
        } else {
            mPicasso.resumeTag(this);
        }
    }

    private int getPlaceholder(ImageView imageView) {
        Object tag = imageView.getTag();
        if (tag instanceof Integer) {
            int type = (Integer) tag;
            if (type == 2) {
                return mAiResId;
            } else if (type == 1) {
                return mPsdResId;
            }
        }
        return mImageResId;
    }

    private Picasso getPicasso() {
        if (mPicasso == null) {
            int memory = (int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE);
            mPicasso = new Picasso.Builder(mContext)
                    .memoryCache(new LruCache(memory))
                    .downloader(new CacheDownloader())
                    .build();
            updatePause();
        }
        return mPicasso;
    }

    /**
     * Fetches network images, reading and filling the disk cache when one was added.
     */
    private class CacheDownloader implements Downloader {
        private final OkHttpClient mClient = new OkHttpClient();

        @Override
        public okhttp3.Response load(Request request) throws IOException {
            String key = request.url().toString();
            ImageCache cache = mImageCache;
            if (cache != null && !request.cacheControl().noCache()) {
                File file = cache.get(key);
                if (file != null) {
                    return fileResponse(request, file);
                }
            }
            if (request.cacheControl().onlyIfCached()) {
                throw new IOException("not cached: " + key);
            }
            okhttp3.Response response = mClient.newCall(request).execute();
            if (!response.isSuccessful() || cache == null || request.cacheControl().noStore()) {
                return response;
            }
            try {
                return fileResponse(request, cache.put(key, response.body().byteStream()));
            } finally {
                response.close();
            }
        }

        private okhttp3.Response fileResponse(Request request, File file) throws IOException {
            return new okhttp3.Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, file.length(), Okio.buffer(Okio.source(file)))).build();
        }

        @Override
        public void shutdown() {
        }
    }
}
