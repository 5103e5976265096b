package com.velvovik.cloud.gallery.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.LocalFileData;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.util.SHA1;
import com.velvovik.library.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One gallery page: a TouchImageView with a progress bar while its picture loads. The picture is a
 * local file (LocalFileData, or a path), a web address (cached under the big-thumbnail path by its
 * "filehash" parameter, else by the address's SHA-1 plus "_url"), or a cloud file's big thumbnail
 * (cached by its filehash).
 */
public class UrlTouchImageView extends RelativeLayout {

    /**
     * Gallery mode whose String items are web addresses; in other modes a String is a local path.
     */
    private static final int MODE_URL = 4;

    private final TouchImageView mImageView;
    private final ProgressBar mProgressBar;
    private Object mData;
    private AsyncTask<Void, Void, Bitmap> mLoadTask;

    public UrlTouchImageView(Context context, View.OnClickListener listener) {
        super(context);
        mImageView = new TouchImageView(context);
        mImageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setOnClickListener(listener);
        addView(mImageView);

        mProgressBar = new ProgressBar(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setLayoutParams(params);
        addView(mProgressBar);
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    /**
     * The item last given to setData, or null.
     */
    public Object getData() {
        return mData;
    }

    /**
     * Shows data, replacing any load still running for an earlier item.
     */
    public void setData(Object data, final int mode) {
        mData = data;
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        mImageView.setImageDrawable(null);
        mProgressBar.setVisibility(View.VISIBLE);
        final Object item = data;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        mLoadTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                String path = getLocalPath(item, mode);
                if (path == null || isCancelled()) {
                    return null;
                }
                return decodeFile(path, maxSide);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                mProgressBar.setVisibility(View.GONE);
                if (bitmap != null) {
                    mImageView.setImageBitmap(bitmap);
                } else {
                    mImageView.setImageResource(R.drawable.ic_image);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Path of a readable file holding the item's picture, downloading it first when needed; null
     * when there is none.
     */
    private static String getLocalPath(Object item, int mode) {
        if (item instanceof LocalFileData) {
            return ((LocalFileData) item).getFullpath();
        }
        if (item instanceof FileData) {
            FileData fileData = (FileData) item;
            return download(fileData.getThumbBig(), YKConfig.getBigThumbPath(fileData.getFilehash()));
        }
        if (item instanceof String) {
            String file = (String) item;
            if (mode != MODE_URL) {
                return file;
            }
            String fileName = "";
            try {
                String query = new URI(file).getQuery();
                if (!TextUtils.isEmpty(query)) {
                    fileName = Util.getQueryMap(query).get("filehash");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fileName)) {
                fileName = SHA1.hex_sha1(file) + "_url";
            }
            return download(file, YKConfig.getBigThumbPath(fileName));
        }
        return null;
    }

    /**
     * Fetches url into target unless target already exists. Writes to a temporary file first, so a
     * broken download never leaves a partial target.
     */
    private static String download(String url, String target) {
        File targetFile = new File(target);
        if (targetFile.exists() && targetFile.length() > 0) {
            return target;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tempFile = new File(target + ".tmp");
        Request request = new Request.Builder().url(url).get().build();
        try {
            Response response = NetConnection.getTransOkHttpClient().newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return null;
            }
            InputStream in = response.body().byteStream();
            OutputStream out = null;
            try {
                out = new FileOutputStream(tempFile);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                if (out != null) {
                    out.close();
                }
                response.close();
            }
            if (tempFile.renameTo(targetFile)) {
                return target;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tempFile.delete();
        return null;
    }

    /**
     * Decodes the file scaled down by powers of two until its longer side is at most maxSide.
     */
    private static Bitmap decodeFile(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
