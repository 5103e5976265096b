/*
 * Runs the login screen and sends a signed-in user on to AuthenticatorActivity. onCreate skips the
 * screen entirely when an account of the app's type already exists. Otherwise it builds the form,
 * checks storage, and after a short delay chooses one of three paths: continue an already-bound
 * account, show the leader page once, or show the privacy dialog and the login controls. A login
 * first goes through the passport client call; its reply may switch the host and then starts the
 * real login, whose reply either forwards the user or handles the error. mUsername, mPassword and
 * mKey are filled before each request and read again by the reply handler and by loopToMainView.
 * isLogining and bNeedAlarm track, across callbacks, whether a request is in flight and whether
 * leaving the screen should warn the user.
 */
package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.cloud.ConfigHelper;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.cloud.callhelper.DeviceLimitCheckHelper;
import com.velvovik.cloud.callhelper.HandlerCallPopViewHelper;
import com.velvovik.cloud.callhelper.SchemeProtocolHelper;
import com.velvovik.cloud.callhelper.VersionHelper;
import com.velvovik.cloud.data.OauthData;
import com.velvovik.cloud.data.PassportData;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Base64;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

@SuppressWarnings({"deprecation", "unchecked"})
public class StartActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, HttpEngine.DataListener {

    // Last instance that reached the end of createStartView; null before that. onClick uses it as
    // the data listener, and the privacy dialog uses it as the context.
    private static StartActivity mIntance;
    private RelativeLayout mLL_control;
    // Request code for the leader page; onActivityResult matches on it.
    public static final int REQUESTCODE_YKLEADER_END = 1;//leader page
    private AccountManager mAccountManager;
    private Button mBtn_Login;
    private EditText mEt_UserName;
    private EditText mEt_Password;
    // Key from an other-method login intent. It is forwarded to AuthenticatorActivity only when it
    // is non-empty.
    private String mKey;
    private TextView mTV_Version;
    private TextView mTv_forget;
    private TextView mTv_thirdAccountLogin;
    // In-flight request tasks; onBackPressed cancels both while isLogining is true.
    private AsyncTask mAuthTask;
    private AsyncTask mOauthTask;
    // Username and password as last sent. The password is raw, Base64 or MD5 depending on the path
    // in onClick. The passport reply reads both to call loginAsync, and loopToMainView forwards
    // them.
    private String mUsername;
    private String mPassword;
    // Count of failed API_ID_LOGIN replies, reset on success or once the lockout ends.
    private int nErrorNum;
    // Time the one-minute lockout began, or 0 when none is running.
    private long nErrorTime;
    // True from showProgress to hideProgress, meaning a login request is outstanding.
    private boolean isLogining;
    private static final String URL_YUNKU_OLD_VERSION = "https://downloads.example/index/download_software?name=app_android";
    // Set true in onStart and onResume. Cleared whenever the screen is left on purpose, so onPause
    // only warns on an unplanned exit.
    public boolean bNeedAlarm;

