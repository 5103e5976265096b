/*
 * Keeps a content-provider table of upload and download tasks and ties each row to a task running
 * in the application's download or upload manager. Rows are added by addUploadInfo and
 * addDownloadInfo, which insert a row, read it back through getDBItemInfo and hand a runnable to
 * the matching manager. Status writers (setItemPending, setItemSuccess, setItemError,
 * setItemCanceled) then update the row and, for success and error, push the result on to the file
 * or chat databases. Queries and deletes are scoped to the current account id, except the lookups
 * by row id. Every public method holds the shared lock, and calls between them work because Java
 * monitors are reentrant.
 */
package com.velvovik.cloud.net;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.database.DataBaseHelper;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;

import java.io.File;
import java.io.IOException;

public class NetManager extends BaseDataBaseManager {
    private static final String LOG_TAG = "NetManager";

    /**
     * Column indexes into PRO_NETMANAGER; each must equal the position of its name in that array,
     * for example COLUMNS_SYNC = 15 reads "sync", so adding or reordering a name means renumbering
     * these.
     */
    public static final int COLUMNS_ID = 0;
    public static final int COLUMNS_URI = 1;
    public static final int COLUMNS_DATA = 2;
    public static final int COLUMNS_LASTMODIFY = 3;
    public static final int COLUMNS_MIMETYPE = 4;
    public static final int COLUMNS_STATUS = 5;
    public static final int COLUMNS_TITLE = 6;
    public static final int COLUMNS_FILEHASH = 7;
    public static final int COLUMNS_CURRENTBYTES = 8;
    public static final int COLUMNS_TOTALBYTES = 9;
    public static final int COLUMNS_OPERATION = 10;
    public static final int COLUMNS_MOUNTID = 11;
    public static final int COLUMNS_SERVERPATH = 12;
    public static final int COLUMNS_TYPE = 13;
    public static final int COLUMNS_VISIBLE = 14;
    public static final int COLUMNS_SYNC = 15;
    public static final int COLUMNS_ACCOUNT = 16;
    public static final int COLUMNS_UPLOAD_SERVER = 17;
    public static final int COLUMNS_UPLOAD_SESSION = 18;
    public static final int COLUMNS_DATA_TYPE = 19;
    public static final int COLUMNS_FILE_VERSION = 20;
    public static final int COLUMNS_CREATE_DATELINE = 21;
    public static final int COLUMNS_ERROR_DESCRIPTION = 22;
    public static final int COLUMNS_DIALOG_ID = 23;
    public static final int COLUMNS_ENT_ID = 24;

    /**
     * Projection used by every query here, so cursor.getX(COLUMNS_...) can use fixed indexes
     * instead of looking columns up by name.
     */
    public static final String[] PRO_NETMANAGER = {"_id", "uri", "_data", "lastmodify", "mimetype", "status", "title",
            "filehash", "current", "total", "operation", "mount_id", "server_path", "type", "visible", "sync",
            "account", "upload_server", "upload_session", "data_type", "file_version", "createdateline",
            "error_description", "dialogid", "entid"};

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that construction happen once even across threads.
     */
    private static class SingletonHolder {
        private static final NetManager INSTANCE = new NetManager();
    }

    public static NetManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NetManager() {
    }

    /**
     * Ids of zero or below are ignored. One id is removed from the download manager with second
     * argument 0 and from the upload manager with both 0 and 1, so the caller need not know which
     * queue holds it.
     */
    private void stopPoolTaskById(long id) {
        synchronized (lock) {
            if (id > 0) {
                GKApplication.getInstance().getDownLoadManager().removeTask(id, 0);
                GKApplication.getInstance().getUploadManager().removeTask(id, 0);
                GKApplication.getInstance().getUploadManager().removeTask(id, 1);
            }
        }
    }

