/*
 * Shows a swipeable image gallery for the preview screen. It builds its list of images from the
 * launching intent's extras, following an integer gallery mode, and hands that list to a
 * UrlPagerAdapter. The list can hold FileData records, LocalFileData paths or plain strings, and
 * mLocalIndex tracks the page on screen: the adapter's change callback updates it, the action bar
 * title and the "n of m" counter. For FileData entries it works out a read permission from the
 * file or its mount, adds a watermark in the mount branch when reading is not allowed, and passes
 * the result to the preview activity. Clicks toggle the action bar and background, and the sliding
 * panel's state decides whether the bottom action bar and the function menu show.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.LocalFileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.fileinterface.OnPanelStateListener;
import com.velvovik.cloud.gallery.touchview.UrlTouchImageView;
import com.velvovik.cloud.gallery.touchwedgit.BasePagerAdapter;
import com.velvovik.cloud.gallery.touchwedgit.GalleryViewPager;
import com.velvovik.cloud.gallery.touchwedgit.UrlPagerAdapter;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.exception.FileOperationException;
import com.velvovik.library.util.SHA1;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Passed to the pager adapter as its click listener and also used as the sliding panel's state
 * listener. It relies on isDetailMode, previewType, fileData, fileRead, previewActivity and
 * progressContentView, which are not declared in this class.
 */
public class GalleryPreviewFragment extends PreviewFragment implements View.OnClickListener, OnPanelStateListener {

    private GalleryViewPager mViewPager;
    /**
     * Set only at the end of initFileData, so it stays false in modes 2, 3 and 4 and when the
     * requested file was not found.
     */
    private boolean hasFileReadPermission;

    private View mFl_GalleryViewBg;

    /**
     * Read from the "gallery_mode" extra, with 0 as the default. It picks how the list is built: 2
     * makes local paths, 0 and 3 take one FileData, 4 takes one string, 1 takes the images of a
     * database folder and 5 the images of a favorites smart folder. It also picks which menu items
     * show and is passed on to the adapter and the image views.
     */
    private int mGalleryMode;

    private UrlPagerAdapter mPagerAdapter;

    private View mLl_GalleryActionBottom;

    /**
     * Holds FileData, LocalFileData or String entries depending on the mode, so every reader
     * checks with instanceof before casting.
     */
    private ArrayList<Object> mImageFileList = new ArrayList<>();

    /**
     * -1 means the requested file is not in the list; that skips the permission step and the
     * per-file menu branch.
     */
    private int mLocalIndex = -1;

    private TextView mTv_Desc;

    /**
     * Gates the "last changed by" description; mode 4 clears it, and modes 0 and 3 keep it only
     * when the record has a dateline and a member name.
     */
    private boolean hasDetail = true;

    /**
     * Stays null until panelStateChange first sees COLLAPSED or EXPANDED; it never records other
     * states.
     */
    private SlidingUpPanelLayout.PanelState panelState;

    /**
     * Only consulted in detail mode: true hides the function menu. A collapsed panel sets it to
     * true and an expanded one sets it to false.
     */
    private boolean isHideMenu = true;

    /**
     * Left empty; the images are loaded by the pager adapter set up in bindView.
     */
    @Override
    protected void loadPreviewContent() {

    }

