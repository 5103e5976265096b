/*
 * Opens, previews and caches cloud files for the UI, always after ServerTypeCheckHelper reports
 * back through its callback on the server preview type. The open entry points look for a local
 * cached copy by hash, size and name and open it at once on a hit; otherwise they let
 * DownloadNetTransformHelper confirm mobile-data use before going on. Every open path ends in
 * doOpenFileAction, which picks a preview kind from the file name and starts PreviewActivity for a
 * result. The cache entry points mark the file as caching in FileDataBaseManager and hand it to
 * YKUtil.dealDownloadFile, and the batch form runs that loop on an AsyncTask and reports through
 * MultiCacheCompleteListener. The single shared instance holds no state of its own.
 */
package com.velvovik.cloud.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.file.HandleFileDialogManger;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.callback.CallBack;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * 抽离下载、预览等文件操作帮助类
 */
public class FileHelper {
    /**
     * Values for the openType argument. They only matter when the file is an image, where 0x01,
     * 0x02 and 0x03 choose gallery modes 1, 0 and 5; any other value makes doOpenFileAction return
     * without opening anything.
     */
    public static final int OPEN_TYPE_LIST = 0x01;
    public static final int OPEN_TYPE_SINGLE = 0x02;
    public static final int OPEN_TYPE_COLLECT = 0x03;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private FileHelper () {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this class, and
     * class initialization makes that happen once even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final FileHelper INSTANCE = new FileHelper();
    }

    public static FileHelper getInstance() {
        return FileHelper.SingletonHolder.INSTANCE;
    }

    /**
     * 缓存文件
     *
     * @param data         文件data
     * @param previewType  预览类型
     */
    private void cacheFile(final Context context, final FileData data, final int previewType){
        // The download is only requested inside the callback, so nothing starts until the server
        // preview type check reports back.
        ServerTypeCheckHelper.getInstance().checkServerPreviewType(context, new CallBack() {
            @Override
            public void call() {
                // The file's hid goes to the downloader as its webIp argument.
                String webIp = data.getHid();

                // Runs before dealDownloadFile so that a file with no full path is downloaded
                // under its file name; this changes the caller's FileData object itself.
                checkDataPathBeforeDownload(data);

                YKUtil.dealDownloadFile(context, data.getMountId(), data.getFullpath(),
                        data.getFilehash(), data.getFilesize(), 0, webIp, previewType, null);
            }
        });
    }

    /**
     * For example, a FileData with a null or empty full path and the name "a.pdf" leaves here with
     * full path "a.pdf"; a non-empty path is kept as it is.
     */
    private void checkDataPathBeforeDownload (FileData data) {
        if (TextUtils.isEmpty(data.getFullpath())) {
            data.setFullpath(data.getFilename());
        }
    }

