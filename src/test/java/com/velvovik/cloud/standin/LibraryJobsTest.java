/*
 * Drives the main screen's library tab and each library's settings screens through Robolectric,
 * and checks every change both on screen and in the server's Store. Most tests log in, act on
 * views, then use waitUntil or waitForStart to wait for the asynchronous answer before asserting.
 * shownGroups renders every group and child of the expandable list into one string per group, so a
 * whole list can be compared in one assertion. openLibrary taps a row and returns the mount id
 * from the intent the app starts, and openSettings passes that id to a freshly built settings
 * activity. Tests edit the Store directly to simulate changes made elsewhere, then pull to refresh
 * or idle the main looper so the list picks them up.
 */
package com.velvovik.cloud.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.CreateLibraryActivity;
import com.velvovik.cloud.activitys.EntLibrarySelectActivity;
import com.velvovik.cloud.activitys.FileCollectActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.LibIconActivity;
import com.velvovik.cloud.activitys.LibNameModifyActivity;
import com.velvovik.cloud.activitys.LibPersonalActivity;
import com.velvovik.cloud.activitys.LibraryFileSelectActivity;
import com.velvovik.cloud.activitys.LibSettingActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.adapter.CustomViewPager;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.tansinterface.YKUtilOffline;
import com.velvovik.stubserver.Json;
import com.velvovik.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main screen and library jobs, run from the launcher against the stand-in server
 * (stubs/server: LibraryRoutes). The settings screens of a library are opened from its file list
 * (LibraryFileFragment's menu); the tests open them with the intent that menu sends.
 */
public class LibraryJobsTest extends StandInTest {

    /**
     * Display name of the personal library, used in the expected lists of several tests so a
     * change of that name touches only this constant.
     */
    private static final String PERSONAL = "Personal library";

    /**
     * Read fresh from the server on each call; tests edit it to simulate outside changes and read
     * it to check what the app sent.
     */
    private Store store() {
        return StandInApp.server().getStore();
    }

    /**
     * Linear search of the team's libraries by exact name, returning the first match in team
     * order; null when none matches, which the delete test relies on to prove a library is gone.
     */
    private Store.Library library(String name) {
        for (Store.Library library : store().findTeam("Velvovik Studio").libraries) {
            if (library.name.equals(name)) {
                return library;
            }
        }
        return null;
    }

    /**
     * Every helper and test reaches the library list through this cast.
     */
    private static ExpandableListView list(MainViewActivity main) {
        return (ExpandableListView) main.findViewById(R.id.library_list_view);
    }

    /** The groups as the list shows them: "title(count)[library, library]". */
    private static List<String> shownGroups(MainViewActivity main) {
        ExpandableListView list = list(main);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Passing no convertView builds a fresh row each time, so the text read always
            // reflects the adapter's current data.
            View group = adapter.getGroupView(g, true, null, list);
            // Title and count are joined with no separator; the count view supplies the
            // parentheses, so a group of three rows reads title(3)[a, b, c].
            StringBuilder text = new StringBuilder(((TextView) group.findViewById(R.id.group_name)).getText())
                    .append(((TextView) group.findViewById(R.id.group_count)).getText()).append('[');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                // No separator goes before the first child, and a group with no children yields
                // title(count)[].
                text.append(c > 0 ? ", " : "").append(((TextView) child.findViewById(R.id.item_title_tv)).getText());
            }
            groups.add(text.append(']').toString());
        }
        return groups;
    }

    /** Taps the library in the list; returns the mount id of the file list the app opens. */
    private int openLibrary(MainViewActivity main, int group, int child) throws Exception {
        ExpandableListView list = list(main);
        // performItemClick needs a flat row index: the packed (group, child) position is mapped to
        // the visible index, which counts group headers and only resolves children of expanded
        // groups.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // Yields 0 if the started intent carries no mount_id extra, which would then fail the
        // mount id checks in the tests.
        return waitForStart(FileListActivity.class).getIntExtra("mount_id", 0);
    }

    /** The settings of a team library, as its file list's menu opens them. */
    private LibSettingActivity openSettings(int mountId) throws Exception {
        // Built directly from the intent the file list's menu would send, since Robolectric
        // records a started activity rather than launching it.
        final LibSettingActivity settings = Robolectric.buildActivity(LibSettingActivity.class,
                new Intent(app, LibSettingActivity.class).putExtra("mount_id", mountId)).setup().get();
        // It loads its data 50 ms after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The exit row turning visible is the signal that the library info has loaded; tests then
        // read the exit label (quit or delete) and the pin label from that same load.
        waitUntil("library info", new Callable<Boolean>() {
            public Boolean call() {
                return settings.findViewById(R.id.rl_lib_setting_exit).getVisibility() == View.VISIBLE;
            }
        });
        return settings;
    }

    /**
     * Tests check the Store only after this returns, so a screen that never calls finish fails the
     * wait rather than an assertion.
     */
    private static void waitForFinish(final Activity activity) throws Exception {
        waitUntil(activity.getClass().getSimpleName() + " done", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static void pullToRefresh(MainViewActivity main) throws Exception {
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.ptr_layout);
        // The spinner is turned on first so the wait below can see it turn off; without it the
        // condition would hold at once and the test could assert before the reload arrives.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getCurrentFragment(1)).onRefresh();
        waitUntil("refreshed", new Callable<Boolean>() {
            public Boolean call() {
                return !refresh.isRefreshing();
            }
        });
    }

    private static String title(MainViewActivity main) {
        // The title lives in a custom action bar view, not in the bar's own title.
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title_tv)).getText().toString();
    }

    private static View tab(MainViewActivity main, int index) {
        // The indicator's first child holds the tab views in order; index 1 is the library tab, as
        // the title checks in the first test show.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(index);
    }

    private static boolean menuEnabled(Activity activity, int id) {
        // findItem returns null for an id missing from the menu, so a wrong id fails here with a
        // NullPointerException.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isEnabled();
    }

    @Test
    public void librariesAreGroupedByTeamAfterShortcutsAndPullToRefreshFetchesThem() throws Exception {
        // Pinned before login so the first load already shows a pinned group; the team group still
        // lists the library too, so it appears twice.
        store().findAccount("alice").shortcuts.add(Json.obj("type", 2, "value", library("Contracts").mountId, "dateline", 1));
        MainViewActivity main = logIn("alice", "wonderland");

        // The pinned group's title comes from a string resource, so expected strings are built
        // from it.
        String top = main.getString(R.string.lib_setting_to_top);
        assertEquals("Libraries", title(main));
        assertEquals(Arrays.asList(top + "(1)[Contracts]", "Velvovik Studio(3)[Design, Contracts, " + PERSONAL + "]"),
                shownGroups(main));

        // Changed on the server by someone else: the list shows it after pulling to refresh.
        library("Contracts").name = "Contracts 2027";
        // One refresh must update both the pinned row and the team row to the new name.
        pullToRefresh(main);
        assertEquals(Arrays.asList(top + "(1)[Contracts 2027]", "Velvovik Studio(3)[Design, Contracts 2027, " + PERSONAL + "]"),
                shownGroups(main));

        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
        tab(main, 0).performClick();
        // Tab clicks post their work to the main looper; idling runs it before the pager and title
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        // The other tab's title only has to differ from the library tab's.
        assertFalse(title(main).equals("Libraries"));
        tab(main, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Libraries", title(main));
        // Checks the renamed library is still shown after switching back.
        assertTrue(showsText(main.getWindow().getDecorView(), "Contracts 2027"));
    }

    @Test
    public void titleMenuOfTheLibraryTabOpensLastVisitedAndStarredFiles() throws Exception {
        MainViewActivity main = logIn("alice", "wonderland");
        main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_ll).performClick();

        // The popup just shown holds two entries, and row 1 is the starred one.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.title_list);
        assertEquals(2, items.getAdapter().getCount());
        View starred = items.getAdapter().getView(1, null, items);
        assertEquals(main.getString(R.string.star_file), ((TextView) starred.findViewById(R.id.collect_text)).getText().toString());
        // Selecting the item must dismiss the popup and start the starred files screen with an
        // item whose id is -1 and whose name is the starred label.
        items.performItemClick(starred, 1, 1);
        assertFalse(popup.isShowing());
        FavoritesItemData item = waitForStart(FileCollectActivity.class).getParcelableExtra("favorites_item");
        assertEquals(-1, item.getId());
        assertEquals(main.getString(R.string.star_file), item.getName());
    }

    @Test
    public void createLibraryWithStoragePointAndLogoShowsItInTheList() throws Exception {
        MainViewActivity main = logIn("alice", "wonderland");
        shadowOf(main).clickMenuItem(R.id.btn_lib_menu_create);
        Intent intent = waitForStart(CreateLibraryActivity.class);
        // Built from the captured intent, since the recorded start does not create the activity.
        final CreateLibraryActivity create = Robolectric.buildActivity(CreateLibraryActivity.class, intent).setup().get();
        final Spinner storage = (Spinner) create.findViewById(R.id.create_library_storage_sp);
        waitUntil("storage points", new Callable<Boolean>() {
            public Boolean call() {
                // The spinner gets its adapter only once the storage points arrive; the Store
                // offers two, and position 1 is archive, as the later storagePoint check shows.
                return storage.getAdapter() != null && storage.getAdapter().getCount() == 2;
            }
        });

        ((EditText) create.findViewById(R.id.create_library_name_et)).setText("Brand");
        ((EditText) create.findViewById(R.id.create_library_desc_et)).setText("Logos and fonts");
        storage.setSelection(1);
        GridView logos = (GridView) create.findViewById(R.id.gridview);
        // The logo at grid position 1 ends up as a URL ending in /logo/green.png.
        logos.performItemClick(null, 1, 1);
        shadowOf(create).clickMenuItem(R.id.btn_menu_lib);

        // On success the app opens the new library's file list, whose mount id must match the one
        // the Store assigned.
        int opened = waitForStart(FileListActivity.class).getIntExtra("mount_id", 0);
        Store.Library brand = library("Brand");
        assertEquals(brand.mountId, opened);
        assertEquals("archive", brand.storagePoint);
        assertEquals("Logos and fonts", brand.description);
        assertTrue(brand.logo, brand.logo.endsWith("/logo/green.png"));
        // The creator is recorded as the library's owner.
        assertEquals("owner", brand.members.get("alice"));
        waitForFinish(create);
        // Idling lets the main list reload; the new library lands after the existing team
        // libraries and before the personal one, and no pinned group shows since nothing is
        // pinned.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Velvovik Studio(4)[Design, Contracts, Brand, " + PERSONAL + "]"), shownGroups(main));
    }

    @Test
    public void renameLibraryAndChangeItsLogoInItsSettings() throws Exception {
        MainViewActivity main = logIn("alice", "wonderland");
        // With no logo list cached, the settings fetch it for the logo picker.
        assertTrue(new File(YKUtilOffline.getCachePath() + YKUtilOffline.CACHE_FILE_LOGOS).delete());
        LibSettingActivity settings = openSettings(openLibrary(main, 0, 0));

        settings.findViewById(R.id.ll_lib_setting_name).performClick();
        Intent renameIntent = waitForStart(LibNameModifyActivity.class);
        LibNameModifyActivity rename = Robolectric.buildActivity(LibNameModifyActivity.class, renameIntent).setup().get();
        // Another library's name is refused, as on create.
        ((EditText) rename.findViewById(R.id.et_libname)).setText("Contracts");
        shadowOf(rename).clickMenuItem(R.id.btn_menu_lib);
        waitUntil("refusal", new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", so the check keeps waiting
                // instead of throwing.
                return "A library of this name exists".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // A refused name keeps the screen open and leaves the Store unchanged.
        assertFalse(rename.isFinishing());
        assertEquals("Design", store().findTeam("Velvovik Studio").libraries.get(0).name);
        ((EditText) rename.findViewById(R.id.et_libname)).setText("Design Team");
        shadowOf(rename).clickMenuItem(R.id.btn_menu_lib);
        waitForFinish(rename);
        assertEquals("Design Team", store().findTeam("Velvovik Studio").libraries.get(0).name);
        // The rename result is handed back to the settings by hand, since Robolectric does not
        // deliver activity results itself; the settings must then show the new name.
        shadowOf(settings).receiveResult(renameIntent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("Design Team", ((TextView) settings.findViewById(R.id.tv_lib_setting_name)).getText().toString());

        settings.findViewById(R.id.ll_lib_setting_pic).performClick();
        Intent iconIntent = waitForStart(LibIconActivity.class);
        LibIconActivity icons = Robolectric.buildActivity(LibIconActivity.class, iconIntent).setup().get();
        ((GridView) icons.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        // The logo at grid position 2 becomes a URL ending in /logo/orange.png, and the result
        // intent carries the position 2 as lib_logo_URL.
        waitForFinish(icons);
        String logo = library("Design Team").logo;
        assertTrue(logo, logo.endsWith("/logo/orange.png"));
        assertEquals(2, shadowOf(icons).getResultIntent().getIntExtra("lib_logo_URL", -1));

        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the list shows the new name in the old position.
        assertEquals(Arrays.asList("Velvovik Studio(3)[Design Team, Contracts, " + PERSONAL + "]"), shownGroups(main));
        // The list's child object carries the same logo URL the Store holds.
        assertEquals(logo, ((CompareMount) list(main).getExpandableListAdapter().getChild(0, 0)).getOrgLogUrl());
    }

    @Test
    public void quitAMemberLibraryAndDeleteAnOwnedOne() throws Exception {
        // Erin owns Sketches and is an editor of Design (accounts.json); her login needs no second step here.
        store().findAccount("erin").secondVerifyCode = "";
        MainViewActivity main = logIn("erin", "two-steps");
        // This account sees Design first and its own Sketches second.
        assertEquals(Arrays.asList("Velvovik Studio(3)[Design, Sketches, " + PERSONAL + "]"), shownGroups(main));

        // Not the team's admin: no library to create; an editor: no renaming.
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.btn_lib_menu_create).isVisible());
        LibSettingActivity design = openSettings(openLibrary(main, 0, 0));
        assertFalse(design.findViewById(R.id.ll_lib_setting_name).isEnabled());
        // For a member the exit row offers quitting; the owner's row further down offers deleting.
        assertEquals(design.getString(R.string.quit_lib), ((TextView) design.findViewById(R.id.tv_lib_setting_exit)).getText().toString());
        design.findViewById(R.id.rl_lib_setting_exit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForStart(MainViewActivity.class);
        assertFalse(library("Design").members.containsKey("erin"));

        // With Design gone, Sketches moves up to group 0, child 0.
        LibSettingActivity owned = openSettings(openLibrary(main, 0, 0));
        assertEquals(owned.getString(R.string.delete_lib), ((TextView) owned.findViewById(R.id.tv_lib_setting_exit)).getText().toString());
        owned.findViewById(R.id.rl_lib_setting_exit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForStart(MainViewActivity.class);
        assertNull(library("Sketches"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the personal library remains, so the count drops to 1.
        assertEquals(Arrays.asList("Velvovik Studio(1)[" + PERSONAL + "]"), shownGroups(main));
    }

    @Test
    public void libraryOrderFollowsTheTeamsSortAndShortcutsPinLibrariesToTheTop() throws Exception {
        MainViewActivity main = logIn("alice", "wonderland");
        // The team's order is changed (on the web): a pull to refresh fetches it.
        Collections.reverse(store().findTeam("Velvovik Studio").libraries);
        pullToRefresh(main);
        // Reversing the two team libraries puts Contracts first; the personal library still comes
        // last.
        assertEquals(Arrays.asList("Velvovik Studio(3)[Contracts, Design, " + PERSONAL + "]"), shownGroups(main));

        // After the reversal Design is child 1 of group 0.
        LibSettingActivity design = openSettings(openLibrary(main, 0, 1));
        design.findViewById(R.id.rl_lib_setting_top).performClick();
        waitForFinish(design);
        // The pin is confirmed by a toast once the settings finish.
        assertEquals(main.getString(R.string.lib_setting_to_top_toast), ShadowToast.getTextOfLatestToast());
        // The personal library's settings (its file list's menu opens these for org type 20).
        int personalMount = openLibrary(main, 1, 2);
        assertEquals(store().findAccount("alice").personal.mountId, personalMount);
        LibPersonalActivity personal = Robolectric.buildActivity(LibPersonalActivity.class,
                new Intent(app, LibPersonalActivity.class).putExtra("mount_id", personalMount)).setup().get();
        personal.findViewById(R.id.rl_lib_personal_top).performClick();
        waitForFinish(personal);
        // Two shortcuts now: Design and the personal library.
        assertEquals(2, store().findAccount("alice").shortcuts.size());
        shadowOf(Looper.getMainLooper()).idle();
        String top = main.getString(R.string.lib_setting_to_top);
        // The newest pin is listed first in the pinned group: the personal library, pinned second,
        // precedes Design.
        assertEquals(Arrays.asList(top + "(2)[" + PERSONAL + ", Design]", "Velvovik Studio(3)[Contracts, Design, " + PERSONAL + "]"),
                shownGroups(main));

        // Design is unpinned from its settings, which now offer to cancel the pin.
        design = openSettings(openLibrary(main, 0, 1));
        // A pinned library's settings label the same row as cancelling the pin.
        assertEquals(main.getString(R.string.lib_setting_to_top_cancel), ((TextView) design.findViewById(R.id.tv_lib_setting_top)).getText().toString());
        design.findViewById(R.id.rl_lib_setting_top).performClick();
        waitForFinish(design);
        // Only the personal library's pin remains.
        assertEquals(1, store().findAccount("alice").shortcuts.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(top + "(1)[" + PERSONAL + "]", "Velvovik Studio(3)[Contracts, Design, " + PERSONAL + "]"),
                shownGroups(main));

        // Back on the loading dialog cancels the pin in flight: its answer never reaches the screen.
        design = openSettings(openLibrary(main, 1, 1));
        design.findViewById(R.id.rl_lib_setting_top).performClick();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The sleep gives the cancelled request time to answer; idling then runs anything it
        // posted, and the settings must still not have finished.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(design.isFinishing());
    }

    @Test
    public void pickATeamLibraryToSendAFileFrom() throws Exception {
        logIn("bob", "builder42");
        // As a chat with alice opens it ("send a library file").
        Intent intent = new Intent(app, EntLibrarySelectActivity.class).putExtra("ent_id", 1)
                .putExtra("member_id", 1).putExtra("select_library_file_type", 0);
        Activity select = Robolectric.buildActivity(EntLibrarySelectActivity.class, intent).setup().get();
        final ListView libraries = (ListView) select.findViewById(R.id.yk_ent_library_select_list);
        waitUntil("libraries", new Callable<Boolean>() {
            public Boolean call() {
                // Four rows: the team header and three libraries.
                return libraries.getAdapter() != null && libraries.getAdapter().getCount() == 4;
            }
        });
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View row = libraries.getAdapter().getView(i, null, libraries);
            // Row 0 is a header with its own layout, so its text is read from a different view.
            TextView text = (TextView) row.findViewById(i == 0 ? R.id.contact_header_name : R.id.item_title_tv);
            shown.add(text.getText().toString());
        }
        // Here the personal library comes right after the header, unlike in the main list where it
        // is last.
        assertEquals(Arrays.asList("Velvovik Studio", PERSONAL, "Design", "Contracts"), shown);

        // Row 3 is Contracts; picking it starts file selection with its mount id and the member_id
        // passed in.
        libraries.performItemClick(null, 3, 3);
        Intent files = waitForStart(LibraryFileSelectActivity.class);
        assertEquals(library("Contracts").mountId, files.getIntExtra("mount_id", 0));
        assertEquals(1, files.getIntExtra("member_id", 0));
    }

    @Test
    public void emptyLibraryNameIsRefusedOnCreateAndRename() throws Exception {
        MainViewActivity main = logIn("alice", "wonderland");
        shadowOf(main).clickMenuItem(R.id.btn_lib_menu_create);
        final CreateLibraryActivity create = Robolectric.buildActivity(CreateLibraryActivity.class,
                waitForStart(CreateLibraryActivity.class)).setup().get();
        final EditText name = (EditText) create.findViewById(R.id.create_library_name_et);
        name.setText("Brand");
        // A valid name first enables submit, so the disabled state checked next is caused by the
        // blank name.
        waitUntil("create enabled", new Callable<Boolean>() {
            public Boolean call() {
                return menuEnabled(create, R.id.btn_menu_lib);
            }
        });
        name.setText("   ");
        // A name of only spaces disables submit without putting an error on the field.
        assertFalse(menuEnabled(create, R.id.btn_menu_lib));
        assertNull(name.getError());

        LibSettingActivity settings = openSettings(openLibrary(main, 0, 0));
        settings.findViewById(R.id.ll_lib_setting_name).performClick();
        LibNameModifyActivity rename = Robolectric.buildActivity(LibNameModifyActivity.class,
                waitForStart(LibNameModifyActivity.class)).setup().get();
        ((EditText) rename.findViewById(R.id.et_libname)).setText("  ");
        assertFalse(menuEnabled(rename, R.id.btn_menu_lib));
        // Calling the handler directly bypasses the disabled menu item; the screen must still
        // refuse, this time with a dialog.
        rename.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_lib));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(rename.getString(R.string.lib_setting_name_modify_dialog), dialog.getContentView().getText().toString());
        // Nothing was renamed or created: Design keeps its name and the team still has three
        // libraries.
        assertEquals("Design", store().findTeam("Velvovik Studio").libraries.get(0).name);
        assertEquals(3, store().findTeam("Velvovik Studio").libraries.size());
    }
}
