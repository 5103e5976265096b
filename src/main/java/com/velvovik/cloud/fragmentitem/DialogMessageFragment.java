/*
 * Shows one chat dialog's messages with an input bar, emoji and function panels, and pages history
 * in from a local chat database and the socket service. onCreateView reads the DialogData
 * argument, then onActivityCreated sets the title, wires the views in initChatView and starts
 * initDialogMessageList, which reaches bindView either at once or after a network fetch; bindView
 * depends on the views found in initChatView. Received and sent messages reach the adapter through
 * ChatDataBaseManager and YKSocketIOManager callbacks. A main-looper Handler debounces refreshes,
 * delays history loads and carries sends from other threads. The fields mMessageOffset,
 * hasMessageMore and isLoadingMoreMessage tie scrolling, paging and refreshing together.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.DialogMessageActivity;
import com.velvovik.cloud.activitys.DialogMessageFolderPreviewActivity;
import com.velvovik.cloud.activitys.DialogPrivateSettingActivity;
import com.velvovik.cloud.activitys.DialogSysSettingActivity;
import com.velvovik.cloud.activitys.DrawingBoardActivity;
import com.velvovik.cloud.activitys.EntLibrarySelectActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.PictureConfirmActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.adapter.BaseDialogMessageListAdapter;
import com.velvovik.cloud.adapter.DialogMessageNormalListAdapter;
import com.velvovik.cloud.adapter.DialogMessageSysListAdapter;
import com.velvovik.cloud.callhelper.CameraPicTakeHelper;
import com.velvovik.cloud.callhelper.EmptyViewHelper;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.DialogMessageListData;
import com.velvovik.cloud.data.DialogMessageMetaData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileViewAbleData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.data.RedirectData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.FileHelper;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.views.MessageListView;
import com.velvovik.cloud.websocket.YKSocketIOManager;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.ImageGridActivity;
import com.velvovik.library.adapter.PopupItemAdapter;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.fragment.BaseFragment;
import com.velvovik.library.imagepicker.ImagePicker;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import io.github.rockerhieu.emojicon.EmojiconEditText;
import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements the listener interfaces itself, so one instance receives function-grid clicks, chat
 * item taps and long presses, room updates, socket send results, HTTP replies and emoji picker
 * events; onDetach unregisters the room listener again.
 */
