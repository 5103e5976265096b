/*
 * Runs keyword searches over files, libraries (mounts), chat messages, members, groups and
 * favorited files, and shows the hits. The "search_type" extra picks the layout. -1 builds a
 * multi-section page in a LinearLayout, with each section capped at three rows plus a "more" row
 * that starts another SearchActivity for one type. Any other value fills a single ListView through
 * a lazily created adapter. search() cancels running tasks and starts the searches chosen by
 * mSearchLimits; results come back through AsyncTask.onPostExecute or mDataListener and go to a
 * bind method. Tapped items go through onClick(Object), which checks whether the item's enterprise
 * has expired before opening a screen; a tapped file first waits for a permission reply in this
 * activity's own onReceivedData.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.ChatSearchAdapter;
import com.velvovik.cloud.adapter.DepartmentListAdapter;
import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.cloud.adapter.MemberListAdapter;
import com.velvovik.cloud.adapter.SearchMountAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.GroupListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberListData;
import com.velvovik.cloud.data.RedirectData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.cloud.views.ItemViewBuilder;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener for multi-mode rows, item listener for list rows, row listener
 * for MemberListAdapter, and data listener for the file permission request; search results use the
 * separate mDataListener.
 */
public class SearchActivity extends BaseActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MemberListAdapter.MemberListItemListener, HttpEngine.DataListener {

    /**
     * Intent extra keys read in onCreate and written by the "more" rows when they start a narrower
     * SearchActivity.
     */
    private final static String EXTRA_SEARCH_KEY_WORD = "keyword";
    private final static String EXTRA_SEARCH_TYPE = "search_type";

    /**
     * Values of the "search_type" extra. SEARCH_TYPE_MULTI selects the sectioned page; every other
     * value selects the single-list layout and triggers a search in onCreate.
     */
    private final static int SEARCH_TYPE_FILE = 0;
    private final static int SEARCH_TYPE_DISCUSS = 1;
    private final static int SEARCH_TYPE_CONTACT_MEMBER = 2;
    private final static int SEARCH_TYPE_MOUNT = 3;
    private final static int SEARCH_TYPE_CONTACT_GROUP = 5;
    private final static int SEARCH_TYPE_COLLECT = 6;
    private final static int SEARCH_TYPE_MULTI = -1;

    /**
     * Passed as the index argument when a section header is built; each one equals the SEARCH_TYPE
     * value of its section.
     */
    private final static int HEADER_INDEX_FILE = 0;
    private final static int HEADER_INDEX_DIALOG_MESSAGE = 1;
    private final static int HEADER_INDEX_CONTACT = 2;
    private final static int HEADER_INDEX_MOUNT = 3;
    private final static int HEADER_INDEX_GROUP = 5;

    /**
     * Multi mode shows at most INIT_LIMIT_SIZE rows per section and asks sources for one extra
     * row, so a fourth result proves there is more; single mode asks for up to MORE_LIMIT_SIZE.
     */
    private final static int INIT_LIMIT_SIZE = 3;
    private final static int MORE_LIMIT_SIZE = 100;

    /**
     * Enterprise to search contacts in; 0 or less makes member searches loop over every enterprise
     * and skips the group search.
     */
    private int mEntId;
    private String mKeyWord;
    /**
     * Favorites entry passed in when mSearchLimits is 4; its id loads mCollectFileList and it is
     * forwarded by the file "more" row.
     */
    private FavoritesItemData favData;