    /**
     * Completed rows (status 4) are not deleted but hidden by setting visible to 1, which drops
     * them from getCompleteCursor; any other status stops the pooled task first and then deletes
     * the row. A missing row does nothing. The sync value is read but not used.
     */
    public void deleteNetItem(Context context, long id) {
        synchronized (lock) {
            Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(
                    DatabaseColumns.NetColumns.CONTENT_URI, id), PRO_NETMANAGER, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sync = cursor.getInt(COLUMNS_SYNC);
                int status = cursor.getInt(COLUMNS_STATUS);
                cursor.close();

                if (status == 4) {
                    ContentValues values = new ContentValues();
                    values.put("visible", 1);
                    context.getContentResolver().update(ContentUris.withAppendedId(
                            DatabaseColumns.NetColumns.CONTENT_URI, id), values, null, null);
                } else {
                    stopPoolTaskById(id);
                    context.getContentResolver().delete(ContentUris.withAppendedId(
                            DatabaseColumns.NetColumns.CONTENT_URI, id), null, null);
                }
            } else if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Hides, rather than deletes, every completed row of the current account, of both task types,
     * by setting visible to 1.
     */
    public void deleteCompleteItemAll(Context context) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND status = 4";
            ContentValues values = new ContentValues();
            values.put("visible", 1);
            context.getContentResolver().update(DatabaseColumns.NetColumns.CONTENT_URI, values, selection, null);
        }
    }

    /**
     * Completed rows not yet hidden, for either type, oldest id first. The caller owns the
     * returned cursor and must close it.
     */
    public Cursor getCompleteCursor(Context context) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND status = 4 AND visible = 0";
            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER, selection,
                    null, "_id");
        }
    }

    /**
     * Downloads (type 1) of the current account in any status except 4, ordered by id.
     */
    public Cursor getDownloadCursor(Context context) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 1 AND (status != 4)";
            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER, selection,
                    null, "_id");
        }
    }

    /**
     * Uploads (type 2) of the current account in any status except 4, ordered by id.
     */
    public Cursor getUploadCursor(Context context) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 2 AND status != 4";
            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER, selection,
                    null, "_id");
        }
    }

    /**
     * Downloads for one path and mount; the mount id is passed as a string argument, so 7 is bound
     * as "7".
     */
    public Cursor getDownloadingItem(Context context, String fullPath, int mountId) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 1 AND uri = ? AND mount_id= ? ";

            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER, selection,
                    new String[]{fullPath, "" + mountId}, "_id");
        }
    }

    /**
     * Downloads in status 1 (set by setItemPending and on insert) or status 3, the same pair
     * numberUploadItem counts for uploads.
     */
    public Cursor getDownloadingItems(Context context) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 1 AND (status = 1 OR status = 3)";

            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER, selection,
                    null, "_id");
        }
    }

    /**
     * Looks the row up by id alone through the application's resolver, so no account filter
     * applies; the caller closes the cursor.
     */
    public Cursor getItemCursor(long id) {
        synchronized (lock) {
            return CustomApplication.getInstance().getContentResolver().query(ContentUris.withAppendedId(
                    DatabaseColumns.NetColumns.CONTENT_URI, id), PRO_NETMANAGER, null, null, null);
        }
    }

    /**
     * Downloads of the current account in status 5, the value setItemError writes.
     */
    public Cursor getDownloadErrorItems(Context context) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 1 AND (status = 5)";

            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER, selection,
                    null, "_id");
        }
    }

    /**
     * Sets only the status back to 1 and leaves current, so recorded progress is kept.
     */
    public void setItemPending(Context context, long id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            context.getContentResolver().update(ContentUris.withAppendedId(
                    DatabaseColumns.NetColumns.CONTENT_URI, id), values, null, null);
        }
    }

    /**
     * Writes status 4 and the final byte count first, then re-reads the row to decide what else to
     * update. Only uploads (type 2) go further: a non-zero mount id marks the file synced with
     * newFileHash, otherwise a non-empty dialog id sets the chat message state to 5 and sends the
     * upload-complete message. Downloads only get the row update.
     */
    public void setItemSuccess(Context context, long id, long current, String newFileHash) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("current", current);
            values.put("status", 4);

            DebugFlag.logInfo(LOG_TAG, "set success id:" + id);

            context.getContentResolver().update(ContentUris.withAppendedId(
                    DatabaseColumns.NetColumns.CONTENT_URI, id), values, null, null);

            Cursor cursor = getItemCursor(id);
            if (cursor.moveToFirst() && cursor.getInt(COLUMNS_TYPE) == 2) {
                int mountId = cursor.getInt(COLUMNS_MOUNTID);
                String dialogId = cursor.getString(COLUMNS_DIALOG_ID);
                if (mountId != 0) {
                    String serverPath = cursor.getString(COLUMNS_SERVERPATH);
                    FileDataBaseManager.getInstance().flagSynced(mountId, serverPath, newFileHash);
                } else if (!TextUtils.isEmpty(dialogId)) {
                    long createDateline = cursor.getLong(COLUMNS_CREATE_DATELINE);
                    ChatDataBaseManager.getInstance().updateMessageState(dialogId, createDateline, 5);
                    ChatDataBaseManager.getInstance().sendUploadCompleteMessage(dialogId, createDateline);
                }
            }
            cursor.close();
        }
    }

    /**
     * The row must be read before deleteNetItem runs, since its values feed the new upload row.
     * Only uploads are queued again through addUploadInfo; a download row is removed or hidden and
     * not re-added. For an upload already in status 4, deleteNetItem only hides the old row, and
     * addUploadInfo then decides whether to add a fresh one.
     */
    public void setItemReload(Context context, long id) {
        synchronized (lock) {
            Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(
                    DatabaseColumns.NetColumns.CONTENT_URI, id), PRO_NETMANAGER, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // Also stops any pooled task for this id, unless the row is in status 4.
            deleteNetItem(context, id);
            if (cursor.getInt(COLUMNS_TYPE) == 2) {
                addUploadInfo(context, Uri.parse(cursor.getString(COLUMNS_URI)),
                        cursor.getInt(COLUMNS_MOUNTID),
                        cursor.getString(COLUMNS_SERVERPATH),
                        cursor.getLong(COLUMNS_TOTALBYTES),
                        cursor.getInt(COLUMNS_SYNC),
                        cursor.getString(COLUMNS_FILEHASH),
                        cursor.getLong(COLUMNS_CREATE_DATELINE),
                        cursor.getString(COLUMNS_DIALOG_ID),
                        cursor.getInt(COLUMNS_ENT_ID));
            }
            cursor.close();
        }
    }

    /**
     * Retries the first upload found for a chat dialog and file hash by resolving its id and
     * delegating to setItemReload(Context, long); no match does nothing.
     */
    public void setItemReload(Context context, String dialogId, String fileHash) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type= 2 AND dialogid = ?  AND filehash= ? ";
            Cursor cursor = context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER, selection,
                    new String[]{dialogId, fileHash}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(COLUMNS_ID);
                    setItemReload(context, id);
                }
                cursor.close();
            }
        }
    }

    /**
     * 重试上传任务
     */
    public void setItemReload(Context context, String serverPath, int mountID) {
        // Same as the dialog variant but matches by server path and mount id; the mount id is
        // concatenated into the selection while the path is a bound argument.
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 2 AND (server_path = ? AND mount_id="
                    + mountID + ")";
            Cursor cursor = context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER,
                    selection, new String[]{serverPath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(COLUMNS_ID);
                    setItemReload(context, id);
                }
                cursor.close();
            }
        }
    }

    // [工作队列]出错
    public void setItemError(Context context, long id, String errorDescription) {
        // Writes status 5 and the description, then re-reads the row to report the failure
        // elsewhere. Uploads with a dialog id set the chat message state to 3; other uploads mark
        // the file UPLOADING_ERROR in the file database. Downloads build a FileData from the mount
        // id and the uri column, which for downloads holds the server path, and mark it
        // CACHING_ERROR.
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("status", 5);
            values.put("error_description", errorDescription);
            context.getContentResolver().update(ContentUris.withAppendedId(
                    DatabaseColumns.NetColumns.CONTENT_URI, id), values, null, null);
            Cursor cursor = getItemCursor(id);
            if (cursor.moveToFirst()) {
                if (cursor.getInt(COLUMNS_TYPE) == 2) {
                    //上传任务 - 消息和文件
                    String dialogId = cursor.getString(COLUMNS_DIALOG_ID);
                    if (!TextUtils.isEmpty(dialogId)) {
                        long createDateline = cursor.getLong(COLUMNS_CREATE_DATELINE);
                        ChatDataBaseManager.getInstance().updateMessageState(dialogId, createDateline, 3);
                    } else {
                        String serverPath = cursor.getString(COLUMNS_SERVERPATH);
                        int mountId = cursor.getInt(COLUMNS_MOUNTID);
                        FileDataBaseManager.getInstance().updateFileSyncStateFromDataBase(mountId, serverPath, DatabaseColumns.SyncStatus.UPLOADING_ERROR);
                    }
                } else if (cursor.getInt(COLUMNS_TYPE) == 1) {
                    //下载任务 - 文件
                    FileData fileData = new FileData();
                    fileData.setMountId(cursor.getInt(COLUMNS_MOUNTID));
                    fileData.setFullpath(cursor.getString(COLUMNS_URI));
                    FileDataBaseManager.getInstance().updateFileState(fileData, DatabaseColumns.SyncStatus.CACHING_ERROR);
                }
            }
            cursor.close();
        }
    }

    /**
     * Resets current to 0 along with status 6, so a later retry shows progress from zero; no
     * pooled task is stopped here.
     */
    public void setItemCanceled(Context context, long id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("current", 0);
            values.put("status", 6);
            context.getContentResolver().update(
                    ContentUris.withAppendedId(DatabaseColumns.NetColumns.CONTENT_URI, id), values, null, null);
        }
    }

    /**
     * Null uri returns at once without touching the table. Existing uploads are looked up by
     * server path only, not by mount, and only the oldest match is checked. It blocks a new row
     * unless its status is 6, 5 or 4 or a dialog id is given; example: an existing row in status 1
     * with an empty dialog id leaves canAdd false and nothing is queued.
     */
    public void addUploadInfo(Context context, Uri uri, int mountId, String serverpath, long bytesTotal, int sync,
                              String fileHash, long createDateline, String dialogId, int entId) {
        synchronized (lock) {
            if (uri == null) {
                return;
            }
            boolean canAdd = true;
            //查找该task
            Cursor cursor = getUploadingItems(context, serverpath);
            if (cursor == null) {
                return;
            }
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(COLUMNS_STATUS);
                    if (status == 6
                            || status == 5
                            || status == 4
                            || !TextUtils.isEmpty(dialogId)) {
                        //已经取消、出错或完成,则添加至任务队列
                        int cursorId = cursor.getInt(COLUMNS_ID);
                        // The old row is removed only when sync is 0 or it failed; with sync 1 and
                        // status 4 the old row stays and a second row for the same path is
                        // inserted. For status 4, deleteNetItem only hides the row.
                        if (sync == 0 || status == 5) {
                            deleteNetItem(context, cursorId);
                        }
                    } else {
                        //已经在队列中
                        canAdd = false;
                    }
                } else {
                    // A non-zero count with a failed moveToFirst is treated as already queued.
                    canAdd = false;
                }
            }
            if (canAdd) {
                ContentValues values = new ContentValues();
                values.put("uri", uri.toString());
                // Both _data and title hold just the file name taken from the server path, and the
                // mime type is derived from that name.
                String fileName = Util.getNameFromPath(serverpath);
                values.put("_data", fileName);
                values.put("mount_id", mountId);
                values.put("server_path", serverpath);
                values.put("title", fileName);
                values.put("mimetype", CustomApplication.getInstance().getFileMimeType(fileName));
                values.put("status", 1);
                values.put("current", 0);
                values.put("total", bytesTotal);
                values.put("filehash", fileHash);
                values.put("type", 2);
                values.put("operation", 0);
                values.put("createdateline", createDateline);

                int account = YKConfig.getAccountId(context);
                values.put("account", account);
                values.put("sync", sync);
                values.put("dialogid", dialogId);
                values.put("entid", entId);
                // parseId reads the new row id from the URI returned by insert; the row is then
                // re-read so the runnable gets the stored values, and the task is queued under the
                // same id so stopPoolTaskById can find it later.
                long id = ContentUris.parseId(context.getContentResolver().insert(
                        DatabaseColumns.NetColumns.CONTENT_URI, values));

                FileSyncDBItemInfo fileSyncDBItemInfo = getDBItemInfo(id);
                UploadRunnable runnable = new UploadRunnable(context, fileSyncDBItemInfo);
                GKApplication.getInstance().getUploadManager().addExecuteTask(id, runnable, sync);

                // After queuing, the path is flagged in the compare database for this mount id.
                SQLiteDatabase db = DataBaseHelper.getCompareDB(context, mountId).getWritableDatabase();
                FileDataBaseManager.getInstance().flagUploadQueueAdded(db, serverpath);
            }
            cursor.close();
        }
    }

    /**
     * Does not check for an existing row: each call inserts a new row and queues a new task. Empty
     * fullpath returns without changes.
     */
    public void addDownloadInfo(Context context, int mountId, String fullpath, String filehash,
                                long bytesTotal, int operation, int dataType, String fileVersion, DownloadRunnable.DownloadProgressListener listener) {
        synchronized (lock) {
            if (TextUtils.isEmpty(fullpath)) {
                return;
            }
            // The local file is named from the file hash, so two paths with the same hash share
            // one save path.
            String savePath = YKConfig.getLocalFilePath(filehash);
            File file = new File(savePath);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // Any earlier file at the save path is deleted and an empty one created, so the
            // download starts from an empty file; a failure to create it is only printed and the
            // row is still inserted.
            file.delete();

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String fileName = Util.getNameFromPath(fullpath);

            ContentValues values = new ContentValues();
            values.put("mount_id", mountId);
            values.put("uri", fullpath);
            values.put("_data", savePath);
            values.put("title", fileName);
            // Unlike uploads, _data holds the full local save path, and the mime type is taken
            // from it.
            values.put("mimetype", CustomApplication.getInstance().getFileMimeType(savePath));
            values.put("status", 1);
            values.put("filehash", filehash);
            values.put("current", 0);
            values.put("total", bytesTotal);
            values.put("type", 1);
            values.put("operation", operation);
            values.put("data_type", dataType);
            values.put("file_version", fileVersion);

            int account = YKConfig.getAccountId(context);
            values.put("account", account);
            long id = ContentUris.parseId(context.getContentResolver().insert(
                    DatabaseColumns.NetColumns.CONTENT_URI, values));

            DownloadRunnable runnable = new DownloadRunnable(context, getDBItemInfo(id), listener);
            // Downloads are always queued with 0 as the third argument, whatever the operation or
            // data type.
            GKApplication.getInstance().getDownLoadManager().addExecuteTask(id, runnable, 0);
        }
    }

    /**
     * Returns null when no row has this id; otherwise copies every projected column into a
     * FileSyncDBItemInfo and closes the cursor before returning.
     */
    public FileSyncDBItemInfo getDBItemInfo(long id) {
        synchronized (lock) {
            Cursor cursor = CustomApplication.getInstance().getContentResolver().query(ContentUris.withAppendedId(
                    DatabaseColumns.NetColumns.CONTENT_URI, id), PRO_NETMANAGER, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            FileSyncDBItemInfo fileSyncDBItemInfo = new FileSyncDBItemInfo(cursor.getLong(COLUMNS_ID),
                    cursor.getString(COLUMNS_URI),
                    cursor.getString(COLUMNS_DATA),
                    cursor.getString(COLUMNS_MIMETYPE),
                    cursor.getString(COLUMNS_TITLE),
                    cursor.getInt(COLUMNS_STATUS),
                    cursor.getInt(COLUMNS_TYPE),
                    cursor.getLong(COLUMNS_LASTMODIFY),
                    cursor.getString(COLUMNS_FILEHASH),
                    cursor.getLong(COLUMNS_CURRENTBYTES),
                    cursor.getLong(COLUMNS_TOTALBYTES),
                    cursor.getInt(COLUMNS_OPERATION),
                    cursor.getString(COLUMNS_SERVERPATH),
                    cursor.getInt(COLUMNS_MOUNTID),
                    cursor.getInt(COLUMNS_SYNC),
                    cursor.getString(COLUMNS_FILE_VERSION),
                    cursor.getInt(COLUMNS_CREATE_DATELINE),
                    cursor.getInt(COLUMNS_DATA_TYPE),
                    cursor.getString(COLUMNS_DIALOG_ID),
                    cursor.getInt(COLUMNS_ENT_ID));
            cursor.close();
            return fileSyncDBItemInfo;
        }

    }

    //返回上传队列中正在上传的数量
    public final int numberUploadItem(Context context) {
        // Counts uploads of the current account in status 1 or 3; an empty result or a null cursor
        // gives 0.
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 2 AND (status = 1 OR status = 3 ) ";

            Cursor cursor = context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER,
                    selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int number = cursor.getCount();
                cursor.close();
                return number;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }
    }

    /**
     * Matches path, mount id and hash together, ordered by id; the caller closes the cursor.
     */
    public Cursor getUploadingItem(Context context, String serverPath, int mountId, String fileHash) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type= 2 AND server_path = ? AND mount_id="
                    + mountId + " AND filehash= ?";
            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER,
                    selection, new String[]{serverPath, fileHash}, "_id");
        }
    }

    /**
     * Matches by server path only, across every mount; addUploadInfo relies on this lookup.
     */
    public Cursor getUploadingItems(Context context, String serverPath) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type= 2 AND server_path = ?";
            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER,
                    selection, new String[]{serverPath}, "_id");
        }
    }

    /**
     * Finds chat uploads by dialog id and file hash, ordered by id.
     */
    public Cursor getDialogUploadingItem(Context context, String dialogId, String fileHash) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type= 2 AND dialogid = ?  AND filehash= ?";
            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER,
                    selection, new String[]{dialogId, fileHash}, "_id");
        }
    }

    /**
     * Returns the error text of the first upload matching path and mount, or an empty string when
     * none matches; a matching row with no description gives null from getString.
     */
    public String getErrorMsg(long mountId, String serverPath) {
        synchronized (lock) {
            String errorDescription = "";
            int account = YKConfig.getAccountId(CustomApplication.getInstance());
            String selection = "account = '" + account + "' AND type = 2 AND server_path = ? AND mount_id = "
                    + mountId;
            Cursor cursor = CustomApplication.getInstance().getContentResolver()
                    .query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER,
                            selection, new String[]{serverPath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    errorDescription = cursor.getString(COLUMNS_ERROR_DESCRIPTION);
                }
                cursor.close();
            }
            return errorDescription;
        }
    }

    /**
     * Downloads for one path with the given data type; the type is concatenated and the path
     * bound.
     */
    public Cursor getSpecialItem(Context context, String fullpath, int dataType) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type= 1 AND uri = ? AND data_type = " + dataType;
            return context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, PRO_NETMANAGER,
                    selection, new String[]{fullpath}, null);
        }
    }

    /**
     * Only the first match's pooled task is stopped, but the delete reuses the same selection and
     * removes every matching row.
     */
    public final void deleteSpecialItem(Context context, String fullpath, int dataType) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 1 AND uri = ? AND data_type = " + dataType;
            Cursor cursor = context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI,
                    NetManager.PRO_NETMANAGER, selection, new String[]{fullpath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(COLUMNS_ID);
                    stopPoolTaskById(id);
                    context.getContentResolver().delete(DatabaseColumns.NetColumns.CONTENT_URI,
                            selection, new String[]{fullpath});
                    DebugFlag.logInfo("deleteSpecialItem", "id: " + id);
                }
                cursor.close();
            }
        }
    }

    /**
     * As with deleteSpecialItem, the task of the first matching upload is stopped and every row
     * for that path and mount is deleted.
     */
    public void deleteUploadingItem(Context context, String serverPath, int mountId) {
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 2 AND (server_path = ? AND mount_id="
                    + mountId + ")";
            Cursor cursor = context.getContentResolver().query(DatabaseColumns.NetColumns.CONTENT_URI, NetManager.PRO_NETMANAGER,
                    selection, new String[]{serverPath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(COLUMNS_ID);
                    stopPoolTaskById(id);
                    context.getContentResolver().delete(DatabaseColumns.NetColumns.CONTENT_URI,
                            selection, new String[]{serverPath});
                    DebugFlag.logBugTracer("deleteUploadingItem success");
                }
                cursor.close();
            }
        }
    }

    /**
     * 清除上传未完成的任务
     */
    public void trimUploadUncompleteItem(Context context) {
        // Deletes every upload row of the current account whose status is not 4 in one provider
        // call, whatever state it is in.
        synchronized (lock) {
            int account = YKConfig.getAccountId(context);
            String selection = "account = '" + account + "' AND type = 2 AND status != 4";
            context.getContentResolver().delete(DatabaseColumns.NetColumns.CONTENT_URI,
                    selection, null);
        }
    }

    /**
     * Updates only the operation column of one row by id, with no account filter.
     */
    public void updateOperation(Context context, long id, int operation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("operation", operation);
            context.getContentResolver().update(ContentUris.withAppendedId(
                    DatabaseColumns.NetColumns.CONTENT_URI, id), values, null, null);
        }
    }

}
