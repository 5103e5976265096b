/*
 * Shows one favorites collection's name and colour and lets the user rename, recolour or delete
 * it. The collection arrives as the "favorites_item" extra and is edited in place: a rename comes
 * back from CollectNameModifyActivity through onActivityResult, while a colour change or delete
 * goes to the server through YKHttpEngine and returns in onReceivedData. A confirmed change
 * updates the views, sets the modified result and reloads account info in the background; a
 * confirmed delete also reloads and then closes the screen.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.FavoriteColorChooseAdapter;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.file.FavoritesManager;
import com.velvovik.cloud.fragmentitem.LibraryFragment;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.UtilDialog;

import java.util.ArrayList;

/**
 * Settings of one favorites collection: rename (through CollectNameModifyActivity), change colour
 * and delete. A change returns result 1302 with "favorites_text" and "favorites_DRAWABLE" (the
 * colour); a delete returns 1300.
 */
public class CollectSettingActivity extends BaseActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, HttpEngine.DataListener {

    /**
     * onActivityResult acts only on this request code.
     */
    private static final int REQUEST_NAME_MODIFY = 1;
    public static final int RESULT_FAVORITES_DELETED = 1300;
    public static final int RESULT_FAVORITES_MODIFIED = 1302;

    /**
     * Read without a null check, so bindData in onCreate needs the extra to be present.
     */
    private FavoritesItemData mFavData;
    private TextView mTv_name;
    private ImageView mIv_color;
    /**
     * Index-aligned with mDrawableList and the adapter's name list: list position i picks hex i
     * for the server and drawable i for the icon.
     */
    private ArrayList<String> mColorHexList;
    private ArrayList<Integer> mDrawableList;
    /**
     * The colour tapped but not yet confirmed; it goes into mFavData only when the server answers
     * OK.
     */
    private String mNewColor;
    /**
     * Holds only the latest request; a new one replaces the reference, and onDestroy cancels what
     * it holds.
     */
    private AsyncTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yk_activity_collect_setting);
        setTitle(R.string.yk_collect_setting_title);
        mFavData = getIntent().getParcelableExtra("favorites_item");

        mColorHexList = FavoritesManager.getColorHexStrList(this);
        mDrawableList = FavoritesManager.getFavoritesNormalDrawableList();

        mTv_name = (TextView) findViewById(R.id.collect_setting_name_tv);
        mIv_color = (ImageView) findViewById(R.id.collect_setting_color_iv);
        findViewById(R.id.collect_setting_name_ll).setOnClickListener(this);
        findViewById(R.id.collect_setting_delete_btn).setOnClickListener(this);

        ListView colorList = (ListView) findViewById(R.id.collect_setting_color_lv);
        colorList.setAdapter(new FavoriteColorChooseAdapter(this, mDrawableList, FavoritesManager.getColorNameList(this)));
        colorList.setOnItemClickListener(this);

        bindData();
    }

    private void bindData() {
        mTv_name.setText(mFavData.getName());
        // A colour not in the list (indexOf gives -1) shows the first drawable.
        int index = mColorHexList.indexOf(mFavData.getColor());
        mIv_color.setImageResource(mDrawableList.get(index == -1 ? 0 : index));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_setting_name_ll:
                Intent intent = new Intent(this, CollectNameModifyActivity.class);
                intent.putExtra("favorites_item", mFavData);
                startActivityForResult(intent, REQUEST_NAME_MODIFY);
                break;
            case R.id.collect_setting_delete_btn:
                DialogHelper.build(this)
                        .setTitle(getString(R.string.tip))
                        .setMessage(R.string.yk_collect_setting_delete_tip)
                        .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                            @Override
                            public void onClick(DialogInterface dialog) {
                                // When deleteFavorites returns null no loading dialog is shown.
                                mTask = YKHttpEngine.getInstance().deleteFavorites(CollectSettingActivity.this, mFavData.getId());
                                if (mTask != null) UtilDialog.showDialogLoading(CollectSettingActivity.this, getString(R.string.lib_setting_dialog_loading), mTask);
                            }
                        })
                        .setOnNegativeListener(new DialogHelper.DialogBtnListener() {
                            @Override
                            public void onClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mNewColor = mColorHexList.get(position);
        // Tapping the current colour sends no request.
        if (mNewColor.equals(mFavData.getColor())) {
            return;
        }
        mTask = YKHttpEngine.getInstance().setFavoritesInfo(this, mFavData.getId(), mFavData.getName(), mNewColor);
        if (mTask != null) UtilDialog.showDialogLoading(this, getString(R.string.lib_setting_dialog_loading), mTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed rename that carries data counts; backing out leaves the name unchanged.
        if (requestCode == REQUEST_NAME_MODIFY && resultCode == RESULT_OK && data != null) {
            mFavData.setName(data.getStringExtra("collect_name"));
            bindData();
            // Sets the result without finishing, so the caller receives it when this screen
            // closes.
            returnModified();
        }
    }

    @Override
    public void onReceivedData(int requestId, Object data, int httpStatus) {
        // Dismissed before any check so it closes on every outcome.
        UtilDialog.dismissLoadingDialog(this);
        // A status of 1 is shown as no network and ends handling.
        if (httpStatus == 1) {
            UtilDialog.showNormalToast(R.string.tip_net_is_not_available);
            return;
        }
        if (data == null) {
            UtilDialog.showNormalToast(R.string.tip_connect_server_failed);
            return;
        }
        switch (requestId) {
            case YKHttpEngine.API_ID_FAVORITES_SET_FAVORITES:
                FavoritesItemData favorites = (FavoritesItemData) data;
                if (favorites.isOK()) {
                    // The colour comes from the last tap; the name stays, since setFavoritesInfo
                    // sent the current name.
                    mFavData.setColor(mNewColor);
                    bindData();
                    returnModified();
                    refreshAccountInfo(false);
                } else {
                    UtilDialog.showNormalToast(favorites.getErrorMsg());
                }
                break;
            case YKHttpEngine.API_ID_FAVORITES_DEL_FAVORITES:
                BaseData baseData = (BaseData) data;
                // Only code 200 counts as a successful delete.
                if (baseData.getCode() == 200) {
                    refreshAccountInfo(true);
                } else {
                    UtilDialog.showNormalToast(baseData.getErrorMsg());
                }
                break;
        }
    }

    /**
     * Both extras are always set; a later call replaces the earlier result, and a delete replaces
     * it with 1300 and no extras.
     */
    private void returnModified() {
        Intent intent = new Intent();
        intent.putExtra("favorites_text", mFavData.getName());
        intent.putExtra("favorites_DRAWABLE", mFavData.getColor());
        setResult(RESULT_FAVORITES_MODIFIED, intent);
    }

    /**
     * Reloads account info (which holds the favorites list) and refreshes the library list. After
     * a delete the screen closes with result 1300.
     */
    private void refreshAccountInfo(final boolean deleted) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                // The returned value is ignored; onPostExecute refreshes the library list whether
                // or not the reload worked.
                return YKHttpEngine.getInstance().getAccountInfo(CollectSettingActivity.this);
            }

            @Override
            protected void onPostExecute(Object obj) {
                LibraryFragment.notifyLibraryFragment(CollectSettingActivity.this, false);
                // Closing waits until the reload has finished.
                if (deleted) {
                    setResult(RESULT_FAVORITES_DELETED);
                    finish();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending colour or delete request when the screen goes away.
        if (mTask != null) {
            mTask.cancel(true);
        }
    }
}
