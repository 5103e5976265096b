/*
 * Backs a ListView of cloud files with seven row layouts, chosen per item from its sync state, its
 * header flag, the search keyword and the check and recycle modes. The item list is shared with
 * callers and guarded by mLock for swaps, sorts and selection scans. Sorting uses three
 * comparators whose direction comes from the static bSort flag, which setSortType toggles, and a
 * leading header row is put back at index 0 after each sort. getView inflates or reuses a row,
 * tags its clickable children with the row position, and hands upload and cache rows to a
 * ProgressSyncManager; the scroll listener pauses that manager and the ImageFetcher while the list
 * moves. Clicks come back to onClick, which handles upload cancel, retry and error display and
 * cache cancel itself and forwards the rest to FileListItemListener, while the selection methods
 * check permissions before passing the selected items to a callback.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.cloud.Constants;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.animation.AnimationFrameLayout;
import com.velvovik.cloud.animation.AnimationItemAdapter;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.ProgressLibraryFileSyncData;
import com.velvovik.cloud.data.ProgressSyncData.SyncType;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.database.DatabaseColumns.SyncStatus;
import com.velvovik.cloud.file.ProgressSyncManager;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.callback.ParamsCallBack;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.imageutils.Utils;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 文件列表适配器
 */

public class FileListAdapter extends AnimationItemAdapter implements View.OnClickListener
{
    private static final String TAG = "FileListAdapter";

    /**
     * Must stay one above the highest TYPE_ value (6), because ListView requires getItemViewType
     * to return values below getViewTypeCount; adding a row type means raising this count.
     */
    private static final int MAX_TYPE_COUNT = 7;
    /**
     * Row type values, each mapped to its own layout in getView; checkConvertView and the binding
     * switch in getView depend on these exact numbers.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_UPLOAD = 1;
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_CHECK = 3;
    private static final int TYPE_SEARCH = 4;
    private static final int TYPE_CACHE = 5;
    private static final int TYPE_RECYCLE = 6;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference from the constructor, setList and getList, so sorting and removals here
     * reorder the caller's list too, and the caller's own changes show up in the rows.
     */
    private ArrayList<FileData> mList;
    /**
     * Guards reassignment, sorting and selection scans of mList; getCount, getItem and getView
     * read the list without taking it.
     */
    private final Object mLock = new Object();
    /**
     * In check mode ordinary rows use TYPE_CHECK and the header's return text is disabled.
     */
    private Boolean mIsShowCheck = false;
    /**
     * Set only through setRecycleMode; while true, ordinary rows and search rows both become
     * TYPE_RECYCLE.
     */
    private boolean isRecycleMode = false;
    /**
     * Last sort type applied: 0 by name, 1 by date, 2 by size; any other value leaves the order
     * untouched. setSortType compares a new request with it to decide whether to flip direction.
     */
    private int mSortType;
    /**
     * Read from settings by refreshSystemSetting and applied as a max of 4 or 1 lines, but only
     * when a row is inflated.
     */
    private boolean isMultiLineFileName;

    private ImageFetcher mImageFetcher;
    private FileListItemListener mListener;
    private Handler mHandler;
    private ProgressSyncManager mProgressManager;

    /**
     * Static, so it is shared by every adapter instance and read by all three comparators: false
     * gives the default order, true reverses every step of every comparison.
     */
    public static boolean bSort;

    /**
     * Full path of a row to highlight once; getView clears it after the first matching normal row
     * is bound.
     */
    private String mHighlightItemStr;
    /**
     * When true the highlighted row gets a sticky background instead of the 500 ms flash from
     * startAnimation.
     */
    private boolean isRedirect;

    /**
     * Pauses thumbnail loading and progress refreshes while the list is flung or dragged, and
     * resumes both when scrolling stops.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState)
        {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
            {
                // Pausing happens only on Honeycomb or later; the resume in the else branch runs
                // on any version.
                if (Utils.hasHoneycomb())
                {
                    mImageFetcher.setPauseWork(true);
                    mProgressManager.setPauseAllWork(true);
                }
            }
            else
            {
                mImageFetcher.setPauseWork(false);
                mProgressManager.setPauseAllWork(false);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }
    };

    /**
     * The isRecycleMode parameter only decides whether the saved sort order is applied here; the
     * field of the same name stays false until setRecycleMode is called.
     */
    public FileListAdapter(Context context, ArrayList<FileData> list, ListView listView, ImageFetcher imageFetcher, FileListItemListener listener, boolean isRecycleMode)
    {
        super(listView);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mList = list;
        // 为 true 时按保存的排序方式排序
        if (isRecycleMode)
        {
            // Restores the persisted sort type; sortList saves it back before sorting.
            mSortType = YKConfig.getListSortType(mContext);
            sortList(mSortType);
        }

        // AbsListView keeps a single scroll listener, so this one replaces any listener set
        // earlier on the same view.
        listView.setOnScrollListener(mOnScrollListener);
        mImageFetcher = imageFetcher;
        // Three default images handed to the fetcher; getView later tags each image view 2, 1 or 0
        // for ai, psd and other image files.
        mImageFetcher.setDefaultSourceId(R.drawable.ic_ai, R.drawable.ic_psd, R.drawable.ic_image);
        mListener = listener;
        mHandler = new Handler();

        // The manager is bound to this adapter; upload and cache rows register with it when
        // inflated, and each bind starts or stops it for that row.
        mProgressManager = new ProgressSyncManager(this);

        // Loads the multi-line file name setting before any row is inflated, since it is applied
        // only at inflation.
        refreshSystemSetting();
    }

    /**
     * Makes sure a recycled row matches the layout of the requested type: when the root view id
     * differs from the expected layout id it logs the mismatch and returns null, which forces
     * getView to inflate a fresh row. Only normal, cache, upload and header types are checked;
     * check, search and recycle rows pass through unchanged, as does a null view.
     */
    private View checkConvertView(View convertView, int type)
    {
        if (convertView == null)
        {
            return convertView;
        }

        boolean error = false;

        switch (type)
        {
            case TYPE_NORMAL:
                if (convertView.getId() != R.id.file_item_view_normal)
                {
                    error = true;
                    DebugFlag.logBugTracer("check item error normal");
                }
                break;

            case TYPE_CACHE:
                if (convertView.getId() != R.id.file_item_view_cache)
                {
                    error = true;
                    DebugFlag.logBugTracer("check item error normal");
                }
                break;
            case TYPE_UPLOAD:
                if (convertView.getId() != R.id.file_item_view_upload)
                {
                    error = true;
                    DebugFlag.logBugTracer("check item error upload");
                }
                break;
            case TYPE_HEADER:
                if (convertView.getId() != R.id.file_item_view_header)
                {
                    error = true;
                    DebugFlag.logBugTracer("check item error header");
                }
                break;
        }

        return error ? null : convertView;
    }

