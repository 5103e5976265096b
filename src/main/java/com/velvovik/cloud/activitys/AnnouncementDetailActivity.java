/*
 * Shows one enterprise notice read from three parcelable extras: the message, its metadata and the
 * dialog. With isWebView true, its initial value, onCreate builds a WebView and loads the notice
 * page addressed by the message id. Otherwise it binds the layout and initView fills title, scope,
 * sender, time, text and attachment rows from the metadata, the enterprise record and the member
 * data. On finish the caller gets RESULT_OK unless the message status is 1.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageFileData;
import com.velvovik.cloud.data.DialogMessageMetaData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.net.MemberDataManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.views.ItemViewBuilder;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.webview.WebViewCreater;

import java.util.ArrayList;

public class AnnouncementDetailActivity extends BaseActionBarActivity implements View.OnClickListener {
    private DialogData mDialogData;

    private DialogMessageData mMessageData;
    private DialogMessageMetaData mMessageMetaData;
    private View mNotice_ContentView;
    /**
     * Decides between the two display paths in onCreate. The bound views are set only on the
     * layout path, so initView and initAttachments depend on ButterKnife.bind having run first.
     */
    private boolean isWebView = true;//true:用web页面显示公告，false:自己绘制公告页面

    @BindView(R.id.notice_title_tv)
    TextView mTitle_tv;

    @BindView(R.id.notice_editor_tv)
    TextView mAnnouncer_tv; //发布者

    @BindView(R.id.notice_dateline_tv)
    TextView mTime_tv;//发布时间

    @BindView(R.id.notice_scope_tv)
    TextView mScope_tv;//范围

    @BindView(R.id.notice_content_tv)
    TextView mContent_tv;//内容

    @BindView(R.id.attachments_content_ll)
    LinearLayout mAttachments_ll;//附件

    @BindView(R.id.notice_read_tv)
    TextView mRead_tv;

    @BindView(R.id.notice_unread_tv)
    TextView mUnread_tv;

    private WebView mNotice_webview;

    /**
     * One row per attached file, with this activity as each row's click listener; row order
     * follows getFileList().
     */
    private void initAttachments() {
        ArrayList<DialogMessageFileData> messageFileDataArray;
        ItemViewBuilder itemViewBuilder = new ItemViewBuilder();
        messageFileDataArray = mMessageData.getFileList();
        int messageFileDataArraySize = messageFileDataArray.size();
        if (messageFileDataArraySize > 0) {
            for (int i = 0; i < messageFileDataArraySize; i++) {
                View v = itemViewBuilder.create(this, 11, i, messageFileDataArray.get(i), null);
                v.setOnClickListener(this);
                mAttachments_ll.addView(v);
            }
        }
    }

    private void initView() {
        // The dialog's creator string is read as the enterprise id; text that is not a number
        // throws NumberFormatException here.
        int entId = Integer.parseInt(mDialogData.getCreator());
        EntData entData = MountDataBaseManager.getInstance().getEntDataFromEntId(entId);
        // A null or empty scope list falls back to the enterprise-name scope text. Otherwise the
        // group names are joined with "，": ids [3, 7] naming groups A and B give "A，B", with no
        // separator after the last name.
        ArrayList<Integer> scopes = mMessageMetaData.getScopeArray();
        String scope = "";
        if (scopes != null) {
            if (scopes.size() > 0) {
                for (int i = 0; i < scopes.size(); i++) {
                    int groupId = scopes.get(i);
                    GroupData groupData = MemberDataManager.getInstance().getGroupFromGroupId(groupId, entId);
                    scope = i == scopes.size() - 1 ? scope + groupData.getName() : scope + groupData.getName() + "，";
                }
            } else {
                scope = String.format(getString(R.string.ent_notice_scope_name), entData.getEntName());
            }
        } else {
            scope = String.format(getString(R.string.ent_notice_scope_name), entData.getEntName());
        }

        mTitle_tv.setText(mMessageMetaData.getTitle());//标题
        mScope_tv.setText(String.format(getString(R.string.ent_notice_scope_text), scope));//收件范围
        mAnnouncer_tv.setText(mMessageMetaData.getSenderName());//发布人
        // The dateline is shown in the pattern yyyy/MM/dd HH:mm.
        mTime_tv.setText(Util.formateTime(mMessageData.getDateline(), "yyyy/MM/dd HH:mm", this));//时间
        // An empty body hides the content view entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(mMessageData.getContent())) {
            mContent_tv.setVisibility(View.GONE);
        } else {
            mContent_tv.setText(mMessageData.getContent());//内容
        }
        // This check matters because initAttachments calls size() on the list without a null check
        // of its own.
        if (mMessageData.getFileList() != null && mMessageData.getFileList().size() > 0) {
            initAttachments();//初始化file列表
        }
    }

    @Override
    public void finish() {
        // With status 1 no result is set, so the caller receives the default result instead of
        // RESULT_OK.
        if (mMessageData.getStatus() != 1) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof DialogMessageFileData) {
            DialogMessageFileData msgBean = (DialogMessageFileData) obj;
        }
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notice_details_title);
        // The message extra is needed on both paths: the web path reads its id and the layout path
        // reads its date, content and files.
        mMessageData = getIntent().getParcelableExtra("dialog_message_data");
        mMessageMetaData = getIntent().getParcelableExtra("message_metedata");
        mDialogData = getIntent().getParcelableExtra("dialog_data");

        if (isWebView) {
            mNotice_ContentView = WebViewCreater.getSimpleWebViewFinal(this, null);
            mNotice_webview = (WebView) mNotice_ContentView.findViewById(R.id.webview);
            setContentView(mNotice_ContentView);
            // The message id is formatted into the notice URL template before loading.
            String url = String.format(YKConfig.URL_DIALOG_NOTICE_BY_MESSAGEID, mMessageData.getId());
            mNotice_webview.loadUrl(url);//加载公告的WebView
        } else {
            setContentView(R.layout.activity_announcement_detail);
            ButterKnife.bind(this);
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
