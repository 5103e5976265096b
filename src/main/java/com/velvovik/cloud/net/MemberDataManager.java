/*
 * Reads and writes the local contact store: members, groups, their mounts in libraries, and a list
 * of common contacts, all in the database returned by DataBaseHelper.getMemberDB. Read methods
 * build SQL, walk a Cursor by fixed column positions, and fill MemberData, GroupData or
 * RelativeGroupData objects. Joined reads find the library columns by adding an offset to the
 * member or group column positions. Writes run inside a transaction and insert or update one row
 * at a time. Each method that opens a cursor or writes runs inside synchronized(lock) on the
 * inherited lock, except isMemberInGroupCode, which is only called while that lock is already
 * held.
 */
package com.velvovik.cloud.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.RelativeGroupData;
import com.velvovik.cloud.data.RelativeMemberData;
import com.velvovik.cloud.database.DataBaseHelper;
import com.velvovik.cloud.database.UtilSQLite;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton manager. The raw-types warning is suppressed because MemberComparator implements the
 * raw Comparator interface.
 */
@SuppressWarnings("rawtypes")
public class MemberDataManager extends BaseDataBaseManager{
	private static final String LOG_TAG = "MemberDataManager";

	/**
	 * Projection for contact_member. Its order fixes the COLUMN_MEMBER_* positions and the first
	 * nine columns of every joined member SELECT below, which list the same columns in the same
	 * order.
	 */
	private static final String[] MEMBER_COLS = {
		"entid", "id", "name", "email", "title", "phone", "letter", "state", "outid",
	};
	/**
	 * Projection for direct queries on contact_member_in_library. Its positions match
	 * COLUMN_MEMBER_IN_LIBRARY_* with no offset, for example roleids at 4 and roleid at 7.
	 */
	private static final String[] LIBRARY_MEMBERS_COLS = {"entid", "mountid", "memberid", "membertype", "roleids", "state", "addtime", "roleid"};
	/**
	 * Projection for direct queries on contact_group_in_library: mountid 1, groupid 2, roleid 3,
	 * path 4, matching COLUMN_GROUP_IN_LIBRARY_*.
	 */
	private static final String[] LIBRARY_GROUPS_COLS = {"entid", "mountid", "groupid", "roleid", "path"};

	/**
	 * Projection for contact_group. Its positions match COLUMN_GROUP_*, and its order is repeated
	 * as the first seven columns of the joined group SELECT.
	 */
	private static final String[] GROUPS_COLS = {"entid", "id", "name", "parentid", "code", "count", "child"};
	/**
	 * Used only for the existence check in isMemberInGroup. Here id is the group id that the
	 * member belongs to.
	 */
	private static final String[] GROUP_MEMBERS_COLS = {"entid", "id", "memberid"};
	/**
	 * Projection for common_contact. Its positions differ from the member table: phone is 6 here
	 * but 5 in MEMBER_COLS.
	 */
	private static final String[] COMMON_CONTACT_COLS = {
		"entid","memberid","outid", "membername", "membertitle", "memberemail", "memberphone", "memberletter", "state"
	};
	/**
	 * Shift that turns a library column position into its position in a joined member SELECT. Nine
	 * member columns minus one gives 8, so mountid at 1 is read at 9, the first column after outid
	 * at 8.
	 */
	private static final int COMPLETE_MEMBER_DATA_OFFSET = MEMBER_COLS.length - 1;
	/**
	 * Same shift for groups: 7 − 1 = 6. So contact_group_in_library roleid (3) is read at 9 and
	 * path (4) at 10, right after child at 6.
	 */
	private static final int COMPLETE_GROUP_DATA_OFFSET = GROUPS_COLS.length - 1;
	private static final int COLUMN_ENT_ID = 0;
	/**
	 * Member and group positions share values because both projections start with entid, then id.
	 * These are cursor positions and only fit cursors built from the matching projection or
	 * SELECT.
	 */
	private static final int COLUMN_MEMBER_ID = 1;
	private static final int COLUMN_GROUP_ID = 1;
	private static final int COLUMN_MEMBER_NAME = 2;
	private static final int COLUMN_GROUP_NAME = 2;
	private static final int COLUMN_MEMBER_EMAIL = 3;
	private static final int COLUMN_GROUP_PARENT_ID = 3;
	private static final int COLUMN_MEMBER_TITLE = 4;
	private static final int COLUMN_GROUP_CODE = 4;
	private static final int COLUMN_MEMBER_PHONE = 5;
	private static final int COLUMN_GROUP_COUNT = 5;
	private static final int COLUMN_MEMBER_LETTER = 6;
	private static final int COLUMN_GROUP_CHILD = 6;
	private static final int COLUMN_MEMBER_STATE = 7;
	private static final int COLUMN_MEMBER_OUTID = 8;

	/**
	 * Positions in LIBRARY_MEMBERS_COLS and LIBRARY_GROUPS_COLS. Joined queries add the
	 * COMPLETE_*_OFFSET to them; direct queries on the library tables use them as they are.
	 */
	private static final int COLUMN_MEMBER_IN_LIBRARY_MOUNT_ID = 1;
	private static final int COLUMN_GROUP_IN_LIBRARY_MOUNT_ID = 1;
	private static final int COLUMN_MEMBER_IN_LIBRARY_MEMBER_ID = 2;
	private static final int COLUMN_GROUP_IN_LIBRARY_GROUP_ID = 2;
	private static final int COLUMN_MEMBER_IN_LIBRARY_MEMBERTYPE = 3;
	private static final int COLUMN_GROUP_IN_LIBRARY_ROLE_ID = 3;