    @Override
    protected long getMaxFileSize() {
        // 100 × 1024 × 1024 = 104,857,600 bytes.
        return 100 * 1024 * 1024;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // The title bar shows the picture's name and its place in the folder.
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(R.layout.yk_gallery_preview_title);
        View v = inflater.inflate(R.layout.yk_fragment_gallery_view, null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        mLl_GalleryActionBottom = v.findViewById(R.id.file_detail_action_bottom_ll);
        mFl_GalleryViewBg = v.findViewById(R.id.gallery_view_bg_fl);
        mTv_Desc = (TextView) v.findViewById(R.id.gallery_lasttime_desc_tv);
        mViewPager = (GalleryViewPager) v.findViewById(R.id.viewer);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the views found in initView and the activity's intent, so it runs here rather than
        // in onCreateView.
        initFileData();
        // Runs after bindView, so in detail mode it overrides the description visibility that
        // bindView set.
        if (isDetailMode) {
            mTv_Desc.setVisibility(View.GONE);
        }
        else {
            mLl_GalleryActionBottom.setVisibility(View.GONE);
        }
        if (progressContentView != null) {
            progressContentView.setVisibility(View.GONE);
        }
        // Rebuilds the menu now that mGalleryMode, mLocalIndex and previewType-based choices can
        // be made.
        getActivity().supportInvalidateOptionsMenu();
    }

    private void initFileData() {
        Intent intent = getActivity().getIntent();
        mGalleryMode = intent.getIntExtra("gallery_mode", 0);
        ArrayList<String> imageList = new ArrayList<>();
        // Example: a list of [a, b, c] with localFilePath b gives index 1; a path missing from the
        // list gives -1.
        if (mGalleryMode == 2) {
            String localFilePath = intent.getStringExtra("localFilePath");
            ArrayList<String> arrayList = intent.getStringArrayListExtra("pic_array_list");
            mLocalIndex = arrayList.indexOf(localFilePath);
            mImageFileList = new ArrayList<>();
            for (int i = 0; i < arrayList.size(); i++) {
                LocalFileData lfd = new LocalFileData();
                lfd.setFullpath(arrayList.get(i));
                mImageFileList.add(lfd);
            }
        }
        else if (mGalleryMode == 3 || mGalleryMode == 0) {
            // Only one image is shown in this branch, so the "n of m" counter is hidden.
            if (getActivity() instanceof AppCompatActivity) {
                ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionbar != null) {
                    actionbar
                            .getCustomView()
                            .findViewById(R.id.gallery_indexer_tv)
                            .setVisibility(View.INVISIBLE);
                }
            }

            FileData fileData = intent.getParcelableExtra("filedata");
            if (fileData != null) {
                hasDetail = fileData.getDateline() > 0 && !TextUtils.isEmpty(fileData.getLastMemberName());
                mImageFileList.add(fileData);
                mLocalIndex = 0;
            }
        }
        else if (mGalleryMode == 4) {
            if (getActivity() instanceof AppCompatActivity) {
                ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionbar != null) {
                    actionbar
                            .getCustomView()
                            .findViewById(R.id.gallery_indexer_tv)
                            .setVisibility(View.INVISIBLE);
                }
            }

            // The entry stays a plain string; onOptionsItemSelected handles strings on their own.
            mLocalIndex = 0;
            String filePath = intent.getStringExtra("localFilePath");
            mImageFileList.add(filePath);
            hasDetail = false;
        }
        else if (mGalleryMode == 1) {
            String filePath = intent.getStringExtra("localFilePath");
            int mountId = intent.getIntExtra("mount_id", -1);
            ArrayList<FileData> fileDataList;
            ArrayList<FileData> mFileList = new ArrayList<>();

            // A non-empty parent without a trailing slash gains one, so "photos" becomes
            // "photos/"; an empty parent stays "".
            String folderPathShow = Util.getParentPath(filePath);// 获取该文件所在文件夹路径
            if (!folderPathShow.equals("") && !folderPathShow.endsWith("/")) {
                folderPathShow = folderPathShow + "/";
            }
            fileDataList = FileDataBaseManager.getInstance().getFilesFromDataBase(folderPathShow, mountId, false, false);
            // An empty folder shows a toast, closes the activity and returns before bindView.
            if (fileDataList.size() == 0) {
                UtilDialog.showNormalToast(R.string.tip_file_not_exist);
                getActivity().finish();
                return;
            }
            // Folders (dir == 1) and non-image names are skipped. imageList is kept parallel to
            // mFileList so that indexOf gives the page index. Example: entries [folder, a.jpg,
            // b.txt, c.png] with filePath c.png give index 1.
            for (FileData d : fileDataList) {
                if (d.getDir() == 1 || !YKUtilFile.isImageFile(d.getFilename())) {
                    continue;
                }
                mFileList.add(d);
                imageList.add(d.getFullpath());
            }
            // Gives -1 when the file is not among the kept images.
            mLocalIndex = imageList.indexOf(filePath);
            mImageFileList.addAll(mFileList);

        }
        else if (mGalleryMode == 5) {
            String filePath = intent.getStringExtra("localFilePath");
            FavoritesItemData favoritesItemData = intent.getParcelableExtra("favorites_item");
            if (favoritesItemData == null) {
                UtilDialog.showNormalToast(R.string.tip_file_not_exist);
                getActivity().finish();
                return;
            }

            ArrayList<FileData> fileDataList = YKUtilOffline.getSmartFolder(favoritesItemData.getId()).getFileList();
            if (fileDataList == null || fileDataList.size() <= 0) {
                UtilDialog.showNormalToast(R.string.tip_file_not_exist);
                getActivity().finish();
                return;
            }

            ArrayList<FileData> mFileList = new ArrayList<>();
            for (FileData d : fileDataList) {
                if (d.getDir() == 1 || !YKUtilFile.isImageFile(d.getFilename())) {
                    continue;
                }
                mFileList.add(d);
                imageList.add(d.getFullpath());
            }
            mLocalIndex = imageList.indexOf(filePath);
            mImageFileList.addAll(mFileList);

        }

