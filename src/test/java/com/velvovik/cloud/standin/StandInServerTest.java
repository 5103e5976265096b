package com.velvovik.cloud.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.tansinterface.YKHttpEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class StandInServerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage mounted, leader pages and privacy terms seen before: the login form shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        YKConfig.saveLeaderPageVersion(app);
        YKConfig.setShowDisclaimer(app, true);
    }

    @Test
    public void loginOpensMainViewWithTheAccountsLibraries() throws Exception {
        MainViewActivity main = logIn("alice", "wonderland");

        assertEquals("alice", AccountManager.get(app).getAccountsByType("com.velvovik.yunku3")[0].name);
        assertEquals(1, YKConfig.getAccountId(app));
        assertTrue(YKConfig.isAccountBind(app));
        List<String> names = new ArrayList<>();
        for (CompareMount mount : MountDataBaseManager.getInstance().getAllMounts(null, null)) {
            names.add(mount.getOrgName());
        }
        assertTrue(names.toString(), names.contains("Design") && names.contains("Contracts") && names.size() == 3);
        assertTrue(showsText(main.getWindow().getDecorView(), "Design"));
        assertTrue(showsText(main.getWindow().getDecorView(), "Contracts"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndEnablesLoginAgain() throws Exception {
        final StartActivity start = launch();
        clickLogin(start, "alice", "not-her-password");

        final Button login = (Button) start.findViewById(R.id.login_loginbtn);
        waitUntil("login button enabled", new Callable<Boolean>() {
            public Boolean call() {
                return login.isEnabled();
            }
        });
        assertEquals(start.getString(R.string.tip_login_failed) + "Wrong user name or password",
                ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) start.findViewById(R.id.login_password_et)).getText().toString());
        assertFalse(start.isFinishing());
        assertFalse(YKConfig.isAccountBind(app));
    }

    @Test
    public void logoutInSettingsReturnsToTheLoginScreen() throws Exception {
        MainViewActivity main = logIn("bob", "builder42");
        final String token = YKConfig.getToken(app);

        main.findViewById(R.id.setting_logout_rl).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertNotNull(waitForStart(StartActivity.class));
        assertFalse(YKConfig.isAccountBind(app));
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.velvovik.yunku3").length);
        // The server ended the session: the old token is refused.
        waitUntil("token refused", new Callable<Boolean>() {
            public Boolean call() {
                return !YKHttpEngine.getInstance().getAccountInfoWithToken(token).isOK();
            }
        });
    }

    @Test
    @Config(application = StandInApp.WithNewRelease.class)
    public void versionCheckAtStartShowsTheUpdateDialog() throws Exception {
        launch();
        Intent update = waitForStart(ApkUpdateDialogActivity.class);
        VersionData version = update.getParcelableExtra("extra_apk_update_version_data");
        assertEquals("1.0.1", version.getVersion());
        assertEquals("Faster uploads", version.getMemo());

        Robolectric.buildActivity(ApkUpdateDialogActivity.class, update).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() throws Exception {
        StartActivity start = launch();
        start.findViewById(R.id.login_forget_password).performClick();
        Intent intent = waitForStart(ForgetPaswordActivity.class);
        Activity forget = Robolectric.buildActivity(ForgetPaswordActivity.class, intent).setup().get();

        ((EditText) forget.findViewById(R.id.forget_password_email_et)).setText("dora@velvovik.example");
        final Button send = (Button) forget.findViewById(R.id.forget_password_send_btn);
        send.performClick();
        waitUntil("send button enabled", new Callable<Boolean>() {
            public Boolean call() {
                return send.isEnabled();
            }
        });
        assertEquals(forget.getString(R.string.sending_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondVerificationOpensTheServersPageAndLogsInWithItsKey() throws Exception {
        StartActivity start = launch();
        clickLogin(start, "erin", "two-steps");

        Intent intent = waitForStart(FunctionExtendWebViewActivity.class);
        String url = intent.getStringExtra("slide_url");
        assertTrue(url, url.startsWith(StandInApp.server().getBaseUrl() + "/account/second-verify?key="));
        FunctionExtendWebViewActivity web = Robolectric.buildActivity(FunctionExtendWebViewActivity.class, intent)
                .setup().get();
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // What the page does in a browser: the code is posted, and the answer hands the app a
        // login key through the "Android" bridge.
        String key = url.substring(url.indexOf("key=") + 4);
        String page = post(url.substring(0, url.indexOf('?')), "key=" + key + "&code=246810");
        Matcher bridge = Pattern.compile("Android\\.send\\('(.*)'\\)").matcher(page);
        assertTrue(page, bridge.find());
        web.send(bridge.group(1));

        Intent back = waitForStart(StartActivity.class);
        Robolectric.buildActivity(StartActivity.class, back).setup();
        Intent auth = waitForStart(AuthenticatorActivity.class);
        assertTrue(auth.getBooleanExtra("third_part", false));
    }

    @Test
    public void deviceLimitSendsTheUserToDeviceManagement() throws Exception {
        StartActivity start = launch();
        clickLogin(start, "dora", "explorer");

        Intent intent = waitForStart(UserDeviceManageActivity.class);
        assertEquals(start.getString(R.string.yk_device_limit_tip), ShadowToast.getTextOfLatestToast());
        Activity devices = Robolectric.buildActivity(UserDeviceManageActivity.class, intent).setup().get();
        final ListView list = (ListView) devices.findViewById(R.id.list);
        waitUntil("device list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(showsText(devices.getWindow().getDecorView(), "Dora's iPhone"));
    }

    // ---------------------------------------------------------------------------------------

    private StartActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return start;
    }

    private void clickLogin(StartActivity start, String userName, String password) {
        ((EditText) start.findViewById(R.id.login_username_et)).setText(userName);
        ((EditText) start.findViewById(R.id.login_password_et)).setText(password);
        start.findViewById(R.id.login_loginbtn).performClick();
    }

    /** From the launcher to the main view with the account loaded, as the app goes there. */
    private MainViewActivity logIn(String userName, String password) throws Exception {
        clickLogin(launch(), userName, password);
        Robolectric.buildActivity(AuthenticatorActivity.class, waitForStart(AuthenticatorActivity.class)).setup();
        final MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class,
                waitForStart(MainViewActivity.class)).setup().get();
        // The main view's loading service (Robolectric records service starts; run it).
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(CompareService.class.getName())) {
            // other services
        }
        assertNotNull(service);
        Robolectric.buildService(CompareService.class, service).create().startCommand(0, 1);
        waitUntil("main view loaded", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.pager) != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    private Intent waitForStart(final Class<? extends Activity> activity) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil("start of " + activity.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Runs the main looper until condition holds; the app's requests run on their own threads. */
    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    private static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
