package com.velvovik.cloud.helper;

import android.os.AsyncTask;

import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.HttpEngine;

/**
 * Account requests of the login and profile screens, handed on to the current YKHttpEngine, so a
 * reset here also drops that engine's tokens. Results come back through the listener with the
 * engine's request codes: 1 login, 51 key login, 220 site lookup, 153 name, 157 phone.
 */
public class AccountManager2 {

    private static final AccountManager2 INSTANCE = new AccountManager2();

    public static AccountManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets the in-memory session; the next request builds a fresh engine.
     */
    public static void resetInstance() {
        YKHttpEngine.releaseEngine();
    }

    public AsyncTask login(String username, String password, HttpEngine.DataListener listener) {
        return YKHttpEngine.getInstance().loginAsync(username, password, listener);
    }

    public AsyncTask loginByKey(String key, HttpEngine.DataListener listener) {
        return YKHttpEngine.getInstance().otherMethodToLoginAsync(key, listener);
    }

    /**
     * Asks the passport host which site serves this account.
     */
    public AsyncTask requestSite(HttpEngine.DataListener listener, String username) {
        return YKHttpEngine.getInstance().clientLoginAsync(listener, username);
    }

    public AsyncTask updateName(HttpEngine.DataListener listener, String name) {
        return YKHttpEngine.getInstance().uploadUserName(listener, name);
    }

    public AsyncTask updatePhone(HttpEngine.DataListener listener, String phone) {
        return YKHttpEngine.getInstance().uploadUserPhone(listener, phone);
    }

    /**
     * The signed-in member's name, or "" when no account info is known.
     */
    public String getAccountName() {
        return YKHttpEngine.getInstance().getMemberName();
    }
}
