/*
 * Sends a reset-password request for an email address the user types and reports the outcome. The
 * send button's handler validates the address, puts the button into a sending state and starts the
 * request; onReceivedData restores the button and shows the result. isSending and mFindTask let
 * back press cancel a request in flight instead of leaving, and onDestroy cancels it as well.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvovik.cloud.R;
import com.velvovik.cloud.data.NetData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class ForgetPaswordActivity extends BaseActionBarActivity implements HttpEngine.DataListener {
    private Button mBtn_send;
    private String mEmail = "";
    private boolean isSending;
    private AsyncTask mFindTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_layout);
        setTitle(R.string.forget_password_text);

        final EditText emailEdit = (EditText) findViewById(R.id.forget_password_email_et);
        mBtn_send = (Button) findViewById(R.id.forget_password_send_btn);
        mBtn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mEmail = emailEdit.getText().toString();

                // Emptiness is checked before format, so each case gets its own tip.
                if (TextUtils.isEmpty(mEmail)) {
                    UtilDialog.showTopToast(ForgetPaswordActivity.this, R.string.tip_input_email);
                    return;
                }

                if (!Util.isEmail(mEmail)) {
                    UtilDialog.showTopToast(ForgetPaswordActivity.this, R.string.tip_invalid_email);
                    return;
                }

                Util.hideSoftKeyBoard(ForgetPaswordActivity.this);
                // The button is disabled before the request starts, so a second tap cannot send
                // again.
                showProgress();
                mFindTask = YKHttpEngine.getInstance().findPassword(ForgetPaswordActivity.this, mEmail);
            }
        });
    }

    @Override
    public void onReceivedData(int requestCode, Object data, int errorType) {

        // The button is restored first on every reply, including failures.
        hideProgress();

        if (errorType == 1) {
            YKUtilDialog.showNetDisconnectDialog();
            return;
        }

        String message = "";

        switch (requestCode) {
            // Success shows a toast and keeps the screen open. A failure shows the server's
            // message, or the connect-failed text when no data came back.
            case 110:

                if (data != null) {
                    NetData netData = (NetData) data;

                    if (netData.isHttpCodeOK()) {
                        UtilDialog.showNormalToast(R.string.sending_success);
                        return;
                    } else {
                        message = netData.getErrorMsg();
                    }
                } else {

                    message = getString(R.string.tip_connect_server_failed);
                }

                UtilDialog.showTopToast(this, message);
                break;
        }
    }


    private void showProgress() {
        isSending = true;
        mBtn_send.setEnabled(false);
        mBtn_send.setText(R.string.sending);
    }

    private void hideProgress() {
        isSending = false;
        mBtn_send.setEnabled(true);
        mBtn_send.setText(R.string.send_reset_password_email);
    }

    @Override
    public void onBackPressed() {
        // While sending, back cancels the request and restores the button; only a later press
        // leaves the screen.
        if (isSending) {
            if (mFindTask != null) {
                mFindTask.cancel(true);
            }
            hideProgress();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFindTask != null) {
            mFindTask.cancel(true);
        }
    }
}
