/*
 * Lists enterprise notices as rows in a LinearLayout. Tapping a row opens EntAnnouncementActivity
 * with request code 1209, and a RESULT_OK reply causes the list to be rebuilt from the database.
 * Closing this screen always reports RESULT_OK to its caller.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.views.ItemViewBuilder;
import com.velvovik.library.activitys.BaseActionBarActivity;

import java.util.ArrayList;

public class AnnouncementActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Assigned by AnnouncementActivity_ViewBinding when ButterKnife.bind runs in onCreate, so it
     * must not be used before that call.
     */
    @BindView(R.id.notice_ll)
    LinearLayout mContent_ll;

    /**
     * Builds one row per notice returned by ChatDataBaseManager, passing the row's index and its
     * DialogData. This activity listens for clicks on each row; an empty result adds nothing.
     */
    private void initEntNotices() {
        ArrayList<DialogData> dialogDataArray;
        ItemViewBuilder viewBuilder = new ItemViewBuilder();
        dialogDataArray = ChatDataBaseManager.getInstance().getEntNotices();
        if (dialogDataArray.size() > 0) {
            View view;
            for (int i = 0; i < dialogDataArray.size(); i++) {
                view = viewBuilder.create(this, 8, i, dialogDataArray.get(i), null);
                view.setOnClickListener(this);
                mContent_ll.addView(view);
            }
        }
    }

    @Override
    public void finish() {
        // The result is set unconditionally, so the caller sees RESULT_OK however this screen is
        // closed.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent val) {
        super.onActivityResult(requestCode, resultCode, val);
        switch (requestCode) {
            case 1209:
                if (resultCode == RESULT_OK) {
                    // Old rows are removed first; otherwise rebuilding would append a duplicate
                    // set.
                    mContent_ll.removeAllViews();
                    initEntNotices();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Only rows whose tag is a DialogData react to taps; the same request code 1209 is what
        // onActivityResult checks for.
        if (obj instanceof DialogData) {
            DialogData dialogData = (DialogData) obj;
            Intent intent = new Intent(this, EntAnnouncementActivity.class);
            intent.putExtra("dialog_data", dialogData);
            startActivityForResult(intent, 1209);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_activity);
        ButterKnife.bind(this);
        setTitle(R.string.ent_default_name);
        initEntNotices();
    }
}
