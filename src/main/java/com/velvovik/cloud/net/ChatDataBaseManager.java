/*
 * Stores chat dialogs and their messages in an encrypted SQLCipher database and passes new-message
 * events on to the UI. The dialog_list table holds one summary row per dialog. Each dialog also
 * gets its own message table keyed by dateline, and dialog_pieces records, as text ranges, which
 * dateline spans of a dialog are stored locally. A per-dialog dynamic table collects the datelines
 * of locally added messages until they are merged into those ranges. Every database method runs
 * under the inherited lock and opens the database with a password derived once from the cache key.
 * Writes of live messages post to a main-thread handler, which calls the chat-room listeners, the
 * news-flag listener and a debounced notification listener.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.cache.CacheEncryptHelper;
import com.velvovik.cloud.data.ChatNotificationData;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.DialogReadData;
import com.velvovik.cloud.data.DialogSettingData;
import com.velvovik.cloud.database.CipherDatabaseHelper;
import com.velvovik.cloud.database.UtilSQLite;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.SHA1;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;
import com.velvovik.library.util.UtilFile;
import com.velvovik.nativelib.PiecesCombineInvoker;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A single instance, created lazily by SingletonHolder and reached through getInstance. All table
 * access is serialized on the inherited lock. The listener fields are set from outside and read on
 * the main thread by MyHandler.
 */
public class ChatDataBaseManager extends BaseDataBaseManager {
    public interface ChatNotificationListener {
        public void onReceiveChatMessage(ChatNotificationData chatNotificationData);
    }

    /**
     * Handler message codes. NEW carries one DialogMessageData to the chat-room listeners, UPDATE
     * only triggers the news flag, and NOTIFICATION carries a ChatNotificationData that may be
     * shown to the user.
     */
    private static final int MSG_RECEIVED_NEW = 0x01;
    private static final int MSG_RECEIVED_UPDATE = 0x02;
    private static final int MSG_RECEIVED_NOTIFICATION = 0x3;

    /**
     * One notification listener at a time; setting a new one replaces the old, and it is read only
     * inside MyHandler when a debounced notification fires.
     */
    private ChatNotificationListener mChatNotificationListener;

    /**
     * Chat-room listeners keyed by caller-chosen tag, created on the first addChatRoomListener. A
     * second listener added under the same tag replaces the first.
     */
    private HashMap<String, ChatRoomUpdateListener> mUpdateListenerMap;

    public NewsFlagListener mNewsFlagListener;

    /**
     * Cached database password. It stays null until the first getPwdWord call and is cleared by
     * resetPassword so that the next call derives it again.
     */
    private String mPassword;

    private static final String LOG_TAG = "ChatDataBaseManager";

    /**
     * Built when the singleton is constructed and bound to the main looper, so every listener
     * callback it drives runs on the main thread whichever thread stored the message.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Cursor indexes for rows read with DIALOG_MESSAGE_COLS. Each value must equal the position of
     * its column in that array (sessionid is last, at 10), so reordering the array means updating
     * these as well.
     */
    private static final int COLUMN_DIALOG_MESSAGE_ID = 0;
    private static final int COLUMN_DIALOG_MESSAGE_DATELINE = 1;
    private static final int COLUMN_DIALOG_MESSAGE_SENDER = 2;
    private static final int COLUMN_DIALOG_MESSAGE_CONTENT = 3;
    private static final int COLUMN_DIALOG_MESSAGE_FILE = 4;
    private static final int COLUMN_DIALOG_MESSAGE_PROPERTY = 5;
    private static final int COLUMN_DIALOG_MESSAGE_ACT = 6;
    private static final int COLUMN_DIALOG_MESSAGE_SESSIONID = 10;
    private static final int COLUMN_DIALOG_MESSAGE_STAT = 7;
    private static final int COLUMN_DIALOG_MESSAGE_METADATA = 8;
    private static final int COLUMN_DIALOG_MESSAGE_PERMISSION = 9;

    /**
     * Column projection for message tables, used both for queries and, joined with commas, as the
     * column list for inserts and the raw SELECT in getMessageList and searchChatContent.
     */
    private static final String[] DIALOG_MESSAGE_COLS = new String[]{"id", "dateline",
            "sender", "content", "file", "property", "act", "stat", "metadata", "permission", "sessionid"};

    /**
     * Cursor indexes for rows read from dialog_list with DIALOG_LIST_COLS; for example
     * COLUMN_DIALOG_TYPE is 5 because "type" is the sixth entry of that array.
     */
    private static final int COLUMN_DIALOG_DATELINE = 1;
    private static final int COLUMN_DIALOG_DIALOG_ID = 0;
    private static final int COLUMN_DIALOG_LASTMSG = 2;
    private static final int COLUMN_DIALOG_NAME = 3;
    private static final int COLUMN_DIALOG_CREATE_DATELINE = 4;
    private static final int COLUMN_DIALOG_TYPE = 5;
    private static final int COLUMN_DIALOG_CREATOR = 6;
    private static final int COLUMN_DIALOG_ENT_ID = 7;
    private static final int COLUMN_DIALOG_SETTING = 8;
    private static final int COLUMN_DIALOG_UNREAD_COUNT = 9;


    /**
     * Projection for dialog_list. The column really is spelled unreadcoount here and in every
     * query and update below, so any rename must change all of them together.
     */
    private static final String[] DIALOG_LIST_COLS = new String[]{"dialogid", "dateline", "lastmessage", "name",
            "createdateline", "type", "creator", "entid", "setting", "unreadcoount"};

    private static final String[] DIALOG_PIECES_COLS = new String[]{"dialogid", "pieces"};

    /**
     * Filter used for the visible dialog list and unread counts. It drops rows whose type is
     * notice, org or ent, and rows whose name is null or empty; a row with type 'group' and name
     * 'Team' passes.
     */
    private static final String SHIELDING_CONFIG = "type!='notice' AND type!='org' AND type!='ent' AND name IS NOT NULL AND name!=''";

    public static ChatDataBaseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ChatDataBaseManager() {
        super();
    }

    /**
     * Message table name for a dialog, e.g. dialog id "abc" gives dialog_abc after toTableName has
     * replaced any unsafe characters.
     */
    private String getDialogTableName(String dialogId) {
        return toTableName(String.format("dialog_%s", dialogId));
    }

    /**
     * Table holding the datelines of locally added messages for one dialog, e.g.
     * dialog_dynamic_abc. It is dropped again by clearDialogDynamicDateline once merged into the
     * pieces.
     */
    private String getDialogDynamicDatelineTableName(String dialogId) {
        return toTableName(String.format("dialog_dynamic_%s", dialogId));
    }

    /**
     * Replaces every character outside ASCII letters, digits, underscore and the range U+0080 to
     * U+FFFF with an underscore, because the result is spliced straight into SQL text as an
     * identifier. For example "dialog_a-b.c" becomes "dialog_a_b_c".
     */
    private String toTableName(String name) {
        return name.replaceAll("[^A-Za-z0-9_\\u0080-\\uFFFF]", "_");
    }

    /**
     * Creates one dialog's message table and returns false if execSQL throws for any reason,
     * including a table that already exists. Callers check existence first and stop when this
     * fails. dateline is the primary key, so the updates by dateline elsewhere touch at most one
     * row.
     */
    private boolean createDialogMessageTable(SQLiteDatabase db, String tableName) {
        synchronized (lock) {
            DebugFlag.logInfo(LOG_TAG, "createDialogMessageTable:" + tableName);
            boolean isSuccess = true;
            try {
                String sql = " CREATE TABLE %s (" +
                        "dateline BIGINT PRIMARY KEY, " +
                        "sender INTEGER DEFAULT 0," +
                        "content VARCHAR[1000]," +
                        "file VARCHAR[1000]," +
                        "metadata TEXT," +
                        "act VARCHAR[20]," +
                        "id VARCHAR[100]," +
                        "stat INTEGER DEFAULT 0," +
                        "permission VARCHAR[100]," +
                        "file_name VARCHAR[40]," +
                        "sessionid VARCHAR[100]," +
                        "property VARCHAR[200])";

                sql = String.format(sql, tableName);
                db.execSQL(sql);
            } catch (Exception e) {
                isSuccess = false;
            }
            return isSuccess;
        }
    }