	private static final int COLUMN_MEMBER_IN_LIBRARY_ROLE_IDS = 4;
	private static final int COLUMN_MEMBER_IN_LIBRARY_STATE = 5;
	private static final int COLUMN_MEMBER_IN_LIBRARY_ADDTIME = 6;
	private static final int COLUMN_MEMBER_IN_LIBRARY_ROLE_ID = 7;
	private static final int COLUMN_GROUP_IN_LIBRARY_PATH = 4;

	/**
	 * Positions in COMMON_CONTACT_COLS. Use them only with cursors over common_contact.
	 */
	private static final int COLUMN_COMMON_CONTACT_ID = 1;
	private static final int COLUMN_COMMON_CONTACT_MEMBER_NAME = 3;
	private static final int COLUMN_COMMON_CONTACT_MEMBER_EMAIL = 5;
	private static final int COLUMN_COMMON_CONTACT_MEMBER_PHONE = 6;
	private static final int COLUMN_COMMON_CONTACT_MEMBER_LETTER = 7;
	private static final int COLUMN_COMMON_CONTACT_OUT_ID = 2;
	private static final int COLUMN_COMMON_CONTACT_MEMBER_TITLE = 4;
	private static final int COLUMN_COMMON_CONTACT_MEMBER_STATE = 8;

	/**
	 * Holder idiom: INSTANCE is created when the holder class is first initialized, on the first
	 * getInstance call. The JVM initializes that class once even if threads race on that call.
	 */
	private static class SingletonHolder {
		private static final MemberDataManager INSTANCE = new MemberDataManager();
	}

	public static MemberDataManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Private, so getInstance is the only way to obtain the shared instance.
	 */
	private MemberDataManager() {
	}