    // Acts only on intents carrying register_login=true. The other-method branch logs in with a
    // key and hides the password field. The plain branch fills both fields and starts the passport
    // client call with the password unchanged.
    private void accessLoginAction(Intent intent) {
        if(intent.getBooleanExtra("register_login", false)){
            if(intent.getBooleanExtra("is_othermethod_login", false)){
                String username = intent.getStringExtra("login_username");
                String site = intent.getStringExtra("extra_site");

                if(!site.isEmpty()){
                    YKConfig.setPassportHost(this,site);
                }
                mKey = intent.getStringExtra("login_key");

                // Shows the intent's username only when none was typed before, then overwrites
                // mUsername with the intent's value either way.
                if(TextUtils.isEmpty(mUsername)){
                    mEt_UserName.setText(username);
                }else{
                    mEt_UserName.setText(mUsername);
                }

                mUsername = username;
                mEt_Password.setVisibility(View.GONE);
                // The engine is released and the config re-initialised so the next getInstance
                // picks up the passport host set just above.
                YKHttpEngine.releaseEngine();
                ConfigHelper.init(this);
                showProgress();
                if(!site.isEmpty()){
                    YKConfig.URL_HOST = site;
                }
                // The reply comes back to onReceivedData as API_ID_OTHER_METHOD_LOGIN.
                mAuthTask = YKHttpEngine.getInstance().otherMethodToLoginAsync(mKey,this);

            }else {
                String username = intent.getStringExtra("login_username");
                String password = intent.getStringExtra("login_password");
                mEt_UserName.setText(username);
                mEt_Password.setText(password);
                showProgress();
                mUsername = username;
                mPassword = password;
                // The reply comes back as API_ID_PASSPORT_CLIENT_LOGIN, which then starts
                // loginAsync with mUsername and mPassword.
                mAuthTask = YKHttpEngine.getInstance().clientLoginAsync(this,mUsername);
            }
        }
    }