    /**
     * 预览文件
     *
     * @param activity     activity
     * @param data         文件data
     * @param isRead       是否是只读
     * @param openType     打开类型
     * @param previewType  预览类型
     * @param isDetailPage 是否来自于详情页
     */
    private void doOpenFileAction(Activity activity,
                                  FileData data,
                                  boolean isRead,
                                  int openType,
                                  int previewType,
                                  boolean isDetailPage,
                                  DialogMessageData dialogMessageData,
                                  FavoritesItemData favoritesItemData){
        // Builds the PreviewActivity intent for one of six cases chosen by file name and starts
        // it. Each caller here reaches this only after a cache hit or after the mobile-data prompt
        // lets it proceed.
        Intent intent = null;
        // The checks run in this order and the first match wins, so a name accepted by two
        // YKUtilFile checks gets the earlier kind. Each branch tags the intent with "doc",
        // "image", "video", "music", "txt" or "other" under preview_file_type.
        if (YKUtilFile.isPreviewFile(data.getFilename())) {
            //文档文件
            intent = new Intent(activity, PreviewActivity.class);
            intent.putExtra("filedata", data);
            intent.putExtra("file_read", isRead);
            intent.putExtra("preview_type", previewType);
            intent.putExtra("preview_file_type", "doc");
            intent.putExtra("file_detail", isDetailPage);

            // Dialog message data is attached only when previewType is 1, so a caller that passes
            // dialog data with any other previewType loses it here.
            if (previewType == 1) {
                intent.putExtra("dialog_message_data", dialogMessageData);
            }
        } else if (YKUtilFile.isImageFile(data.getFilename())) {
            //图片文件
            boolean showGallery = true;

            intent = new Intent(activity, PreviewActivity.class);
            // List mode (gallery_mode 1) also carries localFilePath and mount_id. No image mode
            // sets file_read, unlike the other preview kinds.
            if (openType == OPEN_TYPE_LIST) {
                intent.putExtra("localFilePath", data.getFullpath());
                intent.putExtra("gallery_mode", 1);
                intent.putExtra("mount_id", data.getMountId());
                intent.putExtra("filedata", data);
                intent.putExtra("preview_type", previewType);
                intent.putExtra("preview_file_type", "image");
                intent.putExtra("file_detail", isDetailPage);
            } else if (openType == OPEN_TYPE_SINGLE) {
                // Single mode (gallery_mode 0) sends no path or mount id. It is the only image
                // mode that can carry dialog message data.
                intent.putExtra("gallery_mode", 0);
                intent.putExtra("filedata", data);
                intent.putExtra("preview_type", previewType);
                intent.putExtra("preview_file_type", "image");
                intent.putExtra("file_detail", isDetailPage);

                if (previewType == 1) {
                    intent.putExtra("dialog_message_data", dialogMessageData);
                }

            } else if (openType == OPEN_TYPE_COLLECT) {
                // Collect mode (gallery_mode 5) carries the same extras as list mode plus the
                // favorites item. This is the only place where favoritesItemData from
                // openCollectFile is used.
                intent.putExtra("localFilePath", data.getFullpath());
                intent.putExtra("gallery_mode", 5);
                intent.putExtra("mount_id", data.getMountId());
                intent.putExtra("filedata", data);
                intent.putExtra("preview_type", previewType);
                intent.putExtra("preview_file_type", "image");
                intent.putExtra("file_detail", isDetailPage);
                intent.putExtra("favorites_item", favoritesItemData);
            } else {
                // An image with an unknown openType opens nothing and shows no message.
                showGallery = false;
            }

            if (!showGallery) {
                return;
            }
        } else if (YKUtilFile.isVideoFile(data.getFilename())) {
            //视频文件
            intent = new Intent(activity, PreviewActivity.class);
            intent.putExtra("filedata", data);
            intent.putExtra("file_read", isRead);
            intent.putExtra("preview_type", previewType);
            intent.putExtra("preview_file_type", "video");
            intent.putExtra("file_detail", isDetailPage);

            if (previewType == 1) {
                intent.putExtra("dialog_message_data", dialogMessageData);
            }
        } else if (YKUtilFile.isMusicFile(data.getFilename())) {
            //音频文件
            intent = new Intent(activity, PreviewActivity.class);
            intent.putExtra("filedata", data);
            intent.putExtra("file_read", isRead);
            intent.putExtra("preview_type", previewType);
            intent.putExtra("preview_file_type", "music");
            intent.putExtra("file_detail", isDetailPage);

            if (previewType == 1) {
                intent.putExtra("dialog_message_data", dialogMessageData);
            }
        } else if (YKUtilFile.isTextFile(data.getFilename())) {
            //纯文本
            intent = new Intent(activity, PreviewActivity.class);
            intent.putExtra("filedata", data);
            intent.putExtra("file_read", isRead);
            intent.putExtra("preview_type", previewType);
            intent.putExtra("preview_file_type", "txt");
            intent.putExtra("file_detail", isDetailPage);

            if (previewType == 1) {
                intent.putExtra("dialog_message_data", dialogMessageData);
            }
        } else {
            //不支持转码预览文件
            if (!isDetailPage) {
                // Files with no preview kind: outside a detail page they go either to
                // HandleFileDialogManger or to a toast. On a detail page they still open
                // PreviewActivity as "other".
                if (isRead
                        || YKUtilFile.isPreviewFile(data.getFilename())
                        || YKUtilFile.isTextFile(data.getFilename())) {
                    // The handler gets the download type that Constants.DOWNLOAD_TYPE_MAP holds
                    // for this previewType.
                    HandleFileDialogManger.getInstance().handle(activity, data, 0,
                            Constants.DOWNLOAD_TYPE_MAP.get(previewType));
                } else {
                    // Any other file gets only the unsupported-preview toast and leaves intent
                    // null.
                    UtilDialog.showNormalToast(R.string.unsupported_to_preview);
                }
            } else {
                // No dialog message data is attached on this path, even when previewType is 1.
                intent = new Intent(activity, PreviewActivity.class);
                intent.putExtra("filedata", data);
                intent.putExtra("file_read", isRead);
                intent.putExtra("preview_type", previewType);
                intent.putExtra("preview_file_type", "other");
                intent.putExtra("file_detail", isDetailPage);
            }
        }

        // intent is null only when the unsupported-file path above dealt with the file without a
        // preview.
        if (intent != null) {
            // The calling activity gets the preview result in onActivityResult under this request
            // code. Any change here must be matched there.
            activity.startActivityForResult(intent, Constants.REQUESTCODE_REFRESH_FILE_LIST);
        }
    }

