/*
 * Shows the attributes of one file or folder passed in the "filedata" intent extra: icon, name,
 * size, location, and the creator and last modifier with their times. onCreate first fills the
 * views from the passed data, then fetches fresh file info in the background; on success that
 * result replaces mData and initData redraws every view. For folders, a second background request
 * fills in the folder and file counts. onDestroy cancels both tasks and closes the thumbnail
 * cache.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.imageutils.ImageFetcher;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class FileAttributeActivity extends BaseActionBarActivity {

    private ImageFetcher mImageFetcher;

    private FileData mData;

    private ImageView mFileIcon;
    private TextView mFileName;
    private TextView mFileSize;
    private TextView mFilePos;
    private TextView mTv_createDesc;
    private TextView mTv_modifyDesc;

    private LinearLayout mAmount_ll;
    private TextView mTv_amount;

    private LinearLayout mFileSize_ll;

    /**
     * Both task references are kept so onDestroy can cancel any request still running when the
     * screen closes.
     */
    private AsyncTask mGetFileInfo;
    private AsyncTask mGetFolderAttribute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSpecialActionBar();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_attribute);

        setTitle(R.string.attribute_setting);

        // Every later step dereferences mData, so this extra must be present when the activity
        // starts.
        mData = getIntent().getParcelableExtra("filedata");

        // initView must run before initData, because initData writes into the views and loads
        // thumbnails through mImageFetcher.
        initView();
        initData();
        getFileInfo();
        initFolderAttribute();
    }

    private void getFileInfo(){
        // The progress indicator covers only the file-info fetch, and onPostExecute hides it
        // whatever the outcome.
        setProgressVisible(true);
        mGetFileInfo = new AsyncTask<Void,Void,Object>(){

            protected Object fetchFileInfo(Void... voids){
                Object objectFileInfo = YKHttpEngine.getInstance().getFileInfoSync(mData.getFullpath(),mData.getMountId(),"");
                return objectFileInfo;
            }

            @Override
            protected Object doInBackground(Void... voids) {
                return fetchFileInfo(voids);
            }

            @Override
            protected void onPostExecute(Object result){
                super.onPostExecute(result);
                setProgressVisible(false);
                // A null result means no response, so a connection-failed toast is shown; a
                // non-null result that is not OK shows the server's own error message.
                if (result != null){
                    FileData data = (FileData) result;
                    if (data.isOK()) {
                        // Replacing mData and rerunning initData swaps the "loading" placeholders
                        // for the fetched creator and modifier names and times.
                        mData = data;
                        initData();
                    } else {
                        UtilDialog.showNormalToast(data.getErrorMsg());
                    }
                }else{
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
            }
        }.execute();
    }

    private void getFolderAttribute(){
        mGetFolderAttribute = new AsyncTask<Void,Void,Object>(){

            protected Object fetchFolderAttribute(Void... voids){
                // This call takes the mount id first and then the full path, the reverse of
                // getFileInfoSync, plus the uuid hash.
                Object objectFolderAttribute = YKHttpEngine.getInstance().getFolderAttribute(mData.getMountId(),mData.getFullpath(),mData.getUuidHash());
                return objectFolderAttribute;
            }

            @Override
            protected Object doInBackground(Void... voids) {
                return fetchFolderAttribute(voids);
            }

            @Override
            protected void onPostExecute(Object result){
                super.onPostExecute(result);
                if (result != null){
                    FileData data = (FileData) result;
                    if (data.isOK()) {

                        // The format string receives the folder count first and the file count
                        // second.
                        String amount = String.format(FileAttributeActivity.this.getResources().getString(R.string.yk_folder_attribute),data.getFolderCount(),data.getFileCount());
                        mTv_amount.setText(amount);
                    } else {
                        UtilDialog.showNormalToast(data.getErrorMsg());
                    }
                }else{
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
            }
        }.execute();
    }

    private void initData(){
        // When dir is 1 the entry is treated as a folder: it gets a folder icon and the size row
        // is hidden.
        if(mData.getDir() == 1){
            PropertyData propertyData = mData.getPermissionPropertyData();
            // A folder whose permission property data has collection type "private" gets the
            // collection-folder icon instead of the plain one.
            if (propertyData != null && propertyData.getCollectionType().equals("private")) {
                mFileIcon.setImageResource(R.drawable.yk_ic_collection_folder);
            } else {
                mFileIcon.setImageResource(R.drawable.yk_ic_dir);
            }
            mFileSize_ll.setVisibility(View.GONE);
        }else{
            // The extension icon is shown first; for image files the small thumbnail is then
            // loaded over it.
            mFileIcon.setImageResource(mData.getExt(this));
            if(YKUtilFile.isImageFile(mData.getFilename())){
                if(YKUtilFile.getExtension(mData.getFilename()).equals("ai")){
                    // The tag marks the image kind (2 for ai, 1 for psd, 0 for any other image)
                    // before the thumbnail is loaded.
                    mFileIcon.setTag(2);
                }else if(YKUtilFile.getExtension(mData.getFilename()).equals("psd")){
                    mFileIcon.setTag(1);
                }else{
                    mFileIcon.setTag(0);
                }
                String thumb = mData.getThumbSmall();
                mImageFetcher.loadImage(thumb,mFileIcon,false);
            }
            mFileSize_ll.setVisibility(View.VISIBLE);
            mFileSize.setText(Util.formatFileSize(this,mData.getFilesize()));
        }

        // This PropertyData belongs to the mount built from mData and is separate from the
        // permission property data used for the folder icon; it decides whether member names are
        // hidden.
        CompareMount mount = mData.generateMountData();
        PropertyData propertyData = mount.getPropertyData();

        mFileName.setText(mData.getFilename());

        // The location is the organisation name joined to the full path; for example, org "Team"
        // and path "docs/a.txt" give "Team/docs/a.txt".
        String pos = mount.getOrgName()+ "/" + mData.getFullpath();

        mFilePos.setText(pos);

        // When the creator name is missing or the create time is 0, a "loading" placeholder is
        // shown until the fetched data arrives.
        if(mData.getCreateMemberName() != null && mData.getCreateTime() != 0){
            CharSequence str ;
            if (propertyData != null && propertyData.isHideMember()) {
                // The time is multiplied by 1000 before formatting, so it is held in seconds and
                // formatted as milliseconds; with hidden members only the time is shown.
                str = Util.formateTime(mData.getCreateTime() * 1000, "yyyy-MM-dd HH:mm", this);
            } else {
                // The text is the name, two spaces, then the time, and the name part is
                // highlighted within it.
                str = Util.getHighlightString(this,
                        mData.getCreateMemberName() + "  " + Util.formateTime(mData.getCreateTime() * 1000, "yyyy-MM-dd HH:mm", this),
                        mData.getCreateMemberName(),
                        R.color.color_9,
                        R.color.color_2);
            }

            mTv_createDesc.setText(str);
        }else{
            mTv_createDesc.setText(R.string.tip_is_loading);
        }

        // The same rules apply to the last modifier, using the dateline as the modification time.
        if(mData.getLastMemberName() != null && mData.getDateline() != 0){
            CharSequence str ;
            if (propertyData != null && propertyData.isHideMember()) {
                str = Util.formateTime(mData.getDateline() * 1000, "yyyy-MM-dd HH:mm", this);
            } else {
                str = Util.getHighlightString(this,
                        mData.getLastMemberName() + "  " + Util.formateTime(mData.getDateline() * 1000, "yyyy-MM-dd HH:mm", this),
                        mData.getLastMemberName(),
                        R.color.color_9,
                        R.color.color_2);
            }

            mTv_modifyDesc.setText(str);
        }else{
            mTv_modifyDesc.setText(R.string.tip_is_loading);
        }
    }

    /**
     * The count row is requested only here, once, from the data passed in the intent; a later
     * refresh of mData does not fetch it again.
     */
    private void initFolderAttribute(){
        if(mData.getDir() == 1){
            mAmount_ll.setVisibility(View.VISIBLE);
            getFolderAttribute();
        }else{
            mAmount_ll.setVisibility(View.GONE);
        }
    }

    private void initView(){
        // Thumbnails are decoded at the list-item image size and cached under the ".thumbnail/"
        // subdirectory.
        mImageFetcher = new ImageFetcher(this, getResources()
                .getDimensionPixelSize(R.dimen.list_item_image_size));
        mImageFetcher.addImageCache(this, ".thumbnail/");
        mImageFetcher.setDefaultSourceId(R.drawable.ic_ai,R.drawable.ic_psd,R.drawable.ic_image);

        mFileName = (TextView)findViewById(R.id.file_attr_name);
        mFileSize = (TextView)findViewById(R.id.file_attr_size_content);
        mFilePos = (TextView)findViewById(R.id.file_attr_position_content);
        mTv_createDesc = (TextView)findViewById(R.id.file_attr_create_desc);
        mTv_modifyDesc = (TextView)findViewById(R.id.file_attr_modify_desc);
        mFileIcon = (ImageView)findViewById(R.id.file_attr_pic);

        mAmount_ll = (LinearLayout)findViewById(R.id.ll_file_attr_amount);
        mTv_amount = (TextView)findViewById(R.id.file_attr_amount);

        mFileSize_ll = (LinearLayout)findViewById(R.id.ll_file_attr_size);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mImageFetcher != null) {
            mImageFetcher.closeCache();
            // Setting the fetcher to null makes the null checks in onPause and onResume skip it
            // after destruction.
            mImageFetcher = null;
        }
        // cancel(true) interrupts a running request, and a cancelled AsyncTask does not run
        // onPostExecute, so destroyed views are never updated.
        if(mGetFileInfo!=null) mGetFileInfo.cancel(true);
        if(mGetFolderAttribute!=null) mGetFolderAttribute.cancel(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
        }
    }
}