        // An empty list only shows a toast here; unlike the earlier exits, the activity stays
        // open.
        if (mImageFileList.size() > 0) {
            bindView();
        }
        else {
            UtilDialog.showNormalToast(R.string.tip_file_not_exist);
        }

        // These modes never check permissions; the same goes for any mode whose file was not
        // found.
        if (mGalleryMode == 2) return;
        if (mGalleryMode == 3) return;
        if (mGalleryMode == 4) return;
        if (mLocalIndex == -1) return;
        // 文件预览
        FileData fd = (FileData) mImageFileList.get(mLocalIndex);
        boolean isFileRead = false;

        // previewType 1 uses the file's own permission; any other type derives it from the mount.
        if (previewType == 1) {
            isFileRead = fd.getPermissionPropertyData().isFileRead();
        }
        else {
            CompareMount mount = MountDataBaseManager.getInstance().getMountByMountId(fd.getMountId());
            PropertyData mountPropertyData = mount.getPropertyData();
            int entId = mount.getEntId();
            // With no mount properties, isFileRead stays false, so the watermark is added.
            if (mountPropertyData != null) {
                FileData lfd = FileDataBaseManager.getInstance().getFileByPath(fd.getUpFullpath(), fd.getMountId());
                if (lfd != null) {
                    PropertyData pd = lfd.getPermissionPropertyData();
                    // Parsed as (entId > 0 && pd != null) ? pd : mount. The record found at
                    // getUpFullpath decides the result only on a mount with a positive entId when
                    // that record has properties; otherwise the mount's setting is used.
                    isFileRead = entId > 0 && pd != null ? pd.isFileRead() : mountPropertyData.isFileRead();
                }
                else {
                    isFileRead = mountPropertyData.isFileRead();
                }
            }

            if (!isFileRead) {
                String watermarks = YKUtil.generateWaterMarkStringByEntId(entId, getActivity());
                addWaterMark(watermarks);
            }
        }

