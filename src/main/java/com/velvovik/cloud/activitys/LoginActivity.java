/*
 * Drives sign-in: if an account of the app's type already exists on the device it goes straight to
 * the main screen, otherwise it shows a username/password form. A password login takes two
 * asynchronous steps: requestSite looks up the user's site, then onReceivedData resets
 * AccountManager2, stores the returned host and calls login with the saved username and password.
 * A key-based login can instead be started from an incoming intent. A successful login that passes
 * the device-limit check hands the credentials to AuthenticatorActivity and finishes this screen.
 * The loggingIn flag and the two task fields are shared by click handling, callbacks, back
 * navigation and onDestroy, so a running request can be cancelled.
 */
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
import com.velvovik.cloud.ConfigHelper;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.cloud.callhelper.DeviceLimitCheckHelper;
import com.velvovik.cloud.callhelper.VersionHelper;
import com.velvovik.cloud.constant.ActionNames;
import com.velvovik.cloud.data.OauthData;
import com.velvovik.cloud.data.PassportData;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.helper.AccountManager2;
import com.velvovik.cloud.helper.AppNavigator;
import com.velvovik.cloud.helper.CacheCleaner;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.util.Base64;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

public class LoginActivity extends BaseActionBarActivity implements View.OnClickListener, HttpEngine.DataListener {

    /**
     * Non-null only between registerLoginReceiver and unregisterLoginReceiver; onDestroy relies on
     * this to skip unregistering when no receiver was ever registered.
     */
    BroadcastReceiver receiver;

    private EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private TextView forgetPasswordView;
    private TextView thirdAccountView;

    /**
     * Captured when a login starts and read back later by the site-lookup callback to send the
     * real login, so they are assigned before each requestSite call.
     */
    private String username;
    private String password;
    /**
     * Set only by the key-based path in handleLoginIntent and forwarded to AuthenticatorActivity
     * only when non-empty.
     */
    private String loginKey;

