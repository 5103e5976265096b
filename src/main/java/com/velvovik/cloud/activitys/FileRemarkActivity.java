/*
 * Shows the remark thread for one file passed in the launching intent, lets the user post new
 * remarks with @-mentions or replies, and pages in older remarks when the list is scrolled to the
 * top. onCreate reads the intent, builds the views and listeners, then initData shows any cached
 * remark list and requests the first page of 20 from the server. Responses arrive in
 * onReceivedData: code 186 is parsed as a remark list and handed to bindListView, and code 185 is
 * treated as the result of posting. Reaching the top of the list posts MSG_LOAD_DATA to the
 * handler, which calls getMoreRemark. getMoreRemark advances mRemarkStart, so bindListView
 * prepends the new rows instead of replacing the list. The fields mRemarkStart, hasMessageMore,
 * isLoadingMoreMessage and the header view's presence together track the paging state.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.FileRemarkAdapter;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileRemarkData;
import com.velvovik.cloud.data.FileRemarkListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.NetData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.AtStringDelHelper;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import io.github.rockerhieu.emojicon.EmojiconEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class FileRemarkActivity extends BaseActionBarActivity implements
        AdapterView.OnItemClickListener, HttpEngine.DataListener {
    /**
     * Offset of the most recently requested page. It is 0 for the first page and grows by 20 for
     * each older page, and a network failure on an older page rolls it back.
     */
    private int mRemarkStart = 0;
    private ImageView mIv_pic;
    private TextView mTv_size;
    private TextView mTv_name;
    private TextView mTV_empty;
    private Button mBtn_Send;
    private Button mBtn_remind;
    private EmojiconEditText mEditText;
    private ListView mLv_remarkList;
    /**
     * Whether older remarks may still exist on the server; it is set true only when the last page
     * returned exactly 20 rows.
     */
    private boolean hasMessageMore = true;
    private FileData mFileData;
    private int mEntId;
    private FileRemarkAdapter mAdapter;
    /**
     * Members picked on the remind screen, used to encode mentions when a remark is sent.
     */
    private ArrayList<MemberData> mRemindMembers = new ArrayList<>();
    private TextView mTv_remarkCount;
    private int mRemarkCount = 0;
    /**
     * Delivers MSG_LOAD_DATA on the main thread so that paging starts outside the scroll callback.
     */
    private final Handler mHandler = new MyHandler(this);
    private boolean isRemindAll;
    private View mHeaderView;
    /**
     * True while an older page is in flight, which stops onScroll from triggering another load
     * until bindListView or a network failure clears it.
     */
    private boolean isLoadingMoreMessage;
    /**
     * Set after the first scrollToBottom has run, so the list sitting at position 0 before initial
     * positioning does not start paging.
     */
    private boolean isChatListInited;
    private boolean isReply;
    private MemberData mReplyMember;
    private static final int MSG_LOAD_DATA = 1;
    private static final int FILE_REMARK_LIST_NORMAL_SIZE = 20;
    /**
     * Position captured in onCreateContextMenu and read back in onContextItemSelected; it counts
     * the header row, so it is resolved through getItemAtPosition.
     */
    private int mContextMenuSelectItem = 0;
    /**
     * Maps a reply target's name to its member id, and is passed to createSendMessageContent when
     * a remark is sent.
     */
    private HashMap<String, Integer> mReplyMap = new HashMap<>();

    private AtStringDelHelper mAtStringHelper;
    private AsyncTask mGetFileRemarkTask;
    private AsyncTask mAddFileRemarkTask;
    private ImageFetcher mImageFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_file_remark);
        setTitle(R.string.yk_activity_title_file_remark);
        // Order matters: initView needs mFileData for the remind button, and initData needs both
        // mFileData and the views.
        getParamsFromIntent();
        initView();
        initData();
    }

    private void getParamsFromIntent() {
        mFileData = (FileData) getIntent().getParcelableExtra("filedata");
        // The intent must carry "filedata", because its mount id is used at once to resolve the
        // enterprise id.
        mEntId = MountDataBaseManager.getInstance().getEntIdFromMountId(mFileData.getMountId());
        mReplyMember = (MemberData) getIntent().getParcelableExtra("member_data");
        if (mReplyMember != null) {
            isReply = true;
        }
    }

    private void scrollToBottom() {
        // Posted so that it runs after the list has laid out the adapter change. A header shifts
        // every row down by one, so with 20 remarks plus a header, position 20 is the last remark,
        // while without a header it would be 19.
        mLv_remarkList.post(new Runnable() {
            @Override
            public void run() {
                mLv_remarkList.setSelection(mLv_remarkList.getHeaderViewsCount() > 0 ?
                        mAdapter.getCount() : mAdapter.getCount() - 1);
                isChatListInited = true;
            }
        });
    }

    private void initView() {
        mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.list_item_image_size));
        mImageFetcher.addImageCache(this, ".thumbnail/");
        mImageFetcher.setDefaultSourceId(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_image);

        mIv_pic = (ImageView) findViewById(R.id.remark_file_item_pic);
        mTv_name = (TextView) findViewById(R.id.remark_file_item_name);
        mTv_size = (TextView) findViewById(R.id.remark_file_item_size);

        mBtn_Send = (Button) findViewById(R.id.remark_send_btn);
        mBtn_remind = (Button) findViewById(R.id.remark_remind_btn);
        mEditText = (EmojiconEditText) findViewById(R.id.remark_edit);

        mLv_remarkList = (ListView) findViewById(R.id.list);
        mLv_remarkList.setEmptyView(findViewById(R.id.empty_ll));
        mTV_empty = (TextView) findViewById(R.id.empty);

        mTv_remarkCount = (TextView) findViewById(R.id.remark_message_count);
        // Inflated once and hidden; it is shown while an older page loads and is attached or
        // detached as hasMessageMore changes.
        mHeaderView = getLayoutInflater().inflate(R.layout.yk_list_small_header_view, null);
        mHeaderView.setVisibility(View.GONE);

        // Stays disabled until the text watcher sees non-blank text.
        mBtn_Send.setEnabled(false);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Enabled only for 1 to 800 characters that contain something besides whitespace,
                // so "   " keeps the button disabled.
                mBtn_Send.setEnabled(s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()) && s.length() <= 800);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming here fires onTextChanged again, so the button is re-evaluated for the
                // shortened 800-character text.
                if (s.length() > 800) {
                    UtilDialog.showTopToast(FileRemarkActivity.this, String.format(getString(R.string.tip_content_limit), 800));
                    s.delete(800, s.length());
                }
            }
        });

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Util.hideSoftKeyBoard(FileRemarkActivity.this, mEditText);
                }
            }
        });

        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollToBottom();
                }
                // Returning false lets the edit text still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });

        mAtStringHelper = new AtStringDelHelper(this);
        // Watches the edit text for mention deletion; the listener is removed in onDestroy.
        mAtStringHelper.registerRemindEditText(mEditText);
        mBtn_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itRemind = new Intent(FileRemarkActivity.this, RemindMemberListActivity.class);
                itRemind.putExtra("mount_id", mFileData.getMountId());
                itRemind.putExtra("remind_member_type", 0);
                // Request code 1013 is handled in onActivityResult, which inserts the chosen
                // mentions at the cursor.
                startActivityForResult(itRemind, 1013);
            }
        });

        mBtn_Send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = mEditText.getText().toString();
                FileRemarkData remarkData = new FileRemarkData();
                int entId = MountDataBaseManager.getInstance()
                        .getEntIdFromMountId(mFileData.getMountId());
                EntData entData = MountDataBaseManager.getInstance()
                        .getEntDataFromEntId(entId);
                remarkData.setDateline(System.currentTimeMillis());
                remarkData.setName(entData.getMemberName());
                remarkData.setMemberId(YKHttpEngine.getInstance().getMemberId());
                remarkData.setMessage(message);
                // The remark is shown at once with the raw typed text, before the server confirms
                // it; the count label changes only when a 185 response reports success.
                mAdapter.addItem(remarkData);
                mAdapter.notifyDataSetChanged();
                mEditText.setText("");
                mBtn_Send.setEnabled(false);

                // "\1" terminates a mention inserted into the edit text
                if (message.contains("@all" + "\1")) {
                    // With "@all" present, the text is rewritten only when the remind screen
                    // returned remind-all. For example, "hi @all\1" becomes "hi [@ id=all]@all[/@]
                    // ". Otherwise the text is sent unchanged and the member list and reply map
                    // are not used.
                    if (isRemindAll) {
                        message = message.replace("@all" + "\1", "[@ id=all]@all[/@]" + " ").replaceAll("\1", " ");
                    }
                } else {
                    // Mentions of individual members and the reply target are encoded from
                    // mRemindMembers and mReplyMap.
                    message = DialogMessageData.createSendMessageContent(message, mRemindMembers, mReplyMap);
                }
                mAddFileRemarkTask = YKHttpEngine.getInstance().addFileRemark(mFileData.getMountId(), mFileData.getFullpath(), mFileData.getFilehash(), mFileData.getFilesize(), message, FileRemarkActivity.this);
            }
        });

        mLv_remarkList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Computed on every onScroll and consumed only once scrolling stops, so a fling
            // passing the top does not load.
            private boolean isTop;

            private int currentScrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Top is reached only when the first row is visible, the list has been positioned,
                // more pages exist and no load is running.
                if (firstVisibleItem == 0 && isChatListInited && hasMessageMore && !isLoadingMoreMessage) {
                    // No child is laid out yet, so isTop keeps its previous value.
                    if (mLv_remarkList.getChildAt(0) == null) return;
                    if (mLv_remarkList.getChildAt(0).getTop() == 0) {
                        isTop = true;
                    } else {
                        isTop = false;
                    }
                } else {
                    isTop = false;
                }

            }

            private void isScrollCompleted() {
                // Triggers a load only when scrolling comes to rest at the top. Removing any
                // queued message first keeps only one request pending.
                if (currentScrollState == SCROLL_STATE_IDLE) {
                    if (isTop) {
                        // Setting this flag before the message is handled makes onScroll report
                        // isTop false, which blocks a second trigger.
                        isLoadingMoreMessage = true;
                        mHeaderView.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(MSG_LOAD_DATA);
                        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                    }
                }

            }
        });

        mLv_remarkList.setOnItemClickListener(this);

        // A long press opens the copy menu built in onCreateContextMenu.
        registerForContextMenu(mLv_remarkList);
    }

    private void initData() {
        if (mFileData != null) {
            mTv_name.setText(mFileData.getFilename());
            if (mFileData.getDir() == 1) {
                PropertyData permissionData = mFileData
                        .getPermissionPropertyData();
                if (permissionData != null
                        && permissionData.getCollectionType().equals(
                        "private")) {
                    mIv_pic.setImageResource(R.drawable.yk_ic_collection_folder);
                } else {
                    mIv_pic.setImageResource(R.drawable.yk_ic_dir);
                }
                mTv_size.setVisibility(View.GONE);
            } else {
                mIv_pic.setImageResource(
                        mFileData.getExt(this)
                );
                if (YKUtilFile.isImageFile(mFileData.getFilename())) {
                    // The image view is tagged 2 for "ai", 1 for "psd" and 0 for any other image
                    // extension.
                    Integer ext = YKUtilFile.getExtension(mFileData.getFilename()).equals("ai") ? 2 : (YKUtilFile.getExtension(mFileData.getFilename()).equals("psd") ? 1 : 0);
                    mIv_pic.setTag(ext);
                    String url = mFileData.getThumbSmall();
                    mImageFetcher.loadImage(url, mIv_pic, false);
                }
                mTv_size.setVisibility(View.VISIBLE);
                mTv_size.setText(Util.formatFileSize(this, mFileData
                        .getFilesize()));
            }

            FileRemarkListData data = YKUtilOffline.getCacheFileRemarkList();
            ArrayList<FileRemarkData> list = data == null ? null : data.getList();
            // The cached list is shown at once; the server response later replaces it through
            // bindListView.
            mAdapter = new FileRemarkAdapter(this, list);
            // Exactly 20 cached rows suggests older ones may exist, so the loading header is
            // attached up front.
            hasMessageMore = mAdapter.getCount() == FILE_REMARK_LIST_NORMAL_SIZE;
            if (hasMessageMore) {
                mLv_remarkList.addHeaderView(mHeaderView);
            }
            mLv_remarkList.setAdapter(mAdapter);
            scrollToBottom();

            // The empty view reads "loading" until onReceivedData switches it to the empty-list
            // text.
            mTV_empty.setText(R.string.tip_is_loading);
            mRemarkStart = 0;
            mGetFileRemarkTask = YKHttpEngine.getInstance().getFileRemarkList(mFileData.getMountId(), mEntId, mFileData.getFullpath(), mRemarkStart, FILE_REMARK_LIST_NORMAL_SIZE, this);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.yk_menu_file_remark_copy, menu);
        mContextMenuSelectItem = position;
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Resolves through the list rather than the adapter, so header rows are accounted for.
        FileRemarkData data = (FileRemarkData) mLv_remarkList.getItemAtPosition(mContextMenuSelectItem);
        if (item.getItemId() == R.id.yk_file_remark_copy_menu) {
            doCopyWord(data);
        }
        return super.onContextItemSelected(item);
    }

    private void doCopyWord(FileRemarkData data) {
        String copyWord = data.getMessage();
        // Remarks with no text copy nothing and show no toast.
        if (!TextUtils.isEmpty(copyWord)) {
            Util.copyToClipboard(this, copyWord);
            UtilDialog.showNormalToast(R.string.tip_is_copyed_to_clipboard);
        }
    }

    @Override
    public void onReceivedData(int requestCode, Object obj, int errorNo) {
        // Error code 1 shows the no-network toast and skips any parsing.
        if (errorNo == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            // If an older-page load failed, the offset advance from getMoreRemark is undone so the
            // next scroll retries the same page. For example, 40 goes back to 20. A failed first
            // page leaves the offset at 0.
            if (requestCode == 186 && mRemarkStart > 0 && isLoadingMoreMessage) {
                mRemarkStart -= FILE_REMARK_LIST_NORMAL_SIZE;
                isLoadingMoreMessage = false;
                mHeaderView.setVisibility(View.GONE);
            }
            return;
        }
        if (requestCode == 186) {
            // Any response means loading has ended, so the empty view switches to its empty-list
            // text.
            mTV_empty.setText(R.string.yk_file_remark_empty_view_text);
            if (obj != null) {
                FileRemarkListData data = (FileRemarkListData) obj;
                if (data.isOK()) {
                    ArrayList<FileRemarkData> list = data.getList();
                    // Total count from the server; each successful post then adds one locally.
                    mRemarkCount = data.getCount();
                    mTv_remarkCount.setText(String.format(getResources().getString(R.string.yk_file_remark_count), data.getCount()));
                    bindListView(list);
                } else {
                    UtilDialog.showNormalToast(data.getErrorMsg());
                }

            } else {
                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            }
        } else if (requestCode == 185) {
            if (obj != null) {
                NetData netData = (NetData) obj;
                if (netData.isHttpCodeOK()) {
                    mRemarkCount = mRemarkCount + 1;
                    mTv_remarkCount.setText(String.format(getResources().getString(R.string.yk_file_remark_count), mRemarkCount));
                    // The remind-all choice is consumed only after a successful post, so a failed
                    // post keeps it.
                    isRemindAll = false;
                } else {
                    UtilDialog.showNormalToast(netData.getErrorMsg());
                }
            } else {
                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            }
        }
    }

    private void bindListView(ArrayList<FileRemarkData> list) {
        // Older-page mode: the rows are prepended and the visible position is kept. With 20 rows
        // and a header, the list selects position 21, the remark that was on top before, offset by
        // the header's height.
        if (mRemarkStart > 0) {
            // A page shorter than 20 means the oldest remark has been reached, so paging stops and
            // the header is removed.
            if (list.size() < FILE_REMARK_LIST_NORMAL_SIZE) {
                hasMessageMore = false;
                mLv_remarkList.removeHeaderView(mHeaderView);
            }
            if (list.size() > 0) {
                mAdapter.addItemsTop(list);
                int height = getResources().getDimensionPixelSize(R.dimen.loading_more_progress_bar_height);
                mLv_remarkList.setSelectionFromTop(mLv_remarkList.getHeaderViewsCount() > 0 ?
                        list.size() + 1 : list.size(), height);
            }
            // Cleared only here and on network failure; a non-OK server reply leaves it set.
            isLoadingMoreMessage = false;
            return;
        }
        // First-page mode: the server list replaces the whole adapter, cached rows included.
        hasMessageMore = list.size() == FILE_REMARK_LIST_NORMAL_SIZE;
        if (hasMessageMore && mLv_remarkList.getHeaderViewsCount() == 0) {
            // The adapter is detached while the header is added, because older ListView versions
            // accept header views only before an adapter is set.
            mLv_remarkList.setAdapter(null);
            mLv_remarkList.addHeaderView(mHeaderView);
            mLv_remarkList.setAdapter(mAdapter);
        } else if (!hasMessageMore) {
            mLv_remarkList.removeHeaderView(mHeaderView);
        }
        mAdapter.setList(list);
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
        // Reply mode from the intent fills in the reply prefix after each first-page bind, ending
        // in "\1" so it is treated as a mention; the map records the target's name and id.
        if (isReply) {
            mEditText.setText("");
            String replyWords = getString(R.string.yk_file_remark_reply) + "@" + mReplyMember.getName() + ":" + "\1";
            mEditText.getText().insert(0, replyWords);
            Util.showSoftKeyBoard(this, mEditText);
            mReplyMap.clear();
            mReplyMap.put(mReplyMember.getName(), mReplyMember.getMemberId());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        FileRemarkData data = (FileRemarkData) parent.getItemAtPosition(position);
        // Clicks on the user's own remarks are ignored, and a header row yields null data, so it
        // is ignored too.
        if (data != null && data.getMemberId() != YKHttpEngine.getInstance().getMemberId()) {
            scrollToBottom();
            mEditText.setText("");
            String replyWords = getString(R.string.yk_file_remark_reply) + "@" + data.getName() + ":" + "\1";
            mEditText.getText().insert(0, replyWords);
            Util.showSoftKeyBoard(this, mEditText);
            mReplyMap.clear();
            mReplyMap.put(data.getName(), data.getMemberId());
        }
    }

    private void getMoreRemark() {
        // The offset advances before the request; onReceivedData rolls it back on a network
        // failure.
        mRemarkStart += FILE_REMARK_LIST_NORMAL_SIZE;
        mGetFileRemarkTask = YKHttpEngine.getInstance().getFileRemarkList(
                mFileData.getMountId(), mEntId, mFileData.getFullpath(),
                mRemarkStart, FILE_REMARK_LIST_NORMAL_SIZE, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
            mImageFetcher = null;
        }
        // Cancels pending requests so their callbacks do not reach a destroyed activity.
        if (mGetFileRemarkTask != null) {
            mGetFileRemarkTask.cancel(true);
        }
        if (mAddFileRemarkTask != null) {
            mAddFileRemarkTask.cancel(true);
        }
        if (mAtStringHelper != null) {
            mAtStringHelper.removeCopyEventListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            // Lets pending thumbnail loads stop early while paused; onResume turns loading back
            // on.
            mImageFetcher.setExitTasksEarly(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive; a
     * cleared reference drops the message.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FileRemarkActivity> mActivity;

        public MyHandler(FileRemarkActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FileRemarkActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOAD_DATA:
                        activity.getMoreRemark();
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1013:
                if (resultCode == RESULT_OK) {
                    isRemindAll = data.getBooleanExtra("remind_is_all", false);
                    // Replaces any earlier selection, not merging with it.
                    mRemindMembers = data.getParcelableArrayListExtra("member_datas");
                    // Remind-all inserts "@all" with the "\1" terminator that the send handler
                    // looks for; otherwise the text built by the remind screen is inserted at the
                    // cursor.
                    String remindPersons = isRemindAll ? "@all" + "\1" : data.getStringExtra("remind_persons");
                    if (mEditText != null) {
                        int index = mEditText.getSelectionStart();
                        mEditText.getText().insert(index, remindPersons);
                        Util.showSoftKeyBoard(this, mEditText);
                    }
                }
                break;
        }
    }
}
