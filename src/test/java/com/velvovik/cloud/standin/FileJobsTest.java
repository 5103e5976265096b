package com.velvovik.cloud.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.CollectNameModifyActivity;
import com.velvovik.cloud.activitys.CollectSettingActivity;
import com.velvovik.cloud.activitys.FileAttributeActivity;
import com.velvovik.cloud.activitys.FileCollectActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FileRemarkActivity;
import com.velvovik.cloud.activitys.FileRemindActivity;
import com.velvovik.cloud.activitys.FileRecycleActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.HistoryActivity;
import com.velvovik.cloud.activitys.LinkSettingActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.RemindMemberListActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.services.ChatService;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.library.util.Util;
import com.velvovik.stubserver.FavoriteStore;
import com.velvovik.stubserver.FileStore;
import com.velvovik.stubserver.Reminds;
import com.velvovik.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The jobs on files and folders of a library, from the launcher through the library list and the
 * file list screen against the stand-in server's file store (Design: Sketches/, Sketches/Old/,
 * Sketches/logo.svg, Archive/, brief.txt with two older versions, palette.txt).
 */
public class FileJobsTest extends StandInTest {

    private MainViewActivity main;

    /** Logs alice in and opens the library from the main view's library list. */
    private FileListActivity openLibrary(String name) throws Exception {
        main = logIn("alice", "wonderland");
        FileListActivity activity = openLibrary(main, name).get();
        waitForRow(activity, "palette.txt");
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void browseIntoFoldersAndBack() throws Exception {
        FileListActivity activity = openLibrary("Design");

        FileStore.Entry brief = files().get(mountOf("Design"), "brief.txt");
        View briefRow = row(activity, "brief.txt");
        assertEquals(Util.formatFileSize(activity, brief.current().size) + ",", text(briefRow, R.id.file_item_size));
        assertEquals(Util.formateTime(brief.dateline * 1000, "yyyy-MM-dd HH:mm", activity), text(briefRow, R.id.file_item_dateline));
        assertEquals(activity.getString(R.string.me), text(briefRow, R.id.file_item_lastmembername));
        View sketches = row(activity, "Sketches");
        assertEquals("", text(sketches, R.id.file_item_size));
        assertNotNull(row(activity, "Archive"));

        sketches.findViewById(R.id.file_item_rl).performClick();
        waitForRow(activity, "logo.svg");
        assertNotNull(row(activity, "Old"));
        assertNull(row(activity, "brief.txt"));

        // Under the return row: all selected, then each row again, leaves nothing to act on.
        shadowOf(activity).clickMenuItem(R.id.btn_menu_edit_mode);
        clickActionItem(activity, R.id.btn_menu_all);
        row(activity, "logo.svg").findViewById(R.id.file_item_rl).performClick();
        row(activity, "Old").findViewById(R.id.file_item_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int action : new int[] {R.id.btn_menu_delete, R.id.btn_menu_move, R.id.btn_menu_copy, R.id.btn_menu_cache}) {
            assertFalse(findItemView(activity.getWindow().getDecorView(), action).isEnabled());
        }
        activity.findViewById(R.id.action_mode_close_button).performClick();

        list(activity).findViewById(R.id.file_list_return).performClick();
        waitForRow(activity, "brief.txt");
        assertNull(row(activity, "logo.svg"));
    }

    /** A tap on the add button as the screen reads it: down, then up. */
    private static void tapAdd(Activity activity) {
        View add = activity.findViewById(R.id.filelist_add_btn);
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void createFolderRefusesEmptyAndInvalidNames() throws Exception {
        final FileListActivity activity = openLibrary("Design");
        final int design = mountOf("Design");
        tapAdd(activity);
        pickSheetItem(R.id.action_folder);

        final MaterialDialog dialog = latestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.dialog_edit);
        TextView check = (TextView) dialog.findViewById(R.id.dialog_check);
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        name.setText("Drafts");
        name.setText("  ");
        assertFalse(ok.isEnabled());
        name.setText("v1.");
        assertFalse(ok.isEnabled());
        assertEquals(activity.getString(R.string.name_invalid_file_name), check.getText().toString());
        name.setText("a/b");
        assertFalse(ok.isEnabled());
        assertEquals(activity.getString(R.string.tip_name_contain_special_char), check.getText().toString());
        name.setText("Archive");
        ok.performClick();
        assertEquals(activity.getString(R.string.same_file_name_exist), check.getText().toString());
        assertTrue(dialog.isShowing());

        name.setText("Drafts");
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitUntil("folder created", new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        assertTrue(files().get(design, "Drafts/").dir);
        waitForRow(activity, "Drafts");
        assertEquals(5, files().list(design, "").size());
    }

    /** Clicks the item of the action mode the screen shows (edit mode). */
    private static void clickActionItem(Activity activity, int itemId) {
        // The action mode's bar fades in first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View item = findItemView(activity.getWindow().getDecorView(), itemId);
        assertNotNull("action item " + itemId, item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findItemView(View view, int itemId) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId
                && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItemView(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the row's sheet of file actions (the "more" button) and picks an item. */
    private static void fileAction(Activity activity, String name, int itemId) {
        row(activity, name).findViewById(R.id.file_item_drop_down_control_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickSheetItem(itemId);
    }

    /** In the folder picker: the library (from the library list), then the folder, then OK. */
    private FolderActivity pickTarget(String library, final String folder) throws Exception {
        final FolderActivity picker = Robolectric.buildActivity(FolderActivity.class, waitForStart(FolderActivity.class))
                .setup().get();
        if (library != null) {
            final ListView libraries = find(picker.findViewById(R.id.pinned_list), ListView.class);
            waitUntil("library list", new Callable<Boolean>() {
                public Boolean call() {
                    return libraries.getAdapter() != null && libraries.getAdapter().getCount() > 0;
                }
            });
            for (int i = 0; i < libraries.getAdapter().getCount(); i++) {
                Object item = libraries.getAdapter().getItem(i);
                if (item instanceof CompareMount && ((CompareMount) item).getOrgName().equals(library)) {
                    libraries.performItemClick(null, i, i);
                }
            }
        }
        final View row = waitForRow(picker, folder);
        row.performClick();
        final TextView title = (TextView) picker.findViewById(R.id.folder_path_title_tv);
        waitUntil("folder " + folder + " open", new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().equals(folder);
            }
        });
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.btn_ok_menu));
        waitUntil("picker done", new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        return picker;
    }

    @Test
    public void renameMoveCopyAndDeleteSeveral() throws Exception {
        final FileListActivity activity = openLibrary("Design");
        final int design = mountOf("Design");
        final int contracts = mountOf("Contracts");
        String briefHash = files().get(design, "brief.txt").hash;
        synchronized (StandInApp.server().getStore()) {
            files().addFolder(contracts, "Sketches/", StandInApp.server().getStore().findAccount("alice"), Store.now());
        }

        fileAction(activity, "palette.txt", R.id.action_rename);
        MaterialDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText("colors.txt");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        waitForRow(activity, "colors.txt");
        assertNull(files().get(design, "palette.txt"));
        assertEquals("blue, white", new String(files().get(design, "colors.txt").current().bytes, "UTF-8"));

        fileAction(activity, "brief.txt", R.id.action_move);
        pickTarget(null, "Archive");
        assertNull(files().get(design, "brief.txt"));
        assertEquals(briefHash, files().get(design, "Archive/brief.txt").hash);
        assertEquals(3, files().get(design, "Archive/brief.txt").versions.size());

        // Another library's folder of the same path is not the folder itself.
        fileAction(activity, "Sketches", R.id.action_copy);
        pickTarget("Contracts", "Sketches");
        assertNotNull(files().get(contracts, "Sketches/Sketches/logo.svg"));

        // Several at once, in edit mode: copy into Archive, then delete.
        shadowOf(activity).clickMenuItem(R.id.btn_menu_edit_mode);
        row(activity, "Sketches").findViewById(R.id.file_item_rl).performClick();
        row(activity, "colors.txt").findViewById(R.id.file_item_rl).performClick();
        clickActionItem(activity, R.id.btn_menu_copy);
        pickTarget("Design", "Archive");
        assertNotNull(files().get(design, "Archive/Sketches/logo.svg"));
        assertNotNull(files().get(design, "Archive/Sketches/Old/"));
        assertNotNull(files().get(design, "Archive/colors.txt"));
        assertNotNull(files().get(design, "Sketches/logo.svg"));

        shadowOf(activity).clickMenuItem(R.id.btn_menu_edit_mode);
        row(activity, "Sketches").findViewById(R.id.file_item_rl).performClick();
        row(activity, "colors.txt").findViewById(R.id.file_item_rl).performClick();
        clickActionItem(activity, R.id.btn_menu_delete);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("deleted", new Callable<Boolean>() {
            public Boolean call() {
                return files().get(design, "colors.txt") == null && row(activity, "Sketches") == null;
            }
        });
        assertNull(files().get(design, "Sketches/logo.svg"));
        assertEquals(4, files().recycleBin(design).size());
        assertNotNull(row(activity, "Archive"));
    }

    @Test
    public void recycleBinRestoresAFileAndEmpties() throws Exception {
        final int design = mountOf("Design");
        FileListActivity activity = openLibrary("Design");
        fileAction(activity, "palette.txt", R.id.action_delete);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("deleted", new Callable<Boolean>() {
            public Boolean call() {
                return files().get(design, "palette.txt") == null;
            }
        });
        fileAction(activity, "Sketches", R.id.action_delete);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("deleted", new Callable<Boolean>() {
            public Boolean call() {
                return files().get(design, "Sketches/") == null;
            }
        });

        shadowOf(activity).clickMenuItem(R.id.btn_menu_library_recycle);
        final Activity bin = Robolectric.buildActivity(FileRecycleActivity.class, waitForStart(FileRecycleActivity.class))
                .setup().get();
        waitForRow(bin, "Sketches");
        row(bin, "palette.txt").findViewById(R.id.file_item_drop_down_recover).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("recovered", new Callable<Boolean>() {
            public Boolean call() {
                return row(bin, "palette.txt") == null;
            }
        });
        assertEquals("blue, white", new String(files().get(design, "palette.txt").current().bytes, "UTF-8"));
        assertEquals(3, files().recycleBin(design).size());

        shadowOf(bin).clickMenuItem(R.id.btn_menu_empty_trash);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("emptied", new Callable<Boolean>() {
            public Boolean call() {
                return row(bin, "Sketches") == null;
            }
        });
        assertEquals(0, files().recycleBin(design).size());
        assertNull(files().get(design, "Sketches/logo.svg"));
    }

    @Test
    public void attributesAndHistoryRestoreAnOlderVersion() throws Exception {
        final int design = mountOf("Design");
        FileListActivity activity = openLibrary("Design");
        FileStore.Entry brief = files().get(design, "brief.txt");

        fileAction(activity, "brief.txt", R.id.action_attribute);
        Activity attributes = Robolectric.buildActivity(FileAttributeActivity.class,
                waitForStart(FileAttributeActivity.class)).setup().get();
        final TextView modified = (TextView) attributes.findViewById(R.id.file_attr_modify_desc);
        waitUntil("file info", new Callable<Boolean>() {
            public Boolean call() {
                return modified.getText().toString().startsWith("Alice Chen  ");
            }
        });
        assertEquals("Alice Chen  " + Util.formateTime(brief.dateline * 1000, "yyyy-MM-dd HH:mm", activity),
                modified.getText().toString());
        assertEquals(Util.formatFileSize(activity, brief.current().size), text(attributes.getWindow().getDecorView(), R.id.file_attr_size_content));
        assertEquals("Design/brief.txt", text(attributes.getWindow().getDecorView(), R.id.file_attr_position_content));

        fileAction(activity, "Sketches", R.id.action_attribute);
        Activity folder = Robolectric.buildActivity(FileAttributeActivity.class,
                waitForStart(FileAttributeActivity.class)).setup().get();
        final TextView amount = (TextView) folder.findViewById(R.id.file_attr_amount);
        waitUntil("folder attribute", new Callable<Boolean>() {
            public Boolean call() {
                return amount.getText().length() > 0;
            }
        });
        assertEquals(activity.getString(R.string.yk_folder_attribute, 1, 1), amount.getText().toString());

        fileAction(activity, "brief.txt", R.id.action_history);
        final Activity history = Robolectric.buildActivity(HistoryActivity.class, waitForStart(HistoryActivity.class))
                .setup().get();
        View oldest = waitForRow(history, activity.getString(R.string.history_item_version, "1"));
        assertNotNull(row(history, activity.getString(R.string.history_item_version, "3")));
        oldest.findViewById(R.id.file_item_drop_down_control_revert).performClick();
        waitForRow(history, activity.getString(R.string.history_item_version, "4"));
        assertEquals("First brief", new String(files().get(design, "brief.txt").current().bytes, "UTF-8"));
        assertEquals(brief.hash, files().get(design, "brief.txt").hash);
    }

    /** The view under root that shows text, or null. */
    private static View shown(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void searchByNameAndOpenAResult() throws Exception {
        FileListActivity activity = openLibrary("Design");
        shadowOf(activity).clickMenuItem(R.id.btn_menu_search);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, waitForStart(SearchActivity.class))
                .setup().get();
        ((EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.search_stick_edit)).setText("LOGO");
        final View results = search.findViewById(R.id.content_ll);
        waitUntil("results", new Callable<Boolean>() {
            public Boolean call() {
                return shown(results, "logo.svg") != null;
            }
        });
        assertNull(shown(results, "brief.txt"));
        View result = shown(results, "logo.svg");
        while (!result.hasOnClickListeners()) {
            result = (View) result.getParent();
        }
        result.performClick();

        FileListActivity opened = Robolectric.buildActivity(FileListActivity.class, waitForStart(FileListActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitForRow(opened, "logo.svg");
        assertNotNull(row(opened, "Old"));
        assertEquals("Sketches/logo.svg", opened.getIntent().getStringExtra("fullpath"));
    }

    /** Shares the row's file as a link: the share sheet, then the link settings screen. */
    private Activity linkSettings(FileListActivity activity, String name) throws Exception {
        row(activity, name).findViewById(R.id.file_item_drop_down_control_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickSheetItem(R.id.action_link);
        return Robolectric.buildActivity(LinkSettingActivity.class, waitForStart(LinkSettingActivity.class)).setup().get();
    }

    private static void sendLink(final Activity settings) throws Exception {
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.send_btn));
        waitUntil("link made", new Callable<Boolean>() {
            public Boolean call() {
                return settings.isFinishing();
            }
        });
    }

    @Test
    public void shareLinksWithTheirSettings() throws Exception {
        final int design = mountOf("Design");
        FileListActivity activity = openLibrary("Design");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        Activity settings = linkSettings(activity, "brief.txt");
        settings.findViewById(R.id.link_setting_deadline_rl).performClick();
        RecyclerView days = latestDialog().getRecyclerView();
        days.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        days.layout(0, 0, 600, 2000);
        days.getChildAt(0).performClick();
        assertEquals("Never expires", text(settings.getWindow().getDecorView(), R.id.link_setting_deadline_tv));
        ((SwitchCompat) settings.findViewById(R.id.link_setting_download_sc)).setChecked(true);
        ((EditText) settings.findViewById(R.id.link_setting_password_et)).setText("s3cret");
        sendLink(settings);

        FileStore.Link link = files().links.get(0);
        assertEquals(StandInApp.server().getBaseUrl() + "/link/" + link.code,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(files().get(design, "brief.txt"), link.entry);
        assertEquals("download", link.auth);
        assertEquals("s3cret", link.password);
        assertEquals("-1", link.deadline);

        sendLink(linkSettings(activity, "Sketches"));
        link = files().links.get(1);
        assertEquals(files().get(design, "Sketches/"), link.entry);
        assertEquals("preview", link.auth);
        // The screen's default: 7 days.
        long week = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        assertTrue(link.deadline, Math.abs(Long.parseLong(link.deadline) - week) < 120);
        assertEquals("", link.password);
    }

    private Activity openRemarks(FileListActivity activity, String name) throws Exception {
        row(activity, name).findViewById(R.id.file_item_drop_down_control_remark).performClick();
        final Activity remarks = Robolectric.buildActivity(FileRemarkActivity.class, waitForStart(FileRemarkActivity.class))
                .setup().get();
        final TextView count = (TextView) remarks.findViewById(R.id.remark_message_count);
        waitUntil("remark list", new Callable<Boolean>() {
            public Boolean call() {
                return count.getText().length() > 0;
            }
        });
        return remarks;
    }

    @Test
    public void remarksOnAFileAndTheirList() throws Exception {
        final int design = mountOf("Design");
        FileListActivity activity = openLibrary("Design");
        Activity remarks = openRemarks(activity, "brief.txt");
        final TextView count = (TextView) remarks.findViewById(R.id.remark_message_count);
        assertEquals(activity.getString(R.string.yk_file_remark_count, 0), count.getText().toString());
        EditText edit = (EditText) remarks.findViewById(R.id.remark_edit);
        View send = remarks.findViewById(R.id.remark_send_btn);
        edit.setText("   ");
        assertFalse(send.isEnabled());
        for (String message : new String[]{"Looks good", "Ship it"}) {
            edit.setText(message);
            send.performClick();
            final String expected = activity.getString(R.string.yk_file_remark_count,
                    message.equals("Ship it") ? 2 : 1);
            waitUntil("remark sent", new Callable<Boolean>() {
                public Boolean call() {
                    return count.getText().toString().equals(expected);
                }
            });
        }
        List<FileStore.Remark> stored = files().get(design, "brief.txt").remarks;
        assertEquals("Looks good", stored.get(0).message);
        assertEquals("Ship it", stored.get(1).message);
        assertEquals("alice", stored.get(1).member.account);

        Activity again = openRemarks(activity, "brief.txt");
        assertEquals(activity.getString(R.string.yk_file_remark_count, 2),
                text(again.getWindow().getDecorView(), R.id.remark_message_count));
        waitForRow(again, "Looks good");
        assertNotNull(row(again, "Ship it"));
        assertNotNull(row(again, "Alice Chen"));

        // More remarks than a page of 20: at the top of the list, as a drag there ends, the older ones load.
        synchronized (StandInApp.server().getStore()) {
            for (int i = 1; i <= 23; i++) {
                FileStore.Remark remark = new FileStore.Remark();
                remark.member = stored.get(0).member;
                remark.message = "Noted " + i;
                remark.datelineMs = stored.get(1).datelineMs + i;
                stored.add(remark);
            }
        }
        Activity more = openRemarks(activity, "brief.txt");
        final ListView list = list(more);
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener.get(list);
        scroll.onScroll(list, 0, list.getChildCount(), list.getAdapter().getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("older remarks", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 25);
        list.setSelection(0);
        assertNotNull(row(more, "Looks good"));
    }

    /** Taps the remark screen's remind button and picks in the member list it opens. */
    private void pickReminded(Activity remarks, String... names) throws Exception {
        remarks.findViewById(R.id.remark_remind_btn).performClick();
        Intent pick = waitForStart(RemindMemberListActivity.class);
        Activity members = Robolectric.buildActivity(RemindMemberListActivity.class, pick).setup().get();
        waitForRow(members, "Bob Novak");
        assertNull(row(members, "Alice Chen"));
        for (String name : names) {
            row(members, name).findViewById(R.id.yk_member_select_item_ll).performClick();
        }
        members.findViewById(names.length == 0 ? R.id.remind_all_member_ll
                : R.id.select_container_member_selected_confirm_btn).performClick();
        assertTrue(members.isFinishing());
        shadowOf(remarks).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
    }

    /**
     * A remark reminds the members picked in the member list, or everyone; a reminded member sees
     * the reminder (a remind dialog over the chat host) in the file remind screen and answers it.
     */
    @Test
    public void remarksRemindMembersWhoSeeAndAnswerTheReminder() throws Exception {
        final int design = mountOf("Design");
        final Store store = StandInApp.server().getStore();
        final Store.Account alice = store.findAccount("alice");
        final Store.Account bob = store.findAccount("bob");
        FileListActivity activity = openLibrary("Design");
        Activity remarks = openRemarks(activity, "palette.txt");
        final TextView count = (TextView) remarks.findViewById(R.id.remark_message_count);
        EditText edit = (EditText) remarks.findViewById(R.id.remark_edit);
        pickReminded(remarks, "Bob Novak", "Erin Park");
        assertEquals("@Bob Novak\u0001@Erin Park\u0001", edit.getText().toString());
        edit.getText().append("please check");
        remarks.findViewById(R.id.remark_send_btn).performClick();
        waitUntil("first remark sent", new Callable<Boolean>() {
            public Boolean call() {
                return count.getText().toString().equals(count.getResources().getString(R.string.yk_file_remark_count, 1));
            }
        });
        pickReminded(remarks);
        assertEquals("@all\u0001", edit.getText().toString());
        edit.getText().append("meeting at three");
        remarks.findViewById(R.id.remark_send_btn).performClick();
        waitUntil("remarks sent", new Callable<Boolean>() {
            public Boolean call() {
                return count.getText().toString().equals(count.getResources().getString(R.string.yk_file_remark_count, 2));
            }
        });
        List<FileStore.Remark> stored = files().get(design, "palette.txt").remarks;
        assertEquals("[@ id=" + bob.id + "]@Bob Novak[/@] [@ id="
                + store.findAccount("erin").id + "]@Erin Park[/@] please check", stored.get(0).message);
        assertEquals("[@ id=all]@all[/@] meeting at three", stored.get(1).message);
        // Each reminded member's remind dialog holds the remarks with the file; none for Alice.
        assertEquals(2, store.chat.find("remind:" + bob.id).messages.size());
        assertEquals(2, store.chat.find("remind:" + store.findAccount("erin").id).messages.size());
        assertEquals(1, store.chat.find("remind:" + store.findAccount("dora").id).messages.size());
        assertNull(store.chat.find("remind:" + alice.id));

        // Bob reminds Alice from his device: it reaches her over the chat host and opens in the
        // file remind screen.
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(ChatService.class.getName())) {
            // other services
        }
        Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
        main.setPageIndex(0, false);
        final ListView dialogs = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.list);
        waitUntil("dialog list", new Callable<Boolean>() {
            public Boolean call() {
                return dialogs.getAdapter() != null && dialogs.getAdapter().getCount() == 2;
            }
        });
        synchronized (store) {
            Reminds.remark(store, design, files().get(design, "palette.txt"), bob,
                    "[@ id=" + alice.id + "]@Alice Chen[/@] colours are final");
        }
        final View[] reminders = new View[1];
        waitUntil("remind dialog", new Callable<Boolean>() {
            public Boolean call() {
                // The dialog list refreshes 300 ms after a message is stored.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                for (int i = 0; i < dialogs.getChildCount(); i++) {
                    reminders[0] = showsText(dialogs.getChildAt(i), "Reminders") ? dialogs.getChildAt(i) : reminders[0];
                }
                return reminders[0] != null;
            }
        });
        dialogs.performItemClick(reminders[0], dialogs.indexOfChild(reminders[0]), 0);
        Activity remind = Robolectric.buildActivity(FileRemindActivity.class, waitForStart(FileRemindActivity.class))
                .setup().get();
        View message = waitForRow(remind, "@Alice Chen colours are final");
        assertTrue(showsText(message, "Bob Novak"));
        assertTrue(showsText(message, "palette.txt"));
        assertTrue(showsText(message, "Design"));

        // Replying from the reminder's menu: the file's remark screen opens with a reply to Bob,
        // which reminds him in turn.
        message.findViewById(R.id.remind_message_ll).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        Activity reply = Robolectric.buildActivity(FileRemarkActivity.class, waitForStart(FileRemarkActivity.class))
                .setup().get();
        final EditText replyEdit = (EditText) reply.findViewById(R.id.remark_edit);
        final String prefill = reply.getString(R.string.yk_file_remark_reply) + "@Bob Novak:\u0001";
        waitUntil("reply to Bob", new Callable<Boolean>() {
            public Boolean call() {
                return replyEdit.getText().toString().equals(prefill);
            }
        });
        replyEdit.getText().append("thanks");
        reply.findViewById(R.id.remark_send_btn).performClick();
        waitUntil("reply stored", new Callable<Boolean>() {
            public Boolean call() {
                synchronized (store) {
                    return store.chat.find("remind:" + bob.id).messages.size() == 3;
                }
            }
        });
        assertTrue(stored.get(2).message.contains("[@ id=" + bob.id + "]@Bob Novak[/@]"));
    }

    /** The favourites picker the screen shows, laid out. */
    private static RecyclerView favoritesPicker() throws Exception {
        final RecyclerView[] picker = new RecyclerView[1];
        waitUntil("favourites picker", new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                picker[0] = dialog == null || !dialog.isShowing() ? null
                        : (RecyclerView) dialog.findViewById(R.id.favorite_dialog_list_rv);
                return picker[0] != null;
            }
        });
        picker[0].measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        picker[0].layout(0, 0, 600, 2000);
        return picker[0];
    }

    /** Adds the row's file to the favourites list of that name, creating the list if asked. */
    private void addToFavorites(FileListActivity activity, String name, String list, boolean create) throws Exception {
        fileAction(activity, name, R.id.action_add_favor);
        RecyclerView picker = favoritesPicker();
        if (create) {
            picker.getChildAt(0).findViewById(R.id.create_fav_tv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MaterialDialog dialog = latestDialog();
            ((EditText) dialog.findViewById(R.id.dialog_create_fav_name_et)).setText(list);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            picker = favoritesPicker();
            while (picker.getChildCount() < 2) {
                picker = favoritesPicker();
            }
        }
        for (int i = 1; i < picker.getChildCount(); i++) {
            if (showsText(picker.getChildAt(i), list)) {
                picker.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no favourites list " + list);
    }

    @Test
    public void favouritesListsAddRenameAndShow() throws Exception {
        final int design = mountOf("Design");
        FileListActivity activity = openLibrary("Design");
        final FavoriteStore favorites = StandInApp.server().getStore().favorites;

        // A cut-off favourites cache reads as no lists.
        Files.write(Paths.get(YKUtilOffline.getCachePath() + YKUtilOffline.CACHE_FAVORITES + "favorites"),
                "{\"list\":[".getBytes("UTF-8"));
        addToFavorites(activity, "brief.txt", "Moodboard", true);
        addToFavorites(activity, "palette.txt", "Moodboard", false);
        waitUntil("files in the list", new Callable<Boolean>() {
            public Boolean call() {
                return favorites.lists.size() == 1 && favorites.lists.get(0).files.size() == 2;
            }
        });
        FavoriteStore.FavList list = favorites.lists.get(0);
        assertEquals("Moodboard", list.name);
        // A new list takes the first colour, stored as a colour value.
        assertEquals(activity.getString(R.string.fav_color_red), list.color);
        assertTrue(list.color, list.color.matches("#[0-9A-F]{6}"));
        assertEquals(files().get(design, "palette.txt"), list.files.get(1));

        // The favourites screen, from the main view's favourites menu (last visited, starred, then the lists).
        main.findViewById(R.id.action_bar_ll).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = find(menu.getContentView(), ListView.class);
        assertEquals(3, items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        Activity screen = Robolectric.buildActivity(FileCollectActivity.class, waitForStart(FileCollectActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitForRow(screen, "brief.txt");
        assertNotNull(row(screen, "palette.txt"));
        fileAction(screen, "palette.txt", R.id.action_cancel_favor);
        waitUntil("taken out of the list", () -> list.files.size() == 1 && row(screen, "palette.txt") == null);

        // Renaming the list: its settings, then the name screen; an empty name is refused.
        shadowOf(screen).clickMenuItem(R.id.btn_collect_menu_setting);
        Activity settings = Robolectric.buildActivity(CollectSettingActivity.class,
                waitForStart(CollectSettingActivity.class)).setup().get();
        assertEquals("Moodboard", text(settings.getWindow().getDecorView(), R.id.collect_setting_name_tv));
        settings.findViewById(R.id.collect_setting_name_ll).performClick();
        final Activity rename = Robolectric.buildActivity(CollectNameModifyActivity.class,
                waitForStart(CollectNameModifyActivity.class)).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.et_collect_name);
        name.setText("  ");
        rename.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        assertEquals(activity.getString(R.string.collect_setting_name_modify_dialog),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        name.setText("Brand kit");
        rename.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        waitUntil("renamed", new Callable<Boolean>() {
            public Boolean call() {
                return rename.isFinishing();
            }
        });
        assertEquals("Brand kit", list.name);
        assertEquals(1, favorites.lists.size());

        // Deleted from its settings; a row's star puts the file in the starred files (list -1).
        settings.findViewById(R.id.collect_setting_delete_btn).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("list deleted", () -> favorites.lists.isEmpty());
        row(activity, "brief.txt").findViewById(R.id.file_item_drop_down_control_star).performClick();
        waitUntil("starred", () -> favorites.lists.size() == 1 && favorites.lists.get(0).id == -1
                && favorites.lists.get(0).files.contains(files().get(design, "brief.txt")));
    }

    @Test
    public void lockAFileFromItsMenu() throws Exception {
        final int design = mountOf("Design");
        final Store store = StandInApp.server().getStore();
        // Bob has locked palette.txt: alice's list shows it locked.
        files().get(design, "palette.txt").lockedBy = store.findAccount("bob");
        final FileListActivity activity = openLibrary("Design");
        assertEquals(View.VISIBLE, row(activity, "palette.txt").findViewById(R.id.file_item_lock).getVisibility());
        assertEquals(View.GONE, row(activity, "brief.txt").findViewById(R.id.file_item_lock).getVisibility());

        fileAction(activity, "brief.txt", R.id.action_lock);
        waitUntil("locked", () -> files().get(design, "brief.txt").lockedBy == store.findAccount("alice")
                && row(activity, "brief.txt").findViewById(R.id.file_item_lock).getVisibility() == View.VISIBLE);
    }
}
