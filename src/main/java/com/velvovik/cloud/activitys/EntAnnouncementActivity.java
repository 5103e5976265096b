package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.EntNoticeListAdapter;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.library.activitys.BaseActionBarActivity;

import java.util.ArrayList;

/**
 * Lists the notices of one enterprise notice dialog ("dialog_data"). A tap opens the notice in
 * AnnouncementDetailActivity. Closing always reports RESULT_OK so the caller refreshes its
 * unread counts.
 */
public class EntAnnouncementActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.notice_list)
    ListView mListView;

    private DialogData mDialogData;
    private EntNoticeListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ent_announcement_activity);
        ButterKnife.bind(this);
        mDialogData = getIntent().getParcelableExtra("dialog_data");
        setTitle(mDialogData.getName());
        mAdapter = new EntNoticeListAdapter(this, loadNotices(), mDialogData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private ArrayList<DialogMessageData> loadNotices() {
        return ChatDataBaseManager.getInstance().getDialogMessageList(mDialogData.getId());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Read states may have changed in the detail screen.
        mAdapter.setList(loadNotices());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogMessageData messageData = (DialogMessageData) mAdapter.getItem(position);
        Intent intent = new Intent(this, AnnouncementDetailActivity.class);
        intent.putExtra("dialog_message_data", messageData);
        intent.putExtra("message_metedata", messageData.getMetaData());
        intent.putExtra("dialog_data", mDialogData);
        startActivity(intent);
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}