    /**
     * Permission request started when a file row is tapped; it is cancelled only in onDestroy, not
     * by cancelTasks.
     */
    private AsyncTask mFileExistTask;
    private EditText mEditText;
    private ListView mLv_AllList;
    private LinearLayout mContentLl;
    /**
     * Enter key release hides the keyboard and searches the field's current text. Returning false
     * leaves the key event to later handlers.
     */
    private View.OnKeyListener mEnterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        Util.hideSoftKeyBoard(SearchActivity.this);
                        String keyword = ((TextView) v).getText().toString();
                        search(keyword);
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * Handles the keyboard's search action the same way, and returns true to consume it; other
     * editor actions fall through and return false.
     */
    private TextView.OnEditorActionListener mSearchListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    Util.hideSoftKeyBoard(SearchActivity.this);
                    String keyword = v.getText().toString();
                    search(keyword);
                    return true;
            }
            return false;
        }
    };


    /**
     * Shared by both layouts; search() sets the text to a "searching" message and refreshEmptyView
     * or setUpEmptyView change it later.
     */
    private TextView mTv_emptyText;
    private TextView mTv_emptyTip;

    /**
     * Used only in single mode; each is created on the first result and afterwards only gets a new
     * list and keyword.
     */
    private SearchMountAdapter mMountSearchAdapter;
    private MemberListAdapter mMemberListAdapter;
    private FileListAdapter mFileListAdapter;
    private ChatSearchAdapter mChatSearchAdapter;
    private DepartmentListAdapter mGroupListAdapter;

    /**
     * Value of the "search_type" extra, defaulting to SEARCH_TYPE_MULTI; it fixes the layout for
     * the activity's whole life.
     */
    private int mSearchType;
    // 1: files and libraries, 2: contacts and dialogs, 3: members and groups, 4: favorites
    private int mSearchLimits;
    /**
     * 0 searches every library and also runs the mount search; a non-zero id limits the file
     * search to that mount and skips the mount search.
     */
    private int mMountId;

    /**
     * Set while a contact or chat message search is pending, so refreshEmptyView keeps the
     * "searching" text in mode 2 until both sources have answered.
     */
    private boolean isContactSearching;
    private boolean isDialogMessageSearching;

    /**
     * Favorited files loaded once in onCreate for mode 4 and filtered locally by
     * searchCollectFileList on every search.
     */
    private ArrayList<FileData> mCollectFileList;

    /**
     * Builds every multi-mode row; search() hands it each new keyword before any results are
     * bound.
     */
    private ItemViewBuilder mSearchViewCreater;

    /**
     * Most recent task of each search kind, kept only so cancelTasks can stop it when the keyword
     * changes or the activity ends.
     */
    private AsyncTask mSearchFileTask;
    private AsyncTask mSearchDiscussTask;
    private AsyncTask mSearchMembersTask;
    private AsyncTask mSearchMountTask;
    private AsyncTask mSearchGroupsTask;
    /**
     * One network member search per enterprise when mEntId is 0 or less; cancelTasks cancels them
     * all and resets this to null.
     */
    private ArrayList<AsyncTask> mTaskList;

    /**
     * Loads file thumbnails for the file rows and the file adapter; onPause, onResume and
     * onDestroy manage its cache and pending work.
     */
    private ImageFetcher mImageFetcher;

    /**
     * After a member detail screen returns OK, the same keyword is searched again to show changed
     * data. After a group screen returns the marker extra, the keyword is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.REQUESTCODE_CONTACT_ENT_MEMBER_CHANGE:
                if (resultCode == RESULT_OK) {
                    search(mKeyWord);
                }
                break;
            case Constants.REQUESTCODE_GROUP_SEARCH:
                if (resultCode == RESULT_OK) {
                    // Only this exact extra value clears the search; a missing extra reads as 0
                    // and leaves the results as they are.
                    if (data != null && data.getIntExtra("extra_key_group_delete", 0) == 1400) {
                        mKeyWord = "";
                        search(mKeyWord);
                        mEditText.setText(mKeyWord);
                    }
                }
                break;
        }
    }

    /**
     * Multi-mode rows carry their data object in the view tag. A tag of any type not tested in
     * onClick(Object) matches no branch, so nothing happens.
     */
    @Override
    public void onClick(View v) {
        onClick(v.getTag());
    }

    /**
     * First finds the enterprise the item belongs to, then opens the screen for the item's type.
     * Types not tested here, including null, fall through both chains and do nothing.
     */
    private void onClick(Object itemData) {
        int entId = 0;
        if (itemData instanceof MemberData) {
            entId = ((MemberData) itemData).getEntId();
        } else if (itemData instanceof FileData) {
            entId = MountDataBaseManager.getInstance().getEntIdFromMountId(((FileData) itemData).getMountId());
        } else if (itemData instanceof DialogMessageData) {
            // Dialog messages take their enterprise from their dialog; "remind" dialogs leave
            // entId at 0, so the expiry check below is skipped for them.
            DialogData tempDialogData = ChatDataBaseManager.getInstance().getDialogDataById(((DialogMessageData) itemData)
                    .getDialogId());
            if (!tempDialogData.getType().equals("remind")) {
                entId = tempDialogData.getEntId();
            }
        } else if (itemData instanceof CompareMount) {
            entId = ((CompareMount) itemData).getEntId();
        } else if (itemData instanceof GroupData) {
            entId = ((GroupData) itemData).getEntId();
        }

        // Checks only when an enterprise was found; for an expired one it shows the trial or the
        // product message with its name and stops before any screen opens.
        if (entId > 0) {
            EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(entId);

            boolean isTrial = (entData.getTrial() == 1);

            boolean isExpired = (entData.getExpired() == 1);

            String entName = entData.getEntName();


            if (isExpired) {
                String msg = isTrial ? getString(R.string.yk_trial_expired_empty_view_text, entName)
                        : getString(R.string.yk_product_expired_empty_view_text, entName);

                YKUtilDialog.showNormalToast(msg);
                return;
            }
        }

        // Second type dispatch: members and groups open with startActivityForResult so
        // onActivityResult can refresh; messages and mounts use plain startActivity.
        Intent intent;
        if (itemData instanceof MemberData) {
            final MemberData memberData = (MemberData) itemData;
            intent = new Intent(this, MemberDetailActivity.class);
            intent.putExtra("member_data", memberData);
            intent.putExtra("ent_id", memberData.getEntId());
            startActivityForResult(intent, Constants.REQUESTCODE_CONTACT_ENT_MEMBER_CHANGE);
        } else if (itemData instanceof FileData) {
            final FileData fileData = (FileData) itemData;
            // Files open only after a permission lookup; its reply arrives in this activity's
            // onReceivedData with request code 124.
            mFileExistTask = YKHttpEngine.getInstance().getPermissionOfList(this, fileData.getMountId(),
                    fileData.getFullpath(), fileData.getDir(), 1, null);
            // The loading dialog is tied to the task, and onReceivedData dismisses it when the
            // reply arrives.
            if (mFileExistTask != null) {
                UtilDialog.showDialogLoading(SearchActivity.this, getString(R.string.tip_is_handling), mFileExistTask);
            }
        } else if (itemData instanceof DialogMessageData) {
            final DialogMessageData messageData = (DialogMessageData) itemData;
            DialogData dialogData = ChatDataBaseManager.getInstance().getDialogDataById(messageData.getDialogId());

            //文件提醒
            if (dialogData.getType().equals("remind")) {
                intent = new Intent(this, FileRemindActivity.class);
                intent.putExtra("dialog_data", dialogData);
                intent.putExtra("need_clear_when_finish", false);
                intent.putExtra("dateline", messageData.getDateline());
                intent.putExtra("is_redirect", true);
            } else {
                // Ordinary dialogs open the message screen at the hit's dateline, like the remind
                // screen above, with the same extras.
                intent = new Intent(this, DialogMessageActivity.class);
                intent.putExtra("dateline", messageData.getDateline());
                intent.putExtra("need_clear_when_finish", false);
                intent.putExtra("is_redirect", true);
                intent.putExtra("dialog_data", dialogData);
            }

            startActivity(intent);
        } else if (itemData instanceof CompareMount) {
            CompareMount mountData = (CompareMount) itemData;
            intent = new Intent(SearchActivity.this, FileListActivity.class);
            intent.putExtra("mount_id", mountData.getMountId());
            startActivity(intent);
        } else if (itemData instanceof GroupData) {
            GroupData groupData = (GroupData) itemData;
            intent = new Intent(this, EntDepartmentActivity.class);
            intent.putExtra("group_data", groupData);
            // Passes the activity's mEntId, not the group's own enterprise id read above.
            intent.putExtra("ent_id", mEntId);
            intent.putExtra("is_contact_group_search", true);
            startActivityForResult(intent, Constants.REQUESTCODE_GROUP_SEARCH);
        }
    }

    /**
     * Reads the launch extras, builds the layout and, for single-type pages, runs the first
     * search. Multi pages wait for the user to type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thumbnail size comes from the list item image dimension; the cache sits in a
        // ".thumbnail/" folder, and three drawables are set as defaults.
        mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen
                .list_item_image_size));
        mImageFetcher.addImageCache(this, ".thumbnail/");
        mImageFetcher.setDefaultSourceId(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_image);

        Intent intent = getIntent();
        // search_limits picks which sources search() queries (1 to 4); search_type picks the
        // layout.
        mSearchLimits = intent.getIntExtra("search_limits", 0);
        mMountId = intent.getIntExtra("mount_id", 0);
        mSearchType = intent.getIntExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_MULTI);
        mKeyWord = intent.getStringExtra(EXTRA_SEARCH_KEY_WORD);
        mEntId = intent.getIntExtra("ent_id", 0);

        setUpView();

        // Must run before the first search below, because searchCollectList filters
        // mCollectFileList.
        if (mSearchLimits == 4) {
            favData = intent.getParcelableExtra("favorites_item");
            mCollectFileList = YKUtilOffline.getSmartFolder(favData.getId()).getFileList();
        }

        // Any non-negative type searches at once. setText then fires the TextWatcher, which calls
        // search again with the same text, and its cancelTasks stops the tasks started by the
        // first call.
        if (mSearchType > SEARCH_TYPE_MULTI) {
            this.search(mKeyWord);
            mEditText.setText(mKeyWord);
        }
    }

    /**
     * Inflates the layout for mSearchType, installs the search field in the action bar and sets
     * its hint and empty view. It must run before search(), which uses the views and
     * mSearchViewCreater built here.
     */
    private void setUpView() {
        if (mSearchType == SEARCH_TYPE_MULTI) {
            setContentView(R.layout.search_all_layout);
            mContentLl = (LinearLayout) findViewById(R.id.content_ll);
            mTv_emptyText = (TextView) findViewById(R.id.yk_search_empty_view_text_tv);
            mTv_emptyTip = (TextView) findViewById(R.id.yk_search_empty_view_tip_tv);
        } else {
            setContentView(R.layout.search_single_layout);
            mLv_AllList = (ListView) findViewById(R.id.list);
            View emptyView = findViewById(R.id.yk_search_empty_view_rl);
            mTv_emptyText = (TextView) emptyView.findViewById(R.id.yk_search_empty_view_text_tv);
            mTv_emptyTip = (TextView) emptyView.findViewById(R.id.yk_search_empty_view_tip_tv);
            // In single mode the ListView shows this view by itself whenever its adapter is
            // missing or empty.
            mLv_AllList.setEmptyView(emptyView);
        }

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.search_edit_layout);

        mEditText = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.search_stick_edit);
        mEditText.setOnKeyListener(mEnterKeyListener);
        mEditText.setOnEditorActionListener(mSearchListener);
        // Every edit, including setText calls from code, runs a new search, so results follow each
        // keystroke.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = mEditText.getText().toString();
                search(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Mode 1 shows a library-and-file hint when no mount is fixed and a file-only hint inside
        // one mount; unknown modes get an empty hint.
        String editHint = "";
        switch (mSearchLimits) {
            case 1:
                editHint = mMountId == 0 ? getString(R.string.global_search_library_file_hint) : getString(R.string
                        .global_search_file_hint);
                break;
            case 2:
                editHint = getString(R.string.global_search_dialog_hint);
                break;
            case 3:
                editHint = getString(R.string.global_search_members_or_groups_hint);
                break;
            case 4:
                editHint = getString(R.string.global_search_collect_file_hint);
                break;
            default:
                break;
        }
        mEditText.setHint(editHint);

        setUpEmptyView();

        // Built with the launch keyword, which is null for multi pages; search() replaces it
        // before any row is created.
        mSearchViewCreater = new ItemViewBuilder(mKeyWord);
    }

    /**
     * Puts back the idle empty text for the current mode and hides the tip line; search() calls it
     * whenever the keyword is blank.
     */
    private void setUpEmptyView() {
        mTv_emptyTip.setVisibility(View.GONE);

        switch (mSearchLimits) {
            case 2:
                mTv_emptyText.setText(R.string.search_dialog_empty_description);
                break;
            case 4:
                mTv_emptyText.setText(R.string.search_file_empty_description);
                break;
            case 1:
                if (mMountId == 0) {
                    mTv_emptyText.setText(R.string.search_file_library_empty_description);
                } else {
                    mTv_emptyText.setText(R.string.search_file_empty_description);
                }
                break;
            case 3:
                mTv_emptyText.setText(R.string.search_members_or_groups_empty_description);
                break;
            default:
                break;
        }
    }

    /**
     * Cancels older work, clears the multi-mode sections, and then either shows the idle empty
     * view for a blank keyword or starts the searches for mSearchLimits. Mode 2 runs members plus
     * chat messages, and mode 3 runs members plus groups.
     */
    private void search(String keyword) {
        cancelTasks();

        if (mSearchType == SEARCH_TYPE_MULTI) {
            // Sections are appended as results arrive, so the container is cleared before anything
            // new starts; single-mode lists keep their old rows until new results replace them.
            mContentLl.removeAllViews();
        }
        // Whitespace-only input counts as blank: "  " trims to empty, so no search starts and
        // mKeyWord keeps the previous keyword.
        if (TextUtils.isEmpty(keyword.trim())) {
            setUpEmptyView();
            return;
        }
        // Stays as "searching" until a bind method calls refreshEmptyView.
        mTv_emptyText.setText(R.string.tip_is_searching);
        mKeyWord = keyword;

        mSearchViewCreater.setKeyWord(mKeyWord);

        switch (mSearchLimits) {
            case 4:
                searchCollectList();
                break;
            case 1:
                searchFileAndLibrary();
                break;
            case 2:
                searchContactMembers();
                searchDialogMessage();
                break;
            case 3:
                searchContactMembers();
                searchContactGroups();
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the latest task of each kind plus every per-enterprise member task. For the
     * AsyncTasks built in this class, cancellation means onPostExecute does not run, so results
     * for an old keyword are not bound.
     */
    private void cancelTasks() {
        if (mSearchFileTask != null) {
            mSearchFileTask.cancel(true);
        }

        if (mSearchDiscussTask != null) {
            mSearchDiscussTask.cancel(true);
        }
        if (mSearchMembersTask != null) {
            mSearchMembersTask.cancel(true);
        }
        if (mSearchMountTask != null) {
            mSearchMountTask.cancel(true);
        }
        if (mSearchGroupsTask != null) {
            mSearchGroupsTask.cancel(true);
        }

        if (mTaskList != null) {
            for (AsyncTask task : mTaskList) {
                task.cancel(true);
            }
            mTaskList = null;
        }
    }

    /**
     * Filters the favorites on the calling thread and binds at once; no task is started or needs
     * cancelling.
     */
    private void searchCollectList() {
        ArrayList<FileData> resultList = searchCollectFileList(mKeyWord, mCollectFileList);
        bindFileListView(resultList);
    }

    /**
     * File search goes to the server for multi or file pages. The mount search reads the local
     * database in the background and runs only when no mount is fixed.
     */
    private void searchFileAndLibrary() {
        if (mSearchType == SEARCH_TYPE_MULTI || mSearchType == SEARCH_TYPE_FILE) {
            // Results arrive in mDataListener under request code 116.
            mSearchFileTask = YKHttpEngine.getInstance().fileSearch(mDataListener, mKeyWord, mMountId);
        }

        if (mMountId == 0 && (mSearchType == SEARCH_TYPE_MULTI || mSearchType == SEARCH_TYPE_MOUNT)) {
            mSearchMountTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... args) {
                    // Multi mode asks for INIT_LIMIT_SIZE + 1 = 4 rows so bindMountView can tell a
                    // fourth row means "more"; a mount-only page asks for 100.
                    return MountDataBaseManager.getInstance().searchMount(mKeyWord, mSearchType == SEARCH_TYPE_MULTI ?
                            INIT_LIMIT_SIZE + 1 : MORE_LIMIT_SIZE);
                }

                @Override
                protected void onPostExecute(Object ret) {
                    super.onPostExecute(ret);
                    ArrayList<CompareMount> mountList = (ArrayList<CompareMount>) ret;
                    bindMountView(mountList);
                }

            }.execute();
        }
    }

    /**
     * Searches stored chat messages off the main thread for multi or discussion pages, and holds
     * isDialogMessageSearching for the duration.
     */
    private void searchDialogMessage() {
        if (mSearchType == SEARCH_TYPE_MULTI || mSearchType == SEARCH_TYPE_DISCUSS) {
            mSearchDiscussTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the main thread before the background work, so refreshEmptyView sees
                    // the flag even if member results arrive first.
                    isDialogMessageSearching = true;
                }

                @Override
                protected Object doInBackground(Void... args) {
                    return ChatDataBaseManager
                            .getInstance()
                            .searchChatContent(mSearchType == SEARCH_TYPE_MULTI ? INIT_LIMIT_SIZE + 1 :
                                    MORE_LIMIT_SIZE, mKeyWord);
                }

                @Override
                protected void onPostExecute(Object ret) {
                    super.onPostExecute(ret);
                    isDialogMessageSearching = false;
                    ArrayList<DialogMessageData> dialogList = (ArrayList<DialogMessageData>) ret;
                    bindDialogMessageList(dialogList);
                }
            }.execute();
        }
    }

    /**
     * Group search needs a concrete enterprise. The flag is set even when mEntId is 0 or less and
     * no request is sent.
     */
    private void searchContactGroups() {
        if (mSearchType == SEARCH_TYPE_MULTI || mSearchType == SEARCH_TYPE_CONTACT_GROUP) {
            isContactSearching = true;
            if (mEntId > 0) {
                // The reply arrives in mDataListener under request code 201.
                mSearchGroupsTask = YKHttpEngine.getInstance().searchContactGroups(mEntId, mKeyWord, mDataListener);
            }
        }
    }

    /**
     * Without a network it searches the local contact database; otherwise it asks the server.
     * Either way it searches one enterprise when mEntId is set and every known enterprise when it
     * is not, each binding its own section.
     */
    private void searchContactMembers() {
        if (mSearchType == SEARCH_TYPE_MULTI || mSearchType == SEARCH_TYPE_CONTACT_MEMBER) {
            if (!YKUtil.isNetworkAvailableEx()) {
                //本地搜索
                isContactSearching = true;
                mSearchMembersTask = new AsyncTask<Void, Void, Object>() {
                    @Override
                    protected Object doInBackground(Void... args) {
                        if (mEntId > 0) {
                            return MemberDataManager.getInstance().searchCommonContact(mKeyWord, mSearchType ==
                                    SEARCH_TYPE_MULTI ?
                                    INIT_LIMIT_SIZE + 1 : MORE_LIMIT_SIZE, mEntId);
                        } else {
                            // Local search covering all enterprises: results are keyed by
                            // enterprise id, one search per enterprise, each with the same row
                            // limit.
                            ArrayList<EntData> entList = MountDataBaseManager.getInstance()
                                    .getAllEnts(false);

                            SparseArray<List<MemberData>> memberData = new SparseArray<>();
                            for (int i = 0; i < entList.size(); i++) {
                                int entId = entList.get(i).getEntId();
                                memberData.put(entId, MemberDataManager.getInstance()
                                        .searchCommonContact(mKeyWord, mSearchType == SEARCH_TYPE_MULTI ?
                                                INIT_LIMIT_SIZE + 1 : MORE_LIMIT_SIZE, entId));
                            }

                            return memberData;
                        }
                    }

                    @Override
                    protected void onPostExecute(Object ret) {
                        super.onPostExecute(ret);
                        SearchActivity.this.isContactSearching = false;
                        // A single-enterprise result is an ArrayList, and an all-enterprise result
                        // is the SparseArray; mEntId picks the cast.
                        if (ret != null) {
                            if (mEntId > 0) {
                                EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId);
                                ArrayList<MemberData> memberData = ((ArrayList) ret);

                                SearchActivity.this.bindContactList(memberData, entData);
                            } else {
                                SparseArray<List<MemberData>> memberData = (SparseArray<List<MemberData>>) ret;
                                // SparseArray iterates keys in ascending order, so sections appear
                                // sorted by enterprise id.
                                for (int i = 0; i < memberData.size(); i++) {
                                    int entId = memberData.keyAt(i);
                                    EntData entData = MountDataBaseManager
                                            .getInstance()
                                            .getEntDataFromEntId(entId);

                                    ArrayList<MemberData> listData = ((ArrayList) memberData.get(entId));

                                    // Skips enterprises with no hits so they get no empty section
                                    // header.
                                    if (listData.size()>0) {
                                        SearchActivity.this.bindContactList(listData, entData);
                                    }
                                }
                            }


                        }
                    }
                }.execute();
            } else {
                isContactSearching = true;

                // Network replies come back through mDataListener as request code 193, each
                // carrying its enterprise id for the section header.
                if (mEntId > 0) {
                    mSearchMembersTask = YKHttpEngine.getInstance().searchContactMembers(mEntId, 0, mKeyWord,
                            mSearchType == SEARCH_TYPE_MULTI ? INIT_LIMIT_SIZE + 1 :
                                    MORE_LIMIT_SIZE, mDataListener);
                } else {
                    // One request per enterprise; replies come in whatever order they finish, and
                    // each one adds its own section.
                    mTaskList = new ArrayList<>();
                    ArrayList<EntData> entList = MountDataBaseManager.getInstance()
                            .getAllEnts(false);

                    for (int i = 0; i < entList.size(); i++) {
                        int entId = entList.get(i).getEntId();
                        AsyncTask task = YKHttpEngine.getInstance()
                                .searchContactMembers(entId, 0, mKeyWord, mSearchType == SEARCH_TYPE_MULTI ?
                                        INIT_LIMIT_SIZE + 1 : MORE_LIMIT_SIZE, mDataListener);

                        mTaskList.add(task);
                    }
                }
            }
        }

    }

    /**
     * Receives only the file permission reply started in onClick(Object). errorType 1 dismisses
     * the loading dialog and shows the no-network toast.
     */
    @Override
    public void onReceivedData(int requestCode, Object ret, int errorType) {
        // network not available
        if (errorType == 1) {
            UtilDialog.dismissLoadingDialog(this);
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        switch (requestCode) {
            // file permission check
            case 124:
                UtilDialog.dismissLoadingDialog(this);
                if (ret != null) {
                    RedirectData fileExistData = (RedirectData) ret;

                    // The file opens only if the lookup is OK and, when property data exists, read
                    // or preview is allowed. With neither allowed, the toast names a folder when
                    // dir is 1 and a file otherwise.
                    if (fileExistData.isOK()) {
                        if (fileExistData.getPropertyData() != null
                                && !fileExistData.getPropertyData().isFileRead()
                                && !fileExistData.getPropertyData().isFilePreview()) {
                            YKUtilDialog.showNoRightToast(getString(fileExistData.getDir() == 1 ?
                                    R.string.view_this_folder : R.string.view_this_file));
                            return;
                        }

                        // Opens the file list in redirect mode at the checked path, passing the
                        // mount and dir values from the reply.
                        Intent intent = new Intent(SearchActivity.this, FileListActivity.class);
                        intent.putExtra("fullpath", fileExistData.getFullPath());
                        intent.putExtra("mount_id", fileExistData.getMountId());
                        intent.putExtra("dir", fileExistData.getDir());
                        intent.putExtra("is_redirect", true);
                        startActivity(intent);
                    } else {
                        UtilDialog.showNormalToast(fileExistData.getErrorMsg());
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
        }
    }

    /**
     * Called by every bind method once it has a non-null result. In mode 2, the "no results" text
     * waits until both the member and message searches have cleared their flags.
     */
    private void refreshEmptyView() {
        if (mSearchLimits == 2) {
            if (isContactSearching) {
                return;
            } else if (isDialogMessageSearching) {
                return;
            }
        }

        mTv_emptyText.setText(R.string.yk_search_empty_view_text);
        mTv_emptyTip.setVisibility(View.VISIBLE);
    }

    /**
     * Multi mode adds a section titled with the enterprise name, up to three members and an
     * optional "more" row. Single mode feeds the member adapter, so each new call replaces the
     * shown list. A null list is ignored and leaves the empty text untouched.
     */
    private void bindContactList(ArrayList<MemberData> list, EntData entData) {
        if (list == null) {
            return;
        }

        refreshEmptyView();

        if (mSearchType == SEARCH_TYPE_MULTI) {
            int size = list.size();
            if (size == 0) {
                return;
            }
            boolean moreList = false;
            // With the +1 request size, a 4-row answer drops index 3 and shows 3 rows plus "more";
            // 1 to 3 rows show as they are.
            if (size == INIT_LIMIT_SIZE + 1) {
                list.remove(INIT_LIMIT_SIZE);
                moreList = true;
            }

            // Kind code 3 is passed for every section header and 4 for every "more" row in this
            // class.
            View headerView = mSearchViewCreater.create(this, 3, HEADER_INDEX_CONTACT,
                    entData.getEntName(), null);

            mContentLl.addView(headerView);

            for (int i = 0; i < list.size(); i++) {
                View memberItemView = mSearchViewCreater.create(this, 2, i, list.get(i),
                        null);

                // Rows with state 1 are drawn non-activated; every other state is activated.
                if (list.get(i).getState() == 1) {
                    memberItemView.setActivated(false);
                } else {
                    memberItemView.setActivated(true);
                }
                memberItemView.setOnClickListener(this);

                mContentLl.addView(memberItemView);
            }

            if (moreList) {
                final View moreView = mSearchViewCreater.create(this, 4,
                        entData.getEntId(), String
                        .format(getString(R.string.search_more), getString(R.string.title_member)), null);
                // The tag carries this section's enterprise id so the click handler knows which
                // enterprise to open a full search for.
                moreView.setTag(entData.getEntId());
                mContentLl.addView(moreView);

                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Also overwrites this activity's mEntId, so later member and group
                        // searches on this page use that enterprise.
                        mEntId = (Integer) moreView.getTag();
                        Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                        intent.putExtra(EXTRA_SEARCH_KEY_WORD, mKeyWord);
                        intent.putExtra("ent_id", mEntId);
                        intent.putExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_CONTACT_MEMBER);
                        intent.putExtra("search_limits", 3);
                        startActivity(intent);
                    }
                });
            }

            // A separator closes each section; every multi-mode bind method appends one after its
            // rows.
            View seperate = LayoutInflater.from(SearchActivity.this).inflate(R.layout.separate_item, null);
            mContentLl.addView(seperate);

        } else {
            // Each keystroke rebinds, so the header is added only once. Adding it before the first
            // setAdapter also suits older Android versions, which reject headers added after the
            // adapter.
            if (mLv_AllList.getHeaderViewsCount() == 0) {
                View headerView = getLayoutInflater().inflate(R.layout.search_header, null);
                ((TextView) headerView.findViewById(R.id.search_header_type_name)).setText(R.string
                        .title_member);
                mLv_AllList.addHeaderView(headerView);
            }

            // Member rows report taps through the adapter's MemberListItemListener (this) rather
            // than the ListView item listener.
            if (mMemberListAdapter == null) {
                mMemberListAdapter = new MemberListAdapter(this, list, 2, this,
                        entData);
                mMemberListAdapter.setKeyWord(mKeyWord);
                mLv_AllList.setAdapter(mMemberListAdapter);
            } else {
                mMemberListAdapter.setKeyWord(mKeyWord);
                mMemberListAdapter.setList(list);
                mMemberListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same section pattern as bindContactList, for chat message hits under one fixed header. Its
     * "more" row opens a discussion-only search in mode 2.
     */
    private void bindDialogMessageList(ArrayList<DialogMessageData> dialogList) {
        if (dialogList == null) {
            return;
        }
        refreshEmptyView();

        if (mSearchType == SEARCH_TYPE_MULTI) {

            int size = dialogList.size();
            if (size == 0) {
                return;
            }
            boolean moreList = false;
            // 4 rows back means the query limit was hit; index 3 is dropped and a "more" row is
            // added.
            if (size == INIT_LIMIT_SIZE + 1) {
                dialogList.remove(INIT_LIMIT_SIZE);
                moreList = true;
            }

            View headerView = mSearchViewCreater.create(this, 3, HEADER_INDEX_DIALOG_MESSAGE,
                    getString(R.string
                            .yk_search_dialog_message_content), null);
            mContentLl.addView(headerView);

            for (int i = 0; i < dialogList.size(); i++) {
                View dialogItemView = mSearchViewCreater.create(this, 1, i,
                        dialogList.get(i), null);

                dialogItemView.setOnClickListener(this);

                mContentLl.addView(dialogItemView);
            }

            if (moreList) {
                View moreView = mSearchViewCreater.create(this, 4, 1, String
                        .format(getString(R.string
                                .search_more), getString(R.string.yk_search_dialog_message_content)), null);

                mContentLl.addView(moreView);

                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                        intent.putExtra(EXTRA_SEARCH_KEY_WORD, mKeyWord);
                        intent.putExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_DISCUSS);
                        intent.putExtra("search_limits", 2);
                        startActivity(intent);
                    }
                });
            }

            View seperate = LayoutInflater.from(SearchActivity.this).inflate(R.layout.separate_item, null);
            mContentLl.addView(seperate);
        } else {
            if (mLv_AllList.getHeaderViewsCount() == 0) {
                View headerView = getLayoutInflater().inflate(R.layout.search_header, null);
                ((TextView) headerView.findViewById(R.id.search_header_type_name)).setText(R.string
                        .yk_search_dialog_message_content);
                mLv_AllList.addHeaderView(headerView);
            }

            if (mChatSearchAdapter == null) {
                mChatSearchAdapter = new ChatSearchAdapter(dialogList, SearchActivity.this, mKeyWord);
                mLv_AllList.setAdapter(mChatSearchAdapter);
            } else {
                mChatSearchAdapter.setKeyWord(mKeyWord);
                mChatSearchAdapter.setList(dialogList);
                mChatSearchAdapter.notifyDataSetChanged();
            }
            // The ListView counts the header in positions; onItemClick uses getItemAtPosition,
            // which returns null for the header row, so tapping it does nothing.
            mLv_AllList.setOnItemClickListener(this);
        }
    }

    /**
     * Server file results and favorites both land here. Multi mode shows the first three files,
     * plus "more" when there are over three, since the file search is not capped at four.
     */
    private void bindFileListView(ArrayList<FileData> fileList) {
        if (fileList == null) {
            return;
        }
        refreshEmptyView();

        ArrayList<FileData> list = new ArrayList<>();

        if (mSearchType == SEARCH_TYPE_MULTI) {
            int size = fileList.size();
            if (size == 0) {
                return;
            }
            // Copies at most three items, e.g. 7 results give 3 rows and a "more" row, and 2
            // results give 2 rows and none.
            for (int i = 0; i < Math.min(size, INIT_LIMIT_SIZE); i++) {
                list.add(fileList.get(i));
            }

            boolean needOpenSearchPage = size > INIT_LIMIT_SIZE;

            View headerView = mSearchViewCreater.create(this, 3, HEADER_INDEX_FILE,
                    getString(R.string
                            .title_file), mImageFetcher);
            mContentLl.addView(headerView);

            for (int i = 0; i < list.size(); i++) {
                // Indexes fileList directly; for i below list.size() this is the same item as
                // list.get(i).
                View fileItemView = mSearchViewCreater.create(this, 0, i,
                        fileList.get(i), mImageFetcher);
                fileItemView.setOnClickListener(this);
                mContentLl.addView(fileItemView);
            }

            if (needOpenSearchPage) {
                final View moreView = mSearchViewCreater.create(this, 4, 0, String
                        .format(getString(R.string
                                .search_more), getString(R.string.title_file)), null);

                mContentLl.addView(moreView);

                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        //收藏
                        if (mSearchLimits == 4) {
                            intent = new Intent(SearchActivity.this, SearchActivity.class);
                            intent.putExtra("favorites_item", favData);
                            intent.putExtra(EXTRA_SEARCH_KEY_WORD, mKeyWord);
                            // 6 equals SEARCH_TYPE_COLLECT, so the new page runs a single-list
                            // favorites search with the same favorites entry.
                            intent.putExtra(EXTRA_SEARCH_TYPE, 6);
                            intent.putExtra("search_limits", 4);
                        } else {
                            intent = new Intent(SearchActivity.this, SearchActivity.class);
                            intent.putExtra(EXTRA_SEARCH_KEY_WORD, mKeyWord);
                            intent.putExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_FILE);
                            intent.putExtra("mount_id", mMountId);
                            intent.putExtra("search_limits", 1);
                        }
                        startActivity(intent);
                    }
                });
            }

            View seperate = LayoutInflater.from(SearchActivity.this).inflate(R.layout.separate_item, null);
            mContentLl.addView(seperate);
        } else {
            if (mLv_AllList.getHeaderViewsCount() == 0) {
                View headerView = getLayoutInflater().inflate(R.layout.search_header, null);
                ((TextView) headerView.findViewById(R.id.search_header_type_name)).setText(R.string
                        .title_file);
                mLv_AllList.addHeaderView(headerView);
            }

            // On the first result the adapter is created with the full result list; later calls
            // swap the list in and refresh.
            if (mFileListAdapter == null) {
                mFileListAdapter = new FileListAdapter(this, fileList, mLv_AllList, mImageFetcher, null, true);
                mLv_AllList.setAdapter(mFileListAdapter);
            } else {
                mFileListAdapter.setList(fileList);
                mFileListAdapter.notifyDataSetChanged();
            }

            // Runs on each bind so the adapter always has the latest keyword, and resets the item
            // listener on every call.
            mFileListAdapter.setKeyWord(mKeyWord);
            mLv_AllList.setOnItemClickListener(this);
        }

    }

    /**
     * 绑定部门列表
     */
    private void bindGroupListView(ArrayList<GroupData> departmentRootList) {
        // Same trimming rule as files: up to three groups in multi mode and "more" when the server
        // returned over three.
        if (departmentRootList == null) {
            return;
        }
        refreshEmptyView();

        ArrayList<GroupData> list = new ArrayList<>();
        if (mSearchType == SEARCH_TYPE_MULTI) {

            int size = departmentRootList.size();
            if (size == 0) {
                return;
            }

            for (int i = 0; i < Math.min(size, INIT_LIMIT_SIZE); i++) {
                list.add(departmentRootList.get(i));
            }

            boolean needOpenSearchPage = size > INIT_LIMIT_SIZE;

            View headerView = mSearchViewCreater.create(this, 3, HEADER_INDEX_GROUP,
                    getString(R.string
                            .yk_contact_search_title_group), null);
            mContentLl.addView(headerView);

            for (int i = 0; i < list.size(); i++) {
                // Group rows use kind code 13 and, like the others, send taps to onClick(View)
                // through their tag.
                View groupItemView = mSearchViewCreater.create(this, 13, i,
                        list.get(i), null);
                groupItemView.setOnClickListener(this);
                mContentLl.addView(groupItemView);
            }

            if (needOpenSearchPage) {
                View moreView = mSearchViewCreater.create(this, 4, HEADER_INDEX_GROUP,
                        String
                                .format(getString(R.string
                                        .search_more), getString(R.string.yk_contact_search_title_group)), null);

                mContentLl.addView(moreView);

                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                        intent.putExtra(EXTRA_SEARCH_KEY_WORD, mKeyWord);
                        intent.putExtra("ent_id", mEntId);
                        intent.putExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_CONTACT_GROUP);
                        intent.putExtra("search_limits", 3);
                        startActivity(intent);
                    }
                });
            }

            View seperate = LayoutInflater.from(SearchActivity.this).inflate(R.layout.separate_item, null);
            mContentLl.addView(seperate);
        } else {
            if (mLv_AllList.getHeaderViewsCount() == 0) {
                View headerView = getLayoutInflater().inflate(R.layout.search_header, null);
                ((TextView) headerView.findViewById(R.id.search_header_type_name)).setText(R.string
                        .yk_contact_search_title_group);
                mLv_AllList.addHeaderView(headerView);
            }

            if (mGroupListAdapter == null) {
                // Created with an empty SparseArray and mode 2; the item listener is set only
                // here, once.
                mGroupListAdapter = new DepartmentListAdapter(this, departmentRootList, new SparseArray<>(),
                        2);
                mGroupListAdapter.setKeyWord(mKeyWord);
                mLv_AllList.setAdapter(mGroupListAdapter);
                mLv_AllList.setOnItemClickListener(this);
            } else {
                mGroupListAdapter.setKeyWord(mKeyWord);
                mGroupListAdapter.setList(departmentRootList);
                mGroupListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Local mount results trimmed by the same 4-row rule; tapped mounts open their file list
     * through onClick(Object).
     */
    private void bindMountView(ArrayList<CompareMount> mountList) {
        if (mountList == null) {
            return;
        }
        refreshEmptyView();

        if (mSearchType == SEARCH_TYPE_MULTI) {
            int size = mountList.size();
            if (size == 0) {
                return;
            }
            boolean moreList = false;
            // Only exactly INIT_LIMIT_SIZE + 1 rows triggers trimming; the database query was
            // capped at that size.
            if (size == INIT_LIMIT_SIZE + 1) {
                mountList.remove(INIT_LIMIT_SIZE);
                moreList = true;
            }

            View headerView = mSearchViewCreater.create(this, 3, HEADER_INDEX_MOUNT,
                    getString(R.string
                            .title_mount), null);
            mContentLl.addView(headerView);

            for (int i = 0; i < mountList.size(); i++) {
                View mountItemView = mSearchViewCreater.create(this, 5, i,
                        mountList.get(i), null);
                mountItemView.setOnClickListener(this);
                mContentLl.addView(mountItemView);
            }

            if (moreList) {
                View moreView = mSearchViewCreater.create(this, 4, HEADER_INDEX_MOUNT, String
                        .format(getString(R.string
                                .search_more), getString(R.string.title_mount)), null);

                mContentLl.addView(moreView);

                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                        // The mount-only page gets no mount_id, so it starts with mMountId 0 and
                        // the mount search runs there.
                        intent.putExtra(EXTRA_SEARCH_TYPE, SEARCH_TYPE_MOUNT);
                        intent.putExtra(EXTRA_SEARCH_KEY_WORD, mKeyWord);
                        intent.putExtra("search_limits", 1);
                        startActivity(intent);
                    }
                });
            }

            View seperate = LayoutInflater.from(SearchActivity.this).inflate(R.layout.separate_item, null);
            mContentLl.addView(seperate);
        } else {
            // Mount-only pages come from the multi page's "more" row with search_limits 1, and
            // reach here only through bindMountView.
            if (mLv_AllList.getHeaderViewsCount() == 0) {
                View headerView = getLayoutInflater().inflate(R.layout.search_header, null);
                ((TextView) headerView.findViewById(R.id.search_header_type_name)).setText(R.string
                        .title_mount);
                mLv_AllList.addHeaderView(headerView);
            }

            if (mMountSearchAdapter == null) {
                mMountSearchAdapter = new SearchMountAdapter(mountList, this, mKeyWord);
                mLv_AllList.setAdapter(mMountSearchAdapter);
                mLv_AllList.setOnItemClickListener(this);
            } else {
                mMountSearchAdapter.setKeyWord(mKeyWord);
                mMountSearchAdapter.setList(mountList);
                mMountSearchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Used by the file, chat, group and mount lists; the position includes the header row, which
     * getItemAtPosition maps to null.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object itemData = parent.getItemAtPosition(position);
        this.onClick(itemData);
    }

    /**
     * Member rows come through the adapter's own callback, using its position for the item.
     */
    @Override
    public void onItemClick(MemberListAdapter adapter, View view, int position) {
        Object itemData = adapter.getItem(position);
        this.onClick(itemData);
    }

    /**
     * Lets the fetcher's waiting loads proceed but makes them exit early, and writes its cache out
     * while the page is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
    }

    /**
     * Allows thumbnail loads to complete normally again once the page is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    /**
     * Closes the thumbnail cache and stops the permission lookup and every search task before the
     * activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
        if (mFileExistTask != null) {
            mFileExistTask.cancel(true);
        }
        cancelTasks();
        super.onDestroy();
    }

    /**
     * Receives the network search replies: 193 members, 116 files, 201 groups. A null payload for
     * those codes falls through to the server-failure toast; unknown codes are dropped silently.
     */
    HttpEngine.DataListener mDataListener = new HttpEngine.DataListener() {

        @Override
        public void onReceivedData(int requestCode, Object ret, int errorType) {
            // network not available
            if (errorType == 1) {
                UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
                return;
            }

            switch (requestCode) {
                // member search
                case 193:
                    if (ret != null) {
                        MemberListData listData = ((MemberListData) ret);
                        if (listData.isOK()) {
                            EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(
                                    listData.getEntIdForSearch());
                            // Cleared on the first successful member reply, even when more
                            // enterprise replies are still coming.
                            isContactSearching = false;
                            bindContactList(listData.getList(), entData);
                        } else {
                            UtilDialog.showNormalToast(listData.getErrorMsg());
                        }
                        return;
                    }
                    break;
                // file search
                case 116:
                    if (ret != null) {
                        FileListData listData = ((FileListData) ret);
                        if (listData.isOK()) {
                            ArrayList<FileData> fileList = listData.getFileList();
                            bindFileListView(fileList);
                        } else {
                            UtilDialog.showNormalToast(listData.getErrorMsg());
                        }
                        return;
                    }
                    break;
                // group search
                case 201:
                    if (ret != null) {
                        GroupListData listData = ((GroupListData) ret);
                        if (listData.isOK()) {
                            isContactSearching = false;
                            bindGroupListView(listData.getList());
                        } else {
                            UtilDialog.showNormalToast(listData.getErrorMsg());
                        }
                        return;
                    }
                    break;
                default:
                    return;
            }

            // Reached only when a known search code arrived with a null payload.
            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
        }
    };

    /**
     * Case-insensitive substring match on file names: Pattern.quote treats the keyword literally,
     * so "a.b" matches "xA.Bz" but not "axb". Returns null when no favorites list exists, and
     * bindFileListView then returns without changing the view.
     */
    public ArrayList<FileData> searchCollectFileList(String keyword, ArrayList<FileData> mCollectFileList) {
        if (mCollectFileList != null) {
            ArrayList<FileData> list = new ArrayList<>();
            String pattern = Pattern.quote(keyword);
            Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            for (int i = 0; i < mCollectFileList.size(); i++) {
                String filename = mCollectFileList.get(i).getFilename();
                Matcher m = r.matcher(filename);
                if (m.find()) {
                    list.add(mCollectFileList.get(i));
                }
            }
            return list;
        }
        return null;
    }
}