    /**
     * Persists the sort type even when the list is null or empty, then sorts in place under mLock.
     * A header at index 0 is removed first so it never moves, and afterwards a new header from
     * FileData.createHeadData is inserted at index 0, so the original header object is replaced.
     * Sort types other than 0, 1 and 2 leave the order as it was.
     */
    private void sortList(int sortType)
    {
        synchronized (mLock)
        {
            YKConfig.saveListSortType(mContext, sortType);

            if (mList == null || mList.size() <= 0)
            {
                return;
            }

            boolean containHeader = false;
            // Only index 0 is checked; a header anywhere else would be sorted like an ordinary
            // item.
            if (mList.get(0).isHeader())
            {
                containHeader = true;
                mList.remove(0);
            }
            // 删除头部，增加对头部不参入排序处理

            switch (sortType)
            {
                case 0:
                    Collections.sort(mList, new FileNameComparator());
                    break;
                case 1:
                    Collections.sort(mList, new DatelineComparator());
                    break;
                case 2:
                    Collections.sort(mList, new FileSizeComparator());
                    break;
                default:
                    break;
            }

            if (containHeader)
            {
                mList.add(0, FileData.createHeadData());
            }
        }
    }

    /**
     * Paints the row in the selected colour, then 500 ms later restores the normal list selector;
     * the delayed reset runs on mHandler, which is tied to the thread that built the adapter.
     */
    private void startAnimation(final View view)
    {
        view.setBackgroundColor(view.getResources().getColor(R.color.list_item_selected));
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                view.setBackgroundResource(R.drawable.listview_selector);
            }
        }, 500);
    }

    /**
     * Name order with bSort false: folders before files (larger getDir first), then, when both
     * names start with a digit, the smaller first digit first, then the smaller first-character
     * type, then getFirstLetters ascending. bSort true flips every step, folder grouping included.
     * Example with bSort false: a folder named b and a file named a give the folder first, because
     * the getDir test decides before any name is compared.
     */
    private class FileNameComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object lhs, Object rhs)
        {
            FileData left = (FileData) lhs;
            FileData right = (FileData) rhs;
            if (left.getDir() > right.getDir())
            {
                return FileListAdapter.bSort ? 1 : -1;
            }
            else if (left.getDir() < right.getDir())
            {
                return FileListAdapter.bSort ? -1 : 1;
            }
            else
            {
                // The digit test applies only when both names start with a digit; equal digits
                // fall through to the character-type and letter comparisons.
                if (left.isFirstDigitCharacter() && right.isFirstDigitCharacter()
                        && left.getFirstDigitCharacter() < right.getFirstDigitCharacter())
                {
                    return FileListAdapter.bSort ? 1 : -1;
                }
                else if (left.isFirstDigitCharacter() && right.isFirstDigitCharacter()
                        && left.getFirstDigitCharacter() > right.getFirstDigitCharacter())
                {
                    return FileListAdapter.bSort ? -1 : 1;
                }
                else if (left.getFirstCharacterType() < right.getFirstCharacterType())
                {
                    return FileListAdapter.bSort ? 1 : -1;
                }
                else if (left.getFirstCharacterType() > right.getFirstCharacterType())
                {
                    return FileListAdapter.bSort ? -1 : 1;
                }
            }

            // Final tie-break on getFirstLetters; multiplying by -1 turns ascending into
            // descending.
            if (FileListAdapter.bSort)
            {
                return left.getFirstLetters().compareTo(right.getFirstLetters()) * -1;
            }
            else
            {
                return left.getFirstLetters().compareTo(right.getFirstLetters());
            }
        }

    }

    /**
     * Date order with bSort false: larger getDateline first, with folders and files mixed; ties go
     * to the smaller first-character type, then getFirstLetters ascending. bSort true reverses all
     * three steps. Example with bSort false: datelines 200 and 100 compare as (200, 100) → -1, so
     * 200 sorts first.
     */
    private class DatelineComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object lhs, Object rhs)
        {
            FileData left = (FileData) lhs;
            FileData right = (FileData) rhs;
            if (left.getDateline() > right.getDateline())
            {
                return FileListAdapter.bSort ? 1 : -1;
            }
            else if (left.getDateline() < right.getDateline())
            {
                return FileListAdapter.bSort ? -1 : 1;
            }
            else
            {
                if (left.getFirstCharacterType() < right.getFirstCharacterType())
                {
                    return FileListAdapter.bSort ? 1 : -1;
                }
                else if (left.getFirstCharacterType() > right.getFirstCharacterType())
                {
                    return FileListAdapter.bSort ? -1 : 1;
                }
            }

            if (FileListAdapter.bSort)
            {
                return left.getFirstLetters().compareTo(right.getFirstLetters()) * -1;
            }
            else
            {
                return left.getFirstLetters().compareTo(right.getFirstLetters());
            }
        }
    }

    /**
     * Size order with bSort false: files before folders (smaller getDir first, the reverse of name
     * order), then larger getFilesize first, then first-character type, then getFirstLetters
     * ascending; bSort true reverses each step. Example with bSort false: files of 10 and 50 bytes
     * compare as (10, 50) → 1, so the 50-byte file comes first.
     */
    private class FileSizeComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object lhs, Object rhs)
        {
            FileData left = (FileData) lhs;
            FileData right = (FileData) rhs;
            if (left.getDir() < right.getDir())
            {
                return FileListAdapter.bSort ? 1 : -1;
            }
            else if (left.getDir() > right.getDir())
            {
                return FileListAdapter.bSort ? -1 : 1;
            }
            else
            {
                if (left.getFilesize() < right.getFilesize())
                {
                    return FileListAdapter.bSort ? -1 : 1;
                }
                else if (left.getFilesize() > right.getFilesize())
                {
                    return FileListAdapter.bSort ? 1 : -1;
                }
                else if (left.getFirstCharacterType() < right.getFirstCharacterType())
                {
                    return FileListAdapter.bSort ? 1 : -1;
                }
                else if (left.getFirstCharacterType() > right.getFirstCharacterType())
                {
                    return FileListAdapter.bSort ? -1 : 1;
                }
            }

            if (FileListAdapter.bSort)
            {
                return left.getFirstLetters().compareTo(right.getFirstLetters()) * -1;
            }
            else
            {
                return left.getFirstLetters().compareTo(right.getFirstLetters());
            }

        }
    }

    /**
     * Choosing the current type again toggles the direction; any other type resets it to the
     * default. Example: name is current with bSort false; choosing name gives true (reversed),
     * then choosing date gives false with type 1. The result is then sorted, saved and redrawn.
     */
    public void setSortType(int sortType)
    {
        bSort = (sortType == mSortType) ? !bSort : false;
        mSortType = sortType;
        sortList(sortType);
        notifyDataSetChanged();
    }

    /**
     * Swaps in a new list and sorts it with the current type; it does not call
     * notifyDataSetChanged, so the caller must refresh.
     */
    public void setList(ArrayList<FileData> list)
    {
        synchronized (mLock)
        {
            mList = list;
            sortList(mSortType);
        }
    }

    /**
     * Like setList but keeps the given order; the refresh is also left to the caller.
     */
    public void setListWithoutSort(ArrayList<FileData> list)
    {
        synchronized (mLock)
        {
            mList = list;
        }
    }

    /**
     * Returns the live list rather than a copy, so the caller's changes affect the rows directly.
     */
    public ArrayList<FileData> getList()
    {
        return mList;
    }

    /**
     * Drops the reference and refreshes, leaving getCount at 0; the list object the caller holds
     * is not emptied.
     */
    public void clearList()
    {
        synchronized (mLock)
        {
            mList = null;
            notifyDataSetChanged();
        }
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getCount()
    {
        int count = 0;
        if (mList != null)
        {
            count = mList.size();
        }

        return count;
    }

    /**
     * Returns null for a null list or an out-of-range position, logging the exception instead of
     * throwing it.
     */
    @Override
    public Object getItem(int position)
    {
        Object object = null;

        if (mList != null)
        {
            try
            {
                object = mList.get(position);
            }
            catch (IndexOutOfBoundsException e)
            {
                DebugFlag.logException(TAG, e.getMessage());
            }
        }

        return object;
    }

    /**
     * The position doubles as the id, so ids shift whenever the list is re-sorted or an item is
     * removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * A non-empty keyWord overrides everything: every row becomes a search row, or a recycle row
     * in recycle mode. Otherwise a header comes first, then the upload-related states (uploading,
     * queued, upload error, canceling) give an upload row for files, and a caching file gives a
     * cache row. Folders in those states and all other items fall back to recycle, check or normal
     * according to the two mode flags. mList must be non-null here whenever keyWord is empty.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (!TextUtils.isEmpty(keyWord))
        {
            return isRecycleMode ? TYPE_RECYCLE : TYPE_SEARCH;
        }

        FileData data = mList.get(position);
        if (data.isHeader())
        {
            return TYPE_HEADER;
        }
        else if (data.getState() == SyncStatus.UPLOADING.ordinal() || data.getState() == SyncStatus.ADDED_UPLOAD_QUEUE.ordinal() || data.getState() == SyncStatus.UPLOADING_ERROR.ordinal()
                || data.getState() == SyncStatus.UPLOAD_CANCELING.ordinal())
        { // 上传中和等待上传
            if (data.getDir() == 1)
            { // 文件夹作普通cell 处理
                // Recycle mode takes precedence over check mode.
                return isRecycleMode ? TYPE_RECYCLE : mIsShowCheck ? TYPE_CHECK : TYPE_NORMAL;
            }
            else
            {
                return TYPE_UPLOAD;
            }
        }
        else if (data.getState() == SyncStatus.CACHING.ordinal() && data.getDir() != 1)
        {
            return TYPE_CACHE;
        }

        return isRecycleMode ? TYPE_RECYCLE : mIsShowCheck ? TYPE_CHECK : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount()
    {
        return MAX_TYPE_COUNT;
    }

    /**
     * Binds one row in three phases: inflate and wire up a holder when no usable view exists, tag
     * and configure the type-specific children with the current position, then fill in the name,
     * details, lock and icon. Every exit, including the early returns in the thumbnail branch,
     * goes through super.getView with the final view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        // A recycled view whose root id doesn't fit the type is discarded here, so a matching
        // layout is inflated below.
        convertView = checkConvertView(convertView, type);

        /************************* 初始化 **********************************/
        final ViewHolder viewHolder;
        if (convertView == null)
        {
            // Holder fields are filled per type; fields a layout doesn't use stay null, so later
            // binding must only touch the fields set for that type.
            viewHolder = new ViewHolder();

            switch (type)
            {
                case TYPE_NORMAL:
                    convertView = mInflater.inflate(R.layout.file_item_normal, null);
                    viewHolder.mBtn_dropDown = (Button) convertView.findViewById(R.id.file_item_dropdown_btn);
                    viewHolder.mFileView = convertView.findViewById(R.id.file_item_rl);
                    viewHolder.mAnimationFrameLayout = (AnimationFrameLayout) convertView.findViewById(R.id.animation_frame_layout);

                    viewHolder.mShare = convertView.findViewById(R.id.file_item_drop_down_control_share);
                    viewHolder.mRemark = convertView.findViewById(R.id.file_item_drop_down_control_remark);
                    viewHolder.mStar = (Button) convertView.findViewById(R.id.file_item_drop_down_control_star);
                    viewHolder.mMore = convertView.findViewById(R.id.file_item_drop_down_control_more);
                    viewHolder.mLock = (ImageView) convertView.findViewById(R.id.file_item_lock);
                    viewHolder.mLastMemberName = (TextView) convertView.findViewById(R.id.file_item_lastmembername);
                    viewHolder.mTV_Time = (TextView) convertView.findViewById(R.id.file_item_dateline);
                    viewHolder.mTv_Size = (TextView) convertView.findViewById(R.id.file_item_size);

                    viewHolder.mFootOffset = convertView.findViewById(R.id.file_item_foot_offset_view);

                    // Row children send clicks to onClick, which reads the position from the tag
                    // set during binding.
                    viewHolder.mAnimationFrameLayout.setListener(this);
                    viewHolder.mFileView.setOnClickListener(this);
                    viewHolder.mShare.setOnClickListener(this);
                    viewHolder.mStar.setOnClickListener(this);
                    viewHolder.mRemark.setOnClickListener(this);
                    viewHolder.mMore.setOnClickListener(this);
                    // The dropdown button expands or collapses this row's animation frame through
                    // toggleLayout, using the position tag set in the binding switch.
                    viewHolder.mBtn_dropDown.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AnimationFrameLayout animationFrameLayout = viewHolder.mAnimationFrameLayout;
                            int pos = (Integer) v.getTag();
                            toggleLayout(animationFrameLayout, pos);
                        }
                    });
                    break;
                case TYPE_HEADER:
                    convertView = mInflater.inflate(R.layout.file_item_header, null);
                    viewHolder.mHeadView = convertView.findViewById(R.id.file_list_return);
                    viewHolder.mReturnText = convertView.findViewById(R.id.file_list_return_text);
                    // Header clicks match none of the special ids in onClick, so they are
                    // forwarded to the listener.
                    viewHolder.mHeadView.setOnClickListener(this);
                    break;

                case TYPE_CHECK:
                    convertView = mInflater.inflate(R.layout.file_item_check, null);
                    viewHolder.mCB_Check = (ImageView) convertView.findViewById(R.id.file_item_check);
                    viewHolder.mFileView = convertView.findViewById(R.id.file_item_rl);
                    viewHolder.mLock = (ImageView) convertView.findViewById(R.id.file_item_lock);
                    viewHolder.mLastMemberName = (TextView) convertView.findViewById(R.id.file_item_lastmembername);
                    viewHolder.mTV_Time = (TextView) convertView.findViewById(R.id.file_item_dateline);
                    viewHolder.mTv_Size = (TextView) convertView.findViewById(R.id.file_item_size);
                    viewHolder.mFileView.setOnClickListener(this);
                    break;

                case TYPE_SEARCH:
                    convertView = mInflater.inflate(R.layout.search_file_item, null);
                    viewHolder.mLastMemberName = (TextView) convertView.findViewById(R.id.file_item_lastmembername);
                    viewHolder.mTV_Time = (TextView) convertView.findViewById(R.id.file_item_dateline);
                    viewHolder.mTv_Size = (TextView) convertView.findViewById(R.id.file_item_size);
                    break;

                case TYPE_UPLOAD:
                    convertView = mInflater.inflate(R.layout.file_item_upload, null);
                    viewHolder.mLock = (ImageView) convertView.findViewById(R.id.file_item_lock);
                    viewHolder.mFileView = convertView.findViewById(R.id.file_item_rl);
                    viewHolder.mCancelCloseImg = (ImageView) convertView.findViewById(R.id.file_item_uploading_cancel_imgbtn);
                    viewHolder.mReActionBtn = (ImageView) convertView.findViewById(R.id.file_item_uploading_reupload_imgbtn);
                    viewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.file_item_uploading_progress_pb);
                    viewHolder.mRunningState = (TextView) convertView.findViewById(R.id.file_item_uploading_state_tv);
                    viewHolder.mCancelCloseImg.setOnClickListener(this);
                    viewHolder.mReActionBtn.setOnClickListener(this);
                    viewHolder.mRunningState.setOnClickListener(this);

                    viewHolder.mFootOffset = convertView.findViewById(R.id.file_item_foot_offset_view);

                    // Registers the row with the progress manager once, at inflation, naming the
                    // progress bar, state text and retry button by id; later binds only call sync
                    // or stop on the same row view.
                    mProgressManager.createTimerTask(viewHolder.mFileView, R.id.file_item_uploading_progress_pb, R.id.file_item_uploading_state_tv, R.id.file_item_uploading_reupload_imgbtn);
                    break;

                case TYPE_CACHE:
                    convertView = mInflater.inflate(R.layout.file_item_cache, null);
                    viewHolder.mLock = (ImageView) convertView.findViewById(R.id.file_item_lock);
                    viewHolder.mFileView = convertView.findViewById(R.id.file_item_rl);
                    viewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.file_item_cache_progress_pb);
                    viewHolder.mRunningState = (TextView) convertView.findViewById(R.id.file_item_cache_state_tv);
                    viewHolder.mCancelCloseImg = (ImageView) convertView.findViewById(R.id.file_item_cache_cancel_imgbtn);
                    viewHolder.mCancelCloseImg.setOnClickListener(this);

                    viewHolder.mFootOffset = convertView.findViewById(R.id.file_item_foot_offset_view);

                    // Cache rows have no retry button, so 0 is passed in place of that id.
                    mProgressManager.createTimerTask(viewHolder.mFileView, R.id.file_item_cache_progress_pb, R.id.file_item_cache_state_tv, 0);
                    break;

                case TYPE_RECYCLE:
                    convertView = mInflater.inflate(R.layout.recycle_file_item, null);
                    viewHolder.mBtn_dropDown = (Button) convertView.findViewById(R.id.file_item_dropdown_btn);
                    viewHolder.mFileView = convertView.findViewById(R.id.file_item_rl);
                    viewHolder.mAnimationFrameLayout = (AnimationFrameLayout) convertView.findViewById(R.id.animation_frame_layout);
                    viewHolder.mLock = (ImageView) convertView.findViewById(R.id.file_item_lock);
                    viewHolder.mLastMemberName = (TextView) convertView.findViewById(R.id.file_item_lastmembername);
                    viewHolder.mTV_Time = (TextView) convertView.findViewById(R.id.file_item_dateline);
                    viewHolder.mTv_Size = (TextView) convertView.findViewById(R.id.file_item_size);
                    viewHolder.mFootOffset = convertView.findViewById(R.id.file_item_foot_offset_view);

                    viewHolder.mBtn_Recover = (Button) convertView.findViewById(R.id.file_item_drop_down_recover);
                    viewHolder.mBtn_DelCompletely = (Button) convertView.findViewById(R.id.file_item_drop_down_del_completely);
                    viewHolder.mAnimationFrameLayout.setListener(this);
                    // Overwritten below: in recycle rows the file view toggles the dropdown
                    // instead of reaching onClick.
                    viewHolder.mFileView.setOnClickListener(this);
                    viewHolder.mBtn_Recover.setOnClickListener(this);
                    viewHolder.mBtn_DelCompletely.setOnClickListener(this);

                    viewHolder.mBtn_dropDown.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AnimationFrameLayout animationFrameLayout = viewHolder.mAnimationFrameLayout;
                            int pos = (Integer) v.getTag();
                            toggleLayout(animationFrameLayout, pos);
                        }
                    });

                    viewHolder.mFileView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            AnimationFrameLayout animationFrameLayout = viewHolder.mAnimationFrameLayout;
                            int pos = (Integer) v.getTag();
                            toggleLayout(animationFrameLayout, pos);
                        }
                    });
                    break;
            }

            // Icon and name are looked up for every type; the name's line limit is set only if the
            // view was found.
            viewHolder.mImgV_Pic = (ImageView) convertView.findViewById(R.id.file_item_pic);
            viewHolder.mTV_Name = (TextView) convertView.findViewById(R.id.file_item_name);

            if (viewHolder.mTV_Name != null) {

                // The line limit is fixed here at inflation, so a changed setting reaches only
                // rows inflated afterwards.
                viewHolder.mTV_Name.setMaxLines(isMultiLineFileName ? 4 : 1);
            }
            viewHolder.mDivider = convertView.findViewById(R.id.item_divider);

            // The holder is stored on the root view so recycled views skip the lookups.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FileData data = mList.get(position);
        int size = mList.size();
        boolean isHide = false;
        // The hide-member flag comes from the item's mount properties; when set, the remark button
        // and the last member name are hidden.
        PropertyData property = data.generateMountData().getPropertyData();
        if (property != null)
        {
            isHide = property.isHideMember();
        }

        /************************* 设置点击事件 **********************************/

        switch (type)
        {
            case TYPE_NORMAL:
                // Every clickable child gets the current position on each bind, because a recycled
                // view moves between positions.
                viewHolder.mBtn_dropDown.setTag(position);
                viewHolder.mFileView.setTag(position);
                viewHolder.mRemark.setTag(position);
                viewHolder.mShare.setTag(position);
                viewHolder.mStar.setTag(position);
                viewHolder.mMore.setTag(position);
                viewHolder.mAnimationFrameLayout.setTag(position);
                convertView.setClickable(false);
                viewHolder.mRemark.setVisibility(isHide ? View.GONE : View.VISIBLE);
                ArrayList<Integer> favorist = data.getFavorites();
                // The item counts as starred when its favourites list contains -1; a null list
                // counts as not starred.
                boolean isStared = favorist != null && favorist.contains(-1);
                if (isStared)
                {
                    viewHolder.mStar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_dropdown_star_normal, 0, 0, 0);
                }
                else
                {
                    viewHolder.mStar.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_dropdown_collect_normal, 0, 0, 0);
                }

                // The highlight fires once: the path is cleared after the first match, so later
                // binds of that row get the normal selector.
                if (mHighlightItemStr != null && mHighlightItemStr.equals(data.getFullpath()))
                {
                    if (isRedirect)
                    {
                        viewHolder.mFileView.setBackgroundResource(R.drawable.sticky_item_selector);
                    }
                    else
                    {
                        startAnimation(viewHolder.mFileView);
                    }

                    mHighlightItemStr = null;
                }
                else
                {
                    viewHolder.mFileView.setBackgroundResource(R.drawable.listview_selector);
                }
                // The last row hides its divider and shows the foot offset, and every other row
                // does the reverse; upload, cache and recycle rows repeat the same rule.
                if (size - 1 == position)
                {
                    viewHolder.mDivider.setVisibility(View.INVISIBLE);
                    viewHolder.mFootOffset.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.mDivider.setVisibility(View.VISIBLE);
                    viewHolder.mFootOffset.setVisibility(View.GONE);
                }

                // 高亮显示缓存文件
                if (YKUtil.isCacheFileExist(data.getFilehash(), data.getFilesize(), data.getFilename()))
                {// 高亮显示文件
                    // Cached files, matched by hash, size and name, get blue text and a
                    // cache-styled dropdown button; the else branch resets the colours because the
                    // view may have been recycled from a cached row.
                    viewHolder.mTV_Name.setTextColor(mContext.getResources().getColor(R.color.standard_text_blue_color));
                    viewHolder.mLastMemberName.setTextColor(mContext.getResources().getColor(R.color.standard_text_blue_color));
                    viewHolder.mTv_Size.setTextColor(mContext.getResources().getColor(R.color.standard_text_blue_color));
                    viewHolder.mTV_Time.setTextColor(mContext.getResources().getColor(R.color.standard_text_blue_color));
                    viewHolder.mBtn_dropDown.setBackgroundResource(R.drawable.yk_dropdown_btn_cache_selector);
                }
                else
                {
                    viewHolder.mTV_Name.setTextColor(mContext.getResources().getColor(R.color.color_2));
                    viewHolder.mLastMemberName.setTextColor(mContext.getResources().getColor(R.color.color_9));
                    viewHolder.mTv_Size.setTextColor(mContext.getResources().getColor(R.color.color_9));
                    viewHolder.mTV_Time.setTextColor(mContext.getResources().getColor(R.color.color_9));
                    viewHolder.mBtn_dropDown.setBackgroundResource(R.drawable.dropdown_btn_selector);
                }

                break;
            case TYPE_HEADER:
                convertView.setClickable(false);
                viewHolder.mHeadView.setTag(position);
                // The header's return text is disabled while check mode is on.
                viewHolder.mReturnText.setEnabled(!mIsShowCheck);// 编辑状态不能点击
                break;
            case TYPE_CHECK:
                viewHolder.mFileView.setTag(position);
                // Reset first so a recycled row never keeps another item's check mark.
                viewHolder.mCB_Check.setImageResource(R.drawable.checkbox_normal);

                // Rows still uploading, queued or canceling hide the checkbox; an upload-error row
                // keeps it.
                if (data.getState() == SyncStatus.UPLOADING.ordinal() || data.getState() == SyncStatus.ADDED_UPLOAD_QUEUE.ordinal() || data.getState() == SyncStatus.UPLOAD_CANCELING.ordinal())
                {
                    viewHolder.mCB_Check.setVisibility(View.INVISIBLE);
                }
                else
                {
                    viewHolder.mCB_Check.setVisibility(View.VISIBLE);
                    viewHolder.mCB_Check.setImageResource(data.getSelected() ? R.drawable.checkbox_checked : R.drawable.checkbox_normal);
                }
                viewHolder.mTV_Time.setText(Util.formateTime(data.getDateline() * 1000, "yyyy-MM-dd HH:mm", mContext));
                viewHolder.mLastMemberName.setText(data.getLastMemberName());
                viewHolder.mTv_Size.setText(data.getDir() == 1 ? "" : (Util.formatFileSize(mContext, data.getFilesize()) + ","));
                break;
            case TYPE_UPLOAD:
                viewHolder.mFileView.setTag(position);
                viewHolder.mCancelCloseImg.setTag(position);
                viewHolder.mReActionBtn.setTag(position);
                viewHolder.mRunningState.setTag(position);
                convertView.setClickable(false);

                // The tag names the mount, path and hash whose upload progress the manager should
                // track for this row.
                ProgressLibraryFileSyncData procressLibFileSyncData = new ProgressLibraryFileSyncData(data.getMountId(), data.getFullpath(), data.getFilehash(),
                        SyncType.UPLOAD_FILE_LIST);
                viewHolder.mProgressBar.setTag(procressLibFileSyncData);

                // Queued and uploading files show the progress bar and cancel button, disable the
                // file view and start progress syncing for the row.
                if (data.getState() == SyncStatus.UPLOADING.ordinal() || data.getState() == SyncStatus.ADDED_UPLOAD_QUEUE.ordinal())// 上传中和等待上传
                {
                    if (data.getDir() == 1)
                    {
                    }
                    else
                    {
                        viewHolder.mFileView.setEnabled(false);
                        viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                        viewHolder.mCancelCloseImg.setVisibility(View.VISIBLE);
                        viewHolder.mReActionBtn.setVisibility(View.GONE);
                        viewHolder.mRunningState.setVisibility(View.GONE);
                        mProgressManager.sync(viewHolder.mFileView);
                    }
                }
                else if (data.getState() == SyncStatus.UPLOAD_CANCELING.ordinal())// 取消中
                {
                    // While canceling, progress syncing stops and only the canceling text is
                    // shown, with its icon cleared.
                    if (data.getDir() == 1)
                    {
                    }
                    else
                    {
                        viewHolder.mFileView.setEnabled(false);
                        mProgressManager.stop(viewHolder.mFileView);
                        viewHolder.mProgressBar.setVisibility(View.GONE);
                        viewHolder.mCancelCloseImg.setVisibility(View.GONE);
                        viewHolder.mReActionBtn.setVisibility(View.GONE);
                        viewHolder.mRunningState.setVisibility(View.VISIBLE);
                        viewHolder.mRunningState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        viewHolder.mRunningState.setText(R.string.tip_is_canceling);
                    }
                }
                else if (data.getState() == SyncStatus.UPLOADING_ERROR.ordinal())
                {// 上传出错
                    // On an upload error progress stops and the cancel button and state text stay
                    // visible; the retry button appears only when NetManager has no error message
                    // for this item, otherwise the message itself is shown.
                    viewHolder.mFileView.setEnabled(false);
                    mProgressManager.stop(viewHolder.mFileView);
                    viewHolder.mProgressBar.setVisibility(View.GONE);
                    viewHolder.mCancelCloseImg.setVisibility(View.VISIBLE);
                    viewHolder.mRunningState.setVisibility(View.GONE);
                    viewHolder.mRunningState.setVisibility(View.VISIBLE);

                    // The error message is looked up by mount id and full path; null and an empty
                    // string both count as no message.
                    String msg = NetManager.getInstance().getErrorMsg(data.getMountId(), data.getFullpath());

                    if (msg == null || msg.equals(""))
                    {
                        viewHolder.mReActionBtn.setVisibility(View.VISIBLE);
                        viewHolder.mRunningState.setText(R.string.upload_failed);
                    }
                    else
                    {
                        viewHolder.mReActionBtn.setVisibility(View.GONE);
                        viewHolder.mRunningState.setText(msg);
                    }
                    viewHolder.mRunningState.setCompoundDrawablesWithIntrinsicBounds(null, null, GKApplication.getInstance().getResources().getDrawable(R.drawable.signup_error), null);
                }
                // Same last-row rule as the normal rows.
                if (size - 1 == position)
                {
                    viewHolder.mDivider.setVisibility(View.INVISIBLE);
                    viewHolder.mFootOffset.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.mDivider.setVisibility(View.VISIBLE);
                    viewHolder.mFootOffset.setVisibility(View.GONE);
                }
                break;
            case TYPE_CACHE:
                viewHolder.mFileView.setTag(position);
                viewHolder.mCancelCloseImg.setTag(position);
                convertView.setClickable(false);
                // Tagged with CACHE_FILE_LIST so the manager tracks caching progress for this row
                // instead of upload progress.
                ProgressLibraryFileSyncData progressCacheData = new ProgressLibraryFileSyncData(data.getMountId(), data.getFullpath(), data.getFilehash(), SyncType.CACHE_FILE_LIST);
                viewHolder.mProgressBar.setTag(progressCacheData);

                viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                viewHolder.mRunningState.setVisibility(View.GONE);
                viewHolder.mCancelCloseImg.setVisibility(View.VISIBLE);
                DebugFlag.logBugTracer("caching:" + data.getFilename());
                // Every bind of a cache row starts progress syncing again for that row view.
                mProgressManager.sync(viewHolder.mFileView);

                if (size - 1 == position)
                {
                    viewHolder.mDivider.setVisibility(View.INVISIBLE);
                    viewHolder.mFootOffset.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.mDivider.setVisibility(View.VISIBLE);
                    viewHolder.mFootOffset.setVisibility(View.GONE);
                }
                break;

            case TYPE_RECYCLE:
                viewHolder.mBtn_dropDown.setTag(position);
                viewHolder.mFileView.setTag(position);
                viewHolder.mAnimationFrameLayout.setTag(position);
                viewHolder.mBtn_Recover.setTag(position);
                viewHolder.mBtn_DelCompletely.setTag(position);
                convertView.setClickable(false);
                if (size - 1 == position)
                {
                    viewHolder.mDivider.setVisibility(View.INVISIBLE);
                    viewHolder.mFootOffset.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.mDivider.setVisibility(View.VISIBLE);
                    viewHolder.mFootOffset.setVisibility(View.GONE);
                }
                break;
        }

        // Rows without progress tracking stop any sync still attached to their file view.
        if (type != TYPE_UPLOAD && type != TYPE_CACHE && type != TYPE_SEARCH)
        {
            mProgressManager.stop(viewHolder.mFileView);
        }

        /***************** 设置值 ******************/
        if (type != TYPE_HEADER)
        {
            // Member name, size and time exist only in these four layouts. Size is empty for
            // folders and otherwise the formatted size followed by a comma; the dateline is
            // multiplied by 1000 before formatting.
            if (type == TYPE_SEARCH || type == TYPE_CHECK || type == TYPE_NORMAL || type == TYPE_RECYCLE)
            {
                viewHolder.mLastMemberName.setVisibility(isHide ? View.GONE : View.VISIBLE);
                viewHolder.mLastMemberName.setText(data.getLastMemberName());
                viewHolder.mTv_Size.setText(data.getDir() == 1 ? "" : (Util.formatFileSize(mContext, data.getFilesize()) + ","));
                viewHolder.mTV_Time.setText(Util.formateTime(data.getDateline() * 1000, "yyyy-MM-dd HH:mm", mContext));
            }

            // The search layout has no lock icon. Folders never show one; a file shows it when
            // getLock is positive, with the by-other icon for 1 and the by-me icon for any other
            // positive value.
            if (type != TYPE_SEARCH)
            {
                if (data.getDir() == 1)
                {
                    viewHolder.mLock.setVisibility(View.GONE);
                }
                else
                {
                    viewHolder.mLock.setVisibility(data.getLock() > 0 ? View.VISIBLE : View.GONE);
                    viewHolder.mLock.setImageResource(data.getLock() == 1 ? R.drawable.ic_lock_by_other : R.drawable.ic_lock_by_me);
                }
            }

            viewHolder.mTV_Name.setText(getHighlightString(mContext, data.getFilename(), ""));

            // 先清空一下设置
            viewHolder.mImgV_Pic.setBackgroundDrawable(null);
            // These permission properties pick the folder icon and decide whether image thumbnails
            // may load.
            PropertyData propertyData = data.getPermissionPropertyData();

            if (data.getDir() == 1)
            {
                // 文件夹图片设置
                if (propertyData != null)
                {
                    // Collection type private or public picks a special folder icon; any other
                    // type, or no properties at all, gives the plain folder icon.
                    if (propertyData.getCollectionType().equals("private"))
                    {
                        viewHolder.mImgV_Pic.setImageResource(R.drawable.yk_ic_collection_folder);
                    }
                    else if (propertyData.getCollectionType().equals("public"))
                    {
                        viewHolder.mImgV_Pic.setImageResource(R.drawable.yk_ic_public_folder);
                    }
                    else
                    {
                        viewHolder.mImgV_Pic.setImageResource(R.drawable.yk_ic_dir);
                    }
                }
                else
                {
                    viewHolder.mImgV_Pic.setImageResource(R.drawable.yk_ic_dir);
                }
            }
            else
            {
                // Every file first gets its type icon, which a loaded thumbnail later replaces.
                viewHolder.mImgV_Pic.setImageResource(data.getExt(mContext));

                if (YKUtilFile.isImageFile(data.getFilename()))
                {
                    if (YKUtilFile.getExtension(data.getFilename()).equals("ai"))
                    {
                        viewHolder.mImgV_Pic.setTag(2);
                    }
                    else if (YKUtilFile.getExtension(data.getFilename()).equals("psd"))
                    {
                        viewHolder.mImgV_Pic.setTag(1);
                    }
                    else
                    {
                        viewHolder.mImgV_Pic.setTag(0);
                    }
                    // Without preview permission, or with the wifi-only thumbnail setting on while
                    // off wifi, the row is returned with only the type icon.
                    if (propertyData == null || !propertyData.isFilePreview())
                    {
                        return super.getView(position, convertView, parent);
                    }
                    if (YKConfig.getSettingDisplayThumbnailsInWifi(mContext) && !Util.isNetworkWifi(mContext))
                    {
                        return super.getView(position, convertView, parent);
                    }

                    String thumbnail = data.getThumbSmall();

                    // Files that are uploading, queued or failed load from the local transfer temp
                    // path keyed by hash; all others load the small thumbnail URL.
                    if (data.getState() == SyncStatus.UPLOADING.ordinal() || data.getState() == SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()|| data.getState() == SyncStatus.UPLOADING_ERROR.ordinal())
                    {
                        mImageFetcher.loadImage(YKConfig.getTransferTempPath(data.getFilehash()), viewHolder.mImgV_Pic, false);
                    }
                    else
                    {
                        mImageFetcher.loadImage(thumbnail, viewHolder.mImgV_Pic, false);
                    }
                }

                // Video thumbnails load without the preview-permission and wifi checks applied to
                // images.
                if (YKUtilFile.isVideoTransFile(data.getFilename()))
                {
                    String thumbnail = data.getThumbSmall();

                    if (data.getState() == SyncStatus.UPLOADING.ordinal() || data.getState() == SyncStatus.ADDED_UPLOAD_QUEUE.ordinal()|| data.getState() == SyncStatus.UPLOADING_ERROR.ordinal())
                    {
                        mImageFetcher.loadImage(YKConfig.getTransferTempPath(data.getFilehash()), viewHolder.mImgV_Pic, false);
                    }
                    else
                    {
                        mImageFetcher.loadImage(thumbnail, viewHolder.mImgV_Pic, false);
                    }
                }
            }
        }
        return super.getView(position, convertView, parent);
    }

    /**
     * Handles the upload and cache action buttons itself and forwards every other click to the
     * listener with the position from the view's tag. With no listener set every click is ignored,
     * the cancel buttons included.
     */
    @Override
    public void onClick(View v)
    {
        if (mListener == null)
        {
            return;
        }

        int position = (Integer) v.getTag();

        if (v.getId() == R.id.file_item_uploading_cancel_imgbtn)
        {// 上传中取消
            // The row may have been removed since it was bound, so a stale position is ignored.
            if (position >= mList.size())
            {
                return;
            }

            final FileData fileData = mList.get(position);
            // Marks the upload canceled locally and redraws before asking the server whether the
            // file already exists; the reply decides how the row ends up.
            FileDataBaseManager.getInstance().cancelUploadingData(fileData);
            notifyDataSetChanged();
            YKHttpEngine.getInstance().getFileInfo(fileData.getFullpath(), fileData.getMountId(), "", new HttpEngine.DataListener()
            {
                @Override
                public void onReceivedData(int requestId, Object data, int errorCode)
                {
                    // Tells whether the reply settled the row; it stays false on a network error,
                    // a null reply or any server error other than 40402.
                    boolean responseOK = false;
                    // Error code 1 shows the disconnected dialog and leaves responseOK false, so
                    // the item is queued again below.
                    if (errorCode == 1)
                    {
                        YKUtilDialog.showNetDisconnectDialog();
                    }
                    else if (data != null)
                    {
                        FileData targetFileData = (FileData) data;
                        // The file exists on the server, so the stored record is restored, marked
                        // synced and its pending upload entry dropped.
                        if (targetFileData.isOK())
                        {
                            responseOK = true;
                            FileDataBaseManager.getInstance().revertData(fileData);
                            fileData.setState(SyncStatus.SYNCED.ordinal());
                            NetManager.getInstance().deleteUploadingItem(CustomApplication.getInstance(), fileData.getFullpath(), fileData.getMountId());
                            notifyDataSetChanged();
                        }
                        else {
                            // 40402: 服务器上文件不存在
                            if (targetFileData.getErrorCode() != 40402)
                            {
                                // Other server errors only show a toast; the item is queued again
                                // below.
                                UtilDialog.showNormalToast(targetFileData.getErrorMsg());
                            }
                            else
                            {
                                try {
                                    // Set first, so an exception later in this block still does
                                    // not lead to requeuing.
                                    responseOK = true;
                                    FileDataBaseManager.getInstance().deleteFile(fileData);
                                    // The list may have changed while the request ran, so the item
                                    // is removed only if the same path is still at that position.
                                    if (mList.size() > 0 && position < mList.size() && fileData.getFullpath().equals(mList.get(position).getFullpath()))
                                    {
                                        mList.remove(position);
                                    }

                                    // 当前已经删除 只剩一个头部 要删除头部 让界面不会显示空白
                                    if (mList.size() > 0 && mList.get(0).isHeader() && mList.size() == 1)
                                    {
                                        mList.remove(0);
                                    }

                                    NetManager.getInstance().deleteUploadingItem(CustomApplication.getInstance(), fileData.getFullpath(), fileData.getMountId());
                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    DebugFlag.logException(FileListAdapter.class.getSimpleName(), e.getMessage());
                                }
                            }
                        }

                    }
                    else
                    {
                        UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                    }

                    // Any reply that didn't settle the upload flags the item as queued again and
                    // redraws.
                    if (!responseOK)
                    {
                        FileDataBaseManager.getInstance().flagUploadQueueAdded(fileData);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        else if (v.getId() == R.id.file_item_uploading_reupload_imgbtn)
        {// 重新上传
            // Requeues the file in the database and sets the local state to uploading, so the next
            // bind shows progress right away.
            FileData fileData = mList.get(position);
            FileDataBaseManager.getInstance().reUploadFile(fileData);
            fileData.setState(SyncStatus.UPLOADING.ordinal());
            notifyDataSetChanged();
        }
        else if (v.getId() == R.id.file_item_uploading_state_tv)
        {
            FileData fileData = mList.get(position);
            // Looks up the stored upload record by path, mount and hash and toasts its error
            // description, or a generic connection message when it is empty; an empty cursor shows
            // nothing, and a non-null cursor is closed either way.
            Cursor mCursor = NetManager.getInstance().getUploadingItem(CustomApplication.getInstance(),fileData.getFullpath(),fileData.getMountId(),fileData.getFilehash());
            if (mCursor!=null){
                if(mCursor.getCount()>0){
                    if (mCursor.moveToFirst()) {
                        String failMsg = mCursor.getString(NetManager.COLUMNS_ERROR_DESCRIPTION);
                        if(!TextUtils.isEmpty(failMsg)){
                            UtilDialog.showNormalToast(failMsg);
                        }else{
                            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                        }
                    }
                }
                mCursor.close();
            }

        }

        else if (v.getId() == R.id.file_item_cache_cancel_imgbtn)
        {
            // Cancels caching: the state goes back to synced, the pending download entry of the
            // type stored under key 0 in DOWNLOAD_TYPE_MAP is removed, and the partial file at the
            // cache path is deleted.
            final FileData fileData = mList.get(position);
            String path = YKUtil.getFileCachePath(fileData.getFilehash(), fileData.getFilename());
            FileDataBaseManager.getInstance().updateFileState(fileData, SyncStatus.SYNCED);
            NetManager.getInstance().deleteSpecialItem(mContext, fileData.getFullpath(), Constants.DOWNLOAD_TYPE_MAP.get(0));
            Util.deleteFile(path);
            notifyDataSetChanged();
        }
        else
        {
            // Reached by normal and check file rows, the header, the share, star, remark and more
            // buttons, and the recover and delete-completely buttons.
            mListener.onItemClick(this, v, position);
        }
    }

    /**
     * Row types change only when rows are rebound, so the caller must refresh afterwards.
     */
    public void setIsShowCheck(Boolean isShowCheck)
    {
        mIsShowCheck = isShowCheck;
    }

    /**
     * Like check mode, it takes effect only after a refresh.
     */
    public void setRecycleMode(boolean isRecycleMode)
    {
        this.isRecycleMode = isRecycleMode;
    }

    /**
     * Used once in getView by the first normal row whose full path matches.
     */
    public void setHighlightItemString(String highlightItemString, boolean isRedirect)
    {
        mHighlightItemStr = highlightItemString;
        this.isRedirect = isRedirect;
    }

    /**
     * Call before a refresh; rows already inflated keep their old line limit.
     */
    public void refreshSystemSetting()
    {
        isMultiLineFileName = YKConfig.getSettingMultilineFileName(mContext);
    }

    /**
     * Receives every click that onClick does not handle itself, with the adapter and the row
     * position.
     */
    public interface FileListItemListener
    {
        public void onItemClick(FileListAdapter adapter, View view, int position);
    }

    /**
     * Child views cached for one row; which fields are set depends on the type the row was
     * inflated for.
     */
    private static class ViewHolder
    {
        private ImageView mCB_Check;

        private TextView mTV_Name;
        private TextView mTV_Time;

        private TextView mTv_Size;

        private TextView mLastMemberName;

        private View mHeadView;

        private View mReturnText;

        private View mFileView;

        private ImageView mLock;

        private ProgressBar mProgressBar;

        private ImageView mImgV_Pic;
        private Button mBtn_dropDown;

        private TextView mRunningState;
        private ImageView mCancelCloseImg;
        private ImageView mReActionBtn;
        private View mShare;
        private Button mStar;
        private View mCollect;
        private View mRemark;
        private View mMore;
        private AnimationFrameLayout mAnimationFrameLayout;
        // 分割线
        private View mDivider;
        private View mFootOffset;

        private Button mBtn_DelCompletely;
        private Button mBtn_Recover;
    }

    /**
     * Clears the selected flag on every item, header included, without redrawing the rows.
     */
    public void clearSelected()
    {
        synchronized (mLock)
        {
            for (FileData fileData : mList)
            {
                fileData.setSelected(false);
            }
        }
    }

    // 获取选中的文件
    public void getSelectedPathsAndAct(PropertyData propertyData, boolean isMove, ParamsCallBack paramsCallBack)
    {
        // Collects selected items for a move or copy. Each item's own permission properties are
        // checked, and propertyData is used for items that have none. A move is refused for items
        // with any collection type or without delete permission, a copy for items without read
        // permission. The first refusal shows a toast and returns without calling the callback;
        // otherwise the callback gets all selected items in list order.
        synchronized (mLock)
        {
            ArrayList<FileData> selectedPaths = new ArrayList<FileData>();

            for (FileData data : mList)
            {
                if (data.getSelected())
                {
                    selectedPaths.add(data);

                    PropertyData selectedPropertyData = data.getPermissionPropertyData();
                    if (selectedPropertyData != null)
                    {
                        if (isMove)
                        {
                            if (!TextUtils.isEmpty(selectedPropertyData.getCollectionType()))
                            {
                                UtilDialog.showNormalToast(R.string.tip_collection_folder_can_not_move);
                                return;
                            }
                            if (!selectedPropertyData.isFileDelete())
                            {
                                YKUtilDialog.showNoRightToast(mContext.getString(R.string.move));
                                return;
                            }
                        }
                        else
                        {
                            if (!selectedPropertyData.isFileRead())
                            {
                                YKUtilDialog.showNoRightToast(mContext.getString(R.string.copy));
                                return;
                            }
                        }
                    }
                    else
                    {
                        if (isMove)
                        {
                            if (!propertyData.isFileDelete())
                            {
                                YKUtilDialog.showNoRightToast(mContext.getString(R.string.move));
                                return;
                            }
                        }
                        else
                        {
                            if (!propertyData.isFileRead())
                            {
                                YKUtilDialog.showNoRightToast(mContext.getString(R.string.copy));
                                return;
                            }
                        }
                    }

                }
            }

            paramsCallBack.callBack(selectedPaths);
        }
    }

    /**
     * Collects selected items for deletion, requiring delete permission from each item's
     * properties or, when those are absent, from propertyData; the first refusal toasts and skips
     * the callback.
     */
    public void getSelectedDatasAndAct(PropertyData propertyData, ParamsCallBack paramsCallBack)
    {
        synchronized (mLock)
        {

            ArrayList<FileData> selectedDatas = new ArrayList<FileData>();
            for (FileData data : mList)
            {
                if (data.getSelected())
                {
                    selectedDatas.add(data);
                    PropertyData selectedPropertyData = data.getPermissionPropertyData();

                    if (selectedPropertyData != null)
                    {
                        if (!selectedPropertyData.isFileDelete())
                        { // 选中数据删除权限
                            YKUtilDialog.showNoRightToast(mContext.getString(R.string.delete));
                            return;
                        }
                    }
                    else
                    {
                        if (!propertyData.isFileDelete())
                        { // 选中数据删除权限
                            YKUtilDialog.showNoRightToast(mContext.getString(R.string.delete));
                            return;
                        }
                    }
                }

            }

            paramsCallBack.callBack(selectedDatas);
        }
    }

    /**
     * Collects selected files that are not yet in the local cache; folders and already cached
     * files are skipped without a permission check. Read permission is then required per item,
     * with the same fallback to propertyData.
     */
    public void getSelectedDatasForCache(PropertyData propertyData, ParamsCallBack paramsCallBack)
    {

        ArrayList<FileData> selectedDatas = new ArrayList<FileData>();
        synchronized (mLock)
        {
            for (FileData data : mList)
            {
                if (data.getDir() != 1 && data.getSelected())
                {
                    if (!YKUtil.isCacheFileExist(data.getFilehash(), data.getFilesize(), data.getFilename()))
                    {
                        selectedDatas.add(data);

                        PropertyData selectedPropertyData = data.getPermissionPropertyData();

                        if (selectedPropertyData != null)
                        {
                            if (!selectedPropertyData.isFileRead())
                            { // 选中数据读取权限
                                YKUtilDialog.showNoRightToast(mContext.getString(R.string.cache));
                                return;

                            }
                        }
                        else
                        {
                            if (!propertyData.isFileRead())
                            { // 选中数据读取权限
                                YKUtilDialog.showNoRightToast(mContext.getString(R.string.cache));
                                return;

                            }
                        }
                    }
                }
            }

            paramsCallBack.callBack(selectedDatas);
        }

    }

    /**
     * Recovery is checked against the single given property, requiring write permission; with a
     * null property no check runs and the callback receives an empty list.
     */
    public void getSelectedDataForRecover(PropertyData property, ParamsCallBack paramsCallBack)
    {

        synchronized (mLock)
        {
            ArrayList<FileData> selectedPaths = new ArrayList<FileData>();

            if (property != null)
            {
                if (!property.isFileWrite())
                {// check 回收的权限
                    YKUtilDialog.showNoRightToast(mContext.getString(R.string.lib_member_menu_recover));
                    return;
                }
                for (FileData data : mList)
                {
                    if (data.getSelected())
                    {

                        selectedPaths.add(data);
                    }
                }

            }

            paramsCallBack.callBack(selectedPaths);

        }
    }

    /**
     * Same shape as recovery but requires the complete-delete permission; a null property again
     * gives an empty list.
     */
    public void getSelectedDataForDelCompletely(PropertyData property, ParamsCallBack paramsCallBack)
    {
        synchronized (mLock)
        {
            ArrayList<FileData> selectedPaths = new ArrayList<FileData>();
            if (property != null)
            {
                if (!property.isFileDeleteCom())
                {// check
                    YKUtilDialog.showNoRightToast(mContext.getString(R.string.delete_completely));
                    return;
                }

                for (FileData data : mList)
                {
                    if (data.getSelected())
                    {
                        selectedPaths.add(data);
                    }
                }
            }

            paramsCallBack.callBack(selectedPaths);

        }
    }

    /**
     * The header is never selected; the rows are redrawn afterwards, and a null list does nothing.
     */
    public void selectAll(boolean isSelected)
    {
        synchronized (mLock)
        {
            if (mList != null)
            {
                for (FileData fileData : mList)
                {
                    if (!fileData.isHeader())
                    {// 头部不参与勾选
                        fileData.setSelected(isSelected);
                    }

                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * 选中数量
     */
    public int getSelectedFileCount()
    {
        // Counts selected files only; folders and a null list give nothing.
        synchronized (mLock)
        {
            int count = 0;
            if (mList != null)
            {
                for (FileData fileData : mList)
                {
                    if (fileData.getDir() != 1 && fileData.getSelected())
                    {
                        count++;
                    }
                }
            }

            return count;
        }
    }

    /**
     * 选中文件大小
     */
    public long getSelectedFileSize()
    {
        // Sum of the sizes of selected files, kept in a long; folders add nothing.
        synchronized (mLock)
        {
            long totalSize = 0;
            if (mList != null)
            {
                for (FileData data : mList)
                {
                    if (data.getDir() != 1 && data.getSelected())
                    {
                        totalSize = totalSize + data.getFilesize();
                    }
                }
            }
            return totalSize;
        }
    }

    /**
     * Returns true at the first selected folder found, and false for a null list.
     */
    public boolean isSelectedFileContainFolder()
    {
        synchronized (mLock)
        {
            if (mList != null)
            {
                for (FileData data : mList)
                {
                    if (data.getDir() == 1 && data.getSelected())
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
