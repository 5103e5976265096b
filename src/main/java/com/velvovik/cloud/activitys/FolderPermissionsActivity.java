/*
 * Lets the user view and change which folder permissions one member or one group holds, then send
 * the change to the server and store it locally. onCreate reads the target, the folder and the
 * folder's permission list from the intent. It keeps a working list of permission keys plus a
 * snapshot copy, and initView shows them as switches. Each switch listener adds or removes keys,
 * including dependent ones, then re-applies the whole list to the switches and refreshes the menu,
 * whose OK item is enabled only while the working list differs from the snapshot. OK posts the
 * list as JSON; onReceivedData saves and closes on success or rolls the switches back to the
 * snapshot on failure.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FolderPermissionListData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.net.ImageLoader;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FolderPermissionsActivity extends BaseActionBarActivity implements HttpEngine.DataListener {
    /**
     * Keys as they appear in the permission lists. FILE_SYNC has no switch here, but it still
     * makes FILE_LIST required and decides whether the tip is shown.
     */
    public static final String FILE_ADMIN = "admin";
    public static final String FILE_DELETE = "file_delete";
    public static final String FILE_LINK = "file_link";
    public static final String FILE_LIST = "file_list";
    public static final String FILE_PREVIEW = "file_preview";
    public static final String FILE_READ = "file_read";
    public static final String FILE_SYNC = "file_sync";
    public static final String FILE_UPLOAD = "file_upload";
    public static final String FILE_WRITE = "file_write";
    ImageView avatarView;
    TextView nameView;
    TextView descriptionView;
    TextView tipView;
    SwitchCompat listSwitch;
    SwitchCompat previewSwitch;
    SwitchCompat readSwitch;
    SwitchCompat uploadSwitch;
    SwitchCompat writeSwitch;
    SwitchCompat deleteSwitch;
    SwitchCompat linkSwitch;
    SwitchCompat adminSwitch;
    /**
     * Working list of permission keys; the switch listeners edit it and OK sends it.
     */
    private ArrayList<String> mPermissionSetting;
    /**
     * Snapshot taken in onCreate before any edit; used to decide whether OK is enabled and to roll
     * the switches back after a failed save.
     */
    private ArrayList<String> mPrePermissionSetting;
    private MemberData mMemberData;
    private GroupData mGroupData;
    /**
     * True when the intent carries group_data; then mGroupData is filled and mMemberData stays
     * null, and the reverse otherwise.
     */
    private boolean isGroup;
    private AsyncTask mPermissionsTask;
    private CompareMount mCompareMount;
    private FileData mFileData;
    private FolderPermissionListData mFolderPermissionListData;
    /**
     * Taken from the folder's permission list; false makes every switch read-only and leaves the
     * OK menu out.
     */
    private boolean canEdit;

    /**
     * Listeners are attached only after initCheckState has set the starting states, so those first
     * setChecked calls run no handler and leave the list unchanged.
     */
    private void initView() {
        avatarView = (ImageView) findViewById(R.id.permission_avatar_iv);
        nameView = (TextView) findViewById(R.id.permission_name_tv);
        descriptionView = (TextView) findViewById(R.id.permission_description_tv);
        tipView = (TextView) findViewById(R.id.permission_tip_tv);
        listSwitch = (SwitchCompat) findViewById(R.id.btn_setting_permission_list);
        previewSwitch = (SwitchCompat) findViewById(R.id.btn_setting_permission_preview);
        readSwitch = (SwitchCompat) findViewById(R.id.btn_setting_permission_download);
        uploadSwitch = (SwitchCompat) findViewById(R.id.btn_setting_permission_upload);
        writeSwitch = (SwitchCompat) findViewById(R.id.btn_setting_permission_editor);
        deleteSwitch = (SwitchCompat) findViewById(R.id.btn_setting_permission_del);
        linkSwitch = (SwitchCompat) findViewById(R.id.btn_setting_permission_link);
        adminSwitch = (SwitchCompat) findViewById(R.id.btn_setting_permission_admin);
        // A group gets a fixed icon and an empty description; a member gets a loaded avatar and
        // the email as description.
        if (isGroup) {
            nameView.setText(mGroupData.getName());
            avatarView.setImageResource(R.drawable.department_head_icon);
            descriptionView.setText("");
        } else {
            ImageLoader.getInstance().loadImage(this, mMemberData, avatarView);
            nameView.setText(mMemberData.getName());
            descriptionView.setText(mMemberData.getEmail());
        }

        initCheckState(mPermissionSetting);

        setRelativeEnableState(mPermissionSetting);

        // When editable, the tip shows only if FILE_SYNC is held; otherwise its text becomes the
        // owner-or-manager notice.
        if (canEdit) {
            tipView.setVisibility(mPermissionSetting.contains(FILE_SYNC) ? View.VISIBLE : View.GONE);
        } else {
            tipView.setText(R.string.tip_only_owner_or_manager_can_edit);
        }

        // Turning listing off strips every key that depends on it, leaving FILE_ADMIN, FILE_SYNC
        // and any other keys. Each handler ends with initCheckState so the other switches follow
        // the list. setChecked notifies only on a real change, so the cascade stops: unchecking
        // list unchecks preview, whose handler then finds its keys already gone.
        listSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mPermissionSetting.contains(FILE_LIST))
                        mPermissionSetting.add(FILE_LIST);

                } else {
                    remove(FILE_LIST);
                    remove(FILE_PREVIEW);
                    remove(FILE_READ);
                    remove(FILE_UPLOAD);
                    remove(FILE_WRITE);
                    remove(FILE_DELETE);
                    remove(FILE_LINK);
                }
                initCheckState(mPermissionSetting);
                supportInvalidateOptionsMenu();
            }
        });

        // Preview needs listing; turning it off also drops read and link, which both need preview.
        previewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mPermissionSetting.contains(FILE_LIST))
                        mPermissionSetting.add(FILE_LIST);
                    if (!mPermissionSetting.contains(FILE_PREVIEW))
                        mPermissionSetting.add(FILE_PREVIEW);
                } else {
                    remove(FILE_PREVIEW);
                    remove(FILE_READ);
                    remove(FILE_LINK);
                }
                initCheckState(mPermissionSetting);
                supportInvalidateOptionsMenu();
            }
        });

        // Upload needs only listing, and turning it off drops nothing else.
        uploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mPermissionSetting.contains(FILE_LIST))
                        mPermissionSetting.add(FILE_LIST);
                    if (!mPermissionSetting.contains(FILE_UPLOAD))
                        mPermissionSetting.add(FILE_UPLOAD);
                } else {

                    remove(FILE_UPLOAD);
                }
                initCheckState(mPermissionSetting);
                supportInvalidateOptionsMenu();
            }
        });

        // Read turns on listing and preview with it; turning it off drops only read.
        readSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mPermissionSetting.contains(FILE_LIST))
                        mPermissionSetting.add(FILE_LIST);
                    if (!mPermissionSetting.contains(FILE_READ))
                        mPermissionSetting.add(FILE_READ);
                    if (!mPermissionSetting.contains(FILE_PREVIEW))
                        mPermissionSetting.add(FILE_PREVIEW);
                } else {

                    remove(FILE_READ);
                }
                initCheckState(mPermissionSetting);
                supportInvalidateOptionsMenu();
            }
        });

        // Write, and delete below, need only listing.
        writeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mPermissionSetting.contains(FILE_LIST))
                        mPermissionSetting.add(FILE_LIST);
                    if (!mPermissionSetting.contains(FILE_WRITE))
                        mPermissionSetting.add(FILE_WRITE);
                } else {
                    remove(FILE_WRITE);
                }
                initCheckState(mPermissionSetting);
                supportInvalidateOptionsMenu();
            }
        });

        deleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mPermissionSetting.contains(FILE_LIST))
                        mPermissionSetting.add(FILE_LIST);
                    if (!mPermissionSetting.contains(FILE_DELETE))
                        mPermissionSetting.add(FILE_DELETE);
                } else {
                    remove(FILE_DELETE);
                }
                initCheckState(mPermissionSetting);
                supportInvalidateOptionsMenu();
            }
        });

        // Link needs listing and preview, the same pair that read needs.
        linkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mPermissionSetting.contains(FILE_LIST))
                        mPermissionSetting.add(FILE_LIST);
                    if (!mPermissionSetting.contains(FILE_PREVIEW))
                        mPermissionSetting.add(FILE_PREVIEW);
                    if (!mPermissionSetting.contains(FILE_LINK))
                        mPermissionSetting.add(FILE_LINK);
                } else {

                    remove(FILE_LINK);
                }
                initCheckState(mPermissionSetting);
                supportInvalidateOptionsMenu();
            }
        });

        // Admin is independent of the other keys, so this handler skips initCheckState and only
        // refreshes the OK item.
        adminSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!mPermissionSetting.contains(FILE_ADMIN))
                        mPermissionSetting.add(FILE_ADMIN);
                } else {
                    remove(FILE_ADMIN);
                }
                supportInvalidateOptionsMenu();
            }
        });


    }

    /**
     * True when any key that needs listing is present. For example, [file_read] gives true and
     * [file_admin] gives false. onCreate uses it to add a missing FILE_LIST.
     */
    private boolean isListLinkage(ArrayList<String> permissionSetting) {
        if (permissionSetting.contains(FILE_SYNC)) return true;
        if (permissionSetting.contains(FILE_READ)) return true;
        if (permissionSetting.contains(FILE_LINK)) return true;
        if (permissionSetting.contains(FILE_PREVIEW)) return true;
        if (permissionSetting.contains(FILE_UPLOAD)) return true;
        if (permissionSetting.contains(FILE_WRITE)) return true;
        if (permissionSetting.contains(FILE_DELETE)) return true;
        return false;
    }

    /**
     * Removes only the first matching entry and stops. The handlers add a key only when it is
     * absent, so they never create a second copy.
     */
    private void remove(String key) {
        for (int i = 0; i < mPermissionSetting.size(); i++) {
            if (mPermissionSetting.get(i).equals(key)) {
                mPermissionSetting.remove(i);
                return;
            }
        }
    }

    /**
     * Re-checks the switches from the snapshot. Each switch whose state changes runs its handler,
     * which edits mPermissionSetting to match.
     */
    private void reset() {
        initCheckState(mPrePermissionSetting);

        setRelativeEnableState(mPrePermissionSetting);
    }

    /**
     * Editable group not marked disableAdmin: all switches stay enabled. Editable member not
     * marked disableAdmin and not the signed-in member: all stay enabled. Any other editable case
     * disables only the admin switch. When not editable, all eight switches are disabled.
     */
    private void setRelativeEnableState(ArrayList<String> mPermissionSetting) {
        if (canEdit) {
            if (isGroup) {
                if (!mGroupData.isDisableAdmin()) return;
            } else {
                if (!mMemberData.isDisableAdmin()
                        && mMemberData.getMemberId() != YKHttpEngine.getInstance().getMemberId())
                    return;
            }
        } else {

            listSwitch.setEnabled(false);
            previewSwitch.setEnabled(false);
            readSwitch.setEnabled(false);
            uploadSwitch.setEnabled(false);
            writeSwitch.setEnabled(false);
            deleteSwitch.setEnabled(false);
            linkSwitch.setEnabled(false);
        }
        adminSwitch.setEnabled(false);
    }

    /**
     * Sets each of the eight switches from the list; keys with no switch, such as FILE_SYNC, are
     * ignored.
     */
    public void initCheckState(ArrayList<String> permissionSetting) {
        listSwitch.setChecked(permissionSetting.contains(FILE_LIST));
        previewSwitch.setChecked(permissionSetting.contains(FILE_PREVIEW));
        readSwitch.setChecked(permissionSetting.contains(FILE_READ));
        uploadSwitch.setChecked(permissionSetting.contains(FILE_UPLOAD));
        writeSwitch.setChecked(permissionSetting.contains(FILE_WRITE));
        deleteSwitch.setChecked(permissionSetting.contains(FILE_DELETE));
        linkSwitch.setChecked(permissionSetting.contains(FILE_LINK));
        adminSwitch.setChecked(permissionSetting.contains(FILE_ADMIN));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_permissions);
        setTitle(R.string.permissions_setting);
        // The presence of group_data alone picks group mode.
        isGroup = getIntent().hasExtra("group_data");
        if (isGroup) {
            mGroupData = getIntent().getParcelableExtra("group_data");
        } else {
            mMemberData = getIntent().getParcelableExtra("member_data");
        }
        mFileData = getIntent().getParcelableExtra("filedata");
        mFolderPermissionListData = getIntent().getParcelableExtra("permission_data");
        mPermissionSetting = isGroup ? mGroupData.getPermissions() : mMemberData.getPermissions();
        // A missing list becomes empty so the later contains and add calls work.
        if (mPermissionSetting == null)
            mPermissionSetting = new ArrayList<>();
        // The snapshot is taken before FILE_LIST may be added below. For [file_read], the snapshot
        // stays [file_read] and the working list becomes [file_read, file_list], so OK starts
        // enabled.
        mPrePermissionSetting = (ArrayList<String>) mPermissionSetting.clone();

        mCompareMount = MountDataBaseManager.getInstance().getMountByMountId(mFileData.getMountId());
        canEdit = mFolderPermissionListData.isCanEdit();

        supportInvalidateOptionsMenu();

        if (isListLinkage(mPermissionSetting) && !mPermissionSetting.contains(FILE_LIST)) {
            mPermissionSetting.add(FILE_LIST);
        }
        initView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canEdit) {
            getMenuInflater().inflate(R.menu.menu_folder_permission, menu);
            MenuItem menuItem = menu.findItem(R.id.btn_menu_ok);

            // Both lists are sorted and joined with commas, so order does not matter. [file_read,
            // file_list] and [file_list, file_read] both give "file_list,file_read", which leaves
            // OK disabled.
            String[] preArray = new String[mPrePermissionSetting.size()];
            preArray = mPrePermissionSetting.toArray(preArray);
            Arrays.sort(preArray);

            String[] permissionArray = new String[mPermissionSetting.size()];
            permissionArray = mPermissionSetting.toArray(permissionArray);
            Arrays.sort(permissionArray);

            menuItem.setEnabled(!Util.strArrayToString(preArray, ",").equals(Util.strArrayToString(permissionArray, ",")));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.btn_menu_ok) {

            Gson gson = new Gson();
            HashMap<Object, Object> hashMap = new HashMap<>();
            // The body is a JSON object with one entry: the group id or member id, as Gson's
            // string form, mapped to the key list.
            hashMap.put(isGroup ? mGroupData.getId() : mMemberData.getMemberId(), mPermissionSetting);
            mPermissionsTask = YKHttpEngine.getInstance().setFilePermission(this, mFileData.getMountId(), mFileData.getFullpath(), gson.toJson(hashMap), isGroup);
            // The loading dialog appears only when a request task was started.
            if (mPermissionsTask != null) UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mPermissionsTask);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedData(int requestCode, Object data, int errorType) {
        // The dialog is dismissed first on every reply. A network error shows a toast but keeps
        // the user's edits on screen.
        UtilDialog.dismissLoadingDialog(this);
        if (errorType == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        switch (requestCode) {
            // Reply to the permission save; no data counts as a server failure and rolls back.
            case 154:
                if (data == null) {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                    reset();
                    return;
                }

                BaseData baseData = (BaseData) data;

                // On 200, the edited list goes into the folder's permission data, whose JSON for
                // groups or members is stored under this mount and path. RESULT_OK then tells the
                // caller that something changed.
                if (baseData.getCode() == 200) {

                    if (isGroup) {

                        mFolderPermissionListData.setGroupPermission(mGroupData.getId(), mPermissionSetting);
                        MountDataBaseManager.getInstance().saveMemberFolderPermission(mFileData.getMountId(), mFileData.getFullpath(), mFolderPermissionListData.generateGroupPermissionJsonString());
                    } else {
                        mFolderPermissionListData.setMemberPermission(mMemberData.getMemberId(), mPermissionSetting);
                        MountDataBaseManager.getInstance().saveMemberFolderPermission(mFileData.getMountId(), mFileData.getFullpath(), mFolderPermissionListData.generateMemberPermissionJsonString());
                    }
                    setResult(RESULT_OK);
                    finish();
                    UtilDialog.showNormalToast(R.string.contact_modify_successful_toast);
                    return;
                } else {

                    // Any other code shows the server's message, then falls through to the
                    // rollback below.
                    UtilDialog.showNormalToast(baseData.getErrorMsg());
                }

                reset();

                break;
        }
    }
}