    /**
     * True while a request runs; onBackPressed uses it to cancel the login instead of leaving the
     * screen.
     */
    private boolean loggingIn;
    /**
     * loginTask holds the first request of a login (site lookup or key login); accountLoginTask
     * holds the password login issued from the site-lookup callback.
     */
    private AsyncTask loginTask;
    private AsyncTask accountLoginTask;

    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        accountManager = AccountManager.get(this);
        // Any account of this type counts as signed in. In that case views, intent handling and
        // the receiver are all skipped, so receiver stays null for onDestroy.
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
        // finish() removes the form, so going back from the authenticator does not return to it.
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
        // Any ACTION_START_AUTHENTICATOR broadcast starts the authenticator as a normal (not
        // third-party) login with whatever username and password are currently stored.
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
        // Cancels any pending login requests and drops the references; cancel(true) also
        // interrupts a task whose background work is already running.
        super.onDestroy();
        unregisterLoginReceiver();
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        if (accountLoginTask != null) {
            accountLoginTask.cancel(true);
            accountLoginTask = null;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // setLoggingInState and resetLoginState use the views looked up here, so they only work
        // after initViews has run.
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
        // Only intents carrying register_login start an automatic login; any other intent leaves
        // the form idle.
        if (intent.getBooleanExtra("register_login", false)) {
            // Key-based path: no password is used, so the password field is hidden and loginKey
            // alone is sent through loginByKey.
            if (intent.getBooleanExtra("is_othermethod_login", false)) {
                String loginUsername = intent.getStringExtra("login_username");
                String site = intent.getStringExtra("extra_site");//站点信息需要保存赋给YKConfig.URL_HOST
                if (!TextUtils.isEmpty(site)) {
                    YKConfig.setPassportHost(this, site);
                }
                loginKey = intent.getStringExtra("login_key");
                usernameField.setText(loginUsername);
                username = loginUsername;
                passwordField.setVisibility(View.GONE);
                // The shared AccountManager2 is reset and configuration reloaded after the site
                // has been stored, so the following getInstance call starts from fresh state.
                AccountManager2.resetInstance();
                ConfigHelper.init(this);
                setLoggingInState();
                if (!TextUtils.isEmpty(site)) {
                    YKConfig.URL_HOST = site;
                }

                loginTask = AccountManager2.getInstance().loginByKey(loginKey, this);
            } else {
                // The password from the intent is used exactly as given; onClick likewise skips
                // encoding when the launching intent has register_login.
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


    /**
     * Hashes the device's unique id concatenated with the current time in milliseconds via
     * Util.convert2MD532; the timestamp makes keys from separate calls differ.
     */
    private String generateSignKey() {
        long timestamp = System.currentTimeMillis();
        return Util.convert2MD532(Util.deviceUniqueId() + timestamp);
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
                // The fresh key is appended as a query parameter to the enterprise login URL.
                FunctionExtendWebViewActivity.actionSlideWindow(this, getString(R.string.ent_login), AppConfig.ENT_LOGIN_URL + "&key=" + signKey);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_forget_password:
                Util.startActivity(this, ForgetPaswordActivity.class);
                break;
            case R.id.login_loginbtn:
                String inputedUsername = usernameField.getText().toString();
                String inputedPassword = passwordField.getText().toString();
                // An empty field shows a hint and the break leaves the switch without starting any
                // request.
                if (TextUtils.isEmpty(inputedUsername)) {
                    UtilDialog.showTopToast(this, R.string.tip_input_username);
                    break;
                } else if (TextUtils.isEmpty(inputedPassword)) {
                    UtilDialog.showTopToast(this, R.string.tip_input_password);
                    break;
                }
                Util.hideSoftKeyBoard(this);
                setLoggingInState();
                username = inputedUsername;
                // Password encoding: for a register_login launch the raw text is kept; otherwise a
                // username containing "/" or "\" sends the password Base64-encoded from its
                // default-charset bytes, and any other username sends the convert2MD532 hash.
                // Example: "corp\alice" gets Base64, "alice" gets the hash.
                if (getIntent().getBooleanExtra("register_login", false)) {
                    password = inputedPassword;
                } else {
                    password = (username.contains("/") || username.contains("\\")) ? Base64.encodeBytes(inputedPassword.getBytes()) : Util.convert2MD532(inputedPassword);
                }

                // Only the site lookup starts here; the password login itself is sent from
                // onReceivedData once the lookup succeeds.
                loginTask = AccountManager2.getInstance().requestSite(this, inputedUsername);
                break;
            case R.id.login_third_account_tv:
                FunctionExtendWebViewActivity.actionSlideWindow(this, getString(R.string.other_method_login), YKConfig.URL_PASSPORT_WEBVIEW);
                break;
        }

    }

    /**
     * Disables all three actions so a second login cannot start while one is running;
     * resetLoginState undoes every change.
     */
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
    public void onReceivedData(int requestType, Object resultObj, int errorCode) {
        // errorCode 1 is handled the same for every request type: cache cleared and form restored,
        // with no message shown.
        if (errorCode == 1) {
            CacheCleaner.clean();
            resetLoginState();
            return;
        }

        // Password-login answer; a null result is treated as a failed connection.
        if (requestType == YKHttpEngine.API_ID_LOGIN) {
            if (resultObj != null) {//接受访问的结果
                OauthData loginResponse = (OauthData) resultObj;
                if (loginResponse.isOK()) {
                    resetLoginState();
                    // The form is reset first, and navigation happens only when the device-limit
                    // check allows it; otherwise the user stays on the enabled form.
                    if (DeviceLimitCheckHelper.getInstance().checkAllowLogin(loginResponse)) {
                        startAuthenticator(false);
                    }
                } else {
                    resetLoginState();
                    String state = loginResponse.getError();
                    if (state.equals("access_upgrade")) {//弹框 是否去到下载页面进行下载
                        DialogHelper.build(this).setTitle(R.string.yk_login_error_tip).
                                setMessage((CharSequence) getString(R.string.yk_login_error_access_upgrade_contect_text, getString(R.string.app_name))).
                                setOkBtnStr(getString(R.string.yk_login_error_access_upgrade_btn_text)).
                                setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog) {
                                        VersionData appUpdateInfo = new VersionData();
                                        appUpdateInfo.setFilename(getString(R.string.app_name));
                                        appUpdateInfo.setUrl("https://downloads.example/index/download_software?name=app_android");
                                        appUpdateInfo.setFilesize(0L);
                                        AppNavigator.startDownload(LoginActivity.this, appUpdateInfo);
                                    }
                                }).create().show();
                    } else if (state.equals("deprecated_client")) {
                        (new VersionHelper()).checkVersion(new VersionHelper.VersionCheckListener() {
                            @Override
                            public void onCheckComplete(int flag) {
                                // Flag 1 clears the cache, 2 shows the already-newest tip and 3
                                // the connection-failed tip; any other value does nothing.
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
                        // The error description is appended unchanged to the second-verification
                        // URL.
                        String ticked = loginResponse.getErrorDesc();
                        FunctionExtendWebViewActivity.actionSlideWindow(this, getString(R.string.login_second_verify), YKConfig.URL_SECOND_VERIFY + ticked);
                    } else {
                        UtilDialog.showTopToast(this, getString(R.string.tip_login_failed) + loginResponse.getErrorDesc());
                    }
                }
            } else {
                resetLoginState();
                UtilDialog.showTopToast(this, getString(R.string.tip_connect_server_failed));
            }
        } else if (requestType == YKHttpEngine.API_ID_OTHER_METHOD_LOGIN) {
            if (resultObj != null) {
                OauthData loginResponse = (OauthData) resultObj;
                if (loginResponse.isOK()) {
                    // Unlike the password path, the form is not reset here; when the device check
                    // allows it, the authenticator starts in third-party mode.
                    if (DeviceLimitCheckHelper.getInstance().checkAllowLogin(loginResponse)) {
                        startAuthenticator(true);
                    }
                } else {
                    resetLoginState();
                    UtilDialog.showTopToast(this, getString(R.string.tip_other_method_login_failed) + loginResponse.getErrorDesc());
                }
            } else {
                resetLoginState();
                UtilDialog.showTopToast(this, getString(R.string.tip_connect_server_failed));
            }
        } else if (requestType == YKHttpEngine.API_ID_PASSPORT_CLIENT_LOGIN) {
            if (resultObj != null) {
                PassportData sessionResponse = (PassportData) resultObj;
                if (sessionResponse.isOK()) {
                    // The site's domain from the lookup becomes the passport host before
                    // AccountManager2 is recreated, then login uses the username and password
                    // saved when the lookup started.
                    String site = sessionResponse.getDomain();
                    AccountManager2.resetInstance();
                    if (!TextUtils.isEmpty(site)) {
                        YKConfig.setPassportHost(this, site);
                    }
                    ConfigHelper.init(this);
                    accountLoginTask = AccountManager2.getInstance().login(username, password, this);

                } else if (sessionResponse.getErrorCode() == 500) {
                    // A response error code of 500 is reported as wrong account details; every
                    // other failure as a connection problem.
                    resetLoginState();
                    UtilDialog.showTopToast(this, getString(R.string.tip_account_incorrect));
                } else {
                    resetLoginState();
                    UtilDialog.showTopToast(this, getString(R.string.tip_connect_server_failed));
                }

            } else {
                resetLoginState();
                UtilDialog.showTopToast(this, getString(R.string.tip_connect_server_failed));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A register_login intent delivered to an existing instance starts a login just as it does
        // on creation.
        handleLoginIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back during a login cancels both tasks and restores the form while staying on the
        // screen; a second back then leaves normally.
        if (loggingIn) { //登录中需验证是否取消返回
            if (loginTask != null) {
                loginTask.cancel(true);
            }
            if (accountLoginTask != null) {
                accountLoginTask.cancel(true);
            }
            resetLoginState();
        } else {
            super.onBackPressed();
        }
    }

}
