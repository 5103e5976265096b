/*
 * Opens the chat database as one lazily built SQLCipher helper shared by the whole process.
 * getChatDB creates it on the first call, with the path from YKUtilOffline and schema version 12,
 * using double-checked locking. closeAllDB closes it and clears the reference under
 * ChatDataBaseManager's lock, so the next getChatDB builds a fresh helper. onCreate creates
 * dialog_list and dialog_pieces only when the file path contains cipher_chat3.db, and onUpgrade
 * changes nothing.
 */
package com.velvovik.cloud.database;

import android.content.Context;

import com.velvovik.cloud.database.DatabaseColumns.IChat;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtilOffline;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class CipherDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * volatile lets the unlocked null check in getChatDB see a helper that another thread has
	 * finished building.
	 */
	private static volatile CipherDatabaseHelper mChatDB = null;

	public CipherDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public static CipherDatabaseHelper getChatDB(Context context) {
		if (mChatDB == null) {
			synchronized (CipherDatabaseHelper.class) {
				if (mChatDB == null) {
					String databasePath = YKUtilOffline.getUserChatDbPath();
					// The path is read only when the helper is built, so a changed path takes
					// effect only after closeAllDB has cleared the instance.
					mChatDB = new CipherDatabaseHelper(context, databasePath, 12);
				}
			}
		}

		return mChatDB;
	}

	public static void closeAllDB() {
		synchronized (ChatDataBaseManager.getInstance().getLock()) {
			if (null != mChatDB) {
				mChatDB.close();
				mChatDB = null;
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String path = db.getPath();
		if (path.contains("cipher_chat3.db")) {
			createChatDialogDatelineTable(db);
			createDialogPiecesTable(db);
		}
	}

	private void createChatDialogDatelineTable(SQLiteDatabase db) {
		// dialogid is the primary key, so a plain insert of a second row with the same id fails
		// with a constraint error.
		db.execSQL("CREATE TABLE dialog_list("
				+ IChat.C_DIALOG_DIALOG_ID + " VARCHAR[100],"
				+ IChat.C_DIALOG_DATELINE + " BIGINT,"
				+ IChat.C_DIALOG_READ_MESSAGE_DATELINE + " BIGINT,"
				+ IChat.C_DIALOG_GET_SETTING_DATELINE + " BIGINT,"
				+ IChat.C_DIALOG_LASTMSG + " VARCHAR[1000],"
				+ IChat.C_DIALOG_SETTING + " VARCHAR[300],"
				+ IChat.C_DIALOG_NAME + " VARCHAR[100],"
				+ IChat.C_DIALOG_CREATE_DATELINE + " BIGINT,"
				+ IChat.C_DIALOG_TYPE + "  VARCHAR[20],"
				+ IChat.C_DIALOG_CREATOR + " VARCHAR[20],"
				+ IChat.C_DIALOG_STICKY + " INTEGER DEFAULT 0,"
				+ IChat.C_DIALOG_MEMBER_ENT_ID + " int,"
				+ IChat.C_DIALOG_FILE + " VARCHAR[1000],"
				+ IChat.C_DIALOG_MOUNT_ID + " INTEGER DEFAULT 0,"
				+ IChat.C_DIALOG_UNREAD_COUNT + " INTEGER DEFAULT 0,"
				+ IChat.C_DIALOG_IS_NO_DISTURB + " INTEGER DEFAULT 0,"
				+ IChat.C_DIALOG_GET_MESSAGE_DATELINE + " BIGINT,"
				+ "PRIMARY KEY (" + IChat.C_DIALOG_DIALOG_ID + ")" + ");");
	}

	private void createDialogPiecesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE dialog_pieces("
				+ IChat.C_DIALOG_DIALOG_ID + " VARCHAR[100],"
				+ IChat.C_DIALOG_PIECES + " VARCHAR[1000],"
				+ "PRIMARY KEY (" + IChat.C_DIALOG_DIALOG_ID + ")" + ");");
	}

}
