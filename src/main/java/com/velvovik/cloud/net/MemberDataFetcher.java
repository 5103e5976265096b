/*
 * Fetches organization members, sub-groups, library-related groups and members, and common
 * contacts through YKHttpEngine, and turns the responses into MemberData and GroupData lists. Each
 * call waits for its response and turns a null response, or one that is not OK, into a
 * GKException. That exception carries the error code, so callers catch one exception type. Common
 * contacts are not returned; they are stored through MemberDataManager instead.
 */
package com.velvovik.cloud.net;

import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.GroupListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberListData;
import com.velvovik.cloud.data.RelativeGroupData;
import com.velvovik.cloud.data.RelativeGroupListData;
import com.velvovik.cloud.data.RelativeMemberData;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.DebugFlag;

import java.util.ArrayList;

public class MemberDataFetcher {

    /**
     * Holder idiom; the private constructor below keeps getInstance the only source of an
     * instance.
     */
    private static class SingletonHolder {
        private static final MemberDataFetcher INSTANCE = new MemberDataFetcher();
    }

    /**
     * Log tag used by the two library lookups.
     */
    private final static String TAG = "ContactMemberFetcher";

    public static MemberDataFetcher getInstance() {
        return MemberDataFetcher.SingletonHolder.INSTANCE;
    }

    private MemberDataFetcher() {
    }

    /**
     * 在组组件中获取直属成员方法
     *
     * @param groupId 分组id
     * @param entId 企业id
     */
    public ArrayList<MemberData> getMembersInGroup(int groupId, int entId, int state) throws GKException {
        // A fresh list is returned, so callers can change it without touching the response object.
        ArrayList<MemberData> result = new ArrayList<>();

        // Only the enterprise, group and state vary; the last three arguments are fixed.
        MemberListData memberListData = YKHttpEngine.getInstance().getMemberFromGroup(entId, groupId, state, 0, "", 0);

        if (memberListData == null) {
            throw new GKException("getRootGroupMembers MemberListData null");
        }

        if (memberListData.isOK()) {
            ArrayList<MemberData> datas = memberListData.getList();
            // A successful response with no list gives an empty result rather than null.
            if (datas != null) {
                result.addAll(datas);
            }

            return result;
        }

        throw new GKException("getRootGroupMembers errorcode:" + memberListData.getErrorCode());
    }

    /**
     * 在组织中获取直属成员组件方法
     *
     * @param groupId 分组id
     * @param entId 企业id
     */
    public ArrayList<GroupData> getGroupInGroup(int groupId, int entId) throws GKException {

        GroupListData groupListData = YKHttpEngine.getInstance().getGroupFromGroup(entId, groupId);

        if (groupListData == null) {
            throw new GKException("getRootGroupMembers MemberListData null");
        }

        if (groupListData.isOK()) {
            ArrayList<GroupData> groupList = groupListData.getList();
            // Returns the response's own list, not a copy. It returns null both when the list is
            // missing and when it has 500 or more entries: 499 groups come back, but 500 give
            // null, so callers must check for null.
            if (groupList != null && groupList.size() < 500) {
                return groupListData.getList();
            }
            return null;
        }

        throw new GKException("getRootGroupMembers errorcode:" + groupListData.getErrorCode());
    }

