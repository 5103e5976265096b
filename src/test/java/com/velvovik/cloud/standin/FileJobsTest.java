package com.velvovik.cloud.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.view.menu.ActionMenuItemView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileAttributeActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FileRecycleActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.HistoryActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.library.util.Util;
import com.velvovik.stubserver.FileStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The jobs on files and folders of a library, from the launcher through the library list and the
 * file list screen against the stand-in server's file store (Design: Sketches/, Sketches/Old/,
 * Sketches/logo.svg, Archive/, brief.txt with two older versions, palette.txt).
 */
public class FileJobsTest extends StandInTest {

    private static int mountOf(String library) {
        for (com.velvovik.stubserver.Store.Library l : StandInApp.server().getStore().teams.get(0).libraries) {
            if (l.name.equals(library)) {
                return l.mountId;
            }
        }
        throw new AssertionError(library);
    }

    private FileStore files() {
        return StandInApp.server().getStore().files;
    }

    /** Logs alice in and opens the library from the main view's library list. */
    private FileListActivity openLibrary(String name) throws Exception {
        MainViewActivity main = logIn("alice", "wonderland");
        ExpandableListView libraries = (ExpandableListView) main.findViewById(R.id.library_list_view);
        ExpandableListAdapter adapter = libraries.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object child = adapter.getChild(g, c);
                if (child instanceof CompareMount && ((CompareMount) child).getOrgName().equals(name)) {
                    libraries.expandGroup(g);
                    int flat = libraries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    libraries.performItemClick(null, flat, adapter.getChildId(g, c));
                }
            }
        }
        Intent intent = waitForStart(FileListActivity.class);
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        // The fragment binds its views 100 ms after they are made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitForRows(activity, "palette.txt");
        return activity;
    }

    /** The screen's list of files. */
    private static ListView list(Activity activity) {
        View list = activity.findViewById(R.id.list);
        return (ListView) (list != null ? list : activity.findViewById(R.id.lib_recycle_lv));
    }

    /** Waits until the file list shows a row of that name. */
    private static View waitForRows(final Activity activity, final String name) throws Exception {
        final View[] row = new View[1];
        waitUntil("row " + name, new Callable<Boolean>() {
            public Boolean call() {
                row[0] = row(activity, name);
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** The row view of the file list that shows name, or null. */
    private static View row(Activity activity, String name) {
        ListView list = list(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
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
        waitForRows(activity, "logo.svg");
        assertNotNull(row(activity, "Old"));
        assertNull(row(activity, "brief.txt"));

        list(activity).findViewById(R.id.file_list_return).performClick();
        waitForRows(activity, "brief.txt");
        assertNull(row(activity, "logo.svg"));
    }

    /** Picks the item of the bottom sheet the screen shows. */
    private static void pickSheetItem(int itemId) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView items = find(sheet.getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            Object item = items.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                // What the item opens is shown once the main looper runs.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + itemId);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        waitForRows(activity, "Drafts");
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
        final View row = waitForRows(picker, folder);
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
        String briefHash = files().get(design, "brief.txt").hash;

        fileAction(activity, "palette.txt", R.id.action_rename);
        MaterialDialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText("colors.txt");
        rename.getActionButton(DialogAction.POSITIVE).performClick();
        waitForRows(activity, "colors.txt");
        assertNull(files().get(design, "palette.txt"));
        assertEquals("blue, white", new String(files().get(design, "colors.txt").current().bytes, "UTF-8"));

        fileAction(activity, "brief.txt", R.id.action_move);
        pickTarget(null, "Archive");
        assertNull(files().get(design, "brief.txt"));
        assertEquals(briefHash, files().get(design, "Archive/brief.txt").hash);
        assertEquals(3, files().get(design, "Archive/brief.txt").versions.size());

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
        waitForRows(bin, "Sketches");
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
        View oldest = waitForRows(history, activity.getString(R.string.history_item_version, "1"));
        assertNotNull(row(history, activity.getString(R.string.history_item_version, "3")));
        oldest.findViewById(R.id.file_item_drop_down_control_revert).performClick();
        waitForRows(history, activity.getString(R.string.history_item_version, "4"));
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
        waitForRows(opened, "logo.svg");
        assertNotNull(row(opened, "Old"));
        assertEquals("Sketches/logo.svg", opened.getIntent().getStringExtra("fullpath"));
    }
}