        // Both fields get the same value, and the preview activity is told so it can act on it
        // too.
        hasFileReadPermission = fileRead = isFileRead;
        previewActivity.setIsFileRead(hasFileReadPermission);
    }

    private void bindView() {

        // Swipe-back is turned off so that horizontal swipes reach the pager.
        if (getActivity() instanceof BaseActionBarActivity) {
            ((BaseActionBarActivity) getActivity()).setSwipeBackEnable(false);
        }

        mTv_Desc.setVisibility(hasDetail ? View.VISIBLE : View.GONE);

        // The adapter receives the start index and the mode, plus this fragment as its click
        // listener.
        mPagerAdapter = new UrlPagerAdapter<>(getActivity(), mImageFileList, mLocalIndex, mGalleryMode, this);
        mPagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                // Keeps mLocalIndex in step with the pager so that later reads see the page on
                // screen.
                mLocalIndex = currentPosition;
                refreshTitleAndIndex(currentPosition);
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps up to three pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(3);
        int pageMargin = getResources().getDimensionPixelSize(R.dimen.view_pager_margin);
        mViewPager.setPageMargin(pageMargin);
        // Opens directly on the requested image, with no scroll animation.
        mViewPager.setCurrentItem(mLocalIndex, false);
    }

    private void refreshTitleAndIndex(int currentPosition) {
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        View customView = actionBar.getCustomView();
        String indexerText;
        String filename = "";
        // Position 0 in a list of 5 shows "1 of 5".
        indexerText = (currentPosition + 1) + " of " + mImageFileList.size();
        if (mImageFileList.get(currentPosition) instanceof FileData) {
            FileData currentFileData = (FileData) mImageFileList.get(currentPosition);
            filename = currentFileData.getFilename();
            // The dateline is in seconds. It is multiplied by 1000L as a long because, for
            // example, 1,500,000,000 × 1000 would overflow an int.
            String showDesc = String.format(getString(R.string.format_the_lasttime_fixed_desc), currentFileData.getLastMemberName(), Util.formateTime(currentFileData.getDateline() * 1000L, "yyyy-MM-dd", getActivity()));
            mTv_Desc.setText(showDesc);
            // In detail mode the activity's detail panel follows the page being shown.
            if (isDetailMode && previewActivity != null) {
                previewActivity.refreshFileDetail(currentFileData);
            }
        }
        else if (mImageFileList.get(currentPosition) instanceof LocalFileData) {
            LocalFileData currentLocalFile = (LocalFileData) mImageFileList.get(currentPosition);
            filename = currentLocalFile.getFilename();

        }

        TextView indexerTv = (TextView) customView.findViewById(R.id.gallery_indexer_tv);
        indexerTv.setText(indexerText);

        TextView titleTv = (TextView) customView.findViewById(R.id.gallery_title_tv);
        titleTv.setText(filename);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.yk_menu_gallery_preview, menu);

        // In detail mode only the panel state matters: with it collapsed the function menu is
        // hidden, and with it expanded the menu is shown without the save item.
        if (isDetailMode) {
            if (isHideMenu) {
                menu.findItem(R.id.menu_btn_function).setVisible(false);
            }
            else {
                menu.findItem(R.id.menu_btn_function).setVisible(true);
                menu.findItem(R.id.menu_btn_save_to_library).setVisible(false);
            }
        }
        else if (mGalleryMode == 3 ||
                mGalleryMode == 2) {
            menu.findItem(R.id.menu_btn_function).setVisible(false);
        }
        else if (mGalleryMode == 4) {
            menu.findItem(R.id.menu_btn_function).setVisible(true);
            menu.findItem(R.id.menu_btn_save_to_library).setVisible(false);
            menu.findItem(R.id.menu_btn_share).setVisible(false);
            menu.findItem(R.id.menu_btn_send_another).setVisible(false);
            menu.findItem(R.id.menu_btn_use_another).setVisible(false);

        }
        else if (mLocalIndex != -1) {
            if (previewType == 2) {
                menu.findItem(R.id.menu_btn_function).setVisible(false);
            }
            else {
                if (previewType == 1) {
                    menu.findItem(R.id.menu_btn_share).setVisible(false);
                }
                else {
                    menu.findItem(R.id.menu_btn_save_to_library).setVisible(false);
                }
            }

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the adapter exists, or while it reports no position, the default handling is
        // used.
        if (mPagerAdapter == null || mPagerAdapter.getCurrentPosition() < 0) {
            return super.onOptionsItemSelected(item);
        }
        Object currentFileData = mImageFileList.get(mPagerAdapter.getCurrentPosition());
        if (currentFileData == null) {
            return super.onOptionsItemSelected(item);
        }
        if (currentFileData instanceof FileData) {
            // Sets the inherited fileData so that the shared menu handler acts on the current
            // page.
            fileData = (FileData) currentFileData;
            fragmentOptionMenuItemClick(item);
        }
        else if (currentFileData instanceof String) {
            if (item.getItemId() == R.id.menu_btn_add_cellphone_photo) {
                String file = (String) currentFileData;
                String fileName = "";
                String query = null;
                // A syntax error leaves query null, which leads to the hash fallback below.
                try {
                    query = new URI(file).getQuery();
                }
                catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // A string whose query is "filehash=abc" gives the name "abc". With no such value,
                // the name is the SHA-1 hex of the whole string plus "_url".
                if (!TextUtils.isEmpty(query)) {
                    fileName = Util.getQueryMap(query).get("filehash");
                }

                if (TextUtils.isEmpty(fileName)) {
                    fileName = SHA1.hex_sha1(file) + "_url";
                }

                // The cached big-thumbnail file at this name is copied into the album under a
                // newly generated image name; a failed copy shows the exception message as a
                // toast.
                String filePath = YKConfig.getBigThumbPath(fileName);

                String imageName = YKUtil.generateImageName();
                try {
                    YKUtil.copyToAlbumPath(filePath, imageName);
                    YKUtilDialog.showNormalToast(R.string.toast_add_cellphone_photo_success);
                }
                catch (FileOperationException e) {
                    YKUtilDialog.showNormalToast(e.getMessage());
                }
            }
        }
        // Every path still reaches the superclass handler after the work above.
        return super.onOptionsItemSelected(item);
    }

    public void setDescriptionVisible(boolean isShow) {
        if (mTv_Desc != null) {
            // The description shows only when asked and when the current data has detail to show.
            mTv_Desc.setVisibility(isShow && hasDetail ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Toggles between two states: a low-profile window with the action bar hidden and background
     * color_0, or a normal window with the bar shown and background color_f. Outside detail mode
     * the description follows the action bar.
     */
    private void setSystemUIVisibility() {
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                if (!isDetailMode) {
                    setDescriptionVisible(false);
                }
                mFl_GalleryViewBg.setBackgroundColor(getResources().getColor(R.color.color_0));
            }
            else {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                if (!isDetailMode) {
                    setDescriptionVisible(true);
                }
                mFl_GalleryViewBg.setBackgroundColor(getResources().getColor(R.color.color_f));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In detail mode the superclass first handles the click for the current FileData page. The
        // chrome then toggles only while the panel is expanded; it does not toggle when the panel
        // was never reported.
        if (isDetailMode) {
            switch (v.getId()) {
                default:
                    break;
            }
            Object o = mImageFileList.get(mPagerAdapter.getCurrentPosition());
            if (o instanceof FileData) {
                fileData = (FileData) o;
                super.onClick(v);
            }

            if (panelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
                return;
            }
        }
        setSystemUIVisibility();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the adapter is refreshed, and the current page's image view, found by
        // its tag (position 2 gives "iv2"), is given its data again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ||
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mViewPager != null && mPagerAdapter != null) {
                mPagerAdapter.notifyDataSetChanged();
                UrlTouchImageView imageview = (UrlTouchImageView) mViewPager.findViewWithTag("iv" + mPagerAdapter.getCurrentPosition());
                int currentPosition = mPagerAdapter.getCurrentPosition();
                if (currentPosition >= 0) {
                    Object currentFileData = mImageFileList.get(currentPosition);
                    imageview.setData(currentFileData, mGalleryMode);
                }
            }
        }
    }

    @Override
    public void panelStateChange(SlidingUpPanelLayout.PanelState newState) {
        // A collapsed panel fades the bottom bar in, brings back the action bar and its background
        // if they were hidden, and hides the function menu.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            panelState = newState;
            mLl_GalleryActionBottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            mLl_GalleryActionBottom.setVisibility(View.VISIBLE);
            if (!((AppCompatActivity) getActivity()).getSupportActionBar().isShowing()) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                mFl_GalleryViewBg.setBackgroundColor(getResources().getColor(R.color.color_f));
            }
            isHideMenu = true;
        }
        else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // INVISIBLE, rather than GONE, keeps the bar's space in the layout while the panel is
            // expanded.
            mLl_GalleryActionBottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            mLl_GalleryActionBottom.setVisibility(View.INVISIBLE);
            panelState = newState;
            isHideMenu = false;
        }
        // Rebuilds the menu so that onCreateOptionsMenu applies the new isHideMenu; this runs for
        // every state, including ones ignored above.
        getActivity().supportInvalidateOptionsMenu();
    }
}
