/*
 * Static helpers for an Android cloud-file client. They copy cached files into temporary,
 * transfer, album and download folders, decrypting through CacheEncryptHelper when a cached file
 * is encrypted. They also queue downloads, start viewer intents, format times and watermark text,
 * share links, and tear down a logged-in session. A typical open request runs handleLocalFile on a
 * worker thread, which calls copyToOpenTempPath, then openLocalFile, openFile and one of the view
 * helpers, and reports back through FileOpenListener. Destinations built from file names pass
 * isInsideFolder before anything is written, and logOut holds a shared lock while it clears
 * settings and runs logOutWithAction.
 */
package com.velvovik.cloud.tansinterface;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.cache.CacheEncryptHelper;
import com.velvovik.cloud.callhelper.HandlerCallPopViewHelper;
import com.velvovik.cloud.callhelper.SchemeProtocolHelper;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.CompareManager;
import com.velvovik.cloud.net.DownloadRunnable;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.callback.CallBack;
import com.velvovik.library.exception.FileOperationException;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YKUtil extends Util {

    /**
     * Callback for handleLocalFile and handleOpenCacheFile; both methods are invoked on the worker
     * thread those helpers start, not on the caller's thread, so UI work inside them must be
     * posted back.
     */
    public interface FileOpenListener {
        /**
         * Receives a user-facing description, either a string resource or the description carried
         * by a FileOperationException.
         */
        public void onError(String text);
        /**
         * Receives the same action code the helper was started with, once the work for that action
         * has finished without an exception.
         */
        public void onHandle(int action);
    }

    /**
     * Monitor shared by logOut so two concurrent logout requests cannot interleave their settings
     * changes and teardown.
     */
    private static final Object mLock = new Object();

    /**
     * Opens the main view with an is_login extra and finishes the calling activity, so pressing
     * back does not return to it.
     */
    public static void checkToLoop(Activity activity, boolean isLogin) {
        Intent intent = new Intent(activity, MainViewActivity.class);
        intent.putExtra("is_login", isLogin);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Copies the content behind a file or content Uri into the transfer temp path named by
     * fileName and returns whether the target now exists. A null Uri, a missing file or a stream
     * that cannot be opened all yield false, because the exceptions are swallowed and in stays
     * null. If the target already exists it is kept as is and reported as true without comparing
     * contents.
     */
    public static boolean copyFileToTransferCache(Context context, Uri uri, String fileName) {
        if (uri == null) {
            return false;
        }
        InputStream in = null;
        if (URLUtil.isFileUrl(uri.toString())) {
            try {
                String path = uri.getEncodedPath();
                // Escapes any percent sign not followed by two hex digits so URLDecoder does not
                // throw on it; for example 100%.txt becomes 100%25.txt and decodes back to
                // 100%.txt.
                String patternStr = "%(?![0-9a-fA-F]{2})";
                path = path.replaceAll(patternStr, "%25");
                //可能文件名包含 + ，+ 在 decode中会被解析成空格，编码替代下
                path = path.replaceAll("\\+", "%2B");
                File file = new File(URLDecoder.decode(path, "utf-8"));
                if (file.exists()) {
                    try {
                        in = new FileInputStream(file);
                    } catch (Exception e1) {
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Anything that is not a file URL, such as a content Uri, is read through the content
            // resolver; a failure leaves in null and the method returns false.
            try {
                in = context.getContentResolver().openInputStream(uri);
            } catch (Exception e) {
            }
        }

        boolean isCopied = false;
        if (in != null) {
            String transferPath = YKConfig.getTransferTempPath(fileName);
            File targetFile = new File(transferPath);

            // An earlier copy with the same name is reused; the stream opened above is closed here
            // because no copy will consume it.
            if(targetFile.exists()){
                try {
                    in.close();
                } catch (IOException e) {
                }
                return true;
            }

            isCopied = YKUtilFile.copyFile(in, targetFile);
        }
        return isCopied;
    }

    /**
     * Copies a cached file into the camera folder of external storage, decrypting it first when it
     * is encrypted, and asks the media scanner to index the result. It throws
     * FileOperationException when the name would escape that folder, when the source is missing,
     * or when copying or decrypting fails.
     */
    public static void copyToAlbumPath(String filePath, String fileName) throws FileOperationException {
        File originFile = new File(filePath);
        String desFileFullPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/" + fileName;
        File desFile = new File(desFileFullPath);
        // Canonical-path containment check: a fileName such as ../x resolves outside the camera
        // folder and is rejected before any write.
        if (!isInsideFolder(new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera/"), desFile)) {
            throw new FileOperationException(GKApplication.getInstance().getString(R.string.tip_open_file_with_excepiton));
        }
        boolean isCopyed = false;
        if (originFile.exists()) {
            if (CacheEncryptHelper.getInstance().isEncryptedFile(filePath)) {

                try {
                    CacheEncryptHelper.getInstance().decrypt(originFile, desFile);
                    isCopyed = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isCopyed = YKUtilFile.copyFile(originFile, desFile);
            }
            if (isCopyed) {
                CustomApplication.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(desFileFullPath))));
            }
        } else {
            // When the source is missing its parent directory is created, but the method still
            // throws below because nothing was copied.
            File file = originFile.getParentFile();
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        if (!isCopyed) {
            throw new FileOperationException(GKApplication.getInstance().getString(R.string.tip_open_file_with_excepiton));
        }
    }


    /**
     * Same flow as copyToAlbumPath, with the Download folder of external storage as the
     * destination: containment check, decrypt or plain copy, a media-scan broadcast on success,
     * and FileOperationException when nothing was copied.
     */
    public static void copyToDownloadPath(String filePath, String fileName) throws FileOperationException {
        File originFile = new File(filePath);
        String desFileFullPath = Environment.getExternalStorageDirectory().toString() + "/Download/" + fileName;
        File desFile = new File(desFileFullPath);
        if (!isInsideFolder(new File(Environment.getExternalStorageDirectory().toString() + "/Download/"), desFile)) {
            throw new FileOperationException(GKApplication.getInstance().getString(R.string.tip_open_file_with_excepiton));
        }
        boolean isCopyed = false;
        if (originFile.exists()) {
            if (CacheEncryptHelper.getInstance().isEncryptedFile(filePath)) {

                try {
                    CacheEncryptHelper.getInstance().decrypt(originFile, desFile);
                    isCopyed = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                isCopyed = YKUtilFile.copyFile(originFile, desFile);
            }
            if (isCopyed) {
                CustomApplication.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(desFileFullPath))));
            }
        } else {
            File file = originFile.getParentFile();
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        if (!isCopyed) {
            throw new FileOperationException(GKApplication.getInstance().getString(R.string.tip_open_file_with_excepiton));
        }
    }

    /**
     * 将本地文件复制到 OpenTemp 中的文件
     * 1.检查目标文件是否存在，存在则，检查文件大小
     * 2.删除错误文件
     * 3.检查，源文件是否存在，存在则复制，否则抛出错误（包括错误码和错误描述）
     *
     * @param openTempPath 打开临时路径
     * @param fileHash     要复制文件的hash值
     * @param fileSize     要复制文件的大小
     * @throws FileOperationException
     */
    public static void copyToOpenTempPath(String openTempPath, String fileHash, long fileSize) throws FileOperationException {
        // An empty hash is reported with numeric error code 1 rather than a message, so callers
        // see the code through the exception.
        if (TextUtils.isEmpty(fileHash)) {
            // error code: local file path is empty
            throw new FileOperationException(1);
        }
        File newFile = new File(openTempPath);
        // A non-empty file whose length equals fileSize is reused as is; one with any other length
        // is deleted and rebuilt. A zero-length file is neither reused nor deleted here; the copy
        // below writes over it.
        if (newFile.exists()) {
            if (newFile.length() > 0) {
                if (newFile.length() == fileSize) {
                    return;
                } else {
                    deleteFile(openTempPath);
                }
            }
        }

        String oldPath = YKConfig.getLocalFilePath(fileHash);

        File oldFile = new File(oldPath);

        if (oldFile.exists()) {
            // Encrypted cache files are decrypted straight into the temp path and the method
            // returns; only plain files reach copyFile below.
            if (CacheEncryptHelper.getInstance().isEncryptedFile(oldPath)) {
                try {
                    CacheEncryptHelper.getInstance().decrypt(oldFile, newFile);
                    return;
                } catch (IOException e) {
                    throw new FileOperationException(e.getMessage());
                }
            }
            if (!YKUtilFile.copyFile(oldFile, newFile)) {
                throw new FileOperationException(GKApplication.getInstance().getString(R.string.tip_open_file_with_excepiton));
            }
        } else {
            // error code: local file does not exist
            throw new FileOperationException(101);
        }
    }

    /**
     * Queues a download of the item keyed by hashString and returns true only when an existing
     * record was deleted and queued again. With no record a new one is added and false is
     * returned. With status 4 and a complete file on disk nothing is queued and false is returned.
     * Any other status except 5 only sets the operation (when it is 0) and returns false. Status
     * 5, or status 4 with a missing or wrongly sized file, falls through to delete and re-add.
     */
    public static boolean dealDownloadFile(Context context, int downloadType, String hashString, String name, long fileSize,
                                           int downopt, String saveToAddress, int entId, DownloadRunnable.DownloadProgressListener progressListener) {
        // 恢复已暂停的下载任务
        if (GKApplication.getInstance().getDownloadStatus()) {
            GKApplication.getInstance().resumeDownloadTask();
            UtilDialog.showNormalToast(R.string.tip_downloading_is_resume);
        }

        // Lookup is always made with special type 0.
        int specialType = 0;
        Cursor cursor = NetManager.getInstance().getSpecialItem(context, hashString, specialType);
        // No matching row, or an empty cursor, means the item has never been queued, so it is
        // added as new; the cursor is closed on this path too.
        if (cursor == null || !cursor.moveToFirst()) {
            NetManager.getInstance().addDownloadInfo(context, downloadType, hashString, name, fileSize,
                    downopt, entId, saveToAddress, progressListener);
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        // Values are read before close because the cursor cannot be used after it is closed.
        long rowId = cursor.getLong(NetManager.COLUMNS_ID);
        int status = cursor.getInt(NetManager.COLUMNS_STATUS);
        String currentSavePath = cursor.getString(NetManager.COLUMNS_DATA);
        int operation = cursor.getInt(NetManager.COLUMNS_OPERATION);
        cursor.close();
        if (status == 4) {
            File file = new File(currentSavePath);
            if (file.exists() && file.length() == fileSize) {
                return false;
            }
        } else if (status == 5) {

        } else {
            if (operation == 0) {
                NetManager.getInstance().updateOperation(context, rowId, downopt);
            }
            return false;
        }

        NetManager.getInstance().deleteSpecialItem(context, hashString, entId);
        NetManager.getInstance().addDownloadInfo(context, downloadType, hashString, name, fileSize,
                downopt, entId, saveToAddress, progressListener);
        return true;
    }

    /**
     * Starts an asynchronous download of the package described by data and drives progress,
     * success and failure notifications. From API 24 the file goes into an apk folder under the
     * app's private files directory; on older versions it goes under YKConfig.SDCARD_PATH. A name
     * that resolves outside the chosen folder fails at once with a failure notification and no
     * request.
     */
    public static void downloadApk(final Context context, final VersionData data) {
        if (Build.VERSION.SDK_INT >= 24) {
            File sharedPath = new File(context.getFilesDir(), "apk");
            File file = new File(sharedPath, data.getFilename());
            if (!isInsideFolder(sharedPath, file)) {
                NotifyManager.getInstance().setDownloadFailedNotification(data);
                return;
            }
            YKHttpEngine.getInstance().downloadFileAsync(data.getUrl(), file.getAbsolutePath(),
                    new HttpEngine.DownloadListener() {

                        // Per-download state of the anonymous listener: the last reported
                        // percentage and when the progress notification was last updated.
                        private int progress = 0;
                        long lastNotifyTime = 0;

                        @Override
                        public void onFileDownload(boolean isSuccess, int errorCode) {
                            NotifyManager.clearNewAppDownloadNotification();
                            // Error code 1 shows the network-disconnected dialog instead of a
                            // success or failure notification.
                            if (errorCode == 1) {
                                YKUtilDialog.showNetDisconnectDialog();
                                return;
                            }
                            if (isSuccess) {
                                NotifyManager.getInstance().setDownloadSucceedNotification(data);
                            } else {
                                NotifyManager.getInstance().setDownloadFailedNotification(data);
                            }
                        }

                        @Override
                        public void onProgress(int p) {
                            // Repeated values are dropped, and the notification is refreshed at
                            // most once every 1500 ms; with ticks every 200 ms about one in eight
                            // updates is shown, and the final percentages may never be drawn
                            // before onFileDownload clears it.
                            if (this.progress == p) {
                                return;
                            }
                            progress = p;
                            long currentTime = System.currentTimeMillis();
                            if ((currentTime - lastNotifyTime) > 1500) {
                                lastNotifyTime = currentTime;
                                NotifyManager.getInstance()
                                        .setNewAppDownloadNotification(data.getFilename(), p);
                            }
                        }
                    }, data.getFilesize());
        } else {
            // Pre-24 branch: same listener logic as above, but the file is written to shared
            // external storage.
            String filePath = YKConfig.SDCARD_PATH + "/" + data.getFilename();
            if (!isInsideFolder(new File(YKConfig.SDCARD_PATH + "/"), new File(filePath))) {
                NotifyManager.getInstance().setDownloadFailedNotification(data);
                return;
            }
            YKHttpEngine.getInstance().downloadFileAsync(data.getUrl(), filePath,
                    new HttpEngine.DownloadListener() {

                        private int progress = 0;
                        long lastNotifyTime = 0;

                        @Override
                        public void onFileDownload(boolean isSuccess, int errorCode) {
                            NotifyManager.clearNewAppDownloadNotification();
                            if (errorCode == 1) {
                                YKUtilDialog.showNetDisconnectDialog();
                                return;
                            }
                            if (isSuccess) {
                                NotifyManager.getInstance().setDownloadSucceedNotification(data);
                            } else {
                                NotifyManager.getInstance().setDownloadFailedNotification(data);
                            }
                        }

                        @Override
                        public void onProgress(int p) {
                            if (this.progress == p) {
                                return;
                            }
                            progress = p;
                            long currentTime = System.currentTimeMillis();
                            if ((currentTime - lastNotifyTime) > 1500) {
                                lastNotifyTime = currentTime;
                                NotifyManager.getInstance()
                                        .setNewAppDownloadNotification(data.getFilename(), p);
                            }
                        }
                    }, data.getFilesize());
        }
    }

    /**
     * Builds a key buffer of bufferSize bytes laid out as the device id bytes, then the account id
     * bytes, then originPwd. Any bytes after them stay zero. bufferSize must be at least the sum
     * of the three lengths, or System.arraycopy throws IndexOutOfBoundsException.
     */
    public static byte[] generateCachePwd(byte[] originPwd, int bufferSize) {
        byte[] imeiData = Util.deviceUniqueId().getBytes();
        int accountId = YKConfig.getAccountId(GKApplication.getInstance());
        byte[] accountIdData = Util.intToByteArray(accountId);
        byte[] finalPwd = new byte[bufferSize];
        System.arraycopy(imeiData, 0, finalPwd, 0, imeiData.length);
        System.arraycopy(accountIdData, 0, finalPwd, imeiData.length, accountIdData.length);
        System.arraycopy(originPwd, 0, finalPwd, imeiData.length + accountIdData.length, originPwd.length);
        return finalPwd;
    }

    /**
     * Names a photo from the current time using a format pattern from string resources and adds
     * .jpg, so two captures inside the pattern's smallest unit get the same name.
     */
    public static String generateImageName() {
        long cmradetime = System.currentTimeMillis();
        Date curDate = new Date(cmradetime);
        String sformat = CustomApplication.getInstance().getString(R.string.image_file_name_format);
        SimpleDateFormat formatter = new SimpleDateFormat(sformat);
        String gdate = formatter.format(curDate);
        return gdate + ".jpg";
    }

    /**
     * Builds multi-line watermark text: for entId 0 the member name from YKHttpEngine, otherwise
     * the enterprise name plus an optional member name. Then comes an email line (falling back to
     * the account name), then the current time followed by three line breaks. Each filled part
     * ends with a newline, and empty member fields add nothing.
     */
    public static String generateWaterMarkStringByEntId(int entId, Context ctx) {
        EntData data = MountDataBaseManager.getInstance().getEntDataFromEntId(entId);
        String entInfo = data.getEntName() + "\n";
        String userNameInfo = "";
        if (!TextUtils.isEmpty(data.getMemberName())) {
            userNameInfo = data.getMemberName() + "\n";
        }
        String emailInfo = "";
        if (!TextUtils.isEmpty(data.getMemberEmail())) {
            emailInfo = data.getMemberEmail() + "\n";
        } else if (!TextUtils.isEmpty(data.getMemberAccount())) {
            emailInfo = data.getMemberAccount() + "\n";
        }
        String time = Util.formateTime(getUnixDateline()) + "\n\n\n";
        return (entId == 0 ? YKHttpEngine.getInstance().getMemberName() + "\n" : entInfo + userNameInfo) + emailInfo + time;
    }

    /**
     * Maps a mount to its enterprise id and delegates, so mounts of one enterprise share the same
     * watermark.
     */
    public static String generateWaterMarkStringByMountId(int mountId, Context ctx) {
        int entId = MountDataBaseManager.getInstance().getEntIdFromMountId(mountId);
        return generateWaterMarkStringByEntId(entId, ctx);
    }

    /**
     * Returns the timestamp days from now, cut to the precision of sDateFormat by formatting and
     * parsing back; with a yyyy-MM-dd pattern and days = 7 it adds 604800000 ms and then drops the
     * time of day.
     */
    public static String getExpireDate(int days, SimpleDateFormat sDateFormat, boolean isMillisecond) {
        long currentDateTimeMillis = System.currentTimeMillis();
        // The L suffix keeps the product in long arithmetic, so large day counts do not overflow
        // int.
        long expire = currentDateTimeMillis + days * 3600000L * 24;
        return getTimeStamp(sDateFormat.format(new Date(expire)), sDateFormat, isMillisecond);
    }

    /**
     * Resolves the cache location from the hash alone; name has no effect on the result.
     */
    public static String getFileCachePath(String hash, String name) {
        return YKConfig.getLocalFilePath(hash);
    }

    /**
     * Builds a search-result snippet around keywords. It matches only when the whole of content
     * (no line breaks) holds the keyword, ignoring case, with at most 18 characters on each side,
     * and otherwise returns content unchanged. Example: keyword abc, 12 head chars and 10 tail
     * chars total 25, over 18, with a head over 9, so the result is ... plus the last 9 head chars
     * plus abc plus the tail.
     */
    public static String getKeyContentFromSearch(String keywords, String content) {
        String strLine = content;
        Pattern p = Pattern.compile("(?i)^((.{0,18})" + Pattern.quote(keywords) + "(.{0,18}))$");
        Matcher m = p.matcher(strLine);
        if (m.find()) {
            content = m.group(1);
            String head = m.group(2);
            String end = m.group(3);
            // Keywords longer than 18 characters are shown alone, without surrounding text.
            if (keywords.length() > 18) {
                // maybe keywords is too large
                content = keywords;
            } else if (head.concat(keywords).length() > 18) {
                // Head plus keyword over 18 keeps only 18 characters ending at the keyword and
                // drops the tail; with keyword abc and a 17-char head, the last 15 head chars are
                // kept after the ellipsis.
                content = "..." + head.substring(head.length() - (18 - keywords.length()), head.length()) + keywords;
            } else if (head.concat(keywords).length() == 18) {
                content = head + keywords;
            } else if (content.length() > 18 && head.length() > 9) {
                content = "..." + head.substring(head.length() - 9, head.length()) + keywords + end;
            }

        }

        return content;
    }

    /**
     * Reads a string entry from this application's manifest meta-data and returns null for null
     * arguments, a missing package, absent meta-data or a missing key.
     */
    public static String getMetaValue(Context ctx, String key) {
        if (ctx == null || key == null) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = null;
            if (applicationInfo != null) {
                bundle = applicationInfo.metaData;
            }
            if (bundle != null) {
                resultData = bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return resultData;
    }

    /**
     * time is epoch seconds as text; it is shifted by days and then cut to the format's precision
     * like getExpireDate. A non-numeric string throws NumberFormatException.
     */
    public static String getSpecifyDate(String time, int days, SimpleDateFormat sDateFormat, boolean isMillisecond) {
        long today = Long.valueOf(time) * 1000L;
        long specifyDate = today + days * 3600000L * 24;
        return getTimeStamp(sDateFormat.format(new Date(specifyDate)), sDateFormat, isMillisecond);
    }

    /**
     * Formats an epoch value given as text, treating it as seconds unless isMillisecond is true.
     */
    public static String getStrTime(String cc_time, SimpleDateFormat sDateFormat, boolean isMillisecond) {
        long time = Long.valueOf(cc_time);
        if (!isMillisecond) {
            time = time * 1000L;
        }
        return sDateFormat.format(new Date(time));
    }

    /**
     * Parses time with sDateFormat and returns epoch milliseconds, or seconds when isMillisecond
     * is false. Seconds come from the first 10 digits of the 13-digit millisecond string:
     * 1234567890123 gives 1234567890. A parse failure returns an empty string.
     */
    public static String getTimeStamp(String time, SimpleDateFormat sDateFormat, boolean isMillisecond) {
        try {
            Date date = sDateFormat.parse(time);
            long longStamp = date.getTime();

            return isMillisecond ? String.valueOf(longStamp) : String.valueOf(longStamp).substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Validates the hash, then on a new thread copies the cached file to its open temp path and
     * performs the action. 0 opens it, 2 shares it, 5 copies it to the album and 6 copies it to
     * Download. Any other value only prepares the temp copy. With an empty hash onError is called
     * on the caller's thread and null is returned instead of a thread.
     */
    public static Thread handleLocalFile(final Context context, final FileOpenListener listener, final int action, final FileData fileData) {

        if (TextUtils.isEmpty(fileData.getFilehash())) {
            listener.onError(context.getString(R.string.tip_open_file_with_excepiton));
            return null;
        }

        final String openPath = YKConfig.getOpenTempPath(fileData.getFilehash(), fileData.getFilename());

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The temp copy is made before every action, including 5 and 6, so a missing
                    // cache file fails with the same error in every case.
                    YKUtil.copyToOpenTempPath(openPath, fileData.getFilehash(), fileData.getFilesize());
                    if (action == 0) { // open
                        // Open and share record the file's parent path and mount id before handing
                        // it out.
                        YKConfig.setCacheFullPath(context, fileData.getUpFullpath());
                        YKConfig.setCacheMoundId(context, fileData.getMountId());
                        YKUtil.openLocalFile(context, openPath, fileData.getFilesize());
                    } else if (action == 2) { // share
                        YKConfig.setCacheFullPath(context, fileData.getUpFullpath());
                        YKConfig.setCacheMoundId(context, fileData.getMountId());
                        Util.send(context, openPath);
                    } else if (action == 5) { // copy to album
                        // Album and download copies read from the cache path, not the temp copy,
                        // and decrypt it themselves.
                        String path = YKConfig.getLocalFilePath(fileData.getFilehash());
                        YKUtil.copyToAlbumPath(path, fileData.getFilename());
                    } else if (action == 6) { // copy to download folder
                        String path = YKConfig.getLocalFilePath(fileData.getFilehash());
                        YKUtil.copyToDownloadPath(path, fileData.getFilename());
                    }
                } catch (FileOperationException e) {
                    // On failure onHandle is skipped; the listener gets either onError or
                    // onHandle, never both.
                    listener.onError(e.getErrorDescription());
                    return;
                }
                listener.onHandle(action);
            }
        };
        thread.start();
        return thread;
    }

    /**
     * Opens or shares a file already given as a Uri on a new thread. Action 0 opens it with the
     * MIME type looked up from its path, action 2 shares that path, and onHandle runs afterwards
     * for every action, including unknown ones.
     */
    public static Thread handleOpenCacheFile(final Context context, final FileOpenListener listener, final int action, final Uri uri) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String filePath = uri.getPath();
                if (action == 0) { // open
                    String mimeType = CustomApplication.getInstance().getFileMimeType(filePath);
                    YKUtil.viewFile(context, uri, mimeType);
                } else if (action == 2) { // share
                    Util.send(context, filePath);
                }
                listener.onHandle(action);
            }
        };
        thread.start();
        return thread;
    }

    /**
     * Reports whether the system AccountManager holds at least one account of this app's account
     * type.
     */
    public static boolean isAccountBinded(Context context) {
        boolean isBinded = false;
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager != null) {
            isBinded = accountManager.getAccountsByType("com.velvovik.yunku3").length > 0;
        }
        return isBinded;
    }

    /**
     * Accepts a cached copy whose length equals fileSize or fileSize + 32. A zero-length file
     * never counts, even when fileSize is 0.
     */
    public static boolean isCacheFileExist(String hash, long fileSize, String fileName) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        boolean isExist = false;
        File originFile = new File(getFileCachePath(hash, fileName));
        if (originFile.exists() && (originFile.length() == fileSize || originFile.length() == fileSize + 32) && originFile.length() > 0) {
            isExist = true;
        }

        return isExist;
    }

    /**
     * Same size rule as isCacheFileExist but without the non-zero check, so an empty file matches
     * when fileSize is 0.
     */
    public static boolean isLocalFileExist(String hash, long fileSize) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        boolean isExist = false;
        File originFile = new File(YKConfig.getLocalFilePath(hash));

        if (originFile.exists() && (originFile.length() == fileSize || originFile.length() == fileSize + 32)) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 推出账号
     *
     * @param context
     * @param isInvalidate 是否本地删除
     */
    public static void logOut(final Context context, final boolean isInvalidate) {
        // The binding check runs under the lock, so a logout that finds no bound account returns
        // without touching settings or starting the start screen.
        synchronized (mLock) {
            if (!YKConfig.isAccountBind(context)) {
                return;
            }
            DebugFlag.logInfo(YKUtil.class.getSimpleName(), "logOut inner");
            YKConfig.saveSettingPasswordLockPattern(context, false);
            YKConfig.saveScreenLock(context, false);
            // The pattern lock, screen lock and passport host are reset before the teardown runs.
            YKConfig.setPassportHost(context, "");

            // Only when isInvalidate is set is the user's local chat database also cleared.
            if (isInvalidate) {
                YKUtilOffline.clearUserChatDb();
            }

            logOutWithAction(context, new CallBack() {
                @Override
                public void call() {
                    // The callback returns the user to the start screen; NEW_TASK is set because
                    // context may not be an activity, and the main view, if alive, is finished so
                    // it stays off the back stack.
                    Intent intent = new Intent(context, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (null != MainViewActivity.getInstance()) {
                        MainViewActivity.getInstance().finish();
                    }
                }
            }, isInvalidate);
        }
    }

    /**
     * Ends the local session and releases the singletons it depends on: the account logout call,
     * cache and chat keys, socket, HTTP engine, helper engines, comparison manager and services.
     * It then releases configuration (passing isInvalidate on), removes system accounts, and only
     * after all of that runs call.
     */
    public static void logOutWithAction(Context context, CallBack call, boolean isInvalidate) {
        DebugFlag.logInfo(YKUtil.class.getSimpleName(), "logOutWithAction");
        YKHttpEngine.getInstance().localAccountLogOut(null);

        CacheEncryptHelper.getInstance().resetKey();

        ChatDataBaseManager.getInstance().resetPassword();

        YKSocketIOManager.release();

        YKHttpEngine.releaseEngine();

        HandlerCallPopViewHelper.releaseEngine();

        SchemeProtocolHelper.releaseEngine();

        CompareManager.release();

        GKApplication.stopChatService();

        GKApplication.killUnUseService();

        YKConfig.release(context, isInvalidate);

        // 删除系统中的帐号信息
        clearAccount();

        call.call();
    }

    /**
     * Chooses a viewer by the MIME family, so image/png goes to viewImage. A null type is treated
     * as empty and, like any unmatched type, goes to viewFile with that type.
     */
    public static void openFile(Context context, Uri uri, String mimeType) {

        if (uri == null) {
            return;
        }

        if (mimeType == null) {
            mimeType = "";
        }
        if (mimeType.contains("image/")) { // 通过文件mime来判断文件属于的工具类型，以调用的配套的应用打开
            viewImage(context, uri);
        } else if (mimeType.contains("audio/")) { // 通过文件mime来判断文件属于的工具类型，以调用的配套的应用打开
            viewAudio(context, uri);
        } else if (mimeType.contains("video/")) { // 通过文件mime来判断文件属于的工具类型，以调用的配套的应用打开
            viewVideo(context, uri);
        } else {
            viewFile(context, uri, mimeType);
        }
    }

    /**
     * Turns openPath into a Uri and opens it, returning false when the file is missing or empty
     * while fileSize says it should have content. A path with no scheme is served through
     * FileProvider on API 24 and above and as a file Uri below that; a path that already has a
     * scheme is passed on unchanged.
     */
    public static boolean openLocalFile(Context context, String openPath, long fileSize) {
        Uri uri = Uri.parse(openPath);
        if (uri.getScheme() == null) {
            File file = new File(openPath);
            if (file.exists()) {
                if (file.length() == 0 && fileSize > 0) {
                    return false;
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(context, context.getResources().getString(R.string.file_provider_authorities), file);
                } else {
                    uri = Uri.fromFile(file);
                }
            } else {
                return false;
            }
        }
        // The MIME type is looked up from the original path string, not from the Uri built above.
        String mimeType = CustomApplication.getInstance().getFileMimeType(openPath);
        YKUtil.openFile(context, uri, mimeType);

        return true;
    }

    /**
     * Shares a link card to QQ through the Tencent SDK: title, summary, target link, image address
     * and the app's name go into the parameter bundle, with the request type and flag values set
     * as shown. The listener receives the SDK's result.
     */
    public static void shareToQQWithSDK(Activity ctx, String title, String summary, String imageURL, String targetURL,IUiListener listener) {
        Tencent tencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER",ctx);
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);// 标题
        params.putString("summary", summary);// 摘要
        params.putString("targetUrl", targetURL);// 内容地址
        params.putString("imageUrl", imageURL);// 网络图片地址
        params.putString("appName", ctx.getString(R.string.goukuai_yunku));// 应用名称
        params.putInt("cflag", 2);
        tencent.shareToQQ(ctx, params, listener);
    }

    /**
     * Shares a web link to WeiXin: the link becomes a WXWebpageObject, shareImage is converted to
     * thumbnail bytes, and isTimeline picks the timeline scene over a chat session.
     */
    public static void shareToWeiXinWithSDK(Context ctx, String title, String description, Bitmap shareImage, String shareUrl,boolean isTimeline) {
        IWXAPI api = WXAPIFactory.createWXAPI(ctx, "WEIXIN_APP_ID_PLACEHOLDER");
        api.registerApp("WEIXIN_APP_ID_PLACEHOLDER");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = shareImage;
        msg.thumbData = bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is webpage followed by the current millisecond time.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Returns true only when file's canonical path lies under folder's canonical path;
     * canonicalizing resolves .. and symbolic links. The trailing separator stops a sibling such
     * as /Download2/a from matching /Download, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the current millisecond time, prefixed by type when type is not null.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Opens an image through a chooser. NEW_TASK allows a non-activity context, and read
     * permission lets the chosen app read a content Uri. If no app can handle it, a short toast is
     * shown instead.
     */
    private static void viewImage(Context context, Uri localFileUri) {

        if (localFileUri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(localFileUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.title_open_image)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_way_to_open_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Audio counterpart of viewImage, with the same flags, read grant and toast on failure.
     */
    private static void viewAudio(Context context, Uri localFileUri) {
        if (localFileUri == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(localFileUri, "audio/*");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.title_open_audio)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_way_to_open_audio, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Video counterpart of viewImage, with the same flags, read grant and toast on failure.
     */
    private static void viewVideo(Context context, Uri localFileUri) {
        if (localFileUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(localFileUri, "video/*");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.title_open_video)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_way_to_open_video, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the file's last-modified time and path and sets an outside-opened flag before
     * launching, so later code can compare them with the file when the user returns. It then opens
     * the file with the given MIME type, granting read and write access to the chosen app. Unlike
     * the other view helpers it does not add FLAG_ACTIVITY_NEW_TASK.
     */
    private static void viewFile(Context context, Uri localFileUri, String mimetype) {
        if (localFileUri == null) {
            return;
        }
        String filePath = localFileUri.getPath();
        if (Build.VERSION.SDK_INT >= 24) {
            filePath = filePath.replace("yk_file", "");
        }

        File originFile = new File(filePath);

        YKConfig.setFileModifyTime(context, originFile.lastModified());
        YKConfig.setFileModifyPath(context, filePath);
        YKConfig.setFileIsOutsideOpened(context, true);


        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(localFileUri, mimetype);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.title_open_file)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_way_to_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showDeviceLimitActivity() {
        Intent intent = new Intent();
        intent.setAction(UIConstant.ACTION_SHOW_DEVICE_LIMIT_TIP);
        // The broadcast carries a permission string, so only receivers holding that permission get
        // the device-limit notice.
        GKApplication.getInstance().sendBroadcast(intent, "broadcast.permission.yunku3");

    }

    /**
     * Removes every system account of this app's type, without waiting for the result, since no
     * callback or handler is passed.
     */
    public static void clearAccount() {
        AccountManager accountManager = AccountManager.get(CustomApplication.getInstance());
        if (null != accountManager) {
            for (Account account : accountManager.getAccountsByType("com.velvovik.yunku3")) {
                if (account.type.intern().equals("com.velvovik.yunku3")) {
                    accountManager.removeAccount(account, null, null);
                }
            }
        }
    }
}
