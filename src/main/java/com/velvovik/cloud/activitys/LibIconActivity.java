package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.IconGridViewAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Picks a library logo from the default logos. Tapping one sends its value to the server and, on
 * success, returns the tapped index under "lib_logo_URL".
 */
public class LibIconActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener, HttpEngine.DataListener {

    private ArrayList<String> mLogoValues;
    private IconGridViewAdapter mAdapter;
    private int mOrgId;
    private int mSelectedIndex = -1;
    private AsyncTask mChangeLogoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_lib_icon);
        setTitle(R.string.yk_lib_icon_title);
        ArrayList<String> logoUrls = getIntent().getStringArrayListExtra("lib_logos");
        mLogoValues = getIntent().getStringArrayListExtra("lib_logo_values");
        mOrgId = getIntent().getIntExtra("org_id", 0);

        GridView gridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new IconGridViewAdapter(this, logoUrls == null ? new ArrayList<String>() : logoUrls);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectedIndex = position;
        mAdapter.setSelection(position);
        mAdapter.notifyDataSetChanged();
        mChangeLogoTask = YKHttpEngine.getInstance().changeCLoudLogo(this, mOrgId, mLogoValues.get(position));
        if (mChangeLogoTask != null) UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mChangeLogoTask);
    }

    @Override
    public void onReceivedData(int requestId, Object data, int httpStatus) {
        UtilDialog.dismissLoadingDialog(this);
        if (httpStatus == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        if (data == null) {
            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            return;
        }
        CompareMount mount = (CompareMount) data;
        if (mount.isOK()) {
            MountDataBaseManager.getInstance().changeMountLogo(mOrgId, mount.getOrgLogUrl());
            LibraryFragment.notifyLibraryFragment(this, true);
            Intent intent = new Intent();
            intent.putExtra("lib_logo_URL", mSelectedIndex);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            UtilDialog.showNormalToast(mount.getErrorMsg());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mChangeLogoTask != null) {
            mChangeLogoTask.cancel(true);
        }
    }
}
