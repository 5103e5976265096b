/*
 * Lets the user set preview, download and upload rights, an optional note and, for folders, an
 * expiry, then sends one file or folder to the member ids passed in the intent. onCreate reads the
 * FileData and send type, looks up the mount, copies its rights in initData, and builds the screen
 * in initView. For folders the send button stays disabled until getLibInfo answers. Sending turns
 * the switches and the file into JSON and hands them to the socket manager. onReceivedData then
 * chooses a screen from sendFileType. The expiry lives in mFolderDeadLine and mCalendar, which the
 * days list, the pickers and the date dialog all share.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMemberData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageListData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;
import com.google.gson.Gson;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EntLibraryFilePermissionsActivity extends BaseActionBarActivity implements View.OnClickListener, DatePicker
        .OnDateChangedListener, TimePicker.OnTimeChangedListener, HttpEngine.DataListener {

    /**
     * Pattern handed to every YKUtil deadline call, both when the deadline is stored and when it
     * is shown in the hint text.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Preview starts switched on. In initView it is locked on whenever download is allowed.
     */
    private static final boolean PREVIEW_PERMISSION_DEFAULT = true;
    private static final boolean DOWNLOAD_PERMISSION_DEFAULT = true;
    /**
     * The upload switch always starts off, even when the mount grants write. The mount's right
     * only decides whether the user may turn it on.
     */
    private static final boolean UPLOAD_PERMISSION_DEFAULT = false;

    @BindView(R.id.file_item_pic)
    ImageView mFilePic_iv;
    @BindView(R.id.file_item_name)
    TextView mFileName_tv;
    @BindView(R.id.file_item_size)
    TextView mFileSize_tv;

    private FileData mFileData;

    @BindView(R.id.btn_preview_permission)
    SwitchCompat mPreviewSwitchButton;
    @BindView(R.id.btn_download_permission)
    SwitchCompat mDownloadSwitchButton;
    @BindView(R.id.upload_permission_ll)
    View mUpload_ll;
    @BindView(R.id.btn_upload_permission)
    SwitchCompat mUploadSwitchButton;
    @BindView(R.id.yk_send_file_postscript_ll)
    View mFilePostscrip_ll;
    @BindView(R.id.yk_send_file_postscript_number_tv)
    TextView mPostscriptNumber_tv;
    @BindView(R.id.yk_send_file_postscript_et)
    EmojiconEditText mPostscript_et;

    @BindView(R.id.yk_file_permissions_expired_setting_ll)
    View mLl_expiredSetting;
    @BindView(R.id.yk_file_permissions_expired_days_rl)
    View mRl_expiredDays;
    @BindView(R.id.yk_file_permissions_expired_days_hint_tv)
    TextView mTv_expiredDaysHint;
    @BindView(R.id.yk_file_permissions_expired_date_rl)
    View mRl_expiredDate;
    @BindView(R.id.yk_file_permissions_expired_date_hint_tv)
    TextView mTv_expiredDateHint;

    private Calendar mCalendar;
    /**
     * Read from the "send_file_type" extra, defaulting to 0. Value 5 hides the postscript area,
     * and onReceivedData uses the value to pick the next screen.
     */
    private int sendFileType;
    /**
     * Deadline sent with the file. It stays empty for plain files, is seeded for folders in
     * initView, and becomes "-1" when the first non-custom days item is picked.
     */
    private String mFolderDeadLine = "";
    private ImageFetcher mImageFetcher;
    private AsyncTask mSendFileTask;
    /**
     * Kept so onDestroy can cancel the library info request if the screen closes first.
     */
    private AsyncTask mLibInfoTask;
    private CompareMount mCompareMount;
    private int mMountId;
    /**
     * Upper bounds taken from the mount: download and upload switches can only be enabled when
     * these are true. Both stay false when the mount has no PropertyData.
     */
    private boolean mPreviewPermissionFromFile;
    private boolean mDownloadPermissionFromFile;
    private boolean mUploadPermissionFromFile;

    /**
     * Enables the send menu item. It is set right away for files, and for folders only after the
     * library info callback runs setCustomData.
     */
    private boolean isViewBinded = false;
    /**
     * Picks which days list and which range check are used. Only its initial value is assigned
     * here, so the non-custom branches are the ones taken.
     */
    private boolean isCustomDate = false;
    /**
     * Day limit used by the custom branches, both for the list label and as the furthest allowed
     * deadline.
     */
    private int mLinkMaxDay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSpecialActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select_permissions);
        ButterKnife.bind(this);

        setTitle(R.string.permissions_setting);
        // The "filedata" extra is required, because the next lines and all later methods
        // dereference mFileData without a check.
        this.mFileData = (FileData) getIntent().getParcelableExtra("filedata");
        this.sendFileType = getIntent().getIntExtra("send_file_type", 0);
        // initData reads this mount without a null check, so the mount must already be in the
        // local database.
        this.mCompareMount = MountDataBaseManager.getInstance().getMountByMountId(this.mFileData.getMountId());
        this.mMountId = this.mFileData.getMountId();
        int imageThumbSize = getResources().getDimensionPixelSize(R.dimen.list_item_image_size);
        this.mImageFetcher = new ImageFetcher(this, imageThumbSize);
        this.mImageFetcher.addImageCache(EntLibraryFilePermissionsActivity.this, ".thumbnail/");
        this.mImageFetcher.setDefaultSourceId(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_image);
        // initData must run first, because initView reads the permission flags it fills in.
        initData();
        initView();
    }

    private void initData() {
        // Only read and write come from the mount. Preview is always reset to its default.
        PropertyData propertyData = this.mCompareMount.getPropertyData();
        if (propertyData != null) {
            mUploadPermissionFromFile = propertyData.isFileWrite();
            mDownloadPermissionFromFile = propertyData.isFileRead();
        }
        mPreviewPermissionFromFile = PREVIEW_PERMISSION_DEFAULT;
    }

    private void initView() {
        // getDir() == 1 marks a folder. Only folders get the expiry rows, click listeners and a
        // Calendar, so mCalendar is non-null whenever the date dialog can be opened.
        if (this.mFileData.getDir() == 1) {
            PropertyData propertyData = mFileData.getPermissionPropertyData();
            if (propertyData != null && propertyData.getCollectionType().equals("private")) {
                mFilePic_iv.setImageResource(R.drawable.yk_ic_collection_folder);
            } else {
                mFilePic_iv.setImageResource(R.drawable.yk_ic_send_folder);
            }
            this.mCalendar = Calendar.getInstance();
            // Initial deadline, the same value that item index 2 of the days list produces.
            this.mFolderDeadLine = YKUtil.getExpireDate(7, SDF, false);
            mLl_expiredSetting.setVisibility(View.VISIBLE);
            mRl_expiredDays.setOnClickListener(this);
            mRl_expiredDate.setOnClickListener(this);
        } else {
            mLl_expiredSetting.setVisibility(View.GONE);
            this.mFilePic_iv.setImageResource(this.mFileData.getExt(this));

            // Image files get a tag by extension (2 for ai, 1 for psd, 0 otherwise) and a
            // thumbnail load.
            if (YKUtilFile.isImageFile(this.mFileData.getFilename())) {
                if (YKUtilFile.getExtension(this.mFileData.getFilename()).equals("ai")) {
                    this.mFilePic_iv.setTag(2);
                } else if (YKUtilFile.getExtension(this.mFileData.getFilename()).equals("psd")) {
                    this.mFilePic_iv.setTag(1);
                } else {
                    this.mFilePic_iv.setTag(0);
                }
                String thumb125url = this.mFileData.getThumbSmall();
                // Skips the thumbnail while the file is uploading or queued for upload, leaving
                // the extension icon set above.
                if (mFileData.getState() != DatabaseColumns.SyncStatus.UPLOADING.ordinal() && mFileData.getState
                        () != DatabaseColumns.SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()) {
                    this.mImageFetcher.loadImage(thumb125url, this.mFilePic_iv, false);
                }
            }
        }

        this.mFileName_tv.setText(this.mFileData.getFilename());
        this.mFileSize_tv.setText(mFileData.getDir() == 1 ? "" : Util.formatFileSize(this,
                this.mFileData.getFilesize()));

        // The note area is hidden only for send type 5. Any text typed is still sent as the
        // attachment when the area is visible.
        mFilePostscrip_ll.setVisibility(sendFileType == 5 ? View.GONE : View.VISIBLE);

        mPreviewSwitchButton.setChecked(mPreviewPermissionFromFile);
        // Download mirrors the mount's read right for both checked and enabled. If the mount
        // forbids it, the switch shows off and cannot be changed.
        mDownloadSwitchButton.setChecked(mDownloadPermissionFromFile);
        mDownloadSwitchButton.setEnabled(mDownloadPermissionFromFile);
        // When download is on, preview is disabled, so preview stays locked on. This matches what
        // the download listener does later.
        if (mDownloadPermissionFromFile) {
            mPreviewSwitchButton.setEnabled(!mDownloadPermissionFromFile);
        }

        // Listeners are attached after the initial setChecked calls, so setting up the switches
        // does not trigger the at-least-one check.
        mPreviewSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only unchecking is checked. The re-check done in checkTheSwitchButtonSettings
                // arrives here as isChecked true and does nothing, so it cannot loop.
                if (!isChecked) {
                    checkTheSwitchButtonSettings(compoundButton);
                }
            }
        });
        mDownloadSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning download off only unlocks preview. Preview is still checked at that
                // point, so at least one right stays on without calling the check.
                if (!isChecked) {
                    mPreviewSwitchButton.setEnabled(true);
                    return;
                }
                // Download implies preview: turning download on forces preview checked and locks
                // it.
                mPreviewSwitchButton.setEnabled(false);
                mPreviewSwitchButton.setChecked(true);
            }
        });

        mUploadSwitchButton.setChecked(UPLOAD_PERMISSION_DEFAULT);
        mUploadSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    checkTheSwitchButtonSettings(compoundButton);
                }
            }
        });
        // Upload can only be switched on when the mount grants write. A disabled switch cannot be
        // unchecked, so the listener only matters when write is granted.
        mUploadSwitchButton.setEnabled(mUploadPermissionFromFile);
        // Shows the counter for any text already in the field before the watcher takes over live
        // updates.
        mPostscriptNumber_tv.setText(String.format(getString(R.string.yk_send_file_postscript_number_text),
                mPostscript_et.getText().toString().length()));
        mPostscript_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter shows the raw length including whitespace, while the sent attachment
                // is trimmed in onOptionsItemSelected.
                mPostscriptNumber_tv.setText(String.format(getString(R.string
                        .yk_send_file_postscript_number_text), charSequence.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Folders must fetch library info first, and getLibInfo later enables sending through
        // setCustomData. Files are ready at once, and supportInvalidateOptionsMenu rebuilds the
        // menu so the send item becomes enabled.
        if (this.mFileData.getDir() == 1) {
            getLibInfo();
        } else {
            isViewBinded = true;
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * 检查switch button 设置
     */
    private void checkTheSwitchButtonSettings(CompoundButton compoundButton) {
        // Runs after a switch was turned off. The change is accepted only if one of the other two
        // switches is still on; otherwise the switch is turned back on and a warning toast
        // appears. Example: preview off with download and upload off leaves none on, so preview is
        // re-checked.
        int id = compoundButton.getId();
        boolean isSettingCorrectly = false;

        switch (id) {
            case R.id.btn_preview_permission: {
                if (mDownloadSwitchButton.isChecked() || mUploadSwitchButton.isChecked()){
                    isSettingCorrectly = true;
                }
                break;
            }
            case R.id.btn_download_permission: {
                if (mPreviewSwitchButton.isChecked() || mUploadSwitchButton.isChecked()){
                    isSettingCorrectly = true;
                }
                break;
            }
            case R.id.btn_upload_permission: {
                if (mPreviewSwitchButton.isChecked() || mDownloadSwitchButton.isChecked()){
                    isSettingCorrectly = true;
                }
                break;
            }
            // Any other view id is accepted unchanged.
            default: {
                isSettingCorrectly = true;
                break;
            }
        }

        if (isSettingCorrectly == false) {
            compoundButton.setChecked(true);
            UtilDialog.showNormalToast(R.string.link_permission_warning_toast);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send_btn, menu);
        MenuItem send_btn = menu.findItem(R.id.send_btn);
        // Called again after each supportInvalidateOptionsMenu, so the item follows the current
        // isViewBinded value.
        send_btn.setEnabled(isViewBinded);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.send_btn) {
            // Takes a snapshot of the three switches at send time, not the mount's rights.
            PropertyData propertyData = new PropertyData();
            propertyData.setFilePreview(mPreviewSwitchButton.isChecked());
            propertyData.setFileRead(mDownloadSwitchButton.isChecked());
            propertyData.setFileWrite(mUploadSwitchButton.isChecked());
            String attachment = mPostscript_et.getText().toString().trim();
            ArrayList<Integer> list = getIntent().getIntegerArrayListExtra("member_ids");
            // Nothing is sent, and no loading dialog is shown, when the "member_ids" extra is
            // missing or empty. The menu event still reaches super.
            if (list != null && list.size() > 0) {
                int entId = MountDataBaseManager.getInstance().getEntIdFromMountId(this.mFileData.getMountId());
                UtilDialog.showDialogLoading(this, getString(R.string.tip_is_loading), this.mSendFileTask);
                // The result arrives in this activity's onReceivedData. mFolderDeadLine is passed
                // as is, so plain files send an empty deadline.
                mSendFileTask = YKSocketIOManager.getInstance().sendFileWithContent(entId, list, getFileString
                                (mFileData), getPermissionString(propertyData), attachment,
                        this.mFolderDeadLine, this);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a JSON array with one object holding the file's mount, hashes, name, size, dir flag,
     * path and dateline. A null FileData gives an empty array "[]".
     */
    private String getFileString(FileData fileData) {
        ArrayList<HashMap> list = new ArrayList<>();
        if (fileData != null) {
            HashMap map = new HashMap();
            map.put("mount_id", fileData.getMountId());
            map.put("hash", fileData.getUuidHash());
            map.put("filename", fileData.getFilename());
            map.put("filehash", fileData.getFilehash());
            map.put("hid", fileData.getHid());
            map.put("filesize", fileData.getFilesize());
            map.put("dir", fileData.getDir());
            map.put("fullpath", fileData.getFullpath());
            map.put("dateline", fileData.getDateline());
            list.add(map);
        }
        return new Gson().toJson(list);
    }

    /**
     * Lists the granted rights as JSON strings in a fixed order. Example: preview and download on,
     * upload off gives ["file_preview","file_read"]. Null input or all off gives "[]".
     */
    private String getPermissionString(PropertyData propertyData) {
        ArrayList<String> list = new ArrayList<>();
        if (propertyData != null) {
            if (propertyData.isFilePreview()) {
                list.add("file_preview");
            }
            if (propertyData.isFileRead()) {
                list.add("file_read");
            }
            if (propertyData.isFileWrite()) {
                list.add("file_write");
            }
        }
        return new Gson().toJson(list);
    }

    @Override
    public void onReceivedData(int requestCode, Object response, int responseCode) {
        // The loading dialog is dismissed before anything else, including on failure.
        UtilDialog.dismissLoadingDialog(this);
        // A response code of 1 is reported as no network and stops here, whatever the request
        // code.
        if (responseCode == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        // Only request code 199, the reply to the send, is handled. A null reply is shown as a
        // server connection failure.
        if (requestCode == 199) {
            if (response != null) {
                DialogMessageListData dialogMessageListData = (DialogMessageListData) response;
                if (dialogMessageListData.isOK()) {
                    // Types 1, 0 and 3 return to their screen with CLEAR_TOP and then fall through
                    // to the success toast. Type 5 returns without a toast. Any other type just
                    // shows the toast.
                    if (this.sendFileType == 1) {
                        Intent intent = new Intent(this, FileCollectActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (this.sendFileType == 0) {
                        Intent intent = new Intent(this, FileListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (this.sendFileType == 3) {
                        Intent intent = new Intent(this, PreviewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (this.sendFileType == 5) {
                        Intent intent = new Intent(this, DialogMessageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return;
                    } else if (this.sendFileType == 4 && dialogMessageListData.getList()
                            .size() > 0) {
                        String name = getIntent().getStringExtra("member_name");
                        ArrayList<Integer> list = getIntent().getIntegerArrayListExtra("member_ids");
                        DialogMessageData messageData = dialogMessageListData.getList().get(0);
                        // The enterprise id is the third '&'-separated field after the first ':'
                        // of the dialog id. Example: "p:a&b&12" gives 12. Any other shape throws
                        // an index or number format exception.
                        int entId = Integer.parseInt(messageData.getDialogId().split(":")[1].split("&")[2]);
                        DialogData dialogData = new DialogData();
                        dialogData.setId(messageData.getDialogId());
                        dialogData.setType("private");
                        dialogData.setName(name);
                        // The creator is the whole part after the first ':', "a&b&12" in the
                        // example above.
                        dialogData.setCreator(messageData.getDialogId().split(":")[1]);
                        dialogData.setEntId(entId);
                        Intent intent = new Intent(this, DialogMessageActivity.class);
                        intent.putExtra("dialog_data", dialogData);
                        ArrayList<DialogMemberData> memberList = new ArrayList<>();
                        DialogMemberData memberData = new DialogMemberData();
                        memberData.setName(name);
                        // Assumes member_ids is still non-empty, as checked before sending. The
                        // first id becomes the other member.
                        memberData.setMemberId(list.get(0));
                        memberList.add(memberData);
                        String sendName = messageData.getMetaData().getSenderName();
                        DialogMemberData dialogMemberData = new DialogMemberData();
                        dialogMemberData.setName(sendName);
                        // The second member is the current user, named after the sender in the
                        // returned message metadata.
                        dialogMemberData.setMemberId(YKHttpEngine.getInstance().getMemberId());
                        memberList.add(dialogMemberData);
                        intent.putExtra("member_datas", memberList);
                        // The extra asks DialogMessageActivity to create the dialog if it does not
                        // exist yet.
                        intent.putExtra("will_create_if_not_exist", true);
                        startActivity(intent);
                        return;
                    }
                    UtilDialog.showNormalToast(R.string.successfully_sent);
                } else {
                    // A failed send shows the server's error message, and the user stays on this
                    // screen to retry.
                    UtilDialog.showNormalToast(dialogMessageListData.getErrorMsg());
                    return;
                }
            } else {
                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * Receives date picker changes (wired through DatePicker.init) and writes them into mCalendar,
     * which the dialog's OK handler then reads.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        this.mCalendar.set(Calendar.YEAR, year);
        this.mCalendar.set(Calendar.MONTH, month);
        this.mCalendar.set(Calendar.DAY_OF_MONTH, day);
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        // Time picker changes also write into mCalendar, so the date and the time combine in one
        // Calendar.
        this.mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        this.mCalendar.set(Calendar.MINUTE, minute);
    }

    @Override
    public void onClick(View view) {
        String[] stringArray;
        // Only the two folder expiry rows have this listener, and both use the shared mCalendar
        // and mFolderDeadLine.
        switch (view.getId()) {
            case R.id.yk_file_permissions_expired_days_rl:
                // The custom list has two items, a day count filled from mLinkMaxDay and a custom
                // date. The standard list comes from the link_failure_time_items array resource.
                if (isCustomDate) {
                    stringArray = new String[]{String.format(getString(R.string
                            .yk_link_setting_custom_days), mLinkMaxDay),
                            getString(R.string.yk_link_setting_custom_expiration_dateline)};
                } else {
                    stringArray = getResources().getStringArray(R.array.link_failure_time_items);
                }
                final String[] finalStringArray = stringArray;
                DialogHelper.build(this).setItems(stringArray).setTitle(R.string.link_time_dialog_title)
                        .setListItemClickListener(new DialogHelper.ItemClickListener() {
                            @Override
                            public void onItemClick(int index) {
                                // Each pick first hides the date row, and only the custom-date
                                // items show it again. The chosen label becomes the hint text.
                                mRl_expiredDate.setVisibility(View.GONE);
                                mTv_expiredDaysHint.setText(finalStringArray[index]);

                                if (isCustomDate == false) {
                                    switch (index) {
                                        case 0: {
                                            // Index 0 stores the literal "-1" instead of a
                                            // computed date.
                                            mFolderDeadLine = "-1";
                                            break;
                                        }
                                        case 1: {
                                            mFolderDeadLine = YKUtil.getExpireDate(2, SDF, false);
                                            break;
                                        }
                                        case 2: {
                                            mFolderDeadLine = YKUtil.getExpireDate(7, SDF, false);
                                            break;
                                        }
                                        case 3: {
                                            mFolderDeadLine = YKUtil.getExpireDate(30, SDF, false);
                                            break;
                                        }
                                        case 4: {
                                            // Index 4 shows the date row, pre-fills it and the
                                            // deadline with the 7-day value, then opens the
                                            // picker. Cancelling the picker keeps that 7-day
                                            // default.
                                            mRl_expiredDate.setVisibility(View.VISIBLE);
                                            mTv_expiredDateHint.setText(YKUtil.getStrTime(YKUtil.getExpireDate(7,
                                                    SDF, false), SDF, false));
                                            mFolderDeadLine = YKUtil.getExpireDate(7, SDF, false);
                                            calendarSelectDialog();
                                            break;
                                        }
                                        // Indices past 4 change only the hint text and leave the
                                        // deadline as it was.
                                        default: {
                                            break;
                                        }
                                    }
                                } else {
                                    switch (index) {
                                        case 0: {
                                            // Both custom items start from the mLinkMaxDay value.
                                            // Item 1 also shows the date row and opens the picker
                                            // so the user can choose an earlier date.
                                            mFolderDeadLine = YKUtil.getExpireDate(mLinkMaxDay, SDF, false);
                                            break;
                                        }
                                        case 1: {
                                            mRl_expiredDate.setVisibility(View.VISIBLE);
                                            mTv_expiredDateHint.setText(YKUtil.getStrTime(YKUtil.getExpireDate
                                                    (mLinkMaxDay, SDF, false), SDF, false));
                                            mFolderDeadLine = YKUtil.getExpireDate(mLinkMaxDay, SDF, false);
                                            calendarSelectDialog();
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                }
                            }
                        }).create().show();
                break;
            case R.id.yk_file_permissions_expired_date_rl:
                // Reopens the picker without changing the deadline until OK is pressed.
                calendarSelectDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the date and time dialog from mCalendar, so it opens at the last value picked and not
     * at the current deadline. Only OK has a handler, so cancelling leaves mFolderDeadLine
     * unchanged.
     */
    public void calendarSelectDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_datetime, null);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
        // Initialising the pickers also registers this activity as the date listener. The time
        // listener is attached separately just below.
        initDateAndTime(datePicker, timePicker, mCalendar);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
        DialogHelper.build(EntLibraryFilePermissionsActivity.this).setTitle(getString(R.string.link_calendar_dialog_title))
                .setView(view).setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                // The true-flag timestamp is parsed as a long and compared with
                // System.currentTimeMillis(). The stored deadline uses the false-flag form of the
                // same text.
                String timeString = getDateTimeString(mCalendar);
                long time = Long.valueOf(YKUtil.getTimeStamp(timeString, SDF, true));
                // In the non-custom mode, a time at or before now is rejected with a toast and the
                // 7-day default is used instead.
                if (isCustomDate == false) {
                    if (time <= System.currentTimeMillis()) {
                        UtilDialog.showNormalToast(R.string.link_calendar_dialog_warning_toast);
                        mFolderDeadLine = YKUtil.getExpireDate(7, SDF, false);
                    } else {
                        mFolderDeadLine = YKUtil.getTimeStamp(timeString, SDF, false);
                    }
                } else {
                    // In the custom mode, a past time, or one later than the mLinkMaxDay deadline,
                    // falls back to that maximum with a toast. A time exactly at the limit is
                    // accepted.
                    if (time < System.currentTimeMillis()) {
                        UtilDialog.showNormalToast(R.string.link_calendar_dialog_warning_toast);
                        mFolderDeadLine = YKUtil.getExpireDate(mLinkMaxDay, SDF, false);
                    } else if (time > Long.valueOf(YKUtil.getExpireDate(mLinkMaxDay, SDF, true))) {
                        UtilDialog.showNormalToast(String.format(getString(R.string
                                .link_calendar_dialog_warning_toast_two), mLinkMaxDay));
                        mFolderDeadLine = YKUtil.getExpireDate(mLinkMaxDay, SDF, false);
                    } else {
                        mFolderDeadLine = YKUtil.getTimeStamp(timeString, SDF, false);
                    }
                }
                // The hint always shows the deadline that was stored, so after a fallback the user
                // sees the replacement value and not the one they picked.
                mTv_expiredDateHint.setText(YKUtil.getStrTime(mFolderDeadLine, SDF, false));
            }
        }).setOkBtnStr(getString(R.string.link_calendar_dialog_settings)).setOnNegativeListener(null).create().show();
    }

    /**
     * Copies the Calendar into both pickers, keeping Calendar's zero-based month for the
     * DatePicker, and sets this activity as the date listener.
     */
    public void initDateAndTime(DatePicker datePicker, TimePicker timePicker, Calendar calendar) {
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get
                (Calendar.DAY_OF_MONTH), this);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    /**
     * Builds "year/month/day hour:minute" without zero padding, adding 1 to the zero-based month.
     * Example: month index 2, day 5, 9:07 gives ".../3/5 9:7".
     */
    private String getDateTimeString(Calendar calendar) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(calendar.get(Calendar.YEAR)).append("/").append(calendar.get(Calendar.MONTH) + 1)
                .append("/").append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(calendar.get(Calendar
                .HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE));
        return stringBuffer.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the library info request is cancelled here. The send task is left running.
        if (mLibInfoTask != null) {
            mLibInfoTask.cancel(true);
        }
    }

    private void getLibInfo() {
        // The progress indicator stays visible until the callback arrives.
        setProgressVisible(true);
        mLibInfoTask = YKHttpEngine.getInstance().getLibInfo(mMountId, 0, new HttpEngine.DataListener() {
            @Override
            public void onReceivedData(int requestCode, Object response, int statusCode) {
                setProgressVisible(false);
                // Request code 164 is the library info reply. A successful reply updates the
                // stored mount, but the screen keeps the mount it read in onCreate.
                if (requestCode == 164 && response != null) {
                    CompareMount compareMount = (CompareMount) response;
                    if (compareMount.isOK()) {
                        MountDataBaseManager.getInstance().addMountData(compareMount);
                    }
                }
                // Runs on success, on failure and on a null reply alike, so the send button
                // becomes enabled even when the fetch fails.
                setCustomData();
            }
        });
    }

    public void setCustomData() {
        // Replaces the days hint with its default text, then enables the send item by rebuilding
        // the menu.
        mTv_expiredDaysHint.setText(R.string.link_time_setting_hint);
        isViewBinded = true;
        supportInvalidateOptionsMenu();
    }
}
