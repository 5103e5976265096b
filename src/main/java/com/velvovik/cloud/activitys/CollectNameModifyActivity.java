/*
 * Renames a favorites collection. The current name comes from the FavoritesItemData extra and is
 * checked as the user types, which enables or disables the save menu item. Save sends
 * setFavoritesInfo with the new name and the existing color and shows a loading dialog tied to
 * that task. A successful reply in onReceivedData triggers refreshAccountInfo. Once account info
 * comes back, the library fragment is notified and the new name returns to the caller with
 * RESULT_OK.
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
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class CollectNameModifyActivity extends BaseActionBarActivity implements HttpEngine.DataListener {
    /**
     * Matches the request id delivered to onReceivedData for the rename call; any other id is
     * reported as a connection failure.
     */
    private final static int REQUEST_SET_FAVORITES_INFO = 211;

    private FavoritesItemData mFavData;
    private EditText mCollectname_et;
    private String mFavoritesName;
    private String mNewName;
    private int mFavId;

    private AsyncTask mSetFavoritesInfoTask;
    private MenuItem mSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collectname_modify);
        setTitle(R.string.collect_setting_name_modify);

        // The favorites_item extra is required; without it the next line throws a
        // NullPointerException.
        mFavData = getIntent().getParcelableExtra("favorites_item");//获取收藏夹信息
        mFavoritesName = mFavData.getName();
        mFavId = mFavData.getId();


        mCollectname_et = (EditText) findViewById(R.id.et_collect_name);//收藏夹名称
        mCollectname_et.setText(mFavoritesName);
        // Places the cursor after the existing name so typing appends.
        mCollectname_et.setSelection(mFavoritesName.length());

        mCollectname_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the first failing rule sets an error, checked in order: validity, at most
                // 20 characters, not exactly "0". Blank or whitespace-only input clears the error
                // instead, but save still stays disabled.
                boolean isValid = Util.isValidLibName(charSequence.toString());
                boolean isLengthValid = charSequence.length() <= 20;
                boolean isEmpty = TextUtils.isEmpty(charSequence.toString().trim());
                boolean isStartWithZero = charSequence.toString().equals("0");

                if (isEmpty) {
                    mCollectname_et.setError(null);
                } else if (!isValid) {
                    mCollectname_et.setError(getString(R.string.yk_collect_name_error_one));
                } else if (!isLengthValid) {
                    mCollectname_et.setError(getString(R.string.yk_collect_name_error_two));
                } else if (isStartWithZero) {
                    mCollectname_et.setError(getString(R.string.yk_collect_name_error_three));
                }

                // Save is enabled only when every check passes. For example "0" passes validity
                // and length, but it still disables save and shows the third error.
                mSaveBtn.setEnabled(!(isEmpty || charSequence.length() <= 0 || !isValid || !isLengthValid || isStartWithZero));

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lib_btn, menu);
        mSaveBtn = menu.findItem(R.id.btn_menu_lib);
        // Save starts disabled, so the unchanged name cannot be resubmitted until the text is
        // edited.
        mSaveBtn.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending rename keeps its reply from arriving after the screen is gone.
        if (mSetFavoritesInfoTask != null) {
            mSetFavoritesInfoTask.cancel(true);
            mSetFavoritesInfoTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.btn_menu_lib) {
            // Leading and trailing spaces are trimmed, so the name sent is the trimmed text.
            mNewName = mCollectname_et.getText().toString().trim();

            if (TextUtils.isEmpty(mNewName)) {
                String dialogTitle = getString(R.string.tip);

                DialogHelper.build(this)
                        .setTitle(dialogTitle)
                        .setMessage(R.string.collect_setting_name_modify_dialog)
                        .setOnPositiveListener(null)
                        .create()
                        .show();
            } else {
                String message = getString(R.string.lib_setting_dialog_loading);
                mSetFavoritesInfoTask = YKHttpEngine.getInstance().setFavoritesInfo(this, mFavId, mNewName, mFavData.getColor());
                // The loading dialog is shown only when a task was returned; it is linked to that
                // task.
                if (mSetFavoritesInfoTask != null) UtilDialog.showDialogLoading(this, message, mSetFavoritesInfoTask);//显示等待框
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedData(int requestId, Object data, int httpStatus) {
        // The loading dialog is dismissed before any branch, so it closes on both success and
        // failure.
        UtilDialog.dismissLoadingDialog(this);
        // A status of 1 only shows the network-unavailable toast; the reply data is not examined.
        if (httpStatus == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }

        if (requestId == REQUEST_SET_FAVORITES_INFO) {
            if (data != null) {
                FavoritesItemData favorites = (FavoritesItemData) data;
                // Only a reply marked OK leads to the account refresh; otherwise the server's
                // error message is shown and the screen stays open.
                if (favorites.isOK()) {
                    refreshAccountInfo();
                } else {
                    UtilDialog.showNormalToast(favorites.getErrorMsg());
                }
            }
        } else {
            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
        }
    }

    public void refreshAccountInfo() {
        // Fetches account info off the main thread. A non-null result refreshes the library list,
        // returns the new name under "collect_name" with RESULT_OK and closes the screen. A null
        // result leaves the activity open with no message.
        AsyncTask task = new AsyncTask<Void, Void, Object>() {
            protected Object queryAccountInfo(Void... params) {
                return YKHttpEngine.getInstance().getAccountInfo(CollectNameModifyActivity.this);
            }

            @Override
            protected Object doInBackground(Void... params) {
                return queryAccountInfo(params);
            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                if (obj != null) {
                    LibraryFragment.notifyLibraryFragment(CollectNameModifyActivity.this, false);
                    Intent intent = new Intent();
                    intent.putExtra("collect_name", mNewName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };
        task.execute(new Void[0]);
    }

}
