/*
 * Previews local images passed in the intent in a swipeable gallery, opening at the tapped image,
 * before sending them. The action bar's custom view shows "n of total" as the adapter reports page
 * changes. When a mount id is given, Send hands the list to an UploadCountHelper for a mount
 * folder. Otherwise it passes every path to DialogMessageActivity. The helper's task is cancelled
 * when the activity is destroyed.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.LocalFileData;
import com.velvovik.cloud.gallery.touchwedgit.BasePagerAdapter;
import com.velvovik.cloud.gallery.touchwedgit.GalleryViewPager;
import com.velvovik.cloud.gallery.touchwedgit.UrlPagerAdapter;
import com.velvovik.cloud.net.UploadCountHelper;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;

import java.util.ArrayList;

public class PictureConfirmActivity extends BaseActionBarActivity {

    private ArrayList<LocalFileData> mImageFileList;
    /**
     * Position of the image on screen; -1 until initData finds the starting file, then updated on
     * every page change.
     */
    private int mLocalIndex = -1;
    private String mPath;
    private String mDialogId;
    private UrlPagerAdapter mPagerAdapter;
    private GalleryViewPager mViewPager;
    /**
     * Zero means no mount was passed, which makes send fall through to the dialog branch.
     */
    private int mMountId;
    private UploadCountHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yk_activity_picture_confirm);

        initData();
        bindView();
    }

    private void initData() {
        Intent intent = getIntent();
        // Either a mount id with a target path, or a dialog id, decides where send goes.
        mMountId = intent.getIntExtra("mount_id", 0);
        mPath = intent.getStringExtra("fullpath");

        mDialogId = intent.getStringExtra("dialogId");

        String localFilePath = intent.getStringExtra("localFilePath");
        ArrayList<String> inputFileList = intent.getStringArrayListExtra("pic_array_list");

        // indexOf gives -1 if the tapped path is not in the list; the list extra must be present,
        // since it is used without a null check.
        mLocalIndex = inputFileList.indexOf(localFilePath);

        mImageFileList = new ArrayList<>();
        // Each path becomes a LocalFileData whose name comes from Util.getNameFromPath.
        for (int i = 0; i < inputFileList.size(); i++) {
            LocalFileData localFileData = new LocalFileData();
            localFileData.setFullpath(inputFileList.get(i));
            localFileData.setFilename(Util.getNameFromPath(localFileData.getFullpath()));
            mImageFileList.add(localFileData);
        }
        // Only the first image starts selected, and only if the list is not empty.
        if(inputFileList.size()>=1)
          mImageFileList.get(0).setSelected(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.yk_menu_picture_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void bindView() {

        setDivideLineVisible(false);

        setContentView(R.layout.yk_activity_picture_confirm);
        // The title is replaced by a custom view holding the counter that refreshTitleAndIndex
        // updates.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.yk_picture_confirm_title);
        findViewById(R.id.include_original_check_ll).setVisibility(View.VISIBLE);

        mPagerAdapter = new UrlPagerAdapter<>(this, mImageFileList, mLocalIndex, 2, null);
        mPagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                // Example: swiping to position 2 of 10 images stores 2 and shows "3 of 10".
                mLocalIndex = currentPosition;
                refreshTitleAndIndex(mLocalIndex);
            }
        });

        mViewPager = (GalleryViewPager) findViewById(R.id.picture_confirm_viewer);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_margin));
        // Jumps straight to the starting image without a scroll animation.
        mViewPager.setCurrentItem(mLocalIndex, false);
    }

    private void refreshTitleAndIndex(int position) {
        View customView = getSupportActionBar().getCustomView();
        // Position is zero-based, so 1 is added for display.
        String indexText = (1 + position) + " of " + mImageFileList.size();
        ((TextView) customView.findViewById(R.id.gallery_indexer_tv)).setText(indexText);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            // Stops the helper's task when the screen goes away; mHelper is only set once send has
            // been pressed.
            mHelper.cancelTask();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_btn_send) {
            uploadSelectedFileList();
        }
        return super.onOptionsItemSelected(item);
    }

    private void uploadSelectedFileList() {
        // The helper is kept in a field so onDestroy can cancel it.
        mHelper = new UploadCountHelper<>(mImageFileList, this);
        // A mount id takes priority; a dialog id is only used when no mount id was passed, and
        // with neither, nothing is sent.
        if(mMountId != 0){
            mHelper.uploadSelectedFileList(mPath, mMountId);
        }else if(!TextUtils.isEmpty(mDialogId)){

            ArrayList<String> files = new ArrayList<>();

            // Every image path in the list is collected, and the activity closes after handing
            // them to the dialog screen.
            for (LocalFileData localFileData:mImageFileList){
                files.add(localFileData.getFullpath());
            }
            Intent intent = new Intent(PictureConfirmActivity.this, DialogMessageActivity.class);
            intent.putExtra("dialog_message_upload_localpaths", files);
            startActivity(intent);
            finish();
        }
    }
}
