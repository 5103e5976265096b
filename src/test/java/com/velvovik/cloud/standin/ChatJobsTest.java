/*
 * Drives the app's chat screens end to end under Robolectric against StandInServer. Each test logs
 * in, starts ChatService by hand from the queue of started services, and waits for the dialog
 * list. Tests change the server's Store directly, under its lock, to act as other clients. They
 * then poll with waitUntil callables that advance the main looper's clock, so the app's socket
 * handling and delayed work can run. Helpers find list rows by their visible text and build each
 * activity from the start intent that waitForStart returns. A @Before hook resets NotifyManager's
 * static instance so each test's application gets its own NotificationManager.
 */
package com.velvovik.cloud.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.AnnouncementActivity;
import com.velvovik.cloud.activitys.AnnouncementDetailActivity;
import com.velvovik.cloud.activitys.DialogMessageActivity;
import com.velvovik.cloud.activitys.DialogPrivateSettingActivity;
import com.velvovik.cloud.activitys.EntAnnouncementActivity;
import com.velvovik.cloud.activitys.EntLibraryFilePermissionsActivity;
import com.velvovik.cloud.activitys.EntLibrarySelectActivity;
import com.velvovik.cloud.activitys.FunctionExtendWebViewActivity;
import com.velvovik.cloud.activitys.LibraryFileSelectActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.net.ChatDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.cloud.notification.NotifyManager;
import com.velvovik.cloud.services.ChatService;
import com.velvovik.stubserver.Chat;
import com.velvovik.stubserver.NoticeRoutes;
import com.velvovik.stubserver.StandInServer;
import com.velvovik.stubserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The chat's jobs, run from the launcher against the stand-in server and its socket.io endpoint
 * (dialogs of stubs/server/accounts.json).
 */
public class ChatJobsTest extends StandInTest {

