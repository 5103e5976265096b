/*
 * Shows and edits the settings of one mounted library: its name, logo, storage usage, member and
 * group counts, the user's role, whether it is pinned to the top, and the quit or delete action.
 * onCreate binds the views, then after a short delay initData reads the mount from
 * MountDataBaseManager into the shared compareMount, fills the screen and asks the server for
 * fresh data; each successful reply reloads compareMount and redraws. Clicks either open child
 * screens, whose results return through onActivityResult, or start server calls whose replies
 * arrive in onReceivedData. A registered broadcast triggers a reload, and finish notifies the
 * library list when needRefresh is set.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntRoleData;
import com.velvovik.cloud.data.EntRoleListData;
import com.velvovik.cloud.data.LibLogoData;
import com.velvovik.cloud.data.LibLogoListData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.QuitLibData;
import com.velvovik.cloud.data.ShortCutsData;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.UIConstant;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.ImageLoadAble;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Serves as the click listener for every settings row and as the DataListener passed to the pin,
 * unpin, quit and delete requests, so all of those replies meet in onReceivedData.
 */
public class LibSettingActivity extends BaseActionBarActivity implements View.OnClickListener,
        HttpEngine.DataListener {
    private TextView libName;
    private TextView usageDescription;
    /**
     * Request codes for the name and logo editors; onActivityResult switches on them, and any
     * other code is ignored there.
     */
    public static final int REQEUSTCODE_LIB_CHANGE_ORG_NAME = 0;
    public static final int REQEUSTCODE_LIB_CHANGE_CLOUD_LOGO = 2;
    private LinearLayout mLibIconBtn;
    private LinearLayout mLibNameBtn;
    private RelativeLayout quitBtn;
    private RelativeLayout mLibTopBtn;
    private TextView mTopBtnName;
    private String mCloudName;
    /**
     * Organisation id sent to the name and logo editors and used to remove the local mount data
     * after a successful quit or delete.
     */
    private int mOrgId;
    /**
     * Read from the "mount_id" extra in initData; it is the key for every database lookup and
     * library request made here.
     */
    private int mMountId;
    /**
     * Chooses whether the top row unpins or pins, and whether a successful quit or delete also
     * removes the shortcut.
     */
    private boolean isTop;
    private String mCloudLogoUrl;
    /**
     * Parallel to logoValues, with entry i of each taken from the same LibLogoData; the index
     * returned by the logo editor points into this list.
     */
    private ArrayList<String> logoUrls;
    private ArrayList<String> logoValues;
    private ImageView libAvatar;
    private ImageView libNameArrow;
    private ImageView libIconArrow;
    private LinearLayout mLibSpaceBtn;

    private LinearLayout mLibMemberBtn;
    /**
     * Stays false when the mount has no property data, which keeps the name and logo rows
     * disabled.
     */
    private boolean isEntOrg;
    private TextView mTv_MemberAndGroup;
    private BroadcastReceiver mNetReceiver;
    private TextView mTv_Owner;
    private LinearLayout mLibOwner_ll;
    private PropertyData mLibPermission;
    private TextView mTv_Exit;
    /**
     * Chooses between delete and quit for both the confirmation text and the request that is sent.
     */
    private boolean isOwner;
    /**
     * The stored tasks are kept only so that onDestroy can cancel them.
     */
    private AsyncTask mQuitTask;
    private AsyncTask mAddShortTask;
    private AsyncTask mDelShortTask;
    private AsyncTask mLibInfoTask;
    private AsyncTask mRoleDataTask;
    private TextView mLibRole;
    /**
     * A single instance that getMount refills in place; every init method reads it, so it must be
     * loaded before any of them runs.
     */
    private CompareMount compareMount;
    /**
     * Starts true; finish checks it before notifying the library list.
     */
    private boolean needRefresh = true;
    private LinearLayout mLibRoleBtn;

    /**
     * Requests library info with its own inline listener, not the activity, so the reply never
     * reaches onReceivedData. On success the mount is stored in the database first, because
     * refreshView reloads compareMount from there rather than from the response; initCreator then
     * reapplies the owner and exit rules.
     */
    private void getLibInfo() {
        setProgressVisible(true);
        mLibInfoTask = YKHttpEngine.getInstance().getLibInfo(mMountId, 0, new HttpEngine.DataListener() {
            @Override
            public void onReceivedData(int requestType, Object response, int upDownloadId) {
                setProgressVisible(false);
                // An upDownloadId of 1 is treated as no network, and the method returns before the
                // response is read.
                if (upDownloadId == 1) {
                    UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                    return;
                }

                switch (requestType) {
                    case YKHttpEngine.API_ID_GET_LIB_INFO:
                        if (response != null) {
                            CompareMount mount = (CompareMount) response;
                            if (mount.isOK()) {
                                MountDataBaseManager.getInstance().addMountData(mount);
                                refreshView();
                                initCreator();
                                needRefresh = true;
                            } else {
                                UtilDialog.showNormalToast(mount.getErrorMsg());
                            }
                        } else {
                            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Decides the exit row's label and visibility and sets isOwner. Personal libraries (entId 0)
     * look up the role for the mount type in the cached role list, and only a role whose property
     * allows org deletion turns the row into a visible delete action. Enterprise libraries compare
     * the owner member id with the current member id: the owner deletes and everyone else quits.
     */
    private void initCreator() {
        if (compareMount.getEntId() == 0) {//个人组织
            // With no cached role list nothing changes and the row keeps the hidden state set in
            // initView until the role task runs this method again.
            EntRoleListData roleListData=YKUtilOffline.getCacheEntRoleDataList();
            if(roleListData!=null&&roleListData.getList()!=null){
                EntRoleData entRoleData = roleListData.generateRoleMap().get(compareMount.getType());
                if(entRoleData!=null){
                    if (entRoleData.getPropertyData().isOrgDelete()) {
                        mTv_Exit.setText(R.string.delete_lib);
                        isOwner = true;
                    }
                    if (entRoleData.getPropertyData().isOrgDelete()) {
                        quitBtn.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else{//企业组织
            int ownerId = compareMount.getOwnerMemberId();
            // An owner id of zero or less means no owner is known, so the owner row is hidden and
            // the user counts as a non-owner.
            if (ownerId > 0) {
                int memberId = YKHttpEngine.getInstance().getMemberId();
                if (ownerId == memberId) {
                    isOwner = true;
                    mLibOwner_ll.setVisibility(View.VISIBLE);
                } else {
                    isOwner = false;
                    mLibOwner_ll.setVisibility(View.GONE);
                }
                // The owner row is visible only when the owner is the current member, so showing
                // the current member's name matches the owner.
                mTv_Owner.setText(YKHttpEngine.getInstance().getMemberName());
            } else {
                mLibOwner_ll.setVisibility(View.GONE);
                isOwner = false;
            }
            if (isOwner) {
                mTv_Exit.setText(R.string.delete_lib);
            } else {
                mTv_Exit.setText(R.string.quit_lib);
            }
            // For enterprise libraries the owner deletes and any other member quits.
            quitBtn.setVisibility(View.VISIBLE);
        }
        // The listener is attached in every case, but the row can only be tapped while it is
        // visible.
        quitBtn.setOnClickListener(this);
    }

    /**
     * Runs only after initView, because it writes into the bound views. It fills the screen from
     * local data first and then refreshes from the server.
     */
    private void initData() {
        Intent intent = getIntent();
        mMountId = intent.getIntExtra("mount_id", 0);
        // The pinned state comes from the local database, not the server.
        isTop = MountDataBaseManager.getInstance().isTopMount(mMountId);
        compareMount = new CompareMount();
        // getMount writes into the object passed to it, which is why compareMount is created just
        // before the call.
        MountDataBaseManager.getInstance().getMount(mMountId, compareMount);
        mOrgId = compareMount.getOrgId();
        mLibPermission = compareMount.getPropertyData();
        mCloudName = compareMount.getOrgName();
        if (mLibPermission != null) {
            isEntOrg = mLibPermission.isEntOrg();
        }

        logoUrls = new ArrayList<String>();
        logoValues = new ArrayList<String>();
        // A non-empty cached logo list is copied at once. Otherwise a background task asks the
        // server to fill the cache and copies it afterwards, so the logo editor receives empty
        // lists if it is opened before that finishes.
        LibLogoListData logoList = YKUtilOffline.getCacheLibLogo();
        if (logoList != null && !logoList.getList().isEmpty()) {
            for (LibLogoData logoData : logoList.getList()) {
                logoUrls.add(logoData.getUrl());
                logoValues.add(logoData.getValue());
            }
        } else {
            new AsyncTask<Void, Void, Void>() {
                private boolean failed;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        YKHttpEngine.getInstance().initLibLogList();
                    } catch (GKException e) {
                        e.printStackTrace();
                        failed = true;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (failed) {
                        UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                    }
                    LibLogoListData fetched = YKUtilOffline.getCacheLibLogo();
                    for (LibLogoData logoData : fetched != null ? fetched.getList() : new ArrayList<LibLogoData>()) {
                        logoUrls.add(logoData.getUrl());
                        logoValues.add(logoData.getValue());
                    }
                }
            }.execute();
        }

        if (isTop) {
            mTopBtnName.setText(R.string.lib_setting_to_top_cancel);
        } else {
            mTopBtnName.setText(R.string.lib_setting_to_top);
        }

        mCloudLogoUrl = compareMount.getOrgLogUrl();
        ImageLoader.getInstance().loadImageWithUrl(this, ImageLoadAble.ImageType.LIBRARY, mCloudLogoUrl, libAvatar);

        initName();
        initUsage();
        initMemberGroupCount();
        initRole();
        // Only enterprise libraries allow editing the name and logo, and the arrows are hidden to
        // match the disabled rows.
        mLibIconBtn.setEnabled(isEntOrg);
        mLibNameBtn.setEnabled(isEntOrg);
        libIconArrow.setVisibility(isEntOrg ? View.VISIBLE : View.GONE);
        libNameArrow.setVisibility(isEntOrg ? View.VISIBLE : View.GONE);

        // The space row is disabled and onClick has no case for its id, so it is display only.
        mLibSpaceBtn.setEnabled(false);

        mLibIconBtn.setOnClickListener(this);
        mLibNameBtn.setOnClickListener(this);
        mLibTopBtn.setOnClickListener(this);
        mLibMemberBtn.setOnClickListener(this);
        mLibSpaceBtn.setOnClickListener(this);
        mLibRoleBtn.setOnClickListener(this);
        // Run first from local data so the exit row is correct before any network reply arrives.
        initCreator();
        // A personal library needs the cached role list for initCreator and initRole. When that
        // list is missing, one background task fetches the library info and then the role list in
        // order; otherwise only getLibInfo is called.
        if (compareMount.getEntId() == 0 && YKUtilOffline.getCacheEntRoleDataList() == null) {
            setProgressVisible(true);
            mRoleDataTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    // This blocking variant runs off the main thread. A failed result is simply
                    // not stored, and only the role result decides the toast in onPostExecute.
                    CompareMount mount = YKHttpEngine.getInstance().getLibInfo(mMountId, 0);
                    if (mount != null && mount.isOK()) {
                        MountDataBaseManager.getInstance().addMountData(mount);
                    }
                    return YKHttpEngine.getInstance().getRolesData(0);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    setProgressVisible(false);
                    if (o != null) {
                        EntRoleListData entRole = (EntRoleListData) o;
                        if (entRole.isOK()) {
                            refreshView();
                            initCreator();
                            needRefresh = true;
                        } else {
                            UtilDialog.showNormalToast(entRole.getErrorMsg());
                        }
                    } else {
                        UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                    }
                }
            }.execute();
        } else {
            getLibInfo();
        }

    }

    /**
     * Personal libraries show the member count alone, while enterprise libraries append the group
     * count after a full-width comma; for example, 5 members and 2 groups give the member text,
     * "，", then the group text.
     */
    private void initMemberGroupCount() {
        int count_member = compareMount.getMemberCount();
        int count_group = compareMount.getGroupCount();
        String memberAndGroupCount = "";
        if (compareMount.getEntId() == 0) {
            memberAndGroupCount = String.format(getResources().getString(R.string.library_child_member_count), count_member);
        } else {
            memberAndGroupCount = String.format(getString(R.string.library_child_member_count), count_member) + "，" + String.format(getString(R.string.library_child_group_count), count_group);
        }
        mTv_MemberAndGroup.setText(memberAndGroupCount);
    }

    private void initName() {
        setTitle(mCloudName);
        libName.setText(mCloudName);
    }

    /**
     * For an enterprise library the role is the first non-zero id in getRoleArr mapped to a name;
     * for example, [0, 3] shows the name for 3. An empty or all-zero list leaves the text blank. A
     * personal library maps the mount type through the cached role list, and the text is blank
     * when that cache is missing.
     */
    private void initRole() {
        String role = "";
        if (compareMount.getEntId() != 0) {
            SparseArray<String> roles = MountDataBaseManager.getInstance().getRoleNamesFromEntWithOwner(compareMount.getEntId(), this);
            ArrayList<Integer> arr = compareMount.getRoleArr();
            if (arr.size() > 0) {
                for (int r : arr) {
                    if (r == 0) continue;
                    role = roles.get(r);
                    break;
                }
            }
        } else {
            int type = compareMount.getType();
            EntRoleListData roleListData=YKUtilOffline.getCacheEntRoleDataList();
            if(roleListData!=null&&roleListData.getList()!=null){
                if (roleListData.generateRoleMapName().get(type) != null) {
                    role = roleListData.generateRoleMapName().get(type);
                }
            }


        }
        mLibRole.setText(role);
    }

    private void initUsage() {
        String usage = "";
        // A total of -1 marks unlimited space. Other values are shown as used and total, each
        // passed through Util.formatFileSize.
        if (compareMount.getTotal() == -1) {
            usage = getString(R.string.no_limited);
        } else {
            usage = String.format(getString(R.string.format_org_usage),
                    Util.formatFileSize(this, compareMount.getUse()), Util.formatFileSize(this,
                            compareMount.getTotal()));
        }

        usageDescription.setText(usage);
    }

    /**
     * Binds every view this class uses; initData and the init methods assume these fields are set.
     */
    private void initView() {
        libAvatar = (ImageView) findViewById(R.id.iv_lib_setting_pic);
        libName = ((TextView) findViewById(R.id.tv_lib_setting_name));
        usageDescription = ((TextView) findViewById(R.id.tv_lib_setting_space));
        mLibIconBtn = ((LinearLayout) findViewById(R.id.ll_lib_setting_pic));
        mLibNameBtn = ((LinearLayout) findViewById(R.id.ll_lib_setting_name));
        quitBtn = ((RelativeLayout) findViewById(R.id.rl_lib_setting_exit));
        mLibTopBtn = (RelativeLayout) findViewById(R.id.rl_lib_setting_top);
        mTopBtnName = (TextView) findViewById(R.id.tv_lib_setting_top);
        mLibRole = (TextView) findViewById(R.id.tv_lib_setting_role);
        mLibMemberBtn = (LinearLayout) findViewById(R.id.ll_lib_setting_member);
        mLibSpaceBtn = (LinearLayout) findViewById(R.id.ll_lib_setting_space);
        mLibRoleBtn = (LinearLayout) findViewById(R.id.lib_setting_role_ll);
        mTv_MemberAndGroup = (TextView) findViewById(R.id.tv_lib_setting_member);
        mTv_Owner = (TextView) findViewById(R.id.tv_lib_setting_owner);
        mLibOwner_ll = (LinearLayout) findViewById(R.id.ll_lib_setting_owner);
        mTv_Exit = (TextView) findViewById(R.id.tv_lib_setting_exit);
        libIconArrow = (ImageView) findViewById(R.id.iv_lib_setting_pic_arrow);
        libNameArrow = (ImageView) findViewById(R.id.iv_lib_setting_name_arrow);

        // Kept hidden until initCreator has decided whether this user may quit or delete.
        quitBtn.setVisibility(View.GONE);
    }

    //更新界面
    private void refreshView() {
        MountDataBaseManager.getInstance().getMount(mMountId, compareMount);
        mOrgId = compareMount.getOrgId();
        mCloudName = compareMount.getOrgName();
        initName();
        initUsage();
        initMemberGroupCount();
        initRole();
    }

    /**
     * Every broadcast with the refresh-settings action makes the screen fetch library info again.
     * Passing a permission to registerReceiver means only senders holding that permission are
     * delivered here.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UIConstant.ACTION_REFRESH_LIBRARY_SETTING);
        mNetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(UIConstant.ACTION_REFRESH_LIBRARY_SETTING)) {
                    getLibInfo();
                }
            }
        };

        this.registerReceiver(mNetReceiver, filter, "broadcast.permission.yunku3", null);
    }

    /**
     * The null check and the reset make a second call harmless; onDestroy calls this to pair with
     * the registration made in onCreate.
     */
    private void unregisterScreenReceiver() {
        if (mNetReceiver != null) {
            this.unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }
    }

    /**
     * The parent finish runs first, then the library list is notified so it redraws after any
     * change made here.
     */
    @Override
    public void finish() {
        super.finish();
        if (needRefresh) LibraryFragment.notifyLibraryFragment(this, true);
    }

    /**
     * After the name editor returns OK, the new name is shown and sent back as the "name" extra.
     * After the logo editor returns OK, the index in "lib_logo_URL" selects the URL from logoUrls,
     * and an index past the end is ignored. Only these two paths reach setResult; cancelled
     * results and unknown codes return early and leave any earlier result unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent returnIntent = new Intent();

        switch (requestCode) {
            case REQEUSTCODE_LIB_CHANGE_ORG_NAME:
                if (resultCode != Activity.RESULT_OK) return;
                mCloudName = data.getStringExtra("name");

                libName.setText(mCloudName);
                setTitle(mCloudName);
                returnIntent.putExtra("name", mCloudName);
                break;
            case REQEUSTCODE_LIB_CHANGE_CLOUD_LOGO:
                if (resultCode != Activity.RESULT_OK) return;
                int index = data.getIntExtra("lib_logo_URL", -1);
                if (index >= logoUrls.size()) return;

                mCloudLogoUrl = logoUrls.get(index);
                ImageLoader.getInstance().loadImageWithUrl(this, ImageLoadAble.ImageType.LIBRARY, mCloudLogoUrl, libAvatar);
                break;
            default:
                return;
        }

        setResult(Activity.RESULT_OK, returnIntent);
    }

    /**
     * Each row either starts a child screen, passing the mount or org id it needs, or starts a
     * server call whose reply comes to onReceivedData.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_lib_setting_name:
                intent = new Intent(this, LibNameModifyActivity.class);
                intent.putExtra("name", mCloudName);
                intent.putExtra("org_id", mOrgId);
                startActivityForResult(intent, REQEUSTCODE_LIB_CHANGE_ORG_NAME);
                break;
            case R.id.ll_lib_setting_pic:
                intent = new Intent(this, LibIconActivity.class);
                intent.putExtra("lib_logos", logoUrls);
                intent.putExtra("lib_logo_values", logoValues);
                intent.putExtra("org_id", mOrgId);

                startActivityForResult(intent, REQEUSTCODE_LIB_CHANGE_CLOUD_LOGO);
                break;

            // The request follows the current pinned state. The loading dialog is shown only when
            // a task was actually returned, and it is given that task.
            case R.id.rl_lib_setting_top:
                if (isTop) {
                    mDelShortTask = YKHttpEngine.getInstance().delShortCuts(this, mMountId, 2);
                    if (mDelShortTask != null) UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mDelShortTask);
                } else {
                    mAddShortTask = YKHttpEngine.getInstance().addShortCuts(this, mMountId, 2);
                    if (mAddShortTask != null) UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mAddShortTask);
                }


                break;
            case R.id.rl_lib_setting_exit:
                // isOwner is read when the dialog is built and again on confirmation, which
                // decides whether the delete or the quit request is sent.
                int tip = isOwner ? R.string.tip_sure_to_delete_cloud_lib : R.string.tip_sure_to_quit_cloud_lib;
                String strTip = getString(tip);
                DialogHelper.build(this).setTitle(getString(R.string.tip))
                        .setMessage(strTip)
                        .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                            @Override
                            public void onClick(DialogInterface mDialog) {
                                // The org id is taken from compareMount as it stands at
                                // confirmation time.
                                mQuitTask = isOwner ? YKHttpEngine.getInstance().deleteLib(LibSettingActivity.this, compareMount.getOrgId()) : YKHttpEngine.getInstance().quitLib(LibSettingActivity.this, compareMount.getOrgId());
                                if (mQuitTask != null) UtilDialog.showDialogLoading(LibSettingActivity.this, getString(R.string.dialog_loading), mQuitTask);
                            }
                        }).setOnNegativeListener(null).create().show();
                break;
            case R.id.ll_lib_setting_member:
                intent = new Intent(this, LibMemberActivity.class);
                intent.putExtra("mount_id", mMountId);
                startActivity(intent);

                break;
            case R.id.lib_setting_role_ll:
                intent = new Intent(this, LibMyRolePermissionsActivity.class);
                intent.putExtra("mount_id", mMountId);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * enableSpecialActionBar is called before the parent onCreate, and the layout and views are
     * set up before data loading begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSpecialActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_detail_layout);
        initView();

        // Posting initData 50 ms later on the main thread's handler lets onCreate return first;
        // the data is then filled in on the same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 50);

        registerScreenReceiver();
    }

    /**
     * Cancels each stored request, with interruption allowed, and unregisters the receiver so that
     * no broadcast reaches a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQuitTask != null) mQuitTask.cancel(true);
        if (mAddShortTask != null) mAddShortTask.cancel(true);
        if (mDelShortTask != null) mDelShortTask.cancel(true);
        if (mLibInfoTask != null) mLibInfoTask.cancel(true);
        if (mRoleDataTask != null) mRoleDataTask.cancel(true);

        unregisterScreenReceiver();
    }

    /**
     * Handles the replies to pin, unpin, quit and delete. A handled type with a non-null response
     * returns after its own toast or navigation. A null response falls through to the
     * connection-failed toast. Unknown types return silently. The no-network toast does not stop
     * processing.
     */
    @Override
    public void onReceivedData(int requestCode, Object response, int upDownloadId) {
        UtilDialog.dismissLoadingDialog(this);
        if (upDownloadId == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
        }
        switch (requestCode) {
            case YKHttpEngine.API_ID_QUIT_LIB:
            case YKHttpEngine.API_ID_DELETE_LIB:
                UtilDialog.dismissLoadingDialog(this);
                if (response != null) {
                    QuitLibData quitData = (QuitLibData) response;

                    if (quitData.isOK()) {
                        // The shortcut is removed before the mount data is deleted, because its
                        // mount id is looked up through the org id in the reply.
                        if (isTop) {
                            ShortCutsData shortCutsData = new ShortCutsData();
                            shortCutsData.setValue(MountDataBaseManager.getInstance().getMountByOrgId(quitData.getOrgId()).getMountId());
                            MountDataBaseManager.getInstance().deleteShortCuts(shortCutsData);
                        }
                        MountDataBaseManager.getInstance().deleteMountDataByOrgId(mOrgId);
                        LibraryFragment.notifyLibraryFragment(this, true);
                        // CLEAR_TOP brings the main screen forward and closes any activities
                        // stacked above it.
                        Intent intent = new Intent(this, MainViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        UtilDialog.showNormalToast(quitData.getErrorMsg());
                    }

                    return;
                }

                break;
            case YKHttpEngine.API_ID_ADD_SHORT_CUTS:
                if (response != null) {
                    ShortCutsData data = (ShortCutsData) response;
                    if (data.isOK()) {
                        // The shortcut is stored locally and the list is notified, then finish
                        // closes the screen, which may notify the list again.
                        MountDataBaseManager.getInstance().addShortCuts(data);
                        LibraryFragment.notifyLibraryFragment(this, true);
                        UtilDialog.showNormalToast(R.string.lib_setting_to_top_toast);
                        finish();
                    } else {
                        UtilDialog.showNormalToast(data.getErrorMsg());
                    }
                    return;
                }
                break;
            case YKHttpEngine.API_ID_DEL_SHORT_CUTS:
                if (response != null) {
                    ShortCutsData data = (ShortCutsData) response;
                    if (data.isOK()) {
                        MountDataBaseManager.getInstance().deleteShortCuts(data);
                        LibraryFragment.notifyLibraryFragment(this, true);
                        UtilDialog.showNormalToast(R.string.lib_setting_to_top_cancel_toast);
                        finish();
                    } else {
                        UtilDialog.showNormalToast(data.getErrorMsg());
                    }
                    return;
                }
                break;
            default:
                return;
        }

        // Reached only when a handled request type produced a null response.
        UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
    }

    /**
     * Adds nothing beyond the parent's resume handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