    // Posts the decision 380 ms later on the current thread's looper. A bound account goes
    // straight on, a first run with no shared URIs sees the leader page, and everything else gets
    // the login screen.
    private void checkBindingAccount() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (YKConfig.isAccountBind(StartActivity.this)) {
                    YKUtil.checkToLoop(StartActivity.this, false);
                } else if (YKConfig.getLeaderPageVersion(StartActivity.this) < 1 && GKApplication.getInstance().getShareUris() == null) {
                    bNeedAlarm = false;
                    Intent intent = new Intent(StartActivity.this, YKLeaderActivity.class);
                    startActivityForResult(intent, REQUESTCODE_YKLEADER_END);
                    YKConfig.saveLeaderPageVersion(StartActivity.this);
                } else {
                    startNewAccount();
                }

            }
        }, 380);
    }

    // The login flow continues only when external storage is mounted. Otherwise a dialog is shown
    // and the flow stops here.
    private void checkSdcard() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            YKUtilDialog.showDialogNoSdcard(this);
        } else {
            checkBindingAccount();
        }
    }

    private void createStartView() {
        setContentView(R.layout.start_layout);

        // FLAG_SECURE keeps the credentials screen out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        mEt_UserName = (EditText) findViewById(R.id.login_username_et);
        mEt_Password = (EditText) findViewById(R.id.login_password_et);
        mBtn_Login = (Button) findViewById(R.id.login_loginbtn);
        mTv_forget = (TextView) findViewById(R.id.login_forget_password);
        mTv_thirdAccountLogin = (TextView) findViewById(R.id.login_third_account_tv);

        mLL_control = ((RelativeLayout) findViewById(R.id.start_layout_control));
        mTV_Version = (TextView) findViewById(R.id.start_version);
        mTV_Version.setText(getString(R.string.version_format, Util.getVersion(this), getString(R.string.app_name_in_version)));
        mBtn_Login.setOnClickListener(this);
        mTv_forget.setOnClickListener(this);
        mTv_thirdAccountLogin.setOnClickListener(this);
        findViewById(R.id.start_logo_ll).setOnLongClickListener(this);

        // The binding check runs after its delay, so the scheme and pop-view helpers initialised
        // from the intent below are ready when startNewAccount queries them.
        checkSdcard();// checkBindingAccount() inside

        Intent intent = getIntent();
        SchemeProtocolHelper.getInstance().initData(intent);
        // Without valid scheme-protocol data, the intent goes to the pop-view helper; with it, the
        // scheme action runs instead.
        if (!SchemeProtocolHelper.getInstance().isValid()) {
            HandlerCallPopViewHelper.getInstance().initData(getIntent());
        } else {
            SchemeProtocolHelper.getInstance().ykpAction();
        }
        accessLoginAction(intent);
        // Assigned last, so getIntance returns null while the view is still being built.
        mIntance = this;
    }

    public static StartActivity getIntance() {
        return mIntance;
    }

    private void hideProgress() {
        isLogining = false;
        mBtn_Login.setEnabled(true);
        mBtn_Login.setText(R.string.login);
        mTv_forget.setEnabled(true);
        mTv_thirdAccountLogin.setEnabled(true);
    }

    // Hands the login over to the pop-view helper, forced onto the UI thread.
    private void popViewAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HandlerCallPopViewHelper.getInstance().login(StartActivity.this);
            }
        });
    }

    private void showProgress() {
        isLogining = true;
        mBtn_Login.setEnabled(false);
        mBtn_Login.setText(R.string.tip_is_logining);
        mTv_forget.setEnabled(false);
        mTv_thirdAccountLogin.setEnabled(false);
    }

    private void startAnimation() {
        mLL_control.setVisibility(View.VISIBLE);
    }

    // Shows the privacy dialog until the user has accepted it once. Then, if the pop-view helper
    // reports a valid call, the helper takes over; otherwise the login controls are made visible.
    private void startNewAccount() {
        if (!YKConfig.getShowDisclaimer(StartActivity.this)) {
            showPrivacyPolicy();
        }
        boolean result = false;
        if (SchemeProtocolHelper.getInstance().isValid()) {
            result = HandlerCallPopViewHelper.getInstance().isValidCall();
        } else {
            result = HandlerCallPopViewHelper.getInstance().isValidCall();
        }
        if (result) {
            popViewAction();
        } else {
            startAnimation();
        }
    }

    // Every finish uses a hold/fade-out transition instead of the default.
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }

    // Passes the username, the processed password, the key if any, and whether this was an
    // other-method login to AuthenticatorActivity. It then finishes so Back does not return here.
    public void loopToMainView(boolean isOtherMethodLogin) {
        Intent fsl_intent = new Intent(this, AuthenticatorActivity.class);
        fsl_intent.putExtra("authtokenType", "com.velvovik.yunku3");
        fsl_intent.putExtra("login_username", mUsername);
        fsl_intent.putExtra("login_password", mPassword);

        if(!TextUtils.isEmpty(mKey)){
            fsl_intent.putExtra("login_key",mKey);
        }

        fsl_intent.putExtra("third_part", isOtherMethodLogin);
        startActivity(fsl_intent);
        finish();
    }

    // Only RESULT_OK from the leader page continues to startNewAccount, after 300 ms. Any other
    // result leaves the screen untouched.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUESTCODE_YKLEADER_END:
                if (resultCode == RESULT_OK) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            startNewAccount();
                        }
                    }, 300);
                }
                break;
        }
    }

    // While a request is outstanding, Back cancels both tasks with interruption and restores the
    // controls instead of closing the screen.
    @Override
    public void onBackPressed() {
        if (isLogining) {
            if (mAuthTask != null) {
                mAuthTask.cancel(true);
            }
            if (mOauthTask != null) {
                mOauthTask.cancel(true);
            }
            hideProgress();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_loginbtn: {
                long nTimes = System.currentTimeMillis();
                // Lockout after five failures. The first click records the time and is refused;
                // clicks within 60000 ms of it are refused; a later click resets both counters and
                // proceeds. Example: a click at T is refused, T+30 s is refused, and T+61 s logs
                // in normally.
                if (nErrorNum >= 5) {
                    if (nErrorTime == 0) {
                        nErrorTime = nTimes;
                        UtilDialog.showTopToast(this, R.string.loing_incorrect_password);
                        return;
                    } else if (nTimes <= nErrorTime + 60 * 1000) {
                        UtilDialog.showTopToast(this, R.string.loing_incorrect_password);
                        return;
                    } else {
                        nErrorNum = 0;
                        nErrorTime = 0;
                    }
                }
                String username = mEt_UserName.getText().toString();
                String password = mEt_Password.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    UtilDialog.showTopToast(this, R.string.tip_input_username);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    UtilDialog.showTopToast(this, R.string.tip_input_password);
                    return;
                }

                Util.hideSoftKeyBoard(this);
                showProgress();

                mUsername = username;// 记住这次用户输入的用户名

                // Password encoding: a registration login sends it raw, a username containing / or
                // \ gets Base64 of the default-charset bytes, and any other username gets
                // Util.convert2MD532.
                boolean isRegisterLogin = getIntent().getBooleanExtra("register_login",false);
                if(isRegisterLogin){
                    mPassword = password;
                }else {
                    if(mUsername.contains("/") || mUsername.contains("\\")){
                        mPassword = Base64.encodeBytes(password.getBytes());
                    }else{
                        mPassword = Util.convert2MD532(password);
                    }
                }
                // getIntance() is this activity, so replies arrive in onReceivedData here.
                mAuthTask = YKHttpEngine.getInstance().clientLoginAsync(getIntance(),username);
                break;
            }
            case R.id.login_third_account_tv:
                // Cleared so the onPause warning does not fire for this planned navigation.
                bNeedAlarm = false;
                FunctionExtendWebViewActivity.actionSlideWindow(StartActivity.this,getString(R.string.other_method_login),YKConfig.URL_PASSPORT_WEBVIEW);
                break;
            case R.id.login_forget_password:
                bNeedAlarm = false;
                Util.startActivity(this, ForgetPaswordActivity.class);
                break;
            default:
                break;
        }

    }

    // Locks orientation to portrait except on pads. If an account of the app's type exists, it
    // hands off to checkToLoop and returns before any view or field is set up.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!YKConfig.isPad){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mAccountManager = AccountManager.get(this);
        Account[] arrAccount = mAccountManager.getAccountsByType("com.velvovik.yunku3");
        if (arrAccount.length > 0) {
            YKUtil.checkToLoop(this, false);
            return;
        }

        nErrorTime = 0;
        nErrorNum = 0;

        createStartView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated Back or Home press clears the exit warning.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {
            bNeedAlarm = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Long-pressing the logo opens a custom-host dialog. Confirming it saves the host and deploy
    // flag, releases the engine and re-initialises config so later requests use the new host.
    // Returning true consumes the long click.
    @Override
    public boolean onLongClick(View view) {
        View setHoseView = getLayoutInflater().inflate(R.layout.alert_dialog_custom_host, null);
        final EditText hostEt = (EditText) setHoseView.findViewById(R.id.alert_dialog_custom_host_et);
        CheckBox setServerDeploySettingCb = (CheckBox) setHoseView.findViewById(R.id.alert_dialog_deploy_setting_cb);
        setServerDeploySettingCb.setChecked(YKConfig.getCustomHostDeploySetting(this));

        hostEt.setHint(R.string.dialog_address_format_hint);

        String customHost = YKConfig.getCustomHost(this);
        if (!TextUtils.isEmpty(customHost)) {
            hostEt.setText(customHost);
        }

        final CheckBox deploySettingCb = setServerDeploySettingCb;
        DialogHelper dialogHelper = DialogHelper.build(this).setTitle(getResources().getString(R.string.dialog_input_web_site_address)).setView(setHoseView);

        // Auto-dismiss is off, so the positive button dismisses the dialog itself after saving.
        dialogHelper.setOnNegativeListener(null).setAutoDismiss(false);
        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                YKHttpEngine.releaseEngine();
                String host = hostEt.getText().toString();
                YKConfig.setCustomHost(StartActivity.this, host);
                YKConfig.setCustomHostDeploySetting(StartActivity.this, deploySettingCb.isChecked());
                ConfigHelper.init(StartActivity.this);
                dialog.dismiss();
            }
        });

        Dialog alertDialog = dialogHelper.create();
        alertDialog.show();
        Util.showSoftKeyBoard(this, hostEt);
        return true;
    }

    @Override
    protected void onPause() {
        // Warns only when the exit was not marked as planned and no app update is running.
        if (bNeedAlarm && !GKApplication.getInstance().bUpdateApp) {
            UtilDialog.showNormalToast(R.string.tip_login_alarm);
        }
        super.onPause();
    }   

    // Routes replies by request type. A transport error (errorCode 1) is handled first, the same
    // way for every type.
    @Override
    public void onReceivedData(int requestType, Object result, int errorCode) {

        if (errorCode == 1) {
            YKUtilDialog.showNetDisconnectDialog();
            hideProgress();
        } else if (requestType == YKHttpEngine.API_ID_LOGIN) {
            if (result == null) {
                hideProgress();
                UtilDialog.showTopToast(this, getString(R.string.tip_connect_server_failed));
            } else {
                final OauthData oauthData = (OauthData) result;
                if (oauthData.isOK()) {
                    bNeedAlarm = false;
                    nErrorNum = 0;
                    nErrorTime = 0;
                    hideProgress();
                    if (DeviceLimitCheckHelper.getInstance().checkAllowLogin(oauthData)) {
                        loopToMainView(false);
                    }
                } else {
                    // Each failed reply bumps the lockout counter and clears the password field.
                    nErrorNum++;
                    mEt_Password.setText("");
                    hideProgress();
                    // access_upgrade offers a download of the app from the fixed URL, with size 0.
                    if(oauthData.getError().equals("access_upgrade")){
                        DialogHelper.build(this)
                                .setTitle(R.string.yk_login_error_tip)
                                .setMessage(getString(R.string.yk_login_error_access_upgrade_contect_text,getString(R.string.app_name)))
                                .setOkBtnStr(getString(R.string.yk_login_error_access_upgrade_btn_text))
                                .setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog) {
                                        VersionData versionData = new VersionData();
                                        versionData.setFilename(getString(R.string.app_name));
                                        versionData.setUrl(URL_YUNKU_OLD_VERSION);
                                        versionData.setFilesize(0L);
                                        YKUtil.downloadApk(StartActivity.this, versionData);
                                    }
                                }).create().show();
                    }else if (oauthData.getError().equals("deprecated_client")) {
                        // deprecated_client runs a version check. Code 1 shows the network dialog,
                        // 2 shows "already new", 3 shows a server failure, and anything else is
                        // silent.
                        VersionHelper versionHelper = new VersionHelper();
                        versionHelper.checkVersion(new VersionHelper.VersionCheckListener() {
                            @Override
                            public void onCheckComplete(int code) {
                                int resId = 0;
                                switch (code) {
                                    case 1:
                                        YKUtilDialog.showNetDisconnectDialog();
                                        return;
                                    case 2:
                                        resId = R.string.apk_already_new;
                                        break;
                                    case 3:
                                        resId = R.string.tip_connect_server_failed;
                                        break;
                                    default:
                                        return;
                                }
                                YKUtilDialog.showNormalToast(resId);
                            }
                        }, true);
                    }  else if (oauthData.getError().equals("second_verify")) {
                        // second_verify puts the key in the error description; it is appended to
                        // the verification URL and opened in a web view.
                        final String key = oauthData.getErrorDesc();
                        String title = getString(R.string.login_second_verify);
                        String url = YKConfig.URL_SECOND_VERIFY + key;
                        FunctionExtendWebViewActivity.actionSlideWindow(StartActivity.this,title,url);
                    }else {
                        UtilDialog.showTopToast(this, getString(R.string.tip_login_failed) + oauthData.getErrorDesc());
                    }
                }
            }
        }else if(requestType == YKHttpEngine.API_ID_OTHER_METHOD_LOGIN){
            if (result == null) {
                hideProgress();
                UtilDialog.showTopToast(this, getString(R.string.tip_connect_server_failed));
            } else {
                final OauthData oauthData = (OauthData) result;
                if(oauthData.isOK()){
                    bNeedAlarm = false;
                    hideProgress();
                    if (DeviceLimitCheckHelper.getInstance().checkAllowLogin(oauthData)) {
                        loopToMainView(true);//go to main view
                    }
                }else{
                    hideProgress();
                    UtilDialog.showTopToast(this, getString(R.string.tip_other_method_login_failed) + oauthData.getErrorDesc());
                }
            }
        }else if(requestType == YKHttpEngine.API_ID_PASSPORT_CLIENT_LOGIN){
            // A successful passport reply re-initialises config, and sets the passport host first
            // when the domain is non-empty. loginAsync below runs whatever the result, even null,
            // using the current host.
            if(result!=null){
                PassportData passportData = (PassportData)result;
                if(passportData.isOK()){
                    String domain = passportData.getDomain();
                    YKHttpEngine.releaseEngine();
                    if(!TextUtils.isEmpty(domain)){
                        YKConfig.setPassportHost(this,domain);
                    }

                    ConfigHelper.init(this);
                }
            }

            mOauthTask = YKHttpEngine.getInstance().loginAsync(mUsername,mPassword,this);
        }
    }

    // Marks the privacy and agreement phrases at their last occurrence in the tip text as
    // clickable spans. The dialog cannot be cancelled: the negative button closes the activity,
    // and the positive button records acceptance so startNewAccount skips it next time.
    public void showPrivacyPolicy(){
        bNeedAlarm = false;

        View view = getLayoutInflater().inflate(R.layout.alert_dialog_privacy,null);
        TextView tlWarnTv = (TextView) view.findViewById(R.id.dialog_check);

        String title = getString(R.string.yk_alert_dialog_privacy_tip);
        String privacy = getString(R.string.setting_privacy1);
        String agreement = getString(R.string.setting_agreement1);

        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        int privacyIdnex = title.lastIndexOf(privacy);
        int agreementIndex = title.lastIndexOf(agreement);

        TextAgreementClick agreeMentclickableSpan = new TextAgreementClick();
        builder.setSpan(agreeMentclickableSpan, agreementIndex, agreementIndex + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextPrivacyClick privacyclickableSpan = new TextPrivacyClick();
        builder.setSpan(privacyclickableSpan, privacyIdnex, privacyIdnex + privacy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tlWarnTv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight means tapping a link shows no coloured background.
        tlWarnTv.setHighlightColor(getResources().getColor(R.color.transparent));
        tlWarnTv.setText(builder);

        DialogHelper dialogHelper = DialogHelper.build(this).setTitle(getResources().getString(R.string.warmtip)).setView(view);
        dialogHelper.setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {//negative think exit action
                bNeedAlarm = false;
                dialog.dismiss();
                StartActivity.this.finish();
            }
        });
        dialogHelper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                YKConfig.setShowDisclaimer(StartActivity.getIntance(),true);
                dialog.dismiss();
            }
        });
        Dialog alertDialog = dialogHelper.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // Sets the exit warning again. If a password or pattern lock is enabled and the lock status is
    // set, it opens the lock screen and clears the status so it is shown once; with both enabled,
    // both screens open.
    @Override
    protected void onResume() {
        bNeedAlarm = true;
        if(YKConfig.getSettingPassWordLock(this)&& YKConfig.getCurrentLockStatus(this)){
            Intent intent = new Intent(this,PassActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            YKConfig.saveCurrentLockStatus(this,false);
        }

        if(YKConfig.getSettingPasswordLockPattern(this) && YKConfig.getCurrentLockStatus(this)){
            Intent i = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,this,LockPatternActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("lock_pattern_no_title", true);
            startActivity(i);
            YKConfig.saveCurrentLockStatus(this,false);
        }
        super.onResume();
    }    

    // Re-arms the exit warning every time the screen becomes visible.
    @Override
    protected void onStart() {
        bNeedAlarm = true;
        super.onStart();
    }   
}
