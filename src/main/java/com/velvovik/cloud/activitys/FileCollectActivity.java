/*
 * Displays one favorites collection from the "favorites_item" extra. Its colour icon and name
 * appear in a custom action-bar view, and a CollectionFileFragment is bound to the same
 * FavoritesItemData. initData and initView must both run before initTitleView, which needs their
 * fields and views. When a result comes back under COLLECT_SETTING, code 1300 closes the screen
 * and 1302 updates the icon, the name and mFavData.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.file.FavoritesManager;
import com.velvovik.cloud.fragmentitem.CollectionFileFragment;
import com.velvovik.library.activitys.BaseActionBarActivity;

import java.util.ArrayList;

public class FileCollectActivity extends BaseActionBarActivity {
    /**
     * Request code whose results onActivityResult handles.
     */
    public static final int COLLECT_SETTING = 1;
    private int mFavId;
    private String mName;
    private String mColor;
    private FavoritesItemData mFavData;

    private ImageView mImageView;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filelist_activity);

        initData();
        initView();
        initTitleView();
        CollectionFileFragment collectionFragment = CollectionFileFragment.newInstance();
        // The fragment is bound to the collection data before the transaction commits.
        collectionFragment.bindCollectData(mFavData);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, collectionFragment).commit();
    }

    private void initData() {
        // Without this extra the fields keep their defaults: mFavId is 0, so initTitleView takes
        // the colour branch, indexOf(null) gives -1 and the first drawable is shown.
        mFavData = getIntent().getParcelableExtra("favorites_item");
        if (mFavData != null) {
            mFavId = mFavData.getId();
            mName = mFavData.getName();
            mColor = mFavData.getColor();
        }
    }

    private void initTitleView() {
        // ids -1 and -10 are built-in favorites that carry their own image
        if (mFavId != -1 && mFavId != -10) {
            ArrayList<String> colorHexStrList = FavoritesManager.getColorHexStrList(this);
            ArrayList<Integer> drawablesList = FavoritesManager.getFavoritesNormalDrawableList();
            // The colour list and drawable list are used in parallel: a colour at index i selects
            // drawable i, and an unknown colour falls back to drawable 0.
            int index = colorHexStrList.indexOf(mColor);
            if (index != -1) {
                mImageView.setImageResource(drawablesList.get(index));
            } else {
                mImageView.setImageResource(drawablesList.get(0));
            }
        } else {
            // Built-in favorites take their image from the data itself rather than from the colour
            // table.
            mImageView.setImageResource(mFavData.getImage());
        }
        mTitle.setText(mName);
    }

    private void initView() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.collect_title_bar);
        mImageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.collect_title_iv);
        mTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.collect_title_tv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case COLLECT_SETTING:
                // 1300: favorite deleted, 1302: favorite modified
                if (resultCode == 1300) {
                    finish();
                    return;
                }
                if (resultCode == 1302) {
                    if (data != null) {
                        // This extra holds a colour hex string, looked up in the same colour list
                        // as in initTitleView.
                        String path = data.getStringExtra("favorites_DRAWABLE");
                        ArrayList<String> colorHexStrList = FavoritesManager.getColorHexStrList(this);
                        ArrayList<Integer> drawablesList = FavoritesManager.getFavoritesNormalDrawableList();
                        int index = colorHexStrList.indexOf(path);
                        // For an unknown colour the icon resets to the first drawable, but mColor
                        // and mFavData keep their previous colour.
                        if (index == -1) {
                            int defaultId = drawablesList.get(0);
                            mImageView.setImageResource(defaultId);
                        } else {
                            int drawableId = drawablesList.get(index);
                            mImageView.setImageResource(drawableId);
                            mColor = path;
                            mFavData.setColor(mColor);
                        }
                        String text = data.getStringExtra("favorites_text");
                        // A missing or empty name leaves the current title and data unchanged.
                        if (!TextUtils.isEmpty(text)) {
                            mName = text;
                            mTitle.setText(mName);
                            mFavData.setName(mName);
                        }
                    }
                }
                break;
        }
    }
}
