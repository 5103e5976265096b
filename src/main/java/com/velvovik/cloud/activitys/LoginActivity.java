package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.AppConfig;
import com.velvovik.cloud.R;
import com.velvovik.cloud.SessionManager;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.cloud.constant.ActionNames;
import com.velvovik.cloud.data.AppUpdateInfo;
import com.velvovik.cloud.data.LoginResponse;
import com.velvovik.cloud.data.SessionResponse;
import com.velvovik.cloud.manager.AccountStore;
import com.velvovik.cloud.manager.ClientUpdateDialog;
import com.velvovik.cloud.util.AccountManager2;
import com.velvovik.cloud.util.AppNavigator;
import com.velvovik.cloud.util.CacheCleaner;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.CommonUtil;
import com.velvovik.library.util.EncodeUtil;
import com.velvovik.library.util.HashUtil;
import com.velvovik.library.util.ToastUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpEngine.DataListener {

    BroadcastReceiver receiver;

    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private TextView forgetPasswordView;
    private TextView thirdAccountView;

    private String username;
    private String password;
    private String loginKey;

    private boolean loggingIn;
    private AsyncTask loginTask;
    private AsyncTask accountLoginTask;

    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        getTitleBar().hideBackButton();
        accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("com.velvovik.yunku3");
        if (accounts.length > 0) {
            AppNavigator.startMain(this, false);
        } else {
            initViews();
            handleLoginIntent(getIntent());
            registerLoginReceiver();
        }
    }

    /**
     * 启动AuthenticatorActivity
     */
    private void startAuthenticator(boolean thirdPart) {
        Intent intent = new Intent(this, AuthenticatorActivity.class);
        intent.putExtra("authtokenType", "com.velvovik.yunku3");
        intent.putExtra("login_username", username);
        intent.putExtra("login_password", password);
        if (!TextUtils.isEmpty(loginKey)){
            intent.putExtra("login_key", loginKey);
        }
        intent.putExtra("third_part", thirdPart);
        startActivity(intent);
        finish();
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionNames.ACTION_START_AUTHENTICATOR);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startAuthenticator(false);
            }
        };
        registerReceiver(receiver, filter);
    }

    private void unregisterLoginReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
        if (accountLoginTask != null) {
            accountLoginTask.cancel(true);
            accountLoginTask = null;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setContentView(R.layout.yk_activity_login);
        usernameField = (EditText) findViewById(R.id.login_username_et);
        passwordField = (EditText) findViewById(R.id.login_password_et);
        loginButton = (Button) findViewById(R.id.login_loginbtn);
        forgetPasswordView = (TextView) findViewById(R.id.login_forget_password);
        thirdAccountView = (TextView) findViewById(R.id.login_third_account_tv);

        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        thirdAccountView.setOnClickListener(this);
    }

    private void handleLoginIntent(Intent intent) {
        if (intent.getBooleanExtra("register_login", false)) {
            if (intent.getBooleanExtra("is_othermethod_login", false)) {
                String loginUsername = intent.getStringExtra("login_username");
                String site = intent.getStringExtra("extra_site");//站点信息需要保存赋给AppConfig.currentSite
                AppConfig.saveSite(this, site);
                loginKey = intent.getStringExtra("login_key");
                if (TextUtils.isEmpty(username)){
                    usernameField.setText(loginUsername);
                }else {
                    usernameField.setText(username);
                }
                username = loginUsername;
                passwordField.setVisibility(View.GONE);
                AccountManager2.resetInstance();
                SessionManager.init(this);
                setLoggingInState();
                AppConfig.currentSite = site;

                loginTask = AccountManager2.getInstance().loginByKey(loginKey, this);
            } else {
                String loginUsername = intent.getStringExtra("login_username");
                String loginPassword = intent.getStringExtra("login_password");
                usernameField.setText(loginUsername);
                passwordField.setText(loginPassword);
                setLoggingInState();
                username = loginUsername;
                password = loginPassword;
                loginTask = AccountManager2.getInstance().requestSite(this, username);
            }
        }
    }


    private String generateSignKey() {
        long timestamp = System.currentTimeMillis();
        return HashUtil.hash(CommonUtil.getDeviceId() + timestamp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.login_ent_btn:
                String signKey = generateSignKey();
                FunctionExtendWebViewActivity.start(this, getString(R.string.ent_login), AppConfig.ENT_LOGIN_URL + "&key=" + signKey);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forget_password:
                CommonUtil.openActivity(this, ForgetPaswordActivity.class);
                break;
            case R.id.login_loginbtn:
                String inputedUsername = usernameField.getText().toString();
                String inputedPassword = passwordField.getText().toString();
                if (TextUtils.isEmpty(inputedUsername)) {
                    ToastUtil.show(this, R.string.tip_input_username);
                    break;
                } else if (TextUtils.isEmpty(inputedPassword)) {
                    ToastUtil.show(this, R.string.tip_input_password);
                    break;
                }
                CommonUtil.hideSoftKeyboard(this);
                setLoggingInState();
                username = inputedUsername;
                if (getIntent().getBooleanExtra("register_login", false)) {
                    password = inputedPassword;
                } else {
                    password = (username.contains("/") || username.contains("\\")) ? EncodeUtil.encode(inputedPassword.getBytes()) : CommonUtil.hashPassword(inputedPassword);
                }

                loginTask = AccountManager2.getInstance().requestSite(this, inputedUsername);
                break;
            case R.id.login_third_account_tv:
                FunctionExtendWebViewActivity.start(this, getString(R.string.other_method_login), AppConfig.OTHER_METHOD_LOGIN_URL);
                break;
        }

    }

    private void setLoggingInState() {
        loggingIn = true;
        loginButton.setEnabled(false);
        loginButton.setText(R.string.tip_is_logining);
        forgetPasswordView.setEnabled(false);
        thirdAccountView.setEnabled(false);
    }

    private void resetLoginState() {
        loggingIn = false;
        loginButton.setEnabled(true);
        loginButton.setText(R.string.login);
        forgetPasswordView.setEnabled(true);
        thirdAccountView.setEnabled(true);
    }

    @Override
    public void onRequestResult(int requestType, Object resultObj, int errorCode) {
        if (errorCode == 1) {
            CacheCleaner.clean();
            resetLoginState();
            return;
        }

        if (requestType == 1) {//返回登录的结果
            if (resultObj != null) {//接受访问的结果
                LoginResponse loginResponse = (LoginResponse) resultObj;
                if (loginResponse.getStatus() == 200) {
                    resetLoginState();
                    if (AccountStore.getInstance().saveAccount(loginResponse)) {
                        startAuthenticator(false);
                    }
                } else {
                    resetLoginState();
                    String state = loginResponse.getErrorCode();
                    if (state.equals("access_upgrade")) {//弹框 是否去到下载页面进行下载
                        DialogHelper.create(this).setTitle(R.string.yk_login_error_tip).
                                setMessage((CharSequence) getString(R.string.yk_login_error_access_upgrade_contect_text, getString(R.string.app_name))).
                                setPositiveText(getString(R.string.yk_login_error_access_upgrade_btn_text)).
                                setOnPositiveListener(new DialogHelper.OnDialogClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog) {
                                        AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
                                        appUpdateInfo.setName(getString(R.string.app_name));
                                        appUpdateInfo.setDownloadUrl("http://downloads.example/index/download_software?name=app_android");
                                        appUpdateInfo.setSize(0L);
                                        AppNavigator.startDownload(LoginActivity.this, appUpdateInfo);
                                    }
                                }).build().show();
                    } else if (state.equals("deprecated_client")) {
                        (new ClientUpdateDialog()).check(new ClientUpdateDialog.OnCheckListener() {
                            @Override
                            public void onCheckResult(int flag) {
                                switch (flag) {
                                    case 1:
                                        CacheCleaner.clean();
                                        break;
                                    case 2:
                                        CacheCleaner.showTip(R.string.apk_already_new);
                                        break;
                                    case 3:
                                        CacheCleaner.showTip(R.string.tip_connect_server_failed);
                                        break;
                                }
                            }
                        }, true);
                    } else if (state.equals("second_verify")) {
                        String ticked = loginResponse.getErrorMessage();
                        FunctionExtendWebViewActivity.start(this, getString(R.string.login_second_verify), AppConfig.SECOND_VERIFY_URL + ticked);
                    } else {
                        ToastUtil.showText(this, getString(R.string.tip_login_failed) + loginResponse.getErrorMessage());
                    }
                }
            } else {
                resetLoginState();
                ToastUtil.showText(this, getString(R.string.tip_connect_server_failed));
            }
        } else if (requestType == 51) {
            if (resultObj != null) {
                LoginResponse loginResponse = (LoginResponse) resultObj;
                if (loginResponse.getStatus() == 200) {
                    if (AccountStore.getInstance().saveAccount(loginResponse)) {
                        startAuthenticator(true);
                    }
                } else {
                    resetLoginState();
                    ToastUtil.showText(this, getString(R.string.tip_other_method_login_failed) + loginResponse.getErrorMessage());
                }
            } else {
                resetLoginState();
                ToastUtil.showText(this, getString(R.string.tip_connect_server_failed));
            }
        } else if (requestType == 220) {
            if (resultObj != null) {
                SessionResponse sessionResponse = (SessionResponse) resultObj;
                if (sessionResponse.getCode() == 200) {
                    String site = sessionResponse.getSite();
                    AccountManager2.resetInstance();
                    AppConfig.saveSite(this, site);
                    SessionManager.init(this);
                    accountLoginTask = AccountManager2.getInstance().login(username, password, this);

                } else if (sessionResponse.getCode() == 500) {
                    resetLoginState();
                    ToastUtil.showText(this, getString(R.string.tip_account_incorrect));
                } else {
                    resetLoginState();
                    ToastUtil.showText(this, getString(R.string.tip_connect_server_failed));
                }

            } else {
                resetLoginState();
                ToastUtil.showText(this, getString(R.string.tip_connect_server_failed));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLoginIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (loggingIn) { //登录中需验证是否取消返回
            if (loginTask != null) {
                loginTask.cancel(true);
            }
            resetLoginState();
        } else {
            super.onBackPressed();
        }
    }

}
