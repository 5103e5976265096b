/*
 * Keeps the per-mount "compare_sync" table of file and folder rows in step with local uploads and
 * server listings, and drives pending uploads from it. Most entry points take the lock object that
 * CompareManager hands out for the mount, so work on one mount is serialized while different
 * mounts proceed independently; Java monitors are reentrant, so methods here can call one another
 * inside that lock. A local file enters through preUploadFile, which calls addFile to store a row
 * in UPLOADING; addUploadingFiles then hands such rows to YKHttpEngine, and the flag methods mark
 * them SYNCED or stamp their last attempt. Server listings arrive through addFileList, which diffs
 * them against stored rows in the compare database or, for dialogs, the dialog message database,
 * while the getters read rows back and hide rows marked DISKDELETE.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.database.DataBaseHelper;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.database.UtilSQLite;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilFile;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds no per-mount state of its own; all data lives in SQLite databases reached per mount
 * through DataBaseHelper, so one shared instance serves every mount.
 */
public class FileDataBaseManager {
    private static final String TAG = "FileDataBaseManager";
    /**
     * Projection used by every FILE_COLS query. Rows are read back by position, so the order of
     * these names must match the COLUMN_ constants below; inserting a name before "lock", for
     * example, would make index 18 return the new column instead of lock.
     */
    private static final String[] FILE_COLS = {
            "path",
            "parent",
            "dir",
            "filehash",
            "filesize",
            "uuidhash",
            "lasttime",
            "lastid",
            "lastname",
            "version",
            "status",
            "creatorid",
            "creatortime",
            "creatorname",
            "filename",
            "type",
            "file_url",
            "photo_dateline",
            "lock",
            "property",
            "favorites"
    };

    /**
     * Cursor positions into FILE_COLS, e.g. COLUMN_FILE_URL = 16 reads "file_url" and
     * COLUMN_FAVORITES = 20 reads "favorites".
     */
    private static final int COLUMN_PATH = 0;
    private static final int COLUMN_PARENT = 1;
    private static final int COLUMN_DIR = 2;
    private static final int COLUMN_FILEHASH = 3;
    private static final int COLUMN_FILESIZE = 4;
    private static final int COLUMN_UUIDHASH = 5;
    private static final int COLUMN_LASTTIME = 6;
    private static final int COLUMN_LASTMEMBERID = 7;
    private static final int COLUMN_LASTMEMBENAME = 8;
    private static final int COLUMN_VERSION = 9;
    private static final int COLUMN_STATUS = 10;
    private static final int COLUMN_CREATORID = 11;
    private static final int COLUMN_CREATORTIME = 12;
    private static final int COLUMN_CREATORNAME = 13;
    private static final int COLUMN_FILENAME = 14;
    private static final int COLUMN_TYPE = 15;
    private static final int COLUMN_FILE_URL = 16;
    private static final int COLUMN_PHOTO_DATELINE = 17;
    private static final int COLUMN_LOCK = 18;
    private static final int COLUMN_PROPERTY = 19;
    private static final int COLUMN_FAVORITES = 20;

    private static final int CACHE_CAPACITY = 32;

    /**
     * Private so that the only instance is the one built by the holder class.
     */
    private FileDataBaseManager(){
    }

    /**
     * Returns the shared manager; JVM class initialization guarantees the instance is created
     * once, on the first call, even when several threads call at the same time.
     */
    public static FileDataBaseManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Initialization-on-demand holder: INSTANCE is built when this class is first touched, which
     * happens only inside getInstance.
     */
    private static class SingletonHolder {
        private static final FileDataBaseManager INSTANCE = new FileDataBaseManager();
    }

    /**
     * Creates a folder row for each segment of fullpath that has no live row, parent before child.
     * Trace for "a/b/c": segment 0 gives path "a/" with parent "", segment 1 gives parent "a/" and
     * path "a/b", segment 2 gives parent "a/b/" and path "a/b/c". A path whose only row is marked
     * DISKDELETE counts as missing and is passed to addFile, which leaves an existing folder row
     * as it is.
     */
    public void addDirs(String fullpath,int mountId){
        // The existence check and the insert for every segment happen under one hold of the mount
        // lock, so another writer using that lock cannot add the same segment in between.
        synchronized (CompareManager.getInstance(mountId).getLock()){
            String currentFullPath = fullpath;
            String[] fullpaths = currentFullPath.split("/");
            // One FileData is reused for every segment; addFile copies its fields into
            // ContentValues before the next iteration overwrites them.
            FileData fileData = new FileData();
            for(int i =0;i < fullpaths.length;i++){
                fileData.setDir(1);
                String deslash = fullpaths[i].replace("/","");
                fileData.setFilename(deslash);
                if(i == 0){
                    fileData.setUpFullpath("");
                    currentFullPath = fullpaths[i] + "/";
                }else{
                    // The parent is rebuilt from all earlier segments, each followed by a slash,
                    // so parents of deeper segments always end in "/".
                    String temp = "";
                    for (int j = 0; j < i; j++) {
                        temp += fullpaths[j] + "/";
                    }
                    fileData.setUpFullpath(temp);
                    currentFullPath = temp + deslash;
                }
                fileData.setFullpath(currentFullPath);
                fileData.setMountId(mountId);
                if(!fileExist(currentFullPath,mountId)){
                    DebugFlag.logInfo("FileDataMangager", fullpath + "," + mountId);
                    addFile(fileData);
                }
            }
        }
    }