    /**
     * Creates the single-column dynamic dateline table. The primary key on dateline backs up the
     * duplicate check in insertDialogDynamicDateline. Any exception is swallowed and reported as
     * false.
     */
    private boolean createDialogDynamicDatelineTable(SQLiteDatabase db, String tableName) {
        synchronized (lock) {
            DebugFlag.logInfo(LOG_TAG, "createDialogDynamicDatelineTable:" + tableName);
            boolean isSuccess = true;
            try {
                String sql = " CREATE TABLE %s (" +
                        "dateline BIGINT PRIMARY KEY)";
                sql = String.format(sql, tableName);
                db.execSQL(sql);
            } catch (Exception e) {
                isSuccess = false;
            }
            return isSuccess;
        }
    }

    /**
     * Opens the chat database through CipherDatabaseHelper with the derived password on every
     * call. Because getPwdWord can throw IllegalArgumentException when no account is set, that
     * exception can escape from every public method that touches the database.
     */
    private SQLiteDatabase getDB(boolean isWriteable) {
        CipherDatabaseHelper databaseHelper = CipherDatabaseHelper.getChatDB(CustomApplication.getInstance());
        SQLiteDatabase db = null;
        if (isWriteable) {
            db = databaseHelper.getWritableDatabase(getPwdWord());
        } else {
            db = databaseHelper.getReadableDatabase(getPwdWord());
        }

        return db;
    }


    /**
     * Derives the password lazily under the lock: the SHA-1 hex digest of the cache key bytes,
     * decoded as a String. It throws before deriving anything when the account id is 0, and caches
     * the result until resetPassword.
     */
    public String getPwdWord() {
        synchronized (lock) {
            if (TextUtils.isEmpty(mPassword)) {
                if (YKConfig.getAccountId(GKApplication.getInstance()) == 0) {
                    throw new IllegalArgumentException("account id incorrect");
                }
                mPassword = SHA1.hex_sha1(new String(CacheEncryptHelper.getInstance().getKey()));
                DebugFlag.logInfo(LOG_TAG, "Cipher password generated");
            }

            return mPassword;
        }
    }

