/*
 * Offers three help entries (feedback, user forum and help centre), each opening a URL from
 * AppConfig in FunctionExtendWebViewActivity. ButterKnife fills the three row fields through the
 * generated binding, and the activity then registers itself as their click listener.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvovik.cloud.R;
import com.velvovik.cloud.AppConfig;
import com.velvovik.library.activitys.BaseActionBarActivity;

public class UserFeedBackActivity extends BaseActionBarActivity implements View.OnClickListener {
    @BindView(R.id.feedback_rl)
    RelativeLayout mFeedbackBtn_rl;
    @BindView(R.id.user_forum_rl)
    RelativeLayout mForumBtn_rl;
    @BindView(R.id.help_center_rl)
    RelativeLayout mHelpBtn_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_feedback_activity);
        setTitle(R.string.main_setting_help_title);
        // Binding must come after setContentView, because it looks the views up in the inflated
        // layout, and before the setOnClickListener calls, which need the fields to be non-null.
        ButterKnife.bind(this);
        mFeedbackBtn_rl.setOnClickListener(this);
        mForumBtn_rl.setOnClickListener(this);
        mHelpBtn_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_rl://反馈建议
                FunctionExtendWebViewActivity.actionInnerWebView(this, true, AppConfig.FEEDBACK_URL);
                break;
            case R.id.user_forum_rl://加入用户论坛
                FunctionExtendWebViewActivity.actionInnerWebView(this, true, AppConfig.FORUM_URL);
                break;
            case R.id.help_center_rl://帮助中心
                // The help centre passes false for the boolean flag, while the other two rows pass
                // true.
                FunctionExtendWebViewActivity.actionInnerWebView(this, false, AppConfig.HELP_CENTER_URL);
                break;
        }
    }
}