	/**
	 * Joins one member with its library rows and fills a MemberData from the first row. With libId
	 * 0 the mount filter is dropped and whichever library row comes first is used. When no row
	 * matches, a MemberData with default fields is returned, never null.
	 */
	private MemberData getCompleteMemberData(int entId, int libId, int memberId) {
		synchronized (lock) {
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append("contact_member.entid,contact_member.id,contact_member.name,contact_member.email,contact_member.title,contact_member.phone,contact_member.letter,contact_member.state,contact_member.outid");
			sql.append(",");
			sql.append("contact_member_in_library.mountid,contact_member_in_library.memberid,contact_member_in_library.membertype,contact_member_in_library.roleid,contact_member_in_library.state,contact_member_in_library.addtime");
			sql.append(" FROM ");
			sql.append("contact_member").append(",").append("contact_member_in_library");
			sql.append(" WHERE ");
			sql.append("contact_member").append(".").append("id");
			sql.append("=");
			sql.append("contact_member_in_library").append(".").append("memberid");
			sql.append(" AND ");
			sql.append("contact_member").append(".").append("entid");
			sql.append("=");
			sql.append("contact_member_in_library").append(".").append("entid");
			sql.append(" AND ");
			sql.append("contact_member").append(".").append("entid");
			sql.append("=");
			sql.append(entId);
			sql.append(libId == 0 ? "" : (" AND contact_member_in_library.mountid=" + libId) );
			sql.append(" AND ").append("contact_member").append(".").append("id").append("=").append(memberId).append(" ;");

			MemberData memberData = new MemberData();
			// openRawQuery may return null, so the null check guards every cursor access and the
			// close.
			Cursor cursor = UtilSQLite.getInstance().openRawQuery(sql.toString(), null,db);
			if(cursor != null){

				if(cursor.moveToFirst()){
					// The enterprise id comes from the argument, which the WHERE clause forces to
					// equal the row's entid.
					memberData.setEntId(entId);
					memberData.setMemberId(cursor.getInt(COLUMN_MEMBER_ID));
					memberData.setMemberTitle(cursor.getString(COLUMN_MEMBER_TITLE));
					memberData.setMemberLetter(cursor.getString(COLUMN_MEMBER_LETTER));
					memberData.setMountId(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_MOUNT_ID + COMPLETE_MEMBER_DATA_OFFSET));
					memberData.setName(cursor.getString(COLUMN_MEMBER_NAME));
					memberData.setEmail(cursor.getString(COLUMN_MEMBER_EMAIL));
					memberData.setPhone(cursor.getString(COLUMN_MEMBER_PHONE));
					memberData.setOutId(cursor.getString(COLUMN_MEMBER_OUTID));
					memberData.setMemberType(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_MEMBERTYPE + COMPLETE_MEMBER_DATA_OFFSET));

					ArrayList<Integer> roleIds = new ArrayList<>();
					try {
						JSONArray array = new JSONArray(cursor.getString(COLUMN_MEMBER_IN_LIBRARY_ROLE_IDS + COMPLETE_MEMBER_DATA_OFFSET));
						for (int i = 0; i < array.length(); i++) {
							roleIds.add(array.optInt(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					memberData.setRoleArr(roleIds);
					memberData.setState(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_STATE + COMPLETE_MEMBER_DATA_OFFSET));
				}

				cursor.close();
			}

			return memberData;
		}
	}

	/**
	 * Full member list of a library with no name filter. An empty key skips the LIKE clause.
	 */
	public ArrayList<MemberData> getCompleteMemberDataList(int entId, int libId) {
		return getCompleteMemberDataList(entId, libId, "");
	}

	/**
	 * Returns members of an enterprise joined with their library rows, optionally limited to one
	 * library and to names containing key. The result holds one entry per member id, in no
	 * particular order.
	 */
	private ArrayList<MemberData> getCompleteMemberDataList(int entId, int libId, String key) {
		synchronized (lock) {
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ");
			sql.append("contact_member.entid,contact_member.id,contact_member.name,contact_member.email,contact_member.title,contact_member.phone,contact_member.letter,contact_member.state,contact_member.outid");
			sql.append(",");
			sql.append("contact_member_in_library.mountid,contact_member_in_library.memberid,contact_member_in_library.membertype,contact_member_in_library.roleids,contact_member_in_library.state,contact_member_in_library.addtime,contact_member_in_library.roleid");
			sql.append(" FROM ");
			sql.append("contact_member").append(",").append("contact_member_in_library");
			sql.append(" WHERE ");
			sql.append("contact_member").append(".").append("id");
			sql.append("=");
			sql.append("contact_member_in_library").append(".").append("memberid");
			sql.append(" AND ");
			sql.append("contact_member").append(".").append("entid");
			sql.append("=");
			sql.append("contact_member_in_library").append(".").append("entid");
			sql.append(" AND ");
			sql.append("contact_member").append(".").append("entid");
			sql.append("=");
			sql.append(entId);
			// A libId of 0 keeps every library the member belongs to, so one member can produce
			// several joined rows. The map below collapses them.
			sql.append(libId == 0 ? "" : (" AND contact_member_in_library.mountid=" + libId) );
			// escape single quotes so the key stays inside the SQL string literal
			sql.append(TextUtils.isEmpty(key) ? "" : (" AND contact_member.name LIKE '%" + key.replace("'", "''") + "%'") );
			sql.append(";");

			// Keyed by member id so duplicate rows collapse, with a later row replacing an earlier
			// one. The returned list follows HashMap iteration order, not name or letter order.
			HashMap<Integer, MemberData> memberMap = new HashMap<>();
			Cursor cursor = UtilSQLite.getInstance().openRawQuery(sql.toString(), null,db);
			if(cursor != null){
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					MemberData member = new MemberData();

					member.setEntId(entId);
					member.setMemberId(cursor.getInt(COLUMN_MEMBER_ID));
					member.setMemberTitle(cursor.getString(COLUMN_MEMBER_TITLE));
					member.setMemberLetter(cursor.getString(COLUMN_MEMBER_LETTER));
					member.setMountId(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_MOUNT_ID + COMPLETE_MEMBER_DATA_OFFSET));
					member.setName(cursor.getString(COLUMN_MEMBER_NAME));
					member.setEmail(cursor.getString(COLUMN_MEMBER_EMAIL));
					member.setPhone(cursor.getString(COLUMN_MEMBER_PHONE));
					member.setOutId(cursor.getString(COLUMN_MEMBER_OUTID));
					member.setMemberType(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_MEMBERTYPE + COMPLETE_MEMBER_DATA_OFFSET));

					ArrayList<Integer> roleIds = new ArrayList<>();
					try {
						// Index 4 + 8 = 12 is roleids in this SELECT. When it is NULL, the single
						// roleid at 7 + 8 = 15 is used instead, so such a row always yields a
						// one-element role list.
						String roleIdsStr = cursor.getString(COLUMN_MEMBER_IN_LIBRARY_ROLE_IDS + COMPLETE_MEMBER_DATA_OFFSET);
						if(roleIdsStr != null){
							JSONArray array = new JSONArray(roleIdsStr);
							for (int i = 0; i < array.length(); i++) {
								roleIds.add(array.optInt(i));
							}
						}else {
							roleIds.add(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_ROLE_ID + COMPLETE_MEMBER_DATA_OFFSET));
						}
					} catch (JSONException e) {
						// The JSONArray constructor throws before any add, so malformed JSON
						// leaves roleIds empty while the member is still kept.
						e.printStackTrace();
					}

					member.setRoleArr(roleIds);
					member.setState(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_STATE + COMPLETE_MEMBER_DATA_OFFSET));

