/*
 * Shows the version history of one file received as the "filedata" Parcelable and lets the user
 * open or revert a version. onCreate pulls the mount id, path, enterprise id and permissions from
 * that file and starts getHistory. The reply arrives in onReceivedData as dataType 117, which
 * stores mList and calls setUpView to fill the ListView. The adapter reports item taps to
 * onItemClick: the look control opens a version when read permission allows, and the revert
 * control sends a request whose reply (dataType 121) starts a fresh history fetch. mTask holds the
 * most recent request so that onDestroy can cancel it.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.HistoryAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.HistoryData;
import com.velvovik.cloud.data.HistoryDataList;
import com.velvovik.cloud.data.NetData;
import com.velvovik.cloud.data.PropertyData;
import com.velvovik.cloud.net.FileHelper;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

public class HistoryActivity extends BaseActionBarActivity implements
        HistoryAdapter.HistoryListItemListener, HttpEngine.DataListener {
    
    /**
     * Set only in onReceivedData, never to null, and setUpView reads it only after that.
     */
    private ArrayList<HistoryData> mList;
    
    private AsyncTask mTask;
    
    private EntData mEntData;
    
    private int mMoundId;
    
    private int mEntId;
    
    private String mFullPath;
    
    private PropertyData mMountPropertyData;
    
    private PropertyData mFilePropertyData;
    
    /**
     * Kept so that a later setUpView, for example after a revert refresh, removes the old footer
     * before adding a new one instead of stacking footers.
     */
    private View mFooterView;
    
    private void setUpView() {
        
        ListView lv = (ListView) findViewById(R.id.list);
        
        HistoryAdapter adapter;
        
        // A positive limit cuts the list to its first limitSize entries and adds a footer that
        // states the limit; zero or less shows the full list without a footer.
        int limitSize = mEntData.getHistoryLimit();
        
        if (limitSize > 0) {
            int size = mList.size();
            
            LayoutInflater layoutInflater = getLayoutInflater();
            View footerView = layoutInflater.inflate(R.layout.history_file_footer, null, false);
            TextView historyLimitTv = (TextView) footerView.findViewById(R.id.file_history_limit_tv);
            historyLimitTv.setText(String.format(getResources().getString(R.string.history_limit_text), limitSize));
            if (mFooterView != null) {
                lv.removeFooterView(mFooterView);
            }
            lv.addFooterView(footerView);
            mFooterView = footerView;
            // For example, a limit of 5 with 8 entries builds a new list from indexes 0 to 4,
            // while 3 entries are shown as they are.
            if (size > limitSize) {
                ArrayList<HistoryData> list = new ArrayList<HistoryData>();
                for (int i = 0; i < limitSize; i++) {
                    list.add(mList.get(i));
                }
                adapter = new HistoryAdapter(this, list, this, lv, false);
            } else {
                adapter = new HistoryAdapter(this, mList, this, lv, false);
            }
            
        } else {
            adapter = new HistoryAdapter(this, mList, this, lv, true);
        }
        lv.setAdapter(adapter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableSpecialActionBar();
        super.onCreate(savedInstanceState);
        setTitle(R.string.history_record_title);
        setContentView(R.layout.history_item_view);
        Intent intent = getIntent();
        FileData fileData = (FileData) intent.getParcelableExtra("filedata");
        CompareMount mountData = fileData.generateMountData();
        mMoundId = fileData.getMountId();
        mFullPath = fileData.getFullpath();
        mMountPropertyData = mountData.getPropertyData();
        mEntId = mountData.getEntId();
        mEntData = MountDataBaseManager.getInstance().getEntDataFromEntId(mEntId);
        mFilePropertyData = fileData.getPermissionPropertyData();
        // The progress indicator stays on until the dataType 117 reply turns it off.
        setProgressVisible(true);
        mTask = YKHttpEngine.getInstance().getHistory(this, mMoundId, mEntId, mFullPath);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever request was started last, whether a history fetch or a revert.
        if (mTask != null)
            mTask.cancel(true);
    }
    
    @Override
    public void onItemClick(HistoryAdapter adapter, View view, int index) {
        HistoryData data = (HistoryData) adapter.getItem(index);
        if (view.getId() == R.id.file_item_drop_down_control_look) {
            if (null != data) {
                boolean privilege = true;
                // Enterprise mounts (mEntId > 0) with file-level properties use the file's read
                // flag; otherwise the mount's read flag decides.
                if (mEntId > 0 && mFilePropertyData != null) {
                    privilege = !mFilePropertyData.isFileRead() ? false : true;
                } else {
                    privilege = !mMountPropertyData.isFileRead() ? false : true;
                }
                
                if (privilege == false) {
                    YKUtilDialog.showNoRightToast(getString(R.string.view_this_file));
                    return;
                }
                // Builds the file to open from the selected history entry, but keeps the current
                // full path of the file whose history is shown.
                FileData fileData = new FileData();
                fileData.setFullpath(mFullPath);
                fileData.setFilehash(data.getFilehash());
                fileData.setFilesize(data.getFileSize());
                fileData.setLastMemberName(data.getMemberName());
                fileData.setDateline(data.getDateline());
                fileData.setMountId(data.getMountId());
                fileData.setFilename(data.getFilename());
                fileData.setDir(data.getDir());
                fileData.setHid(data.getHid());
                fileData.setUuidHash(data.getUuidHash());
                FileHelper.getInstance().openFile(this, fileData, privilege, 2, 0, false);
            }
        } else if (view.getId() == R.id.file_item_drop_down_control_revert) {
            String message = getString(R.string.sending);
            // The loading dialog is shown only when a request was actually created, and it is tied
            // to that task.
            mTask = YKHttpEngine.getInstance().revert(mFullPath, data.getMountId(),
                    data.getHid(), this);
            if (mTask != null) {
                UtilDialog.showDialogLoading(this, message, mTask);
            }
        }
    }
    
    @Override
    public void onReceivedData(int dataType, Object data, int id) {
        // The loading dialog is dismissed for every reply, before any checks.
        UtilDialog.dismissLoadingDialog(this);
        // An id of 1 is answered with the network-disconnect dialog, and nothing else in the reply
        // is processed.
        if (id == 1) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }
        switch (dataType) {
            // History reply: a null list becomes an empty one so that setUpView always has a list
            // to show.
            case 117:
                setProgressVisible(false);
                if (null != data) {
                    HistoryDataList dataList = (HistoryDataList) data;
                    if (dataList.isOK()) {
                        ArrayList<HistoryData> list = dataList.getHistoryList();
                        mList = (list == null ? new ArrayList<HistoryData>() : list);
                        setUpView();
                    } else {
                        String angText = dataList.getErrorMsg();
                        UtilDialog.showNormalToast(angText);
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
            // Revert reply: on success the history is fetched again, and the list then redraws
            // through case 117.
            case 121:
                if (null != data) {
                    NetData netData = (NetData) data;
                    if (netData.isHttpCodeOK()) {
                        setProgressVisible(true);
                        mTask = YKHttpEngine.getInstance().getHistory(this, mMoundId, mEntId,
                                mFullPath);
                    } else {
                        String angText = netData.getErrorMsg();
                        UtilDialog.showNormalToast(angText);
                    }
                } else {
                    UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
                }
                break;
            default:
                break;
        }
    }
}
