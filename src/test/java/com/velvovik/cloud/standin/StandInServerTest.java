package com.velvovik.cloud.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.ApkUpdateDialogActivity;
import com.velvovik.cloud.activitys.ForgetPaswordActivity;
import com.velvovik.cloud.activitys.FunctionExtendWebViewActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.activitys.UserDeviceManageActivity;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The jobs of logging in, run from the launcher against the stand-in server (StandInApp starts
 * it on a loopback port and points the app's host setting at it). Accounts: stubs/server/accounts.json.
 */
public class StandInServerTest extends StandInTest {

    @Test
    public void loginOpensMainViewWithTheAccountsLibraries() throws Exception {
        // logIn runs the whole path: launcher, authenticator, main view, and then the
        // CompareService that fills the library database. So by this point the mounts can be read.
        MainViewActivity main = logIn("alice", "wonderland");

        // Indexing [0] makes the test fail outright if no account of the app's type was added to
        // the account manager.
        assertEquals("alice", AccountManager.get(app).getAccountsByType("com.velvovik.yunku3")[0].name);
        // The stored account id and the bound flag show that the login was saved, not only that
        // the screen changed.
        assertEquals(1, YKConfig.getAccountId(app));
        assertTrue(YKConfig.isAccountBind(app));
        List<String> names = new ArrayList<>();
        // The libraries are read from the app's own mount database, so they show what
        // CompareService stored from the server's answer.
        for (CompareMount mount : MountDataBaseManager.getInstance().getAllMounts(null, null)) {
            names.add(mount.getOrgName());
        }
        // The size check makes an extra or missing library fail too, and the list of names is the
        // failure message, so a wrong set shows what was found.
        assertTrue(names.toString(), names.contains("Design") && names.contains("Contracts") && names.size() == 3);
        // showsText matches only visible TextViews whose whole text equals the name. A library
        // hidden in a collapsed group would not count.
        assertTrue(showsText(main.getWindow().getDecorView(), "Design"));
        assertTrue(showsText(main.getWindow().getDecorView(), "Contracts"));
        // Each library shows the bytes it holds.
        assertTrue(showsText(main.getWindow().getDecorView(), Util.formatFileSize(app, files().size(mountOf("Design")))));
    }

    /**
     * The account name exists but the password is wrong, so the server refuses the login and the
     * app must recover on the login screen.
     */
    @Test
    public void wrongPasswordShowsTheErrorAndEnablesLoginAgain() throws Exception {
        final StartActivity start = launch();
        // clickLogin returns at once: the request runs on the app's thread, and its answer is
        // handled on the main looper that waitUntil runs.
        clickLogin(start, "alice", "not-her-password");

        final Button login = (Button) start.findViewById(R.id.login_loginbtn);
        // The login button stays disabled while the request is pending. It is enabled again once
        // the answer has been handled, so that is what the test waits for.
        waitUntil("login button enabled", new Callable<Boolean>() {
            public Boolean call() {
                return login.isEnabled();
            }
        });
        // The toast is the app's own prefix followed by the server's message verbatim. This shows
        // the error text comes from the server's answer.
        assertEquals(start.getString(R.string.tip_login_failed) + "Wrong user name or password",
                ShadowToast.getTextOfLatestToast());
        // The password field is emptied after a refusal, while the activity stays open and no
        // account is bound.
        assertEquals("", ((EditText) start.findViewById(R.id.login_password_et)).getText().toString());
        assertFalse(start.isFinishing());
        assertFalse(YKConfig.isAccountBind(app));
    }

    @Test
    public void logoutInSettingsReturnsToTheLoginScreen() throws Exception {
        MainViewActivity main = logIn("bob", "builder42");
        // The token is kept before logging out, so the same token can be tried against the server
        // afterwards.
        final String token = YKConfig.getToken(app);

        // The logout row asks first; the positive button of its MaterialDialog confirms.
        main.findViewById(R.id.setting_logout_rl).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // A new start of StartActivity means the app went back to the login screen.
        assertNotNull(waitForStart(StartActivity.class));
        assertFalse(YKConfig.isAccountBind(app));
        // The account manager entry is removed, not only the app's own bound flag.
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.velvovik.yunku3").length);
        // The server ended the session: the old token is refused.
        waitUntil("token refused", new Callable<Boolean>() {
            public Boolean call() {
                // This is called on the test thread, straight to the server. It is retried because
                // the server may end the session only after the login screen has opened.
                return !YKHttpEngine.getInstance().getAccountInfoWithToken(token).isOK();
            }
        });
    }

    /**
     * WithNewRelease publishes release 1.0.1 before the app starts, so the check at launch finds a
     * newer version.
     */
    @Test
    @Config(application = StandInApp.WithNewRelease.class)
    public void versionCheckAtStartShowsTheUpdateDialog() throws Exception {
        launch();
        // The check at start opens ApkUpdateDialogActivity and passes the server's answer as a
        // VersionData parcelable.
        Intent update = waitForStart(ApkUpdateDialogActivity.class);
        VersionData version = update.getParcelableExtra("extra_apk_update_version_data");
        // The version and memo are the values that WithNewRelease.prepare published.
        assertEquals("1.0.1", version.getVersion());
        assertEquals("Faster uploads", version.getMemo());

        // Robolectric only records the start, so the dialog activity is built here to make it show
        // its dialog.
        Robolectric.buildActivity(ApkUpdateDialogActivity.class, update).setup();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Update now: the release's file is downloaded, of the size and hash the check gave.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download is found by its completion notification. Every posted notification is
        // scanned because others, such as progress notifications, may also be present.
        waitUntil("apk downloaded", new Callable<Boolean>() {
            public Boolean call() {
                for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                    if (app.getString(R.string.notification_download_succeed).equals(String.valueOf(shadowOf(notification).getContentTitle()))) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The app writes the release into the apk folder of its files directory, under the file
        // name the check gave.
        File apk = new File(new File(app.getFilesDir(), "apk"), version.getFilename());
        // Three sizes must agree: the bytes the server stores for the release, the size the check
        // announced, and the file on disk. Then the hash is compared as well.
        assertEquals(StandInApp.server().getStore().apps.get("app_android3").bytes.length, version.getFilesize());
        assertEquals(version.getFilesize(), apk.length());
        assertEquals(version.getFilehash(), UtilFile.getfilehash(apk.getPath()));
    }

    @Test
    public void otherLoginMethodsOpenThePassportsPage() throws Exception {
        StartActivity start = launch();
        start.findViewById(R.id.login_third_account_tv).performClick();
        // The web activity is built from the recorded intent so that its WebView loads the page.
        Intent intent = waitForStart(FunctionExtendWebViewActivity.class);
        FunctionExtendWebViewActivity web = Robolectric.buildActivity(FunctionExtendWebViewActivity.class, intent)
                .setup().get();
        // The shadow WebView records the last URL passed to it; no page is actually rendered.
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(StandInApp.server().getBaseUrl() + "/account/other-login", url);
        // The test fetches the same URL over HTTP from the server. The \A delimiter reads the
        // whole stream as one token.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("No other sign-in service is available here."));
        }
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        StartActivity start = launch();
        start.findViewById(R.id.login_forget_password).performClick();
        // The forgotten-password link opens ForgetPaswordActivity, which is built from its
        // recorded intent.
        Intent intent = waitForStart(ForgetPaswordActivity.class);
        Activity forget = Robolectric.buildActivity(ForgetPaswordActivity.class, intent).setup().get();

        ((EditText) forget.findViewById(R.id.forget_password_email_et)).setText("dora@velvovik.example");
        final Button send = (Button) forget.findViewById(R.id.forget_password_send_btn);
        // The send button is disabled while the mail request runs. It is enabled again when the
        // answer is handled, and then the toast tells the result.
        send.performClick();
        waitUntil("send button enabled", new Callable<Boolean>() {
            public Boolean call() {
                return send.isEnabled();
            }
        });
        assertEquals(forget.getString(R.string.sending_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * This account's login answer asks for a second verification instead of logging in directly.
     */
    @Test
    public void secondVerificationOpensTheServersPageAndLogsInWithItsKey() throws Exception {
        StartActivity start = launch();
        clickLogin(start, "erin", "two-steps");

        Intent intent = waitForStart(FunctionExtendWebViewActivity.class);
        // The verification page's URL travels in the slide_url extra, with a per-login key in its
        // query.
        String url = intent.getStringExtra("slide_url");
        // Only the prefix is compared, because the key differs on each login.
        assertTrue(url, url.startsWith(StandInApp.server().getBaseUrl() + "/account/second-verify?key="));
        FunctionExtendWebViewActivity web = Robolectric.buildActivity(FunctionExtendWebViewActivity.class, intent)
                .setup().get();
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // What the page does in a browser: the code is posted, and the answer hands the app a
        // login key through the "Android" bridge.
        String key = url.substring(url.indexOf("key=") + 4);
        // The form is posted to the page's path without its query, carrying the key taken from the
        // URL and a verification code.
        String page = post(url.substring(0, url.indexOf('?')), "key=" + key + "&code=246810");
        // The server's answer embeds a call Android.send('…'). The greedy group captures
        // everything between the first "send('" and the last "')" of the page.
        Matcher bridge = Pattern.compile("Android\\.send\\('(.*)'\\)").matcher(page);
        assertTrue(page, bridge.find());
        // Calling the activity's bridge method directly does what the page's script would do
        // through the WebView.
        web.send(bridge.group(1));

        // Given the key, the web activity sends the user back to StartActivity. Once built,
        // StartActivity goes on to the authenticator with third_part set, which is the
        // login-by-key path.
        Intent back = waitForStart(StartActivity.class);
        Robolectric.buildActivity(StartActivity.class, back).setup();
        Intent auth = waitForStart(AuthenticatorActivity.class);
        assertTrue(auth.getBooleanExtra("third_part", false));
    }

    @Test
    public void deviceLimitSendsTheUserToDeviceManagement() throws Exception {
        StartActivity start = launch();
        clickLogin(start, "dora", "explorer");

        // At the device limit, the login ends on the device management screen with the limit tip
        // as a toast.
        Intent intent = waitForStart(UserDeviceManageActivity.class);
        assertEquals(start.getString(R.string.yk_device_limit_tip), ShadowToast.getTextOfLatestToast());
        Activity devices = Robolectric.buildActivity(UserDeviceManageActivity.class, intent).setup().get();
        final ListView list = (ListView) devices.findViewById(R.id.list);
        // The device list is filled by a request after setup, so the test waits for an adapter
        // with exactly one device.
        waitUntil("device list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(showsText(devices.getWindow().getDecorView(), "Dora's iPhone"));
    }
}