    /**
     * 在库中获取关联分组组件方法
     *
     * @param mount 库资料
     */
    public ArrayList<GroupData> getGroupsInLibrary(CompareMount mount) throws GKException {
        // A null mount throws here, unlike getMembersInLibrary, which returns an empty list for
        // it.
        if (mount == null) {
            throw new GKException("getGroupsInLibrary mount null");
        }

        DebugFlag.logInfo(TAG, "getGroupsInLibrary:" + mount.getMountId());

        ArrayList<GroupData> libraryGroupDatas = new ArrayList<>();

        // A library whose entId is 0 or less makes no request and yields an empty list.
        if (mount.getEntId() > 0) {
            // The lookup is keyed by the mount's org id, not its mount id.
            RelativeGroupListData relativeGroupListData = YKHttpEngine.getInstance().getGroupRelative(mount.getOrgId(), true);

            if (relativeGroupListData == null) {
                throw new GKException("getGroupsInLibrary RelativeGroupListData null");
            }

            if (relativeGroupListData.isOK()) {

                ArrayList<RelativeGroupData> relativeGroupDatas = relativeGroupListData.getList();
                if (relativeGroupDatas.size() > 0) {
                    GroupData groupData;

                    // Each related group is copied into a new GroupData with its entId, group id,
                    // name, count, role id and path.
                    for (RelativeGroupData relativeGroupData : relativeGroupDatas) {
                        groupData = new GroupData();
                        groupData.setEntId(relativeGroupData.getEntId());
                        groupData.setId(relativeGroupData.getGroupId());
                        groupData.setName(relativeGroupData.getName());
                        groupData.setCount(relativeGroupData.getCount());
                        groupData.setRoleId(relativeGroupData.getRoleId());
                        groupData.setPath(relativeGroupData.getPath());

                        libraryGroupDatas.add(groupData);
                    }
                }
            } else {
                throw new GKException("getGroupsInLibrary errorcode:" + relativeGroupListData.getErrorCode());
            }
        }
        return libraryGroupDatas;
    }

    public ArrayList<MemberData> getMembersInLibrary(CompareMount mount, final int state) throws GKException {
        ArrayList<MemberData> memberDatas = new ArrayList<>();

        // There is no entId check here, so any non-null mount makes the request.
        if(mount != null) {
            DebugFlag.logInfo(TAG, "getMembersInLibrary:" + mount.getMountId());
            RelativeMemberListData memberListData = YKHttpEngine.getInstance().getMemberRelative(mount.getOrgId(), state, true, true);

            if (memberListData == null) {
                throw new GKException("getMembersInLibrary memberListData null");
            }

            if (memberListData.isOK()) {
                ArrayList<RelativeMemberData> relativeMemberDatas = memberListData.getList();
                if (relativeMemberDatas.size() > 0) {
                    MemberData memberData;

                    // The related member's roleId becomes the library role id, and roleArr is
                    // copied as is. The name and email come from the member name and member email
                    // getters.
                    for (RelativeMemberData relativeMemberData : relativeMemberDatas) {
                        memberData = new MemberData();
                        memberData.setEntId(relativeMemberData.getEntId());
                        memberData.setMemberId(relativeMemberData.getMemberId());
                        memberData.setMemberLetter(relativeMemberData.getMemberLetter());
                        memberData.setMountId(relativeMemberData.getMountId());
                        memberData.setName(relativeMemberData.getMemberName());
                        memberData.setEmail(relativeMemberData.getMemberEmail());
                        memberData.setMemberType(relativeMemberData.getMemberType());
                        memberData.setState(relativeMemberData.getState());
                        memberData.setRoleArr(relativeMemberData.getRoleArr());
                        memberData.setLibraryRoleId(relativeMemberData.getRoleId());
                        memberData.setUserId(relativeMemberData.getUserId());
                        memberDatas.add(memberData);
                    }
                }
            } else {
                throw new GKException("getMembersInLibrary errorcode:" + memberListData.getErrorCode());
            }
        }
        return memberDatas;
    }

    /**
     * 获取常用联系人接口
     */
    public void getCommonMembers() throws GKException {
        // Returns nothing: on success the list is saved through
        // MemberDataManager.saveCommonContact, and callers read it from there.
        MemberListData memberListData = YKHttpEngine.getInstance().getCommonMembersList(true);

        if (memberListData == null) {
            throw new GKException("getCommonMembers commonContact null");
        }

        if (memberListData.isOK()) {
            MemberDataManager.getInstance().saveCommonContact(memberListData.getList());
        } else {
            throw new GKException("getCommonMembers errorcode:" + memberListData.getErrorCode());
        }
    }


}
