/*
 * Lets the user rename a team library. The "org_id" and "name" extras fill the editor, and a text
 * watcher checks each edit and turns the save menu item on or off. Pressing save sends the trimmed
 * name to the server. On a successful reply the name is changed in the local mount store, the
 * library list is told to refresh, and the new name is returned to the caller as the result.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class LibNameModifyActivity extends BaseActionBarActivity implements HttpEngine.DataListener {
    /**
     * Handle to the running rename request, passed to the loading dialog so the dialog is tied to
     * that request.
     */
    private AsyncTask mCloudNameTask;
    private EditText mLibname_et;
    /**
     * Created in onCreateOptionsMenu; onTextChanged relies on it existing before the user first
     * edits the text.
     */
    private MenuItem mSaveBtn;
    private int mOrgId;
    private String mCloudName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_libname_modify);
        setTitle(R.string.lib_setting_name_modify);
        Intent it = getIntent();
        mOrgId = it.getIntExtra("org_id", 0);
        mCloudName = it.getStringExtra("name");
        mLibname_et = (EditText) findViewById(R.id.et_libname);
        mLibname_et.setText(mCloudName);
        // The "name" extra must be non-null, or length() throws here.
        mLibname_et.setSelection(mCloudName.length());
        // The listener is added after setText, so filling in the initial name does not run the
        // check before mSaveBtn exists.
        mLibname_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Errors are reported in priority order: invalid name, then more than 20
                // characters, then exactly "0". Only the first failing check shows, and an
                // all-blank text clears the error.
                boolean isCheckedRoot = Util.isValidLibName(s.toString());
                // Counts untrimmed characters, so spaces at either end count toward the
                // 20-character limit even though the saved name is trimmed.
                boolean isWordsOk = s.length() <= 20;
                boolean isEmpty = TextUtils.isEmpty(s.toString().trim());
                boolean isTitleStarts0 = s.toString().equals("0");

                if (isEmpty) {
                    mLibname_et.setError(null);
                } else if (!isCheckedRoot) {
                    mLibname_et.setError(getString(R.string.create_lib_name_error_one));
                } else if (!isWordsOk) {
                    mLibname_et.setError(getString(R.string.create_lib_name_error_two));
                } else if (isTitleStarts0) {
                    mLibname_et.setError(getString(R.string.create_lib_name_error_three));
                }
                // Save is enabled only when every check passes; for example, a 21-character valid
                // name shows error two and disables save.
                mSaveBtn.setEnabled(!isEmpty && s.length() > 0 && isCheckedRoot && isWordsOk && !isTitleStarts0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_btn, menu);
        mSaveBtn = menu.findItem(R.id.btn_menu_lib);
        // Starts disabled, so the unchanged original name cannot be resubmitted until an edit
        // passes validation.
        mSaveBtn.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_menu_lib) {
            String cloud_name = mLibname_et.getText().toString().trim();
            // Catches a name that trims to empty, for example when the menu item is triggered
            // while the field is blank.
            if (TextUtils.isEmpty(cloud_name)) {
                DialogHelper.build(this).setTitle(getString(R.string.tip))
                        .setMessage(R.string.lib_setting_name_modify_dialog)
                        .setOnPositiveListener(null).create().show();
            } else {
                mCloudNameTask = YKHttpEngine.getInstance().changeOrgName(this, mOrgId, cloud_name);
                if (mCloudNameTask != null) UtilDialog.showDialogLoading(LibNameModifyActivity.this, getString(R.string.lib_setting_dialog_loading), mCloudNameTask);
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onReceivedData(int requestCode, Object obj, int fromType) {
        // The loading dialog is closed first on every reply, including failures.
        UtilDialog.dismissLoadingDialog(LibNameModifyActivity.this);
        // 1: network unavailable
        if (fromType == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        // 95: library rename request
        if (requestCode == 95) {
            if (obj != null) {
                CompareMount mCompareMount = (CompareMount) obj;
                if (mCompareMount.isOK()) {
                    // The local store is updated with the name the server returned, not the text
                    // that was typed, and the caller then reads it from the "name" result extra.
                    MountDataBaseManager.getInstance().changeMountName(mOrgId, mCompareMount.getOrgName());
                    LibraryFragment.notifyLibraryFragment(LibNameModifyActivity.this, true);
                    Intent intent = new Intent();
                    intent.putExtra("name", mCompareMount.getOrgName());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    UtilDialog.showNormalToast(mCompareMount.getErrorMsg());
                }
            } else {
                UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            }
        }
    }

}