    /**
     * Returns true only when the database is open and dialog_list has at least one row with this
     * dialog id; a closed database or an unknown id both give false.
     */
    public boolean checkDialogIdExist(String dialogId) {
        synchronized (lock) {
            boolean isExist = false;
            SQLiteDatabase db = getDB(false);
            if (db != null && db.isOpen()) {
                String selection = "dialogid=?";
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", new String[]{"dialogid"}, selection, new String[]{dialogId}, null, db, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    isExist = true;
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            return isExist;
        }
    }

    /**
     * Builds DialogData objects for dialog_list rows matching a raw selection, sticky rows first.
     * A row is kept only if its ent id is among MountDataBaseManager's known ids, or if DialogData
     * says its type carries no ent id, so dialogs of ents no longer mounted drop out.
     */
    private ArrayList<DialogData> getDialogBySelection(String selection) {
        synchronized (lock) {
            ArrayList<DialogData> dialogDataList = new ArrayList<>();
            SQLiteDatabase db = getDB(false);
            ArrayList<Integer> entIds = MountDataBaseManager.getInstance().getAllEntIds();
            if (db != null && db.isOpen()) {
                // The selection string is passed with null arguments, so it must be complete SQL
                // text such as SHIELDING_CONFIG.
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", DIALOG_LIST_COLS, selection, null, null, db, "sticky DESC ", null);

                if (cursor != null) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        DialogData dialogData = new DialogData();
                        String type = cursor.getString(COLUMN_DIALOG_TYPE);
                        dialogData.setDateline(cursor.getLong(COLUMN_DIALOG_DATELINE));
                        dialogData.checkLastMessageContentLength(cursor.getString(COLUMN_DIALOG_LASTMSG));
                        dialogData.setId(cursor.getString(COLUMN_DIALOG_DIALOG_ID));
                        dialogData.setType(cursor.getString(COLUMN_DIALOG_TYPE));
                        dialogData.setCreator(cursor.getString(COLUMN_DIALOG_CREATOR));
                        dialogData.setName(cursor.getString(COLUMN_DIALOG_NAME));
                        dialogData.setCreateDateline(cursor.getLong(COLUMN_DIALOG_CREATE_DATELINE));
                        dialogData.setEntId(cursor.getInt(COLUMN_DIALOG_ENT_ID));
                        dialogData.setSetting(cursor.getString(COLUMN_DIALOG_SETTING));
                        dialogData.setUnreadCount(cursor.getInt(COLUMN_DIALOG_UNREAD_COUNT));
                        // The type read above is used here because the filter has to test the raw
                        // column value for every row.
                        if (entIds.contains(dialogData.getEntId()) || DialogData.isTypeNotHaveEntID(type)) {
                            dialogDataList.add(dialogData);
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            return dialogDataList;
        }
    }

    /**
     * Returns every notice-type dialog with no ent filtering and no ordering, filling only
     * dateline, id, type, creator, name and ent id; unread count, setting and last message stay at
     * their DialogData defaults.
     */
    public ArrayList<DialogData> getEntNotices() {
        synchronized (lock) {
            ArrayList<DialogData> dialogDataList = new ArrayList<>();
            SQLiteDatabase db = getDB(false);
            if (db != null && db.isOpen()) {
                String selection = "type = 'notice'";
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", DIALOG_LIST_COLS, selection, null, null, db, null, null);
                if (cursor != null) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        DialogData dialogData = new DialogData();
                        dialogData.setDateline(cursor.getLong(COLUMN_DIALOG_DATELINE));
                        dialogData.setId(cursor.getString(COLUMN_DIALOG_DIALOG_ID));
                        dialogData.setType(cursor.getString(COLUMN_DIALOG_TYPE));
                        dialogData.setCreator(cursor.getString(COLUMN_DIALOG_CREATOR));
                        dialogData.setName(cursor.getString(COLUMN_DIALOG_NAME));
                        dialogData.setEntId(cursor.getInt(COLUMN_DIALOG_ENT_ID));
                        dialogDataList.add(dialogData);
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            return dialogDataList;
        }
    }

    /**
     * Visible dialogs: SHIELDING_CONFIG rows, ordered sticky first and filtered to mounted ents as
     * in getDialogBySelection.
     */
    public ArrayList<DialogData> getAllDialogs() {
        return getDialogBySelection(SHIELDING_CONFIG);
    }

    /**
     * Reads the stored unreadcoount for one dialog, returning 0 when the database is closed or the
     * dialog is unknown.
     */
    public int getDialogUnReadCountById(String dialogId) {
        synchronized (lock) {
            int count = 0;
            SQLiteDatabase db = getDB(false);
            if (db != null && db.isOpen()) {
                String[] columns = new String[]{"unreadcoount"};
                String selection = "dialogid=?";
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", columns, selection, new String[]{dialogId}, "1", db, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }
    }

    /**
     * Never returns null. When the database is closed or no row matches, the result is a fresh
     * DialogData with default fields, so callers such as addDialogDynamicDateline get its default
     * dateline.
     */
    public DialogData getDialogDataById(String dialogId) {
        DebugFlag.logInfo(LOG_TAG, "getDialogDataById:" + dialogId);
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            DialogData dialogData = new DialogData();
            if (db != null && db.isOpen()) {
                String selection = "dialogid=?";
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", DIALOG_LIST_COLS, selection, new String[]{dialogId}, null, db, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        dialogData.setDateline(cursor.getLong(COLUMN_DIALOG_DATELINE));
                        dialogData.setCreator(cursor.getString(COLUMN_DIALOG_CREATOR));
                        dialogData.setId(cursor.getString(COLUMN_DIALOG_DIALOG_ID));
                        dialogData.setUnreadCount(cursor.getInt(COLUMN_DIALOG_UNREAD_COUNT));
                        dialogData.setType(cursor.getString(COLUMN_DIALOG_TYPE));
                        dialogData.setName(cursor.getString(COLUMN_DIALOG_NAME));
                        dialogData.setEntId(cursor.getInt(COLUMN_DIALOG_ENT_ID));
                        dialogData.setSetting(cursor.getString(COLUMN_DIALOG_SETTING));
                        dialogData.setCreateDateline(cursor.getLong(COLUMN_DIALOG_CREATE_DATELINE));
                    }
                    cursor.close();
                    DebugFlag.logInfo(LOG_TAG, "getDialogDataById,cursor close:" + cursor.isClosed());
                }
            }
            return dialogData;
        }
    }

    /**
     * Upserts dialog summaries one by one. An existing row (found by dialogid) is updated,
     * otherwise a row is inserted with readmessagedateline, mountid and getmessagedateline set to
     * 0. Updates never touch those three columns or setting, so read state and fetch progress
     * survive a refresh of the dialog list.
     */
    public void insertDialogs(ArrayList<DialogData> dataList) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(true);
            if (db == null || !db.isOpen()) {
                return;
            }
            for (DialogData data : dataList) {
                DebugFlag.logInfo(LOG_TAG, "insertDialogs:dialogid:" + data.getId());
                ContentValues contentValues = new ContentValues();
                contentValues.put("dateline", data.getDateline());
                contentValues.put("name", data.getName());
                contentValues.put("createdateline", data.getCreateDateline());
                contentValues.put("type", data.getType());
                contentValues.put("creator", data.getCreator());
                contentValues.put("entid", data.getEntId());
                contentValues.put("unreadcoount", data.getUnreadCount());
                contentValues.put("nodisturb", data.getNotDisturb() ? 1 : 0);
                // An empty or null last message is stored as "" so the column is never null after
                // this write.
                contentValues.put("lastmessage", TextUtils.isEmpty(data.getLastMessageContent()) ? "" : data.getLastMessageContent());
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", null, "dialogid=?", new String[]{data.getId()}, null, db, null, null);
                if (cursor == null || cursor.getCount() <= 0) {
                    contentValues.put("dialogid", data.getId());
                    contentValues.put("readmessagedateline", 0);
                    contentValues.put("mountid", 0);
                    contentValues.put("getmessagedateline", 0);

                    UtilSQLite.getInstance().cipherInsert("dialog_list", Util.strArrayToString(DIALOG_LIST_COLS, ","), contentValues, db);
                } else {
                    UtilSQLite.getInstance().cipherUpdate("dialog_list", contentValues, "dialogid=?", new String[]{data.getId()}, db);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Applies settings (raw setting text, sticky, nodisturb and the settings dateline) only to
     * dialogs already in dialog_list; settings for unknown dialog ids are silently dropped, so
     * insertDialogs must run first.
     */
    public void insertDialogsSetting(ArrayList<DialogSettingData> settingDatas) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(true);
            if (db == null || !db.isOpen()) {
                return;
            }
            for (DialogSettingData settingData : settingDatas) {
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", null, "dialogid=?", new String[]{settingData.getDialogId()}, null, db, null, null);
                ContentValues contentValues = new ContentValues();
                contentValues.put("getsettingdateline", settingData.getDateline());
                contentValues.put("setting", settingData.getSetting());
                contentValues.put("sticky", settingData.getTop() ? 1 : 0);
                contentValues.put("nodisturb", settingData.getNotDisturb() ? 1 : 0);
                if (cursor != null && cursor.getCount() > 0) {
                    UtilSQLite.getInstance().cipherUpdate("dialog_list", contentValues, "dialogid=?", new String[]{settingData.getDialogId()}, db);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public void insertDialog(DialogData dialogData) {
        ArrayList<DialogData> dataList = new ArrayList<DialogData>();
        dataList.add(dialogData);
        insertDialogs(dataList);
    }

    /**
     * Stores the read-up-to dateline per dialog, again only for dialogs that already have a row.
     * getNewMessageDialogMap compares this value with the dialog dateline.
     */
    public void insertDialogsRead(ArrayList<DialogReadData> readDatas) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(true);
            if (db == null || !db.isOpen()) {
                return;
            }

            for (DialogReadData data : readDatas) {
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", null, "dialogid=?", new String[]{data.getDialogId()}, null, db, null, null);
                ContentValues contentValues = new ContentValues();
                contentValues.put("readmessagedateline", data.getDateline());
                if (cursor != null && cursor.getCount() > 0) {
                    UtilSQLite.getInstance().cipherUpdate("dialog_list", contentValues, "dialogid=?", new String[]{data.getDialogId()}, db);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Writes a batch of messages in one transaction. Each message goes to its dialog's table,
     * created on demand, and replaces an existing row matched first by session id and then by
     * message id, or else is inserted. Live messages (neither history nor pulled) with status 0 or
     * 3 are posted to the chat-room listeners. For a live batch of 1 to 50 messages, the newest
     * one then becomes its dialog's last message and a notification candidate.
     */
    private void insertDialogMessageData(ArrayList<DialogMessageData> dataList, boolean isHistory, boolean isHistoryNews) {
        synchronized (lock) {
            DebugFlag.logInfo(LOG_TAG, "insertDialogMessageData");
            SQLiteDatabase db = getDB(true);
            if (db != null && db.isOpen()) {
                db.beginTransaction();
                String selection;
                for (DialogMessageData messageData : dataList) {
                    String messageTableName = getDialogTableName(messageData.getDialogId());
                    if (!UtilSQLite.getInstance().isCipherTableExists(messageTableName, db)) {
                        if (!createDialogMessageTable(db, messageTableName)) {
                            // Ending without setTransactionSuccessful rolls back the rows already
                            // written in this batch, so a failed table create leaves the whole
                            // batch unsaved and skips all notifications.
                            db.endTransaction();
                            return;
                        }
                    }
                    boolean isUpdate = false;
                    selection = "";
                    String[] selectionArgs = null;
                    // Session id is checked before message id, so a locally sent message, which
                    // has a session id but may not have a server id yet, is updated in place when
                    // the server copy arrives.
                    if (!TextUtils.isEmpty(messageData.getSessionId())) {
                        String[] sessionArgs = new String[]{messageData.getSessionId()};
                        Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery(messageTableName, DIALOG_MESSAGE_COLS, "sessionid=?", sessionArgs, null, db, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            selection = "sessionid=?";
                            selectionArgs = sessionArgs;
                            isUpdate = true;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (!isUpdate && messageData.getId() != null) {
                        String[] idArgs = new String[]{messageData.getId()};
                        Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery(messageTableName, DIALOG_MESSAGE_COLS, "id=?", idArgs, null, db, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            selection = "id=?";
                            selectionArgs = idArgs;
                            isUpdate = true;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", messageData.getId());
                    contentValues.put("dateline", messageData.getDateline());
                    contentValues.put("sender", messageData.getSender());
                    contentValues.put("content", messageData.getContent());
                    contentValues.put("file", messageData.getFileString());
                    contentValues.put("property", messageData.getProperty());
                    contentValues.put("act", messageData.getAct());
                    contentValues.put("metadata", messageData.getMetaDataString());
                    contentValues.put("permission", messageData.getPermission());
                    contentValues.put("stat", messageData.getStatus());
                    contentValues.put("sessionid", messageData.getSessionId());
                    String fileInfoData = "";
                    // file_name is derived from the JSON-like file string through
                    // DialogMessageFileData; an empty file string or a failed parse stores "".
                    if (!TextUtils.isEmpty(messageData.getFileString())) {
                        DialogMessageFileData fileData = DialogMessageFileData.create(messageData.getFileString());
                        if (fileData != null) {
                            fileInfoData = fileData.getFileName();
                        }
                    }
                    contentValues.put("file_name", fileInfoData);
                    if (isUpdate) {
                        UtilSQLite.getInstance().cipherUpdate(messageTableName, contentValues, selection, selectionArgs,
                                db);
                    } else {
                        UtilSQLite.getInstance().cipherInsert(messageTableName,
                                Util.strArrayToString(DIALOG_MESSAGE_COLS, ","), contentValues, db);
                    }

                    // dealMessageContent is attempted before posting; a GKException is ignored and
                    // the message is still sent to the listeners unprocessed.
                    if (!isHistory && !isHistoryNews
                            && (messageData.getStatus() == 0 || messageData.getStatus() == 3)) {
                        try {
                            messageData.dealMessageContent();
                        } catch (GKException ignored) {
                        }
                        Message message = new Message();
                        message.what = MSG_RECEIVED_NEW;
                        message.obj = messageData;
                        mHandler.sendMessage(message);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
        // This and the following steps run outside the lock, so the last-message update and
        // notification use separate locked calls.
        if (isHistory || isHistoryNews) {
            return;
        }

        int length = dataList != null ? dataList.size() : 0;
        // Batches larger than 50, and empty batches, skip the summary update. Sorting reorders the
        // caller's list in place, ascending, so for datelines 30, 10, 20 the message with 30 is
        // chosen as the last one.
        if (length > 50 || length <= 0) {
            return;
        }
        sortDialogMessageList(dataList);
        DialogMessageData lastData = dataList.get(dataList.size() - 1);
        insertLastMessageContent(lastData);
        notifyMessage(lastData);
    }

    /**
     * Debounces notifications. Any pending one is removed before the new one is queued 300 ms
     * ahead, so three messages arriving 100 ms apart produce only one notification, for the third,
     * about 300 ms after it.
     */
    private void notifyMessage(final DialogMessageData message) {
        if (message == null || !message.isAllowNotifyMessage()) {
            return;
        }
        Message msg = new Message();
        msg.what = MSG_RECEIVED_NOTIFICATION;
        msg.obj = ChatNotificationData.createChatNotificationData(message);
        mHandler.removeMessages(MSG_RECEIVED_NOTIFICATION);
        mHandler.sendMessageDelayed(msg, 300L);
    }

    /**
     * Pulled messages are stored without any listener call or last-message update.
     */
    public void insertPulledDialogMessageData(ArrayList<DialogMessageData> dataList) {
        insertDialogMessageData(dataList, false, true);
    }

    /**
     * History messages are stored silently. The dialog summary is set from the newest of them only
     * when the dialog's table had no rows before this insert, which is why emptiness is checked
     * first.
     */
    public void insertHistoryDialogMessageData(ArrayList<DialogMessageData> dataList, String dialogId) {
        boolean isDialogEmpty = checkDialogIsEmpty(dialogId);
        insertDialogMessageData(dataList, true, false);
        if (isDialogEmpty) {
            int size = dataList.size();
            if (size > 0) {
                sortDialogMessageList(dataList);
                DialogMessageData lastMessageData = dataList.get(size - 1);
                insertLastMessageContent(lastMessageData);
            }
        }
    }

    /**
     * Live path: stores the batch, notifies chat rooms and may update the last message and raise a
     * notification.
     */
    public void insertDialogMessageData(ArrayList<DialogMessageData> dataList) {
        insertDialogMessageData(dataList, false, false);
    }

    /**
     * Single-message form that also schedules the debounced news-flag update after storing.
     */
    public void insertDialogMessageData(DialogMessageData messageData) {
        ArrayList<DialogMessageData> dataList = new ArrayList<>();
        dataList.add(messageData);
        insertDialogMessageData(dataList);
        sendUpdateUI();
    }

    /**
     * Rewrites only the file column of the message with this id; file_name keeps the value
     * computed when the message was inserted. Nothing happens when no row has that id.
     */
    public void updateDialogMessageFileInfo(String dialogId, String messageId, String fileInfo) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(true);
            String messageTableName = getDialogTableName(dialogId);
            if (db == null || !db.isOpen()) {
                return;
            }
            Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery(messageTableName, null, "id=?", new String[]{messageId}, null, db, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("file", fileInfo);
                UtilSQLite.getInstance().cipherUpdate(messageTableName, contentValues, "id=?", new String[]{messageId}, db);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up a message by its primary-key dateline in the dialog's table and returns a fresh
     * DialogMessageData when the database is closed or no row matches. sendUploadCompleteMessage
     * relies on the dateline given to the upload to find the message here.
     */
    public DialogMessageData getMessageDataByDateline(String dialogId, long dateline) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            DialogMessageData messageData = new DialogMessageData();
            if (db == null || !db.isOpen()) {
                return messageData;
            }
            String messageTableName = getDialogTableName(dialogId);
            Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery(messageTableName, DIALOG_MESSAGE_COLS, "dateline=" + dateline, null, null, db, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    messageData.setDialogId(dialogId);
                    messageData.setContent(cursor.getString(COLUMN_DIALOG_MESSAGE_CONTENT));
                    messageData.setDateline(cursor.getLong(COLUMN_DIALOG_MESSAGE_DATELINE));
                    messageData.setSender(cursor.getInt(COLUMN_DIALOG_MESSAGE_SENDER));
                    messageData.setStatus(cursor.getInt(COLUMN_DIALOG_MESSAGE_STAT));
                    messageData.setAct(cursor.getString(COLUMN_DIALOG_MESSAGE_ACT));
                    messageData.setId(cursor.getString(COLUMN_DIALOG_MESSAGE_ID));
                    messageData.setFileString(cursor.getString(COLUMN_DIALOG_MESSAGE_FILE));
                    messageData.setProperty(cursor.getString(COLUMN_DIALOG_MESSAGE_PROPERTY));
                    messageData.setMetaDataString(cursor.getString(COLUMN_DIALOG_MESSAGE_METADATA));
                    messageData.setPermission(cursor.getString(COLUMN_DIALOG_MESSAGE_PERMISSION));
                    messageData.setSessionId(cursor.getString(COLUMN_DIALOG_MESSAGE_SESSIONID));
                }

                cursor.close();
            }

            return messageData;
        }
    }

    /**
     * Records a locally added message's dateline. When the dynamic table is empty it first seeds a
     * lower bound: the dialog's getmessagedateline if that is non-zero and differs from the new
     * dateline, otherwise the dialog row's dateline. For example, with getmessagedateline 500 and
     * a new message at 900 the table ends up holding 500 and 900, which later merge into the piece
     * 500-900.
     */
    public void addDialogDynamicDateline(final String dialogId, long dateline) {
        if (isDialogDynamicDatelineTableEmpty(dialogId)) {
            long lastMessageDateline = getLastMessageDateline(dialogId);
            if (lastMessageDateline != 0 && lastMessageDateline != dateline) {
                insertDialogDynamicDateline(dialogId, lastMessageDateline);
            } else {
                DialogData dialogData = getDialogDataById(dialogId);
                insertDialogDynamicDateline(dialogId, dialogData.getDateline());
            }

        }

        insertDialogDynamicDateline(dialogId, dateline);
    }

    /**
     * Returns true when the database is closed, the table does not exist or it has no rows; false
     * only when at least one dateline is stored.
     */
    public boolean isDialogDynamicDatelineTableEmpty(String dialogId) {
        synchronized (lock) {
            String datelineTableName = getDialogDynamicDatelineTableName(dialogId);
            SQLiteDatabase db = getDB(false);
            boolean limited = true;
            if (db != null && db.isOpen() && UtilSQLite.getInstance().isCipherTableExists(datelineTableName, db)) {
                String[] columns = new String[]{"dateline"};
                String orderBy = "dateline ASC ";
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery(datelineTableName, columns, null, null,
                        null, db, orderBy, null);
                if (cursor != null && cursor.getCount() > 0) {
                    limited = false;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return limited;
        }
    }

    /**
     * Inserts a dateline into the dialog's dynamic table, creating the table on demand and
     * skipping values already present, so repeated calls with the same dateline leave a single
     * row.
     */
    public void insertDialogDynamicDateline(final String dialogId, long dateline) {
        synchronized (lock) {
            DebugFlag.logInfo(LOG_TAG, "insertDialogDynamicDateline=>" + dateline);
            SQLiteDatabase db = getDB(true);
            if (db == null || !db.isOpen()) {
                return;
            }
            String datelineTableName = getDialogDynamicDatelineTableName(dialogId);
            if (!UtilSQLite.getInstance().isCipherTableExists(datelineTableName, db)) {
                if (!createDialogDynamicDatelineTable(db, datelineTableName)) {
                    return;
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("dateline", dateline);

            Cursor checkConfigCursor = UtilSQLite.getInstance().cipherOpenQuery(datelineTableName,
                    new String[]{"dateline"},
                    "dateline=" + dateline, null, null, db, null, null);
            if (checkConfigCursor == null || checkConfigCursor.getCount() == 0) {
                UtilSQLite.getInstance().cipherInsert(datelineTableName,
                        "dateline", contentValues, db);
            }
            if (checkConfigCursor != null) {
                checkConfigCursor.close();
            }
        }
    }

    /**
     * Orders DialogMessageData by dateline, or Long values directly. The type of the first
     * argument decides how both are read, and any other type compares as equal.
     */
    private class DatelineComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            long dateline1 = 0;
            long dateline2 = 0;
            if (o1 instanceof DialogMessageData) {
                DialogMessageData messageData1 = (DialogMessageData) o1;
                DialogMessageData messageData2 = (DialogMessageData) o2;
                dateline1 = messageData1.getDateline();
                dateline2 = messageData2.getDateline();
            } else if (o1 instanceof Long) {
                dateline1 = (Long) o1;
                dateline2 = (Long) o2;
            }
            if (dateline1 < dateline2) {
                return -1;
            } else if (dateline1 > dateline2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Returns the stored datelines in ascending order, so index 0 is the earliest and the last
     * index the latest; empty when the table is absent.
     */
    public ArrayList<Long> getDialogDynamicDatelineList(String dialogId) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            String datelineTableName = getDialogDynamicDatelineTableName(dialogId);
            ArrayList<Long> dynamicDatelineArrayList = new ArrayList<Long>();
            if (db != null && db.isOpen() && UtilSQLite.getInstance().isCipherTableExists(datelineTableName, db)) {
                String[] columns = new String[]{"dateline"};
                String orderBy = "dateline ASC ";
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery(datelineTableName, columns, null, null,
                        null, db, orderBy, null);
                if (cursor != null && cursor.getCount() > 0) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        dynamicDatelineArrayList.add(cursor.getLong(0));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return dynamicDatelineArrayList;
        }
    }

    /**
     * Returns the stored pieces text for a dialog, or "" when there is no row, which
     * getDialogMessageList treats as having no local messages.
     */
    public String getDialogPieces(String dialogId) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            String dialogPieces = "";
            if (db != null && db.isOpen()) {
                String[] columns = new String[]{"pieces"};
                String selection = "dialogid=?";
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_pieces",
                        columns, selection, new String[]{dialogId}, null, db, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        dialogPieces = cursor.getString(0);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            DebugFlag.logInfo(LOG_TAG, "getDialogPieces=>" + dialogId + " " + dialogPieces);
            return dialogPieces;
        }
    }

    /**
     * Turns the span from earliest to latest dynamic dateline into a piece and then drops the
     * dynamic table. For stored datelines 500, 700 and 900 the piece 500-900 is merged in; an
     * empty list does nothing.
     */
    public void combineAndClearDialogDynamicDateline(String dialogId) {
        ArrayList<Long> dynamicDatelineArrayList = getDialogDynamicDatelineList(dialogId);
        if (dynamicDatelineArrayList != null && dynamicDatelineArrayList.size() > 0) {
            DebugFlag.logInfo(LOG_TAG, "combineAndClearDialogDynamicDateline:"
                    + dynamicDatelineArrayList.get(0) + "-"
                    + dynamicDatelineArrayList.get(dynamicDatelineArrayList.size() - 1));
            combineDialogPieces(dialogId, dynamicDatelineArrayList.get(0),
                    dynamicDatelineArrayList.get(dynamicDatelineArrayList.size() - 1));
            clearDialogDynamicDateline(dialogId);
        }
    }

    /**
     * Drops the dynamic table only if it exists, so calling this twice is harmless.
     */
    public void clearDialogDynamicDateline(String dialogId) {
        synchronized (lock) {
            String datelineTableName = getDialogDynamicDatelineTableName(dialogId);
            SQLiteDatabase db = getDB(true);
            if (UtilSQLite.getInstance().isCipherTableExists(datelineTableName, db) && db != null
                    && db.isOpen()) {
                db.execSQL("DROP TABLE " + datelineTableName);
            }
        }
    }

    /**
     * Appends the new start-end range to the stored pieces text and hands the result to the native
     * PiecesCombineInvoker.combine. Its output replaces the stored pieces only when it is non-null
     * and non-empty, so a failed combine keeps the old value.
     */
    public void combineDialogPieces(String dialogId, long startDateline, long endDateline) {
        String dialogPieces = getDialogPieces(dialogId);
        String newDialogPieces = dialogPieces;
        newDialogPieces += createStandardDialogPieces(startDateline, endDateline);

        String outputDialogPieces = PiecesCombineInvoker.combine(newDialogPieces);

        DebugFlag.logInfo(LOG_TAG, "combineDialogPieces=>newDialogPieces: " + newDialogPieces);
        DebugFlag.logInfo(LOG_TAG, "combineDialogPieces=>outputDialogPieces: " + outputDialogPieces);

        if (outputDialogPieces != null && !outputDialogPieces.isEmpty()) {
            insertDialogPieces(dialogId, outputDialogPieces);
        }
    }

    /**
     * Formats a range as start-end, e.g. 500 and 900 give "500-900", the form parsed back by
     * getLastFromAndEndDatelineByDialogPieces.
     */
    public String createStandardDialogPieces(long startDateline, long endDateline) {
        return startDateline + "-" + endDateline;
    }

    /**
     * Upserts the pieces text for one dialog in dialog_pieces, keyed by dialogid.
     */
    public void insertDialogPieces(String dialogId, String pieces) {
        synchronized (lock) {
            DebugFlag.logInfo(LOG_TAG, "insertDialogPieces: " + dialogId + " " + pieces);
            SQLiteDatabase db = getDB(true);

            if (db != null && db.isOpen()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("dialogid", dialogId);
                contentValues.put("pieces", pieces);

                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_pieces", DIALOG_PIECES_COLS, "dialogid=?", new String[]{dialogId}, null, db, null,
                        null);
                if (cursor == null || cursor.getCount() == 0) {
                    UtilSQLite.getInstance().cipherInsert("dialog_pieces", Util.strArrayToString(DIALOG_PIECES_COLS, ","), contentValues, db);
                } else {
                    UtilSQLite.getInstance().cipherUpdate("dialog_pieces", contentValues, "dialogid=?", new String[]{dialogId}, db);
                }

                if (cursor != null) {
                    cursor.close();
                }

            }
        }
    }

    /**
     * Loads the newest stored page for a dialog. Pending dynamic datelines are merged first so the
     * latest piece covers recent local messages. Then up to 50 messages within the last piece's
     * range are returned oldest first, or an empty list when no pieces exist.
     */
    public ArrayList<DialogMessageData> getDialogMessageList(String dialogId) {
        if (!isDialogDynamicDatelineTableEmpty(dialogId)) {
            combineAndClearDialogDynamicDateline(dialogId);
        }
        ArrayList<DialogMessageData> dialogMessageDataList = new ArrayList<>();
        String dialogPieces = getDialogPieces(dialogId);
        if (dialogPieces.isEmpty()) {
            return dialogMessageDataList;
        }
        ArrayList<Long> datelineList = getLastFromAndEndDatelineByDialogPieces(dialogPieces);
        dialogMessageDataList = getMessageList(dialogId, datelineList.get(0), datelineList.get(1), 0, 50);
        return dialogMessageDataList;
    }

    /**
     * Splits the pieces on commas, takes the last piece and parses its start and end.
     * "100-200,300-450" gives [300, 450]; "" gives an empty list, and a piece without a dash
     * yields a single element.
     */
    public ArrayList<Long> getLastFromAndEndDatelineByDialogPieces(String dialogPieces) {
        ArrayList<Long> datelineList = new ArrayList<>();
        if (!dialogPieces.isEmpty()) {
            String[] pieces = dialogPieces.split(",");
            String[] dateline = pieces[pieces.length - 1].split("-");

            for (int i = 0; i < dateline.length; i++) {
                datelineList.add(Long.parseLong(dateline[i]));
            }
        }

        return datelineList;
    }

    /**
     * Inner query picks the newest rows with start <= dateline <= end and dateline != 0, skipping
     * offset rows and keeping up to limit. The outer query returns them ascending. With 70 rows in
     * range, limit 50 and offset 0, the 50 newest come back oldest first. Rows whose
     * dealMessageContent throws GKException are left out, so fewer than limit may return.
     */
    public ArrayList<DialogMessageData> getMessageList(String dialogId, long startDateline, long endDateline, int offset, int limit) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            String messageTableName = getDialogTableName(dialogId);
            ArrayList<DialogMessageData> messageList = new ArrayList<>();
            if (db == null || !db.isOpen()) {
                return messageList;
            }
            if (!UtilSQLite.getInstance().isCipherTableExists(messageTableName, db)) {
                return messageList;
            }
            String sqlConfig = "dateline>=" + startDateline + " AND ";
            String orderBy = "dateline DESC ";

            // The datelines, limit and offset are numbers concatenated into the SQL and the table
            // name has passed through toTableName, so no bind arguments are needed here.
            String sql = "SELECT " + Util.strArrayToString(DIALOG_MESSAGE_COLS, ",") + " FROM " +
                    "(SELECT * FROM " + messageTableName + " WHERE " + sqlConfig + "dateline" +
                    "<=" + endDateline + " AND " + "dateline" + "!=0 " + "ORDER BY " + orderBy + " LIMIT " + limit +
                    " offset " + offset + ") " + "ORDER BY " + "dateline" + " ASC";
            DebugFlag.logInfo(LOG_TAG, "SqlConfig: " + sqlConfig);
            DebugFlag.logInfo(LOG_TAG, "SQL: " + sql);
            Cursor cursor = UtilSQLite.getInstance().cipherOpenRawQuery(sql, null, db);
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    DialogMessageData messageData = new DialogMessageData();
                    messageData.setDialogId(dialogId);
                    messageData.setContent(cursor.getString(COLUMN_DIALOG_MESSAGE_CONTENT));
                    messageData.setDateline(cursor.getLong(COLUMN_DIALOG_MESSAGE_DATELINE));
                    messageData.setSender(cursor.getInt(COLUMN_DIALOG_MESSAGE_SENDER));
                    messageData.setStatus(cursor.getInt(COLUMN_DIALOG_MESSAGE_STAT));
                    messageData.setAct(cursor.getString(COLUMN_DIALOG_MESSAGE_ACT));
                    messageData.setId(cursor.getString(COLUMN_DIALOG_MESSAGE_ID));
                    messageData.setFileString(cursor.getString(COLUMN_DIALOG_MESSAGE_FILE));
                    messageData.setProperty(cursor.getString(COLUMN_DIALOG_MESSAGE_PROPERTY));
                    messageData.setMetaDataString(cursor.getString(COLUMN_DIALOG_MESSAGE_METADATA));
                    messageData.setPermission(cursor.getString(COLUMN_DIALOG_MESSAGE_PERMISSION));
                    messageData.setSessionId(cursor.getString(COLUMN_DIALOG_MESSAGE_SESSIONID));
                    try {
                        messageData.dealMessageContent();
                        messageList.add(messageData);
                    } catch (GKException ignored) {
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return messageList;
        }
    }

    /**
     * Maps dialog id to stored unread count for visible dialogs whose dateline is newer than their
     * read dateline. With isContainsNoDisturb false the selection also requires nodisturb = 0. Ent
     * filtering matches getDialogBySelection.
     */
    public HashMap<String, Integer> getNewMessageDialogMap(boolean isContainsNoDisturb) {
        String selection = SHIELDING_CONFIG + " AND " + "dateline"
                + ">" + "readmessagedateline" + (isContainsNoDisturb ? "" : (" AND " + "nodisturb" + "= 0"));
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            HashMap<String, Integer> messageDialogMap = new HashMap<>();
            if (db != null && db.isOpen()) {
                String[] columns = new String[]{"dialogid", "type", "unreadcoount", "entid"};
                ArrayList<Integer> entIds = MountDataBaseManager.getInstance().getAllEntIds();
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", columns, selection, null, null, db, null, null);
                if (cursor != null) {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        String dialogId = cursor.getString(0);
                        String dialogType = cursor.getString(1);
                        int unReadCount = cursor.getInt(2);
                        int entId = cursor.getInt(3);
                        if (entIds.contains(entId) || DialogData.isTypeNotHaveEntID(dialogType)) {
                            messageDialogMap.put(dialogId, unReadCount);
                        }
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            return messageDialogMap;
        }
    }

    /**
     * Pages forward in blocks of 50 from startDateline up to now, adding each page to messageList,
     * until a page has fewer than 50. Then it tops up from the last piece's range, skipping offset
     * plus that page's size, and inserts those at the front. Key 0 holds the top-up count and key
     * 1 the offset of the short page. For 120 messages: pages at offsets 0 and 50 are full, offset
     * 100 returns 20, and the top-up asks for 30 at offset 120.
     */
    public HashMap<Integer, Integer> getRedirectMessageMap(ArrayList<DialogMessageData> messageList, String dialogId, long startDateline) {
        synchronized (lock) {
            HashMap<Integer, Integer> loadNumberMap = new HashMap<>();
            int limit = 50;
            int offset = 0;
            while (true) {
                long endDateline = System.currentTimeMillis();
                ArrayList<DialogMessageData> dataList = getMessageList(dialogId, startDateline, endDateline,
                        offset, limit);
                int length = dataList.size();
                if (length < 50) {
                    messageList.addAll(dataList);
                    dataList = new ArrayList<>();
                    String dialogPieces = getDialogPieces(dialogId);
                    if (!dialogPieces.isEmpty()) {
                        ArrayList<Long> datelineList = getLastFromAndEndDatelineByDialogPieces(dialogPieces);
                        dataList = getMessageList(dialogId, datelineList.get(0), datelineList.get(1),
                                offset + length, limit - length);
                    }
                    messageList.addAll(0, dataList);
                    length = dataList.size();
                    loadNumberMap.put(0, length);
                    loadNumberMap.put(1, offset);
                    break;
                } else {
                    messageList.addAll(dataList);
                    offset += 50;
                }

            }

            return loadNumberMap;
        }
    }

    /**
     * Reads getmessagedateline for a dialog, returning 0 when the database is closed or the dialog
     * is unknown; addDialogDynamicDateline treats 0 as having no value.
     */
    public long getLastMessageDateline(String dialogId) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            long dateline = 0;
            if (db != null && db.isOpen()) {
                String selection = "dialogid=?";
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", new String[]{"getmessagedateline"}, selection, new String[]{dialogId},
                        null, db, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            dateline = cursor.getLong(0);
                        }
                    }

                    cursor.close();
                }
            }

            return dateline;
        }
    }

    /**
     * Stores getmessagedateline, only for dialogs that already have a row.
     */
    public void insertLastMessageDateline(String dialogId, long dateline) {
        synchronized (lock) {
            DebugFlag.logInfo(LOG_TAG, "insertLastMessageDateline=>" + dialogId + " : " + dateline);
            SQLiteDatabase db = getDB(true);
            if (db == null || !db.isOpen()) {
                return;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("getmessagedateline", dateline);

            Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list",
                    DIALOG_LIST_COLS, "dialogid=?", new String[]{dialogId}, null, db, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                UtilSQLite.getInstance().cipherUpdate("dialog_list", contentValues,
                        "dialogid=?",
                        new String[]{dialogId}, db);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets the session id of the message identified by dateline; nothing happens when no row has
     * that dateline.
     */
    public void updateMessageSessionID(String dialogId, long dateline, String sessionId) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(true);
            if (db == null || !db.isOpen()) {
                return;
            }
            String messageTableName = getDialogTableName(dialogId);
            Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery(messageTableName, DIALOG_MESSAGE_COLS, "dateline=" + dateline, null, null, db, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sessionid", sessionId);
                    UtilSQLite.getInstance().cipherUpdate(messageTableName, contentValues, "dateline=" + dateline, null, db);
                }
                cursor.close();
            }
        }
    }

    /**
     * Sets the stat column of the message identified by dateline, matching the same way as
     * updateMessageSessionID.
     */
    public void updateMessageState(String dialogId, long dateline, int status) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(true);
            if (db == null || !db.isOpen()) {
                return;
            }
            String messageTableName = getDialogTableName(dialogId);
            Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery(messageTableName, DIALOG_MESSAGE_COLS, "dateline=" + dateline, null, null, db, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("stat", status);
                    UtilSQLite.getInstance().cipherUpdate(messageTableName, contentValues, "dateline=" + dateline, null, db);
                }
                cursor.close();
            }
        }
    }

    /**
     * Reads the current unread count and writes it back plus one within one locked call, so
     * concurrent callers through this manager cannot lose an increment. Unknown dialogs are left
     * alone.
     */
    public void updateDialogUnreadCountByNewMessage(String dialogId) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(true);
            if (db == null || !db.isOpen()) {
                return;
            }
            Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", new String[]{"unreadcoount"}, "dialogid=?", new String[]{dialogId}, null, db, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int unReadCount = cursor.getInt(0);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("unreadcoount", unReadCount + 1);
                    UtilSQLite.getInstance().cipherUpdate("dialog_list", contentValues, "dialogid=?", new String[]{dialogId}, db);
                }

            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Marks a dialog read: readmessagedateline becomes the current time and the unread count 0.
     * The dialog then drops out of getNewMessageDialogMap until a message with a later dateline
     * arrives. Returns false when the database is closed or the dialog is unknown.
     */
    public boolean resetNewMessageCount(String dialogId) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(true);
            if (db == null || !db.isOpen()) {
                return false;
            }
            Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", null, "dialogid=?", new String[]{dialogId}, null, db, null, null);
            ContentValues contentValues = new ContentValues();
            boolean isCanUpdate = false;
            if (cursor != null && cursor.getCount() > 0) {
                contentValues.put("readmessagedateline", System.currentTimeMillis());
                contentValues.put("unreadcoount", 0);
                UtilSQLite.getInstance().cipherUpdate("dialog_list", contentValues, "dialogid=?", new String[]{dialogId}, db);
                isCanUpdate = true;
            }

            if (cursor != null) {
                cursor.close();
            }

            return isCanUpdate;
        }
    }

    public void insertDialogsSetting(DialogSettingData settingData) {
        ArrayList<DialogSettingData> settingDatas = new ArrayList<>();
        settingDatas.add(settingData);

        insertDialogsSetting(settingDatas);
    }

    /**
     * Clears the cached password under the lock; the next database access derives it again from
     * the current cache key.
     */
    public void resetPassword() {
        synchronized (lock) {
            mPassword = null;
        }
    }

    /**
     * Copies a message's dateline and generated summary text into its dialog row, which drives
     * list ordering and the preview. Dialogs without a row are not created here.
     */
    public void insertLastMessageContent(DialogMessageData messageData) {
        DebugFlag.logInfo(LOG_TAG, "insertLastMessageContent");
        synchronized (lock) {
            String messageStr = messageData.generateLastMessageContent();
            String dialogId = messageData.getDialogId();
            long dateline = messageData.getDateline();
            SQLiteDatabase db = getDB(true);
            if (db != null && db.isOpen()) {
                Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", DIALOG_LIST_COLS, "dialogid=?", new String[]{dialogId}, null, db, null, null);
                ContentValues contentValues = new ContentValues();
                contentValues.put("dateline", dateline);
                contentValues.put("lastmessage", messageStr);
                if (cursor != null && cursor.getCount() > 0) {
                    DebugFlag.logInfo(LOG_TAG, "update:dialogId=>" + dialogId);
                    UtilSQLite.getInstance().cipherUpdate("dialog_list", contentValues, "dialogid=?", new String[]{dialogId}, db);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Prepares and starts an image upload. The file is copied into the transfer cache under its
     * hash, and it returns false if that copy fails. The message gets [img] content built from the
     * thumbnail format plus JSON metadata holding width, height and hash, and is stored locally
     * through dealNewDialogMessageData. The upload then starts with the message's dateline, which
     * later identifies this message in sendUploadCompleteMessage.
     */
    public boolean uploadFile(Context context, Uri uri, DialogMessageData messageData) {
        DebugFlag.logInfo("upload", "uri:" + uri.toString());
        String fileName = YKUtilFile.getFileName(context, uri);
        UtilFile.FileInfo fileInfo = YKUtilFile.getFileInfo(context, uri);
        long fileSize = fileInfo.filesize;
        String filehash = fileInfo.filehash;
        if (!YKUtil.copyFileToTransferCache(context, uri, filehash)) {
            return false;
        }
        // Image bounds are read from the cached copy, not the original uri, so the copy must
        // succeed first.
        BitmapFactory.Options optionSize = Util.getBitmapSizeOption(new File(YKConfig.getTransferTempPath(filehash)));
        messageData.setContent("[img]" + String.format(YKConfig.DIALOG_FILE_THUMBNAIL_FORMAT, filehash,
                YKUtilFile.getExtension(fileName)) + "[/img]");
        HashMap<String, Object> metaData = new HashMap<>();
        metaData.put("img_width", optionSize.outWidth);
        metaData.put("img_height", optionSize.outHeight);
        metaData.put("filehash", filehash);
        messageData.setMetaDataString(new Gson().toJson(metaData));
        dealNewDialogMessageData(messageData, true);
        YKHttpEngine.getInstance().uploadDialogFile(messageData.getDialogId(), Uri.parse("file://" +
                        YKConfig.getTransferTempPath(filehash)),
                fileSize, filehash, fileName, messageData.getDateline(), messageData.getEntId());

        return true;
    }

    /**
     * Reloads the uploaded message by dateline, gives it a fresh session id and stores it before
     * sending over the socket. When the server copy returns, the insert path then matches the row
     * by that session id.
     */
    public void sendUploadCompleteMessage(String dialogId, long dateline) {
        final DialogMessageData messageData = getMessageDataByDateline(dialogId, dateline);
        messageData.generateSessionId();
        updateMessageSessionID(dialogId, dateline, messageData.getSessionId());
        DialogData dialogData = getDialogDataById(dialogId);
        YKSocketIOManager.getInstance().sendMessage(messageData, new YKSocketIOManager.SocketSendListener() {
            @Override
            public void onSendListener(int type, Object o, boolean isSuccess, int code) {
                // Only callback type 2 is handled here; other types are ignored.
                if (type != 2) {
                    return;
                }
                // On success the message is stored with status 3. Code 40314 or 40315 then also
                // stores a local tip message with the matching string and act, while any other
                // code shows a toast and returns without a tip. On failure with a returned object,
                // the message is stored with status 0; a null object changes nothing.
                if (isSuccess) {
                    DialogMessageData messageData = (DialogMessageData) o;
                    messageData.setStatus(3);
                    dealNewDialogMessageData(messageData, true);

                    DialogMessageData tipMessageData = new DialogMessageData();
                    tipMessageData.setDateline(System.currentTimeMillis());
                    tipMessageData.setDialogId(messageData.getDialogId());
                    tipMessageData.setStatus(0);
                    tipMessageData.setSender(YKHttpEngine.getInstance().getMemberId());
                    tipMessageData.generateSessionId();
                    String act;
                    if (code == 40314) {
                        tipMessageData.setContent(GKApplication.getInstance().getString(R.string.yk_dialog_message_ent_member_disable_tip));
                        act = "message_ent_member_disable";
                    } else if (code == 40315) {
                        tipMessageData.setContent(GKApplication.getInstance().getString(R.string.yk_dialog_message_ent_member_quit_tip));
                        act = "message_ent_member_quit";
                    } else {
                        UtilDialog.showNormalToast(R.string.tip_is_connecting_chat_service);
                        return;
                    }

                    tipMessageData.setAct(act);
                    dealNewDialogMessageData(tipMessageData, true);
                } else if (o != null) {
                    DialogMessageData messageData = (DialogMessageData) o;
                    messageData.setStatus(0);
                    dealNewDialogMessageData(messageData, true);
                }
            }
        }, dialogData);
    }

    /**
     * Called on the main thread by MyHandler and passes the message to every registered chat-room
     * listener; nothing happens before the first listener is added.
     */
    public void notifyChatRoom(DialogMessageData dialogMessageData) {
        if (mUpdateListenerMap != null) {
            for (String s : mUpdateListenerMap.keySet()) {
                mUpdateListenerMap.get(s).onMessageReceived(dialogMessageData);
            }
        }
    }

    /**
     * Removes one listener by tag. When none remain, pending NEW messages are dropped from the
     * handler queue, since no room would receive them.
     */
    public void removeChatRoomListener(String s) {
        if (mUpdateListenerMap != null) {
            mUpdateListenerMap.remove(s);
        }
        if (mUpdateListenerMap == null || mUpdateListenerMap.size() == 0) {
            mHandler.removeMessages(MSG_RECEIVED_NEW);
        }
    }

    /**
     * Sums the unread counts of visible dialogs with unread messages, excluding dialogs marked
     * no-disturb.
     */
    public int getUnreadCount() {
        int unreadCount = 0;
        HashMap<String, Integer> map = getNewMessageDialogMap(false);
        for (String key : map.keySet()) {
            unreadCount += map.get(key);
        }
        return unreadCount;
    }

    public void addNewsFlagListener(NewsFlagListener newsFlagListener) {
        mNewsFlagListener = newsFlagListener;
    }

    public void removeNewsFlagListener() {
        if (mNewsFlagListener != null) {
            mNewsFlagListener = null;
        }
    }

    /**
     * Synchronizes on the instance, not on the database lock, while creating the map lazily and
     * storing the listener under its tag.
     */
    public void addChatRoomListener(ChatRoomUpdateListener listener, String tag) {
        synchronized (this) {
            if (mUpdateListenerMap == null) {
                mUpdateListenerMap = new HashMap<>();
            }
            mUpdateListenerMap.put(tag, listener);
        }
    }

    public void addChatNotificationListener(ChatNotificationListener listener) {
        mChatNotificationListener = listener;
    }

    public void removeNotificationListener() {
        mChatNotificationListener = null;
    }

    public void notifyNewsFlag() {
        if (mNewsFlagListener != null) {
            mNewsFlagListener.onNewsComing();
        }
    }

    /**
     * Shared path for locally created or changed messages. It records the dateline in the dynamic
     * table when asked, advances getmessagedateline for status 0 or 3, then stores the message,
     * which notifies chat rooms and schedules the news-flag update. The dynamic dateline is
     * recorded first because addDialogDynamicDateline reads getmessagedateline for its seed before
     * it is overwritten here.
     */
    public void dealNewDialogMessageData(DialogMessageData dialogMessageData, boolean isInsertDynamicDateline) {
        if (isInsertDynamicDateline) {
            addDialogDynamicDateline(dialogMessageData.getDialogId(), dialogMessageData.getDateline());
        }

        if (dialogMessageData.getStatus() == 3
                || dialogMessageData.getStatus() == 0) {
            insertLastMessageDateline(dialogMessageData.getDialogId(), dialogMessageData.getDateline());
        }
        insertDialogMessageData(dialogMessageData);
    }

    /**
     * Debounces news-flag updates: a burst of calls within 300 ms results in a single
     * onNewsComing.
     */
    public void sendUpdateUI() {
        mHandler.removeMessages(MSG_RECEIVED_UPDATE);
        mHandler.sendEmptyMessageDelayed(MSG_RECEIVED_UPDATE, 300);
    }

    /**
     * Holder class so the instance, and with it the main-thread handler, is created on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final ChatDataBaseManager INSTANCE = new ChatDataBaseManager();
    }

    public void sortDialogMessageList(ArrayList<DialogMessageData> messageList) {
        Collections.sort(messageList, new DatelineComparator());
    }

    /**
     * Drops one dialog's message table if it exists; the dialog_list row and pieces stay in place.
     */
    public void deleteDialogMessageTable(String dialogId) {
        synchronized (lock) {
            String messageTableName = getDialogTableName(dialogId);
            SQLiteDatabase db = getDB(true);

            if (UtilSQLite.getInstance().isCipherTableExists(messageTableName, db) && db != null && db.isOpen()) {
                db.execSQL("DROP TABLE " + messageTableName);
            }
        }
    }

    /**
     * Drops the message table of every dialog belonging to this ent, found through dialog_list, so
     * it must run before deleteDialogByEntId removes those rows. The nested locked call is allowed
     * because Java monitors are reentrant.
     */
    public void deleteEntDialogRelativeTables(int entId) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            if (db == null || !db.isOpen()) {
                return;
            }
            String selection = "entid=" + entId;
            Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery("dialog_list", new String[]{"dialogid"}, selection, null, null, db, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // delete group message table
                    String dialogId = cursor.getString(0);
                    deleteDialogMessageTable(dialogId);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the dialog_list rows of one ent; message tables are not touched here.
     */
    public void deleteDialogByEntId(int entId) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(true);
            if (db != null && db.isOpen()) {
                String selection = "entid=" + entId;
                UtilSQLite.getInstance().cipherDelete("dialog_list", selection, null, db);
            }
        }
    }


    /**
     * Returns true when the database is closed, the dialog's table does not exist or the table has
     * no rows; false only when at least one message is stored.
     */
    public boolean checkDialogIsEmpty(String dialogId) {
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            if (db != null && db.isOpen()) {
                String dialogTableName = getDialogTableName(dialogId);
                if (UtilSQLite.getInstance().isCipherTableExists(dialogTableName, db)) {
                    Cursor cursor = UtilSQLite.getInstance().cipherOpenQuery(dialogTableName, DIALOG_MESSAGE_COLS, null, null, null, db, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.close();
                        return false;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return true;
        }
    }


    //搜索
    public ArrayList<DialogMessageData> searchChatContent(int max, String content) {
        // Searches visible dialogs in sticky order for messages whose content contains the text
        // and whose property does not contain img. At most max rows are read per table, and the
        // overall result stops at max. For max 20 and a first dialog yielding 15 hits, the second
        // dialog adds at most 5. Only dialog id, content, dateline and sender are filled, and
        // messages DialogMessageData reports as images are skipped.
        synchronized (lock) {
            SQLiteDatabase db = getDB(false);
            ArrayList<DialogMessageData> results = new ArrayList<>();
            if (db != null && db.isOpen()) {
                ArrayList<DialogData> list = getAllDialogs();
                for (int i = 0; i < list.size(); i++) {
                    DialogData dialogData = list.get(i);
                    String dialogId = dialogData.getId();

                    String messageTableName = getDialogTableName(dialogId);
                    if (!UtilSQLite.getInstance().isCipherTableExists(messageTableName, db)) {
                        continue;
                    }
                    String sql = "SELECT " + Util.strArrayToString(DIALOG_MESSAGE_COLS, ",") + " FROM "
                            + messageTableName + " WHERE " + "content" +
                            " LIKE ? " + " AND " + "property" + " NOT LIKE ? " + " LIMIT " + max;
                    // Percent and underscore in the search text keep their LIKE wildcard meaning,
                    // since they are placed into the pattern unchanged.
                    String[] arg = new String[]{"%" + content + "%", "%" + "img" + "%"};

                    Cursor cursor = UtilSQLite.getInstance().cipherOpenRawQuery(sql, arg, db);
                    if (cursor == null || cursor.getCount() <= 0) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        continue;
                    }

                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        DialogMessageData messageData = new DialogMessageData();
                        messageData.setDialogId(dialogId);
                        messageData.setContent(cursor.getString(COLUMN_DIALOG_MESSAGE_CONTENT));
                        messageData.setDateline(cursor.getLong(COLUMN_DIALOG_MESSAGE_DATELINE));
                        messageData.setSender(cursor.getInt(COLUMN_DIALOG_MESSAGE_SENDER));
                        if (!messageData.isImageMessage()) {
                            results.add(messageData);
                        }
                        if (results.size() >= max) {
                            break;
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    if (results.size() >= max) {
                        break;
                    }
                }
            }

            return results;
        }
    }

    /**
     * Rebuilds every visible dialog's preview from the newest message of its latest page. As a
     * side effect, getDialogMessageList merges any pending dynamic datelines for each dialog.
     */
    public void updateLastMessageContent() {
        ArrayList<DialogData> list = getAllDialogs();
        for (DialogData dialogData : list) {
            ArrayList<DialogMessageData> messageDataList = getDialogMessageList(dialogData.getId());
            if (messageDataList.size() > 0) {
                insertLastMessageContent(messageDataList.get(messageDataList.size() - 1));
            }
        }
    }

    /**
     * Holds the manager only weakly and runs on the main looper, so every listener call it makes
     * happens on the UI thread.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChatDataBaseManager> mManager;

        public MyHandler(ChatDataBaseManager manager) {
            super(Looper.getMainLooper());
            mManager = new WeakReference<ChatDataBaseManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatDataBaseManager manager = mManager.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_RECEIVED_NEW:
                    manager.notifyChatRoom((DialogMessageData) msg.obj);
                    break;
                case MSG_RECEIVED_UPDATE:
                    manager.notifyNewsFlag();
                    break;
                case MSG_RECEIVED_NOTIFICATION:
                    // Notifications are dropped while an activity is visible or when the push
                    // setting is off; in both cases the listener is not called.
                    if (CustomApplication.getInstance().isActivityVisible() || !YKConfig.getSettingAccessPushMessage(CustomApplication.getInstance())) {
                        return;
                    }


                    ChatNotificationData notificationData = (ChatNotificationData) msg.obj;
                    if (notificationData == null) {
                        return;
                    }

                    if (manager.mChatNotificationListener != null) {
                        try {
                            // The no-disturb setting is read from the stored dialog when the
                            // notification fires, not when it was queued. A NumberFormatException
                            // while doing so is printed and the notification is dropped.
                            DialogData dialogData = manager.getDialogDataById(notificationData.getDialogId());
                            DialogSettingData settingData = dialogData.getSettingData();
                            if (settingData != null && settingData.getNotDisturb()) {
                                return;
                            }
                            manager.mChatNotificationListener.onReceiveChatMessage(notificationData);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Receives a signal with no data that dialogs or unread counts may have changed; delivered at
     * most once per 300 ms burst by sendUpdateUI.
     */
    public interface NewsFlagListener {
        void onNewsComing();
    }

    /**
     * Receives each live message stored with status 0 or 3, on the main thread, for every
     * registered tag.
     */
    public interface ChatRoomUpdateListener {
        void onMessageReceived(DialogMessageData messageData);
    }

}
