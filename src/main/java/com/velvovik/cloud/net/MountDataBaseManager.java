/*
 * Keeps a local SQLite cache of mounts, ents, shortcuts and per-folder permissions in the mounts
 * database from DataBaseHelper, and answers lookups against it. The bulk sync methods compare an
 * incoming server list with the stored rows. Inside one transaction they then upsert new or
 * changed rows and delete rows that are gone. Single-row writers use the same pattern: query
 * first, then update or insert. All access goes through the UtilSQLite wrapper. Synchronized
 * blocks on the inherited lock keep queries and multi-step writes from interleaving across
 * threads, and readers depend on the index constants matching the order of the projection arrays.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FavoritesListData;
import com.velvovik.cloud.data.ShortCutsData;
import com.velvovik.cloud.data.ShortCutsList;
import com.velvovik.cloud.database.DataBaseHelper;
import com.velvovik.cloud.database.UtilSQLite;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MountDataBaseManager extends BaseDataBaseManager {

    /**
     * Tag for the info and exception logs written by the sync and update methods.
     */
    private static final String LOG_TAG = "MountDataBaseManager";

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds INSTANCE, on the first
     * getInstance call. Class initialization guarantees a single, thread-safe construction without
     * explicit locking.
     */
    private static class SingletonHolder {
        private static final MountDataBaseManager INSTANCE = new MountDataBaseManager();
    }

    /**
     * Private, so getInstance is the only way to get the manager.
     */
    private MountDataBaseManager() {

    }

    public static MountDataBaseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Indices into a cursor projected with MOUNTS_COLS, and each must equal its column's position
     * in that array. Position 17 (memberinitflag) has no constant because that flag is always read
     * through its own one-column projection. That is why OWN_MEMBER_ID jumps from 16 to 18.
     */
    public static int MOUNTS_COLUMN_MOUNTID = 0;
    public static int MOUNTS_COLUMN_NAME = 1;
    public static int MOUNTS_COLUMN_USE = 2;
    public static int MOUNTS_COLUMN_TOTAL = 3;
    public static int MOUNTS_COLUMN_ORGID = 4;
    public static int MOUNTS_COLUMN_ORGNAME = 5;
    public static int MOUNTS_COLUMN_ORGUSE = 6;
    public static int MOUNTS_COLUMN_ORGTOTAL = 7;
    public static int MOUNTS_COLUMN_ORG_LOG_URL = 8;
    public static int MOUNTS_COLUMN_ORG_DESCRIPTION = 9;
    public static int MOUNTS_COLUMN_MEMBERTYPE = 10;
    public static int MOUNTS_COLUMN_PROPERTY = 11;
    public static int MOUNTS_COLUMN_ORG_TYPE = 12;
    public static int MOUNTS_COLUMN_ADD_DATELINE = 13;
    public static int MOUNTS_COLUMN_ENT_ID = 14;
    public static int MOUNTS_COLUMN_ALLOW_NOTIFY = 15;
    public static int MOUNTS_COLUMN_MEMBER_COUNT = 16;
    public static int MOUNTS_COLUMN_OWN_MEMBER_ID = 18;
    public static int MOUNTS_COLUMN_GROUP_COUNT = 19;
    public static int MOUNTS_COLUMN_ROLE_IDS = 20;
    public static int MOUNTS_COLUMN_STORAGE_POINT = 21;
    public static int MOUNTS_COLUMN_STORAGE_ETHERNET = 22;

    /**
     * Indices into MEMBER_PERMISSION_COLS and GROUP_PERMISSION_COLS. Both tables have the same
     * shape, so the group id and group permission reuse positions 2 and 3.
     */
    public static int C_FOLDER_PERMISSION_COLUMN_MOUNTID = 0;
    public static int C_FOLDER_PERMISSION_COLUMN_FULLPATH = 1;
    public static int C_FOLDER_PERMISSION_COLUMN_MEMBER_ID = 2;
    public static int C_FOLDER_PERMISSION_COLUMN_MEMBER_PERMISSION = 3;
    public static int C_FOLDER_PERMISSION_COLUMN_GROUP_ID = 2;
    public static int C_FOLDER_PERMISSION_COLUMN_GROUP_PERMISSION = 3;

    /**
     * Indices into a cursor projected with ENTS_COLS, in the same order as that array: entid at 0
     * through memberaccount at 20.
     */
    public static int ENTS_COLUMN_ENTID = 0;
    public static int ENTS_COLUMN_ENTNAME = 1;
    public static int ENTS_COLUMN_ADDTIME = 2;
    public static int ENTS_COLUMN_PROPERTY = 3;
    public static int ENTS_COLUMN_ADDDATELINE = 4;
    public static int ENTS_COLUMN_ROLES = 5;
    public static int ENTS_COLUMN_ENABLE_MANAGE_MEMBER = 6;
    public static int ENTS_COLUMN_ENABLE_CREATE_ORG = 7;
    public static int ENTS_COLUMN_ENABLE_PUBLISH_NOTICE = 8;
    public static int ENTS_COLUMN_ENT_ADMIN = 9;
    public static int ENTS_COLUMN_ENT_SUPER_ADMIN = 10;
    public static int ENTS_COLUMN_MEMBER_NAME = 11;
    public static int ENTS_COLUMN_MEMBER_COUNT = 12;
    public static int ENTS_COLUMN_STATE = 13;
    public static int ENTS_COLUMN_PRODUCT_ID = 14;
    public static int ENTS_COLUMN_EXPIRED = 15;
    public static int ENTS_COLUMN_TRIAL = 16;
    public static int ENTS_COLUMN_SUPER_MEMBER_ID = 17;
    public static int ENTS_COLUMN_HISTORY_LIMIT = 18;
    public static int ENTS_COLUMN_MEMBER_EMAIL = 19;
    public static int ENTS_COLUMN_MEMBER_ACCOUNT = 20;

    /**
     * Position of the single column in shortcutsCols, which holds the whole shortcut list as one
     * serialized string.
     */
    public static int SHORT_CUTS_COLUMN_LIST = 0;

    public static final String[] SYNC_COLS = new String[]{"path", "parent", "dir", "filehash",
            "filesize", "uuidhash", "lasttime", "lastid", "lastname", "creatortime", "creatorid",
            "creatorname", "lock", "locktime", "lockid", "lockname", "status", "version",
            "diskversion", "actlast", "file_url", "photo_dateline", "favorites"};
    /**
     * Projection and insert column list for compare_mounts, in the order the MOUNTS_COLUMN_*
     * indices expect. Reordering or inserting an entry shifts every later index and breaks every
     * reader that uses the constants.
     */
    public static final String[] MOUNTS_COLS = new String[]{"mountid ", "name", "use", "total",
            "orgid", "orgname ", "orguse", "orgtotal", "orglogurl", "orgdescription", "membertype",
            "property", "orgtype", "adddateline", "entid", "allownotify", "membercount",
            "memberinitflag", "ownmemberid", "groupcount", "roleids", "storagepoint",
            "storageethernet"};
    /**
     * Projection and insert column list for compare_ent. It must stay aligned with the
     * ENTS_COLUMN_* indices for the same reason.
     */
    public static final String[] ENTS_COLS = new String[]{"entid", "entname", "addtime",
            "property", "adddateline", "roles", "enablemanagemember", "enablecreateorg",
            "enablepublishnotice", "entadmin", "entsuperadmin", "membername", "membercount",
            "state", "productid", "expired", "trial", "super_member_id", "history_limit",
            "memberemail", "memberaccount"};
    public static final String[] shortcutsCols = new String[]{"list"};
    /**
     * Column lists for the two folder permission tables. The third entry holds the member or group
     * key, and the fourth holds the permission string.
     */
    private static final String[] MEMBER_PERMISSION_COLS = new String[]{"mountid", "fullpath",
            "memberid", "permission"};
    private static final String[] GROUP_PERMISSION_COLS = new String[]{"mountid", "fullpath",
            "groudid", "permission"};

    /**
     * Upserts one mount row: it queries compare_mounts by mountid, then updates the existing row
     * or inserts a new one. Several fields are written only past a sentinel, so on update a
     * sentinel value leaves the stored column untouched. For example, use=-1 is stored, while
     * use=-2 skips the column. orglogurl, roleids, entid, ownmemberid, groupcount, storagepoint
     * and storageethernet are always written, even when empty or zero.
     */
    private void initMountData(CompareMount mount, SQLiteDatabase db) {
        synchronized (lock) {
            DebugFlag.logInfo("sql", "insert mountId:" + mount.getMountId());
            // The cursor serves only as an existence check and is closed at the end of the block.
            Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts", null,
                    "mountid =" + mount.getMountId(), null, null, db, null, null);
            ContentValues values = new ContentValues();
            // A non-positive id is not written, although the where clauses above and below still
            // use the raw value.
            if (mount.getMountId() > 0) {
                values.put("mountid ", mount.getMountId());
            }
            if (!TextUtils.isEmpty(mount.getCreaterName())) {
                values.put("name", mount.getCreaterName());
            }
            if (mount.getOrgId() > 0) {
                values.put("orgid", mount.getOrgId());
            }
            if (!TextUtils.isEmpty(mount.getOrgName())) {
                values.put("orgname ", mount.getOrgName());
            }
            // membercount is skipped at -1 or below. use and total are skipped only at -2 or
            // below, so -1 still reaches the row for them.
            if (mount.getMemberCount() > -1) {
                values.put("membercount", mount.getMemberCount());
            }
            if (mount.getUse() > -2) {
                values.put("use", mount.getUse());
            }
            if (mount.getTotal() > -2) {
                values.put("total", mount.getTotal());
            }
            values.put("orglogurl", mount.getOrgLogUrl());
            if (mount.getType() > -1) {
                values.put("membertype", mount.getType());
            }
            if (!TextUtils.isEmpty(mount.getProperty())) {
                values.put("property", mount.getProperty());
            }
            if (mount.getOrgType() > 0) {
                values.put("orgtype", mount.getOrgType());
            }
            if (mount.getAddDateline() > 0) {
                values.put("adddateline", mount.getAddDateline());
            }
            // These columns have no sentinel check and always overwrite what is stored.
            values.put("roleids", mount.getRoleString());
            values.put("entid", mount.getEntId());
            values.put("ownmemberid", mount.getOwnerMemberId());
            values.put("groupcount", mount.getGroupCount());
            values.put("storagepoint", mount.getStoragePoint());
            values.put("storageethernet", mount.getStorageEthernet());

            // The comma-joined column list is needed only by the insert branch.
            String column = Util.strArrayToString(MOUNTS_COLS, ",");
            // For an existing row, only the columns collected above change, and the others keep
            // their stored values.
            if (c != null && c.getCount() > 0) {
                UtilSQLite.getInstance().update("compare_mounts", values,
                        "mountid =" + mount.getMountId(), null, db);
            } else {
                UtilSQLite.getInstance().insert("compare_mounts", column, values, db);
            }
            if (c != null)
                c.close();

        }
    }

    /**
     * Upserts one ent row by entid and writes every ENTS_COLS field. Unlike initMountData there
     * are no sentinels, so each column is overwritten with whatever the EntData holds. Booleans
     * are stored as 1 or 0, which is how getAllEnts and getEntDataFromEntId read them back. In
     * this class it is called from initEntsTable, inside that method's transaction.
     */
    private void initEntData(EntData entData, SQLiteDatabase db) {
        synchronized (lock) {
            Cursor c = UtilSQLite.getInstance().openQuery("compare_ent", null,
                    "entid=" + entData.getEntId(), null, null, db, null, null);
            ContentValues values = new ContentValues();
            values.put("entid", entData.getEntId());
            values.put("entname", entData.getEntName());
            values.put("adddateline", entData.getAddDateline());
            values.put("addtime", entData.getAddTime());
            values.put("property", entData.getProperty());
            values.put("roles", entData.getRoles());
            values.put("enablemanagemember", entData.isEnableManageMember() ? 1 : 0);
            values.put("enablecreateorg", entData.isEnableCreateOrg() ? 1 : 0);
            values.put("enablepublishnotice", entData.isEnablePublishNotice() ? 1 : 0);
            values.put("entadmin", entData.isEntAdmin() ? 1 : 0);
            values.put("entsuperadmin", entData.isEntSuperAdmin() ? 1 : 0);
            values.put("membername", entData.getMemberName());
            values.put("membercount", entData.getMemberCount());
            values.put("state", entData.getState());
            values.put("productid", entData.getProductId());
            values.put("expired", entData.getExpired());
            values.put("trial", entData.getTrial());
            values.put("super_member_id", entData.getSuperMemberId());
            values.put("history_limit", entData.getHistoryLimit());
            values.put("memberemail", entData.getMemberEmail());
            values.put("memberaccount", entData.getMemberAccount());

            if (c != null && c.getCount() != 0) {
                UtilSQLite.getInstance().update("compare_ent", values,
                        "entid=" + entData.getEntId(), null, db);
            } else {
                String column = Util.strArrayToString(ENTS_COLS, ",");
                UtilSQLite.getInstance().insert("compare_ent", column, values, db);
            }
            if (c != null)
                c.close();
        }
    }

    /**
     * Stores the serialized shortcut list as the content of compare_short_cuts. The update has no
     * where clause, so it rewrites every row, and a row is inserted only when the table is empty.
     * An empty listStr puts nothing into values.
     */
    private void initListData(String listStr, SQLiteDatabase db) {
        synchronized (lock) {
            DebugFlag.logInfo("sql", "update shortcuts:" + listStr);
            Cursor c = UtilSQLite.getInstance().openQuery("compare_short_cuts", null, null,
                    null, null, db, null, null);
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(listStr)) {
                values.put("list", listStr);
            }
            if (c != null && c.getCount() > 0) {
                UtilSQLite.getInstance().update("compare_short_cuts", values, null, null, db);
            } else {
                UtilSQLite.getInstance().insert("compare_short_cuts", "list", values,
                        db);
            }
            if (c != null)
                c.close();
        }
    }

    /**
     * Synchronizes compare_mounts with a full server list. A stored mount equal to an incoming one
     * is left alone. A stored mount that shares only its id is rewritten, and a stored mount
     * missing from the list is deleted. Example: stored {1,2,3} and incoming {1 unchanged, 2
     * changed, 4} leave oldList={3} and mountsList={2,4}, so 2 and 4 are upserted and 3 is
     * deleted. The caller's mountsList is shrunk in place.
     */
    public void initMountsTable(ArrayList<CompareMount> mountsList) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();

            // Snapshot of every stored row. Entries still in it after the matching loop are the
            // ones to delete. getAllMounts takes the same lock, which works because synchronized
            // blocks are reentrant.
            ArrayList<CompareMount> oldList = getAllMounts(null, null);
            ArrayList<CompareMount> updateIdList = new ArrayList<CompareMount>();

            Iterator<CompareMount> iter = oldList.iterator();
            while (iter.hasNext()) {
                CompareMount oldValue = iter.next();
                // equals is tried before the id test, so an identical mount counts as unchanged
                // rather than just "same id". Either way the old entry leaves oldList and escapes
                // deletion.
                for (CompareMount newValue : mountsList) {
                    if (oldValue.equals(newValue)) {
                        iter.remove();
                        updateIdList.add(newValue);
                        break;
                    } else {
                        if (oldValue.getMountId() == newValue.getMountId()) {
                            iter.remove();
                            break;
                        }
                    }
                }
            }
            DebugFlag.logInfo("sql", "initMountsTable:same list:" + updateIdList.size());
            // Drops the unchanged mounts from the incoming list, so only new or changed ones are
            // written below.
            Iterator<CompareMount> iterN = mountsList.iterator();
            while (iterN.hasNext()) {
                CompareMount ems = iterN.next();
                for (CompareMount es : updateIdList) {
                    if (es.equals(ems)) {
                        iterN.remove();
                        break;
                    }
                }
            }

            if (db != null && db.isOpen()) {
                // All upserts and deletes commit together. If anything throws, the exception is
                // logged, and endTransaction without setTransactionSuccessful rolls back the whole
                // batch.
                db.beginTransaction();
                try {
                    for (CompareMount mount : mountsList) {
                        initMountData(mount, db);
                    }

                    // Entries still here had no incoming mount with the same id.
                    for (CompareMount mount : oldList) {
                        if (mount != null)
                            UtilSQLite.getInstance().delete("compare_mounts",
                                    "mountid =" + mount.getMountId(), null, db);
                    }

                    db.setTransactionSuccessful();

                } catch (Exception exp) {
                    DebugFlag.logException(LOG_TAG, "initMountsTable:" + exp.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        }

    }

    /**
     * Same compare-then-write scheme as initMountsTable, applied to compare_ent. Unchanged ents
     * are skipped, ents that share an id with an incoming one are rewritten, and stored ents
     * missing from entDatas are deleted. oldList comes from getAllEnts, which returns only state=1
     * rows, so rows in any other state are never candidates for deletion here. The caller's
     * entDatas list is shrunk in place.
     */
    public void initEntsTable(ArrayList<EntData> entDatas) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();

            ArrayList<EntData> oldList = getAllEnts(false);
            ArrayList<EntData> updateIdList = new ArrayList<EntData>();

            Iterator<EntData> iter = oldList.iterator();
            while (iter.hasNext()) {
                EntData oldValue = iter.next();
                for (EntData newValue : entDatas) {
                    if (oldValue.equals(newValue)) {
                        iter.remove();
                        updateIdList.add(newValue);
                        continue;
                    }
                    if (oldValue.getEntId() == newValue.getEntId()) {
                        iter.remove();
                    }
                }
            }

            // Removes the ents found unchanged above, so the transaction touches only new or
            // changed ones.
            Iterator<EntData> iterN = entDatas.iterator();
            while (iterN.hasNext()) {
                EntData ems = iterN.next();
                for (EntData es : updateIdList) {
                    if (es.equals(ems)) {
                        iterN.remove();
                    }
                }
            }


            if (db != null && db.isOpen()) {
                db.beginTransaction();
                try {
                    for (EntData entData : entDatas) {
                        // Only ents with state 1 are written in full. Any other state is only set on
                        // an existing row, so the state=1 filter used by the readers in this class
                        // drops it.
                        if (entData.getState() != 1) {
                            // The update matches nothing when no row exists, so an ent arriving
                            // with another state is never inserted.
                            ContentValues stateValues = new ContentValues();
                            stateValues.put("state", entData.getState());
                            UtilSQLite.getInstance().update("compare_ent", stateValues,
                                    "entid=?", new String[]{String.valueOf(entData.getEntId())}, db);
                            continue;
                        }
                        initEntData(entData, db);
                    }

                    // Deletes the stored active ents that have no incoming counterpart by id.
                    for (EntData entData : oldList) {
                        if (entData != null)
                            UtilSQLite.getInstance().delete("compare_ent",
                                    "entid=" + entData.getEntId(), null, db);
                    }

                    db.setTransactionSuccessful();

                } catch (Exception exp) {
                    DebugFlag.logException(LOG_TAG, "initEntsTable:" + exp.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Runs initListData in its own transaction. A failure is logged and rolled back, which leaves
     * the previous list in place.
     */
    public void initShortCutsTable(String listsStr) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();
            if (db != null && db.isOpen()) {
                db.beginTransaction();
                try {
                    initListData(listsStr, db);

                    db.setTransactionSuccessful();

                } catch (Exception exp) {
                    DebugFlag.logException(LOG_TAG, "initShortCutsTable:" + exp.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Reads compare_mounts into CompareMount objects, ordered by orgtype descending and then
     * adddateline ascending. where and groupBy go straight into the query, and null for both
     * returns every row. Each column is read by its MOUNTS_COLUMN_* index, which is valid only
     * because the projection is MOUNTS_COLS. Returns an empty list when the database is not open
     * or the query yields no cursor.
     */
    public ArrayList<CompareMount> getAllMounts(String where, String groupBy) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<CompareMount> mounts = new ArrayList<CompareMount>();
            if (db != null && db.isOpen()) {
                Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts", MOUNTS_COLS,
                        where, null, groupBy, db, "orgtype DESC,adddateline ASC", null);
                if (c != null) {
                    // On an empty cursor isAfterLast is already true, so the loop is skipped and
                    // an empty list comes back.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        int mountId = c.getInt(MOUNTS_COLUMN_MOUNTID);
                        String name = c.getString(MOUNTS_COLUMN_NAME);
                        String group_name = c.getString(MOUNTS_COLUMN_ORGNAME);
                        int orgId = c.getInt(MOUNTS_COLUMN_ORGID);
                        long total = c.getLong(MOUNTS_COLUMN_TOTAL);
                        long use = c.getLong(MOUNTS_COLUMN_USE);
                        long groupUse = c.getLong(MOUNTS_COLUMN_ORGUSE);
                        long groupTotal = c.getLong(MOUNTS_COLUMN_ORGTOTAL);
                        String logUrl = c.getString(MOUNTS_COLUMN_ORG_LOG_URL);
                        String groupDes = c.getString(MOUNTS_COLUMN_ORG_DESCRIPTION);
                        int type = c.getInt(MOUNTS_COLUMN_MEMBERTYPE);
                        String property = c.getString(MOUNTS_COLUMN_PROPERTY);
                        int orgType = c.getInt(MOUNTS_COLUMN_ORG_TYPE);
                        long addDateline = c.getLong(MOUNTS_COLUMN_ADD_DATELINE);
                        int entId = c.getInt(MOUNTS_COLUMN_ENT_ID);
                        int memberCount = c.getInt(MOUNTS_COLUMN_MEMBER_COUNT);
                        int ownerId = c.getInt(MOUNTS_COLUMN_OWN_MEMBER_ID);
                        int groupCount = c.getInt(MOUNTS_COLUMN_GROUP_COUNT);
                        String storagePoint = c.getString(MOUNTS_COLUMN_STORAGE_POINT);
                        int isEthernet = c.getInt(MOUNTS_COLUMN_STORAGE_ETHERNET);

                        mounts.add(new CompareMount(mountId, name, orgId, entId, group_name, use,
                                total, logUrl, type, property, orgType, addDateline, memberCount,
                                groupCount, storagePoint, isEthernet, ownerId));
                        c.moveToNext();
                    }
                    c.close();
                }
            }
            return mounts;
        }
    }

    /**
     * Returns the active ents (state=1) from compare_ent, sorted with EntData.EntComparator. Rows
     * in any other state are left out, including those whose state initEntsTable changed.
     */
    public ArrayList<EntData> getAllEnts(boolean showAll) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<EntData> entDatas = new ArrayList<EntData>();
            if (db != null && db.isOpen()) {
                Cursor c = UtilSQLite.getInstance().openQuery("compare_ent", ENTS_COLS,
                        "state=1", null, null, db, null, null);
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        int entId = c.getInt(ENTS_COLUMN_ENTID);
                        String entName = c.getString(ENTS_COLUMN_ENTNAME);
                        String addTime = c.getString(ENTS_COLUMN_ADDTIME);
                        String property = c.getString(ENTS_COLUMN_PROPERTY);
                        int addDateline = c.getInt(ENTS_COLUMN_ADDDATELINE);
                        String roles = c.getString(ENTS_COLUMN_ROLES);
                        boolean enableManageMember =
                                c.getInt(ENTS_COLUMN_ENABLE_MANAGE_MEMBER) == 1;
                        boolean enableCreateOrg = c.getInt(ENTS_COLUMN_ENABLE_CREATE_ORG) == 1;
                        boolean enablePublishNotice =
                                c.getInt(ENTS_COLUMN_ENABLE_PUBLISH_NOTICE) == 1;
                        boolean entAdmin = c.getInt(ENTS_COLUMN_ENT_ADMIN) == 1;
                        boolean entSuperAdmin = c.getInt(ENTS_COLUMN_ENT_SUPER_ADMIN) == 1;
                        int memberCount = c.getInt(ENTS_COLUMN_MEMBER_COUNT);
                        int state = c.getInt(ENTS_COLUMN_STATE);
                        int productId = c.getInt(ENTS_COLUMN_PRODUCT_ID);
                        int trial = c.getInt(ENTS_COLUMN_TRIAL);
                        int expired = c.getInt(ENTS_COLUMN_EXPIRED);
                        int superMemberId = c.getInt(ENTS_COLUMN_SUPER_MEMBER_ID);
                        int historyLimit = c.getInt(ENTS_COLUMN_HISTORY_LIMIT);
                        entDatas.add(new EntData(entId, entName, property, addTime, addDateline,
                                roles, enableManageMember, enableCreateOrg, enablePublishNotice,
                                entAdmin, entSuperAdmin, memberCount, state, productId, expired,
                                trial, superMemberId, historyLimit));
                        c.moveToNext();
                    }
                    c.close();
                }
            }

            // The query has no ORDER BY, so this comparator alone fixes the order that callers
            // see.
            Collections.sort(entDatas, new EntData.EntComparator());

            return entDatas;
        }
    }

    /**
     * Passing 0 as mountId makes getMountData fall back to the orgid filter.
     */
    public CompareMount getMountByOrgId(int orgId) {
        return getMountData(0, orgId);
    }

    /**
     * A mountId of 0 or below also falls back to the orgid filter, here with orgid=0.
     */
    public CompareMount getMountByMountId(int mountId) {
        return getMountData(mountId, 0);
    }

    /**
     * Looks up one mount by mountid when mountId > 0, otherwise by orgid, and copies the first
     * matching row into a fresh CompareMount. On a closed database, a missing cursor or no
     * matching row, it returns that fresh object unfilled. The isMountExist* methods tell these
     * cases apart by the mount id. use, total, adddateline, roleids and ownmemberid are not copied
     * here, while getMount does copy them.
     */
    private CompareMount getMountData(int mountId, int orgId) {
        synchronized (lock) {
            CompareMount mount = new CompareMount();
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return mount;

            // The filter is chosen by mountId alone: for example (5, 9) queries mountid=5 and
            // ignores the org id.
            Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts", MOUNTS_COLS,
                    mountId > 0 ? "mountid =" + mountId : "orgid=" + orgId, null, null, db, null,
                    null);
            if (c == null || c.getCount() == 0) {
                if (c != null)
                    c.close();
                return mount;
            }
            // Only the first row is read, even when several rows share an orgid.
            if (c.moveToFirst()) {
                mount.setMountId(c.getInt(MOUNTS_COLUMN_MOUNTID));
                mount.setCreaterName(c.getString(MOUNTS_COLUMN_NAME));
                mount.setOrgName(c.getString(MOUNTS_COLUMN_ORGNAME));
                mount.setOrgLogUrl(c.getString(MOUNTS_COLUMN_ORG_LOG_URL));
                mount.setType(c.getInt(MOUNTS_COLUMN_MEMBERTYPE));
                mount.setCreaterName(c.getString(MOUNTS_COLUMN_NAME));
                mount.setOrgType(c.getInt(MOUNTS_COLUMN_ORG_TYPE));
                mount.setOrgId(c.getInt(MOUNTS_COLUMN_ORGID));
                mount.setProperty(c.getString(MOUNTS_COLUMN_PROPERTY), true);
                mount.setEntId(c.getInt(MOUNTS_COLUMN_ENT_ID));
                mount.setMemberCount(c.getInt(MOUNTS_COLUMN_MEMBER_COUNT));
                mount.setGroupCount(c.getInt(MOUNTS_COLUMN_GROUP_COUNT));
                mount.setStoragePoint(c.getString(MOUNTS_COLUMN_STORAGE_POINT));
                mount.setStorageEthernet(c.getInt(MOUNTS_COLUMN_STORAGE_ETHERNET));
            }
            c.close();

            return mount;
        }
    }

    /**
     * Deletes every compare_mounts row with this mountid, outside any transaction. Does nothing
     * when the database is not open.
     */
    public void deleteMountDataByMountId(int mountId) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return;

            UtilSQLite.getInstance().delete("compare_mounts", "mountid =" + mountId, null, db);
        }
    }

    /**
     * Deletes by orgid, so every mount tied to that org is removed.
     */
    public void deleteMountDataByOrgId(int orgId) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return;

            UtilSQLite.getInstance().delete("compare_mounts", "orgid=" + orgId, null, db);
        }
    }

    /**
     * Removes all mounts of one ent in a single statement.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void deleteAllMountByEntId(int entId) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return;

            UtilSQLite.getInstance().delete("compare_mounts", "entid=" + entId, null, db);
        }
    }

    /**
     * Removes only the ent row. Its mounts stay in compare_mounts.
     */
    public void deleteEntData(int entId) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return;

            UtilSQLite.getInstance().delete("compare_ent", "entid=" + entId, null, db);
        }
    }

    /**
     * Upserts a single mount outside any transaction. The lock is taken inside initMountData, not
     * around opening the database.
     */
    public void addMountData(CompareMount mount) {
        SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();
        if (db == null || !db.isOpen())
            return;

        initMountData(mount, db);
    }

    /**
     * Changes only membercount, and only when the mount row already exists. An unknown mountId
     * changes nothing and inserts no row.
     */
    public void updateMountMemberCount(int mountId, int memberCount) {
        synchronized (lock) {
            DebugFlag.logBugTracer("updateMountMemberCount:" + mountId + ":" + memberCount);

            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return;

            String where = "mountid =" + mountId;
            Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts", MOUNTS_COLS, where,
                    null, null, db, null, null);
            ContentValues values = new ContentValues();
            values.put("membercount", memberCount);
            if (c != null && c.getCount() > 0) {
                UtilSQLite.getInstance().update("compare_mounts", values, where, null, db);
            }
            if (c != null)
                c.close();
        }
    }

    /**
     * Updates every row with this orgid by calling the platform update directly, with no existence
     * check. If no row matches, nothing changes.
     */
    public void changeMountLogo(int orgId, String url) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen())
                return;

            ContentValues values = new ContentValues();
            values.put("orglogurl", url);
            db.update("compare_mounts", values, "orgid=" + orgId, null);
        }
    }

    /**
     * Renames every mount with this orgid, with the same direct update and no existence check as
     * changeMountLogo.
     */
    public void changeMountName(int orgId, String name) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen())
                return;

            ContentValues values = new ContentValues();
            values.put("orgname ", name);
            db.update("compare_mounts", values, "orgid=" + orgId, null);
        }

    }

    /**
     * Looks up a mount's parent in compare_mounts_relative and appends it to listParent. Only the
     * first matching row is used, so each call adds at most one id. Returns false when no relation
     * exists.
     */
    public boolean getParentBySub(int subMountId, ArrayList<Integer> listParent) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            String where = "sub=" + subMountId;
            String[] columns = new String[]{"parent"};

            Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts_relative", columns,
                    where, null, null, db, null, null);
            if (c == null || c.getCount() <= 0) {
                if (c != null)
                    c.close();
                return false;
            }
            if (c.moveToFirst()) {
                // The cursor is closed on every return path.
                listParent.add(c.getInt(0));
                c.close();
                return true;
            }
            c.close();
            return false;
        }
    }

    /**
     * Fills the caller's CompareMount from the compare_mounts row with this mountid and returns
     * true. Returns false and leaves mount unfilled when no row matches. Unlike getMountData, it
     * copies use, total, adddateline, roleids and ownmemberid, but not storagepoint.
     */
    public boolean getMount(int mountId, CompareMount mount) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            String where = "mountid =" + mountId;

            Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts", MOUNTS_COLS, where,
                    null, null, db, null, null);
            if (c == null)
                return false;
            // Checking the count first keeps a row-less cursor from being read.
            if (c.getCount() <= 0 || !c.moveToFirst()) {
                c.close();
                return false;
            }

            // The id comes from the argument, not from the cursor.
            mount.setMountId(mountId);
            mount.setCreaterName(c.getString(MOUNTS_COLUMN_NAME));
            mount.setOrgName(c.getString(MOUNTS_COLUMN_ORGNAME));
            mount.setOrgId(c.getInt(MOUNTS_COLUMN_ORGID));
            mount.setTotal(c.getLong(MOUNTS_COLUMN_TOTAL));
            mount.setUse(c.getLong(MOUNTS_COLUMN_USE));
            mount.setOrgLogUrl(c.getString(MOUNTS_COLUMN_ORG_LOG_URL));
            mount.setType(c.getInt(MOUNTS_COLUMN_MEMBERTYPE));
            mount.setProperty(c.getString(MOUNTS_COLUMN_PROPERTY), true);
            mount.setOrgType(c.getInt(MOUNTS_COLUMN_ORG_TYPE));
            mount.setAddDateline(c.getLong(MOUNTS_COLUMN_ADD_DATELINE));
            mount.setEntId(c.getInt(MOUNTS_COLUMN_ENT_ID));
            mount.setMemberCount(c.getInt(MOUNTS_COLUMN_MEMBER_COUNT));
            mount.setGroupCount(c.getInt(MOUNTS_COLUMN_GROUP_COUNT));
            mount.setRoleString(c.getString(MOUNTS_COLUMN_ROLE_IDS));
            mount.setStorageEthernet(c.getInt(MOUNTS_COLUMN_STORAGE_ETHERNET));
            mount.setOwnerMemberId(c.getInt(MOUNTS_COLUMN_OWN_MEMBER_ID));
            c.close();

            return true;
        }
    }

    /**
     * Walks parent links upward from subMountId and collects the mounts on the path. Each mount is
     * added while the recursion unwinds, so the list runs from the highest mount reached down to
     * the nearest parent. With rootMountId 0 the walk climbs past hidden parents until it finds
     * one whose property data is not hidden. Example: S's parent P1 is hidden and P1's parent P2
     * is visible; the inner call adds P2, then the outer call adds P1, giving [P2, P1]. With a
     * non-zero rootMountId the walk climbs until a parent equals that id.
     */
    public boolean getRootMountListSub(int subMountId, int rootMountId,
                                       ArrayList<CompareMount> listMount) {
        if (listMount == null)
            listMount = new ArrayList<CompareMount>();

        ArrayList<Integer> listParentId = new ArrayList<Integer>();
        // getParentBySub adds at most one id to this new list, so it holds a single parent and the
        // loop below runs once.
        if (getParentBySub(subMountId, listParentId)) {
            if (rootMountId == 0) {
                if (listParentId.size() > 0) {
                    CompareMount mount = new CompareMount();
                    // A parent that cannot be loaded, or that has no property data, ends the walk
                    // with false.
                    if (getMount(listParentId.get(0), mount) && mount.getPropertyData() != null) {
                        if (!mount.getPropertyData().isHide()) {
                            listMount.add(mount);
                            return true;
                        }
                        // Hidden parent: keep climbing, and add this parent only if a visible
                        // ancestor was found above it.
                        if (getRootMountListSub(listParentId.get(0), rootMountId, listMount)) {
                            listMount.add(mount);
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            }

            for (int i = 0; i < listParentId.size(); i++) {

                // Reached the requested root. It is added first, so it ends up at the head of the
                // list.
                if (listParentId.get(i) == rootMountId) {
                    CompareMount mount = new CompareMount();
                    if (getMount(listParentId.get(i), mount)) {
                        listMount.add(mount);
                        return true;
                    }
                    return false;
                }

                // Recurses from this parent. On success, the intermediate parent is appended after
                // the root and everything above it.
                if (getRootMountListSub(listParentId.get(i), rootMountId, listMount)) {
                    CompareMount mount = new CompareMount();
                    if (getMount(listParentId.get(i), mount)) {
                        listMount.add(mount);
                        return true;
                    }
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * True only when the lookup returns a mount whose id is above 0. A miss returns the fresh,
     * unfilled CompareMount from getMountData.
     */
    public boolean isMountExistFromMountId(int mountId) {
        return getMountByMountId(mountId).getMountId() > 0;
    }

    /**
     * Checks by org id. A mount id of 0 or below counts as absent.
     */
    public boolean isMountExistFromOrgId(int orgId) {
        return getMountByOrgId(orgId).getMountId() > 0;
    }

    /**
     * True when any mount in the given ent already has this org name. The name is bound as a query
     * argument, while the ent id is concatenated. This method does not take the lock.
     */
    public boolean isMountNameExist(String name, int entId) {
        SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
        if (db == null || !db.isOpen())
            return false;

        boolean isExist = false;
        String where = "orgname =? AND entid=" + entId;
        Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts", MOUNTS_COLS, where,
                new String[]{name}, null, db, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                isExist = true;
            }
            c.close();
        }
        return isExist;
    }

    /**
     * Ids of active ents (state=1) in query order. Unlike getAllEnts, the result is not sorted.
     */
    public ArrayList<Integer> getAllEntIds() {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<Integer> list = new ArrayList<Integer>();
            if (db != null && db.isOpen()) {
                Cursor c = UtilSQLite.getInstance().openQuery("compare_ent",
                        new String[]{"entid"}, "state=1", null, null, db, null, null);
                if (c == null) {
                    return new ArrayList<Integer>();
                }
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    list.add(c.getInt(0));
                    c.moveToNext();
                }
                c.close();
            }
            return list;
        }
    }

    /**
     * Loads the stored list, puts the new entry at its front and writes the whole list back as
     * JSON via Gson. The update has no where clause, so every row receives the result. With an
     * empty table the loop never runs and the update touches no row, so nothing is stored.
     */
    public void addShortCuts(ShortCutsData shortCutsData) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();
            ArrayList<ShortCutsData> list = new ArrayList<ShortCutsData>();
            if (db != null && db.isOpen()) {
                Cursor c = UtilSQLite.getInstance().openQuery("compare_short_cuts",
                        shortcutsCols, null, null, null, db, null, null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ShortCutsList shortCutsList = ShortCutsList.createShortCutsList(c
                            .getString(SHORT_CUTS_COLUMN_LIST));
                    if (shortCutsList != null) {
                        list = shortCutsList.getList();
                    }
                    // Index 0 places the newest shortcut first.
                    list.add(0, shortCutsData);
                    c.moveToNext();
                }

                Gson gson = new Gson();
                ContentValues values = new ContentValues();
                values.put("list", gson.toJson(list));
                UtilSQLite.getInstance().update("compare_short_cuts", values, null, null, db);
                if (c != null)
                    c.close();
            }
        }
    }

    /**
     * Removes the first stored entry whose getValue matches that of shortCutsData, then writes the
     * list back as JSON to every row.
     */
    public void deleteShortCuts(ShortCutsData shortCutsData) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();
            ArrayList<ShortCutsData> list = new ArrayList<ShortCutsData>();
            if (db != null && db.isOpen()) {
                Cursor c = UtilSQLite.getInstance().openQuery("compare_short_cuts",
                        shortcutsCols, null, null, null, db, null, null);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ShortCutsList shortCutsList = ShortCutsList.createShortCutsList(c
                            .getString(SHORT_CUTS_COLUMN_LIST));
                    if (shortCutsList != null) {
                        list = shortCutsList.getList();
                    }
                    for (ShortCutsData data : list) {
                        if (data.getValue() == shortCutsData.getValue()) {
                            // Breaking right after the removal keeps the for-each loop from
                            // advancing over a list that was just changed, which would throw
                            // ConcurrentModificationException.
                            list.remove(data);
                            break;
                        }
                    }
                    c.moveToNext();
                }
                Gson gson = new Gson();
                ContentValues values = new ContentValues();
                values.put("list", gson.toJson(list));
                UtilSQLite.getInstance().update("compare_short_cuts", values, null, null, db);
                if (c != null)
                    c.close();
            }
        }
    }

    /**
     * Returns the mount entries of the stored shortcut list, as ShortCutsList.getMountList selects
     * them. Returns an empty list when there is no row or createShortCutsList returns null.
     */
    public ArrayList<ShortCutsData> getMountShortCuts() {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<ShortCutsData> mounts = new ArrayList<ShortCutsData>();
            if (db != null && db.isOpen()) {
                Cursor c = UtilSQLite.getInstance().openQuery("compare_short_cuts",
                        shortcutsCols, null, null, null, db, null, null);
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        ShortCutsList shortCutsList = ShortCutsList.createShortCutsList(c
                                .getString(SHORT_CUTS_COLUMN_LIST));
                        if (shortCutsList != null) {
                            mounts = shortCutsList.getMountList();
                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }
            return mounts;
        }
    }

    /**
     * Returns the favorite entries of the stored shortcut list, as ShortCutsList.getFavoriteList
     * selects them. Returns an empty list under the same conditions as getMountShortCuts.
     */
    public ArrayList<ShortCutsData> getFavoriteShortCuts() {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<ShortCutsData> favorites = new ArrayList<ShortCutsData>();
            if (db != null && db.isOpen()) {
                Cursor c = UtilSQLite.getInstance().openQuery("compare_short_cuts",
                        shortcutsCols, null, null, null, db, null, null);
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        ShortCutsList shortCutsList = ShortCutsList.createShortCutsList(c
                                .getString(SHORT_CUTS_COLUMN_LIST));
                        if (shortCutsList != null) {
                            favorites = shortCutsList.getFavoriteList();
                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }
            return favorites;
        }
    }

    /**
     * Returns the combined shortcut sequence, filtered against the favorites cached by
     * YKUtilOffline. An Integer entry above 0 stays only if a cached favorite has that id, while
     * CompareMount entries and ids of 0 or below are kept. Filtering runs only when both lists are
     * non-empty, so with no cached favorites nothing is removed. Example: sorts [mountA, 5, 9]
     * with favorites {5} becomes [mountA, 5].
     */
    public ArrayList<Object> getShortCutsArray() {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<Object> sorts = new ArrayList<Object>();
            if (db != null && db.isOpen()) {
                Cursor c = UtilSQLite.getInstance().openQuery("compare_short_cuts",
                        shortcutsCols, null, null, null, db, null, null);
                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        ShortCutsList shortCutsList = ShortCutsList.createShortCutsList(c
                                .getString(SHORT_CUTS_COLUMN_LIST));
                        if (shortCutsList != null) {
                            sorts = shortCutsList.getShortCutsArray();
                            FavoritesListData list = YKUtilOffline.getCacheFavorites();
                            ArrayList<FavoritesItemData> favorites = new ArrayList<FavoritesItemData>();
                            if (list != null) {
                                favorites = list.getList();
                            }
                            if (sorts != null && favorites != null && sorts.size() > 0
                                    && favorites.size() > 0) {
                                Iterator<Object> iter = sorts.iterator();
                                while (iter.hasNext()) {
                                    Object object = iter.next();
                                    if (object instanceof CompareMount) {
                                        continue;
                                    }
                                    // Any entry that is not a CompareMount must be an Integer,
                                    // because another type would fail this cast.
                                    int id = (Integer) object;
                                    if (id > 0) {
                                        boolean isExist = false;
                                        for (FavoritesItemData item : favorites) {
                                            if (item.getId() == id) {
                                                isExist = true;
                                                break;
                                            }
                                        }

                                        if (!isExist) {
                                            // Removing through the iterator keeps the loop valid
                                            // while the list shrinks.
                                            iter.remove();
                                        }
                                    }

                                }
                            }
                        }
                        c.moveToNext();
                    }
                    c.close();
                }
            }

            return sorts;
        }
    }

    /**
     * Resolves each mount shortcut by passing its value to getMount, which looks it up as a
     * mountid. A shortcut is kept only if the resulting mount has an id above 0, so shortcuts with
     * no matching row drop out.
     */
    public ArrayList<CompareMount> getShortCutsMounts() {
        ArrayList<CompareMount> mounts = new ArrayList<CompareMount>();
        ArrayList<ShortCutsData> datas = getMountShortCuts();
        for (int i = 0; i < datas.size(); i++) {
            int orgId = datas.get(i).getValue();
            CompareMount mount = new CompareMount();
            getMount(orgId, mount);
            if (mount.getMountId() > 0)
                mounts.add(mount);
        }

        return mounts;
    }

    /**
     * True when mountId belongs to a mount shortcut that still resolves to a stored mount. An
     * empty shortcut list returns false right away.
     */
    public boolean isTopMount(int mountId) {
        ArrayList<CompareMount> shortCuts = getShortCutsMounts();
        if (shortCuts.size() == 0) {
            return false;
        }

        for (CompareMount data : shortCuts) {
            if (mountId == data.getMountId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when fId equals one of the favorite shortcut values.
     */
    public boolean isTopCollection(int fId) {

        ArrayList<Integer> ids = getShortCutsFavorite();
        if (ids.size() > 0) {
            for (Integer i : ids) {
                if (fId == i) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Flattens the favorite shortcuts to their values and keeps their stored order.
     */
    public ArrayList<Integer> getShortCutsFavorite() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<ShortCutsData> datas = getFavoriteShortCuts();
        for (int i = 0; i < datas.size(); i++) {
            int collectionId = datas.get(i).getValue();
            ids.add(collectionId);
        }

        return ids;
    }


    /**
     * Appends each mount's id and org id to whichever lists are non-null, ordered by membertype
     * and then adddateline. When both lists are given they stay index-aligned: listMountId.get(i)
     * and listOrgId.get(i) come from the same row. Existing list contents are kept, not cleared.
     */
    public void getMountAndOrgIds(ArrayList<Integer> listMountId, ArrayList<Integer> listOrgId) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }

            String[] column = new String[]{"mountid ", "orgid"};
            String order = "membertype ASC,adddateline ASC";

            Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts", column, null, null,
                    null, db, order, null);
            if (c == null) {
                return;
            }
            c.moveToFirst();
            while (!c.isAfterLast()) {
                int mountId = c.getInt(0);
                int orgId = c.getInt(1);

                if (listMountId != null) {
                    listMountId.add(mountId);
                }

                if (listOrgId != null) {
                    listOrgId.add(orgId);
                }
                c.moveToNext();
            }
            c.close();
        }
    }

    /**
     * Sets only the entsuperadmin flag, as 1 or 0, on an existing ent row. An unknown entId
     * changes nothing and inserts no row.
     */
    public void transferEntSuperAdmin(boolean isSuperAdmin, int entId) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            Cursor c = UtilSQLite.getInstance().openQuery("compare_ent", null, "entid=" + entId,
                    null, null, db, null, null);
            ContentValues values = new ContentValues();
            values.put("entsuperadmin", isSuperAdmin ? 1 : 0);
            // The cursor serves only as an existence check.
            if (c != null && c.getCount() != 0) {
                UtilSQLite.getInstance().update("compare_ent", values, "entid=" + entId, null,
                        db);
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Copies the name, permission flags, member name, property and state from entData onto an
     * existing ent row. Other columns such as roles, counts and product fields keep their stored
     * values. Does nothing when no row has that entid.
     */
    public void updateEntData(EntData entData) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();
            Cursor c = UtilSQLite.getInstance().openQuery("compare_ent", null,
                    "entid=" + entData.getEntId(), null, null, db, null, null);
            ContentValues values = new ContentValues();
            values.put("entname", entData.getEntName());
            values.put("enablemanagemember", entData.isEnableManageMember() ? 1 : 0);
            values.put("enablecreateorg", entData.isEnableCreateOrg() ? 1 : 0);
            values.put("enablepublishnotice", entData.isEnablePublishNotice() ? 1 : 0);
            values.put("entadmin", entData.isEntAdmin() ? 1 : 0);
            values.put("entsuperadmin", entData.isEntSuperAdmin() ? 1 : 0);
            values.put("membername", entData.getMemberName());
            values.put("property", entData.getProperty());
            values.put("state", entData.getState());

            if (c != null && c.getCount() != 0) {
                UtilSQLite.getInstance().update("compare_ent", values,
                        "entid=" + entData.getEntId(), null, db);
            }
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Stores expired as 1 or 0 on an existing ent. An unknown entId is ignored.
     */
    public void updateEntExpiredState(int entId, boolean expired) {
        synchronized (lock) {
            DebugFlag.logInfo(LOG_TAG, "updateEntExpiredState: entId:" + entId + ":" + expired);
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return;

            String where = "entid=" + entId;
            Cursor c = UtilSQLite.getInstance().openQuery("compare_ent",
                    new String[]{"expired"}, where, null, null, db, null, null);
            ContentValues values = new ContentValues();
            values.put("expired", expired ? 1 : 0);
            if (c != null && c.getCount() > 0) {
                UtilSQLite.getInstance().update("compare_ent", values, where, null, db);
            }
            if (c != null)
                c.close();
        }
    }

    /**
     * Writes initFlag as 1 or 0 to memberinitflag, only for an existing mount.
     * getMemberInitStatusFromMount reads it back.
     */
    public void updateMountMemberInitFlag(int mountId, boolean initFlag) {
        synchronized (lock) {
            DebugFlag.logInfo(LOG_TAG, "updateMountMemberInitFlag: mountId:" + mountId + ":"
                    + initFlag);
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return;

            String where = "mountid =" + mountId;
            Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts",
                    new String[]{"memberinitflag"}, where, null, null, db, null, null);
            ContentValues values = new ContentValues();
            values.put("memberinitflag", initFlag ? 1 : 0);
            if (c != null && c.getCount() > 0) {
                UtilSQLite.getInstance().update("compare_mounts", values, where, null, db);
            }
            if (c != null)
                c.close();
        }
    }

    /**
     * Writes initFlag as 1 or 0 to entmemberinitflag, only for an existing ent. That column is not
     * in ENTS_COLS, so it is reached only through these one-column projections and
     * getMemberInitStatusFromEnt.
     */
    public void updateEntMemberInitFlag(int entId, boolean initFlag) {
        synchronized (lock) {
            DebugFlag.logInfo(LOG_TAG, "updateEntMemberInitFlag: entId:" + entId + ":" + initFlag);
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return;

            String where = "entid=" + entId;
            Cursor c = UtilSQLite.getInstance().openQuery("compare_ent",
                    new String[]{"entmemberinitflag"}, where, null, null, db, null, null);
            ContentValues values = new ContentValues();
            values.put("entmemberinitflag", initFlag ? 1 : 0);
            if (c != null && c.getCount() > 0) {
                UtilSQLite.getInstance().update("compare_ent", values, where, null, db);
            }
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns true only when the stored memberinitflag is exactly 1. A missing row, a closed
     * database or any other value gives false.
     */
    public boolean getMemberInitStatusFromMount(int mountId) {
        synchronized (lock) {
            boolean rev = false;

            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db != null && db.isOpen()) {
                String where = "mountid =" + mountId;
                Cursor c = UtilSQLite.getInstance().openQuery("compare_mounts",
                        new String[]{"memberinitflag"}, where, null, null, db, null, null);

                if (c != null) {
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            rev = c.getInt(0) == 1;
                        }
                    }

                    c.close();
                }
            }

            DebugFlag.logInfo(LOG_TAG, "getMemberInitStatusFromMount:" + mountId + "," + rev);
            return rev;
        }
    }

    /**
     * Returns true only when entmemberinitflag is exactly 1. A missing ent, a closed database or
     * any other value gives false.
     */
    public boolean getMemberInitStatusFromEnt(int entId) {

        synchronized (lock) {
            boolean rev = false;

            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db != null && db.isOpen()) {
                String where = "entid=" + entId;
                Cursor c = UtilSQLite.getInstance().openQuery("compare_ent",
                        new String[]{"entmemberinitflag"}, where, null, null, db, null, null);


                if (c != null) {
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            rev = c.getInt(0) == 1;
                        }
                    }

                    c.close();
                }
            }

            DebugFlag.logInfo(LOG_TAG, "getMemberInitStatusFromEnt: entId:" + entId + ",init:"
                    + rev);
            return rev;
        }
    }

    /**
     * Groups org mounts by ent id and skips rows with orgid 0 and mounts whose membertype is the
     * BOOKER ordinal. Only ents returned by getAllEnts, the active ones, get a bucket, so mounts
     * of other ents are left out. Within each bucket, mounts keep the order from getAllMounts.
     * Example: mounts A(ent 7), B(ent 9) and C(ent 7) with only ent 7 active give {7: [A, C]}.
     */
    public SparseArray<ArrayList<CompareMount>> getMountsGroupByEnt() {
        synchronized (lock) {
            SparseArray<ArrayList<CompareMount>> entsMountsArray = new SparseArray<ArrayList<CompareMount>>();
            ArrayList<CompareMount> mounts = getAllMounts("orgid!=0 AND membertype!="
                    + CompareMount.MemberType.BOOKER.ordinal(), null);
            ArrayList<EntData> entList = getAllEnts(true);
            for (int j = 0; j < mounts.size(); j++) {
                CompareMount mount = mounts.get(j);
                for (int i = 0; i < entList.size(); i++) {
                    EntData entData = entList.get(i);
                    if (mount.getEntId() == entData.getEntId()) {
                        int entId = entData.getEntId();
                        // Creates the bucket lazily the first time an ent id is matched.
                        if (entsMountsArray.get(entId) == null) {
                            entsMountsArray.put(entId, new ArrayList<CompareMount>());
                        }
                        entsMountsArray.get(entId).add(mount);
                    }

                }
            }
            return entsMountsArray;
        }
    }

    /**
     * Maps role id to role name for the ent's stored roles. The owner entry is put after the loop,
     * so it replaces any stored role that uses the same key.
     */
    public SparseArray<String> getRoleNamesFromEntWithOwner(int entId, Context context) {
        SparseArray<String> spr = new SparseArray<String>();
        ArrayList<EntRoleData> list = getRoleDatasFromEnt(entId);
        for (EntRoleData data : list) {
            spr.put(data.getId(), data.getName());
        }
        // -1 stands for the owner role
        spr.put(-1, context.getString(R.string.lib_setting_owner_text));

        return spr;
    }

    /**
     * Returns the entid of the mount with this mountid, or 0 when the database is closed or no row
     * matches. A mount stored with ent 0 also returns 0.
     */
    public int getEntIdFromMountId(int mountId) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return 0;

            String[] fromColumns = new String[]{"entid"};
            String where = "mountid =" + mountId;
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_mounts", fromColumns,
                    where, null, null, db, null, null);

            // With no matching row, the method returns 0 before reading anything.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                return 0;
            }

            int rev = 0;
            if (cursor.moveToFirst()) {
                rev = cursor.getInt(0);
            }

            cursor.close();

            return rev;
        }
    }

    /**
     * Same lookup by orgid. When several mounts share the org, the first row returned wins.
     */
    public int getEntIdFromOrgId(int orgId) {

        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return 0;
            }

            String where = "orgid=" + orgId;

            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_mounts",
                    new String[]{"entid"}, where, null, null, db, null, null);

            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null)
                    cursor.close();
                return 0;
            }

            int rev = 0;
            if (cursor.moveToFirst()) {
                rev = cursor.getInt(0);
            }

            cursor.close();

            return rev;
        }

    }

    /**
     * Returns the entid of the first ent whose name equals entName exactly, or 0 when none
     * matches. There is no state filter, so inactive ents are searched too.
     */
    public int getEntDataFromEntName(String entName) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen()) {
                return 0;
            }

            int rev = 0;
            String where = "entname=?";
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_ent", ENTS_COLS, where,
                    new String[]{entName}, null, db, null, null);

            if (cursor == null)
                return 0;

            if (cursor.moveToFirst()) {
                rev = cursor.getInt(ENTS_COLUMN_ENTID);
            }
            cursor.close();
            return rev;
        }
    }

    /**
     * Builds an EntData from the ent row, whatever its state, taking the id from the argument. A
     * closed database or a missing row gives the blank EntData from the no-arg constructor.
     */
    public EntData getEntDataFromEntId(int entId) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            EntData entData = new EntData();
            if (db == null || !db.isOpen()) {
                return entData;
            }

            String where = "entid=" + entId;
            Cursor cursor = UtilSQLite.getInstance().openQuery("compare_ent", ENTS_COLS, where,
                    null, null, db, null, null);

            // When the query yields no cursor, null is returned instead of the blank object, so
            // callers must handle both.
            if (cursor == null) {
                return null;
            }

            if (cursor.moveToFirst()) {
                String entName = cursor.getString(ENTS_COLUMN_ENTNAME);
                String addTime = cursor.getString(ENTS_COLUMN_ADDTIME);
                String property = cursor.getString(ENTS_COLUMN_PROPERTY);
                int addDateline = cursor.getInt(ENTS_COLUMN_ADDDATELINE);
                String roles = cursor.getString(ENTS_COLUMN_ROLES);
                boolean enableManageMember = cursor.getInt(ENTS_COLUMN_ENABLE_MANAGE_MEMBER) == 1;
                boolean enableCreatOrg = cursor.getInt(ENTS_COLUMN_ENABLE_CREATE_ORG) == 1;
                boolean enablePublishNotice = cursor.getInt(ENTS_COLUMN_ENABLE_PUBLISH_NOTICE) == 1;
                boolean isEntAdmin = cursor.getInt(ENTS_COLUMN_ENT_ADMIN) == 1;
                boolean isEntSuperAdmin = cursor.getInt(ENTS_COLUMN_ENT_SUPER_ADMIN) == 1;
                String memberName = cursor.getString(ENTS_COLUMN_MEMBER_NAME);
                int memberCount = cursor.getInt(ENTS_COLUMN_MEMBER_COUNT);
                int state = cursor.getInt(ENTS_COLUMN_STATE);
                int productId = cursor.getInt(ENTS_COLUMN_PRODUCT_ID);
                int trial = cursor.getInt(ENTS_COLUMN_TRIAL);
                int expired = cursor.getInt(ENTS_COLUMN_EXPIRED);
                int superMemberId = cursor.getInt(ENTS_COLUMN_SUPER_MEMBER_ID);
                int historyLimit = cursor.getInt(ENTS_COLUMN_HISTORY_LIMIT);

                String memberEmail = cursor.getString(ENTS_COLUMN_MEMBER_EMAIL);
                String memberAccount = cursor.getString(ENTS_COLUMN_MEMBER_ACCOUNT);
                entData.setEntId(entId);
                entData.setEntName(entName);
                entData.setProperty(property);
                entData.setAddTime(addTime);
                entData.setAddDateline(addDateline);
                entData.setRoles(roles);
                entData.setEnableManageMember(enableManageMember);
                entData.setEnableCreateOrg(enableCreatOrg);
                entData.setEnablePublishNotice(enablePublishNotice);
                entData.setEntAdmin(isEntAdmin);
                entData.setEntSuperAdmin(isEntSuperAdmin);
                entData.setMemberCount(memberCount);
                entData.setMemberName(memberName);
                entData.setState(state);
                entData.setProductId(productId);
                entData.setTrial(trial);
                entData.setExpired(expired);
                entData.setSuperMemberId(superMemberId);
                entData.setHistoryLimit(historyLimit);
                entData.setMemberEmail(memberEmail);
                entData.setMemberAccount(memberAccount);
            }
            cursor.close();

            return entData;
        }
    }


    /**
     * Parses the roles column of one ent into EntRoleData objects, using a temporary EntData to do
     * the parsing through setRoles and getRoleList. Returns an empty list when the database is
     * closed or no row matches.
     */
    public ArrayList<EntRoleData> getRoleDatasFromEnt(int entId) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            ArrayList<EntRoleData> list = new ArrayList<EntRoleData>();
            if (db != null && db.isOpen()) {
                Cursor c = UtilSQLite.getInstance().openQuery("compare_ent", ENTS_COLS,
                        "entid=" + entId, null, null, db, null, null);
                if (c == null) {
                    return list;
                }
                if (c.moveToFirst()) {
                    EntData entData = new EntData();
                    entData.setRoles(c.getString(ENTS_COLUMN_ROLES));
                    // Closed before returning, since the parsed list no longer needs the cursor.
                    c.close();
                    return entData.getRoleList();
                }
                c.close();
            }
            return list;
        }
    }


    /**
     * Selects how changeEntRole edits the ent's role list.
     */
    public enum EntRoleAct {
        ADD, UPDATE, DEL
    }

    /**
     * Rewrites the ent's roles column after one edit. Every stored role with the same id is
     * removed first; ADD and UPDATE then append entRoleData at the end, while DEL leaves it
     * removed. The list is written back as a JSON array of toJsonHashMap maps. Example: roles
     * [1,2,3] with an UPDATE of role 2 become [1,3,2]. The write happens only when the ent row
     * exists.
     */
    public void changeEntRole(EntRoleData entRoleData, int entId, EntRoleAct entRoleAct) {
        synchronized (lock) {
            ArrayList<EntRoleData> list = getRoleDatasFromEnt(entId);
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();

            Cursor c = UtilSQLite.getInstance().openQuery("compare_ent", null, "entid=" + entId,
                    null, null, db, null, null);

            Iterator<EntRoleData> iter = list.iterator();
            while (iter.hasNext()) {
                EntRoleData entRoleData1 = iter.next();
                if (entRoleData1.getId() == entRoleData.getId()) {
                    iter.remove();
                }
            }

            // DEL needs no case here, because the loop above already removed the role.
            switch (entRoleAct) {
                case ADD:
                case UPDATE:
                    list.add(entRoleData);
                    break;
            }

            ArrayList<Object> roleMaps = new ArrayList<Object>();
            for (EntRoleData datatmp : list) {
                roleMaps.add(datatmp.toJsonHashMap());
            }

            Gson gson = new Gson();
            ContentValues values = new ContentValues();
            values.put("roles", gson.toJson(roleMaps));

            if (c != null) {
                // No row for this ent means the computed roles are discarded rather than inserted.
                if (c.getCount() > 0) {
                    UtilSQLite.getInstance().update("compare_ent", values, "entid=" + entId,
                            null, db);
                }
                c.close();
            }
        }
    }


    /**
     * Returns the stored member permission string for a path in a mount, or an empty string when
     * the database is closed or no row matches. fullpath is bound as an argument, so quotes in the
     * path need no escaping.
     */
    public String getMemberFolderPermission(int mountId, String fullpath) {
        synchronized (lock) {
            String where = "mountid=" + mountId + " AND fullpath= ?";
            String memberId = "";

            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();

            if (db == null || !db.isOpen()) {
                return memberId;
            }

            Cursor c = UtilSQLite.getInstance().openQuery("member_folder_permission",
                    MEMBER_PERMISSION_COLS, where, new String[]{fullpath}, null, db, null, null);


            if (c != null) {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    // Column 3 of MEMBER_PERMISSION_COLS is the permission; the member id column
                    // is not returned.
                    memberId = c.getString(C_FOLDER_PERMISSION_COLUMN_MEMBER_PERMISSION);
                }
                c.close();
            }

            return memberId;
        }
    }


    /**
     * Returns the stored group permission string for a path in a mount, or an empty string when
     * there is none.
     */
    public String getGroupFolderPermission(int mountId, String fullPath) {
        synchronized (lock) {
            String where = "mountid=" + mountId + " AND fullpath= ?";
            String groupPerssion = "";

            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();

            if (db == null || !db.isOpen()) {
                return groupPerssion;
            }

            Cursor c = UtilSQLite.getInstance().openQuery("group_folder_permission",
                    GROUP_PERMISSION_COLS, where, new String[]{fullPath}, null, db, null, null);


            if (c != null) {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    groupPerssion = c.getString(C_FOLDER_PERMISSION_COLUMN_GROUP_PERMISSION);
                }

                c.close();
            }

            return groupPerssion;
        }
    }


    /**
     * Upserts the member permission for one mount and path. A row keyed by mountid and fullpath is
     * updated, otherwise a new row is inserted. The memberid column is never written here.
     */
    public void saveMemberFolderPermission(int mountId, String fullpath, String permissionString) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            String where = "mountid=" + mountId + " AND fullpath= ?";
            Cursor c = UtilSQLite.getInstance().openQuery("member_folder_permission",
                    MEMBER_PERMISSION_COLS, where, new String[]{fullpath}, null, db, null, null);
            ContentValues values = new ContentValues();
            values.put("mountid", mountId);
            values.put("fullpath", fullpath);
            values.put("permission", permissionString);


            // The update reuses the same where clause and bound path, so it changes exactly the
            // rows the existence check found.
            if (c != null && c.getCount() > 0) {
                UtilSQLite.getInstance().update("member_folder_permission", values, where,
                        new String[]{fullpath}, db);
            } else {
                String columns = Util.strArrayToString(MEMBER_PERMISSION_COLS, ",");
                UtilSQLite.getInstance().insert("member_folder_permission", columns, values, db);

            }

            if (c != null)
                c.close();

        }
    }


    /**
     * Upserts the group permission for one mount and path, keyed by mountid and fullpath. The
     * groudid column is never written here.
     */
    public void saveGroupFolderPermission(int mountId, String fullpath, String permissionString) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getWritableDatabase();
            if (db == null || !db.isOpen()) {
                return;
            }
            String where = "mountid=" + mountId + " AND fullpath= ?";
            Cursor c = UtilSQLite.getInstance().openQuery("group_folder_permission",
                    GROUP_PERMISSION_COLS, where, new String[]{fullpath}, null, db, null, null);
            ContentValues values = new ContentValues();
            values.put("mountid", mountId);
            values.put("fullpath", fullpath);
            values.put("permission", permissionString);


            if (c != null && c.getCount() > 0) {
                UtilSQLite.getInstance().update("group_folder_permission", values, where,
                        new String[]{fullpath}, db);
            } else {
                String columns = Util.strArrayToString(GROUP_PERMISSION_COLS, ",");
                UtilSQLite.getInstance().insert("group_folder_permission", columns, values, db);

            }

            if (c != null)
                c.close();

        }
    }


    /**
     * Returns up to limit mounts whose orgname contains key. The key is wrapped in % and bound, so
     * % or _ inside it act as LIKE wildcards, and SQLite's LIKE ignores ASCII case: key "fin"
     * matches "Finance". In SQLite a negative limit means no upper bound. There is no ORDER BY, so
     * which rows fill the limit is up to SQLite. Only the fields set below are filled.
     */
    public ArrayList<CompareMount> searchMount(String key, int limit) {
        synchronized (lock) {
            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();

            String sql = "SELECT " + Util.strArrayToString(MOUNTS_COLS, ",")
                    + " FROM compare_mounts WHERE orgname  LIKE ?" + " LIMIT " + limit;

            // The raw query projects the same MOUNTS_COLS list, so the MOUNTS_COLUMN_* indices
            // still apply.
            Cursor cursor = UtilSQLite.getInstance().openRawQuery(sql, new String[]{"%" + key + "%"},
                    db);

            ArrayList<CompareMount> list = new ArrayList<CompareMount>();
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        CompareMount mount = new CompareMount();
                        mount.setMountId(cursor.getInt(MOUNTS_COLUMN_MOUNTID));
                        mount.setCreaterName(cursor.getString(MOUNTS_COLUMN_NAME));
                        mount.setOrgName(cursor.getString(MOUNTS_COLUMN_ORGNAME));
                        mount.setOrgId(cursor.getInt(MOUNTS_COLUMN_ORGID));
                        mount.setTotal(cursor.getLong(MOUNTS_COLUMN_TOTAL));
                        mount.setUse(cursor.getLong(MOUNTS_COLUMN_USE));
                        mount.setOrgLogUrl(cursor.getString(MOUNTS_COLUMN_ORG_LOG_URL));
                        mount.setType(cursor.getInt(MOUNTS_COLUMN_MEMBERTYPE));
                        mount.setProperty(cursor.getString(MOUNTS_COLUMN_PROPERTY), true);
                        mount.setOrgType(cursor.getInt(MOUNTS_COLUMN_ORG_TYPE));
                        mount.setAddDateline(cursor.getLong(MOUNTS_COLUMN_ADD_DATELINE));
                        mount.setEntId(cursor.getInt(MOUNTS_COLUMN_ENT_ID));
                        mount.setMemberCount(cursor.getInt(MOUNTS_COLUMN_MEMBER_COUNT));
                        list.add(mount);

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }

            return list;
        }
    }


    /**
     * Returns the membername stored on the ent row, or an empty string when the database is closed
     * or the ent is missing.
     */
    public String getUserNameFromEnt(int entId) {
        synchronized (lock) {
            String result = "";

            SQLiteDatabase db = DataBaseHelper.getMountsDB(CustomApplication.getInstance()).getReadableDatabase();
            if (db == null || !db.isOpen())
                return result;

            String where = "entid=" + entId;
            Cursor c = UtilSQLite.getInstance().openQuery("compare_ent", ENTS_COLS, where,
                    null, null, db, null, null);
            if (c != null) {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    result = c.getString(ENTS_COLUMN_MEMBER_NAME);
                }
                c.close();
            }

            return result;
        }
    }

}