					memberMap.put(member.getMemberId(),member);
				}

				cursor.close();
			}

			return new ArrayList<>(memberMap.values());
		}
	}

	/**
	 * Counts distinct member ids, because the list it counts is deduplicated. It loads every
	 * joined row to do so.
	 */
	@Deprecated
	public int getLibMemberCount(int entId, int libId) {
		return getCompleteMemberDataList(entId, libId).size();
	}

	/**
	 * Counts joined group rows without deduplication. With libId 0, a group mounted in two
	 * libraries counts twice.
	 */
	@Deprecated
	public int getLibGroupCount(int entId, int libId) {
		return getCompleteGroupDataList(entId, libId).size();
	}

	/**
	 * Loads one group by id within an enterprise. When nothing matches, it returns an empty
	 * GroupData rather than null, so callers test getGroupCode for emptiness.
	 */
	public GroupData getGroupFromGroupId(int groupId, int entId){
		synchronized(lock) {
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
			GroupData ret = new GroupData();
			Cursor cursor = UtilSQLite.getInstance().openQuery("contact_group", GROUPS_COLS,
					"entid=" + entId + " AND id=" + groupId, null, null, db, null, null);
			if(cursor != null){
				if (cursor.getCount() > 0) {
					if(cursor.moveToFirst()) {
						ret.setEntId(entId);
						ret.setGroupCode(cursor.getString(COLUMN_GROUP_CODE));
						ret.setCount(cursor.getInt(COLUMN_GROUP_COUNT));
						ret.setName(cursor.getString(COLUMN_GROUP_NAME));
						ret.setParentId(cursor.getInt(COLUMN_GROUP_PARENT_ID));
						ret.setId(cursor.getInt(COLUMN_GROUP_ID));
						ret.setChild(cursor.getInt(COLUMN_GROUP_CHILD));
					}
				}
				cursor.close();
			}

			return ret;
		}
	}

	/**
	 * Delegates with an empty code, which skips the subtree filter.
	 */
	public ArrayList<GroupData> getCompleteGroupDataList(int entId, int libId) {
		return getCompleteGroupDataList(entId,libId,"");
	}

	/**
	 * Lists groups mounted in a library, or in any library when libId is 0, with their mount role
	 * and path. A non-empty groupCode keeps that group and its descendants. For "3/7" the bound
	 * arguments are "3/7" and "3/7/%", matching "3/7" and "3/7/12" but not "3/70". Rows are not
	 * deduplicated.
	 */
	public ArrayList<GroupData> getCompleteGroupDataList(int entId, int libId, String groupCode){
		synchronized(lock) {
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			sb.append("contact_group.entid,contact_group.id,contact_group.name,contact_group.parentid,contact_group.code,contact_group.count,contact_group.child");
			sb.append(",");
			sb.append("contact_group_in_library.mountid,contact_group_in_library.groupid,contact_group_in_library.roleid,contact_group_in_library.path");
			sb.append(" FROM ");
			sb.append("contact_group").append(",").append("contact_group_in_library");
			sb.append(" WHERE ");
			sb.append("contact_group").append(".").append("id");
			sb.append("=");
			sb.append("contact_group_in_library").append(".").append("groupid");
			sb.append(" AND ");
			sb.append("contact_group").append(".").append("entid");
			sb.append("=");
			sb.append("contact_group_in_library").append(".").append("entid");
			sb.append(" AND ");
			sb.append("contact_group").append(".").append("entid");
			sb.append("=");
			sb.append(entId);
			sb.append(libId == 0 ? "" : (" AND contact_group_in_library.mountid=" + libId) );
			String[] selectionArgs = null;
			if (!TextUtils.isEmpty(groupCode)) {
				sb.append(" AND (contact_group.code=? OR contact_group.code LIKE ?)");
				selectionArgs = new String[]{groupCode, groupCode + "/%"};
			}
			sb.append(";");
			// selectionArgs stays null when no code was given, matching the zero placeholders in
			// that case.
			Cursor cursor = UtilSQLite.getInstance().openRawQuery(sb.toString(), selectionArgs,db);
			ArrayList<GroupData> groups = new ArrayList<>();
			if(cursor != null){
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					GroupData groupData = new GroupData();
					groupData.setEntId(entId);
					groupData.setId(cursor.getInt(COLUMN_GROUP_ID));
					groupData.setName(cursor.getString(COLUMN_GROUP_NAME));
					groupData.setParentId(cursor.getInt(COLUMN_GROUP_PARENT_ID));
					groupData.setGroupCode(cursor.getString(COLUMN_GROUP_CODE));
					groupData.setCount(cursor.getInt(COLUMN_GROUP_COUNT));
					// Role id and path come from the library table, at 3 + 6 = 9 and 4 + 6 = 10.
					groupData.setRoleId(cursor.getInt(COLUMN_GROUP_IN_LIBRARY_ROLE_ID + COMPLETE_GROUP_DATA_OFFSET));
					groupData.setPath(cursor.getString(COLUMN_GROUP_IN_LIBRARY_PATH + COMPLETE_GROUP_DATA_OFFSET));
					groups.add(groupData);
				}
				cursor.close();
			}
			return groups;
		}
	}

	/**
	 * Reads contact_group_in_library directly, one RelativeGroupData per mounted group. The mount
	 * and enterprise ids are copied from the arguments, since the WHERE clause pins both.
	 */
	public ArrayList<RelativeGroupData> getGroupInLibrary(int entId,int libId){
		synchronized(lock) {
			ArrayList<RelativeGroupData> roleData = new ArrayList<>();
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();

			Cursor cursor =  UtilSQLite.getInstance().openQuery("contact_group_in_library", LIBRARY_GROUPS_COLS,
					"mountid=" + libId + " AND entid=" + entId,
					null, null, db, null, null);

			if(cursor != null){
				for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
					// Positions here are raw LIBRARY_GROUPS_COLS positions with no offset, because
					// this cursor is not joined.
					int gourpId = cursor.getInt(COLUMN_GROUP_IN_LIBRARY_GROUP_ID);
					int roleId = cursor.getInt(COLUMN_GROUP_IN_LIBRARY_ROLE_ID);
					String path = cursor.getString(COLUMN_GROUP_IN_LIBRARY_PATH);
					RelativeGroupData relativeGroupData = new RelativeGroupData();
					relativeGroupData.setEntId(entId);
					relativeGroupData.setMountId(libId);
					relativeGroupData.setGroupId(gourpId);
					relativeGroupData.setRoleId(roleId);
					relativeGroupData.setPath(path);
					roleData.add(relativeGroupData);
				}
				cursor.close();
			}

			return roleData;
		}
	}

	/**
	 * Inserts or updates every member under the given enterprise id, ignoring each member's own
	 * entId. It does nothing for a null list or a database that is not open.
	 */
	public void saveMemberData(int entId, ArrayList<MemberData> members) {
		synchronized(lock) {
			if(members == null){
				return;
			}
			DebugFlag.logInfo("sql","entId:" + entId + " saveMemberData list:" + members.size() );
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getWritableDatabase();
			if ((db == null) || (!db.isOpen())) {
				return;
			}
			// One transaction covers the whole list, so the list is written completely or not at
			// all.
			db.beginTransaction();
			try {
				for (MemberData member : members) {

					ContentValues cv = new ContentValues();
					cv.put("entid", entId);
					cv.put("id", member.getMemberId());
					cv.put("name", member.getName());
					cv.put("phone", member.getPhone());
					cv.put("title", member.getMemberTitle());
					cv.put("email", member.getEmail());
					cv.put("letter", member.getMemberLetter());
					cv.put("state", member.getState());
					cv.put("outid", member.getOutId());
					// Member id and enterprise id together identify the row, for both the
					// existence check and the update.
					String where = "id=" + member.getMemberId() + " AND entid=" + entId;
					Cursor cursor =  UtilSQLite.getInstance().openQuery("contact_member",
							MEMBER_COLS, where, null, null, db, null, null);
					// Inserts when the lookup finds no row or returns null, otherwise updates. A
					// member listed twice in one call is inserted by its first entry and then
					// updated by the second.
					if (cursor == null || cursor.getCount() == 0) {
						//插入
						UtilSQLite.getInstance().insert("contact_member", Util.strArrayToString(MEMBER_COLS,","),
								cv, db);
					} else {
						//update
						UtilSQLite.getInstance().update("contact_member", cv, where, null, db);
					}
					if (cursor != null) {
						cursor.close();
					}
				}
				// Reached only if every member was written. Without this call, endTransaction
				// rolls everything back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// Any exception skips setTransactionSuccessful, so endTransaction undoes every row
				// from this call. The caller sees only the log entry, not an error.
				DebugFlag.logException(LOG_TAG,"saveMemberData:" + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Replaces the whole common_contact table, across all enterprises, with the given members.
	 * Each row's entid comes from the member itself. A null list or closed database leaves the
	 * table unchanged.
	 */
	public void saveCommonContact(ArrayList<MemberData> members) {
		synchronized (lock) {
			if (members == null) {
				return;
			}
			DebugFlag.logInfo("sql", "saveCommonContact list:" + members.size());
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getWritableDatabase();
			if ((db == null) || (!db.isOpen())) {
				return;
			}

			// This delete runs inside the transaction, so it is rolled back if the inserts below
			// fail.
			db.beginTransaction();
			try {
				// Null where and arguments delete every row, not just those of one enterprise.
				UtilSQLite.getInstance().delete("common_contact", null, null, db);
				for (MemberData member : members) {
					ContentValues cv = new ContentValues();
					cv.put("entid", member.getEntId());
					cv.put("memberid", member.getMemberId());
					cv.put("outid",member.getOutId());
					cv.put("membername", member.getName());
					cv.put("membertitle", member.getMemberTitle());
					cv.put("memberemail", member.getEmail());
					cv.put("memberphone", member.getPhone());
					cv.put("memberletter", member.getMemberLetter());
					cv.put("state", member.getState());
					// After the full delete, this lookup only finds rows written earlier in this
					// loop. So a repeated member and enterprise pair ends with the values of its
					// last occurrence.
					String where = "memberid=" + member.getMemberId() + " AND entid=" + member.getEntId();
					Cursor cursor = UtilSQLite.getInstance().openQuery("common_contact",
							COMMON_CONTACT_COLS, where, null, null, db, null, null);
					if (cursor == null || cursor.getCount() == 0) {
						//插入
						UtilSQLite.getInstance().insert("common_contact", Util.strArrayToString(COMMON_CONTACT_COLS, ","),
								cv, db);
					} else {
						//update
						UtilSQLite.getInstance().update("common_contact", cv, where, null, db);
					}
					if (cursor != null) {
						cursor.close();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				// The exception rolls back the delete as well, so the previous contents survive a
				// failed save.
				DebugFlag.logException(LOG_TAG, "saveCommonContact:" + ex.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns stored common contacts for one enterprise, or for all enterprises when entId is 0,
	 * because a null selection drops the filter. Each entry takes its entid from the row.
	 */
	public ArrayList<MemberData> getCommonContact(int entId) {
		synchronized (lock) {
			ArrayList<MemberData> memberDatas = new ArrayList<>();

			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
			Cursor cursor = UtilSQLite.getInstance().openQuery("common_contact", COMMON_CONTACT_COLS,
					entId == 0 ? null : "entid=" + entId, null, null, db, null, null);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

					MemberData member = new MemberData();
					member.setEntId(cursor.getInt(COLUMN_ENT_ID));
					member.setMemberId(cursor.getInt(COLUMN_COMMON_CONTACT_ID));
					member.setOutId(cursor.getString(COLUMN_COMMON_CONTACT_OUT_ID));
					member.setName(cursor.getString(COLUMN_COMMON_CONTACT_MEMBER_NAME));
					member.setMemberTitle(cursor.getString(COLUMN_COMMON_CONTACT_MEMBER_TITLE));
					member.setEmail(cursor.getString(COLUMN_COMMON_CONTACT_MEMBER_EMAIL));
					member.setPhone(cursor.getString(COLUMN_COMMON_CONTACT_MEMBER_PHONE));
					member.setMemberLetter(cursor.getString(COLUMN_COMMON_CONTACT_MEMBER_LETTER));
					member.setState(cursor.getInt(COLUMN_COMMON_CONTACT_MEMBER_STATE));
					memberDatas.add(member);
				}
				cursor.close();
			}
			return memberDatas;
		}
	}

	/**
	 * Finds common contacts of one enterprise whose name, letter or email contains keyWords. A
	 * limit of 0 means no limit. Phone is not searched, and the results carry no title or outid.
	 */
	public ArrayList<MemberData> searchCommonContact(String keyWords, int limit, int entId) {
		synchronized (lock) {
			DebugFlag.logInfo(LOG_TAG, "searchCommonContact");

			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
			ArrayList<MemberData> member = new ArrayList<>();
			// escape single quotes so the keyword stays inside the SQL string literals
			String safeKeyWords = keyWords == null ? null : keyWords.replace("'", "''");
			StringBuilder selection = new StringBuilder();
			// Example with keyWords "ann" and entId 5: entid=5 and (membername LIKE '%ann%' OR
			// memberletter LIKE '%ann%' OR memberemail LIKE '%ann%').
			selection.append("entid").append("=").append(entId).append(" and (membername LIKE '%").append(safeKeyWords);
			selection.append("%' OR memberletter LIKE '%").append(safeKeyWords);
			selection.append("%' OR memberemail LIKE '%").append(safeKeyWords);
			selection.append("%')");

			Cursor cursor = UtilSQLite.getInstance().openQuery("common_contact", COMMON_CONTACT_COLS,
					selection.toString(), null, limit == 0 ? null : (limit + ""), db, null, null);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

					String memberName = cursor.getString(COLUMN_COMMON_CONTACT_MEMBER_NAME);
					String memberPhone = cursor.getString(COLUMN_COMMON_CONTACT_MEMBER_PHONE);
					String memberEmail = cursor.getString(COLUMN_COMMON_CONTACT_MEMBER_EMAIL);
					// Despite its name, this variable holds the letter column (7) and is stored
					// with setMemberLetter below.
					String email = cursor.getString(COLUMN_COMMON_CONTACT_MEMBER_LETTER);
					int userId = cursor.getInt(COLUMN_COMMON_CONTACT_ID);
					int state = cursor.getInt(COLUMN_COMMON_CONTACT_MEMBER_STATE);

					MemberData searchMember = new MemberData();
					// The enterprise id comes from the argument, which the selection pins.
					searchMember.setEntId(entId);
					searchMember.setName(memberName);
					searchMember.setEmail(memberEmail);
					searchMember.setPhone(memberPhone);
					searchMember.setMemberId(userId);
					searchMember.setMemberLetter(email);
					searchMember.setState(state);
					member.add(searchMember);
				}
				cursor.close();
			}

			return member;
		}
	}

	/**
	 * Not synchronized on the manager lock. It asks YKHttpEngine for a member id on every
	 * comparison. Both arguments must be MemberData, or the casts throw ClassCastException.
	 */
	public static class MemberComparator implements Comparator {

		// current member first, then members with state 1, then by letter
		@Override
		public int compare(Object lhs, Object rhs) {

			MemberData personLhs = (MemberData) lhs;
			MemberData personRhs = (MemberData) rhs;
			// entId holds the value of YKHttpEngine.getMemberId and is compared with member ids.
			// If both sides match it, or neither does, the comparison falls through to state.
			int entId = YKHttpEngine.getInstance().getMemberId();
			int idLhs = personLhs.getMemberId();
			int idRhs = personRhs.getMemberId();
			if (idLhs == entId && idRhs != entId) {
				return -1;
			} else if (idLhs != entId && idRhs == entId) {
				return 1;
			}
			int stateLhs = personLhs.getState();
			int stateRhs = personRhs.getState();
			// Example: two members other than the current one, with states 1 and 0, give −1, so
			// the state-1 member sorts first.
			if (stateLhs == 1 && stateRhs != 1) {
				return -1;
			} else if (stateLhs != 1 && stateRhs == 1) {
				return 1;
			} else {
				// Final tie-break is String.compareTo on the letters, so "A" sorts before "B" and
				// uppercase sorts before lowercase. The left letter must be non-null for this
				// call.
				return personLhs.getMemberLetter().compareTo(personRhs.getMemberLetter());
			}
		}

	}

	/**
	 * Builds one member's data. With isMount, it also collects library roles, both from the
	 * member's own library row and from every mounted group the member belongs to, directly or
	 * through a subgroup. It then fills the basic fields from contact_member. The ids are set
	 * first, so an unknown member still comes back with them.
	 */
	@Deprecated
	public MemberData getMemberDataById(int entId, int libId, int memberId, boolean isMount) {
		synchronized (lock) {
		DebugFlag.logInfo(LOG_TAG, "entId:" + entId + " getMemberDataById,memberId:" + memberId );
		SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
		MemberData memberData = new MemberData();
		memberData.setEntId(entId);
		memberData.setMemberId(memberId);

		if (isMount) {
			// Direct query on the library table, so positions need no offset: membertype 3,
			// roleids 4, state 5.
			Cursor dbcursor = UtilSQLite.getInstance().openQuery("contact_member_in_library", LIBRARY_MEMBERS_COLS,
					"mountid=" + libId + " AND " + "memberid" + "=" + memberId + " AND "
						+ "entid=" + entId, null, null, db, null, null);

			if (dbcursor != null) {
				if (dbcursor.getCount() > 0) {
					if (dbcursor.moveToFirst()) {
						int memberType = dbcursor.getInt(COLUMN_MEMBER_IN_LIBRARY_MEMBERTYPE);
						int state = dbcursor.getInt(COLUMN_MEMBER_IN_LIBRARY_STATE);

						ArrayList<Integer> roleIds = new ArrayList<>();
						try {
							String roleIdsStr = dbcursor.getString(COLUMN_MEMBER_IN_LIBRARY_ROLE_IDS);
							JSONArray array = new JSONArray(roleIdsStr);
							for (int j = 0; j < array.length(); j++) {
								roleIds.add(array.optInt(j));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						memberData.setRoleArr(roleIds);
						memberData.setMountId(libId);
						memberData.setMemberType(memberType);
						memberData.setState(state);
					}
				}
				dbcursor.close();
			}

			// Walks every group mounted in this library. Each group's code is resolved to test
			// membership across that group's whole subtree.
			Cursor gDbCursor = UtilSQLite.getInstance().openQuery("contact_group_in_library", LIBRARY_GROUPS_COLS,
					"entid=" + entId + " AND mountid=" + libId, null, null, db, null, null);
			if (gDbCursor != null) {
				for (gDbCursor.moveToFirst(); !gDbCursor.isAfterLast(); gDbCursor.moveToNext()) {
					int groupId = gDbCursor.getInt(COLUMN_GROUP_IN_LIBRARY_GROUP_ID);
					int roleId = gDbCursor.getInt(COLUMN_GROUP_IN_LIBRARY_ROLE_ID);
					// getGroupFromGroupId locks the same monitor; Java monitors are reentrant, so this
					// nested call does not deadlock.
					String groupCode = getGroupFromGroupId(groupId, entId).getGroupCode();
					// A group with no code, such as an id missing from contact_group, is skipped.
					// Otherwise the group's mount role is added when the member is inside that
					// subtree.
					if (!TextUtils.isEmpty(groupCode) && isMemberInGroupCode(entId, groupCode, memberId)) {
						memberData.addRole(roleId);
					}
				}
				gDbCursor.close();
			}
		}

		// An entId of 0 drops the enterprise filter, so the first contact_member row with this id
		// in any enterprise is used.
		Cursor dbMemberCursor = UtilSQLite.getInstance().openQuery("contact_member", MEMBER_COLS,
				"id=" + memberId + (entId == 0 ? "" : " AND entid=" + entId),
				null, null, db, null, null);

		if (dbMemberCursor != null) {
			if (dbMemberCursor.getCount() > 0) {
				if (dbMemberCursor.moveToFirst()) {
					String name = dbMemberCursor.getString(COLUMN_MEMBER_NAME);
					String phone = dbMemberCursor.getString(COLUMN_MEMBER_PHONE);
					String email = dbMemberCursor.getString(COLUMN_MEMBER_EMAIL);
					String letter = dbMemberCursor.getString(COLUMN_MEMBER_LETTER);
					int state = dbMemberCursor.getInt(COLUMN_MEMBER_STATE);
					String outID = dbMemberCursor.getString(COLUMN_MEMBER_OUTID);

					memberData.setEntId(entId);
					memberData.setMemberId(memberId);
					memberData.setName(name);
					memberData.setEmail(email);
					memberData.setPhone(phone);
					memberData.setMemberLetter(letter);
					memberData.setState(state);
					memberData.setOutId(outID);
				}
			}
			dbMemberCursor.close();
		}

		return memberData;
		}
	}

	/**
	 * Returns the member whose library row in this library has roleid −1, or an empty MemberData
	 * if there is none or the database is not open. With several such rows, the first one returned
	 * wins.
	 */
	@Deprecated
	public MemberData getOwnerMemberInLibrary(int entId, int libId) {
		synchronized (lock) {
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();

			MemberData memberData = new MemberData();

			if (db == null || !db.isOpen()) {
				return memberData;
			}

			String sql = "SELECT contact_member.entid,contact_member.id,contact_member.name,contact_member.email,contact_member.title,contact_member.phone,contact_member.letter,contact_member.state,contact_member.outid"
					+ ",contact_member_in_library.mountid,contact_member_in_library.memberid,contact_member_in_library.membertype,contact_member_in_library.roleids,contact_member_in_library.state,contact_member_in_library.addtime,contact_member_in_library.roleid"
					+ " FROM contact_member,contact_member_in_library WHERE "
					+ "contact_member.id=contact_member_in_library.memberid AND "
					+ "contact_member.entid=contact_member_in_library.entid AND "
					+ "contact_member.entid=" + entId
					+ " AND contact_member_in_library.mountid=" + libId + " AND "
					+ "contact_member_in_library.roleid= -1;";

			Cursor cursor = UtilSQLite.getInstance().openRawQuery(sql, null, db);

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						memberData.setEntId(entId);
						memberData.setMemberId(cursor.getInt(COLUMN_MEMBER_ID));
						memberData.setMemberTitle(cursor.getString(COLUMN_MEMBER_TITLE));
						memberData.setMemberLetter(cursor.getString(COLUMN_MEMBER_LETTER));
						memberData.setMountId(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_MOUNT_ID + COMPLETE_MEMBER_DATA_OFFSET));
						memberData.setName(cursor.getString(COLUMN_MEMBER_NAME));
						memberData.setEmail(cursor.getString(COLUMN_MEMBER_EMAIL));
						memberData.setPhone(cursor.getString(COLUMN_MEMBER_PHONE));
						memberData.setOutId(cursor.getString(COLUMN_MEMBER_OUTID));
						memberData.setMemberType(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_MEMBERTYPE + COMPLETE_MEMBER_DATA_OFFSET));

						ArrayList<Integer> roleIds = new ArrayList<>();
						try {
							// Index 4 + 8 = 12 in this SELECT is contact_member_in_library.roleids.
							// A parse failure leaves the role list empty.
							String roleIdsStr = cursor.getString(COLUMN_MEMBER_IN_LIBRARY_ROLE_IDS + COMPLETE_MEMBER_DATA_OFFSET);
							if (roleIdsStr != null) {
								JSONArray array = new JSONArray(roleIdsStr);
								for (int i = 0; i < array.length(); i++) {
									roleIds.add(array.optInt(i));
								}
							} else {
								// The fallback reads roleid at 7 + 8 = 15. The WHERE clause forces
								// it to −1, so a NULL roleids yields the list [−1].
								roleIds.add(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_ROLE_ID + COMPLETE_MEMBER_DATA_OFFSET));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						memberData.setRoleArr(roleIds);
						memberData.setState(cursor.getInt(COLUMN_MEMBER_IN_LIBRARY_STATE + COMPLETE_MEMBER_DATA_OFFSET));
					}
				}
				cursor.close();
			}

			return memberData;
		}
	}

	/**
	 * 修改成员权限
	 */
	@Deprecated
	public void changeLibMemberRole(RelativeMemberData member,int roleId) {
		// Changes only the single roleid column of one library row; roleids is left as stored. No
		// transaction is used, and a member with no matching row updates nothing without any
		// signal.
		synchronized(lock) {
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getWritableDatabase();
			if ((db == null) || (!db.isOpen())) {
				return;
			}
			ContentValues cv = new ContentValues();
			cv.put("roleid", roleId);
			String where = "memberid=" + member.getMemberId() + " AND entid=" + member.getEntId()
					+ " AND mountid=" + member.getMountId();
			db.update("contact_member_in_library", cv, where, null);
		}

	}

	/**
	 * 判断成员是否存在
	 */
	@Deprecated
	public boolean isLibMemberExist(int memberId,int entId,int libId) {
		// True when the member has its own row in this library. Membership through a group is not
		// counted; isMemberInLibraryIncludeGroup covers that.
		synchronized(lock) {
			boolean exists = false;
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
			String where = "mountid=" + libId + " AND entid=" + entId + " AND memberid=" + memberId;
			Cursor cursor = UtilSQLite.getInstance().openQuery("contact_member_in_library", LIBRARY_MEMBERS_COLS, where, null, null, db, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					exists = true;
				}
				cursor.close();
			}

			return exists;
		}
	}

	/**
	 * Checks whether the member belongs to the group with this code or to any group below it,
	 * through the bound arguments code and code + "/%". It does not take the lock itself, and both
	 * callers already hold it.
	 */
	private boolean isMemberInGroupCode(int entId, String groupCode, int memberId) {
		SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
		Cursor cursor = UtilSQLite.getInstance().openRawQuery("SELECT contact_member_in_group.id FROM contact_member_in_group,contact_group"
				+ " WHERE contact_member_in_group.id=contact_group.id AND contact_member_in_group.entid=contact_group.entid"
				+ " AND contact_member_in_group.entid=? AND contact_member_in_group.memberid=?"
				+ " AND (contact_group.code=? OR contact_group.code LIKE ?)",
				new String[]{String.valueOf(entId), String.valueOf(memberId), groupCode, groupCode + "/%"}, db);
		// Any matching row is enough. A null cursor counts as not found.
		boolean found = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return found;
	}

	/**
	 * Takes an integer code and tests membership in that group or its subgroups. It first collects
	 * matching group ids, then checks membership group by group.
	 */
	public boolean isMemberInGroup(int entId, int groupCode, int memberId){
		synchronized(lock) {
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
			ArrayList<Integer> groupIds = new ArrayList<>();
			// The group lookup has no enterprise filter. For code 3 the SQL is code=3 OR code LIKE
			// '3/%', which also matches "3/7" and "3/7/12".
			Cursor cursorGroup = UtilSQLite.getInstance().openRawQuery("SELECT id FROM " +
				"contact_group WHERE code=" + groupCode + " OR code LIKE '" + groupCode + "/%'", null, db);

			if(cursorGroup != null){
				for(cursorGroup.moveToFirst();!cursorGroup.isAfterLast();cursorGroup.moveToNext()){
					int groupId = cursorGroup.getInt(0);
					groupIds.add(groupId);
				}
				cursorGroup.close();
			}

			// Returns on the first group containing the member. Each cursor is closed before
			// returning or moving on.
			for (int groupId : groupIds) {
				Cursor cursor =  UtilSQLite.getInstance().openQuery("contact_member_in_group", GROUP_MEMBERS_COLS,
						"entid=" + entId + " AND id=" + groupId + " AND " +
						"memberid" + "=" + memberId, null, null, db, null, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.close();
						return true;
					}
					cursor.close();
				}
			}
			return false;
		}
	}

	@Deprecated
	public boolean isMemberInLibraryIncludeGroup(int memberId, int entId, int libId){
		synchronized(lock) {
			SQLiteDatabase db = DataBaseHelper.getMemberDB(CustomApplication.getInstance()).getReadableDatabase();
			String where = "mountid=" + libId + " AND entid=" + entId + " AND " + "memberid" + "=" + memberId;
			Cursor cursor = UtilSQLite.getInstance().openQuery("contact_member_in_library", LIBRARY_MEMBERS_COLS, where, null, null, db, null, null);
			boolean isExist = false;
			if (cursor != null) {
				isExist = cursor.getCount() > 0;
				cursor.close();
			}
			if (isExist) {
				return true;
			}

			// getGroupInLibrary and getGroupFromGroupId lock the same monitor. Because Java
			// monitors are reentrant, these nested calls do not block.
			ArrayList<RelativeGroupData> gourps = getGroupInLibrary(entId, libId);
			for (RelativeGroupData group : gourps) {
				String groupCode = getGroupFromGroupId(group.getGroupId(), entId).getGroupCode();
				if (!TextUtils.isEmpty(groupCode) && isMemberInGroupCode(entId, groupCode, memberId)) {
					return true;
				}
			}

			return false;
		}
	}
}
