/*
 * Shows one chat dialog's file-reminder messages in a list, pulling pages of 50 from the local
 * chat database and asking the server over the socket manager when the stored pieces do not reach
 * far enough back. onCreate reads the dialog and an optional redirect dateline, initView builds
 * the list and its loading header, and initData chooses between a local bind and a network fetch,
 * both of which end in bindView. Scrolling to the very top posts a delayed MSG_LOAD_DATA to the
 * handler, which calls getMoreRemindMessage; that method prepends older rows through bindListView.
 * Tapping a message checks its library and enterprise, then opens a popup whose choice first
 * refreshes the file info from the server. Incoming messages arrive through the
 * ChatRoomUpdateListener callback and are appended, with refreshes debounced through the handler.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.FileRemindAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.DialogMessageListData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.FileHelper;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.imageutils.Utils;
import com.velvovik.library.util.UtilDialog;
import com.velvovik.library.views.ActionItem;
import com.velvovik.library.views.QuickAction;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class FileRemindActivity extends BaseActionBarActivity implements AbsListView.OnScrollListener, FileRemindAdapter.FileRemindListItemListener, ChatDataBaseManager.ChatRoomUpdateListener {

    /**
     * Handler message codes: a delayed history page load, a debounced refresh-and-scroll after new
     * messages, and a debounced plain refresh after a file info update.
     */
    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_NEW_MESSAGE_COMING = 2;
    private static final int MSG_DELAY_REFRESH = 3;

    private ImageFetcher mImageFetcher;
    private ListView mLv_fileRemind;
    private FileRemindAdapter mAdapter;
    private DialogData mDialogData;
    /**
     * Initial message list given to the adapter. In redirect mode it is passed, as it stands, to
     * getRedirectMessageMap rather than filled by getDialogMessageList.
     */
    private ArrayList<DialogMessageData> mRemindDatas = new ArrayList<>();

    private TextView mTv_emptyView;
    private AsyncTask mGetFileInfo;
    private View mRemindEmptyView;
    /**
     * Row offset of the oldest page loaded from the local query. It is 0 for the first page and
     * grows by 50 per history load, and bindListView reads a value above 0 as "prepend" instead of
     * "replace".
     */
    private int mMessageOffset = 0;
    private AsyncTask mGetMoreHistoryMessageTask;
    private View mHeaderView;
    /**
     * Set once bindView has attached the adapter; until then onScroll never reports the top, so no
     * history load can start before the first bind.
     */
    private boolean isListInited;
    private boolean isLoadingMoreMessage = false;
    private boolean hasMessageMore = true;
    /**
     * Taken from the intent (default true); finish only uses it when the new-message count was
     * actually reset.
     */
    private boolean needClearTop;
    /**
     * A value above 0 means the list should open at a given message instead of the bottom.
     * bindView clears it after its first use.
     */
    private long mRedirectDateline = 0;
    /**
     * Filled from the database in redirect mode; bindView reads key 0 as the list position to
     * select and key 1 as the starting message offset.
     */
    private HashMap<Integer, Integer> mRedirectMap;

    /**
     * 静态的Handler对象，持有对当前Activity的弱引用
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Binds a page produced by a history load or the initial fetch and always clears the loading
     * state and hides the header, even when nothing was added.
     */
    private void bindListView(ArrayList<DialogMessageData> messageList) {
        // Offset above 0 means this is an older page, so rows go on top and the scroll position is
        // restored; an empty older page leaves the list unchanged.
        if (mMessageOffset > 0) {
            if (messageList.size() > 0) {
                mAdapter.addListTop(messageList);
                // 加载更多消息时额外计算移动位置
                int height = getResources().getDimensionPixelSize(R.dimen.loading_more_progress_bar_height);
                // 有header则需要加1
                int index = mLv_fileRemind.getHeaderViewsCount() > 0 ? messageList.size() + 1 : messageList.size();
                // Keeps the row the user was looking at in place: with 50 new rows and the header,
                // position 51 (the old first row) is placed one loading bar height below the top.
                mLv_fileRemind.setSelectionFromTop(index, height);
            }
        } else {
            mAdapter.setList(messageList);
            mAdapter.notifyDataSetChanged();
        }
        isLoadingMoreMessage = false;
        mHeaderView.setVisibility(View.GONE);
    }

    /**
     * Attaches the adapter once data is in the database and either jumps to the redirect target or
     * scrolls to the newest message. It is reached from initData and from every getDatasFromNet
     * result, including failures.
     */
    private void bindView() {

        if (mRedirectDateline > 0) {
            mRedirectMap = ChatDataBaseManager.getInstance().getRedirectMessageMap(mRemindDatas, mDialogData.getId(), mRedirectDateline);
        } else {
            mRemindDatas = ChatDataBaseManager.getInstance().getDialogMessageList(mDialogData.getId());
        }

        mAdapter = new FileRemindAdapter(this, mRemindDatas, mImageFetcher, this);
        mLv_fileRemind.setAdapter(mAdapter);
        if (mRedirectDateline > 0) {
            // Both map lookups unbox, so the map must contain keys 0 and 1 whenever a redirect
            // dateline is set.
            mMessageOffset = mRedirectMap.get(1);
            mLv_fileRemind.setSelection(mRedirectMap.get(0));
        } else {
            scrollToBottom();
        }
        mRedirectDateline = 0;
        isListInited = true;
        // The empty view showed the loading text until now; from here an empty list shows the "no
        // reminders" text.
        mTv_emptyView.setText(R.string.yk_remind_empty_view_text);
        mRemindEmptyView.setVisibility(View.VISIBLE);
        // Registered under the class's simple name; onDestroy removes the listener with the same
        // key.
        ChatDataBaseManager.getInstance().addChatRoomListener(this, getClass().getSimpleName());
    }

    /**
     * Uses only the first file attached to the message; onItemClick has already made sure the file
     * list is not empty.
     */
    private void doItemAction(final DialogMessageData data, View anchorView) {
        final DialogMessageFileData fileData = data.getFileList().get(0);

        QuickAction mQuickAction = new QuickAction(this, R.layout.pop_menu);
        mQuickAction.setAnimStyle(5);

        // All three items share action id 0, so the click handler accepts any of them and tells
        // them apart by position: 0 reply, 1 preview, 2 locate.
        ActionItem replyItem = new ActionItem(0, getString(R.string.yk_file_remind_action_reply), R.layout.pop_menu_btn);
        ActionItem previewItem = new ActionItem(0, getString(R.string.yk_file_remind_action_preview), R.layout.pop_menu_btn);
        ActionItem positionItem = new ActionItem(0, getString(R.string.yk_file_remind_action_position), R.layout.pop_menu_btn);

        mQuickAction.addActionItem(replyItem);
        mQuickAction.addActionItem(previewItem);
        mQuickAction.addActionItem(positionItem);

        mQuickAction.show(anchorView);

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, final int pos, int actionId) {
                if (actionId == 0) {
                    // Every action first reloads the file by hash and mount so the cached message
                    // entry and the chosen action both use current server data.
                    mGetFileInfo = new AsyncTask<Void, Void, Object>() {

                        @Override
                        protected Object doInBackground(Void... voids) {
                            return fetchFileInfo(voids);
                        }

                        @Override
                        protected void onPostExecute(Object object) {
                            super.onPostExecute(object);
                            UtilDialog.dismissLoadingDialog(FileRemindActivity.this);
                            // A null result means the request itself failed; a non-OK result
                            // carries the server's error message.
                            if (object != null) {
                                // This local FileData shadows the outer DialogMessageFileData of
                                // the same name; fetchFileInfo, outside this method, still reads
                                // the outer one.
                                FileData fileData = (FileData) object;
                                if (fileData.isOK()) {
                                    ChatDataBaseManager.getInstance().updateDialogMessageFileInfo(data.getDialogId(), data.getId(), getMessageFileString(fileData));
                                    mAdapter.updateItemFileInfo(data, getMessageFileString(fileData));
                                    mHandler.removeMessages(MSG_DELAY_REFRESH);
                                    // Replaces any pending refresh, so several updates within 200
                                    // ms cause one notifyDataSetChanged.
                                    mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, 200);

                                    CompareMount compareMount = MountDataBaseManager.getInstance().getMountByMountId(fileData.getMountId());
                                    PropertyData propertyData = compareMount.getPropertyData();
                                    // Without property data for the mount the action is dropped
                                    // silently, after the cached file info has already been
                                    // updated.
                                    if (propertyData == null) {
                                        return;
                                    }
                                    EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(compareMount.getEntId());
                                    // Trial and expiry are stored as 1 for true; an expired
                                    // enterprise blocks every action and shows a message naming
                                    // the enterprise, worded for trial or paid use.
                                    boolean isTrial = entData.getTrial() == 1 ? true : false;
                                    boolean isExpired = entData.getExpired() == 1 ? true : false;
                                    String entName = entData.getEntName();

                                    if (isExpired) {
                                        String tips;
                                        if (isTrial) {
                                            tips = getString(R.string.yk_trial_expired_empty_view_text, new Object[]{entName});
                                        } else {
                                            tips = getString(R.string.yk_product_expired_empty_view_text, new Object[]{entName});
                                        }
                                        YKUtilDialog.showNormalToast(tips);
                                        return;
                                    }

                                    switch (pos) {
                                        case 0:
                                            // The reply screen gets the refreshed file and a
                                            // member built from the message sender's id and
                                            // display name.
                                            MemberData memberData = new MemberData();
                                            memberData.setMemberId(data.getSender());
                                            memberData.setName(data.getMetaData().getSenderName());
                                            Intent intent = new Intent(FileRemindActivity.this, FileRemarkActivity.class);
                                            intent.putExtra("filedata", fileData);
                                            intent.putExtra("member_data", memberData);
                                            startActivity(intent);
                                            break;
                                        case 1:
                                            viewFile(fileData, compareMount.getEntId(), compareMount.getPropertyData(), data);
                                            break;
                                        case 2:
                                            doViewFileLocation(fileData);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    UtilDialog.showNormalToast(fileData.getErrorMsg());
                                }
                            } else {
                                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                            }
                        }

                        protected Object fetchFileInfo(Void... voids) {
                            return YKHttpEngine.getInstance().getFileInfoByHash(fileData.getHash(), fileData.getMountId());
                        }
                    }.execute();
                    // The loading dialog is shown after the task starts and receives the task;
                    // onPostExecute dismisses it.
                    UtilDialog.showDialogLoading(FileRemindActivity.this, getString(R.string.tip_is_loading), mGetFileInfo);
                }
            }
        });

        mQuickAction.setOnDismissListener(
                new QuickAction.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                }
        );
    }

    /**
     * Opens the file list at the file's path in redirect mode, with the same extras viewFile uses
     * for folders.
     */
    private void doViewFileLocation(FileData fileData) {
        Intent intent = new Intent(FileRemindActivity.this, FileListActivity.class);
        intent.putExtra("fullpath", fileData.getFullpath());
        intent.putExtra("mount_id", fileData.getMountId());
        intent.putExtra("dir", fileData.getDir());
        intent.putExtra("is_redirect", true);

        FileRemindActivity.this.startActivity(intent);
    }

    /**
     * Requests up to 50 messages older than the dateline and stores them before binding; bindView
     * runs whatever the outcome, so a failure still shows local data.
     */
    private void getDatasFromNet(String dialogId, final long dateline) {
        mGetMoreHistoryMessageTask = YKSocketIOManager.getInstance().getPreviousMessageInDialog(dialogId, 50, dateline, new HttpEngine.DataListener() {
                    @Override
                    public void onReceivedData(int requestCode, Object object, int resultCode) {
                        if (resultCode == 1) {
                            // resultCode 1 is handled as a lost connection and nothing is stored.
                            YKUtilDialog.showNetDisconnectDialog();
                        } else if (object != null) {
                            DialogMessageListData dialogMessageListData = (DialogMessageListData) object;
                            if (dialogMessageListData.isOK()) {
                                ArrayList<DialogMessageData> messageList = dialogMessageListData.getList();
                                int messageListSize = messageList.size();
                                if (messageListSize > 0) {
                                    // A full page of 50 means older messages may remain on the
                                    // server; fewer means history is exhausted.
                                    boolean isNoMoreData = messageListSize >= 50 ? false : true;
                                    ChatDataBaseManager.getInstance().sortDialogMessageList(messageList);
                                    ChatDataBaseManager.getInstance().insertHistoryDialogMessageData(messageList, mDialogData.getId());
                                    // Marks the range as stored locally: from the oldest fetched
                                    // dateline up to the requested one, or from 0 when no more
                                    // history exists. Sorting first makes element 0 the oldest
                                    // message.
                                    ChatDataBaseManager.getInstance().combineDialogPieces(mDialogData.getId(), isNoMoreData ? 0 : messageList.get(0).getDateline(), dateline);

                                } else {
                                    // An empty reply also means no older history, so the stored
                                    // piece is extended down to 0.
                                    ChatDataBaseManager.getInstance().combineDialogPieces(mDialogData.getId(), 0, dateline);
                                }
                            } else {
                                UtilDialog.showNormalToast(dialogMessageListData.getErrorMsg());
                            }
                        } else {
                            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                        }
                        bindView();
                    }
                }
        );
    }

    /**
     * Serializes the file as a JSON array of one object with seven fields, the form used to store
     * a message's file info; a null file gives an empty array.
     */
    private String getMessageFileString(FileData file) {
        ArrayList<HashMap<String, Object>> fileAL = new ArrayList<>();
        if (file != null) {
            HashMap<String, Object> fileHM = new HashMap<String, Object>();
            fileHM.put("mount_id", file.getMountId());
            fileHM.put("hash", file.getUuidHash());
            fileHM.put("filename", file.getFilename());
            fileHM.put("filehash", file.getFilehash());
            fileHM.put("filesize", file.getFilesize());
            fileHM.put("dir", file.getDir());
            fileHM.put("fullpath", file.getFullpath());
            fileAL.add(fileHM);
        }

        return new Gson().toJson(fileAL);
    }

    /**
     * Loads the next older page of 50 on the main thread, called from the handler after the top of
     * the list is reached. Pages come from the local database, topped up from the server when the
     * local piece runs out before the start of history.
     */
    private void getMoreRemindMessage() {
        String dialogPieces = ChatDataBaseManager.getInstance().getDialogPieces(mDialogData.getId());
        // No stored pieces means nothing can be paged, so only the loading state is reset.
        if (!dialogPieces.isEmpty()) {
            final ArrayList<Long> datelineList = ChatDataBaseManager.getInstance().getLastFromAndEndDatelineByDialogPieces(dialogPieces);
            final long fromDateline = datelineList.get(0);
            final long endDateline = datelineList.get(1);

            // The offset is advanced before querying: the first call moves it from 0 to 50 and
            // reads rows 50 to 99 of the latest piece.
            mMessageOffset = mMessageOffset + 50;
            final ArrayList<DialogMessageData> messageList = ChatDataBaseManager.getInstance().getMessageList(mDialogData.getId(), fromDateline, endDateline, mMessageOffset, 50);
            // A short local page whose piece does not start at 0 means older history exists only
            // on the server, so the gap is fetched before binding.
            if (messageList.size() < 50 && fromDateline > 0) {
                mGetMoreHistoryMessageTask = YKSocketIOManager.getInstance().getPreviousMessageInDialog(mDialogData.getId(), 50, fromDateline, new HttpEngine.DataListener() {
                    @Override
                    public void onReceivedData(int requestCode, Object object, int resultCode) {
                        if (resultCode == 1) {
                            YKUtilDialog.showNetDisconnectDialog();
                        } else if (object != null) {
                            DialogMessageListData dialogMessageListData = (DialogMessageListData) object;
                            if (dialogMessageListData.isOK()) {
                                ArrayList<DialogMessageData> list = dialogMessageListData.getList();
                                boolean isNoMoreData = false;
                                int messageListSize = list.size();
                                // Fewer than 50 server rows ends paging: hasMessageMore stops
                                // further top loads and the loading header is removed.
                                if (messageListSize < 50) {
                                    hasMessageMore = false;
                                    isNoMoreData = true;
                                    removeHeaderView();
                                }

                                if (messageListSize > 0) {
                                    ChatDataBaseManager.getInstance().sortDialogMessageList(list);
                                    // Server rows are sorted and put before the short local page,
                                    // so the combined list stays oldest-first when prepended.
                                    messageList.addAll(0, list);
                                    ChatDataBaseManager.getInstance().insertHistoryDialogMessageData(dialogMessageListData.getList(), mDialogData.getId());
                                    ChatDataBaseManager.getInstance().combineDialogPieces(mDialogData.getId(), isNoMoreData ? 0 : list.get(0).getDateline(), fromDateline);

                                } else {
                                    ChatDataBaseManager.getInstance().combineDialogPieces(mDialogData.getId(), 0, fromDateline);
                                }
                            } else {
                                UtilDialog.showNormalToast(dialogMessageListData.getErrorMsg());
                            }
                        } else {
                            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                        }
                        // Binds whatever was collected, so a failed request still shows the
                        // partial local page and resets the loading state.
                        bindListView(messageList);
                    }
                });
            } else {
                // Here the local page is full or the piece already reaches 0; a piece starting at
                // 0 ends paging even if this page was full.
                if (fromDateline == 0) {
                    hasMessageMore = false;
                    removeHeaderView();
                }
                bindListView(messageList);
            }
        } else {
            isLoadingMoreMessage = false;
            mHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Merges the dynamic dateline table into the stored pieces first, so the range lookup below
     * sees messages recorded since the last merge.
     */
    private void initData(String dialogId) {

        if (!ChatDataBaseManager.getInstance().isDialogDynamicDatelineTableEmpty(dialogId)) {
            ChatDataBaseManager.getInstance().combineAndClearDialogDynamicDateline(dialogId);
        }
        String dialogPieces = ChatDataBaseManager.getInstance().getDialogPieces(dialogId);
        if (!dialogPieces.isEmpty()) {
            ArrayList<Long> datelines = ChatDataBaseManager.getInstance().getLastFromAndEndDatelineByDialogPieces(dialogPieces);
            long fromDateline = datelines.get(0);
            long endDateline = datelines.get(1);
            ArrayList<DialogMessageData> messageList = ChatDataBaseManager.getInstance().getMessageList(dialogId, fromDateline, endDateline, 0, 50);
            // Same rule as getMoreRemindMessage at offset 0: a first page shorter than 50 with
            // older history outside the piece is filled from the server first.
            if (messageList.size() < 50 && fromDateline > 0) {
                getDatasFromNet(dialogId, fromDateline);
            } else {
                bindView();
            }
        } else {
            // With no pieces at all, everything comes from the server, starting from the current
            // time in milliseconds.
            long currentTime = System.currentTimeMillis();
            getDatasFromNet(dialogId, currentTime);
        }
    }

    /**
     * Must run before initData, because initData may call bindView at once and that uses the list,
     * empty view and header built here.
     */
    private void initView() {
        mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.list_item_image_size));
        mImageFetcher.addImageCache(this, ".thumbnail/");
        View emptyView = findViewById(R.id.empty_rl);
        mLv_fileRemind = (ListView) findViewById(R.id.list);
        // The empty view shows the loading text until bindView swaps it for the empty-reminder
        // text and shows the reminder panel.
        mLv_fileRemind.setEmptyView(emptyView);
        mTv_emptyView = (TextView) emptyView.findViewById(R.id.empty);
        mTv_emptyView.setText(R.string.tip_is_loading);
        mRemindEmptyView = emptyView.findViewById(R.id.yk_remind_empty_view_rl);
        mRemindEmptyView.setVisibility(View.GONE);

        mHeaderView = getLayoutInflater().inflate(R.layout.yk_list_small_header_view, null);
        mHeaderView.setVisibility(View.GONE);
        // The header is a hidden loading indicator added before any adapter is set, which older
        // Android list views require. Its presence shifts list positions by one in bindListView
        // and scrollToBottom.
        mLv_fileRemind.addHeaderView(mHeaderView);

        // The listener forwards state changes to the activity for image pausing and starts a
        // history load when scrolling stops exactly at the top.
        mLv_fileRemind.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentScrollState;
            private boolean isTop;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FileRemindActivity.this.onScrollStateChanged(view, scrollState);
                currentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean top = false;
                // The top only counts once the list is bound, more history exists and no load is
                // running; in every other case isTop is reset to false.
                if (firstVisibleItem == 0 && isListInited && hasMessageMore && !isLoadingMoreMessage) {
                    // 首个子视图尚未布局时保持原状态
                    if (mLv_fileRemind.getChildAt(0) == null) {
                        return;
                    }
                    // Position 0 alone is not enough: the first child must also touch the top
                    // edge, so a partly scrolled first row does not trigger a load.
                    top = mLv_fileRemind.getChildAt(0).getTop() == 0;
                }
                isTop = top;
            }

            // Only called on scroll state changes, so a load starts when a fling or drag comes to
            // rest at the top, not during motion.
            private void isScrollCompleted() {
                if (currentScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE && isTop) {
                    sendGetMoreMessage();
                }
            }
        });
    }

    /**
     * After removal the header count is 0, so later index math in bindListView and scrollToBottom
     * stops adding 1.
     */
    private void removeHeaderView() {
        if (mLv_fileRemind != null && mLv_fileRemind.getHeaderViewsCount() > 0) {
            mLv_fileRemind.removeHeaderView(mHeaderView);
        }

    }

    /**
     * Posted so it runs after the list has laid out the adapter's current rows.
     */
    private void scrollToBottom() {
        mLv_fileRemind.post(new Runnable() {
            @Override
            public void run() {
                // With the header at position 0 the last message sits at getCount(): 30 messages
                // plus header select position 30, without the header position 29.
                int index = mLv_fileRemind.getHeaderViewsCount() > 0 ? mAdapter.getCount() : mAdapter.getCount() - 1;
                mLv_fileRemind.setSelection(index);
            }
        });
    }

    private void sendGetMoreMessage() {
        if (hasMessageMore) {
            // The flag is set at once so onScroll stops reporting the top, and the header shows
            // progress during the 500 ms delay.
            isLoadingMoreMessage = true;
            mHeaderView.setVisibility(View.VISIBLE);
            mHandler.removeMessages(MSG_LOAD_DATA);
            // Removing a pending request first collapses repeated triggers into a single load.
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_DATA, 500);
        }
    }

    /**
     * Decides read or preview rights, then opens a folder in the file list or hands a file to
     * FileHelper.
     */
    private void viewFile(FileData fileData, int entId, PropertyData propertyData, DialogMessageData messageData) {

        PropertyData fileProductData = fileData.getPermissionPropertyData();
        boolean canRead = false;
        boolean onlyPreview = false;
        // For an enterprise mount (entId above 0) the file's own permission data is used when
        // present; otherwise the mount's property data decides.
        if (entId > 0 && fileProductData != null) {
            // Read right wins over preview; preview-only is passed on as canRead false.
            if (fileProductData.isFileRead()) {
                canRead = true;
            } else if (fileProductData.isFilePreview()) {
                onlyPreview = true;
            }
        } else {
            if (propertyData.isFileRead()) {
                canRead = true;
            } else if (propertyData.isFilePreview()) {
                onlyPreview = true;
            }
        }

        if (!onlyPreview && !canRead) {
            YKUtilDialog.showNoRightToast(getString(R.string.view_this_file));
            return;
        }

        // A dir value of 1 marks a folder, which opens in the file list in redirect mode.
        if (fileData.getDir() == 1) {
            Intent intent = new Intent(FileRemindActivity.this, FileListActivity.class);
            intent.putExtra("fullpath", fileData.getFullpath());
            intent.putExtra("mount_id", fileData.getMountId());
            intent.putExtra("dir", fileData.getDir());
            intent.putExtra("is_redirect", true);
            FileRemindActivity.this.startActivity(intent);
        } else {
            FileHelper.getInstance().openFileInDialog(this, fileData, canRead, 2, 1, messageData);
        }
    }

    /**
     * Before closing, tells the server the dialog is read if local unread messages remain, then
     * may send the user back to the main screen.
     */
    @Override
    public void finish() {
        if (ChatDataBaseManager.getInstance().getDialogUnReadCountById(mDialogData.getId()) > 0) {
            YKSocketIOManager.getInstance().setDialogRead(mDialogData.getId());
        }

        // The main screen is only restarted with clear-top and back_message_view when the reset
        // reports a change and the intent did not turn this off.
        if (ChatDataBaseManager.getInstance().resetNewMessageCount(mDialogData.getId())) {
            if (needClearTop) {
                Intent intent = new Intent(this, MainViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("back_message_view", true);
                startActivity(intent);
            }
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_file_remind);
        setTitle(R.string.yk_activity_title_file_remind);
        // Opening this screen removes all pending notifications, not only those of this dialog.
        NotifyManager.getInstance().deleteAllNotification();

        mDialogData = getIntent().getParcelableExtra("dialog_data");
        needClearTop = getIntent().getBooleanExtra("need_clear_when_finish", true);

        boolean isRedirect = getIntent().getBooleanExtra("is_redirect", false);
        // The redirect dateline is kept only when the redirect flag is set and the dateline is
        // above 0; otherwise the list opens at the newest message.
        if (isRedirect) {
            long dateline = getIntent().getLongExtra("dateline", 0);
            if (dateline > 0) {
                mRedirectDateline = dateline;
            }
        }

        initView();
        initData(mDialogData.getId());
    }

    /**
     * Releases the thumbnail cache, cancels running history and file info tasks, and unregisters
     * the listener with the key used in bindView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
            mImageFetcher = null;
        }

        if (mGetMoreHistoryMessageTask != null) {
            mGetMoreHistoryMessageTask.cancel(true);
        }
        if (mGetFileInfo != null) {
            mGetFileInfo.cancel(true);
        }

        ChatDataBaseManager.getInstance().removeChatRoomListener(getClass().getSimpleName());
    }

    /**
     * Only taps on the message body or its action icon react; messages without files are ignored.
     */
    @Override
    public void onItemClick(FileRemindAdapter adapter, View view, int index) {
        DialogMessageData data = (DialogMessageData) adapter.getItem(index);
        if (data.getFileList() == null || data.getFileList().isEmpty()) {
            return;
        }
        DialogMessageFileData fileData = data.getFileList().get(0);
        if (view.getId() == R.id.remind_message_ll || view.getId() == R.id.remind_message_action_iv) {
            // 0 means no error, since string resource ids are positive.
            int errorTip = 0;

            if (MountDataBaseManager.getInstance().isMountExistFromMountId(fileData.getMountId())) {
                int entId = MountDataBaseManager.getInstance().getEntIdFromMountId(fileData.getMountId());
                // The popup is only offered when the mount exists locally and its enterprise has
                // state 1; otherwise a toast names the missing library or enterprise.
                if (MountDataBaseManager.getInstance().getEntDataFromEntId(entId).getState() == 1) {
                    doItemAction(data, view);
                } else {
                    errorTip = R.string.yk_file_remind_error_tip_no_ent;
                }
            } else {
                errorTip = R.string.yk_file_remind_error_tip_no_library;
            }
            if (errorTip > 0) {
                UtilDialog.showNormalToast(errorTip);
            }
        }
    }

    /**
     * Ignores messages before the adapter exists, messages of other dialogs, and messages whose
     * status is not 0.
     */
    @Override
    public void onMessageReceived(DialogMessageData messageData) {
        if (mAdapter != null && messageData.getDialogId().equals(mDialogData.getId())) {
            if (messageData.getStatus() == 0) {
                mAdapter.addItem(messageData);
                mHandler.removeMessages(MSG_NEW_MESSAGE_COMING);
                // The item is added at once, but the refresh and scroll to bottom are debounced: a
                // burst of messages within 200 ms causes one refresh.
                mHandler.sendEmptyMessageDelayed(MSG_NEW_MESSAGE_COMING, 200);
            }
        }
    }

    /**
     * Pending image work is told to exit early while paused; onResume switches this back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(true);
        }
    }

    /**
     * Left empty because the list uses the listener from initView; only onScrollStateChanged is
     * forwarded to the activity.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Pauses thumbnail loading while the user drags or flings (only on Honeycomb and later) and
     * resumes it once scrolling is idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            if (Utils.hasHoneycomb()) {
                mImageFetcher.setPauseWork(true);
            }
        } else {
            mImageFetcher.setPauseWork(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    /**
     * Runs on the main looper and holds the activity weakly, so delayed messages do not keep a
     * finished activity alive; if the activity is gone the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<FileRemindActivity> mActivity;

        public MyHandler(FileRemindActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<FileRemindActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FileRemindActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOAD_DATA:
                        activity.getMoreRemindMessage();
                        break;
                    case MSG_NEW_MESSAGE_COMING:
                        if (activity.mAdapter != null) {
                            activity.mAdapter.notifyDataSetChanged();
                            // Posted after notifyDataSetChanged so the list has taken in the new
                            // rows; scrollToBottom then posts once more before selecting the last
                            // row.
                            activity.mLv_fileRemind.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.scrollToBottom();
                                }
                            });
                        }
                        break;
                    case MSG_DELAY_REFRESH:
                        if (activity.mAdapter != null) {
                            activity.mAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }
}
