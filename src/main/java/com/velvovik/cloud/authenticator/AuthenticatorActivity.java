package com.velvovik.cloud.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilDialog;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.UtilDialog;

/**
 * Finishes a login whose token the engine already holds: fetches the account info, adds the
 * "com.velvovik.yunku3" account with its auth token to AccountManager and opens the main view.
 * If the info cannot be fetched the user goes back to the login screen.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity implements HttpEngine.DataListener {

    private String mAuthTokenType;
    private String mUsername;
    private String mPassword;
    private boolean isThirdPart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_view);
        ((TextView) findViewById(R.id.loading_view_progress_tv)).setText(R.string.tip_is_logining);

        Intent intent = getIntent();
        mAuthTokenType = intent.getStringExtra("authtokenType");
        mUsername = intent.getStringExtra("login_username");
        isThirdPart = intent.getBooleanExtra("third_part", false);
        // A key login has no password; the key it was made with stands as the credential.
        mPassword = isThirdPart ? intent.getStringExtra("login_key") : intent.getStringExtra("login_password");

        YKHttpEngine.getInstance().getAccountInfoAsync(this, this, null);
    }

    @Override
    public void onReceivedData(int requestType, Object result, int errorCode) {
        if (requestType != YKHttpEngine.API_ID_ACCOUNT_INFO) {
            return;
        }
        AccountInfoData accountInfoData = (AccountInfoData) result;
        if (errorCode == 1 || accountInfoData == null || !accountInfoData.isOK()) {
            if (errorCode == 1) {
                YKUtilDialog.showNetDisconnectDialog();
            } else {
                UtilDialog.showNormalToast(R.string.tip_access_userinfo_exception);
            }
            startActivity(new Intent(this, StartActivity.class));
            finish();
            return;
        }

        // A key login may not know the account name, so the server's one is used for it.
        String accountName = isThirdPart ? accountInfoData.getMemberAccount() : mUsername;
        String authToken = YKHttpEngine.getInstance().getToken();
        Account account = new Account(accountName, mAuthTokenType);
        AccountManager accountManager = AccountManager.get(this);
        accountManager.addAccountExplicitly(account, mPassword, null);
        accountManager.setAuthToken(account, mAuthTokenType, authToken);

        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, mAuthTokenType);
        bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        setAccountAuthenticatorResult(bundle);
        setResult(RESULT_OK, new Intent().putExtras(bundle));

        YKUtil.checkToLoop(this, true);
    }
}
