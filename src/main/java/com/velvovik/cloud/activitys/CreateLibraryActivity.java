package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.IconGridViewAdapter;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.LibLogoData;
import com.velvovik.cloud.data.LibLogoListData;
import com.velvovik.cloud.data.LibStoragePointData;
import com.velvovik.cloud.data.LibStoragePointListData;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Creates a library in an enterprise ("ent_id"): name, description, logo and storage point. On
 * success the mounts are reloaded and the new library opens with init code 1777, which goes on to
 * its member list for adding members.
 */
public class CreateLibraryActivity extends BaseActionBarActivity implements HttpEngine.DataListener, AdapterView.OnItemClickListener {

    private int mEntId;
    private EditText mEt_name;
    private EditText mEt_desc;
    private Spinner mSp_storage;
    private IconGridViewAdapter mLogoAdapter;
    private ArrayList<String> mLogoValues = new ArrayList<>();
    private int mLogoIndex = 0;
    private ArrayList<LibStoragePointData> mStoragePoints = new ArrayList<>();
    private MenuItem mCreateBtn;
    private boolean mNameValid;

    private AsyncTask mStoragePointTask;
    private AsyncTask mCreateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_create_library);
        setTitle(R.string.yk_create_library_title);
        mEntId = getIntent().getIntExtra("ent_id", 0);

        mEt_name = (EditText) findViewById(R.id.create_library_name_et);
        mEt_desc = (EditText) findViewById(R.id.create_library_desc_et);
        mSp_storage = (Spinner) findViewById(R.id.create_library_storage_sp);

        ArrayList<String> logoUrls = new ArrayList<>();
        LibLogoListData logoList = YKUtilOffline.getCacheLibLogo();
        if (logoList != null && logoList.getList() != null) {
            for (LibLogoData logoData : logoList.getList()) {
                logoUrls.add(logoData.getUrl());
                mLogoValues.add(logoData.getValue());
            }
        }
        GridView logoGrid = (GridView) findViewById(R.id.gridview);
        mLogoAdapter = new IconGridViewAdapter(this, logoUrls);
        mLogoAdapter.setSelection(mLogoIndex);
        logoGrid.setAdapter(mLogoAdapter);
        logoGrid.setOnItemClickListener(this);

        mEt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rules as renaming a library: valid characters, at most 20, not "0".
                boolean isValid = Util.isValidLibName(s.toString());
                boolean isLengthValid = s.length() <= 20;
                boolean isEmpty = TextUtils.isEmpty(s.toString().trim());
                boolean isZero = s.toString().equals("0");
                if (isEmpty) {
                    mEt_name.setError(null);
                } else if (!isValid) {
                    mEt_name.setError(getString(R.string.create_lib_name_error_one));
                } else if (!isLengthValid) {
                    mEt_name.setError(getString(R.string.create_lib_name_error_two));
                } else if (isZero) {
                    mEt_name.setError(getString(R.string.create_lib_name_error_three));
                }
                mNameValid = !isEmpty && isValid && isLengthValid && !isZero;
                updateCreateBtn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mStoragePointTask = YKHttpEngine.getInstance().getStoragePoint(this, mEntId);
    }

    private void updateCreateBtn() {
        if (mCreateBtn != null) {
            mCreateBtn.setEnabled(mNameValid && mStoragePoints.size() > 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_btn, menu);
        mCreateBtn = menu.findItem(R.id.btn_menu_lib);
        updateCreateBtn();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_menu_lib) {
            String name = mEt_name.getText().toString().trim();
            String desc = mEt_desc.getText().toString().trim();
            String logo = mLogoIndex < mLogoValues.size() ? mLogoValues.get(mLogoIndex) : "";
            String storagePoint = mStoragePoints.get(mSp_storage.getSelectedItemPosition()).getStoragePoint();
            mCreateTask = YKHttpEngine.getInstance().createLibrary(this, name, String.valueOf(mEntId), desc, logo, storagePoint);
            if (mCreateTask != null) UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mCreateTask);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mLogoIndex = position;
        mLogoAdapter.setSelection(position);
        mLogoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceivedData(int requestId, Object data, int httpStatus) {
        if (requestId == YKHttpEngine.API_ID_LIB_CREATE) {
            UtilDialog.dismissLoadingDialog(this);
        }
        if (httpStatus == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        if (data == null) {
            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            return;
        }
        switch (requestId) {
            case YKHttpEngine.API_ID_LIB_STORAGE_POINT:
                LibStoragePointListData pointList = (LibStoragePointListData) data;
                if (pointList.isOK() && pointList.getList() != null) {
                    mStoragePoints = pointList.getList();
                    ArrayList<String> names = new ArrayList<>();
                    for (LibStoragePointData point : mStoragePoints) {
                        names.add(point.getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mSp_storage.setAdapter(adapter);
                    // A single storage point needs no choice.
                    findViewById(R.id.create_library_storage_ll).setVisibility(mStoragePoints.size() > 1 ? View.VISIBLE : View.GONE);
                    updateCreateBtn();
                } else {
                    UtilDialog.showNormalToast(pointList.getErrorMsg());
                }
                break;
            case YKHttpEngine.API_ID_LIB_CREATE:
                CompareMount mount = (CompareMount) data;
                if (mount.isOK()) {
                    openNewLibrary(mount);
                } else {
                    UtilDialog.showNormalToast(mount.getErrorMsg());
                }
                break;
        }
    }

    /**
     * Reloads the account's mounts so the new library is in the local store, then opens it.
     */
    private void openNewLibrary(final CompareMount mount) {
        UtilDialog.showDialogLoading(this, getString(R.string.tip_is_loading), false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return YKHttpEngine.getInstance().getAccountMountsInfo();
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                UtilDialog.dismissLoadingDialog(CreateLibraryActivity.this);
                LibraryFragment.notifyLibraryFragment(CreateLibraryActivity.this, true);
                if (ok) {
                    Intent intent = new Intent(CreateLibraryActivity.this, FileListActivity.class);
                    intent.putExtra("mount_id", mount.getMountId());
                    intent.putExtra("extra_init_lib", 1777);
                    startActivity(intent);
                }
                finish();
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStoragePointTask != null) {
            mStoragePointTask.cancel(true);
        }
        if (mCreateTask != null) {
            mCreateTask.cancel(true);
        }
    }
}