    /** The app's notification helper keeps the NotificationManager of the application it met first. */
    @Before
    public void forgetNotificationsOfTheTestBefore() throws Exception {
        // Clears the private static field by reflection; the first null is the receiver, which a
        // static field ignores. Without this, notification checks would query the manager of an
        // earlier test's application.
        Field instance = NotifyManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Set by openDialogs and read by the notification test to inspect the foreground notification.
     * It stays null until openDialogs runs.
     */
    private ChatService chatService;

    /** Logs in, runs the chat service the main view starts and waits for the dialog list. */
    private MainViewActivity openDialogs(String user, String password, final int dialogs) throws Exception {
        final MainViewActivity main = logIn(user, password);
        Intent service;
        // The loop body is empty because the condition itself takes each started-service intent
        // off the queue. It stops at ChatService's intent or when the queue runs out.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(ChatService.class.getName())) {
            // other services
        }
        // Robolectric does not run started services on its own, so the service is created and
        // given one start command from the captured intent.
        chatService = Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1).get();
        // Switches the pager to page 0, the dialog list, without a smooth scroll.
        main.setPageIndex(0, false);
        final ListView list = dialogList(main);
        waitUntil("dialog list", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly the expected count: 2 dialogs for the first account, 1 for the
                // account in the notice test.
                return list.getAdapter() != null && list.getAdapter().getCount() == dialogs;
            }
        });
        return main;
    }

    private static ListView dialogList(MainViewActivity main) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id plus the
        // position, so this finds the page-0 fragment.
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
                .getView().findViewById(R.id.list);
    }

    private static View row(MainViewActivity main, String name) {
        ListView list = dialogList(main);
        // Only rows currently laid out as children are searched; a dialog scrolled off screen
        // raises the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no dialog " + name);
    }

    /** Opens the dialog from the list as a tap does. */
    private DialogMessageActivity open(MainViewActivity main, String name) throws Exception {
        ListView list = dialogList(main);
        View row = row(main, name);
        // The child index is used as the adapter position, which matches while the list is
        // scrolled to its top.
        list.performItemClick(row, list.indexOfChild(row), 0);
        // Robolectric records the tap's start intent instead of launching it, so the activity is
        // built from that intent.
        return Robolectric.buildActivity(DialogMessageActivity.class, waitForStart(DialogMessageActivity.class)).setup().get();
    }

    /** Bob's dialog with Alice also holds 55 older notes, more than the first page of 50. */
    public static class LongDialog extends StandInApp {
        @Override
        protected void prepare(StandInServer server) {
            Chat chat = server.getStore().chat;
            Chat.Dialog dialog = chat.find("private:1&2");
            // Notes are dated 1000 dateline units apart, counting back from the earliest message,
            // so note 55 is the oldest.
            long first = dialog.messages.get(0).dateline;
            for (int i = 1; i <= 55; i++) {
                chat.add(dialog, server.getStore().findAccount("bob"), "Older note " + i, first - i * 1000L);
            }
            // Re-sorts by dateline because chat.add appends; the older notes then come before the
            // 3 original messages, giving 58 in all.
            dialog.messages.sort((a, b) -> Long.compare(a.dateline, b.dateline));
        }
    }

    @Test
    @Config(application = LongDialog.class)
    public void dialogListShowsUnreadCountsAndOpensTheMessagesPageByPage() throws Exception {
        MainViewActivity main = openDialogs("alice", "wonderland", 2);
        // Bob's two messages after Alice's are unread; Erin's one.
        View bobRow = row(main, "Bob Novak");
        assertEquals("2", ((TextView) bobRow.findViewById(R.id.message_dialog_red_message_count_tv)).getText().toString());
        assertEquals("1", ((TextView) row(main, "Erin Park").findViewById(R.id.message_dialog_red_message_count_tv)).getText().toString());
        final DialogMessageActivity chat = open(main, "Bob Novak");
        waitUntil("messages", shows(chat, "Done, three versions"));
        final ListView messages = (ListView) chat.findViewById(R.id.message_list);
        // Header views are subtracted so only messages count: the first page holds 50 of the 58.
        assertEquals(50, messages.getAdapter().getCount() - messages.getHeaderViewsCount());

        // At the top of the list, as a drag there ends, the older ones load.
        messages.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The list's private scroll listener is fetched from AbsListView so a drag can be
        // replayed. onScroll reports the top row as first visible, then the IDLE state ends the
        // drag, which is where the older page loads.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener.get(messages);
        scroll.onScroll(messages, 0, messages.getChildCount(), messages.getAdapter().getCount());
        scroll.onScrollStateChanged(messages, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("older messages", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // 50 shown plus the 8 remaining older messages make 58.
                return messages.getAdapter().getCount() - messages.getHeaderViewsCount() == 58;
            }
        });
    }

    @Test
    public void dialogReadOnAnotherDeviceClearsItsUnreadCount() throws Exception {
        final MainViewActivity main = openDialogs("alice", "wonderland", 2);
        assertEquals(View.VISIBLE, row(main, "Bob Novak").findViewById(R.id.message_dialog_red_message_count_tv).getVisibility());
        Store store = StandInApp.server().getStore();
        synchronized (store) {
            // Marks the dialog read for alice on the server, as another device would; the app must
            // learn of this through its connection.
            store.chat.read(store.chat.find("private:1&2"), store.findAccount("alice"));
        }
        waitUntil("Bob's count cleared", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return row(main, "Bob Novak").findViewById(R.id.message_dialog_red_message_count_tv).getVisibility() == View.INVISIBLE;
            }
        });
        assertEquals(View.VISIBLE, row(main, "Erin Park").findViewById(R.id.message_dialog_red_message_count_tv).getVisibility());
        // The local unread count must also drop to 0, not just the red badge.
        assertEquals(0, ChatDataBaseManager.getInstance().getDialogUnReadCountById("private:1&2"));
    }

    @Test
    public void sendsATextMessageWithEmojiButNoEmptyOne() throws Exception {
        MainViewActivity main = openDialogs("alice", "wonderland", 2);
        final DialogMessageActivity chat = open(main, "Bob Novak");
        waitUntil("messages", shows(chat, "Done, three versions"));
        EditText edit = (EditText) chat.findViewById(R.id.chat_edit);
        Button send = (Button) chat.findViewById(R.id.chat_send_btn);

        edit.setText("   ");
        // Text of spaces only counts as empty, so send stays disabled.
        assertFalse(send.isEnabled());

        edit.setText("Looks great \uD83D\uDC4D");
        assertTrue(send.isEnabled());
        send.performClick();
        final Chat.Dialog dialog = StandInApp.server().getStore().chat.find("private:1&2");
        waitUntil("message on the server", new Callable<Boolean>() {
            public Boolean call() {
                synchronized (StandInApp.server().getStore()) {
                    // The dialog starts with 3 messages on the server; the sent one makes 4.
                    return dialog.messages.size() == 4;
                }
            }
        });
        Chat.Message sent = dialog.messages.get(3);
        // The server keeps the emoji as the ":thumbsup:" shortcode, while the open dialog still
        // shows the emoji itself.
        assertEquals("Looks great :thumbsup:", sent.content);
        // Sender 1 is the id of the logged-in account, the same 1 that appears in the dialog id
        // private:1&2.
        assertEquals(1, sent.sender);
        assertEquals("", edit.getText().toString());
        waitUntil("sent message shown", shows(chat, "Looks great \uD83D\uDC4D"));
    }

    @Test
    public void messagePushedOverSocketShowsInTheDialogAndNotifiesInTheBackground() throws Exception {
        MainViewActivity main = openDialogs("alice", "wonderland", 2);
        // The chat service runs in the foreground under a notification with an icon, on a channel that exists.
        Notification running = shadowOf(chatService).getLastForegroundNotification();
        assertNotNull(running.getSmallIcon());
        // The notification's channel must be registered with the NotificationManager, not just
        // named.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(running.getChannelId()));
        ListView list = dialogList(main);
        View row = row(main, "Bob Novak");
        list.performItemClick(row, list.indexOfChild(row), 0);
        // The controller is kept so the activity can be paused later, which moves the dialog to
        // the background.
        ActivityController<DialogMessageActivity> controller = Robolectric.buildActivity(DialogMessageActivity.class,
                waitForStart(DialogMessageActivity.class)).setup();
        final DialogMessageActivity chat = controller.get();
        waitUntil("messages", shows(chat, "Done, three versions"));
        Store store = StandInApp.server().getStore();
        final Chat.Dialog dialog = store.chat.find("private:1&2");

        synchronized (store) {
            store.chat.send(dialog, store.findAccount("bob"), "Version four is up");
        }
        waitUntil("pushed message", shows(chat, "Version four is up"));
        // The open dialog marks it read on the server; in the foreground no notification is raised.
        waitUntil("read on the server", new Callable<Boolean>() {
            public Boolean call() {
                synchronized (StandInApp.server().getStore()) {
                    // The app must report the dialog read up to the pushed message's dateline, the
                    // 4th message at index 3.
                    return dialog.read.get("alice") == dialog.messages.get(3).dateline;
                }
            }
        });
        // With the dialog in the foreground, no notification at all may be posted.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        controller.pause();
        synchronized (store) {
            store.chat.send(dialog, store.findAccount("bob"), "Call me when you see it");
        }
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("notification", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                    // endsWith leaves room for any prefix before the sender and the text.
                    if (shadowOf(notification).getContentText().toString().endsWith("Bob Novak: Call me when you see it")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void sendsLibraryFilesIntoTheDialogAndOpensThemFromTheMessages() throws Exception {
        MainViewActivity main = openDialogs("alice", "wonderland", 2);
        DialogMessageActivity chat = open(main, "Bob Novak");
        waitUntil("messages", shows(chat, "Done, three versions"));
        // Alice owns the library, so download is granted unless she takes it back. The second file
        // is found by the search across her libraries.
        Chat.Message brief = sendFromDesign(chat, "brief.txt", false, true, 4);
        Chat.Message palette = sendFromDesign(chat, "palette.txt", true, false, 5);
        assertEquals(1, brief.sender);
        // The download switch decides whether "file_read" joins "file_preview" in the stored
        // permissions.
        assertEquals(java.util.Arrays.asList("file_preview", "file_read"), brief.permission);
        assertEquals(java.util.Arrays.asList("file_preview"), palette.permission);

        // Both arrive in the open dialog; a tap opens the file's preview, readable as granted.
        Intent preview = openFileMessage(chat, "brief.txt");
        FileData opened = preview.getParcelableExtra("filedata");
        assertEquals("brief.txt", opened.getFullpath());
        // The preview must carry the hash of the server's current version of the file.
        assertEquals(StandInApp.server().getStore().files.get(opened.getMountId(), "brief.txt").current().filehash,
                opened.getFilehash());
        // Each default is the opposite of the expected value, so a missing "file_read" extra fails
        // both checks.
        assertTrue(preview.getBooleanExtra("file_read", false));
        assertFalse(openFileMessage(chat, "palette.txt").getBooleanExtra("file_read", true));

        // Deleted from the library, brief.txt fails to download for another app; back on Wi-Fi the
        // failed download is queued again in its place, of the same kind (by file hash).
        final Store store = StandInApp.server().getStore();
        synchronized (store) {
            // The delete is recorded as done by the other account at the server's current time.
            store.files.delete(opened.getMountId(), "brief.txt", store.findAccount("bob"), Store.now());
        }
        PreviewActivity shown = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shown.findViewById(R.id.file_detail_more_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The action sheet opened by the more button offers the open-in-other-app item; picking it
        // starts a download, which must fail because the file is gone.
        pickSheetItem(R.id.action_file_detail_open_in_other_app);
        waitUntil("download failed", new Callable<Boolean>() {
            public Boolean call() {
                Cursor failed = NetManager.getInstance().getDownloadErrorItems(app);
                boolean done = failed.getCount() == 1;
                // Each poll closes its cursor so repeated checks do not leak cursors.
                failed.close();
                return done;
            }
        });
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // Changing the shadow's active network is not enough; the connectivity broadcast is what
        // the app reacts to.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Cursor rows = NetManager.getInstance().getDownloadingItem(app, "brief.txt", opened.getMountId());
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Expects the queued row's COLUMNS_DATA_TYPE to be 1.
        assertEquals(1, rows.getInt(NetManager.COLUMNS_DATA_TYPE));
        rows.close();
    }

    /**
     * Picks the file in Design through the add panel (or finds it by the libraries' search) and
     * sends it; returns it as the server keeps it.
     */
    private Chat.Message sendFromDesign(DialogMessageActivity chat, String name, boolean search, boolean download,
            int messages)
            throws Exception {
        // The add button opens the function grid, and the delay lets the grid get laid out before
        // its first cell is tapped.
        chat.findViewById(R.id.chat_add_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        GridView functions = (GridView) chat.findViewById(R.id.gridview);
        // Cell 0 of the grid starts the library picker.
        functions.performItemClick(functions.getChildAt(0), 0, 0);
        EntLibrarySelectActivity libraries = Robolectric.buildActivity(EntLibrarySelectActivity.class,
                waitForStart(EntLibrarySelectActivity.class)).setup().get();
        if (!search) {
            clickRow(libraries, R.id.yk_ent_library_select_list, "Design");
            LibraryFileSelectActivity files = Robolectric.buildActivity(LibraryFileSelectActivity.class,
                    waitForStart(LibraryFileSelectActivity.class)).setup().get();
            row(files, R.id.library_file_select_lv, name).findViewById(R.id.file_item_check_ll).performClick();
            files.findViewById(R.id.library_file_select_send_btn).performClick();
        } else {
            // Lets the toolbar menu be built before the search item is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            MenuItem item = ((Toolbar) libraries.findViewById(R.id.toolbar)).getMenu()
                    .findItem(R.id.yk_ent_library_file_select_search_menu);
            item.expandActionView();
            ((SearchView) item.getActionView()).setQuery(name, false);
            clickRow(libraries, R.id.yk_ent_library_file_select_search_lv, name);
        }
        EntLibraryFilePermissionsActivity permissions = Robolectric.buildActivity(EntLibraryFilePermissionsActivity.class,
                waitForStart(EntLibraryFilePermissionsActivity.class)).setup().get();
        ((CompoundButton) permissions.findViewById(R.id.btn_download_permission)).setChecked(download);
        shadowOf(permissions).clickMenuItem(R.id.send_btn);
        // Waits for the return to the dialog, which follows the send.
        waitForStart(DialogMessageActivity.class);
        Store store = StandInApp.server().getStore();
        synchronized (store) {
            java.util.List<Chat.Message> list = store.chat.find("private:1&2").messages;
            // The count is checked under the Store lock, and the newest message sits at index
            // messages - 1.
            assertEquals(messages, list.size());
            Chat.Message sent = list.get(messages - 1);
            // The message's file field is a list of maps; the first map's "fullpath" must be the
            // picked file's name.
            assertEquals(name, ((java.util.Map<?, ?>) ((java.util.List<?>) sent.file).get(0)).get("fullpath"));
            return sent;
        }
    }

    private Intent openFileMessage(DialogMessageActivity chat, String name) throws Exception {
        // The tap goes to the message's content area, which opens the file, and the
        // PreviewActivity intent is returned.
        row(chat, R.id.message_list, name).findViewById(R.id.dialog_message_normal_item_content_ll).performClick();
        return waitForStart(PreviewActivity.class);
    }

    @Test
    public void dialogSettingsStickToTopAndDoNotDisturb() throws Exception {
        MainViewActivity main = openDialogs("alice", "wonderland", 2);
        DialogMessageActivity chat = open(main, "Bob Novak");
        waitUntil("messages", shows(chat, "Done, three versions"));
        shadowOf(chat).clickMenuItem(R.id.btn_menu_dialog_setting);
        final DialogPrivateSettingActivity settings = Robolectric.buildActivity(DialogPrivateSettingActivity.class,
                waitForStart(DialogPrivateSettingActivity.class)).setup().get();
        final Chat.Dialog dialog = StandInApp.server().getStore().chat.find("private:1&2");

        ((CompoundButton) settings.findViewById(R.id.dialog_setting_top_sc)).setChecked(true);
        // The server's per-account settings array holds top at index 0 and do-not-disturb at index
        // 1: top on, then both on.
        waitUntil("top on the server", setting(dialog, 1, 0));
        ((CompoundButton) settings.findViewById(R.id.dialog_setting_no_disturb_sc)).setChecked(true);
        waitUntil("do not disturb on the server", setting(dialog, 1, 1));
        waitUntil("stored in the app", new Callable<Boolean>() {
            public Boolean call() {
                DialogData data = ChatDataBaseManager.getInstance().getDialogDataById("private:1&2");
                // The local dialog record must hold both flags, not just the server.
                return data.getTop() && data.getNotDisturb();
            }
        });
        // Bob's messages no longer raise the red count; the list shows the dialog first, muted.
        settings.finish();
        chat.finish();
        // Closing the screens does not update the list by itself, so the unread status and the
        // dialog fragment are refreshed by hand before idling.
        main.refreshUnReadStatus();
        ((com.velvovik.cloud.fragmentitem.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0")).refreshView();
        shadowOf(Looper.getMainLooper()).idle();
        // Pinned to top, the dialog is now the first row, and its muted flag is visible.
        View first = dialogList(main).getChildAt(0);
        assertTrue(showsText(first, "Bob Novak"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_dialog_no_disturb_flag_iv).getVisibility());
    }

    @Test
    public void searchFindsChatMessagesAndOpensTheirDialog() throws Exception {
        MainViewActivity main = openDialogs("alice", "wonderland", 2);
        DialogMessageActivity chat = open(main, "Bob Novak");
        waitUntil("messages", shows(chat, "Done, three versions"));
        chat.finish();

        shadowOf(main).clickMenuItem(R.id.btn_menu_search);
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, waitForStart(SearchActivity.class))
                .setup().get();
        ((EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.search_stick_edit)).setText("versions");
        // The row shows the dialog and the message around the keyword.
        waitUntil("found message", shows(search, "...ne, three versions"));
        // A message without the keyword must not appear in the results.
        assertFalse(showsText(search.getWindow().getDecorView(), "...e logo sketches ready?"));
        ViewGroup results = (ViewGroup) search.findViewById(R.id.content_ll);
        for (int i = 0; i < results.getChildCount(); i++) {
            if (showsText(results.getChildAt(i), "Bob Novak")) {
                // Every result row that shows the dialog's name is clicked.
                results.getChildAt(i).performClick();
            }
        }
        Intent opened = waitForStart(DialogMessageActivity.class);
        assertEquals("private:1&2", ((DialogData) opened.getParcelableExtra("dialog_data")).getId());
    }

    /**
     * The team's admin publishes two notices while Bob is connected; they reach his app over
     * socket.io. The dialog list leaves notice dialogs out (ChatDataBaseManager's shielding), so
     * the announcements screen is started as the list's notice row starts it.
     */
    @Test
    public void teamAnnouncementsAreListedAndOneOpens() throws Exception {
        // This account has 1 dialog in the list because notice dialogs are left out.
        MainViewActivity main = openDialogs("bob", "builder42", 1);
        final Store store = StandInApp.server().getStore();
        Chat.Message first, second;
        synchronized (store) {
            first = NoticeRoutes.publish(store, store.findTeam("Velvovik Studio"), "Office move", "We move on Monday.");
        }
        // The second notice is published only after the first is stored, which fixes their order
        // in the list checked below.
        waitUntil("first notice stored", notices(1));
        synchronized (store) {
            second = NoticeRoutes.publish(store, store.findTeam("Velvovik Studio"), "Studio closed", "Closed on Friday.");
        }
        waitUntil("second notice stored", notices(2));

        AnnouncementActivity teams = Robolectric.buildActivity(AnnouncementActivity.class,
                new Intent(main, AnnouncementActivity.class)).setup().get();
        ViewGroup rows = (ViewGroup) teams.findViewById(R.id.notice_ll);
        // Both notices belong to one team, so the screen shows a single row.
        assertEquals(1, rows.getChildCount());
        assertTrue(showsText(rows.getChildAt(0), "Velvovik Studio"));
        rows.getChildAt(0).performClick();
        EntAnnouncementActivity list = Robolectric.buildActivity(EntAnnouncementActivity.class,
                waitForStart(EntAnnouncementActivity.class)).setup().get();
        ListView notices = (ListView) list.findViewById(R.id.notice_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notices.getAdapter().getCount());
        assertTrue(showsText(notices.getChildAt(0), "Office move"));
        assertTrue(showsText(notices.getChildAt(1), "Studio closed"));
        // The publisher's name is shown on the notice row.
        assertTrue(showsText(notices.getChildAt(1), "Alice Chen"));

        notices.performItemClick(notices.getChildAt(1), 1, 1);
        AnnouncementDetailActivity detail = Robolectric.buildActivity(AnnouncementDetailActivity.class,
                waitForStart(AnnouncementDetailActivity.class)).setup().get();
        String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        // The detail page loads base URL + "/notice/view?message_id=" + the id of the tapped
        // notice.
        assertEquals(StandInApp.server().getBaseUrl() + "/notice/view?message_id=" + second.id, url);
        // Fetches the page over HTTP from the server; the "\\A" delimiter makes Scanner return the
        // whole stream as one token.
        String page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The page itself is the failure message, so a failed check shows what was served.
        assertTrue(page, page.contains("<h1>Studio closed</h1>") && page.contains("Closed on Friday."));

        // In a slide window (as a link opens the page there), its slide link to the notice before
        // goes through the page's bridge and opens that notice's page at the app's host.
        java.util.regex.Matcher call = java.util.regex.Pattern.compile("data-call='([^']*)'").matcher(page);
        assertTrue(page, call.find());
        FunctionExtendWebViewActivity.actionSlideWindow(detail, "Studio closed", url);
        FunctionExtendWebViewActivity window = Robolectric.buildActivity(FunctionExtendWebViewActivity.class,
                waitForStart(FunctionExtendWebViewActivity.class)).setup().get();
        // The captured call is passed to the window's bridge; it must start another slide window
        // whose slide_url is the first notice's page.
        window.send(call.group(1));
        assertEquals(StandInApp.server().getBaseUrl() + "/notice/view?message_id=" + first.id,
                waitForStart(FunctionExtendWebViewActivity.class).getStringExtra("slide_url"));
    }

    private static Callable<Boolean> notices(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // Counts the notice messages stored locally for the dialog "notice:1".
                return ChatDataBaseManager.getInstance().getDialogMessageList("notice:1").size() == count;
            }
        };
    }

    private static Callable<Boolean> setting(final Chat.Dialog dialog, final long top, final long notDisturb) {
        return new Callable<Boolean>() {
            public Boolean call() {
                synchronized (StandInApp.server().getStore()) {
                    // The settings entry is null until the account first changes a setting, and
                    // the check then fails.
                    long[] setting = dialog.settings.get("alice");
                    return setting != null && setting[0] == top && setting[1] == notDisturb;
                }
            }
        };
    }

    /** The row of the list showing text, once the list shows it (scrolling down to it). */
    private static View row(final android.app.Activity activity, final int list, final String text) throws Exception {
        // A one-element array carries the found row out of the anonymous Callable, which can only
        // capture final locals.
        final View[] found = new View[1];
        waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                ListView view = (ListView) activity.findViewById(list);
                for (int i = 0; i < view.getChildCount(); i++) {
                    if (showsText(view.getChildAt(i), text)) {
                        found[0] = view.getChildAt(i);
                        return true;
                    }
                }
                // rows below the screen come up as the list scrolls
                view.setSelection(view.getLastVisiblePosition());
                return false;
            }
        });
        return found[0];
    }

    private static void clickRow(android.app.Activity activity, int list, String text) throws Exception {
        View row = row(activity, list, text);
        ListView view = (ListView) activity.findViewById(list);
        // Adds the first visible position to the child index to get the adapter position, which
        // keeps the position right after scrolling.
        view.performItemClick(row, view.getFirstVisiblePosition() + view.indexOfChild(row), 0);
    }

    private static Callable<Boolean> shows(final android.app.Activity activity, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // the app's delayed refreshes run as time passes
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return showsText(activity.getWindow().getDecorView(), text);
            }
        };
    }
}
