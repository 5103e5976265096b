/*
 * Applies server-side change events for enterprises, organizations, roles, members and devices to
 * the local mount and enterprise databases and to the cached account, then tells UI fragments to
 * redraw. Every event enters through dealDataDifferentialData, which parses the event's JSON
 * metadata and dispatches on its act string to one handler. A handler writes the database
 * directly, queues an org id in mRefreshDelayDatas for a per-library fetch, or sets boolean flags.
 * doRefresh turns those flags into fragment notifications and background reloads. Socket events
 * refresh at once, while a list handled by dealDataDifferentialListData defers expiry and renew
 * events per enterprise and refreshes once at the end.
 */
package com.velvovik.cloud.net;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.LibMemberActivity;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.fragmentitem.DialogFragment;
import com.velvovik.cloud.fragmentitem.EntContactFragment;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.fragmentitem.SettingFragment;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDifferentialHelper {

    private static final String LOG_TAG = "DataDifferentialHelper";

    /**
     * Set when the set of mounts may have changed; doRefresh answers it with a full initMounts
     * reload on a background thread and then clears it.
     */
    private boolean refreshMountData;

    /**
     * Like refreshMountData, but the full reload also runs initEnts before initMounts.
     */
    private boolean refreshEntData;

    /**
     * doRefresh turns this and the next three flags into one fragment notification each and resets
     * every flag it acts on.
     */
    private boolean needRefreshSetting;

    private boolean needRefreshContact;

    /**
     * Held back by doRefresh while a full reload is pending, because that reload notifies the
     * library fragment itself when it finishes.
     */
    private boolean needRefreshLibrary;

    private boolean needRefreshMessage;

    /**
     * True while a full reload runs, so doRefresh does not start a second one; set on the worker
     * thread and reset in onPostExecute on the main thread.
     */
    private boolean isRefreshMountOrEnt;

    /**
     * Org ids whose library info is fetched one at a time by doRefresh. Duplicates are kept, so
     * the same org can be fetched twice. The list also serves as the lock for both background
     * reloads.
     */
    private final ArrayList<RefreshData> mRefreshDelayDatas = new ArrayList<>();

    /**
     * Deferred expiry and renew events for a batch, keyed by enterprise id, holding only the event
     * with the latest dateline per enterprise.
     */
    private final SparseArray<ExpiredData> mExpiredOrRenewDelayDatas = new SparseArray<>();

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and once by the class loader.
     */
    private static class SingletonHolder {

        private static final DataDifferentialHelper INSTANCE = new DataDifferentialHelper();
    }

    /**
     * One queued per-org library fetch; only org ids above zero are queued.
     */
    private static class RefreshData {
        int orgId;

        RefreshData(int orgId){
            this.orgId = orgId;
        }
    }

    private DataDifferentialHelper() {

    }

    public static DataDifferentialHelper getInstance() {
        return DataDifferentialHelper.SingletonHolder.INSTANCE;
    }

    /**
     * Replays each deferred entry as an expired state: ent_expired sets it to true and ent_renew
     * to false. The three refresh flags are set only when at least one entry exists, so an empty
     * batch triggers no redraw from here.
     */
    private void dealDelayExpiredOrRenew(){
        synchronized (mExpiredOrRenewDelayDatas) {
            if(mExpiredOrRenewDelayDatas.size() > 0){
                for (int i=0;i<mExpiredOrRenewDelayDatas.size();i++) {
                    int entId = mExpiredOrRenewDelayDatas.keyAt(i);

                    // The key comes from keyAt on the same array, so this lookup always finds an
                    // entry.
                    String act = mExpiredOrRenewDelayDatas.get(entId).act;
                    switch (act){
                        case "ent_expired":
                            MountDataBaseManager.getInstance().updateEntExpiredState(entId, true);
                            break;
                        case "ent_renew":
                            MountDataBaseManager.getInstance().updateEntExpiredState(entId, false);
                            break;
                    }
                }

                needRefreshContact = true;
                needRefreshLibrary = true;
                needRefreshMessage = true;
            }
        }
    }

    /**
     * Removes all mounts and the record of the enterprise. Chat tables and dialogs are removed
     * only when needRefreshIM is false, as in quit_ent; a member-state quit passes true and keeps
     * them. The contact enterprise is then reset to the first remaining enterprise id, or 0 when
     * none remain; with ids [12, 30] left it becomes 12.
     */
    private void deleteEntRelativeData(int entId, boolean needRefreshIM) {
        MountDataBaseManager.getInstance().deleteAllMountByEntId(entId);

        MountDataBaseManager.getInstance().deleteEntData(entId);

        if (!needRefreshIM) {
            ChatDataBaseManager.getInstance().deleteEntDialogRelativeTables(entId);

            ChatDataBaseManager.getInstance().deleteDialogByEntId(entId);
        }

        ArrayList<Integer> ids = MountDataBaseManager.getInstance().getAllEntIds();
        if (!ids.isEmpty()) {
            YKConfig.saveContactEntId(GKApplication.getInstance(), ids.get(0));
        } else {
            YKConfig.saveContactEntId(GKApplication.getInstance(), 0);
        }
    }

    /**
     * Nothing happens when EntRoleData.create returns null; a missing ent_id is read as 0 by
     * optInt.
     */
    private void doActAddEntRole(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActAddEntRole:" + metaObject);

        EntRoleData entRoleData = EntRoleData.create(metaObject);
        if (entRoleData != null) {
            int entId = metaObject.optInt("ent_id");

            MountDataBaseManager.getInstance().changeEntRole(entRoleData, entId, MountDataBaseManager.EntRoleAct.ADD);
        }
    }

    private void doActDelEntRole(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActDelEntRole:" + metaObject);

        EntRoleData entRoleData = EntRoleData.create(metaObject);
        if (entRoleData != null) {
            int entId = metaObject.optInt("ent_id");

            MountDataBaseManager.getInstance().changeEntRole(entRoleData, entId, MountDataBaseManager.EntRoleAct.DEL);
        }
    }

    /**
     * Seeds the contact enterprise only when none is chosen yet (stored id 0), and always sets
     * refreshEntData so the next full reload fetches enterprises as well as mounts.
     */
    private void doActJoinEnt(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActJoinEnt:" + metaObject);

        if (YKConfig.getContactEntId(GKApplication.getInstance()) == 0) {
            EntData entData = EntData.create(metaObject);
            if (entData != null) {
                int entId = entData.getEntId();

                YKConfig.saveContactEntId(GKApplication.getInstance(), entId);
            }
        }

        refreshEntData = true;
    }

    private void doActJoinGroup(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActJoinGroup:" + metaObject);
        refreshMountData = true;
    }

    /**
     * Queues the parsed org id for a targeted fetch; a failed parse or an org id of 0 or less is
     * dropped.
     */
    private synchronized void doActJoinOrg(JSONObject metaObject) {
        synchronized (mRefreshDelayDatas) {
            DebugFlag.logInfo(LOG_TAG, "doActJoinOrg:" + metaObject);

            CompareMount mountData = CompareMount.create(metaObject);
            if (mountData != null) {
                int orgId = mountData.getOrgId();

                if (orgId > 0) {
                    mRefreshDelayDatas.add(new RefreshData(orgId));
                }
            }
        }
    }

    /**
     * A missing org_id is read as 0 by optInt and therefore ignored.
     */
    private void doActJoinOrgGroup(JSONObject metaObject) {
        synchronized (mRefreshDelayDatas) {
            DebugFlag.logInfo(LOG_TAG, "doActJoinOrgGroup:" + metaObject);

            int orgId = metaObject.optInt("org_id");

            if (orgId > 0) {
                mRefreshDelayDatas.add(new RefreshData(orgId));
            }
        }
    }

    /**
     * Stores the parsed enterprise and always marks the library for redraw; the contact view is
     * marked only when this is the enterprise it shows.
     */
    private void doActModifyEnt(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActJoinEnt:" + metaObject);

        EntData entData = EntData.create(metaObject);
        if (entData != null) {
            MountDataBaseManager.getInstance().updateEntData(entData);

            needRefreshLibrary = true;

            if (entData.getEntId() == YKConfig.getContactEntId(GKApplication.getInstance())) {
                needRefreshContact = true;
            }
        }
    }

    /**
     * Reacts only to the field names listed in update_fields; without that array nothing happens.
     * A state of 1 means join and 0 means quit, and a missing state reads as -1 and is ignored. A
     * change to group_ids or member_space schedules a full mount reload.
     */
    private void doActModifyEntMember(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActModifyEntMember:" + metaObject);

        JSONArray keys = metaObject.optJSONArray("update_fields");

        if (keys != null) {
            ArrayList<String> keyList = new ArrayList<>();

            for (int i = 0; i < keys.length(); i++) {
                keyList.add(keys.optString(i));
            }

            if (keyList.contains("state")) {
                int state = metaObject.optInt("state", -1);
                int entId = metaObject.optInt("ent_id");
                if (state == 1) {//join
                    if (YKConfig.getContactEntId(GKApplication.getInstance()) == 0) {
                        YKConfig.saveContactEntId(GKApplication.getInstance(), entId);
                    }

                    refreshEntData = true;
                } else if (state == 0) {//quit
                    // Passing true keeps the chat dialogs of the enterprise while its mounts and
                    // record are removed.
                    deleteEntRelativeData(entId, true);

                    needRefreshLibrary = true;
                    needRefreshContact = true;
                }
            }

            if (keyList.contains("group_ids")) {
                refreshMountData = true;
            }

            if (keyList.contains("member_space")) {
                refreshMountData = true;
            }

        }

    }

    /**
     * Updates the stored role and then schedules a full mount reload; an unparsable role leaves
     * both untouched.
     */
    private void doActModifyEntRole(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActModifyEntRole:" + metaObject);

        EntRoleData entRoleData = EntRoleData.create(metaObject);
        if (entRoleData != null) {
            int entId = metaObject.optInt("ent_id");

            MountDataBaseManager.getInstance().changeEntRole(entRoleData, entId, MountDataBaseManager.EntRoleAct.UPDATE);

            refreshMountData = true;
        }
    }

    /**
     * Writes the parsed mount through addMountData; the library and contact flags are set even
     * when parsing fails.
     */
    private void doActModifyOrg(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActModifyOrg:" + metaObject);

        CompareMount compareMount = CompareMount.create(metaObject);
        if (compareMount != null) {
            MountDataBaseManager.getInstance().addMountData(compareMount);
        }

        needRefreshLibrary = true;
        needRefreshContact = true;
    }

    private void doActModifyOrgGroupRole(JSONObject metaObject) {
        synchronized (mRefreshDelayDatas) {
            DebugFlag.logInfo(LOG_TAG, "doActModifyOrgGroupRole:" + metaObject);

            int orgId = metaObject.optInt("org_id");

            if (orgId > 0) {
                mRefreshDelayDatas.add(new RefreshData(orgId));
            }
        }
    }

    private void doActModifyOrgRole(JSONObject metaObject) {
        synchronized (mRefreshDelayDatas) {
            DebugFlag.logInfo(LOG_TAG, "doActModifyOrgRole:" + metaObject);

            CompareMount compareMount = CompareMount.create(metaObject);
            if (compareMount != null) {
                int orgId = compareMount.getOrgId();

                if (orgId > 0) {
                    mRefreshDelayDatas.add(new RefreshData(orgId));
                }
            }
        }
    }

    /**
     * A state of 0 removes the mounts of the org locally, and 1 queues the org for a fresh fetch.
     * optInt gives 0 when state is absent, so an event without state is handled as state 0 and
     * deletes; other values do nothing.
     */
    private void doActModifyOrgState(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActModifyOrgState:" + metaObject);

        int orgId = metaObject.optInt("org_id");

        int state = metaObject.optInt("state");

        if (state == 0) {
            MountDataBaseManager.getInstance().getMountByOrgId(orgId);

            MountDataBaseManager.getInstance().deleteMountDataByOrgId(orgId);

            needRefreshLibrary = true;
            needRefreshMessage = true;
        } else if (state == 1) {
            synchronized (mRefreshDelayDatas) {
                mRefreshDelayDatas.add(new RefreshData(orgId));

                needRefreshLibrary = true;
            }
        }
    }

    /**
     * Passing false also deletes the chat dialogs and tables of the enterprise; the flags are set
     * even if the enterprise data could not be parsed.
     */
    private void doActQuitEnt(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActQuitEnt:" + metaObject);

        EntData entData = EntData.create(metaObject);
        if (entData != null) {
            int entId = entData.getEntId();

            deleteEntRelativeData(entId, false);
        }

        needRefreshLibrary = true;
        needRefreshContact = true;
    }

    /**
     * Does no targeted delete; a full mount reload and a message redraw are scheduled instead.
     */
    private void doActQuitGroup(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActQuitGroup:" + metaObject);

        metaObject.optJSONArray("mount_ids");

        needRefreshMessage = true;

        refreshMountData = true;
    }

    /**
     * Deletes by org_id without the above-zero check used in doActQuitOrgGroup, so a missing
     * org_id deletes by 0.
     */
    private void doActQuitOrg(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActQuitOrg:" + metaObject);

        int orgId = metaObject.optInt("org_id");

        metaObject.optInt("mount_id");

        MountDataBaseManager.getInstance().deleteMountDataByOrgId(orgId);

        needRefreshLibrary = true;

        needRefreshMessage = true;
    }

    /**
     * Only positive org ids reach the delete and the redraw flags.
     */
    private void doActQuitOrgGroup(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doActQuitOrgGroup:" + metaObject);

        int orgId = metaObject.optInt("org_id");

        if (orgId > 0) {
            MountDataBaseManager.getInstance().getMountByOrgId(orgId);

            MountDataBaseManager.getInstance().deleteMountDataByOrgId(orgId);

            needRefreshLibrary = true;
            needRefreshMessage = true;
        }
    }

    /**
     * The api path chooses which fetch is rerun on a background thread; any other path is ignored.
     * Only socket events reach this method.
     */
    private void doApiMember(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doApiMember" + metaObject);

        String api = metaObject.optString("api");

        if (api.equals("/1/account/info")) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    YKHttpEngine.getInstance().getAccountInfo(GKApplication.getInstance());
                    return null;
                }
            }.execute();
        } else if (api.equals("/2/member/get_shortcuts")) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // A failure in initShortCuts is printed and skips the library notification
                        // below it.
                        YKHttpEngine.getInstance().initShortCuts();
                        LibraryFragment.notifyLibraryFragment(GKApplication.getInstance(),true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * The id of this device is the MD5 form of the device unique id. It is compared with the keys
     * of the enable and disable objects, and a match in either schedules a full mount reload; the
     * key values are not read.
     */
    private void doModifyEntDevice(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doModifyEntDevice:" + metaObject);
        if (metaObject != null) {
            String deviceId = Util.convert2MD532(Util.deviceUniqueId());
            JSONObject openObject = metaObject.optJSONObject("enable");
            ArrayList<String> openList = new ArrayList<>();
            if (openObject != null) {
                Iterator iterator = openObject.keys();
                while (iterator.hasNext()) {
                    openList.add((String) iterator.next());
                }
            }

            JSONObject deleteObject = metaObject.optJSONObject("disable");
            ArrayList<String> deleteList = new ArrayList<>();
            if (deleteObject != null) {
                Iterator iterator = deleteObject.keys();
                while (iterator.hasNext()) {
                    deleteList.add((String) iterator.next());
                }
            }

            if (openList.size() > 0 && openList.contains(deviceId)) {
                refreshMountData = true;
            }

            if (deleteList.size() > 0 && deleteList.contains(deviceId)) {
                refreshMountData = true;
            }
        }
    }

    /**
     * Immediate form used for socket events; a batch goes through preDealDelayModifyExpired
     * instead.
     */
    private void doModifyExpired(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doModifyExpired:" + metaObject);

        int entId = metaObject.optInt("ent_id");

        MountDataBaseManager.getInstance().updateEntExpiredState(entId, true);
    }

    /**
     * Overwrites the cached account name, email and member id, where missing keys become 0 or an
     * empty string, then stores the account offline. Nothing happens when no account info is
     * loaded yet.
     */
    private void doModifyMember(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doModifyMember:" + metaObject);

        int memberId = metaObject.optInt("member_id");
        String name = metaObject.optString("name");
        String email = metaObject.optString("email");

        AccountInfoData userInfoData = YKHttpEngine.getInstance().getAccountInfoData();
        if (userInfoData != null) {
            userInfoData.setEmail(email);
            userInfoData.setMemberId(memberId);
            userInfoData.setMemberName(name);

            YKUtilOffline.setUserInfoData(userInfoData);

            needRefreshSetting = true;
        }
    }

    /**
     * Sets no refresh flag, so the change reaches the screen only when another event in the same
     * round sets one.
     */
    private void doModifyMemberEnt(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doModifyMemberEnt:" + metaObject);

        EntData entData = EntData.create(metaObject);

        MountDataBaseManager.getInstance().updateEntData(entData);
    }

    /**
     * Immediate form used for socket events; a batch goes through preDealDelayModifyRenew instead.
     */
    private void doModifyRenew(JSONObject metaObject) {
        DebugFlag.logInfo(LOG_TAG, "doModifyRenew" + metaObject);

        int entId = metaObject.optInt("ent_id");

        MountDataBaseManager.getInstance().updateEntExpiredState(entId, false);

    }

    /**
     * Runs in three stages: simple fragment notifications, then a full ent and mount reload when
     * requested, then targeted fetches for queued org ids. Each background stage calls doRefresh
     * again from onPostExecute, so flags set while it ran are still handled.
     */
    private void doRefresh() {
        if (needRefreshMessage) {
            DialogFragment.notifyMessageFragment(GKApplication.getInstance());
            needRefreshMessage = false;
        }

        if (needRefreshContact) {
            EntContactFragment.notifyEntContactFragment(GKApplication.getInstance());
            needRefreshContact = false;
        }

        if (needRefreshSetting) {
            SettingFragment.notifySettingFragment(GKApplication.getInstance());
            needRefreshSetting = false;
        }

        if (needRefreshLibrary && !refreshEntData && !refreshMountData) {
            LibraryFragment.notifyLibraryFragment(GKApplication.getInstance(),true);
            needRefreshLibrary = false;
        }

        // When a reload is already running, the flags stay set and the running task's
        // onPostExecute calls doRefresh again to start the next one.
        if ((refreshEntData || refreshMountData) && !isRefreshMountOrEnt) {
            synchronized (mRefreshDelayDatas) {
                // Queued org fetches are dropped because initMounts reloads every mount anyway.
                mRefreshDelayDatas.clear();
            }

            final boolean reloadEnts = refreshEntData;

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    synchronized (mRefreshDelayDatas) {
                        isRefreshMountOrEnt = true;

                        try {

                            if (reloadEnts) {
                                YKHttpEngine.getInstance().initEnts();
                            }

                            // Mounts are always reloaded, enterprises only when requested. A
                            // GKException is logged and swallowed, so onPostExecute still sends
                            // its notifications.
                            YKHttpEngine.getInstance().initMounts();

                        } catch (GKException e) {
                            DebugFlag.logException(LOG_TAG, e.getErrorDescription());
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    isRefreshMountOrEnt = false;

                    if (reloadEnts) {
                        EntContactFragment.notifyEntContactFragment(GKApplication.getInstance());
                        DialogFragment.notifyMessageFragment(GKApplication.getInstance());
                    }

                    LibraryFragment.notifyLibraryFragment(GKApplication.getInstance(),true);

                    // A join that came in while this reload ran is loaded now.
                    if (refreshEntData || refreshMountData) {
                        doRefresh();
                    }
                }
            }.execute();

            // Both flags are cleared as soon as the task is launched. The task works from a copy
            // of refreshEntData, so a flag set while it runs is kept for a later doRefresh.
            refreshEntData = false;
            refreshMountData = false;
        }

        // Queued ids remain here only when no full reload was started in this call, since starting
        // one cleared the list.
        if (mRefreshDelayDatas.size() > 0) {
            new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... voids) {
                    synchronized (mRefreshDelayDatas) {
                        for (RefreshData item : mRefreshDelayDatas) {
                            // Each successful result is stored with the EDITOR member type, after
                            // which the file list and the member screen of that mount are
                            // notified.
                            CompareMount mountData = YKHttpEngine.getInstance().getLibInfo(0, item.orgId);
                            if (mountData != null && mountData.isOK()) {
                                mountData.setType(CompareMount.MemberType.EDITOR.ordinal());

                                MountDataBaseManager.getInstance().addMountData(mountData);

                                FileListActivity.notifyLibraryFileList(GKApplication.getInstance(), mountData.getMountId());

                                LibMemberActivity.notifyRefreshLibMemberOrGroup(mountData.getMountId(), GKApplication.getInstance());
                            }

                            try {
                                // Pauses 100 ms between fetches while holding the lock; five
                                // queued orgs hold it for at least 500 ms.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Cleared under the same lock the loop held, so ids that handlers try to
                        // add during the loop wait and then stay queued for the next doRefresh.
                        mRefreshDelayDatas.clear();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);

                    // The recursive doRefresh notifies library and contacts and fetches any ids
                    // that were queued meanwhile.
                    needRefreshLibrary = true;
                    needRefreshContact = true;

                    doRefresh();

                }
            }.execute();
        }
    }

    /**
     * Keeps only the newest event per enterprise. With expired at dateline 100 and renew at 90 the
     * entry stays ent_expired; an equal dateline keeps the entry that was stored first.
     */
    private void preDealDelayModifyExpired(JSONObject metaObject, long dateline) {
        DebugFlag.logInfo(LOG_TAG, "preDealDelayModifyExpired:" + metaObject);

        int entId = metaObject.optInt("ent_id");

        ExpiredData expiredData = mExpiredOrRenewDelayDatas.get(entId);
        if (expiredData == null || dateline > expiredData.dateline) {
            mExpiredOrRenewDelayDatas.put(entId, new ExpiredData(dateline, "ent_expired"));
        }
    }

    /**
     * Counterpart of preDealDelayModifyExpired; both share one entry per enterprise, so the later
     * of an expiry and a renew wins.
     */
    private void preDealDelayModifyRenew(JSONObject metaObject, long dateline) {
        DebugFlag.logInfo(LOG_TAG, "preDealDelayModifyRenew" + metaObject);

        int entId = metaObject.optInt("ent_id");

        ExpiredData expiredData = mExpiredOrRenewDelayDatas.get(entId);
        if (expiredData == null || dateline > expiredData.dateline) {
            mExpiredOrRenewDelayDatas.put(entId, new ExpiredData(dateline, "ent_renew"));
        }
    }

    /**
     * Synchronized on the instance so events are applied one at a time. Metadata that is not valid
     * JSON is logged and the event is dropped. isSocket chooses between immediate and deferred
     * expiry handling and lets api_member run only for socket events; unknown acts are ignored.
     */
    public synchronized void dealDataDifferentialData(DialogMessageData data, boolean isSocket) {
        DebugFlag.logInfo(LOG_TAG, "dealDataDifferentialData:isSocket:" + isSocket);

        JSONObject metaObject = null;

        try {
            metaObject = new JSONObject(data.getMetaDataString());
        } catch (JSONException e) {
            DebugFlag.logException(LOG_TAG, "json parse exception:");
        }

        if (metaObject == null) {
            return;
        }

        switch (data.getAct()) {
            case "ent_expired":
                if (isSocket) {
                    doModifyExpired(metaObject);
                } else {
                    preDealDelayModifyExpired(metaObject, data.getDateline());
                }

                break;
            case "ent_renew":
                if (isSocket) {
                    doModifyRenew(metaObject);
                } else {
                    preDealDelayModifyRenew(metaObject, data.getDateline());
                }

                break;
            case "modify_ent_device":
                doModifyEntDevice(metaObject);
                break;
            case "modify_member_ent":
                doModifyMemberEnt(metaObject);
                break;
            case "modify_ent_member":
                doActModifyEntMember(metaObject);
                break;
            case "add_ent_role":
                doActAddEntRole(metaObject);
                break;
            case "join_org":
                doActJoinOrg(metaObject);
                break;
            case "del_ent_role":
                doActDelEntRole(metaObject);
                break;
            case "join_org_group":
                doActJoinOrgGroup(metaObject);
                break;
            case "modify_ent":
                doActModifyEnt(metaObject);
                break;
            case "join_group":
                doActJoinGroup(metaObject);
                break;
            case "quit_group":
                doActQuitGroup(metaObject);
                break;
            case "modify_org_role":
                doActModifyOrgRole(metaObject);
                break;
            case "quit_org_group":
                doActQuitOrgGroup(metaObject);
                break;
            case "quit_org":
                doActQuitOrg(metaObject);
                break;
            case "modify_org":
                doActModifyOrg(metaObject);
                break;
            case "api_member":
                if (isSocket) {
                    doApiMember(metaObject);
                }
                break;
            case "modify_ent_role":
                doActModifyEntRole(metaObject);
                break;
            case "modify_member":
                doModifyMember(metaObject);
                break;
            case "quit_ent":
                doActQuitEnt(metaObject);
                break;
            case "join_ent":
                doActJoinEnt(metaObject);
                break;
            case "modify_org_state":
                doActModifyOrgState(metaObject);
                break;
            case "modify_org_group_role":
                doActModifyOrgGroupRole(metaObject);
                break;
            default:

                break;
        }

        // A batch skips this per-event refresh and refreshes once at its end.
        if (isSocket) {
            doRefresh();
        }
    }

    /**
     * Order matters: all events are applied first, then the deferred expiry states, then one
     * refresh covers the whole batch.
     */
    public void dealDataDifferentialListData(ArrayList<DialogMessageData> dataList) {
        for (DialogMessageData data : dataList) {
            dealDataDifferentialData(data, false);
        }

        dealDelayExpiredOrRenew();

        doRefresh();

    }

    /**
     * One deferred expiry or renew event; act holds ent_expired or ent_renew, and dateline decides
     * which event per enterprise is kept.
     */
    private static class ExpiredData{
        long dateline;
        String act;

        public ExpiredData(long dateline, String act){
            this.dateline = dateline;
            this.act = act;
        }
    }
}
