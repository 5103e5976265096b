/*
 * Drives the settings tab and the screens it opens under Robolectric, against the in-process
 * server whose Store the assertions read directly. Each test logs in with inherited helpers,
 * clicks a row, then rebuilds the activity from the intent it started, and hands results back with
 * receiveResult. The main looper only advances when a test idles it, so every wait polls through
 * waitUntil and usually idles a little on each poll. The Store, the app's preferences read through
 * YKConfig, and the static Gallery.picture are shared state. Writes the test makes to the Store
 * itself are done while holding the Store's monitor.
 */
package com.velvovik.cloud.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.os.Parcel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.AppConfig;
import com.velvovik.cloud.activitys.FunctionExtendWebViewActivity;
import com.velvovik.cloud.activitys.UsageStatisticsActivity;
import com.velvovik.cloud.activitys.UserFeedBackActivity;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.services.ChatService;
import com.velvovik.cloud.data.EnterpriseData;
import com.velvovik.cloud.data.UsageItem;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.activitys.LockHandleActivity;
import com.velvovik.cloud.activitys.LockModeActivity;
import com.velvovik.cloud.activitys.LockNumberActivity;
import com.velvovik.cloud.activitys.LockPatternActivity;
import com.velvovik.cloud.activitys.PassActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.activitys.SystemSettingActivity;
import com.velvovik.cloud.activitys.UserDeviceManageActivity;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.cloud.activitys.UserNameModifyActivity;
import com.velvovik.cloud.activitys.UserPasswordModifyActivity;
import com.velvovik.cloud.activitys.UserPhoneModifyActivity;
import com.velvovik.cloud.activitys.UserSecurityActivity;
import com.velvovik.cloud.activitys.YKLeaderActivity;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.library.activitys.ImageGridActivity;
import com.velvovik.stubserver.ChatSocket;
import com.velvovik.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The jobs of the settings tab, the account, security, screen locks and announcements, run from
 * the launcher against the stand-in server.
 */
public class SettingJobsTest extends StandInTest {

    /**
     * Reads from the server's store on every call rather than caching, so assertions made after an
     * app request see the account's current fields.
     */
    private Store.Account account(String name) {
        return StandInApp.server().getStore().findAccount(name);
    }

    /** The device's media store, as the picker queries it: the images of Gallery.picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Has to be set before the provider is registered and queried, because query reads its
         * name, path and length for every images request.
         */
        static File picture;