    /**
     * 开始预览文件动作。如果有文件缓存，则直接调取缓存文件预览，如果没有则下载
     *
     * @param activity     activity
     * @param data         文件data
     * @param isRead       是否是只读
     * @param openType     打开类型
     * @param previewType  预览类型
     * @param isDetailPage 是否来自于详情页
     */
    public void openFile(final Activity activity,
                         final FileData data,
                         final boolean isRead,
                         final int openType,
                         final int previewType,
                         final boolean isDetailPage) {
        // Waits for the server type check, then opens from cache or after the mobile-data check;
        // it passes no dialog data and no favorites item. openCollectFile and openFileInDialog
        // follow the same shape.
        ServerTypeCheckHelper.getInstance().checkServerPreviewType(activity, new CallBack() {
            @Override
            public void call() {
                // The cache lookup uses hash, size and file name together; on a hit the preview
                // opens with no network prompt.
                if (YKUtil.isCacheFileExist(data.getFilehash(),
                        data.getFilesize(),
                        data.getFilename())) {
                    doOpenFileAction(activity, data, isRead, openType, previewType,
                            isDetailPage, null, null);
                } else {
                    // The file size goes to the mobile-data check, and opening waits for that
                    // check's listener.
                    DownloadNetTransformHelper.getInstance().checkDataFlowMobileNetwork(
                            activity,
                            data.getFilesize(),
                            new DownloadNetTransformHelper.DownloadProceedListener() {
                                @Override
                                public void onDownloadProceed() {
                                    doOpenFileAction(activity, data, isRead, openType, previewType,
                                            isDetailPage, null, null);
                                }

                                // Cancelling leaves the file unopened and gives the caller no
                                // signal.
                                @Override
                                public void onDownloadCancel() {
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * 开始预览文件动作。如果有文件缓存，则直接调取缓存文件预览，如果没有则下载
     *
     * @param activity     activity
     * @param data         文件data
     * @param isRead       是否是只读
     * @param openType     打开类型
     * @param previewType  预览类型
     * @param isDetailPage 是否来自于详情页
     */
    public void openCollectFile(final Activity activity,
                                final FileData data,
                                final boolean isRead,
                                final int openType,
                                final int previewType,
                                final boolean isDetailPage,
                                final FavoritesItemData favoritesItemData) {
        // Differs from openFile only in passing favoritesItemData, which takes effect only for
        // images opened with OPEN_TYPE_COLLECT.
        ServerTypeCheckHelper.getInstance().checkServerPreviewType(activity, new CallBack() {
            @Override
            public void call() {
                if (YKUtil.isCacheFileExist(data.getFilehash(),
                        data.getFilesize(),
                        data.getFilename())) {
                    doOpenFileAction(activity, data, isRead, openType, previewType,
                            isDetailPage, null, favoritesItemData);
                } else {
                    DownloadNetTransformHelper.getInstance().checkDataFlowMobileNetwork(
                            activity,
                            data.getFilesize(),
                            new DownloadNetTransformHelper.DownloadProceedListener() {
                                @Override
                                public void onDownloadProceed() {
                                    doOpenFileAction(activity, data, isRead, openType, previewType,
                                            isDetailPage, null, favoritesItemData);
                                }

                                @Override
                                public void onDownloadCancel() {
                                }
                            }
                    );
                }
            }
        });
    }


    /**
     * 缓存文件
     *
     * @param data 文件data
     */
    public void cacheLibraryFile(Context context, FileData data) {
        // The row is marked CACHING before the download is requested, so the database shows that
        // state before the server type check in cacheFile has run.
        FileDataBaseManager.getInstance().updateFileState(data, DatabaseColumns.SyncStatus.CACHING);

        // Every library cache uses the download type stored under key 0 in DOWNLOAD_TYPE_MAP,
        // whatever the file is.
        cacheFile(
                context,
                data,
                Constants.DOWNLOAD_TYPE_MAP.get(0)
        );
    }

    /**
     * 文件夹缓存
     *
     * @param context activity
     * @param result  结果回调
     */
    public void multiLibraryFileCache(final Context context, final ArrayList<FileData> fileList,
                                      final MultiCacheCompleteListener result) {
        // The batch runs off the main thread in an AsyncTask created inside the server check
        // callback. onPrepare gets the task right after execute, and onComplete runs on the main
        // thread once the loop ends.
        ServerTypeCheckHelper.getInstance().checkServerPreviewType(context, new CallBack() {
            @Override
            public void call() {
                AsyncTask task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // An empty list skips both the download resume and the loop, but
                        // onComplete is still called.
                        if (fileList.size() > 0) {
                            // When getDownloadStatus is true, the application's download task is
                            // resumed once before any file is queued.
                            if (GKApplication.getInstance().getDownloadStatus()) {
                                GKApplication.getInstance().resumeDownloadTask();
                            }
                            // Each file goes through cacheLibraryFile, so each one is marked
                            // CACHING and waits on its own server type check. onComplete follows
                            // the last of these calls.
                            for (int i = 0; i < fileList.size(); i++) {
                                FileData fileData = fileList.get(i);
                                cacheLibraryFile(context, fileData);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        result.onComplete();
                    }
                }.execute();
                // onPrepare runs after execute, so the background loop may already be under way
                // when the caller receives the task.
                result.onPrepare(task);
            }
        });

    }

    /**
     * Opens a file with dialog message data attached and never as a detail page. That data reaches
     * PreviewActivity only when previewType is 1 and the file is a document, video, music, text or
     * single-mode image.
     */
    public void openFileInDialog(final Activity activity,
                                 final FileData data,
                                 final boolean isRead,
                                 final int openType,
                                 final int previewType,
                                 final DialogMessageData dialogMessageData) {
        ServerTypeCheckHelper.getInstance().checkServerPreviewType(activity, new CallBack() {
            @Override
            public void call() {
                if (YKUtil.isCacheFileExist(data.getFilehash(), data.getFilesize(), data.getFilename())) {
                    doOpenFileAction(activity, data, isRead, openType, previewType,
                            false, dialogMessageData, null);
                } else {
                    DownloadNetTransformHelper.getInstance().checkDataFlowMobileNetwork(
                            activity,
                            data.getFilesize(),
                            new DownloadNetTransformHelper.DownloadProceedListener() {
                                @Override
                                public void onDownloadProceed() {
                                    doOpenFileAction(activity, data, isRead, openType, previewType,
                                            false, dialogMessageData, null);
                                }

                                @Override
                                public void onDownloadCancel() {
                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * 缓存进度回掉
     */
    public interface MultiCacheCompleteListener {
        /**
         * Receives the running AsyncTask, for example so the caller can keep or cancel it.
         */
        void onPrepare(AsyncTask task);

        /**
         * Called on the main thread from onPostExecute after every file in the list has been
         * handed to cacheLibraryFile.
         */
        void onComplete();
    }
}
