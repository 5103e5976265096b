/*
 * Opens and tracks the app's SQLite databases. There is one shared helper each for the provider,
 * file sync, mounts and member stores, and one compare helper and one dialog-message helper per
 * mount id. The static getters build a helper on first use and return that same instance on later
 * calls. closeAllDB closes the mounts, compare, dialog-message, file sync and member helpers and
 * clears their references, each under the lock of the manager that works with it. When Android
 * first opens a file it calls onCreate or onUpgrade, and both pick the schema by finding the
 * database file name inside the path.
 */
package com.velvovik.cloud.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.CompareManager;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.library.util.DebugFlag;

//系统数据库操作类
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Shared helpers, one per database file, created on first request. They are volatile so that
     * the unlocked null check in the getters sees a fully built helper once another thread has
     * stored it.
     */
    private static volatile DataBaseHelper mProviderDB, mFileSynDB, mMountDB, mChatDB,
            mMemberDB, mDialogMessageDB;
    /**
     * Compare helpers keyed by mount id. closeAllDB sets the map to null and getCompareDB builds
     * it again, and both do so under the DataBaseHelper class lock.
     */
    private static volatile SparseArray<DataBaseHelper> mCompareDBMaps;
    /**
     * Dialog-message helpers keyed by mount id, managed the same way through getDialogMessageDB
     * and closeAllDB.
     */
    private static volatile SparseArray<DataBaseHelper> mDialogMessageDBMaps;

    /**
     * Constructor for callers that need no cursor factory. name is the database file name or path,
     * and version is the schema version that decides whether onCreate or onUpgrade runs on first
     * open.
     */
    public DataBaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    private DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Closes the helpers and clears their references, so the next getter call builds a fresh
     * helper. Each helper is closed while its manager's lock is held, so the close waits for any
     * thread that currently holds that lock. The provider helper is not touched here and keeps its
     * instance.
     */
    public static void closeAllDB() {

        synchronized(MountDataBaseManager.getInstance().getLock()){
            if (mMountDB != null) {
                mMountDB.close();
                mMountDB = null;
            }
        }

        // Reading the map reference and nulling the field happen in one class-lock block. This way
        // no getter can add a helper to a map that is about to be closed, and the closing itself
        // runs outside the class lock.
        SparseArray<DataBaseHelper> compareDBMaps;
        synchronized (DataBaseHelper.class) {
            compareDBMaps = mCompareDBMaps;
            mCompareDBMaps = null;
        }
        if (compareDBMaps != null) {
            for (int i = 0; i < compareDBMaps.size(); i++) {
                // keyAt walks the stored mount ids in index order. get with that key finds the
                // helper stored for it, because the getters only put newly created helpers into
                // the map.
                int mountId = compareDBMaps.keyAt(i);
                // Each compare helper is closed under its own mount's CompareManager lock. The
                // whole map has already been dropped, so getCompareDB starts again from an empty map.
                synchronized (CompareManager.getInstance(mountId).getLock()) {
                    compareDBMaps.get(mountId).close();
                }
            }
        }

        // Same swap-then-close pattern for the dialog-message helpers, which are also closed under
        // the mount's CompareManager lock.
        SparseArray<DataBaseHelper> dialogMessageDBMaps;
        synchronized (DataBaseHelper.class) {
            dialogMessageDBMaps = mDialogMessageDBMaps;
            mDialogMessageDBMaps = null;
        }
        if (dialogMessageDBMaps != null) {
            for (int i = 0; i < dialogMessageDBMaps.size(); i++) {
                int mountId = dialogMessageDBMaps.keyAt(i);
                synchronized (CompareManager.getInstance(mountId).getLock()) {
                    dialogMessageDBMaps.get(mountId).close();
                }
            }
        }

        // The file sync helper is cleared under NetManager's lock, the chat helper under
        // ChatDataBaseManager's lock and the member helper under MemberDataManager's lock. A later
        // get call therefore creates a new helper rather than reusing a closed one.
        synchronized (NetManager.getInstance().getLock()) {
            if (mFileSynDB != null) {
                mFileSynDB.close();
                mFileSynDB = null;
            }
        }

        synchronized (ChatDataBaseManager.getInstance().getLock()) {
            if (mChatDB != null) {
                mChatDB.close();
                mChatDB = null;
            }
        }

        synchronized(MemberDataManager.getInstance().getLock()){
            if(mMemberDB != null){
                mMemberDB.close();
                mMemberDB = null;
            }
        }
    }

    /**
     * 创建同步比对版本表格
     */
    private void createCompareTables(SQLiteDatabase db) {
        // All three CREATE statements share one try block. An SQLiteException on any of them skips
        // the rest and is swallowed. For example, if compare_share already exists, neither
        // compare_version nor compare_sync is created by this call.
        try {
            // path is the primary key and compares case-insensitively. Two paths that differ only
            // in letter case, such as a/B.txt and A/b.txt, map to the same row.
            db.execSQL("CREATE TABLE compare_share" +
                    "(path varchar[1000] COLLATE NOCASE," +
                    "dirdir int, " +
                    "type int,local int,org int" +
                    ",PRIMARY KEY (path));");

            db.execSQL("CREATE TABLE compare_version" +
                    "(path varchar[1000] COLLATE NOCASE," +
                    "versionversion int,dateline bigint," +
                    "changekey char[40]," +
                    "local int,org int" +
                    ",synctype int" +
                    ",PRIMARY KEY (path));");
            // compare_sync is created by the same createFileTables call that dialogmessage.db uses
            // in onCreate, so both files get an identical compare_sync layout.
            createFileTables(db);
        } catch (SQLiteException e) {

        }
    }

    private void createEntTable(SQLiteDatabase db) {
        // One row per enterprise, keyed by entid. Every column that the updateMount steps add to
        // compare_ent is also declared here with the same default. A freshly created mounts.db and
        // an upgraded one therefore carry those columns alike.
        db.execSQL("CREATE TABLE compare_ent" +
                "(entid int,entname varchar[100],addtime varchar[30],property varchar[4000],adddateline int default 0,roles varchar[1000],enablemanagemember int default 0,enablecreateorg int default 0," +
                "enablepublishnotice int default 0,membername varchar[50],entadmin int default 0,entmemberinitflag int default 0,membercount int default 0," +
                "entsuperadmin int default 0,state int default 0,productid int default 0,expired int default 0,trial int default 0,super_member_id int default 0,history_limit int default 0,memberemail varchar[100],memberaccount varchar[100],PRIMARY KEY (entid));");
    }

    /**
     * 创建文件版本同步库表格
     */
    private void createFileSyncTables(SQLiteDatabase db) {
        // uripath is the primary key, so each uripath has at most one row. The dateline column is
        // included here and added by addFileSyncDateline for version 1 files. A failed CREATE is
        // only printed.
        try {
            db.execSQL("CREATE TABLE file_sync" +
                    "(uripath varchar[500],member_id int,mount_id int,path varchar[50],filedate char[40],filesize bigint,status int,dateline bigint,PRIMARY KEY (uripath));");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private void createFileTables(SQLiteDatabase db) {
        // Fresh compare_sync schema. It already includes the type, file_url, photo_dateline,
        // property and favorites columns that the addSync steps add on upgrade. Unlike most create
        // steps here, it has no try, so an SQLiteException reaches its caller.
        db.execSQL("CREATE TABLE compare_sync" +
                "(path varchar[1000] COLLATE NOCASE," +
                "parent varchar[1000] COLLATE NOCASE," +
                "filename varchar[40],dir  int, " +
                "filehash char[40]," +
                "filesize bigint," +
                "uuidhash char[40]," +
                "lasttime bigint," +
                "lastid int," +
                "lastname varchar[50]," +
                "creatortime bigint," +
                "creatorid int," +
                "creatorname varchar[50]," +
                "lock int," +
                "locktime bigint," +
                "lockid int," +
                "lockname varchar[50]," +
                "status int," +
                "version int," +
                "diskversion int," +
                "actlast bigint," +
                "share int," +
                "publish INTEGER default 0," +
                "type INTEGER default 0," +
                "file_url varchar[1000]," +
                "photo_dateline bigint," +
                "property varchar[400]," +
                "favorites varchar[400]" +
                ",PRIMARY KEY (path));");
    }

    private boolean createFolderPermissionTable(SQLiteDatabase db) {
        // bol ends true only when both permission tables were created in this call.
        // memberTableCreated carries the first result into the second block: for example, a new
        // member table with an existing group table gives false.
        boolean bol = false;
        boolean memberTableCreated = false;
        // Each CREATE has its own try, so a failure on the member table still lets the group table
        // be attempted.
        try {
            // mountid plus fullpath is the key, so each folder path within a mount holds one
            // permission row.
            db.execSQL("CREATE TABLE member_folder_permission" +
                    "(mountid int " +
                    ",fullpath char[4000] " +
                    ",memberid int " +
                    ",permission char[4000] " +
                    ",PRIMARY KEY (mountid,fullpath));");
            memberTableCreated = true;
        } catch (Exception e) {

        }
        try {
            db.execSQL("CREATE TABLE group_folder_permission" +
                    "(mountid int " +
                    ",fullpath char[4000] " +
                    ",groudid int " +
                    ",permission char[4000] " +
                    ",PRIMARY KEY (mountid,fullpath));");
            bol = memberTableCreated;
        } catch (Exception e) {

        }
        return bol;
    }

    private boolean createGroupInLibraryTable(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "createGroupInLibraryTable:");
        // Returns true when the table was created. It returns false on any exception, such as when
        // the table already exists, and the other contact table creators below follow the same
        // shape.
        try {
            db.execSQL("CREATE TABLE contact_group_in_library" +
                    "(entid int " +
                    ",mountid int " +
                    ",groupid int" +
                    ",roleid int" +
                    ",path varchar[4000]" +
                    ",property varchar[4000]" +
                    ",PRIMARY KEY (mountid,entid,groupid));");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean createGroupTable(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "createGroupTable");
        try {
            // id and entid together form the key, so the same group id can appear once in each
            // enterprise.
            db.execSQL("CREATE TABLE contact_group" +
                    "(entid int " +
                    ",id int " +
                    ",name varchar[100]" +
                    ",parentid int" +
                    ",code varchar[2000]" +
                    ",count int" +
                    ",child int" +
                    ",property varchar[4000]" +
                    ",PRIMARY KEY (id,entid));");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean createMemberInGroupTable(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "createMemberInGroupTable");
        try {
            // The key covers group id, member id and entid, so the same member-in-group link
            // cannot be stored twice.
            db.execSQL("CREATE TABLE contact_member_in_group" +
                    "(entid int " +
                    ",id int" +
                    ",memberid int,PRIMARY KEY (id,memberid,entid));");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean createMemberInLibraryTable(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "createMemberInLibraryTable");
        try {
            // The key is mountid, memberid and entid. roleids is declared here and also added by
            // updateMember8to9 for version 8 files.
            db.execSQL("CREATE TABLE contact_member_in_library" +
                    "(entid int " +
                    ",mountid int" +
                    ",memberid int,membertype int,roleid int,roleids varchar[500],state int,addtime bigint,property varchar[4000],PRIMARY KEY (mountid,memberid,entid));");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean createMemberTable(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "createMemberTable:");
        try {
            // The key is id plus entid. outid is declared here and also added by updateMember7to8
            // for version 7 files.
            db.execSQL("CREATE TABLE contact_member" +
                    "(entid int " +
                    ",id int,name varchar[50],title varchar[50],letter varchar[50],email varchar[100],phone varchar[50],property varchar[4000] ,state int,outid varchar[200],PRIMARY KEY (id,entid));");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 创建挂载库的父子关系表
     */
    private void createMountsRelative(SQLiteDatabase db) {
        // No key is declared, so the same parent and sub pair can be stored more than once.
        db.execSQL("CREATE TABLE compare_mounts_relative " +
                "(parent int," +
                "sub int" +
                ");");
    }

    /**
     * 创建挂载库列表表格
     */
    private void createMountsTable(SQLiteDatabase db) {
        // One row per mountid. membercount, memberinitflag, memberdifferdateline, ownmemberid,
        // groupcount, roleids, storagepoint and storageethernet are also added by the updateMount
        // steps, with the same defaults as here.
        db.execSQL("CREATE TABLE compare_mounts" +
                "(mountid  int," +
                "name varchar[100]," +
                "orgid int," +
                "orgname  varchar[100]," +
                "membercount int," +
                "use bigint," +
                "total bigint," +
                "orguse bigint," +
                "orgtotal bigint," +
                "orgdescription varchar[500]," +
                "orgfind int," +
                "orglogurl varchar[200]," +
                "membertype int," +
                "orgbackground varchar[200]," +
                "property varchar[4000]," +
                "orgtype INTEGER default 0," +
                "adddateline bigint default 0," +
                "entid int default 0," +
                "allownotify int default 1," +
                "memberinitflag int default 0," +
                "memberdifferdateline bigint default 0," +
                "ownmemberid int default 0," +
                "groupcount int default 0," +
                "roleids varchar[500]," +
                "storagepoint varchar[500]," +
                "storageethernet int default 1," +
                "PRIMARY KEY (mountid" +
                "));");
    }

    /**
     * 创建快捷方式列表表格
     */
    private void createShortCutsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE compare_short_cuts" +
                "(list varchar[4000]);");
    }

    //系统数据库
    private void createTableAccount(SQLiteDatabase db) {
        // UNIQUE (domain,name) ON CONFLICT REPLACE means an insert with an existing domain and
        // name deletes the old row and stores the new one. Unless an _id is given, the new row
        // gets a fresh AUTOINCREMENT _id.
        db.execSQL(" CREATE TABLE account ( _id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT,name TEXT, UNIQUE (domain,name) ON CONFLICT REPLACE ) ");
    }

    private void createTableNetInfo(SQLiteDatabase db) {
        // The same replace rule applies on uri plus _data: inserting a row whose uri and _data
        // match an existing row replaces it. uri, _data and account are NOT NULL, so an insert
        // missing any of them fails. The file_version through entid columns are the ones the
        // addNetInfo steps add on upgrade.
        db.execSQL(" CREATE TABLE netinfo ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL, _data TEXT NOT NULL,lastmodify INTEGER,mimetype TEXT," +
                "status INTEGER default 1 ,title TEXT," +
                "filehash TEXT," +
                "current INTEGER default 0, total INTEGER,operation INTEGER default 0," +
                "mount_id INTEGER, server_path TEXT, type INTEGER,visible INTEGER default 0,sync INTEGER default 0,account TEXT NOT NULL,upload_server TEXT,upload_session TEXT,data_type INTEGER default 0," +
                "file_version TEXT," +
                "createdateline BIGINT default 0," +
                "error_description VARCHAR[200]," +
                "dialogid VARCHAR[50]," +
                "entid INTEGER default 0, UNIQUE (uri,_data) ON CONFLICT REPLACE ) ");
    }

    /**
     * 获得文件同步数据库开启实例。
     */
    public static DataBaseHelper getCompareDB(Context context, int mountId) {
        // The map is built, read and filled only under the class lock, which closeAllDB also
        // takes when it drops the map.
        synchronized (DataBaseHelper.class) {
            if (mCompareDBMaps == null) {
                mCompareDBMaps = new SparseArray<>();
            }

            // A mount's helper is created only once. Later calls with the same mountId return that
            // instance until closeAllDB drops the map.
            if (mCompareDBMaps.get(mountId) == null) {
                // The file name is the mount's path prefix plus compare.db, which is the text
                // onCreate and onUpgrade look for. Version 8 is the newest compare schema handled
                // in onUpgrade.
                mCompareDBMaps.put(mountId, new DataBaseHelper(context, YKConfig.getMountDBPathPrefix(mountId) + "compare.db", 8));
            }

            return mCompareDBMaps.get(mountId);
        }
    }

    /**
     * Mirrors getCompareDB for the per-mount dialogmessage.db file at schema version 2. Its
     * onUpgrade branch adds the favorites column when moving from 1 to 2.
     */
    public static DataBaseHelper getDialogMessageDB(Context context, int mountId) {
        synchronized (DataBaseHelper.class) {
            if (mDialogMessageDBMaps == null) {
                mDialogMessageDBMaps = new SparseArray<>();
            }

            if (mDialogMessageDBMaps.get(mountId) == null) {
                mDialogMessageDBMaps.put(mountId, new DataBaseHelper(context, YKConfig.getMountDBPathPrefix(mountId) + "dialogmessage.db", 2));
            }
            return mDialogMessageDBMaps.get(mountId);
        }
    }

    /**
     * Double-checked locking. The outer null test skips the class lock once the helper exists. The
     * inner test stops two threads that both saw null from creating two helpers. The volatile
     * field makes the finished helper visible to the unlocked read.
     */
    public static DataBaseHelper getFileSyncDB(Context context) {
        if (mFileSynDB == null) {
            synchronized (DataBaseHelper.class) {
                if (mFileSynDB == null) {
                    mFileSynDB = new DataBaseHelper(context, YKConfig.getUserPathPrefix() + "file_sync.db", 2);
                }
            }
        }
        return mFileSynDB;
    }

    /**
     * Same lazy pattern for the per-user member.db at schema version 9.
     */
    public static DataBaseHelper getMemberDB(Context context){
        if (mMemberDB == null) {
            synchronized (DataBaseHelper.class) {
                if (mMemberDB == null) {
                    mMemberDB = new DataBaseHelper(context,YKConfig.getUserPathPrefix() + "member.db", 9);
                }
            }
        }
        return mMemberDB;
    }


    /**
     * Same lazy pattern for the per-user mounts.db at version 24, the target version that every
     * combined path in onUpgrade's mounts branch ends at.
     */
    public static DataBaseHelper getMountsDB(Context context) {
        if (mMountDB == null) {
            synchronized (DataBaseHelper.class) {
                if (mMountDB == null) {
                    mMountDB = new DataBaseHelper(context, YKConfig.getUserPathPrefix() + "mounts.db", 24);
                }
            }
        }
        return mMountDB;
    }

    /**
     * 获得provider数据库开启实例。
     */
    public static DataBaseHelper getProviderDB(Context context) {
        // provider.db is opened by its bare name rather than under the user path prefix.
        // closeAllDB never resets this field, so this one helper is reused for every later call.
        if (mProviderDB == null) {
            synchronized (DataBaseHelper.class) {
                if (mProviderDB == null) {
                    mProviderDB = new DataBaseHelper(context, "provider.db", null, 8);
                }
            }
        }
        return mProviderDB;
    }

    /**
     * Returns false instead of throwing, for example when outid already exists, so onUpgrade
     * carries on with the next step.
     */
    private boolean updateMember7to8(SQLiteDatabase db){
        DebugFlag.logInfo("DataBaseHelper", "updateMember7to8:");
        try {
            db.execSQL("ALTER TABLE contact_member ADD COLUMN outid  varchar[200];");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both ALTERs share one try. If the first fails, child is not added and false is returned.
     */
    private boolean updateMember8to9(SQLiteDatabase db){
        DebugFlag.logInfo("DataBaseHelper", "updateMember8to9:");
        try {
            db.execSQL("ALTER TABLE contact_member_in_library ADD COLUMN roleids  varchar[500];");
            db.execSQL("ALTER TABLE contact_group ADD COLUMN child int default 0;");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * From here on, the updateMount steps let exceptions escape. SQLiteOpenHelper runs onUpgrade
     * inside a transaction, so a throw rolls back the whole upgrade and leaves the stored version
     * unchanged, and the next open retries it.
     */
    private void updateMount10to11(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN entmemberinitflag  INTEGER default 0;");
    }

    private void updateMount12to13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN entsuperadmin  INTEGER default 0;");
    }

    private void updateMount13to14(SQLiteDatabase db) {
        // compare_mounts gains two columns and compare_ent gains membername. A failure part-way
        // still rolls back together with the rest of the upgrade.
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN ownmemberid int default 0;");
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN groupcount int default 0;");
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN membername  VARCHAR[50];");
    }

    private void updateMount14to15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN roleids  VARCHAR[500];");
    }

    private void updateMount15to16(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN membercount int default 0;");
    }

    private void updateMount16to17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN storagepoint VARCHAR[50];");
    }

    private void updateMount17to18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN state int default 0;");
    }

    private void updateMount18to19(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "updateMount18to19");
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN productid int default 0;");
    }

    private void updateMount19to20(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "updateMount18to19");
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN trial int default 0;");
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN expired int default 0;");
    }

    private void updateMount20to21(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "updateMount20to21");
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN storageethernet int default 1;");
    }

    private void updateMount21to22(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "updateMount21to22");
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN super_member_id int default 0;");
    }

    private void updateMount22to23(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "updateMount22to23");
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN history_limit int default 0;");
    }

    private void updateMount23to24(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "updateMount23to24");
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN memberemail  varchar[100];");
        db.execSQL("ALTER TABLE compare_ent ADD COLUMN memberaccount  varchar[100];");
    }

    /**
     * Unlike the later mount steps, this one catches SQLiteException. A failing ALTER skips the
     * remaining ALTERs of this step only, and onUpgrade goes on to updateMount9to10.
     */
    private void updateMount8to9(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE compare_mounts ADD COLUMN membercount  int;");
            db.execSQL("ALTER TABLE compare_ent ADD COLUMN enablemanagemember int default 0;");
            db.execSQL("ALTER TABLE compare_ent ADD COLUMN enablecreateorg int default 0;");
            db.execSQL("ALTER TABLE compare_ent ADD COLUMN enablepublishnotice int default 0;");
            db.execSQL("ALTER TABLE compare_ent ADD COLUMN entadmin int default 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private void updateMount9to10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN memberinitflag  INTEGER default 0;");
        db.execSQL("ALTER TABLE compare_mounts ADD COLUMN memberdifferdateline  INTEGER default 0;");
    }

    /**
     * 增加sync表的type列
     */
    void addSyncTypeColumn(SQLiteDatabase db) {
        // The compare_sync, netinfo and file_sync helpers below each catch SQLiteException. Adding
        // a column that already exists only prints a trace and does not stop the upgrade.
        try {
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN type INTEGER default 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addSyncFileColumns(SQLiteDatabase db) {
        try {
            // Both columns are added in one try: if file_url already exists, photo_dateline is not
            // added either.
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN file_url varchar[1000];");
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN photo_dateline bigint;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addSyncPropertyColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN property varchar[300];");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void recreateCompareSync(SQLiteDatabase db) {
        // Drops compare_sync with all its rows and builds it again with every column up to
        // property but without favorites. The version 8 paths in onUpgrade add favorites right
        // after this. If the DROP fails, the CREATE is skipped as well.
        try {
            db.execSQL("DROP TABLE compare_sync;");
            db.execSQL("CREATE TABLE compare_sync" +
                    "(path varchar[1000] COLLATE NOCASE," +
                    "parent varchar[1000] COLLATE NOCASE," +
                    "filename varchar[40],dir  int, " +
                    "filehash char[40]," +
                    "filesize bigint," +
                    "uuidhash char[40]," +
                    "lasttime bigint," +
                    "lastid int," +
                    "lastname varchar[50]," +
                    "creatortime bigint," +
                    "creatorid int," +
                    "creatorname varchar[50]," +
                    "lock int," +
                    "locktime bigint," +
                    "lockid int," +
                    "lockname varchar[50]," +
                    "status int," +
                    "version int," +
                    "diskversion int," +
                    "actlast bigint," +
                    "share int," +
                    "publish INTEGER default 0," +
                    "type INTEGER default 0," +
                    "file_url varchar[1000]," +
                    "photo_dateline bigint," +
                    "property varchar[400]," +
                    "PRIMARY KEY (path));");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void upgradeSyncFavorites(SQLiteDatabase db) {
        // Used for dialogmessage.db going from 1 to 2, where favorites is the only change.
        addSyncFavoritesColumn(db);
    }

    void addSyncFavoritesColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE compare_sync ADD COLUMN favorites varchar[400];");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addNetInfoFileVersion(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE netinfo ADD COLUMN file_version TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addNetInfoCreateDateline(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE netinfo ADD COLUMN createdateline BIGINT default 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addNetInfoErrorDescription(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE netinfo ADD COLUMN error_description VARCHAR[200];");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addNetInfoDialogId(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE netinfo ADD COLUMN dialogid VARCHAR[50];");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void addNetInfoEntId(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE netinfo ADD COLUMN entid int default 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void rebuildAccountTable(SQLiteDatabase db) {
        // Copies account rows into account_backup, drops account, recreates it with the UNIQUE
        // replace rule, then copies the rows back with their old _id. Rows that share a domain and
        // name collapse into one through the replace rule. Any failing statement skips the rest
        // and is only printed.
        try {
            db.execSQL("CREATE TABLE account_backup(_id,domain,name); ");
            db.execSQL("INSERT INTO account_backup SELECT _id,domain,name FROM account; ");
            db.execSQL("DROP TABLE account; ");
            createTableAccount(db);
            db.execSQL("INSERT INTO account(_id,domain,name) SELECT _id,domain,name FROM account_backup; ");
            db.execSQL("DROP TABLE account_backup;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }


    void addFileSyncDateline(SQLiteDatabase db) {
        try {
            // Adds dateline to file_sync; used for file_sync.db moving from version 1 to 2.
            db.execSQL("ALTER TABLE file_sync ADD COLUMN dateline bigint;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugFlag.logInfo("DataBaseHelper", "onCreate");
        // Tests the file path for each database name, in this order, and the first match wins. A
        // path containing none of the names gets no tables.
        if (db.getPath().contains("compare.db")) {
            createCompareTables(db);
        } else if (db.getPath().contains("file_sync.db")) {
            createFileSyncTables(db);
        } else if (db.getPath().contains("mounts.db")) {
            // mounts.db gets its five table groups here. Only the folder permission creator
            // reports success, and its result is not used.
            createMountsTable(db);
            createMountsRelative(db);
            createEntTable(db);
            createShortCutsTable(db);
            createFolderPermissionTable(db);
        } else if (db.getPath().contains("provider.db")) {
            createNetInfoAndAccountTables(db);
        }else if(db.getPath().contains("member.db")){
            // member.db gets all six contact tables at once, including common_contact, which the 8
            // to 9 upgrade also creates.
            createMemberTable(db);
            createGroupTable(db);
            createMemberInGroupTable(db);
            createMemberInLibraryTable(db);
            createGroupInLibraryTable(db);
            createCommonMemberTable(db);
        }else if (db.getPath().contains("dialogmessage.db")){
            createFileTables(db);
        }
    }

    void createNetInfoAndAccountTables(SQLiteDatabase db) {
        // netinfo and account both live in provider.db and are created together.
        createTableNetInfo(db);
        createTableAccount(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch handles specific pairs of oldVersion and newVersion and then stops. A pair
        // not listed leaves the schema as it is, while the stored version is still raised to the
        // new one.
        if (db.getPath().contains("provider.db")) {
            if (oldVersion == 2 && newVersion == 5) {
                //2->5 (增加file_version列)
                rebuildAccountTable(db);
                // 2 to 5 also needs the account rebuild, which the 3 and 4 starts skip.
                addNetInfoFileVersion(db);
                addNetInfoCreateDateline(db);
                return;
            }

            if (oldVersion == 4 && newVersion == 5) {
                //4->5 (增加createdateline列)
                addNetInfoCreateDateline(db);
                return;
            }

            if (oldVersion == 3 && newVersion == 5) {
                //3->5 (增加file_version列)
                addNetInfoFileVersion(db);
                addNetInfoCreateDateline(db);
                return;
            }

            if (oldVersion == 5 && newVersion == 6) {
                //5->6 (增加error_description列）
                addNetInfoErrorDescription(db);
                return;
            }

            if (oldVersion == 6 && newVersion == 7) {
                //6->7 (增加dialogid列）
                addNetInfoDialogId(db);
                return;
            }

            if (oldVersion == 5 && newVersion == 7) {
                //5->7 (增加error_description列，dialogid列）
                addNetInfoErrorDescription(db);
                addNetInfoDialogId(db);
                return;
            }

            // For example, 3 to 8 skips the account rebuild, then adds file_version,
            // createdateline, error_description, dialogid and entid. 6 to 8 adds only dialogid and
            // entid.
            if (newVersion == 8 && oldVersion >= 2 && oldVersion <= 6) {
                // Applies every step from oldVersion up to 8 in order.
                if (oldVersion == 2) {
                    rebuildAccountTable(db);
                }
                if (oldVersion <= 3) {
                    addNetInfoFileVersion(db);
                }
                if (oldVersion <= 4) {
                    addNetInfoCreateDateline(db);
                }
                if (oldVersion <= 5) {
                    addNetInfoErrorDescription(db);
                }
                // Every start version in this branch is at most 6, which is below the 6 to 7 step,
                // so dialogid and entid are added without a check.
                addNetInfoDialogId(db);
                addNetInfoEntId(db);
                return;
            }

            if(oldVersion == 7 && newVersion == 8){
                addNetInfoEntId(db);
                return;
            }

        } else if (db.getPath().contains("compare.db")) {
            if (oldVersion == 2 && newVersion == 5) {
                addSyncTypeColumn(db);
                addSyncFileColumns(db);
                addSyncPropertyColumn(db);
                return;
            }

            if (oldVersion == 4 && newVersion == 5) {
                addSyncPropertyColumn(db);
                return;
            }

            // 6 to 7 rebuilds compare_sync from scratch, so its rows are lost. favorites is then
            // added by the 7 to 8 step.
            if (oldVersion == 6 && newVersion == 7) {
                recreateCompareSync(db);
                return;
            }

            if (oldVersion == 3 && newVersion == 5) {
                addSyncFileColumns(db);
                addSyncPropertyColumn(db);
                return;
            }

            if (oldVersion == 7 && newVersion == 8) {
                addSyncFavoritesColumn(db);
                return;
            }

            // Any start from 2 to 6 goes through the same rebuild, so rows are dropped rather than
            // migrated. For example, 4 to 8 recreates compare_sync and then adds favorites.
            if (oldVersion >= 2 && oldVersion <= 6 && newVersion == 8) {
                recreateCompareSync(db);
                addSyncFavoritesColumn(db);
                return;
            }
        } else if (db.getPath().contains("mounts.db")) {
            // 8 to 18 chains the single mount steps in ascending order, from updateMount8to9
            // through updateMount17to18.
            if (oldVersion == 8 && newVersion == 18) {
                updateMount8to9(db);
                updateMount9to10(db);
                updateMount10to11(db);
                updateMount12to13(db);
                updateMount13to14(db);
                updateMount14to15(db);
                updateMount15to16(db);
                updateMount16to17(db);
                updateMount17to18(db);
                return;
            }

            if (oldVersion == 18 && newVersion == 20) {
                updateMount18to19(db);
                updateMount19to20(db);
                return;
            }

            if (oldVersion == 18 && newVersion == 19) {
                updateMount18to19(db);
                return;
            }

            if (oldVersion == 19 && newVersion == 20) {
                updateMount19to20(db);
                return;
            }

            if (oldVersion == 20 && newVersion == 22) {
                updateMount20to21(db);
                updateMount21to22(db);
                return;
            }

            if (oldVersion == 20 && newVersion == 21) {
                updateMount20to21(db);
                return;
            }

            if (oldVersion == 21 && newVersion == 22) {
                updateMount21to22(db);
                return;
            }

            if (oldVersion == 22 && newVersion == 23) {
                updateMount22to23(db);
                return;
            }

            if (oldVersion == 23 && newVersion == 24) {
                updateMount23to24(db);
                return;
            }

            // For example, 19 to 24 skips the version 8 block and updateMount18to19, then runs
            // 19to20 through 23to24. 18 to 24 runs updateMount18to19 first. 8 to 24 runs the whole
            // chain.
            if (newVersion == 24 && (oldVersion == 8 || oldVersion == 18 || oldVersion == 19)) {
                if (oldVersion == 8) {
                    updateMount8to9(db);
                    updateMount9to10(db);
                    updateMount10to11(db);
                    updateMount12to13(db);
                    updateMount13to14(db);
                    updateMount14to15(db);
                    updateMount15to16(db);
                    updateMount16to17(db);
                    updateMount17to18(db);
                }
                if (oldVersion <= 18) {
                    updateMount18to19(db);
                }
                updateMount19to20(db);
                updateMount20to21(db);
                updateMount21to22(db);
                updateMount22to23(db);
                updateMount23to24(db);
                return;
            }

            // Starts at 20, 21 or 22 each run the tail of the chain from their own step through
            // updateMount23to24.
            if (oldVersion == 20 && newVersion == 24) {
                updateMount20to21(db);
                updateMount21to22(db);
                updateMount22to23(db);
                updateMount23to24(db);

            } else if (oldVersion == 21 && newVersion == 24) {
                updateMount21to22(db);
                updateMount22to23(db);
                updateMount23to24(db);

            } else if (oldVersion == 22 && newVersion == 24) {
                updateMount22to23(db);
                updateMount23to24(db);

            }

            return;
        } else if(db.getPath().contains("member.db")){
            // 7 to 9 runs both column steps and then creates common_contact. An upgraded file ends
            // up with the same tables as one created fresh at version 9.
            if (oldVersion == 7 && newVersion == 9) {
                updateMember7to8(db);
                updateMember8to9(db);
                createCommonMemberTable(db);
                return;
            }

            if (oldVersion == 7 && newVersion == 8) {
                updateMember7to8(db);
                return;
            }

            if (oldVersion == 8 && newVersion == 9) {
                updateMember8to9(db);
                createCommonMemberTable(db);
                return;
            }
        }else if(db.getPath().contains("file_sync.db")){
            // file_sync.db has one upgrade step, which adds the dateline column.
            if(oldVersion == 1 && newVersion == 2){
                addFileSyncDateline(db);
                return;
            }
        }else if(db.getPath().contains("dialogmessage.db")){
            // dialogmessage.db has one upgrade step, which adds the favorites column to its
            // compare_sync table.
            if(oldVersion == 1 && newVersion == 2){
                upgradeSyncFavorites(db);
            }
        }
    }

    private boolean createCommonMemberTable(SQLiteDatabase db){
        DebugFlag.logInfo("DataBaseHelper", "createCommonMemberTable:");
        // Keyed by memberid plus entid. It returns false on any exception, such as when the table
        // already exists, so being called from both onCreate and onUpgrade never throws from here.
        try {
            db.execSQL("CREATE TABLE common_contact" +
                    "(entid int " +
                    ",memberid int" +
                    ",outid varchar[200]" +
                    ",userid int" +
                    ",membername varchar[50]" +
                    ",membertitle varchar[50]" +
                    ",memberemail varchar[100]" +
                    ",memberphone varchar[50]" +
                    ",memberletter varchar[50]" +
                    ",state int" +
                    ",PRIMARY KEY (memberid,entid));");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