public class DialogMessageFragment extends BaseFragment implements AdapterView.OnItemClickListener, BaseDialogMessageListAdapter.ChatItemClickListener, ChatDataBaseManager.ChatRoomUpdateListener, YKSocketIOManager.SocketSendListener, HttpEngine.DataListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private static final String LOG_TAG = "DialogMessageFragment";

    /**
     * The what value of messages posted by sendMessageCrossThread; MyHandler routes it to
     * sendChatMessage on the main looper.
     */
    public static final int MSG_SEND_MESSAGE = 7;

    /**
     * Compared in smoothScrollToEnd with the absolute height change of the list in pixels: above
     * 200 the list jumps instead of animating.
     */
    private static final int SMOOTH_SCROLL_THRESHOLD = 200; //滚动最大距离

    /**
     * If more than 20 rows separate the last visible row from the end, smoothScrollToEnd jumps
     * with setSelection rather than animating.
     */
    private static final int MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT = 20;//滚动最大调数

    private boolean isSettingEnable = true; // 当前是否允许二级设置

    /**
     * Written only in the animated branch of smoothScrollToEnd and cleared by reset; a later
     * non-forced call with no height change and the same last index returns early.
     */
    private int mLastSmoothScrollPosition; // 上一次smoothScroll到的位置

    /**
     * MSG_LOAD_DATA is posted 800 ms after sendGetMoreMessage and runs getHistoryMore;
     * MSG_DELAY_REFRESH is posted 200 ms after a received message.
     */
    private static final int MSG_LOAD_DATA = 5; //加载数据
    private static final int MSG_DELAY_REFRESH = 6; // 延时刷新

    /**
     * Set by getDialogMessageDatasFromNet when the first fetch fails; bindView shows it once in
     * the empty view and then clears it, so later binds show the no-message text.
     */
    private String mFristMessageGetErrorStr; // 错误提示

    private TextView mTv_emptyView;

    private EmptyViewHelper mEmptyViewHelper = new EmptyViewHelper(); // 各个类型列表页的空页面辅助类

    /**
     * Only the first getHistoryMore call adds the extra 50 that skips the page
     * initDialogMessageList already loaded; reset does not restore it.
     */
    private boolean isFirstHistoryGet = true; //第一次获取更多消息

    /**
     * Row offset into the latest local piece for the next history page. It starts at 0,
     * getHistoryMore first adds 50 to skip the initial page and then adds 50, or only the rows
     * read on failure, per load; bindView sets it from the redirect map.
     */
    private int mMessageOffset; //消息偏移数

    /**
     * Holds whichever history request ran last, the first network fetch or a later page, so
     * onDetach can cancel it.
     */
    private AsyncTask mGetMoreHistoryMessageTask; //获取历史消息

    private DialogData mDialogData;

    /**
     * Bound to the main looper and holding the fragment weakly, so delayed messages run on the UI
     * thread and do not keep a collected fragment reachable.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Set at the end of bindView; until then the scroll listener never flags the list as at the
     * top, so no history load starts before the first bind.
     */
    private boolean isChatListInited; //聊天信息是否初始化

    /**
     * Cleared when the pieces show no older messages or a network page returns fewer than 50;
     * reset sets it back to true.
     */
    private boolean hasMessageMore = true; // 是否还有更多消息

    /**
     * True from sendGetMoreMessage until bindList runs; while set, the scroll listener skips its
     * top check and MSG_DELAY_REFRESH does not scroll to the end.
     */
    private boolean isLoadingMoreMessage; // 增量加载更多信息

    private View mLL_InputControl; //输入控制栏

    private View mEmojiView; // 选择表情

    private GridView mGV_FunctionLayout; // 功能

    private Button mBtn_Add; //加号

    private Button mBtn_KeyBoard; //键盘切换

    private Button mBtn_Expression; //表情

    private EmojiconEditText mEditText; // 编辑框

    private Button mBtn_Send; // 发送按钮

    private MessageListView mMessageListView; // 消息列表

    /**
     * The function view alone shows the grid; for emoji input it is shown together with the emoji
     * view.
     */
    private View mFunctionView; //功能布局

    /**
     * Created by createPicture; null until the camera permission has been granted in this
     * fragment.
     */
    private CameraPicTakeHelper mCameraPicHelper;

    /**
     * Shown by sendGetMoreMessage while a page loads and hidden by bindList or once history is
     * found complete.
     */
    private View mHeaderView; //老旧消息页头

    /**
     * Built in initChatView and fed only by the touch listener of the empty-view text.
     */
    private GestureDetectorCompat mDetector; // 用于检测消息列表的滑动手势

    private ImageView mIV_DialogFileImage; //文件图标

    private TextView mTV_DialogFileName; //文件名称

    private TextView mTV_DialogFileLocation; //文件位置

    private ProgressBar mPB_fileInfoLoading; //正在获取文件信息

    /**
     * Created in bindView as DialogMessageSysListAdapter for "link" and "sys" dialogs and
     * DialogMessageNormalListAdapter otherwise; null before that, which refreshView,
     * onMessageReceived and MSG_DELAY_REFRESH check.
     */
    BaseDialogMessageListAdapter messageAdapter;

    /**
     * Replaced by bindView and refreshView with a list read from the database and handed to the
     * adapter.
     */
    ArrayList<DialogMessageData> messageList;

    /**
     * Holds the existence check and then the permission request that follows it; cancelled in
     * onDetach.
     */
    private AsyncTask mFileExistTask;// 判断文件是否存在

    private AsyncTask mGetMessagePermissionTask; // 获取消息权限

    private AsyncTask mGetDialogMembersTask; //获取群组成员

    /**
     * Set by redirectChatItem; when positive, the next bindView loads messages around that time
     * instead of the newest ones, then bindView resets it to 0.
     */
    private long mRedirectDateline; //重定向消息时间

    /**
     * Filled by getRedirectMessageMap: key 0 is the list position bindView selects and key 1
     * becomes mMessageOffset.
     */
    private HashMap<Integer, Integer> mRedirectMap; // 重定向消息map

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: initChatView must look up the views before initDialogMembers can
        // reach bindView, which writes to the empty view, list and input bar.
        setTitle();
        initChatView();
        initDialogMembers(mDialogData.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog comes from the "dialog_data" argument; options-menu creation and bindView
        // skip their work while it is null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mDialogData = arguments.getParcelable("dialog_data");
        }

        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.chat_layout, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent;
        switch (requestCode) {
            case Constants.REQUESTCODE_TAKE_PIC:
                // -1 is Activity.RESULT_OK. mCameraPicHelper is set only by createPicture, so the
                // taken photo's real path is passed on with the dialog id only after a camera
                // permission grant.
                if (resultCode == -1 && mCameraPicHelper != null) {
                    intent = new Intent(getActivity(), PictureConfirmActivity.class);
                    ArrayList<String> arr = new ArrayList<>();
                    arr.add(Util.getRealPathFromURI(mCameraPicHelper.getCameraImageUri()));
                    intent.putExtra("pic_array_list", arr);
                    intent.putExtra("dialogId", mDialogData.getId());
                    startActivity(intent);
                }
                break;
            case 4: //相册
                // A null intent returns from the whole method before the album result code is
                // looked at.
                if (data == null)
                    return;
                switch (resultCode) {
                    case 1004:
                        // Result 1004 carries the picker's selection under
                        // "extra_selected_img_path_list"; the entries are copied one by one into a
                        // new list and passed as "dialog_message_upload_localpaths". An empty or
                        // absent selection starts nothing.
                        ArrayList<Object> imgPathList = (ArrayList<Object>) data.getSerializableExtra("extra_selected_img_path_list");

                        if (imgPathList != null && imgPathList.size() > 0) {
                            int length = imgPathList.size();

                            ArrayList<Object> stringList = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                stringList.add(imgPathList.get(i));
                            }
                            Intent intent1 = new Intent(getActivity(), DialogMessageActivity.class);
                            intent1.putExtra("dialog_message_upload_localpaths", stringList);
                            startActivity(intent1);
                        }
                        break;
                }
                break;
            case Constants.REQUESTCODE_DIALOG_SETTING_CHANGE:
                // The private settings screen is opened for result in onOptionsItemSelected; on
                // RESULT_OK the list is reloaded from the database through refreshView.
                if (resultCode == -1) {
                    refreshView();
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mDialogData != null) {
            // A private dialog whose expiry type is anything other than NO_EXPIRED gets no menu at
            // all; other dialogs inflate menu_chat with the settings item shown according to
            // isSettingEnable. bindView calls supportInvalidateOptionsMenu so this runs again
            // after binding.
            if (mDialogData.getType().equals("private") && !mEmptyViewHelper.getExpiredType().equals(EmptyViewHelper.ExpiredType.NO_EXPIRED)) {
                return;
            }
            inflater.inflate(R.menu.menu_chat, menu);
            menu.findItem(R.id.btn_menu_dialog_setting).setVisible(isSettingEnable);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_menu_dialog_setting) {

            Intent intent;
            // "link" and "sys" open the system settings screen without a result, "private" opens
            // its screen for result so onActivityResult can refresh, and other dialog types do
            // nothing; the call still falls through to super.
            switch (mDialogData.getType()) {
                case "link":
                case "sys":
                    intent = new Intent(getActivity(), DialogSysSettingActivity.class);
                    intent.putExtra("dialogId", mDialogData.getId());
                    startActivity(intent);
                    break;
                case "private":
                    intent = new Intent(getActivity(), DialogPrivateSettingActivity.class);
                    intent.putExtra("dialogId", mDialogData.getId());
                    startActivityForResult(intent, Constants.REQUESTCODE_DIALOG_SETTING_CHANGE);
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMessageReceived(DialogMessageData data) {
        if (messageAdapter != null) {
            DebugFlag.logInfo(LOG_TAG, "onMessageReceived: " + "dialogId:" + data.getDialogId() + ",messageId:" + data.getId());
            if (!TextUtils.isEmpty(data.getDialogId()) && data.getDialogId().equals(mDialogData.getId())) {//只处理当前会话的消息
                // Only messages of the open dialog with status 0 or 3 are added. Each arrival
                // removes any pending MSG_DELAY_REFRESH and posts it again 200 ms later, so ten
                // messages arriving in quick succession cause one notify and one scroll.
                if (data.getStatus() == 0 || data.getStatus() == 3) {
                    messageAdapter.addItem(data);

                    mHandler.removeMessages(MSG_DELAY_REFRESH);
                    mHandler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, 200);
                    // The read mark is sent only for messages from other members.
                    if (data.getSender() != YKHttpEngine.getInstance().getMemberId()) {
                        YKSocketIOManager.getInstance().setDialogRead(mDialogData.getId());
                    }
                }
            }
        }
    }

    @Override
    public void onSendListener(int type, Object data, boolean isNet, int errorCode) {
        // Only type 2 results are handled. When isNet is true the sent message is first stored
        // with status 3; error codes 40314 and 40315 then add a separate tip message with status 0
        // and a matching act, while any other code shows the connecting toast and stops. When
        // isNet is false the message itself is stored with status 0.
        if (type != 2) {
            return;
        }

        DialogMessageData dialogMessageData = (DialogMessageData) data;

        if (isNet) {
            dialogMessageData.setStatus(3);
            ChatDataBaseManager.getInstance().dealNewDialogMessageData(dialogMessageData, true);

            // The tip is a new message with its own session id, the current time and this member
            // as sender, so it is stored as a separate row next to the failed one.
            dialogMessageData = new DialogMessageData();//生成一个提示消息
            dialogMessageData.generateSessionId();
            dialogMessageData.setDateline(System.currentTimeMillis());
            dialogMessageData.setDialogId(mDialogData.getId());
            dialogMessageData.setStatus(0);
            dialogMessageData.setSender(YKHttpEngine.getInstance().getMemberId());

            String actionStr = "";
            if (errorCode == 40314) {
                dialogMessageData.setContent(getString(R.string.yk_dialog_message_ent_member_disable_tip));
                actionStr = "message_ent_member_disable";
            } else if (errorCode == 40315) {
                dialogMessageData.setContent(getString(R.string.yk_dialog_message_ent_member_quit_tip));
                actionStr = "message_ent_member_quit";
            } else {
                UtilDialog.showNormalToast(R.string.tip_is_connecting_chat_service);
                return;
            }

            dialogMessageData.setAct(actionStr);

        } else {
            dialogMessageData.setStatus(0);
        }
        ChatDataBaseManager.getInstance().dealNewDialogMessageData(dialogMessageData, true);
    }


    @Override
    public void onChatItemClick(DialogMessageData data) {
        if (data == null) {
            return;
        }

        // Taps are dispatched by dialog id prefix and message kind: "sys:" is ignored, "link:"
        // offers locate or visit, and image messages open PreviewActivity in gallery mode 4 with
        // the image URL.
        if (data.getDialogId().startsWith("sys:")) {//系统消息不做处理
            return;
        }

        if (data.getDialogId().startsWith("link:")) {
            String[] itemNames = new String[]{
                    getResources().getString(R.string.yk_file_link_action_position),
                    getResources().getString(R.string.yk_file_link_action_visit)};

            DialogHelper.build(getActivity()).setItems(itemNames).setListItemClickListener(new DialogHelper.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0: {//文件位置
                            // Locating rebuilds a DialogMessageFileData from the link metadata.
                            // The mount must exist locally and its enterprise state must be 1;
                            // otherwise a toast names which check failed. Only then are existence
                            // and permission checked on the server with action 1.
                            DialogMessageMetaData metaData = data.getMetaData();
                            DialogMessageFileData fileData = new DialogMessageFileData();
                            fileData.setMountId(metaData.getMountId());
                            fileData.setFilehash(metaData.getFileHash());
                            fileData.setFullPath(metaData.getLinkFileFullPath());
                            fileData.setDir(metaData.getFileDir());
                            fileData.setHash(metaData.getFilePathHash());

                            int errorTipId = 0;

                            if(MountDataBaseManager.getInstance().isMountExistFromMountId(fileData.getMountId())){
                                int entId = MountDataBaseManager.getInstance().getEntIdFromMountId(fileData.getMountId());
                                if (MountDataBaseManager.getInstance().getEntDataFromEntId(entId).getState() == 1) {
                                    doActionIfExistAndAllow(fileData, 1);
                                    return;
                                }
                                errorTipId = R.string.yk_file_remind_error_tip_no_ent;
                            }else{
                                errorTipId = R.string.yk_file_remind_error_tip_no_library;
                            }

                            UtilDialog.showNormalToast(errorTipId);
                        }
                        break;
                        case 1: //访问网址
                            // The link URL from the metadata is opened with ACTION_VIEW exactly as
                            // stored.
                            Uri uri = Uri.parse(data.getMetaData().getLinkUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            break;
                    }
                }
            }).create().show();
            return;
        }

        Intent intent;
        if (data.isImageMessage()) {
            intent = new Intent(getActivity(), PreviewActivity.class);
            intent.putExtra("gallery_mode", 4);
            intent.putExtra("localFilePath", data.getImageUrl());
            intent.putExtra("preview_file_type", "image");

            startActivity(intent);
            return;
        }

        // 只处理单个文件
        if (data.getFileList() == null || data.getFileList().size() <= 0 || data.getFileList().size() != 1) {
            return;
        }

        DialogMessageFileData messageFileData = data.getFileList().get(0);

        // A dir value other than 1 is treated as a file and opened in the dialog; dir 1 opens the
        // folder preview with the whole message.
        if (messageFileData.getDir() != 1) {// 打开文件的操作
            doFileViewInPrivateDialog(data);
            return;
        }

        intent = new Intent(getActivity(), DialogMessageFolderPreviewActivity.class);
        intent.putExtra("dialog_message_data", data);
        startActivity(intent);
    }

    @Override
    public void onChatItemLongPressClick(final DialogMessageData data) {
        if (data == null) {
            return;
        }

        // Notice dialogs get no long-press menu.
        if (mDialogData.getType().equals("notice")) { //通知不处理
            return;
        }

        String[] itemNames;

        boolean hasFiles = data.getFileList() != null && data.getFileList().size() > 0;

        // File messages use the whole resource array as items, since toArray copies every entry
        // whatever size the passed array has; plain text gets only Copy; image messages get an
        // empty list, so no dialog is shown.
        if (hasFiles) {// 文件弹框
            String[] itemArr = getActivity().getResources().getStringArray(R.array.dialog_message_long_press_actions);
            ArrayList<String> itemList = new ArrayList<>(Arrays.asList(itemArr));
            itemNames = itemList.toArray(new String[itemList.size() - 1]);
        } else if (!data.isImageMessage()) {
            itemNames = new String[]{getString(R.string.copy)};
        } else {
            itemNames = new String[]{};
        }

        if (itemNames.length > 0) {
            final boolean isFileMessage = hasFiles;
            final String[] finalItemNames = itemNames;
            DialogHelper.build(getActivity()).setList(itemNames).setListItemClickListener(new DialogHelper.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // For file messages only the first item is handled, and saving needs the read
                    // right from the message's permission data. Text items are matched by label,
                    // so Copy works at any position.
                    if (isFileMessage) {
                        switch (position) {
                            case 0: //保存文件
                                if (data.getPermissionPropertyData().isFileRead()) {
                                    doSaveFileTo(data);
                                } else {
                                    UtilDialog.showNormalToast(R.string.yk_dialog_message_save_file_error_tip);
                                }
                                break;
                        }
                    } else {
                        if (finalItemNames[position].equals(getString(R.string.copy))) {
                            doCopyWord(data);
                        }
                    }
                }
            }).create().show();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Positions follow the chat_add_function_type array: 0 browses the other member's
        // libraries, 1 opens the image picker with request code 4 handled in onActivityResult, and
        // 2 opens the drawing board.
        switch (position) {
            case 0://查看对方文件库
                // to get opposite user id
                String[] userIdStringArr = mDialogData.getCreator().split("&");
                int oppositeUserId = 0;
                if (userIdStringArr[0].equals(userIdStringArr[1])) {
                    oppositeUserId = Integer.parseInt(userIdStringArr[0]);
                } else {
                    for (String idString : userIdStringArr) {
                        if (Integer.parseInt(idString) != YKHttpEngine.getInstance().getMemberId()) {
                            oppositeUserId = Integer.parseInt(idString);
                            break;
                        }
                    }
                }

                Intent entLibraryIntent = new Intent(getActivity(), EntLibrarySelectActivity.class);
                entLibraryIntent.putExtra("ent_id", mDialogData.getEntId());
                entLibraryIntent.putExtra("member_id", oppositeUserId);
                entLibraryIntent.putExtra("select_library_file_type", 0);
                startActivity(entLibraryIntent);
                break;
            case 1://选择照片
                // The picker is a shared instance configured before each launch: multi-select of
                // up to 9 images, no video and no crop; the account id goes along as an extra.
                int accountId = YKConfig.getAccountId(getActivity());

                ImagePicker imagePicker = ImagePicker.getInstance();
                imagePicker.setMultiMode(true);
                imagePicker.setHideAllPick(true);
                imagePicker.setSelectLimit(9);
                imagePicker.setHaveTakeVideo(false);
                imagePicker.setShowVideoFolder(false);
                imagePicker.setCrop(false);

                intent.setClass(getActivity(), ImageGridActivity.class);
                intent.putExtra("extra_imagepikcer_accountid", accountId);
                startActivityForResult(intent, 4);
                break;
            case 2: //画板
                intent.setClass(getActivity(), DrawingBoardActivity.class);
                startActivity(intent);
                break;

        }
    }

    public boolean onBackEvent() {
        // Returns true, after closing both panels and restoring the expression button, only when
        // either panel was showing; false also covers the case where the views are not set up yet.
        boolean showPanel = (mEmojiView != null && mFunctionView != null && (mEmojiView.getVisibility() == View.VISIBLE || mFunctionView.getVisibility() == View.VISIBLE));

        if (showPanel) {
            mEmojiView.setVisibility(View.GONE);
            mFunctionView.setVisibility(View.GONE);
            mBtn_Expression.setVisibility(View.VISIBLE);
            mBtn_KeyBoard.setVisibility(View.GONE);
        }

        return showPanel;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The photo target is created only after the camera permission is granted.
        if (requestCode != Constants.REQUESTCODE_PERMISSION_REQUEST_CAMERA) {
            return;
        }

        // Only the first grant result is examined.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createPicture();
        }
    }

    @Override
    public void onReceivedData(int dataType, Object data, int result) {//予以文件交互有关的数据回调

        // Result 1 shows the network-unavailable toast, dismisses the loading dialog and, for type
        // 50, hides the file progress bar.
        if (result == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            UtilDialog.dismissLoadingDialog(getActivity());
            if (dataType == 50 && mPB_fileInfoLoading != null) {
                mPB_fileInfoLoading.setVisibility(View.GONE);
            }
            return;
        }

        switch (dataType) {
            case 50:
                // For type 50 with data, the progress bar is hidden only when the reply is not OK,
                // and the method returns either way.
                if (data != null) {
                    FileData fileData = (FileData) data;
                    if (!fileData.isOK() && mPB_fileInfoLoading != null) {
                        mPB_fileInfoLoading.setVisibility(View.GONE);
                    }
                    return;
                } else if (mPB_fileInfoLoading != null) {
                    mPB_fileInfoLoading.setVisibility(View.GONE);
                }
                break;
            case 169:
                if (data != null) {
                    BaseData baseData = (BaseData) data;
                    if (baseData.getCode() == 200) {
                        UtilDialog.showNormalToast(R.string.successfully_collected);
                        return;
                    } else {
                        UtilDialog.showNormalToast(baseData.getErrorMsg());
                        return;
                    }
                }
                break;
            case 170:
                if (data != null) {
                    BaseData baseData = (BaseData) data;
                    if (baseData.getCode() == 200) {
                        UtilDialog.showNormalToast(R.string.successfully_canceled);
                        return;
                    } else {
                        UtilDialog.showNormalToast(baseData.getErrorMsg());
                        return;
                    }
                }
                break;
            case 124:
                UtilDialog.dismissLoadingDialog(getActivity());
                if (data != null) {
                    RedirectData redirectData = (RedirectData) data;
                    if (redirectData.isOK()) {
                        // For type 124 with action 1, read or preview rights open FileListActivity
                        // at the returned path marked as a redirect; otherwise a no-right toast
                        // names a folder when dir is 1 and a file otherwise. OK replies with other
                        // actions do nothing further.
                        if (redirectData.getAction() == 1) {
                            if (redirectData.getPropertyData().isFileRead() || redirectData.getPropertyData().isFilePreview()) {
                                Intent intent = new Intent(getActivity(), FileListActivity.class);
                                intent.putExtra("fullpath", redirectData.getFullPath());
                                intent.putExtra("mount_id", redirectData.getMountId());
                                intent.putExtra("dir", redirectData.getDir());
                                //传入true表示从快捷菜单重定向跳转
                                intent.putExtra("is_redirect", true);
                                startActivity(intent);
                            } else {
                                YKUtilDialog.showNoRightToast(getString(redirectData.getDir() == 1 ? R.string.view_this_folder : R.string.view_this_file));
                            }
                        }
                        return;
                    } else {
                        UtilDialog.showNormalToast(redirectData.getErrorMsg());
                        return;
                    }
                }
                break;
            // Types other than 50, 169, 170 and 124 return without any toast.
            default:
                return;
        }

        // Reached only when a handled type arrives with null data.
        UtilDialog.showNormalToast(R.string.tip_connect_server_failed);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the room listener under the same simple class name key bindView registered it
        // with, then cancels each stored task so its callback does not reach a detached fragment.
        ChatDataBaseManager.getInstance().removeChatRoomListener(getClass().getSimpleName());

        if (mGetMessagePermissionTask != null) {
            mGetMessagePermissionTask.cancel(true);
            mGetMessagePermissionTask = null;
        }
        if (mFileExistTask != null) {
            mFileExistTask.cancel(true);
            mFileExistTask = null;
        }
        if (mGetMoreHistoryMessageTask != null) {
            mGetMoreHistoryMessageTask.cancel(true);
            mGetMoreHistoryMessageTask = null;
        }
        if (mGetDialogMembersTask != null) {
            mGetDialogMembersTask.cancel(true);
            mGetDialogMembersTask = null;
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Backspace and emoji clicks come from the child EmojiconsFragment added in
        // setEmojiIconFragment and edit mEditText.
        EmojiconsFragment.backspace(mEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEditText, emojicon);
    }

    /**
     * 向对方发送消息
     * from multi thread
     *
     * @param dialogMessageData
     */
    public void sendMessageCrossThread(DialogMessageData dialogMessageData) {
        // Posts to the main-looper handler so sendChatMessage, which touches the adapter and list,
        // runs on the UI thread whichever thread calls this.
        Message msg = new Message();
        msg.what = MSG_SEND_MESSAGE;
        msg.obj = dialogMessageData;
        mHandler.sendMessage(msg);

    }


    /**
     * 发送消息
     */
    public void sendChatMessage(final DialogMessageData message) {

        // Must run on the main thread after bindView has created the adapter. The sender name
        // comes from the dialog's enterprise data and a session id is assigned; the message is
        // shown and scrolled to at once, then a new thread stores it and sends it over the socket,
        // with the outcome returning through onSendListener.
        DialogMessageMetaData metaData = new DialogMessageMetaData();

        metaData.setSenderName(MountDataBaseManager.getInstance().getEntDataFromEntId(mDialogData.getEntId()).getMemberName());
        message.setMetaData(metaData);
        message.generateSessionId();

        messageAdapter.addItem(message);
        messageAdapter.notifyDataSetChanged();

        scrollToBottom();

        new Thread() {
            public void run() {
                ChatDataBaseManager.getInstance().insertDialogMessageData(message);
                YKSocketIOManager.getInstance().sendMessage(message, DialogMessageFragment.this, mDialogData);
            }
        }.start();
    }

    /**
     * 重置数据
     */
    private void reset() {
        // Clearing waterMarkShown is what lets bindView run again; the paging flags and last
        // scroll index go back to their start values.
        waterMarkShown = false;
        isLoadingMoreMessage = false;
        hasMessageMore = true;
        mLastSmoothScrollPosition = 0;
    }

    /**
     * 刷新整个界面, 包括重新设置数据
     */
    private void rebindView() {
        // Resets only if a bind already happened, then binds again.
        if (waterMarkShown) {
            reset();
        }

        this.bindView();
    }

    /**
     * 刷新整个显示
     */
    public void refreshView() {
        // With an adapter, the dialog's full message list is reloaded from the database and
        // swapped into the existing adapter; before the first bind it falls back to rebindView.
        if (messageAdapter != null) {

            messageList = ChatDataBaseManager.getInstance().getDialogMessageList(mDialogData.getId());

            messageAdapter.setList(messageList);
            messageAdapter.notifyDataSetChanged();
        } else {
            this.rebindView();
        }
    }

    /**
     * 给单个子项重定向
     * 即跳转到该子项
     *
     * @param dateline 记录时间
     */
    public void redirectChatItem(long dateline) {
        // Only records the time and clears the bound flag; the jump happens on the next bindView
        // call, which the caller has to bring about.
        if (waterMarkShown) {
            reset();
        }

        this.mRedirectDateline = dateline;
    }

    public void bindView() {

        // Runs once until reset clears waterMarkShown. Expired services show the expiry empty view
        // and hide the input bar instead; otherwise the dialog is marked read, messages are
        // loaded, the adapter is chosen by type, the list is positioned and room updates are
        // registered.
        if (mDialogData == null) {
            return;
        }

        EmptyViewHelper.ExpiredType expiredType = mEmptyViewHelper.getExpiredType();
        if (expiredType.equals(EmptyViewHelper.ExpiredType.PRODUCT_EXPIRED) || expiredType.equals(EmptyViewHelper.ExpiredType.TRAIL_EXPIRED)) {//私信服务已到期

            if (expiredType.equals(EmptyViewHelper.ExpiredType.PRODUCT_EXPIRED)) {//服务到期
                mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.EXPIRED_PRODUCT);
            } else {//试用到期
                mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.EXPIRED_TRIAL);
            }
            mLL_InputControl.setVisibility(View.GONE);
            return;
        }

        if (waterMarkShown) { //已经显示
            return;
        }

        if (!isAdded()) { //未添加到界面
            // Marking the fragment bound here means later bindView calls return early until reset
            // runs.
            waterMarkShown = true;
            getActivity().supportInvalidateOptionsMenu();
            return;
        }

        mTv_emptyView.setText(R.string.tip_is_loading);

        // The server read mark is sent only when the local unread count is positive; the
        // new-message counter is cleared either way.
        if (ChatDataBaseManager.getInstance().getDialogUnReadCountById(mDialogData.getId()) > 0) {
            YKSocketIOManager.getInstance().setDialogRead(mDialogData.getId());
        }
        ChatDataBaseManager.getInstance().resetNewMessageCount(mDialogData.getId());


        //重定向到指定时间的消息
        if (mRedirectDateline > 0) {
            // Redirect mode fills a new list through getRedirectMessageMap, which also returns the
            // position map.
            messageList = new ArrayList<>();
            mRedirectMap = ChatDataBaseManager.getInstance().getRedirectMessageMap(messageList, mDialogData.getId(), mRedirectDateline);
        } else {
            messageList = ChatDataBaseManager.getInstance().getDialogMessageList(mDialogData.getId());
        }

        int memberId = YKHttpEngine.getInstance().getMemberId();

        if (mDialogData.getType().equals("link") || mDialogData.getType().equals("sys")) {
            messageAdapter = new DialogMessageSysListAdapter(getActivity(), messageList, this, mDialogData.getType());
        } else {
            messageAdapter = new DialogMessageNormalListAdapter(getActivity(), messageList, memberId, mDialogData.getId(), this, this);
        }

        mMessageListView.setAdapter(messageAdapter);

        // Without a redirect the list shows the newest message; otherwise it selects the map's
        // position and continues paging from its offset.
        if (mRedirectDateline == 0) {
            scrollToBottom();
        } else {
            mMessageOffset = mRedirectMap.get(1);
            mMessageListView.setSelection(mRedirectMap.get(0));
        }

        // The input bar hidden by initChatView is shown only for private dialogs.
        if (mDialogData.getType().equals("private")) {
            mLL_InputControl.setVisibility(View.VISIBLE);
        }

        mRedirectDateline = 0;

        isChatListInited = true;

        // mFristMessageGetErrorStr is shown once and cleared, so a later bind shows the normal
        // no-message text.
        if (TextUtils.isEmpty(mFristMessageGetErrorStr)) {
            mTv_emptyView.setText(R.string.tip_no_message);
        } else {
            mTv_emptyView.setText(mFristMessageGetErrorStr);
            mFristMessageGetErrorStr = "";
        }

        if (this.mDialogData.getType().equals("sys")) {
            mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.DIALOG_SYSTEM);
        } else if (mDialogData.getType().equals("link")) {
            mEmptyViewHelper.setUpEmptyView(EmptyViewHelper.EmptyViewType.DIALOG_LINK);
        }

        ChatDataBaseManager.getInstance().addChatRoomListener(DialogMessageFragment.this, getClass().getSimpleName());

        waterMarkShown = true;

        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * 滚动到底部
     */
    private void scrollToBottom() {
        // Posted so it runs after the list has laid out pending changes. The spacer header shifts
        // positions by one: 10 messages sit at positions 1 to 10, so selecting getCount(), 10,
        // shows the last message; without a header getCount() - 1 is the last.
        mMessageListView.post(new Runnable() {
            @Override
            public void run() {
                mMessageListView.setSelection(mMessageListView.getHeaderViewsCount() > 0 ? messageAdapter.getCount() : (messageAdapter.getCount() - 1));
            }
        });
    }

    private void getHistoryMore() {
        // An empty piece id means there is no stored history, so paging stops and the header
        // hides.
        String pieceId = ChatDataBaseManager.getInstance().getDialogPieces(mDialogData.getId());

        if (pieceId.isEmpty()) {
            hasMessageMore = false;
            mHeaderView.setVisibility(View.GONE);
            return;
        }

        ArrayList<DialogMessageData> messages;

        // The next local page of 50 is read at mMessageOffset inside the latest piece's range.
        // Example: first call, offset 0 becomes 50, the local read returns 30 and the server
        // returns 50, so 80 rows are prepended and the offset ends at 100.
        ArrayList<Long> result = ChatDataBaseManager.getInstance().getLastFromAndEndDatelineByDialogPieces(pieceId);
        long lastFromDateline = result.get(0);
        long lastEndDateline = result.get(1);

        if (isFirstHistoryGet) {
            mMessageOffset += 50;
            isFirstHistoryGet = false;
        }

        messages = ChatDataBaseManager.getInstance().getMessageList(mDialogData.getId(), lastFromDateline, lastEndDateline, mMessageOffset, 50);

        // A short local page with a positive piece start asks the server for 50 messages before
        // lastFromDateline; on any failure the offset moves by only the local rows read, so the
        // next call resumes after them.
        if (messages.size() < 50 && lastFromDateline > 0) {
            mGetMoreHistoryMessageTask = YKSocketIOManager.getInstance().getPreviousMessageInDialog(mDialogData.getId(), 50, lastFromDateline, new HttpEngine.DataListener() {
                @Override
                public void onReceivedData(int type, Object data, int result) {
                    if (result == 1) {//网络中断 无处理
                        YKUtilDialog.showNetDisconnectDialog();
                        mMessageOffset = mMessageOffset + messages.size();
                    } else if (data != null) {
                        DialogMessageListData dialogMessageListData = (DialogMessageListData) data;
                        if (dialogMessageListData.isOK()) {
                            ArrayList<DialogMessageData> dialogMessageDatas = dialogMessageListData.getList();
                            int dialogMessageDataSize = dialogMessageDatas.size();

                            // Fewer than 50 rows means nothing older is left, so paging stops and
                            // the pieces are merged with a start of 0, which later loads treat as
                            // complete.
                            boolean isMessageGetFinished = dialogMessageDataSize < 50;
                            if (isMessageGetFinished) {
                                hasMessageMore = false;
                            }

                            if (dialogMessageDataSize > 0) {
                                //.排序添加数据库
                                ChatDataBaseManager.getInstance().sortDialogMessageList(dialogMessageDatas);
                                messages.addAll(0, dialogMessageDatas);
                                ChatDataBaseManager.getInstance().insertHistoryDialogMessageData(dialogMessageDatas, mDialogData.getId());
                                //更新拼段
                                ChatDataBaseManager.getInstance().combineDialogPieces(mDialogData.getId(), isMessageGetFinished ? 0 : dialogMessageDatas.get(0).getDateline(), lastFromDateline);
                                mMessageOffset = mMessageOffset + 50;
                            } else {
                                ChatDataBaseManager.getInstance().combineDialogPieces(mDialogData.getId(), 0, lastFromDateline);
                                mMessageOffset = mMessageOffset + 50;
                            }

                        } else {
                            UtilDialog.showNormalToast(dialogMessageListData.getErrorMsg());
                            mMessageOffset = mMessageOffset + messages.size();
                        }

                    } else {
                        UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                        mMessageOffset = mMessageOffset + messages.size();
                    }
                    bindList(messages);
                }
            });
        } else {
            mMessageOffset = mMessageOffset + 50;

            // A piece start of 0 marks complete history, so the header hides and no further pages
            // are requested; the offset still advances by 50.
            if (lastFromDateline == 0) {
                hasMessageMore = false;
                mHeaderView.setVisibility(View.GONE);
            }

            bindList(messages);
        }
    }

    /**
     * 在消息列表头部增加消息(获取历史消息)
     *
     * @param data the data array list
     */
    private void bindList(ArrayList<DialogMessageData> data) {
        // Prepends the page and keeps the view anchored: with the header, 20 new rows move the
        // previously first message to position 21, which is selected with the loading bar's height
        // as its top offset. Empty pages only clear the loading state, and nothing changes while
        // the fragment is not added.
        if (isAdded()) {
            if (data != null && data.size() > 0) {
                messageAdapter.addItemsTop(data);
                int loadingMoreProgressBarHeight = getResources().getDimensionPixelSize(R.dimen.loading_more_progress_bar_height);
                int selection = mMessageListView.getHeaderViewsCount() > 0 ? (data.size() + 1) : data.size();
                mMessageListView.setSelectionFromTop(selection, loadingMoreProgressBarHeight);
            }

            isLoadingMoreMessage = false;
            mHeaderView.setVisibility(View.GONE);
        }

    }

    /**
     * 发送获取新消息的请求
     */
    private void sendGetMoreMessage() {
        // Does nothing once hasMessageMore is false. Otherwise it shows the header and posts
        // MSG_LOAD_DATA 800 ms later after dropping any pending one, so repeated triggers within
        // that time produce one load.
        if (hasMessageMore) {
            isLoadingMoreMessage = true;
            mHeaderView.setVisibility(View.VISIBLE);
            mHandler.removeMessages(MSG_LOAD_DATA);
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_DATA, 800);
        }
    }

    /**
     * 可见项移动到最后面
     *
     * @param force   是否强制移动
     * @param keyboardHeight 列表高度变化值
     */
    private void smoothScrollToEnd(boolean force, int keyboardHeight) {
        // actualItemCount is the last row's list position, the adapter count with the header or
        // count - 1 without. keyboardHeight is the new list height minus the old, so a keyboard
        // opening by 700 px gives -700.
        final int lastItemPosition = mMessageListView.getLastVisiblePosition();
        final int actualItemCount = mMessageListView.getHeaderViewsCount() > 0 ? messageAdapter.getCount() : messageAdapter.getCount() - 1;
        if (lastItemPosition >= 0 && actualItemCount >= 0) {
            final int lastItemBottom;
            final int lastItemHeight;
            // getChildAt takes an index among the visible children, hence the subtraction; a
            // missing child counts as zero height at the top.
            final View lastChildView = mMessageListView.getChildAt(lastItemPosition - mMessageListView.getFirstVisiblePosition());
            if (lastChildView != null) {
                lastItemBottom = lastChildView.getBottom();
                lastItemHeight = lastChildView.getHeight();
            } else {
                lastItemBottom = 0;
                lastItemHeight = 0;
            }

            int listHeight = mMessageListView.getHeight();
            // The last row counts as visible if its bottom plus the height change still fits above
            // the bottom padding.
            boolean isLastItemVisible = (lastItemBottom + keyboardHeight <= listHeight - mMessageListView.getPaddingBottom());
            boolean isLastItemTallerThanScreen = lastItemHeight > listHeight;
            // 非强制移动且无需滚动时，除非最后一项高于列表且正显示，否则不滚动
            if (!force && ((keyboardHeight == 0 && actualItemCount == mLastSmoothScrollPosition) || !isLastItemVisible)
                    && !(isLastItemTallerThanScreen && actualItemCount == lastItemPosition)) {
                return;
            }

            // Large height changes and gaps over 20 rows jump directly; a last row taller than the
            // list is aligned with its bottom at the list bottom through listHeight -
            // lastItemHeight. Only the animated branch records mLastSmoothScrollPosition.
            if (Math.abs(keyboardHeight) > SMOOTH_SCROLL_THRESHOLD) {
                if (isLastItemTallerThanScreen) {
                    mMessageListView.setSelectionFromTop(actualItemCount, listHeight - lastItemHeight);
                } else {
                    mMessageListView.setSelection(actualItemCount);
                }
            } else if (actualItemCount - lastItemPosition > MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT) {
                mMessageListView.setSelection(actualItemCount);
            } else {

                if (isLastItemTallerThanScreen) {
                    mMessageListView.setSelectionFromTop(actualItemCount, listHeight - lastItemHeight);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mMessageListView.smoothScrollToPosition(actualItemCount);
                } else {
                    mMessageListView.setSelection(actualItemCount);
                }

                mLastSmoothScrollPosition = actualItemCount;
            }
        }
    }

    /**
     * 初始化成员信息
     */
    private void initDialogMembers(String dialogId) {
        // Only forwards to initDialogMessageList.
        initDialogMessageList(dialogId);

    }

    /**
     * 初始化消息列表
     */
    private void initDialogMessageList(final String dialogId) {
        // Pending dynamic dateline rows are merged into the pieces first. With a piece, 50 or more
        // local messages or a piece start of 0 bind at once; otherwise the server is asked for 50
        // messages before the piece start. With no piece the request starts at the current time.
        // Each path ends in bindView, here or in the network callback.
        if (!ChatDataBaseManager.getInstance().isDialogDynamicDatelineTableEmpty(dialogId)) {
            ChatDataBaseManager.getInstance().combineAndClearDialogDynamicDateline(dialogId);
        }

        //单个dialog 拼段处理
        String pieceId = ChatDataBaseManager.getInstance().getDialogPieces(dialogId);

        ArrayList<DialogMessageData> messageList;
        boolean isMessageGetFinished = false;

        if (!pieceId.isEmpty()) {
            ArrayList<Long> result = ChatDataBaseManager.getInstance().getLastFromAndEndDatelineByDialogPieces(pieceId);
            long lastFromDateline = result.get(0);
            long lastEndDateline = result.get(1);

            messageList = ChatDataBaseManager.getInstance().getMessageList(dialogId, lastFromDateline, lastEndDateline, 0, 50);

            if (messageList.size() >= 50) {
                bindView();
                return;
            }

            // A start dateline of 0 is how the merge calls record complete history, so nothing
            // older is fetched.
            isMessageGetFinished = lastFromDateline == 0;


            if (!isMessageGetFinished) {
                getDialogMessageDatasFromNet(dialogId, lastFromDateline);
            } else {
                bindView();
            }

        } else {
            // 新群组
            getDialogMessageDatasFromNet(dialogId, System.currentTimeMillis());
        }

    }

    /**
     * 获取历史消息
     *  @param dialogId 会话id
     * @param dateline 时间戳
     */
    private void getDialogMessageDatasFromNet(final String dialogId, final long dateline) {
        // The task goes into mGetMoreHistoryMessageTask so onDetach can cancel it. A full page is
        // merged from the first message's dateline after sorting up to the request dateline; fewer
        // than 50 rows, or none, merge from 0 and end the history. Failures set
        // mFristMessageGetErrorStr for bindView's empty view, and bindView runs in every branch.
        mGetMoreHistoryMessageTask = YKSocketIOManager.getInstance().getPreviousMessageInDialog(dialogId, 50, dateline, new HttpEngine.DataListener() {
            @Override
            public void onReceivedData(int type, Object data, int result) {
                if (result == 1) {
                    YKUtilDialog.showNetDisconnectDialog();
                    mFristMessageGetErrorStr = getActivity().getString(R.string.tip_net_is_not_available);
                } else if (data != null) {
                    DialogMessageListData dialogMessageListData = (DialogMessageListData) data;
                    if (dialogMessageListData.isOK()) {
                        ArrayList<DialogMessageData> dialogMessageDatas = dialogMessageListData.getList();
                        int dialogMessageDataSize = dialogMessageDatas.size();

                        boolean isMessageGetFinished = dialogMessageDataSize < 50;

                        if (dialogMessageDataSize > 0) {
                            //排序添加数据库
                            ChatDataBaseManager.getInstance().sortDialogMessageList(dialogMessageDatas);
                            ChatDataBaseManager.getInstance().insertHistoryDialogMessageData(dialogMessageDatas, mDialogData.getId());
                            //更新拼段
                            ChatDataBaseManager.getInstance().combineDialogPieces(mDialogData.getId(), isMessageGetFinished ? 0 : dialogMessageDatas.get(0).getDateline(), dateline);
                        } else {
                            ChatDataBaseManager.getInstance().combineDialogPieces(mDialogData.getId(), 0, dateline);
                        }

                    } else {
                        mFristMessageGetErrorStr = dialogMessageListData.getErrorMsg();
                        UtilDialog.showNormalToast(dialogMessageListData.getErrorMsg());

                    }

                } else {
                    mFristMessageGetErrorStr = getActivity().getString(R.string.tip_connect_server_failed);
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }

                bindView();
            }
        });
    }

    /**
     * 绑定逻辑关联
     */
    private void initChatView() {
        // Private dialogs load their expiry data first, which bindView and the options menu read.
        // The input bar and loading header start hidden and Send starts disabled until bindView
        // and typing change them.
        if(mDialogData.getType().equals("private")){
            mEmptyViewHelper.initExpiredData(mDialogData.getEntId());
        }
        mMessageListView = (MessageListView) getView().findViewById(R.id.message_list);

        //设置空页面
        View emptyRl = getView().findViewById(R.id.empty_rl);
        mMessageListView.setEmptyView(emptyRl);
        mEmptyViewHelper.initEmptyViewContent(emptyRl, getActivity());

        // 增加头的距离
        View headerView = new View(getActivity());
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(getActivity(), 24)));
        mMessageListView.addHeaderView(headerView);

        mLL_InputControl = getView().findViewById(R.id.chat_input_control_ll);
        mLL_InputControl.setVisibility(View.GONE);

        mHeaderView = getView().findViewById(R.id.chat_header_view);
        mHeaderView.setVisibility(View.GONE);

        mEditText = (EmojiconEditText) getView().findViewById(R.id.chat_edit);

        mBtn_Send = (Button) getView().findViewById(R.id.chat_send_btn);
        mBtn_Send.setEnabled(false);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled for non-blank text of up to 800 characters; Send and Add swap
                // visibility on whether any text is present.
                mBtn_Send.setEnabled(s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()) && s.length() <= 800);
                mBtn_Send.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                mBtn_Add.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Longer text, such as an 850-character paste, is cut back to 800 with a top
                // toast; the deletion triggers onTextChanged again, so Send is re-enabled.
                if (s.length() > 800) {
                    UtilDialog.showTopToast(getActivity(), String.format(getString(R.string.tip_content_limit), 800));
                    s.delete(800, s.length());
                }
            }
        });

        mFunctionView = getView().findViewById(R.id.chat_function_btn_fl);

        mGV_FunctionLayout = (GridView) getView().findViewById(R.id.gridview);
        mGV_FunctionLayout.setOnItemClickListener(this);
        PopupItemAdapter popupItemAdapter = null;

        popupItemAdapter = new PopupItemAdapter(getActivity(), Constants.FUNCTION_IMAGE_RES, this.getResources().getStringArray(R.array.chat_add_function_type));
        mGV_FunctionLayout.setAdapter(popupItemAdapter);

        mGV_FunctionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.yk_dialog_message_keyboard_color));

        mEmojiView = getView().findViewById(R.id.chat_emoji_view_fr);

        mBtn_Add = (Button) getView().findViewById(R.id.chat_add_btn);
        // Each panel button changes the keyboard at once and applies panel visibility 100 ms later
        // through postDelayed. Add shows the function grid only, Expression adds the emoji view
        // and swaps in the keyboard button, and Keyboard hides both panels.
        mBtn_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftKeyBoard(getActivity(), mEditText);
                mFunctionView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmojiView.setVisibility(View.GONE);
                        mFunctionView.setVisibility(View.VISIBLE);
                        mBtn_Expression.setVisibility(View.VISIBLE);
                        mBtn_KeyBoard.setVisibility(View.GONE);
                    }
                }, 100);
            }
        });

        mBtn_KeyBoard = (Button) getView().findViewById(R.id.chat_keyboard_btn);
        mBtn_KeyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showSoftKeyBoard(getActivity(), mEditText);
                mFunctionView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFunctionView.setVisibility(View.GONE);
                        mEmojiView.setVisibility(View.GONE);
                        mBtn_Expression.setVisibility(View.VISIBLE);
                        mBtn_KeyBoard.setVisibility(View.GONE);
                    }
                }, 100);
            }
        });

        mBtn_Expression = (Button) getView().findViewById(R.id.chat_expression_btn);
        mBtn_Expression.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftKeyBoard(getActivity(), mEditText);
                mFunctionView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFunctionView.setVisibility(View.VISIBLE);
                        mEmojiView.setVisibility(View.VISIBLE);
                        mBtn_Expression.setVisibility(View.GONE);
                        mBtn_KeyBoard.setVisibility(View.VISIBLE);
                    }
                }, 100);
            }
        });

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Util.hideSoftKeyBoard(getActivity(), mEditText);
                }
            }
        });

        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the edit box scrolls to the end and closes the panels; returning false
                // lets the box still handle the touch and take focus.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollToBottom();
                    mFunctionView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mFunctionView.setVisibility(View.GONE);
                            mEmojiView.setVisibility(View.GONE);
                            mBtn_Expression.setVisibility(View.VISIBLE);
                            mBtn_KeyBoard.setVisibility(View.GONE);
                        }
                    }, 100);
                }
                return false;
            }
        });


        // Records whether the list rests at its very top: first row at index 0 with top at or
        // above 0, after the first bind, while more history exists and none is loading. When
        // scrolling then becomes idle there, a history load is requested.
        mMessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentScrollState;
            private boolean isTop;

            private void isScrollCompleted() {
                if (currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isTop) {
                    sendGetMoreMessage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean top = false;
                if (firstVisibleItem == 0 && isChatListInited) {
                    if (hasMessageMore) {
                        if (!isLoadingMoreMessage) {

                            // With no child laid out, isTop keeps its previous value.
                            if (mMessageListView.getChildAt(0) == null) {
                                return;
                            }

                            final int distance = mMessageListView.getChildAt(0).getTop();
                            top = distance <= 0;
                        }
                    }
                }
                isTop = top;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                isScrollCompleted();
            }
        });

        //绑定向上滑动手势
        mDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceY) - Math.abs(distanceX) > 0) {
                    if (distanceY < 0) {//向下滑动
                        sendGetMoreMessage();
                        return false;
                    }
                }

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

        });

        mTv_emptyView = (TextView) emptyRl.findViewById(R.id.empty_view_tv);

        //使文本变可滑动
        mTv_emptyView.setMovementMethod(new ScrollingMovementMethod());
        mTv_emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Feeds touches to the detector but returns false so the text's own scrolling
                // still works.
                mDetector.onTouchEvent(event);

                return false;
            }
        });

        mTv_emptyView.setText(R.string.tip_is_loading);

        //列表大小变化时滚动到最后面
        mMessageListView.setOnSizeChangedListener(new MessageListView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                smoothScrollToEnd(false, h - oldh);
            }
        });

        setEmojiIconFragment(false);

        mIV_DialogFileImage = (ImageView) getView().findViewById(R.id.dialog_message_file_img_iv);

        mTV_DialogFileName = (TextView) getView().findViewById(R.id.dialog_message_file_name_tv);

        mTV_DialogFileLocation = (TextView) getView().findViewById(R.id.dialog_message_file_location_tv);

        mPB_fileInfoLoading = (ProgressBar) getView().findViewById(R.id.dialog_message_file_loading_pb);

        mBtn_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a text message stamped now with status 2 and act "message", clears the
                // box, which also disables Send through the watcher, and hands it to
                // sendChatMessage.
                DialogMessageData dialogMessageData = new DialogMessageData();
                dialogMessageData.setDateline(System.currentTimeMillis());
                dialogMessageData.setDialogId(mDialogData.getId());
                dialogMessageData.setContent(mEditText.getText().toString());
                dialogMessageData.setStatus(2);
                dialogMessageData.setSender(YKHttpEngine.getInstance().getMemberId());
                dialogMessageData.setAct("message");

                mEditText.setText("");

                sendChatMessage(dialogMessageData);

                mBtn_Send.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 复制到粘贴板
     */
    private void doCopyWord(DialogMessageData data) {
        String content = data.getContent();
        // Empty content copies nothing and shows no toast.
        if (!TextUtils.isEmpty(content)) {
            Util.copyToClipboard(getActivity(), content);
            UtilDialog.showNormalToast(R.string.tip_is_copyed_to_clipboard);
        }
    }

    /**
     * 保存文件到
     */
    private void doSaveFileTo(DialogMessageData data) {
        // Hands the whole message to FolderActivity with action "dialog_save_file".
        Intent intent = new Intent(getActivity(), FolderActivity.class);
        intent.putExtra("folder_action", "dialog_save_file");
        intent.putExtra("dialog_message_data", data);
        startActivity(intent);
    }

    /**
     * 查看文件（或文件夹）所在位置
     */
    private void doViewFileLocation(DialogMessageData data) {
        // Uses the first attached file, so the message needs at least one, and runs the same
        // action 1 check as locating a link.
        FileViewAbleData fileData = (FileViewAbleData) data.getFileList().get(0);
        doActionIfExistAndAllow(fileData, 1);
    }

    /**
     * 通过私聊的方式查看文件夹
     */
    private void doFileViewInPrivateDialog(DialogMessageData data) {
        DialogMessageFileData fileData = data.getFileList().get(0);
        PropertyData permissionData = data.getPermissionPropertyData();

        // Without permission data nothing happens; without read or preview rights a no-right toast
        // shows. Otherwise the first file's fields and the message's permission are copied into a
        // FileData and opened through FileHelper, passing whether reading is allowed.
        if (permissionData == null) {
            return;
        }

        if (!permissionData.isFileRead() && !permissionData.isFilePreview()) {
            YKUtilDialog.showNoRightToast(getString(R.string.view_file));
            return;
        }

        FileData f = new FileData();
        f.setMountId(fileData.getMountId());
        f.setFilehash(fileData.getFilehash());
        f.setUuidHash(fileData.getHash());
        f.setFullpath(fileData.getFullPath());
        f.setFilename(fileData.getFileName());
        f.setFilesize(fileData.getFileSize());
        f.setDir(fileData.getDir());
        f.setHid(fileData.getHid());
        f.setProperty(data.getPermission());

        FileHelper.getInstance().openFileInDialog(getActivity(),f, permissionData.isFileRead(),2, 1, data);
    }

    private void doActionIfExistAndAllow(final FileViewAbleData fileData, final int action) {
        // Asks the server whether the item still exists by hash, mount and dir, showing a loading
        // dialog given the task. Network, empty or not-OK replies dismiss the dialog and toast.
        // For action 1 an OK reply requests the permissions of the returned path with this
        // fragment passed in, and stores that task in mFileExistTask so onDetach can cancel it;
        // the loading dialog stays up on this path.
        mFileExistTask = YKHttpEngine.getInstance().fileExist(fileData.getHash(), fileData.getMountId(), fileData.getDir(), new HttpEngine.DataListener() {
            @Override
            public void onReceivedData(int type, Object data, int result) {
                if (result == 1) {
                    UtilDialog.dismissLoadingDialog(getActivity());
                    UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                } else if (data != null) {
                    final RedirectData redirectData = (RedirectData) data;
                    if (redirectData.isOK()) {
                        switch (action) {
                            case 1: {// redirect只获取文件对入口的权限，因此这里直接拿文件的权限值
                                String fullPath = redirectData.getFullPath();

                                mFileExistTask = YKHttpEngine.getInstance().getPermissionOfList(DialogMessageFragment.this,fileData.getMountId(),fullPath,fileData.getDir(),action,null);
                            }
                            break;
                        }
                    } else {
                        UtilDialog.dismissLoadingDialog(getActivity());
                        UtilDialog.showNormalToast(redirectData.getErrorMsg());
                    }

                } else {
                    UtilDialog.dismissLoadingDialog(getActivity());
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
            }
        });
        // The loading dialog appears only if a task was returned.
        if (mFileExistTask != null) UtilDialog.showDialogLoading(getActivity(), getString(R.string.tip_is_handling), mFileExistTask);
    }

    private void setTitle() {
        getActivity().setTitle(mDialogData.getName());
    }

    /**
     * 创建一个可以放图片的地址
     */
    private void createPicture() {
        // Called only after the camera permission is granted; the helper keeps the image URI that
        // onActivityResult reads back for REQUESTCODE_TAKE_PIC.
        mCameraPicHelper = new CameraPicTakeHelper();
        mCameraPicHelper.createPicture(getActivity());
    }

    /**
     * 上传文件
     *
     * @param localPath 本地地址
     */
    public void uploadFile(String localPath, int entId) {
        // Wraps one path in a list and delegates to uploadFiles.
        ArrayList<String> localPathList = new ArrayList<>();
        localPathList.add(localPath);
        uploadFiles(localPathList, entId);
    }

    /**
     * 上传文件
     *
     * @param localPathArray 本地地址数组
     */
    public void uploadFiles(ArrayList<String> localPathArray, int entId) {
        long baseTime = System.currentTimeMillis();
        int index = 0;
        int senderId = YKHttpEngine.getInstance().getMemberId();
        for (String path : localPathArray) {
            index++;

            DialogMessageData dialogMessageData = new DialogMessageData();
            dialogMessageData.setStatus(4);
            dialogMessageData.generateSessionId();
            dialogMessageData.setDateline(index + baseTime);
            dialogMessageData.setDialogId(mDialogData.getId());
            dialogMessageData.setSender(senderId);
            dialogMessageData.setAct("message");
            dialogMessageData.setEntId(entId);
            messageAdapter.addItem(dialogMessageData);

            Uri imageUri = Uri.parse("file://" + path);

            ChatDataBaseManager.getInstance().uploadFile(getActivity(), imageUri, dialogMessageData);
        }

        mFunctionView.setVisibility(View.GONE);
        mEmojiView.setVisibility(View.GONE);
        mBtn_Expression.setVisibility(View.VISIBLE);
        mBtn_KeyBoard.setVisibility(View.GONE);

        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * 设置表情页面
     */
    private void setEmojiIconFragment(boolean useSystemDefault) {
        // A child of this fragment, which takes the picker's emoji and backspace clicks.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.chat_emoji_holder, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    /**
     * Static so it holds the fragment only through the weak reference; messages arriving after the
     * fragment is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DialogMessageFragment> mFragment;

        public MyHandler(DialogMessageFragment fragment) {
            // The main looper makes handleMessage run on the UI thread, including for messages
            // sent by sendMessageCrossThread from another thread.
            super(Looper.getMainLooper());
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final DialogMessageFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_LOAD_DATA:
                    fragment.getHistoryMore();
                    break;
                case MSG_DELAY_REFRESH:
                    if (fragment.messageAdapter != null) {
                        fragment.messageAdapter.notifyDataSetChanged();
                        // After a debounced refresh the list scrolls to the end only when no
                        // history load is running, so prepending older messages is not followed by
                        // a jump to the bottom.
                        if (!fragment.isLoadingMoreMessage) {
                            fragment.mMessageListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.smoothScrollToEnd(false, 0);
                                }
                            });
                        }
                    }
                    break;
                case MSG_SEND_MESSAGE:
                    fragment.sendChatMessage((DialogMessageData) msg.obj);
                    break;
            }
        }
    }
}