        /**
         * Ignores the selection, arguments and order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and the row below fills
            // them by position: name, path, size in bytes, 40, 30, MIME type, 1L.
            // MatrixCursor.addRow throws IllegalArgumentException when the projection's length
            // differs from the row's seven values, so the picker's projection must match that
            // order and count.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any URI without "images" in it, such as a video query, gets an empty cursor rather
            // than the picture.
            if (uri.toString().contains("images")) {
                // The 40 and 30 repeat the size of the bitmap the first test writes.
                cursor.addRow(new Object[]{picture.getName(), picture.getPath(), picture.length(), 40, 30, "image/png", 1L});
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded. The other overrides do nothing: no type, no
         * inserted URI, and zero rows deleted or updated, because the picker only queries.
         */
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Selects page index 3 of the main pager, then idles the looper so the page's views are
     * attached before callers look them up. It returns the same activity so calls can be chained
     * after logIn.
     */
    private static MainViewActivity settingsTab(MainViewActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Polls isFinishing through waitUntil, with what as the wait's label. It is used after a save
     * whose screen closes only once the server has answered.
     */
    private static void waitFinished(String what, final Activity activity) throws Exception {
        waitUntil(what, new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Checks the account's name and address on the tab. It then picks the only gallery picture as
     * the new avatar, checks that the server stored PNG bytes, and checks that after a new login
     * the tab shows the avatar fetched from the server.
     */
    @Test
    public void settingsTabShowsTheAccountAndTheAvatarIsChangedWithThePicker() throws Exception {
        MainViewActivity main = settingsTab(logIn("alice", "wonderland"));
        assertEquals("Alice Chen", ((TextView) main.findViewById(R.id.tv_setting_name)).getText().toString());
        assertEquals("alice@velvovik.example", ((TextView) main.findViewById(R.id.tv_setting_account)).getText().toString());

        // The device's gallery holds one picture.
        File image = new File(app.getExternalFilesDir(null), "beach.png");
        // Writes a real 40 by 30 PNG into the app's external files directory, so the picker has a
        // file it can decode.
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picture = image;
        // Registering Gallery under the MediaStore authority routes the picker's media queries to
        // it. The permission grant lets the picker query without asking.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");

        // The intent returned by waitForStart is kept, because receiveResult later needs it to
        // match the request.
        main.findViewById(R.id.rl_setting_head).performClick();
        Intent intent = waitForStart(ImageGridActivity.class);
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        // The grid is the first child of the picker's content view.
        final GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil("gallery listed", new Callable<Boolean>() {
            public Boolean call() {
                // Two cells means the camera cell plus the one picture, so the gallery has been
                // read.
                return grid.getAdapter().getCount() == 2;
            }
        });
        // Cell 0 takes a photo; cell 1 is the picture.
        grid.performItemClick(null, 1, 1);
        // Picking a picture finishes the picker at once, with its result already set.
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and data to the main view as onActivityResult, which
        // starts the upload.
        shadowOf(main).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        final View cover = main.findViewById(R.id.loading_cover_view);
        // The cover is visible right after the result, and the wait below treats its going back to
        // GONE as the upload having finished.
        assertEquals(View.VISIBLE, cover.getVisibility());
        waitUntil("avatar uploaded", new Callable<Boolean>() {
            public Boolean call() {
                return cover.getVisibility() == View.GONE;
            }
        });
        // Avatars are keyed by the account's id.
        byte[] avatar = StandInApp.server().getStore().settings.avatars.get(account("alice").id);
        // The full PNG signature is eight bytes, so more than eight bytes means there is image
        // data after it.
        assertTrue(avatar != null && avatar.length > 8);
        // Compares the first four signature bytes, 0x89 followed by the letters P, N, G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(avatar, 4));

        // Logged in anew, the settings tab shows the picture from the server, cut round (30 by 30).
        main.findViewById(R.id.setting_logout_rl).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits for logout to reach the start screen before logging in again. Otherwise the second
        // logIn could race the first session's teardown.
        waitForStart(StartActivity.class);
        final ImageView shown = (ImageView) settingsTab(logIn("alice", "wonderland")).findViewById(R.id.loading_avatar_iv);
        waitUntil("avatar shown", new Callable<Boolean>() {
            public Boolean call() {
                // Picasso hands over what it loaded in batches, 200 ms apart.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // A placeholder drawable that is not a BitmapDrawable, or one of another width,
                // keeps the loop polling.
                return shown.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 30;
            }
        });
    }

    @Test
    public void nameAndPhoneAndPasswordAreChangedAndBadInputIsRefused() throws Exception {
        // Connects chat before any edit, because the server's notice of the name change reaches
        // the main view over the chat socket.
        final MainViewActivity main = settingsTab(logIn("bob", "builder42"));
        connectChat("bob");

        main.findViewById(R.id.rl_setting_name).performClick();
        Intent intent = waitForStart(UserNameModifyActivity.class);
        // The settings row passes the current name in "member_name", so the editor opens with it
        // filled in.
        assertEquals("Bob Novak", intent.getStringExtra("member_name"));
        UserNameModifyActivity name = Robolectric.buildActivity(UserNameModifyActivity.class, intent).setup().get();
        EditText nameField = (EditText) name.findViewById(R.id.user_name_modify_et);
        // Spaces only count as no name: the OK item brings up the screen's dialog instead of
        // saving.
        nameField.setText("  ");
        // The menu tap is simulated by calling onOptionsItemSelected with a RoboMenuItem that
        // carries the OK item's id.
        name.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                name.getString(R.string.user_name_modify_dialog)));
        nameField.setText("Bob Novak-Lee");
        name.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        waitFinished("name saved", name);
        // The store already holds the new name once the screen has finished.
        assertEquals("Bob Novak-Lee", account("bob").name);
        // The server tells the app of the change: the settings tab shows the new name.
        waitUntil("new name shown", new Callable<Boolean>() {
            public Boolean call() {
                return "Bob Novak-Lee".equals(((TextView) main.findViewById(R.id.tv_setting_name)).getText().toString());
            }
        });

        // Built straight from an intent with an empty "member_phone" rather than from a settings
        // row. The empty field then gives the phone dialog on OK.
        UserPhoneModifyActivity phone = Robolectric.buildActivity(UserPhoneModifyActivity.class,
                new Intent(app, UserPhoneModifyActivity.class).putExtra("member_phone", "")).setup().get();
        phone.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                phone.getString(R.string.user_phone_modify_dialog)));
        ((EditText) phone.findViewById(R.id.user_phone_modify_et)).setText("+44 20 7946 0000");
        phone.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        waitFinished("phone saved", phone);
        // Spaces and the plus sign are stored exactly as typed.
        assertEquals("+44 20 7946 0000", account("bob").phone);