    /**
     * Inserts or refreshes the row for fileData's path as a local change made by the signed-in
     * member. A new row gets creator id, name and time from the current member; an existing row is
     * updated only for files, so an existing folder keeps its lasttime, status and creator data.
     * Folders are stored as SYNCED and files as UPLOADING, the status that addUploadFileByMount
     * selects.
     */
    public void addFile(FileData fileData) {
        synchronized (CompareManager.getInstance(fileData.getMountId()).getLock()){
            AccountInfoData data = YKHttpEngine.getInstance().getAccountInfoData();
            String name = "";
            int memberId = 0;
            // Without account info the row records member id 0 and an empty member name.
            if(data != null){
                name = data.getMemberName();
                memberId = data.getMemberId();
            }
            // One Unix timestamp serves both lasttime and, for new rows, creatortime, so a freshly
            // added row has equal values in both.
            long currentTime = Util.getUnixDateline();
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), fileData.getMountId()).getWritableDatabase();
            // With no usable database, or when the lookup below yields no cursor, nothing is
            // written and the caller is not told.
            if(sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return;
            Cursor cursor = UtilSQLite.getInstance().openQuery(
                    "compare_sync",FILE_COLS,
                    "path = ?",new String[]{fileData.getFullpath()},null,sqLiteDatabase,null,null);
            if(cursor == null) return;
            ContentValues values = new ContentValues();
            values.put("path",fileData.getFullpath());
            values.put("parent",fileData.getUpFullpath());
            values.put("filename",fileData.getFilename());
            values.put("dir",fileData.getDir());
            values.put("filehash", fileData.getFilehash());
            values.put("filesize",fileData.getFilesize());
            values.put("uuidhash",fileData.getUuidHash());
            values.put("lasttime",currentTime);
            values.put("lastid",memberId);
            values.put("lastname",name);
            // type 1 marks a sync file; addUploadFileByMount uploads such rows from file_url only
            // over Wi-Fi, and type 0 rows from the transfer cache.
            values.put("type",fileData.isSync() ? 1 : 0);
            values.put("file_url",fileData.getFileUri());
            values.put("status", (fileData.getDir() == 1 ? DatabaseColumns.SyncStatus.SYNCED.ordinal(): DatabaseColumns.SyncStatus.UPLOADING.ordinal() ));
            values.put("property",fileData.getProperty());
            values.put("photo_dateline",fileData.getPhotoDateline());
            // The lookup count decides between insert and update; creator columns are put only on
            // insert, so later updates never overwrite who created the row.
            if(cursor.getCount() == 0){
                values.put("creatortime", currentTime);
                values.put("creatorid", memberId);
                values.put("creatorname", name);
                UtilSQLite.getInstance().insert(
                        "compare_sync",
                        Util.strArrayToString(FILE_COLS, ","), values,
                        sqLiteDatabase);
            }else{
                if(fileData.getDir() != 1){
                    UtilSQLite.getInstance().update(
                            "compare_sync",
                            values, "path = ?",
                            new String[]{fileData.getFullpath()}, sqLiteDatabase);
                }
            }
            cursor.close();

        }
    }

    /**
     * Merges a server listing of folder fullpath into the local table of the mount. Local rows of
     * the folder are loaded with contains set to true, so queued and uploading rows are included
     * and can be protected. Listing entries that equal a local row in path, filehash, lock,
     * uuidhash, property and favorites are skipped, the rest are inserted or updated, and local
     * rows absent from the listing are deleted unless an upload still owns them.
     */
    public void addFileList(ArrayList<FileData> fileDataArrayList,int mountId,
                            String fullpath,boolean isDialog){
        synchronized (CompareManager.getInstance(mountId).getLock()) {
            ArrayList<FileData> dataArrayList;
            if (isDialog) {
                dataArrayList = getDialogFolderPreviewFromPath(fullpath, mountId, true);
            } else {
                dataArrayList = getFilesFromDataBase(fullpath, mountId, true, false);
            }
            // lastList collects local rows that also appear in the listing, and dataArrayList ends
            // holding only local rows the server no longer reports. Example: local {A, B} and
            // listing {A, C} leave dataArrayList = {B} and lastList = {A}.
            ArrayList<FileData> lastList = new ArrayList<FileData>();
            Iterator<FileData> iterator = dataArrayList.iterator();
            while (iterator.hasNext()) {
                FileData updateData = iterator.next();
                for (FileData nowData : fileDataArrayList) {
                    if (updateData.getFullpath().equals(nowData.getFullpath())) {
                        iterator.remove();
                        lastList.add(updateData);
                        break;
                    }
                }
            }
            // Drops listing entries identical to their local row, so in the example, with A
            // unchanged, only C reaches the write loop. The equals calls run on the listing's
            // values outside the try block, so a null in one of those fields of a matching entry
            // throws before the transaction starts.
            iterator = fileDataArrayList.iterator();
            while (iterator.hasNext()) {
                FileData updateData = iterator.next();
                for (FileData nowData : lastList) {
                    if (updateData.getFullpath().equals(nowData.getFullpath()) &&
                            updateData.getFilehash().equals(nowData.getFilehash()) &&
                            updateData.getLock() == nowData.getLock() &&
                            updateData.getUuidHash().equals(nowData.getUuidHash()) &&
                            updateData.getProperty().equals(nowData.getProperty()) &&
                            updateData.getFavoritesJson().equals(nowData.getFavoritesJson())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            DebugFlag.logInfo("sql", "check insert update delete size" + fileDataArrayList.size());
            SQLiteDatabase sqLiteDatabase;
            // Uses the same database the local list came from, so the diff and the writes refer to
            // one table.
            if (isDialog) {
                sqLiteDatabase = DataBaseHelper.getDialogMessageDB(CustomApplication.getInstance(), mountId).getWritableDatabase();
            } else {
                sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), mountId).getWritableDatabase();
            }
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return;
            // The whole merge runs in one transaction; setTransactionSuccessful is reached only
            // after every write succeeded, so an exception makes endTransaction roll back all
            // inserts, updates and deletes of this call.
            sqLiteDatabase.beginTransaction();
            Cursor c = null;
            try {
                for (FileData fileData : fileDataArrayList) {
                    // Fetches the stored status and lasttime for each remaining entry; only those
                    // two of the five selected columns are read.
                    c = sqLiteDatabase.query("compare_sync", new String[]{
                                    "status",
                                    "lasttime",
                                    "filehash",
                                    "filesize",
                                    "lock"
                            }, "path=?", new String[]{fileData.getFullpath()},
                            null, null, null);
                    if (c != null && c.getCount() != 0) {
                        if (c.moveToFirst()) {
                            int status = c.getInt(0);
                            long lastTime = c.getLong(1);
                            // A row in UPLOADING or ADDED_UPLOAD_QUEUE is never overwritten;
                            // otherwise a file is updated only when the listing's dateline is at
                            // least the stored lasttime, and a folder always. Example: stored
                            // lasttime 1000 with listing dateline 990 leaves a file row untouched,
                            // while 1000 or more updates it.
                            if (status != DatabaseColumns.SyncStatus.UPLOADING.ordinal() &&
                                    status != DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal() &&
                                    ((fileData.getDateline() >= lastTime) || fileData.getDir() == 1)) {
                                ContentValues values = new ContentValues();
                                values.put("path", fileData.getFullpath());
                                values.put("parent", fileData.getUpFullpath());
                                values.put("filename", fileData.getFilename());
                                values.put("dir", fileData.getDir());
                                values.put("filehash", fileData.getFilehash());
                                values.put("filesize", fileData.getFilesize());
                                values.put("uuidhash", fileData.getUuidHash());
                                values.put("lasttime", fileData.getDateline());
                                // A row in CACHING keeps that status; every other updated row
                                // becomes REMOTE.
                                if (status != DatabaseColumns.SyncStatus.CACHING.ordinal()) {
                                    values.put("status", DatabaseColumns.SyncStatus.REMOTE.ordinal());
                                }
                                values.put("lastid", fileData.getLastMemberId());
                                values.put("lastname", fileData.getLastMemberName());
                                values.put("lockname", "");
                                values.put("lock", fileData.getLock());
                                values.put("property", fileData.getProperty());
                                values.put("favorites", fileData.getFavoritesJson());
                                sqLiteDatabase.update("compare_sync", values, "path= ?", new String[]{fileData.getFullpath()});
                            }
                        }
                    } else {
                        // A path with no row is inserted as REMOTE, with lock time, lock id,
                        // diskversion and actlast zeroed and photo_dateline taken from the
                        // listing's dateline.
                        ContentValues values = new ContentValues();
                        values.put("path", fileData.getFullpath());
                        values.put("parent", fileData.getUpFullpath());
                        values.put("filename", fileData.getFilename());
                        values.put("dir", fileData.getDir());
                        values.put("filehash", fileData.getFilehash());
                        values.put("filesize", fileData.getFilesize());
                        values.put("uuidhash", fileData.getUuidHash());
                        values.put("lasttime", fileData.getDateline());
                        values.put("lastid", fileData.getLastMemberId());
                        values.put("lastname", fileData.getLastMemberName());
                        values.put("creatortime", fileData.getCreateTime());
                        values.put("creatorid", fileData.getCreateId());
                        values.put("creatorname", fileData.getCreateMemberName());
                        values.put("lock", fileData.getLock());
                        values.put("locktime", 0);
                        values.put("lockid", 0);
                        values.put("lockname", "");
                        values.put("status", DatabaseColumns.SyncStatus.REMOTE.ordinal());
                        values.put("diskversion", 0);
                        values.put("actlast", 0);
                        values.put("photo_dateline", fileData.getDateline());
                        values.put("property", fileData.getProperty());
                        values.put("favorites", fileData.getFavoritesJson());
                        sqLiteDatabase.insert("compare_sync", Util.strArrayToString(MountDataBaseManager.SYNC_COLS, ","), values);
                    }
                    // Each cursor is closed after its entry; the finally block closes one left
                    // open when an exception interrupts the loop.
                    if (c != null) {
                        c.close();
                    }
                }
                // Deletes local rows the listing no longer contains, except rows in UPLOADING,
                // ADDED_UPLOAD_QUEUE or UPLOADING_ERROR, so rows still tied to an upload survive a
                // listing that lacks them.
                for (FileData fileData : dataArrayList) {
                    if (fileData.getState() != DatabaseColumns.SyncStatus.UPLOADING.ordinal() &&
                            fileData.getState() != DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal() &&
                            fileData.getState() != DatabaseColumns.SyncStatus.UPLOADING_ERROR.ordinal()) {
                        sqLiteDatabase.delete("compare_sync", "path= ?",
                                new String[]{fileData.getFullpath()});
                    }
                }
                sqLiteDatabase.setTransactionSuccessful();
                // Returning inside the try still runs the finally block, whose endTransaction then
                // commits.
                return;
            } catch (Exception e) {
                // Errors are only logged; the caller gets no signal, and the transaction is rolled
                // back.
                DebugFlag.logException("FileDataBaseManager", "addFileList:" + e.getMessage());
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                sqLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * Runs the upload pass for each mount matched by orgid!=0 and a membertype other than BOOKER,
     * one mount after another; each mount's lock is taken and released inside
     * addUploadFileByMount.
     */
    public void addUploadingFiles() {
        DebugFlag.logInfo("upload", "addUploadingFiles");
        for (CompareMount mount : MountDataBaseManager.getInstance().getAllMounts(
                "orgid!=0 AND membertype!=" + CompareMount.MemberType.BOOKER.ordinal(),null)) {
            addUploadFileByMount(mount.getMountId());
        }
    }

    /**
     * Uploads up to 50 rows of this mount that are in UPLOADING, taking those with the oldest
     * actlast first. When a full batch of 50 leaves fewer rows in UPLOADING, it calls itself again.
     * That call happens after the synchronized block, so the lock is released between batches.
     * Rows stamped by flagActionTime get the current time, so they sort after rows that have not
     * been tried yet.
     */
    private void addUploadFileByMount(final int mountId) {
        // Stays 0 unless a batch of rows was read; a value of 50 after the lock is released
        // triggers the next batch.
        int uploadingCount = 0;
        synchronized (CompareManager.getInstance(mountId).getLock()){
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(),mountId).getWritableDatabase();
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_sync",FILE_COLS,
                    "status="+DatabaseColumns.SyncStatus.UPLOADING.ordinal(),null,"50",sqLiteDatabase,"actlast ASC",null);
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return;
            String[] uploadingArgs = {String.valueOf(DatabaseColumns.SyncStatus.UPLOADING.ordinal())};
            // Counts every UPLOADING row before this batch, so the count after the batch shows
            // whether any row left that status.
            long pendingBefore = DatabaseUtils.queryNumEntries(sqLiteDatabase, "compare_sync",
                    "status=?", uploadingArgs);
            if (cursor != null && cursor.getCount() > 0){
                uploadingCount = cursor.getCount();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()){
                    String fullpath = cursor.getString(COLUMN_PATH);
                    String filehash = cursor.getString(COLUMN_FILEHASH);
                    long photo_dateline = cursor.getLong(COLUMN_PHOTO_DATELINE);
                    long filesize = cursor.getLong(COLUMN_FILESIZE);
                    int type = cursor.getInt(COLUMN_TYPE);
                    // Folder rows carry no content and are created on the server directly. On
                    // success the row becomes SYNCED with the returned hash stored as uuidhash; on
                    // failure actlast is stamped, moving the row behind untried rows; a null
                    // result leaves the row unchanged.
                    if(cursor.getInt(COLUMN_DIR) == 1){
                        DebugFlag.logInfo("upload", "folder add");
                        FileOperationData fileOperationData = YKHttpEngine.getInstance().addLibraryFile(mountId, fullpath, "", 0L);
                        if(fileOperationData != null){
                            if(fileOperationData.isOK()){
                                flagSynced(sqLiteDatabase,fullpath, fileOperationData.getHash());
                            }else{
                                flagActionTime(sqLiteDatabase,fullpath);
                            }
                        }
                    }else{
                        // File rows take their source from file_url when type is 1, or from the
                        // transfer cache path for filehash otherwise, the copy preUploadFile
                        // writes. After each uploadLibraryFile call actlast is stamped, so the
                        // next query reaches other rows first.
                        String fileUrl = cursor.getString(COLUMN_FILE_URL);
                        DebugFlag.logInfo("upload", "uploadLibraryFile ,syn:" + type
                                + ",filehash:" + filehash
                                + ",fileurl:" + fileUrl);
                        CustomApplication custom = CustomApplication.getInstance();
                        // A sync row is uploaded only when the SyncWifi option is on and the
                        // device is on Wi-Fi; otherwise it is skipped without a stamp, so it keeps
                        // its place in the actlast order.
                        if(type == 1){
                            //检查有没有开启wifi上传
                            if(YKConfig.getSyncMountCheck(custom,"SyncWifi") && Util.isNetworkWifi(custom)){
                                YKHttpEngine.getInstance().uploadLibraryFile(mountId, fullpath, Uri.parse("file://" + fileUrl), filesize, type, filehash, photo_dateline);
                                flagActionTime(sqLiteDatabase,fullpath);
                            }
                        }else{
                            //非同步文件 直接从传输缓存上传
                            YKHttpEngine.getInstance().uploadLibraryFile(mountId, fullpath, Uri.parse("file://" + YKConfig.getTransferTempPath(filehash)), filesize, type, filehash, 0L);
                            flagActionTime(sqLiteDatabase,fullpath);
                        }
                    }
                    cursor.moveToNext();
                }
            }
            if(cursor != null)
                cursor.close();
            // A full batch repeats only when the UPLOADING count dropped. Changes this method
            // makes to file rows touch only actlast, so a batch that moved no row out of UPLOADING
            // resets the counter and stops instead of reading the same rows again. Example: 120
            // before and 120 after stops; 120 before and 70 after runs another batch.
            if (uploadingCount == 50 && DatabaseUtils.queryNumEntries(sqLiteDatabase, "compare_sync",
                    "status=?", uploadingArgs) >= pendingBefore){
                uploadingCount = 0;
            }
        }
        // Each further batch adds one stack frame, so the depth grows with the number of full
        // batches that make progress.
        if (uploadingCount == 50){
            addUploadFileByMount(mountId);
        }

    }

    /**
     * True when the path has any row not marked DISKDELETE, including rows still queued or
     * uploading; a null cursor or unusable database gives false.
     */
    public boolean fileExist(String fullpath,int mountId){
        synchronized (CompareManager.getInstance(mountId).getLock()){
            boolean isFileExist = false;
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), mountId).getReadableDatabase();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return false;
            Cursor cursor = sqLiteDatabase.query("compare_sync",FILE_COLS,
                    "path = ? AND status!=" + DatabaseColumns.SyncStatus.DISKDELETE.ordinal(),new String[]{fullpath},null,null,null);
            if(cursor != null){
                if(cursor.getCount()> 0){
                    isFileExist = true;
                }
                cursor.close();
            }
            return isFileExist;
        }
    }

    /**
     * Returns the first row with this uuidhash, skipping DISKDELETE and ADDED_UPLOAD_QUEUE rows;
     * with several matches the result is whichever the query yields first, since no order is
     * given. Lock, state, creator fields and favorites are left unset on the result.
     */
    public FileData getFileByHash(int mountId,String uuidhash){
        synchronized (CompareManager.getInstance(mountId).getLock()){
            FileData fileData = null;
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), mountId).getReadableDatabase();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return null;
            Cursor cursor = sqLiteDatabase.query("compare_sync",FILE_COLS,
                    "uuidhash = ? AND status!=" + DatabaseColumns.SyncStatus.DISKDELETE.ordinal()
                            + " AND status!=" + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal(),new String[]{uuidhash},null,null,null);
            if(cursor != null){
                if(cursor.getCount()>0){
                    fileData = new FileData();
                    if (cursor.moveToFirst()){
                        fileData.setFullpath(cursor.getString(COLUMN_PATH));
                        fileData.setUpFullpath(cursor.getString(COLUMN_PARENT));
                        fileData.setDir(cursor.getInt(COLUMN_DIR));
                        fileData.setFilehash(cursor.getString(COLUMN_FILEHASH));
                        fileData.setFilesize(cursor.getLong(COLUMN_FILESIZE));
                        fileData.setUuidHash(cursor.getString(COLUMN_UUIDHASH));
                        fileData.setDateline(cursor.getLong(COLUMN_LASTTIME));
                        fileData.setLastMemberId(cursor.getInt(COLUMN_LASTMEMBERID));
                        fileData.setLastMemberName(cursor.getString(COLUMN_LASTMEMBENAME));
                        fileData.setFilename(cursor.getString(COLUMN_FILENAME));
                        fileData.setProperty(cursor.getString(COLUMN_PROPERTY));
                        fileData.setMountId(mountId);
                    }
                }
                cursor.close();
            }
            return fileData;
        }
    }

    /**
     * Same filters as getFileByHash but keyed by path, and lock is also copied; returns null when
     * no row matches, closing the cursor on both exits.
     */
    public FileData getFileByPath(String fullpath,int mountId){
        synchronized (CompareManager.getInstance(mountId).getLock()){
            FileData fileData = null;
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), mountId).getReadableDatabase();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return null;
            Cursor cursor = sqLiteDatabase.query("compare_sync",FILE_COLS,
                    "path = ? AND status!=" + DatabaseColumns.SyncStatus.DISKDELETE.ordinal()
                            + " AND status!=" + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()
                    ,new String[]{fullpath},null,null,null);
            if(cursor != null){
                if(cursor.getCount()>0){
                    if (cursor.moveToFirst()){
                        fileData = new FileData();
                        fileData.setFullpath(cursor.getString(COLUMN_PATH));
                        fileData.setUpFullpath(cursor.getString(COLUMN_PARENT));
                        fileData.setDir(cursor.getInt(COLUMN_DIR));
                        fileData.setFilehash(cursor.getString(COLUMN_FILEHASH));
                        fileData.setFilesize(cursor.getLong(COLUMN_FILESIZE));
                        fileData.setUuidHash(cursor.getString(COLUMN_UUIDHASH));
                        fileData.setDateline(cursor.getLong(COLUMN_LASTTIME));
                        fileData.setLastMemberId(cursor.getInt(COLUMN_LASTMEMBERID));
                        fileData.setLastMemberName(cursor.getString(COLUMN_LASTMEMBENAME));
                        fileData.setFilename(cursor.getString(COLUMN_FILENAME));
                        fileData.setProperty(cursor.getString(COLUMN_PROPERTY));
                        fileData.setLock(cursor.getInt(COLUMN_LOCK));
                        fileData.setMountId(mountId);
                        cursor.close();
                        return fileData;
                    }
                }
                cursor.close();
            }
            return null;
        }
    }


    /**
     * 正常查询的文件列表
     * @param fullpath
     * @param mountId
     * @return
     */
    public ArrayList<FileData> getFilesFromPath(String fullpath,int mountId,boolean contaions,boolean isFolderQuery){
        // Only logs and delegates; both flags reach getFilesFromDataBase unchanged.
        DebugFlag.logInfo("sql", "getFilesFromPath:" + fullpath);
        return getFilesFromDataBase(fullpath,mountId,contaions,isFolderQuery);
    }

    /**
     * Lists children of folder fullpath from the compare database, excluding DISKDELETE. With
     * contains false it also hides ADDED_UPLOAD_QUEUE and UPLOADING rows; isFolderQuery limits the
     * result to dir=1. Rows keep the order the query returns, since none is requested.
     */
    public ArrayList<FileData> getFilesFromDataBase(String fullpath,int mountId,boolean contains,boolean isFolderQuery){
        synchronized (CompareManager.getInstance(mountId).getLock()){
            // Read once so each row's lastid can be compared; rows last changed by the signed-in
            // member show the localized "me" string instead of their stored name.
            int memberId = YKHttpEngine.getInstance().getMemberId();
            ArrayList<FileData> fileDatas = new ArrayList<FileData>();
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), mountId).getReadableDatabase();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
                DebugFlag.logInfo("sql","endgetFile");
                return fileDatas;
            }
            Cursor cursor = null;
            if(isFolderQuery){
                cursor = UtilSQLite.getInstance().openQuery("compare_sync", FILE_COLS,
                        "parent= ? AND status!="
                                + DatabaseColumns.SyncStatus.DISKDELETE.ordinal()
                                + " AND dir=" + 1
                                + (!contains ? " AND status!=" + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()
                                + " AND status!=" + DatabaseColumns.SyncStatus.UPLOADING.ordinal() : ""),
                        new String[]{fullpath}, null, sqLiteDatabase, null, null);
            }else{
                cursor = UtilSQLite.getInstance().openQuery("compare_sync", FILE_COLS,
                        "parent= ? AND status!="
                                + DatabaseColumns.SyncStatus.DISKDELETE.ordinal()
                                + (!contains ? " AND status!=" + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()
                                + " AND status!=" + DatabaseColumns.SyncStatus.UPLOADING.ordinal() : ""),
                        new String[]{fullpath}, null, sqLiteDatabase, null, null);
            }
            // A null cursor yields the empty list; an empty cursor is already after last, so the
            // loop adds nothing.
            if(cursor == null) return fileDatas;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                FileData data = new FileData();
                data.setFullpath(cursor.getString(COLUMN_PATH));
                data.setUpFullpath(cursor.getString(COLUMN_PARENT));
                data.setDir(cursor.getInt(COLUMN_DIR));
                data.setFilehash(cursor.getString(COLUMN_FILEHASH));
                data.setFilesize(cursor.getLong(COLUMN_FILESIZE));
                data.setUuidHash(cursor.getString(COLUMN_UUIDHASH));
                data.setDateline(cursor.getLong(COLUMN_LASTTIME));
                data.setLastMemberId(cursor.getInt(COLUMN_LASTMEMBERID));
                data.setLastMemberName(data.getLastMemberId() == memberId ? CustomApplication.getInstance().getString(R.string.me) : cursor.getString(COLUMN_LASTMEMBENAME));
                data.setCreateId(cursor.getInt(COLUMN_CREATORID));
                data.setCreateMemberName(cursor.getString(COLUMN_CREATORNAME));
                data.setCreateTime(cursor.getLong(COLUMN_CREATORTIME));
                data.setFilename(cursor.getString(COLUMN_FILENAME));
                data.setMountId(mountId);
                data.setLock(cursor.getInt(COLUMN_LOCK));
                data.setState(cursor.getInt(COLUMN_STATUS));
                data.setProperty(cursor.getString(COLUMN_PROPERTY));
                data.setFavoritesJson(cursor.getString(COLUMN_FAVORITES));
                // A plain listing keeps rows with no permission property or whose property allows
                // a file list; a folder query also drops rows with no property. Example: a folder
                // with a null property appears in a plain listing but not in a folder query.
                PropertyData propertyData = data.getPermissionPropertyData();
                boolean addFile = true;
                if(isFolderQuery){
                    addFile = propertyData != null && propertyData.isFileList();
                }else{
                    addFile = propertyData == null || propertyData.isFileList();
                }
                if(addFile)
                    fileDatas.add(data);
                cursor.moveToNext();
            }
            cursor.close();
            DebugFlag.logInfo("sql","endgetFile");
            return fileDatas;
        }
    }

    /**
     * Lists folder children sorted by path ascending, always hiding DISKDELETE, queued and
     * uploading rows, and keeps rows whose property is absent or allows a file list. Lock, state
     * and favorites are not copied, and lastMemberName keeps the stored name even for the
     * signed-in member.
     */
    public ArrayList<FileData> getFolderFromPath(String fullpath,int mountId){
        synchronized (CompareManager.getInstance(mountId).getLock()){
            ArrayList<FileData> fileDatas = new ArrayList<FileData>();
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), mountId).getReadableDatabase();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return fileDatas;
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_sync", FILE_COLS,
                    "parent= ? AND status!="
                            + DatabaseColumns.SyncStatus.DISKDELETE.ordinal()
                            + " AND status!="
                            + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()
                            + " AND dir=1" + " AND status!="
                            +DatabaseColumns.SyncStatus.UPLOADING.ordinal()
                    ,new String[]{fullpath},null,sqLiteDatabase,"path ASC",null);
            if(cursor == null) return fileDatas;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                FileData data = new FileData();
                data.setFullpath(cursor.getString(COLUMN_PATH));
                data.setUpFullpath(cursor.getString(COLUMN_PARENT));
                data.setDir(cursor.getInt(COLUMN_DIR));
                data.setFilehash(cursor.getString(COLUMN_FILEHASH));
                data.setFilesize(cursor.getLong(COLUMN_FILESIZE));
                data.setUuidHash(cursor.getString(COLUMN_UUIDHASH));
                data.setDateline(cursor.getLong(COLUMN_LASTTIME));
                data.setLastMemberId(cursor.getInt(COLUMN_LASTMEMBERID));
                data.setLastMemberName(cursor.getString(COLUMN_LASTMEMBENAME));
                data.setCreateId(cursor.getInt(COLUMN_CREATORID));
                data.setCreateMemberName(cursor.getString(COLUMN_CREATORNAME));
                data.setCreateTime(cursor.getLong(COLUMN_CREATORTIME));
                data.setFilename(cursor.getString(COLUMN_FILENAME));
                data.setProperty(cursor.getString(COLUMN_PROPERTY));
                data.setMountId(mountId);
                PropertyData propertyData = data.getPermissionPropertyData();
                if(propertyData == null || propertyData.isFileList())
                    fileDatas.add(data);
                cursor.moveToNext();
            }
            cursor.close();
            return fileDatas;
        }
    }

    /**
     * 消息界面 的文件夹点击查询
     * @param fullpath
     * @param mountId
     * @param contains
     * @return
     */
    public ArrayList<FileData> getDialogFolderPreviewFromPath(String fullpath,int mountId,boolean contains){
        // Reads the dialog message database of the mount rather than the compare database, yet
        // guards it with the same mount lock; children come folders first, then by path ascending.
        DebugFlag.logInfo("sql", "getDialogFolderPreviewFromPath:" + fullpath);
        synchronized (CompareManager.getInstance(mountId).getLock()) {
            int memberId = YKHttpEngine.getInstance().getMemberId();
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getDialogMessageDB(CustomApplication.getInstance(), mountId).getReadableDatabase();
            ArrayList<FileData> fileDatas = new ArrayList<FileData>();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
                DebugFlag.logInfo("sql", "endgetDialogFolderPreview");
                return fileDatas;
            }

            // contains works as in getFilesFromDataBase: false hides ADDED_UPLOAD_QUEUE and
            // UPLOADING rows.
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_sync", FILE_COLS,
                    "parent= ? AND status!=" + DatabaseColumns.SyncStatus.DISKDELETE.ordinal()
                            + ((!contains ? " AND status!=" + DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()
                            + " AND status!=" + DatabaseColumns.SyncStatus.UPLOADING.ordinal() : "")),
                    new String[]{fullpath}, null, sqLiteDatabase, "dir DESC,path ASC", null);

            if(cursor == null) return fileDatas;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FileData data = new FileData();
                data.setFullpath(cursor.getString(COLUMN_PATH));
                data.setUpFullpath(cursor.getString(COLUMN_PARENT));
                data.setDir(cursor.getInt(COLUMN_DIR));
                data.setFilehash(cursor.getString(COLUMN_FILEHASH));
                data.setFilesize(cursor.getLong(COLUMN_FILESIZE));
                data.setUuidHash(cursor.getString(COLUMN_UUIDHASH));
                data.setDateline(cursor.getLong(COLUMN_LASTTIME));
                data.setLastMemberId(cursor.getInt(COLUMN_LASTMEMBERID));
                data.setLastMemberName(data.getLastMemberId() == memberId ? CustomApplication.getInstance().getString(R.string.me) : cursor.getString(COLUMN_LASTMEMBENAME));
                data.setCreateId(cursor.getInt(COLUMN_CREATORID));
                data.setCreateMemberName(cursor.getString(COLUMN_CREATORNAME));
                data.setCreateTime(cursor.getLong(COLUMN_CREATORTIME));
                data.setFilename(cursor.getString(COLUMN_FILENAME));
                data.setMountId(mountId);
                data.setLock(cursor.getInt(COLUMN_LOCK));
                data.setState(cursor.getInt(COLUMN_STATUS));
                data.setProperty(cursor.getString(COLUMN_PROPERTY));
                PropertyData propertyData = data.getPermissionPropertyData();
                if(propertyData == null || propertyData.isFileList())
                    fileDatas.add(data);
                cursor.moveToNext();
            }
            cursor.close();
            DebugFlag.logInfo("sql", "endgetDialogFolderPreview");
            return fileDatas;
        }
    }

    /**
     * mark file as syncd
     * @param mountId
     * @param fullpath
     * @param uuidhash
     */
    public void flagSynced(int mountId,String fullpath,String uuidhash){
        // Opens the writable database under the mount lock and delegates to the overload below.
        synchronized (CompareManager.getInstance(mountId).getLock()){
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(GKApplication.getInstance(),mountId).getWritableDatabase();
            flagSynced(sqLiteDatabase,fullpath,uuidhash);
        }
    }

    /**
     * Sets SYNCED and stores uuidhash for the path. It takes no lock itself; both callers in this
     * class hold the mount lock when calling it.
     */
    public  void flagSynced(SQLiteDatabase sqLiteDatabase,String fullpath,String uuidhash){
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", DatabaseColumns.SyncStatus.SYNCED.ordinal());
        contentValues.put("uuidhash", uuidhash);
        UtilSQLite.getInstance().update("compare_sync",contentValues, "path= ?",new String[]{fullpath},sqLiteDatabase);
    }

    /**
     * 更新操作时间
     * @param fullpath
     */
    public  void flagActionTime(SQLiteDatabase sqLiteDatabase,String fullpath){
        // Writes the current Unix time to actlast. addUploadFileByMount sorts by actlast
        // ascending, so a stamped row moves behind rows with older stamps, such as the 0 that
        // addFileList writes on insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put("actlast", Util.getUnixDateline());
        UtilSQLite.getInstance().update("compare_sync",contentValues, "path= ?",
                new String[]{fullpath}, sqLiteDatabase);
    }

    /**
     * flag the item as added to the upload queue
     * @param sqLiteDatabase
     * @param fullpath
     */
    public void flagUploadQueueAdded(SQLiteDatabase sqLiteDatabase, String fullpath){
        // ADDED_UPLOAD_QUEUE takes the row out of addUploadFileByMount's UPLOADING query and hides
        // it from getFileByPath, getFileByHash and listings read with contains false.
        ContentValues contentValues = new ContentValues();
        contentValues.put("status",DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal());
        UtilSQLite.getInstance().update("compare_sync", contentValues, "path= ?",
                new String[]{fullpath}, sqLiteDatabase);
    }

    /**
     * Sets the object's state before writing the row, keeping both in step; unlike most methods
     * here it takes no mount lock.
     */
    public void flagUploadQueueAdded(FileData data){
        data.setState(DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal());
        SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), data.getMountId()).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status",DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal());
        UtilSQLite.getInstance().update("compare_sync", contentValues, "path= ?",
                new String[]{data.getFullpath()}, sqLiteDatabase);
    }

    /**
     * Finds a free name in up_fullpath by inserting (2), (3) and so on before the extension until
     * fileExist reports no live row. Example: with "report.pdf" and "report(2).pdf" present it
     * returns "report(3).pdf"; a name without extension such as "notes" becomes "notes(2)". Each
     * probe takes the mount lock on its own.
     */
    public String getFileNameByKeepBoth(String up_fullpath,String fileName,int mountId){
        if(fileExist(up_fullpath + fileName,mountId)){
            int num = 2;
            while (true){
                String extension = YKUtilFile.getExtensionWithDot(fileName);
                String tempFileName;
                if(!TextUtils.isEmpty(extension)){
                    tempFileName = fileName.substring(0, fileName.lastIndexOf("."));
                    tempFileName += "(" + num + ")" + extension;
                }else{
                    tempFileName = fileName + "(" + num + ")";
                }
                if(!fileExist(up_fullpath + tempFileName,mountId)){
                    fileName = tempFileName;
                    break;
                }
                num ++;
            }
        }
        return fileName;
    }

    /**
     * Registers a local file for upload under folderFullPath and returns whether a row was
     * written. A sync file whose path already has a live row returns false at once. Other files
     * are first copied into the transfer cache keyed by filehash, the source addUploadFileByMount
     * later reads; a failed copy returns false before any row is added.
     */
    public boolean preUploadFile(Context context,Uri fileUri, int mountId,
                                 String folderFullPath,boolean isSystemFile,
                                 long datetime, String name){
        synchronized (CompareManager.getInstance(mountId).getLock()){
            DebugFlag.logInfo("upload","uri:"+fileUri.toString()+" upFullPath："+folderFullPath);
            // An empty name falls back to the name derived from the URI.
            if(TextUtils.isEmpty(name)){
                name = YKUtilFile.getFileName(context, fileUri);
            }
            String fullPath = folderFullPath + name;
            if(isSystemFile && fileExist(fullPath,mountId)){
                return false;
            }
            UtilFile.FileInfo fileInfo = YKUtilFile.getFileInfo(context,fileUri);
            String filehash = fileInfo.filehash;
            FileData fileData = new FileData();
            fileData.setMountId(mountId);
            fileData.setUpFullpath(folderFullPath);
            fileData.setFilename(name);
            fileData.setFullpath(fullPath);
            fileData.setFilehash(filehash);
            fileData.setFilesize(fileInfo.filesize);
            fileData.setSync(isSystemFile);
            fileData.setFileUri(fileUri.getPath());
            // datetime is treated as milliseconds and stored in seconds, e.g. 1500000000123
            // becomes 1500000000.
            fileData.setPhotoDateline(datetime/1000);

            String property = "";
            // Files at the mount root take the mount's property with "permissions" replaced by
            // "permisson"; deeper files copy the parent folder's property, or keep "" when
            // getFileByPath finds no parent row.
            if(TextUtils.isEmpty(folderFullPath)){
                property = MountDataBaseManager.getInstance().getMountByMountId(mountId).getProperty();
                if(!TextUtils.isEmpty(property)){
                    property = property.replace("permissions","permisson");
                }
            }else{
                FileData fileParent = FileDataBaseManager.getInstance().getFileByPath(folderFullPath,mountId);
                if(fileParent != null){
                    property = fileParent.getProperty();
                }
            }
            fileData.setProperty(property);
            if(!isSystemFile){
                if(!YKUtil.copyFileToTransferCache(context, fileUri, filehash)){//copy file to transfer cache
                    return false;
                }
            }
            // addFile re-enters the same mount lock and stores the row as UPLOADING, or updates it
            // if the path already has a row.
            addFile(fileData);
            return true;
        }
    }

    /**
     * Writes favorites only after the lookup finds a row for the path, in any status including
     * DISKDELETE.
     */
    public void updateFileFavouritesFromDataBase(int mountId,String fullPath,String favorites){
        synchronized (CompareManager.getInstance(mountId).getLock()){
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), mountId).getWritableDatabase();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return;
            ContentValues contentValues = new ContentValues();
            contentValues.put("favorites", favorites);
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_sync", FILE_COLS, "path = ?",
                    new String[]{fullPath}, null, sqLiteDatabase, null, null);
            if(cursor != null){
                if(cursor.getCount() > 0){
                    UtilSQLite.getInstance().update("compare_sync", contentValues, "path = ?",
                            new String[]{fullPath}, sqLiteDatabase);
                }
                cursor.close();
            }
        }
    }

    /**
     * Stores the enum's ordinal, so stored values depend on the declaration order of SyncStatus;
     * reordering that enum would change the meaning of every existing row.
     */
    public void updateFileSyncStateFromDataBase(int mountId,String fullPath,DatabaseColumns.SyncStatus syncStatus){
        synchronized (CompareManager.getInstance(mountId).getLock()){
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), mountId).getWritableDatabase();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return;
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", syncStatus.ordinal());
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_sync", FILE_COLS, "path = ?",
                    new String[]{fullPath}, null, sqLiteDatabase, null, null);
            if(cursor != null){
                if(cursor.getCount() > 0){
                    UtilSQLite.getInstance().update("compare_sync", contentValues, "path = ?",
                            new String[]{fullPath}, sqLiteDatabase);
                }
                cursor.close();
            }
        }

    }

    /**
     * Writes status into the lock column, not the status column, for an existing row of any
     * status.
     */
    public void updateLockState(int mountId,String path, int status) {
        synchronized (CompareManager.getInstance(mountId).getLock()){
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), mountId).getWritableDatabase();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return;
            ContentValues contentValues = new ContentValues();
            contentValues.put("lock", status);
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_sync", FILE_COLS, "path = ?",
                    new String[]{path}, null, sqLiteDatabase, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    UtilSQLite.getInstance().update("compare_sync", contentValues, "path = ?",
                            new String[]{path}, sqLiteDatabase);
                }
                cursor.close();
            }
        }
    }

    /**
     * 更新文件状态
     * @param uploadData
     */
    public void updateFileState(FileData uploadData, DatabaseColumns.SyncStatus syncState) {
        // Changes the object first, so its state moves even when the database is unusable and no
        // row is written.
        uploadData.setState(syncState.ordinal());
        updateFileSyncStateFromDataBase(uploadData.getMountId(), uploadData.getFullpath(), syncState);
    }

    /**
     * Rewrites an existing row from data and marks it SYNCED; nothing is inserted when the path
     * has no row. Lock, property, favorites and file_url are not written.
     */
    public void revertData(FileData data){
        synchronized (CompareManager.getInstance(data.getMountId()).getLock()){
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(),data.getMountId()).getWritableDatabase();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return;
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_sync", FILE_COLS,
                    "path = ?", new String[]{data.getFullpath()},
                    null, sqLiteDatabase, null, null);
            if(cursor == null){
                return;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("path",data.getFullpath());
            contentValues.put("parent",data.getUpFullpath());
            contentValues.put("filename",data.getFilename());
            contentValues.put("dir",data.getDir());
            contentValues.put("filehash",data.getFilehash());
            contentValues.put("filesize",data.getFilesize());
            contentValues.put("uuidhash",data.getUuidHash());
            contentValues.put("lasttime", data.getDateline());
            contentValues.put("lastid", data.getLastMemberId());
            contentValues.put("lastname", data.getLastMemberName());
            contentValues.put("creatortime", data.getDateline());
            contentValues.put("creatorid", data.getCreateId());
            contentValues.put("creatorname", data.getCreateMemberName());
            contentValues.put("type", data.isSync() ? 1 : 0);
            contentValues.put("status", DatabaseColumns.SyncStatus.SYNCED.ordinal());
            if(cursor.getCount() != 0){
                UtilSQLite.getInstance().update(
                        "compare_sync",
                        contentValues, "path = ?",
                        new String[]{data.getFullpath()}, sqLiteDatabase);
            }
            cursor.close();
        }
    }

    /**
     * 重命名文件
     * @param fileData
     * @param renamepath
     */
    public void renameFile(FileData fileData, String renamepath) {
        // Moves a single row to renamepath and sets its filename to the last segment of that path;
        // rows beneath a renamed folder keep their old path and parent.
        synchronized (CompareManager.getInstance(fileData.getMountId()).getLock()){
            DebugFlag.logInfo("opration", "renameFile(): mountId=>" + fileData.getMountId() + ":fullPath=>" + fileData.getFullpath()+":renamepath=>"+renamepath);
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), fileData.getMountId()).getWritableDatabase();
            String fullPath = fileData.getFullpath();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return;
            ContentValues contentValues = new ContentValues();
            renamepath.replace("'","''");
            // Doubles single quotes because fullPath is spliced into the quoted WHERE literal of
            // the final update; e.g. a'b.txt becomes 'a''b.txt'.
            fullPath = fullPath.replace("'","''");
            contentValues.put("path",renamepath);
            contentValues.put("filename",Util.getNameFromPath(renamepath));
            //目标路径上已标记删除的数据 先删除掉
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_sync",
                    FILE_COLS, "path =?  and status =?",
                    new String[]{renamepath,String.valueOf(DatabaseColumns.SyncStatus.DISKDELETE.ordinal())}, null, sqLiteDatabase, null, null);
            if(cursor != null){
                if(cursor.getCount() > 0){
                    String[] args = new String[1];
                    args[0] = String.valueOf(renamepath);
                    UtilSQLite.getInstance().delete("compare_sync", "path =? ",
                            args, sqLiteDatabase);

                }
                cursor.close();
            }
            sqLiteDatabase.update("compare_sync", contentValues, "path='"+fullPath + "'", null);
        }
    }

    /**
     * 标记为 status = diskDelete
     * @param fileData
     */
    public void deleteFile(FileData fileData) {
        // The row is kept, so readers hide it, fileExist reports the path as free, and renameFile
        // may remove it when another row is renamed onto that path. Files, not folders, are also
        // removed from NetManager's uploading items.
        synchronized (CompareManager.getInstance(fileData.getMountId()).getLock()){
            DebugFlag.logInfo("operation","deleteFile(): mountId=>" + fileData.getMountId() + ":fullPath=>" + fileData.getFullpath());
            SQLiteDatabase sqLiteDatabase = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), fileData.getMountId()).getWritableDatabase();
            String fullPath = fileData.getFullpath();
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) return;
            ContentValues contentValues = new ContentValues();
            contentValues.put("status",DatabaseColumns.SyncStatus.DISKDELETE.ordinal());
            UtilSQLite.getInstance().update("compare_sync", contentValues, "path =  ?",
                    new String[]{fullPath}, sqLiteDatabase);
            if(fileData.getDir() != 1){
                NetManager.getInstance().deleteUploadingItem(CustomApplication.getInstance(), fileData.getFullpath(), fileData.getMountId());
            }
        }
    }

    /**
     * Moves the row to UPLOAD_CANCELING and removes the item from NetManager; the object's state
     * is set before the database check, so it changes even when no row is written.
     */
    public void cancelUploadingData(FileData fileData) {
        synchronized (CompareManager.getInstance(fileData.getMountId()).getLock()){
            SQLiteDatabase db = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), fileData.getMountId()).getWritableDatabase();
            String fullPath = fileData.getFullpath();
            fileData.setState(DatabaseColumns.SyncStatus.UPLOAD_CANCELING.ordinal());
            if (db == null || !db.isOpen()) return;
            ContentValues contentValues = new ContentValues();

            contentValues.put("status",
                    DatabaseColumns.SyncStatus.UPLOAD_CANCELING.ordinal());
            UtilSQLite.getInstance().update("compare_sync", contentValues, "path =  ?",
                    new String[]{fullPath}, db);
            NetManager.getInstance().deleteUploadingItem(CustomApplication.getInstance(), fileData.getFullpath(), fileData.getMountId());
        }
    }

    /**
     * Puts the row back into UPLOADING, making it eligible for addUploadFileByMount's next query,
     * and asks NetManager to reload the item; the object's own state is not changed here.
     */
    public void reUploadFile(FileData fileData) {
        synchronized (CompareManager.getInstance(fileData.getMountId()).getLock()){
            SQLiteDatabase db = DataBaseHelper.getCompareDB(CustomApplication.getInstance(), fileData.getMountId()).getWritableDatabase();
            String fullPath = fileData.getFullpath();
            if (db == null || !db.isOpen()) return;
            ContentValues contentValues = new ContentValues();
            contentValues.put("status",DatabaseColumns.SyncStatus.UPLOADING.ordinal());
            UtilSQLite.getInstance().update("compare_sync", contentValues, "path =  ?",
                    new String[]{fullPath}, db);
            NetManager.getInstance().setItemReload(CustomApplication.getInstance(), fileData.getFullpath(), fileData.getMountId());
        }
    }
}
