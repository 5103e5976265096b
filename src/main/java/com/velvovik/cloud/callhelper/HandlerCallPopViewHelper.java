package com.velvovik.cloud.callhelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FunctionExtendWebViewActivity;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.UtilDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a call handed to the app (extras "action" and "params", the params a JSON text, as
 * SchemeProtocolHelper builds them from a yk3p:// link) and carries it out: "login" signs in with
 * the key it brings, "open_url" asks in a popup whether to open its page once the main view is
 * up. A call may name the account it is meant for ("username"); validUserInfo warns when another
 * account is signed in.
 */
public class HandlerCallPopViewHelper {

    private static final String ACTION_LOGIN = "login";
    private static final String ACTION_OPEN_URL = "open_url";

    private static HandlerCallPopViewHelper mInstance;
    private static Dialog mPopDialog;

    private String mAction;
    private JSONObject mParams;
    private String mCallUser;

    private HandlerCallPopViewHelper() {
    }

    public static synchronized HandlerCallPopViewHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HandlerCallPopViewHelper();
        }
        return mInstance;
    }

    public static synchronized void releaseEngine() {
        hide();
        mInstance = null;
    }

    /**
     * Dismisses the call popup if it is showing.
     */
    public static void hide() {
        if (mPopDialog != null) {
            if (mPopDialog.isShowing()) {
                mPopDialog.dismiss();
            }
            mPopDialog = null;
        }
    }

    /**
     * Takes the call from the intent's extras; an intent without an action clears it.
     */
    public void initData(Intent intent) {
        mAction = null;
        mParams = null;
        mCallUser = null;
        Bundle extras = intent.getExtras();
        if (extras == null || TextUtils.isEmpty(extras.getString("action"))) {
            return;
        }
        mAction = extras.getString("action");
        String params = extras.getString("params");
        try {
            mParams = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            mParams = new JSONObject();
        }
        mCallUser = mParams.optString("username");
    }

    /**
     * True for a call that can be carried out before anyone is signed in, a login call.
     */
    public boolean isValidCall() {
        return ACTION_LOGIN.equals(mAction) && !TextUtils.isEmpty(mParams.optString("key"));
    }

    /**
     * Signs in with the call's key through the start screen, as a third-party login does.
     */
    public void login(Activity activity) {
        if (!isValidCall()) {
            return;
        }
        Intent intent = new Intent(activity, StartActivity.class);
        intent.putExtra("login_username", TextUtils.isEmpty(mCallUser)
                ? activity.getString(R.string.other_method_account) : mCallUser);
        intent.putExtra("login_key", mParams.optString("key"));
        intent.putExtra("register_login", true);
        intent.putExtra("extra_site", mParams.optString("site", ""));
        intent.putExtra("is_othermethod_login", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mAction = null;
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Shows the popup for a pending open_url call over the main view.
     */
    public void show(final Activity activity) {
        if (!ACTION_OPEN_URL.equals(mAction)) {
            return;
        }
        final String url = mParams.optString("url");
        mAction = null;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String title = mParams.optString("title", activity.getString(R.string.app_name));
        hide();
        mPopDialog = DialogHelper.build(activity)
                .setTitle(title)
                .setMessage(url)
                .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        FunctionExtendWebViewActivity.actionSlideWindow(activity, title, url);
                    }
                })
                .setOnNegativeListener(null)
                .create();
        mPopDialog.show();
    }

    /**
     * Warns when the call named an account other than the signed-in one, then forgets the call.
     */
    public void validUserInfo() {
        String callUser = mCallUser;
        mCallUser = null;
        if (TextUtils.isEmpty(callUser)) {
            return;
        }
        AccountInfoData accountInfoData = YKHttpEngine.getInstance().getAccountInfoData();
        if (accountInfoData == null) {
            return;
        }
        if (!callUser.equalsIgnoreCase(accountInfoData.getEmail())
                && !callUser.equalsIgnoreCase(accountInfoData.getMemberAccount())) {
            UtilDialog.showNormalToast(R.string.yk_call_user_mismatch);
        }
    }
}