        main.findViewById(R.id.rl_setting_password).performClick();
        // The intent started by the password row is the one used to build the screen.
        UserPasswordModifyActivity password = Robolectric.buildActivity(UserPasswordModifyActivity.class,
                waitForStart(UserPasswordModifyActivity.class)).setup().get();
        EditText old = (EditText) password.findViewById(R.id.old_password_et);
        EditText fresh = (EditText) password.findViewById(R.id.new_password_et);
        EditText confirm = (EditText) password.findViewById(R.id.confirm_password_et);
        // A new password under six characters: OK stays off though the confirmation matches it.
        fresh.setText("abc");
        confirm.setText("abc");
        // The OK item lives on the toolbar's menu, and its enabled flag is read there.
        assertFalse(((Toolbar) password.findViewById(R.id.toolbar)).getMenu().findItem(R.id.btn_menu_lib).isEnabled());
        // Six or more characters in both new fields turns OK on again. Only the old field is still
        // empty.
        fresh.setText("builder43");
        confirm.setText("builder43");
        // An empty field: the code's tip, nothing sent.
        password.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                password.getString(R.string.password_change_tip_empty)));
        // A wrong old password: the server's message.
        old.setText("builder00");
        password.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        // The refusal text comes from the server's answer and is shown as a toast. The check stays
        // false until that exact text is the latest toast.
        waitUntil("refusal", new Callable<Boolean>() {
            public Boolean call() {
                return "Wrong old password".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // A refused change leaves the stored password as it was.
        assertEquals("builder42", account("bob").password);
        old.setText("builder42");
        password.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        // With the right old password the screen closes, and the store holds the new one.
        waitFinished("password changed", password);
        assertEquals("builder43", account("bob").password);
    }

    /**
     * Lists the account's three devices, blocks one, deletes another, and turns on the ban on new
     * devices. It then checks that a login from a new device ID is refused and adds no device.
     */
    @Test
    public void devicesAreListedBlockedDeletedAndNewDevicesStopped() throws Exception {
        MainViewActivity main = settingsTab(logIn("alice", "wonderland"));
        main.findViewById(R.id.rl_setting_security).performClick();
        // Security screen first, then device management from its row. Each is built from the
        // intent its click started.
        Activity security = Robolectric.buildActivity(UserSecurityActivity.class,
                waitForStart(UserSecurityActivity.class)).setup().get();
        security.findViewById(R.id.device_manage_rl).performClick();
        Activity devices = Robolectric.buildActivity(UserDeviceManageActivity.class,
                waitForStart(UserDeviceManageActivity.class)).setup().get();
        final ListView list = (ListView) devices.findViewById(R.id.list);
        waitUntil("device list", new Callable<Boolean>() {
            public Boolean call() {
                // The adapter may still be null until the first answer arrives. Three rows are
                // expected, although only two names are checked by text.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        View root = devices.getWindow().getDecorView();
        assertTrue(showsText(root, "Alice's Laptop") && showsText(root, "Alice's Tablet"));

        // Taken once. Its devices list is read on every poll, so the polls see the server's
        // changes as they happen.
        final Store.Account alice = account("alice");
        // Opens the laptop row's sheet and picks the disable action.
        pickDeviceAction(list, "Alice's Laptop", R.id.btn_menu_disable);
        waitUntil("laptop blocked", new Callable<Boolean>() {
            public Boolean call() {
                // The laptop is at index 0 of the account's devices, and a blocked device has
                // state 0 there.
                return alice.devices.get(0).state == 0;
            }
        });
        pickDeviceAction(list, "Alice's Tablet", R.id.btn_menu_remove);
        waitUntil("tablet deleted", new Callable<Boolean>() {
            public Boolean call() {
                // Both the store and the adapter must be down to two, so the list has been
                // reloaded after the delete.
                return alice.devices.size() == 2 && list.getAdapter().getCount() == 2;
            }
        });
        // After the removal the laptop is still first in the store's list.
        assertEquals("Alice's Laptop", alice.devices.get(0).name);
        // root is the device screen's decor view, so this checks every visible row at once.
        assertFalse(showsText(root, "Alice's Tablet"));

        ((CompoundButton) devices.findViewById(R.id.prohibit_new_device_btn)).setChecked(true);
        waitUntil("new devices stopped", new Callable<Boolean>() {
            public Boolean call() {
                // The ban is kept as the account's id in the server's noNewDevices set.
                return StandInApp.server().getStore().settings.noNewDevices.contains(alice.id);
            }
        });
        // Logged out, and back from another phone: refused.
        main.findViewById(R.id.setting_logout_rl).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForStart(StartActivity.class);
        // A different ANDROID_ID makes the next login come from a device the account does not
        // know.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-phone");
        final StartActivity start = launch();
        clickLogin(start, "alice", "wonderland");
        waitUntil("login refused", new Callable<Boolean>() {
            public Boolean call() {
                // The toast is the app's login-failed text followed directly by the server's
                // message, with no separator between them.
                return (start.getString(R.string.tip_login_failed) + "This device may not sign in to the account")
                        .equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // A refused login adds no device to the account.
        assertEquals(2, alice.devices.size());
    }

    @Test
    public void numberAndPatternLocksAreAskedForWhenTheAppComesBack() throws Exception {
        MainViewActivity main = settingsTab(logIn("alice", "wonderland"));
        main.findViewById(R.id.rl_setting_security).performClick();
        ActivityController<UserSecurityActivity> security = Robolectric.buildActivity(UserSecurityActivity.class,
                waitForStart(UserSecurityActivity.class)).setup();
        // Turning the switch on opens the lock-mode chooser, and the number row opens the number
        // screen.
        security.get().findViewById(R.id.screen_password_btn).performClick();
        Activity mode = Robolectric.buildActivity(LockModeActivity.class, waitForStart(LockModeActivity.class)).setup().get();
        mode.findViewById(R.id.lock_mode_number_rl).performClick();
        Activity number = Robolectric.buildActivity(LockNumberActivity.class, waitForStart(LockNumberActivity.class)).setup().get();
        // The first four digits set the code and the second four confirm it. After that the lock
        // preference reads true.
        type(number, "2580");
        type(number, "2580");
        assertTrue(YKConfig.getSettingPassWordLock(app));

        // The number screen starts LockHandleActivity. Sending that screen to the background and
        // back is what brings up PassActivity.
        ActivityController<LockHandleActivity> shown = Robolectric.buildActivity(LockHandleActivity.class,
                waitForStart(LockHandleActivity.class)).setup();
        toBackgroundAndBack(shown);
        PassActivity pass = Robolectric.buildActivity(PassActivity.class, waitForStart(PassActivity.class)).setup().get();
        type(pass, "1111");
        // A wrong code shows the format string filled with "4", and the screen stays open.
        assertEquals(pass.getString(R.string.format_incorrect_password, "4"), ShadowToast.getTextOfLatestToast());
        assertFalse(pass.isFinishing());
        type(pass, "2580");
        // The right code finishes the pass screen.
        assertTrue(pass.isFinishing());

        // The pattern lock replaces it: the switch off, on again, and a pattern drawn twice.
        security.pause().stop().restart().start().resume();
        // The security screen is cycled through restart first, so its switch reflects the lock
        // that is now set.
        CompoundButton lockSwitch = (CompoundButton) security.get().findViewById(R.id.screen_password_btn);
        // Turning the switch off clears the preference at once. Turning it on again reopens the
        // mode chooser.
        lockSwitch.performClick();
        assertFalse(YKConfig.getSettingPassWordLock(app));
        lockSwitch.performClick();
        mode = Robolectric.buildActivity(LockModeActivity.class, waitForStart(LockModeActivity.class)).setup().get();
        mode.findViewById(R.id.lock_mode_pattern_rl).performClick();
        Activity create = Robolectric.buildActivity(LockPatternActivity.class,
                waitForStart(LockPatternActivity.class)).setup().get();
        // Cells 0, 1, 2, 5 and 8 run along the top row and then down the right column. The pattern
        // is drawn twice, to set it and to confirm it.
        draw(create, 0, 1, 2, 5, 8);
        draw(create, 0, 1, 2, 5, 8);
        assertTrue(create.isFinishing());
        assertTrue(YKConfig.getSettingPasswordLockPattern(app));

        // A new LockHandleActivity is started after the pattern is saved, and it is that one that
        // goes to the background.
        shown = Robolectric.buildActivity(LockHandleActivity.class, waitForStart(LockHandleActivity.class)).setup();
        toBackgroundAndBack(shown);
        Activity compare = Robolectric.buildActivity(LockPatternActivity.class,
                waitForStart(LockPatternActivity.class)).setup().get();
        // Cells 0, 3, 6 and 7 run down the left column and then to the bottom middle, so this
        // pattern differs from the saved one.
        draw(compare, 0, 3, 6, 7);
        assertEquals(compare.getString(R.string.format_incorrect_password, "4"), ShadowToast.getTextOfLatestToast());
        assertFalse(compare.isFinishing());
        draw(compare, 0, 1, 2, 5, 8);
        assertTrue(compare.isFinishing());
    }

    /**
     * Flips five switches on the system screen, checks each saved preference, and reopens the
     * screen to check that it shows them. It then fills the cache with a file and clears it from
     * the settings row.
     */
    @Test
    public void systemSettingsAreKeptAndTheCacheIsCleared() throws Exception {
        MainViewActivity main = settingsTab(logIn("bob", "builder42"));
        main.findViewById(R.id.rl_setting_system).performClick();
        Intent intent = waitForStart(SystemSettingActivity.class);
        Activity system = Robolectric.buildActivity(SystemSettingActivity.class, intent).setup().get();
        int[] switches = {R.id.system_setting_push_msg_sb, R.id.system_setting_wifi_thumbnails_sb,
                R.id.setting_multiline_filename_sb_btn, R.id.setting_full_screen_preview_sb_btn,
                R.id.setting_vertical_preview_sb_btn};
        // Each switch's starting state is recorded, so the checks hold whatever the defaults are.
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            CompoundButton button = (CompoundButton) system.findViewById(switches[i]);
            before[i] = button.isChecked();
            // A click flips the switch, and the preference is expected to be saved right away.
            button.performClick();
        }
        // Each getter has to return the flipped value. For example, a push switch that started on
        // must now read false.
        assertEquals(!before[0], YKConfig.getSettingAccessPushMessage(app));
        assertEquals(!before[1], YKConfig.getSettingDisplayThumbnailsInWifi(app));
        assertEquals(!before[2], YKConfig.getSettingMultilineFileName(app));
        assertEquals(!before[3], YKConfig.getSettingFullScreenPreview(app));
        assertEquals(!before[4], YKConfig.getSettingVerticalPreview(app));
        // Opened again, the screen shows what was set.
        system = Robolectric.buildActivity(SystemSettingActivity.class, intent).setup().get();
        // The same intent builds a fresh screen, which must read each switch back from the
        // preferences.
        for (int i = 0; i < switches.length; i++) {
            assertEquals(!before[i], ((CompoundButton) system.findViewById(switches[i])).isChecked());
        }

        // A 4096-byte file in the offline cache's temp directory. mkdirs creates the directory in
        // case nothing has been cached yet.
        File cached = new File(YKUtilOffline.getCacheTempPath(), "preview.tmp");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        // The cache row asks for confirmation first. Clearing happens only on the positive button,
        // and the idle lets the clearing and its toast run.
        main.findViewById(R.id.rl_setting_cache).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        // The success toast is the action_succuss format string filled with the clear_cache label.
        assertEquals(main.getString(R.string.action_succuss, main.getString(R.string.clear_cache)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstRunShowsTheLeaderPagesOnceAndAYk3pLinkLogsIn() throws Exception {
        // Removing "leader_page_version" from the "yk_config" preferences makes the next start
        // count as a first run.
        app.getSharedPreferences("yk_config", Context.MODE_PRIVATE).edit().remove("leader_page_version").commit();
        StartActivity start = launch();
        Intent intent = waitForStart(YKLeaderActivity.class);
        YKLeaderActivity leader = Robolectric.buildActivity(YKLeaderActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) leader.findViewById(R.id.pager);
        // Page 0 is already showing, so paging starts at 1 and goes up to the last page. The
        // looper is idled after each change so the pager can act on it.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
        }
        leader.findViewById(R.id.app_leader_yunku_begin_btn).performClick();
        // The begin button finishes the leader screen with its result set.
        assertTrue(leader.isFinishing());
        shadowOf(start).receiveResult(intent, shadowOf(leader).getResultCode(), shadowOf(leader).getResultIntent());
        // A second of looper time lets the start screen act on the result and show the login form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_layout_control).getVisibility());
        // The stand-in's http host kept, the private-deployment box unticked: login and updates go
        // to the default host, over its own https.
        start.findViewById(R.id.start_logo_ll).performLongClick();
        // A long press on the logo opens the host dialog.
        MaterialDialog host = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CompoundButton) host.findViewById(R.id.alert_dialog_deploy_setting_cb)).setChecked(false);
        host.getActionButton(DialogAction.POSITIVE).performClick();
        // Each URL is passed as the assertion message, so a failure shows which value it was.
        assertTrue(YKConfig.URL_UPDATE, YKConfig.URL_UPDATE.startsWith("https://"));
        assertTrue(YKConfig.URL_PASSPORT_WEBVIEW, YKConfig.URL_PASSPORT_WEBVIEW.startsWith("https://"));
        assertTrue(YKConfig.URL_PASSPORT, YKConfig.URL_PASSPORT.startsWith("https://"));
        // Ticked again: the link below signs in at the stand-in.
        start.findViewById(R.id.start_logo_ll).performLongClick();
        // The dialog is opened again, and ticking the box sends login back to the configured host.
        host = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CompoundButton) host.findViewById(R.id.alert_dialog_deploy_setting_cb)).setChecked(true);
        host.getActionButton(DialogAction.POSITIVE).performClick();
        // Once seen, the next start goes straight to the login form.
        launch();
        // Drains every queued start intent. None of them may be the leader screen, because the
        // version key is now stored.
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(next.toString(), YKLeaderActivity.class.getName().equals(next.getComponent().getClassName()));
        }

        // A link with a login key: the start screen signs in with it.
        Store store = StandInApp.server().getStore();
        String key;
        // The key is created while holding the store's monitor, the same lock sendAndWait takes
        // before it touches the chat.
        synchronized (store) {
            key = store.newKey(store.loginKeys, account("bob"), "YOUR_CLIENT_ID", null).key;
        }
        // A JSON call with action "login", the new key and the username. It is URL-encoded whole,
        // so braces and quotes become percent escapes in the yk3p URI.
        String call = "{\"action\":\"login\",\"params\":{\"key\":\"" + key + "\",\"username\":\"bob\"}}";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yk3p://" + URLEncoder.encode(call, "UTF-8")));
        // The start screen opened by the link starts another StartActivity whose intent carries
        // the key as "login_key". That one in turn starts the authenticator with "login_username".
        Robolectric.buildActivity(StartActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent login = waitForStart(StartActivity.class);
        assertEquals(key, login.getStringExtra("login_key"));
        Robolectric.buildActivity(StartActivity.class, login).setup();
        Intent auth = waitForStart(AuthenticatorActivity.class);
        assertEquals("bob", auth.getStringExtra("login_username"));
        // Signing in with the key uses it up: the server's loginKeys is empty afterwards.
        assertTrue(store.loginKeys.isEmpty());
    }

    /** The screen in front goes to the background for more than the lock's second, and comes back. */
    private static void toBackgroundAndBack(ActivityController<?> front) {
        // Stops the screen the way leaving the app would.
        front.pause().stop();
        // The two seconds pass only on the paused looper's clock, so the time is the same on every
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Comes back through restart, start and resume, the order Android uses for a stopped
        // activity.
        front.restart().start().resume();
    }

    /** Types the digits into the focused field of the four, as the keyboard does. */
    private static void type(Activity activity, String digits) {
        // One character per field. "2580" sets four fields in turn, and the fourth completes the
        // code.
        for (char digit : digits.toCharArray()) {
            View focused = activity.getWindow().getDecorView().findFocus();
            // When no EditText has focus, as on a fresh screen, the first field pwd_et1 takes it.
            if (!(focused instanceof EditText)) {
                focused = activity.findViewById(R.id.pwd_et1);
                focused.requestFocus();
            }
            ((EditText) focused).setText(String.valueOf(digit));
            // Idling after each digit runs any work the screen posts, such as moving focus to the
            // next field, before the next digit looks for focus.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Draws a pattern through the dots (0-8, row by row) on the lock's pattern view. */
    private static void draw(Activity activity, int... cells) {
        // The pattern view is the first child of the frame that holds it.
        View view = ((ViewGroup) activity.findViewById(R.id.lock_pattern_view_fl)).getChildAt(0);
        // Each cell is a third of the shorter side, and the three by three grid is centred. For a
        // 900 by 1200 view, size is 300, and cell 5 (column 2, row 1) lands at x 750, y 150 + 450
        // = 600.
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        // A size of zero means the view has not been laid out, and every touch would land at the
        // origin.
        assertTrue("pattern view laid out", size > 0);
        // All events share one timestamp.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (view.getWidth() - size * 3) / 2 + size * (cells[i] % 3 + 0.5f);
            float y = (view.getHeight() - size * 3) / 2 + size * (cells[i] / 3 + 0.5f);
            // The first cell is the press and every later cell is a move. A one-cell pattern gets
            // a press and a release at the same point.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                // The release comes at the last cell's point and ends the pattern.
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Lets the view's handling of the finished pattern run before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the row's sheet ("More") and picks the action. */
    private static void pickDeviceAction(ListView list, String device, int action) {
        // Only rows currently on screen are searched. Every visible row that shows the name gets
        // its More control clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (showsText(row, device)) {
                row.findViewById(R.id.yk_device_more_ll).performClick();
            }
        }
        // pickSheetItem picks the action out of the sheet the click opened.
        pickSheetItem(action);
    }


    /**
     * Checks the URLs the feedback and help rows load, and the figures the statistics screen shows
     * for a parcelled team. Without an ent_data extra the statistics screen is expected to close.
     */
    @Test
    public void feedbackRowsOpenTheirPagesAndUsageStatisticsShowTheTeamsFigures() throws Exception {
        logIn("alice", "wonderland");
        // Built without an intent, since the screen needs only the logged-in session.
        UserFeedBackActivity feedback = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
        View root = feedback.getWindow().getDecorView();
        assertTrue(showsText(root, "Feedback") && showsText(root, "User forum") && showsText(root, "Help center"));
        // Feedback goes through the server's single sign-on with the session's token; help opens as it is.
        feedback.findViewById(R.id.feedback_rl).performClick();
        String page = loadedPage(waitForStart(FunctionExtendWebViewActivity.class));
        // Only a prefix is compared, so whatever follows "&t=" is not checked. The token is read
        // from the engine's current session.
        assertTrue(page, page.startsWith("https://" + YKConfig.URL_HOST + "/account/sso?url="
                + URLEncoder.encode(AppConfig.FEEDBACK_URL, "UTF-8") + "&token=" + YKHttpEngine.getInstance().getToken() + "&t="));
        feedback.findViewById(R.id.help_center_rl).performClick();
        assertEquals(AppConfig.HELP_CENTER_URL, loadedPage(waitForStart(FunctionExtendWebViewActivity.class)));

        // The statistics screen shows the figures it is given for the team the server listed.
        EntData team = MountDataBaseManager.getInstance().getAllEnts(false).get(0);
        // The parcel holds the team's own fields, then the library count, total bytes, used bytes
        // and a usage list. It must follow the order EnterpriseData.CREATOR reads, or every later
        // field is read out of place.
        Parcel parcel = Parcel.obtain();
        team.writeToParcel(parcel, 0);
        parcel.writeInt(3);
        // 10 << 30 is 10737418240 bytes, shown as "10GB".
        parcel.writeLong(10L << 30);
        // 3 << 29 is 1610612736 bytes, half of 3 << 30, shown as "1.5GB used".
        parcel.writeLong(3L << 29);
        parcel.writeTypedList(java.util.Collections.<UsageItem>emptyList());
        // Rewinds to the start, so CREATOR reads from the first field written.
        parcel.setDataPosition(0);
        Intent intent = new Intent(app, UsageStatisticsActivity.class)
                .putExtra("ent_data", EnterpriseData.CREATOR.createFromParcel(parcel));
        Activity usage = Robolectric.buildActivity(UsageStatisticsActivity.class, intent).setup().get();
        assertEquals("Velvovik Studio", usage.getTitle().toString());
        assertEquals("3", ((TextView) usage.findViewById(R.id.usage_lib_count_tv)).getText().toString());
        assertEquals("3 libraries", ((TextView) usage.findViewById(R.id.usage_lib_des_tv)).getText().toString());
        // The member count comes from the team itself, not from the figures added after it.
        assertEquals(team.getMemberCount() + " members", ((TextView) usage.findViewById(R.id.usage_lib_member_des_tv)).getText().toString());
        assertEquals("10GB", ((TextView) usage.findViewById(R.id.usage_total_space_tv)).getText().toString());
        assertEquals("1.5GB used", ((TextView) usage.findViewById(R.id.usage_used_space_tv)).getText().toString());
        // Without the figures the screen closes.
        assertTrue(Robolectric.buildActivity(UsageStatisticsActivity.class).setup().get().isFinishing());
    }

    /**
     * Builds the web page from the captured intent and returns the last URL its WebView was asked
     * to load, as the shadow records it.
     */
    private static String loadedPage(Intent intent) {
        Activity page = Robolectric.buildActivity(FunctionExtendWebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void theNotificationAndMultiLineNameSwitchesTakeEffectWhereTheCodeReadsThem() throws Exception {
        // Clears NotifyManager's static field named instance by reflection before login, so
        // nothing it held from an earlier test carries over.
        Field instance = NotifyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainViewActivity main = settingsTab(logIn("alice", "wonderland"));
        connectChat("alice");
        // Waits until the private dialog has unread messages, so the chat history has arrived
        // before any new message is sent.
        waitUntil("dialogs", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return ChatDataBaseManager.getInstance().getDialogUnReadCountById("private:1&2") > 0;
            }
        });
        main.findViewById(R.id.rl_setting_system).performClick();
        ActivityController<SystemSettingActivity> system = Robolectric.buildActivity(SystemSettingActivity.class,
                waitForStart(SystemSettingActivity.class)).setup();
        CompoundButton push = (CompoundButton) system.get().findViewById(R.id.system_setting_push_msg_sb);
        // Push messages are on when this test begins.
        assertTrue(push.isChecked());

        // On: a message from Bob while the app is in the background raises a notification.
        system.pause();
        // The system screen is paused, so the app counts as being in the background when the
        // message arrives.
        sendAndWait("Bob Novak: Are you there?");
        waitUntil("notification", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // Exactly one notification with this text is expected, not a repeat.
                return notifications("Bob Novak: Are you there?") == 1;
            }
        });
        // Off: the next one arrives, silently.
        system.resume();
        // Resumed just long enough to click, then paused again, so the second message arrives
        // under the same conditions as the first.
        push.performClick();
        system.pause();
        sendAndWait("Bob Novak: Never mind");
        // Checked without waiting, since sendAndWait has already given the handler a second after
        // the message arrived.
        assertEquals(0, notifications("Bob Novak: Never mind"));

        // File names take one line; with the switch on, a file list opened afterwards gives them four.
        assertEquals(1, fileName(main, "Design", "palette.txt").getMaxLines());
        system.resume();
        ((CompoundButton) system.get().findViewById(R.id.setting_multiline_filename_sb_btn)).performClick();
        // With the multi-line switch on, the name view allows four lines.
        assertEquals(4, fileName(main, "Design", "palette.txt").getMaxLines());
    }

    /** Runs the chat service the main view started, until the account is connected to the chat socket. */
    private void connectChat(final String account) throws Exception {
        // Skips started services until the ChatService intent. The loop body is empty because the
        // condition does the consuming.
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(ChatService.class.getName())) {
            // other services
        }
        // Creates the service and calls onStartCommand with flags 0 and start id 1, which is how
        // the app's own start would arrive.
        Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
        waitUntil("chat socket", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // The socket is null until the first chat connection, so a missing socket counts
                // as not connected.
                ChatSocket socket = StandInApp.server().getStore().chat.socket;
                boolean connected = false;
                for (int i = 0; socket != null && i < socket.clients.size(); i++) {
                    // Matches on the connected client's account name, so a connection made by
                    // another account does not count.
                    connected |= socket.clients.get(i).account.account.equals(account);
                }
                return connected;
            }
        });
    }

    /** Opens the library from the main view's list and finds the name of the file's row. */
    private TextView fileName(MainViewActivity main, String library, final String file) throws Exception {
        // openLibrary returns the library's file-list screen, opened from the main view's list.
        Activity files = openLibrary(main, library).get();
        final ListView list = (ListView) files.findViewById(R.id.list);
        // A one-element array, because the anonymous Callable cannot assign a local variable.
        final TextView[] name = new TextView[1];
        waitUntil("row " + file, new Callable<Boolean>() {
            public Boolean call() {
                // The list is measured and laid out at 1080 by 4000 on every poll. A ListView
                // creates row views only during layout, so without this it has no children to
                // search.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 4000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (showsText(list.getChildAt(i), file)) {
                        // If more than one row shows the name, the last one wins.
                        name[0] = (TextView) list.getChildAt(i).findViewById(R.id.file_item_name);
                    }
                }
                return name[0] != null;
            }
        });
        return name[0];
    }

    /** Bob sends alice a message; waits until the app has it and its handler has run. */
    private void sendAndWait(String shown) throws Exception {
        final Store store = StandInApp.server().getStore();
        // The unread count is taken before sending, so the wait below looks for an increase rather
        // than any unread message.
        final int unread = ChatDataBaseManager.getInstance().getDialogUnReadCountById("private:1&2");
        synchronized (store) {
            // The leading sender prefix, as long as the "Bob Novak: " literal, is cut from shown.
            // The server sends only the body, while the notification is expected to end with that
            // body.
            store.chat.send(store.chat.find("private:1&2"), store.findAccount("bob"), shown.substring("Bob Novak: ".length()));
        }
        waitUntil("message received", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return ChatDataBaseManager.getInstance().getDialogUnReadCountById("private:1&2") > unread;
            }
        });
        // A further second lets work posted after the message is stored run, such as raising the
        // notification, before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int notifications(String text) {
        int count = 0;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Matches by suffix, so any sender prefix in the content text is allowed.
            // String.valueOf turns a null content text into "null" rather than throwing.
            if (String.valueOf(shadowOf(notification).getContentText()).endsWith(text)) {
                count++;
            }
        }
        return count;
    }
}
