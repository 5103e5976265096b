package com.velvovik.library.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Shows local images, and frames of local videos, in the photo picker's grid. No Glide is
 * bundled: the work is handed to Picasso, with a handler that makes video thumbnails.
 */
public class GlideImageLoader {

    private static Picasso sPicasso;

    public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
        getPicasso(context).load(new File(path))
                .resize(width, height)
                .centerCrop()
                .into(imageView);
    }

    private static synchronized Picasso getPicasso(Context context) {
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(new VideoThumbnailHandler())
                    .build();
        }
        return sPicasso;
    }

    /**
     * Answers file uris whose name says video with the platform's thumbnail of that video.
     */
    private static class VideoThumbnailHandler extends RequestHandler {

        @Override
        public boolean canHandleRequest(Request data) {
            if (data.uri == null || !"file".equals(data.uri.getScheme())) {
                return false;
            }
            String type = URLConnection.guessContentTypeFromName(data.uri.getPath());
            return type != null && type.startsWith("video/");
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                throw new IOException("no thumbnail for " + request.uri);
            }
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
