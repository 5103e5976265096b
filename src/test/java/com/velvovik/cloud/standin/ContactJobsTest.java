/*
 * Drives the app's contact, department, library-member and folder-permission screens end to end
 * under Robolectric, and after each user action checks both what the screens show and the state
 * held in the server's Store. Each test logs in through the helpers inherited from StandInTest,
 * then walks from screen to screen the way the app does: it takes the intent the app fired through
 * waitForStart, builds that activity with Robolectric.buildActivity, and polls with waitUntil
 * until the asynchronous loads finish. Results that the app returns between screens are handed
 * back by hand, either through an ActivityController's newIntent or through a shadow's
 * receiveResult, so the order of those steps follows the app's own navigation. The private helpers
 * read list rows as GroupData or MemberData names and click rows by building a fresh row view for
 * each click.
 */
package com.velvovik.cloud.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.ContactDepartmentAddActivity;
import com.velvovik.cloud.activitys.ContactLibraryMemberSelectActivity;
import com.velvovik.cloud.activitys.ContactMemberAddEmailActivity;
import com.velvovik.cloud.activitys.DepartmentSelectActivity;
import com.velvovik.cloud.activitys.EntDepartmentActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FolderPermissionsActivity;
import com.velvovik.cloud.activitys.LibDepartmentDetailActivity;
import com.velvovik.cloud.activitys.LibMemberActivity;
import com.velvovik.cloud.activitys.LibMemberDetailActivity;
import com.velvovik.cloud.activitys.LibMyRolePermissionsActivity;
import com.velvovik.cloud.activitys.RoleSelectedActivity;
import com.velvovik.cloud.activitys.LibSettingActivity;
import com.velvovik.cloud.activitys.MemberDetailModifyActivity;
import com.velvovik.cloud.activitys.MemberSelectActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.MemberDetailActivity;
import com.velvovik.cloud.activitys.PermissionSelectActivity;
import com.velvovik.cloud.activitys.SearchActivity;
import com.velvovik.cloud.activitys.TransferMemberActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.fragmentitem.ContactFragment;
import com.velvovik.cloud.fragmentitem.EntContactFragment;
import com.velvovik.stubserver.Contacts;
import com.velvovik.stubserver.FileStore;
import com.velvovik.stubserver.Store;
import com.velvovik.cloud.adapter.CustomViewPager;
import com.velvovik.library.util.UtilDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The jobs on the team's contacts, library members and permissions, run from the launcher against
 * the stand-in server (team "Velvovik Studio": alice its administrator; departments "Design Team"
 * with bob and dora, "Legal" with erin).
 */
public class ContactJobsTest extends StandInTest {

    /** The contact tab of the main view, loaded. */
    private ListView contacts(MainViewActivity main) throws Exception {
        ((CustomViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // The fragment must exist for pager page 2, so the page is selected first; the wait then
        // requires more than one row, so an adapter set before the data has arrived, holding one
        // row or none, does not count as loaded.
        final ListView list = (ListView) contactsFragment(main).getView().findViewById(R.id.ent_contact_list);
        waitUntil("contacts", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 1;
            }
        });
        return list;
    }

    /**
     * Page 2 of the main view's pager is the contact fragment; contacts() selects that page before
     * reading its list.
     */
    private static EntContactFragment contactsFragment(MainViewActivity main) {
        return (EntContactFragment) main.getCurrentFragment(2);
    }

    /**
     * Collects the display names of department (GroupData) and member (MemberData) rows in adapter
     * order; rows of any other type are skipped, so an index into the result matches the adapter
     * position only while every row is one of those two types.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupData) {
                names.add(((GroupData) item).getName());
            } else if (item instanceof MemberData) {
                names.add(((MemberData) item).getName());
            }
        }
        return names;
    }

    /**
     * Returns -1 when the name is absent; callers that pass the result to getView rely on the name
     * being present.
     */
    private static int position(ListView list, String name) {
        return names(list).indexOf(name);
    }

    /**
     * Clicks the first department or member row whose name matches, so duplicate names always hit
     * the earlier row.
     */
    private void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if ((item instanceof GroupData && name.equals(((GroupData) item).getName()))
                    || (item instanceof MemberData && name.equals(((MemberData) item).getName()))) {
                // A new row view is built with getView(i, null, list), because a ListView under
                // Robolectric may not have laid out the row, and the click goes to the inner item
                // layout that carries the listener, not to the ListView itself.
                list.getAdapter().getView(i, null, list).findViewById(R.id.yk_contact_group_member_item).performClick();
                return;
            }
        }
        // Listing the names that are present makes a wrong or not-yet-loaded name easy to tell
        // apart in the failure.
        throw new AssertionError(name + " not in " + names(list));
    }

    /** In the member picker the app starts, ticks the people on the organization tab. */
    private MemberSelectActivity pickInOrganization(String... people) throws Exception {
        // The caller must already have triggered the app's start of the member picker; this helper
        // only builds the screen from that intent and leaves confirming to the caller.
        MemberSelectActivity select = Robolectric.buildActivity(MemberSelectActivity.class,
                waitForStart(MemberSelectActivity.class)).setup().get();
        // The picker's tabs sit in the fragment placed in fragment_holder; page 1 of its pager is
        // the organization list, which must be selected before its fragment can be read.
        ContactFragment tabs = (ContactFragment) select.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        ((CustomViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(1);
        final ListView organization = (ListView) tabs.getCurrentFragment(1).getView().findViewById(R.id.contact_company_list);
        // The wait holds until every requested person is listed, so clicks never run against a
        // half-loaded list.
        waitUntil("organization", () -> organization.getAdapter() != null
                && names(organization).containsAll(java.util.Arrays.asList(people)));
        // Each click toggles that person's selection, so a name passed twice would end up
        // unticked.
        for (String person : people) {
            click(organization, person);
        }
        return select;
    }

    /**
     * The administrator's contact tab, a department's member list, and the contact search.
     */
    @Test
    public void contactsByDepartmentAndLetterAndSearchByName() throws Exception {
        // The assertion fixes the full order of the six rows, so any change to the seeded team or
        // to the sorting shows up here.
        MainViewActivity main = logIn("alice", "wonderland");
        ListView list = contacts(main);
        // Departments first, then the members: the signed-in one, the others by letter.
        assertEquals("[Design Team, Legal, Alice Chen, Bob Novak, Dora Lind, Erin Park]", names(list).toString());

        // Opening a department starts EntDepartmentActivity, and its member list is read only once
        // an adapter has been set.
        click(list, "Design Team");
        Activity department = Robolectric.buildActivity(EntDepartmentActivity.class,
                waitForStart(EntDepartmentActivity.class)).setup().get();
        final ListView members = (ListView) department.findViewById(R.id.list);
        waitUntil("department's members", new Callable<Boolean>() {
            public Boolean call() {
                return members.getAdapter() != null;
            }
        });
        assertEquals("[Bob Novak, Dora Lind]", names(members).toString());
        // Checks the rendered view tree as well as the adapter, so the row binding is covered too.
        assertTrue(showsText(department.getWindow().getDecorView(), "Dora Lind"));

        // The search is started through the fragment's options handler with a fake menu item, with
        // no toolbar click.
        contactsFragment(main).onOptionsItemSelected(new RoboMenuItem(R.id.btn_contacts_search));
        final Activity search = Robolectric.buildActivity(SearchActivity.class,
                waitForStart(SearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.search_stick_edit)).setText("dor");
        // The typed text "dor" must match the one member whose name contains it; the check that
        // follows confirms the other member of that department is filtered out.
        waitUntil("search result", new Callable<Boolean>() {
            public Boolean call() {
                return showsText(search.getWindow().getDecorView(), "Dora Lind");
            }
        });
        assertFalse(showsText(search.getWindow().getDecorView(), "Bob Novak"));
    }

    /**
     * Creates a department, fills it through the member picker, then deletes it, checking the
     * server's Store after each step.
     */
    @Test
    public void addADepartmentAddMembersToItAndDeleteIt() throws Exception {
        // Runs as the administrator, because only that role is offered the add actions (see the
        // test below).
        MainViewActivity main = logIn("alice", "wonderland");
        ListView list = contacts(main);
        // The add-department action is invoked through the fragment's options handler, as the
        // toolbar would deliver it.
        contactsFragment(main).onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_add_department));
        Activity add = Robolectric.buildActivity(ContactDepartmentAddActivity.class,
                waitForStart(ContactDepartmentAddActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.contact_department_add_name_et)).setText("Marketing");
        // The btn_menu_lib item submits the form; both the server change and the finishing screen
        // are waited for, so the next step does not race the request.
        shadowOf(add).clickMenuItem(R.id.btn_menu_lib);
        // department() looks the name up in the server's Store, so the check passes only once the
        // server has the new department.
        waitUntil("department added", () -> department("Marketing") != null && add.isFinishing());
        // A final alias lets the lambda below read the list; the list itself is reloaded in place
        // by the contact fragment.
        final ListView shown = list;
        waitUntil("contacts reloaded", () -> names(shown).contains("Marketing"));

        // In the new department: add Bob and Erin, picked in the organization tab.
        click(list, "Marketing");
        // A controller is kept so the intent the picker sends back can later be delivered to this
        // same activity instance.
        ActivityController<EntDepartmentActivity> departmentController = Robolectric.buildActivity(
                EntDepartmentActivity.class, waitForStart(EntDepartmentActivity.class)).setup();
        final EntDepartmentActivity department = departmentController.get();
        // The member list is bound before the menu is used, so the add action finds a loaded
        // department.
        final ListView members = (ListView) department.findViewById(R.id.list);
        waitUntil("department loaded", () -> members.getAdapter() != null);
        // The item clicked here must start the member picker, since pickInOrganization waits for
        // that screen to be started.
        shadowOf(department).clickMenuItem(1);
        MemberSelectActivity select = pickInOrganization("Bob Novak", "Erin Park");
        // Confirming sends the picked members to the server and restarts the department screen
        // with a new intent.
        select.findViewById(R.id.select_container_member_selected_confirm_btn).performClick();
        // The server already holds both accounts in pick order when the intent appears, which the
        // assertion below relies on.
        Intent back = waitForStart(EntDepartmentActivity.class);
        assertEquals("[bob, erin]", accounts(department("Marketing").members));
        // Delivering the intent through newIntent makes the open activity reload, rather than
        // building a second one.
        departmentController.newIntent(back);
        // Waiting on the row count keeps the name assertion from reading the list before its
        // reload has finished.
        waitUntil("department reloaded", () -> names(members).size() == 2);
        assertEquals("[Bob Novak, Erin Park]", names(members).toString());

        // Delete it, confirming the question.
        shadowOf(department).clickMenuItem(3);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deletion must remove the department from the Store and close its screen; the two seeded
        // departments are all that remain.
        waitUntil("department deleted", () -> department("Marketing") == null && department.isFinishing());
        assertEquals(2, StandInApp.server().getStore().contacts.departments.size());
    }

    /** The screen's menu, as its toolbar holds it. */
    private static Menu menu(Activity activity) {
        // Idling the main looper lets pending menu inflation and visibility updates run before the
        // toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * A non-administrator sees the search but none of the add actions, in the contact tab or in a
     * library where the role is viewer.
     */
    @Test
    public void aMemberWhoIsNoAdministratorIsOfferedNoAdding() throws Exception {
        // Logs in as a plain department member, so the menu shows the non-administrator case.
        MainViewActivity main = logIn("bob", "builder42");
        contacts(main);
        // The loop checks every item, so a visible add action hidden under another parent id would
        // still be caught, as long as its id is one of the three listed.
        Menu menu = menu(main);
        assertTrue(menu.findItem(R.id.btn_contacts_search).isVisible());
        // Each item may be present but hidden; the assertion fails only when one of the three add
        // ids is visible.
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            assertFalse(menu.getItem(i).isVisible() && (id == R.id.btn_menu_add
                    || id == R.id.btn_menu_add_member || id == R.id.btn_menu_add_department));
        }
        // Nor to a library's members, in one where he is a viewer.
        assertFalse(menu(libraryMembers(main, "Contracts").get()).findItem(R.id.btn_lib_member_add).isVisible());
    }

    /**
     * Adds a team member by e-mail address, after first checking that an address already in the
     * team is refused.
     */
    @Test
    public void addAMemberByEmail() throws Exception {
        // Runs as the administrator, who is offered the add menu.
        MainViewActivity main = logIn("alice", "wonderland");
        final ListView list = contacts(main);
        // The administrator finds it under add.
        assertTrue(menu(main).findItem(R.id.btn_menu_add).isVisible());
        // performIdentifierAction starts the by-e-mail screen from the add menu the same way a tap
        // on its sub-item would.
        menu(main).performIdentifierAction(R.id.btn_menu_add_member, 0);
        // The form is built from the started intent so its fields and menu can be driven directly.
        final Activity add = Robolectric.buildActivity(ContactMemberAddEmailActivity.class,
                waitForStart(ContactMemberAddEmailActivity.class)).setup().get();
        // A loading dialog put up while another is still up shows.
        UtilDialog.showDialogLoading(add, "first", false);
        // Calling showDialogLoading again while the first dialog is up must still leave a dialog
        // showing; dismissing afterwards clears it for the steps that follow.
        UtilDialog.showDialogLoading(add, "second", false);
        // Only the latest dialog is checked to be showing, which is all this step relies on.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clears the loading dialog before the form is submitted, so the later toasts and
        // finishing are not blocked by it.
        UtilDialog.dismissLoadingDialog(add);
        // An address already in the team is refused.
        ((EditText) add.findViewById(R.id.contact_member_add_email_et)).setText("bob@velvovik.example");
        ((EditText) add.findViewById(R.id.contact_member_add_name_et)).setText("Bob Again");
        // With an address already in use, the screen reports the stored tip as a toast and stays
        // open for a second try.
        shadowOf(add).clickMenuItem(R.id.btn_menu_lib);
        // The tip is matched by its string resource, so the check tracks the app's own wording.
        waitUntil("refused", () -> add.getString(R.string.yk_contact_member_exist_tip).equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) add.findViewById(R.id.contact_member_add_email_et)).setText("carl@velvovik.example");
        ((EditText) add.findViewById(R.id.contact_member_add_name_et)).setText("Carl Berg");
        ((EditText) add.findViewById(R.id.contact_member_add_password_et)).setText("carl-pass");
        // A new address with name and password is accepted, and the screen finishes once the
        // server answers.
        shadowOf(add).clickMenuItem(R.id.btn_menu_lib);
        // Finishing is the signal that the server has answered, so the Store is read only after
        // this wait.
        waitUntil("added", () -> add.isFinishing());
        // The new account is looked up by its e-mail address, and it must have been placed in the
        // first (and only seeded) team.
        Store.Account carl = StandInApp.server().getStore().findAccount("carl@velvovik.example");
        assertEquals("Carl Berg", carl.name);
        // teams.get(0) is the seeded team, the one the administrator belongs to.
        assertEquals(StandInApp.server().getStore().teams.get(0), carl.team);
        // The contact list refreshes on its own after the screen closes, without another visit to
        // the tab.
        waitUntil("contacts reloaded", () -> names(list).contains("Carl Berg"));
    }

    /**
     * Edits a member's phone, two rights switches and departments, and checks that the saved
     * values reach the Store and show on the reopened detail screen.
     */
    @Test
    public void editAMembersPhoneRightsAndDepartments() throws Exception {
        // The Store is read directly, so its state can be seeded before login and checked after
        // saving.
        Store store = StandInApp.server().getStore();
        // The account object is kept so its fields can be read again after saving.
        final Store.Account dora = store.findAccount("dora");
        // Seeding the publish-notice right before login makes that switch start checked, which the
        // later wait uses as the sign that the member's info has loaded.
        store.contacts.publishNotice.add(dora);
        MainViewActivity main = logIn("alice", "wonderland");
        click(contacts(main), "Dora Lind");
        // The detail intent is kept so the same screen can be rebuilt after saving to check what
        // it shows.
        Intent detailIntent = waitForStart(MemberDetailActivity.class);
        // The detail screen is built from the intent the contact click started.
        final Activity detail = Robolectric.buildActivity(MemberDetailActivity.class, detailIntent).setup().get();
        // The member's departments are shown only after an asynchronous load, hence the wait.
        waitUntil("departments", () -> showsText(detail.getWindow().getDecorView(), "Design Team"));

        // The detail's action button opens the modify screen.
        detail.findViewById(R.id.detail_action_btn).performClick();
        Intent modifyIntent = waitForStart(MemberDetailModifyActivity.class);
        // The modify screen is kept as a controller so the department picker's result can be
        // delivered to it with newIntent.
        ActivityController<MemberDetailModifyActivity> controller =
                Robolectric.buildActivity(MemberDetailModifyActivity.class, modifyIntent).setup();
        final MemberDetailModifyActivity modify = controller.get();
        // This switch is the publish-notice right, seeded on before login.
        final SwitchCompat publish = (SwitchCompat) modify.findViewById(R.id.btn_member_info_post);
        // Waiting here keeps the clicks below from being overwritten when the member info arrives.
        waitUntil("member info", () -> publish.isChecked());
        ((EditText) modify.findViewById(R.id.member_detail_modify_ent_phone_et)).setText("13800138000");
        // This click turns the create-organization right on, and the click after it turns
        // publish-notice off; both are asserted in the Store after saving.
        modify.findViewById(R.id.btn_member_info_create).performClick();
        // One click flips the switch, so from checked it ends unchecked.
        publish.performClick();

        // Departments: out of Design Team, into Legal.
        modify.findViewById(R.id.rl_member_detail_department).performClick();
        // The department picker lists the team's two departments, the member's current one already
        // ticked.
        Activity departments = Robolectric.buildActivity(DepartmentSelectActivity.class,
                waitForStart(DepartmentSelectActivity.class)).setup().get();
        // The picker's list must be loaded before its rows can be clicked.
        final ListView list = (ListView) departments.findViewById(R.id.list);
        // The wait requires exactly two rows, which the toggle loop below relies on.
        waitUntil("departments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Clicking both rows toggles each: the ticked department becomes unticked and the other
        // becomes ticked, which leaves the member only in the other department.
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.department_select_item_check_ll).performClick();
        }
        // The OK item ends the picker and restarts the modify screen with the chosen departments
        // in the intent.
        shadowOf(departments).clickMenuItem(R.id.btn_ok_menu);
        // Delivering that intent to the existing activity keeps the unsaved phone and switch edits
        // in place.
        controller.newIntent(waitForStart(MemberDetailModifyActivity.class));
        // The chosen department shows on the modify screen before it is saved.
        assertTrue(showsText(modify.getWindow().getDecorView(), "Legal"));

        // Saving sends every edit in one go; the screen finishes once the server has them.
        shadowOf(modify).clickMenuItem(R.id.menu_save);
        // The Store is read only after the screen finishes.
        waitUntil("saved", () -> modify.isFinishing());
        // Each assertion reads the Store, so what is checked is what the server holds, not what
        // the screen shows.
        assertEquals("13800138000", dora.phone);
        assertTrue(store.contacts.createOrg.contains(dora));
        assertFalse(store.contacts.publishNotice.contains(dora));
        // Exactly one department is left, and it is the newly ticked one.
        assertEquals("Legal", store.contacts.departmentsOf(dora).get(0).name);
        assertEquals(1, store.contacts.departmentsOf(dora).size());

        // The member's detail, opened again, shows what was saved.
        final Activity again = Robolectric.buildActivity(MemberDetailActivity.class, detailIntent).setup().get();
        // Both the phone and the department must show, so a detail screen that has only partly
        // loaded does not pass.
        waitUntil("detail reloaded", () -> showsText(again.getWindow().getDecorView(), "13800138000")
                && showsText(again.getWindow().getDecorView(), "Legal"));
    }

    /**
     * Removes a member from the team after choosing a successor for her library, then checks team,
     * departments, library memberships and ownership in the Store.
     */
    @Test
    public void removeAMemberHandingHerLibraryToAnother() throws Exception {
        // The Store is read directly to check the outcome after removal.
        Store store = StandInApp.server().getStore();
        // Runs as the administrator, who can remove members.
        MainViewActivity main = logIn("alice", "wonderland");
        click(contacts(main), "Erin Park");
        // The detail screen is read once the member's department has loaded, before the remove
        // button is used.
        final Activity detail = Robolectric.buildActivity(MemberDetailActivity.class,
                waitForStart(MemberDetailActivity.class)).setup().get();
        waitUntil("member info", () -> showsText(detail.getWindow().getDecorView(), "Legal"));
        // Removing leads to the transfer screen, kept as a controller to receive the picker's
        // result.
        detail.findViewById(R.id.detail_remove_btn).performClick();
        ActivityController<TransferMemberActivity> controller = Robolectric.buildActivity(
                TransferMemberActivity.class, waitForStart(TransferMemberActivity.class)).setup();
        // The activity reference stays valid after newIntent, which is why it can be read after
        // the picker returns.
        final TransferMemberActivity transfer = controller.get();

        // The successor is picked in the organization tab, where Erin herself is not offered.
        transfer.findViewById(R.id.transfer_member_select_rl).performClick();
        // The returned picker is not used further; picking both names toggles each row once, and
        // the transfer screen then shows the successor.
        MemberSelectActivity select = pickInOrganization("Erin Park", "Bob Novak");
        // newIntent hands the picker's result to the transfer screen that is already open.
        controller.newIntent(waitForStart(TransferMemberActivity.class));
        // The chosen successor's name must show before the removal is confirmed.
        assertTrue(showsText(transfer.getWindow().getDecorView(), "Bob Novak"));

        // The OK row asks for confirmation in a MaterialDialog; the positive button carries out
        // the removal.
        transfer.findViewById(R.id.transfer_member_ok_rl).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The screen finishing signals that the server has applied the removal.
        waitUntil("member removed", () -> transfer.isFinishing());
        Store.Account erin = store.findAccount("erin");
        // A null team means the account is no longer part of any team.
        assertEquals(null, erin.team);
        assertTrue(store.contacts.departmentsOf(erin).isEmpty());
        // Every library of the team is checked for leftover membership, and the library named
        // Sketches must now list the successor as owner in both its member map and its owner
        // field.
        for (Store.Library library : store.teams.get(0).libraries) {
            assertFalse(library.name, library.members.containsKey("erin"));
            if (library.name.equals("Sketches")) {
                assertEquals("owner", library.members.get("bob"));
                assertEquals(store.findAccount("bob"), library.owner);
            }
        }
    }

    /**
     * From a department, adds a member chosen through the library tab of the member picker, using
     * that screen's name search.
     */
    @Test
    public void aLibrarysMembersSearchedAndAddedToADepartment() throws Exception {
        // Runs as the administrator, who may add members to a department.
        MainViewActivity main = logIn("alice", "wonderland");
        // The department's screen is opened from the contact list.
        click(contacts(main), "Legal");
        final EntDepartmentActivity department = Robolectric.buildActivity(EntDepartmentActivity.class,
                waitForStart(EntDepartmentActivity.class)).setup().get();
        // The department's list must be bound before its menu is used.
        waitUntil("department loaded", () -> ((ListView) department.findViewById(R.id.list)).getAdapter() != null);
        // As in the department test above, this menu item must start the member picker.
        shadowOf(department).clickMenuItem(1);
        MemberSelectActivity select = Robolectric.buildActivity(MemberSelectActivity.class,
                waitForStart(MemberSelectActivity.class)).setup().get();
        // Page 2 of the picker's pager holds the libraries the members belong to.
        ContactFragment tabs = (ContactFragment) select.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        ((CustomViewPager) tabs.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // This page's list holds library entries, not member rows.
        final ListView libraries = (ListView) tabs.getCurrentFragment(2).getView().findViewById(R.id.contact_member_list);
        // The library list is read only after it has loaded at least one row.
        waitUntil("libraries", () -> libraries.getAdapter() != null && libraries.getAdapter().getCount() > 0);
        // The loop does not stop at a match, so every row whose organization name is "Design" gets
        // an item click.
        for (int i = 0; i < libraries.getAdapter().getCount(); i++) {
            Object item = libraries.getAdapter().getItem(i);
            if (item instanceof CompareMount && ((CompareMount) item).getOrgName().equals("Design")) {
                // The row view passed to performItemClick is built fresh, and the position doubles
                // as the row id.
                libraries.performItemClick(libraries.getAdapter().getView(i, null, libraries), i, i);
            }
        }

        // The library's members, then those whose names hold "or".
        final ContactLibraryMemberSelectActivity members = Robolectric.buildActivity(ContactLibraryMemberSelectActivity.class,
                waitForStart(ContactLibraryMemberSelectActivity.class)).setup().get();
        // This list holds the library's full member list, checked before the search.
        final ListView list = (ListView) members.findViewById(R.id.list);
        // The full list is read only after it has loaded.
        waitUntil("library members", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // sorted() makes the check independent of the order in which the adapter lists members.
        assertEquals("[Alice Chen, Bob Novak, Dora Lind, Erin Park]", sorted(names(list)));
        // onQueryTextChange is called directly, the way the search view would call it, and results
        // go to a separate list.
        members.onQueryTextChange("or");
        // The search results appear in this separate list, not in the full one.
        final ListView found = (ListView) members.findViewById(R.id.yk_contact_library_member_select_search_lv);
        // The search list is read only once its adapter exists.
        waitUntil("search", () -> found.getAdapter() != null);
        // "or" matches only the one member whose name contains those letters.
        assertEquals("[Dora Lind]", names(found).toString());
        // Clicking the single result row selects that member before confirming.
        found.getAdapter().getView(0, null, found).findViewById(R.id.yk_member_select_item_ll).performClick();
        // Confirming returns to the department screen with the chosen member.
        members.findViewById(R.id.select_container_member_selected_confirm_btn).performClick();
        // Waiting for the department screen's new start means the server has received the new
        // member.
        waitForStart(EntDepartmentActivity.class);
        // accounts() keeps Store order, so the new member is expected after the department's
        // seeded member.
        assertEquals("[erin, dora]", accounts(department("Legal").members));
    }

    /**
     * Sorts the given list in place and returns its text; callers pass freshly built lists, so no
     * shared list is reordered.
     */
    private static String sorted(List<String> names) {
        java.util.Collections.sort(names);
        return names.toString();
    }

    /** From the library list through the library's settings to its members, as the app goes there. */
    private ActivityController<LibMemberActivity> libraryMembers(MainViewActivity main, String name) throws Exception {
        // The member row of the settings screen starts LibMemberActivity; the controller is
        // returned so callers can deliver later intents to it.
        librarySettings(main, name).findViewById(R.id.ll_lib_setting_member).performClick();
        // The controller is returned set up, so callers can read the activity at once or deliver
        // later intents to it.
        return Robolectric.buildActivity(LibMemberActivity.class, waitForStart(LibMemberActivity.class)).setup();
    }

    /**
     * Opens the named library's file list through the inherited openLibrary helper, then asks the
     * fragment in its fragment_holder for the settings action.
     */
    private Activity librarySettings(MainViewActivity main, String name) throws Exception {
        openLibrary(main, name).get().getSupportFragmentManager().findFragmentById(R.id.fragment_holder)
                .onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_library_setting));
        // The settings screen is built from the intent started by the settings action.
        Activity setting = Robolectric.buildActivity(LibSettingActivity.class,
                waitForStart(LibSettingActivity.class)).setup().get();
        // Advancing the main looper by 100 ms runs the settings screen's posted and delayed work
        // before the caller clicks its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return setting;
    }

    /**
     * A viewer in a library sees their role named, with the preview and download marks shown and
     * the upload and delete marks hidden.
     */
    @Test
    public void myRolesPermissionsInALibrary() throws Exception {
        // Logs in as a member who is a viewer in that library.
        MainViewActivity main = logIn("bob", "builder42");
        // The role row of the library's settings opens the screen listing this member's own role
        // and rights.
        librarySettings(main, "Contracts").findViewById(R.id.lib_setting_role_ll).performClick();
        Activity role = Robolectric.buildActivity(LibMyRolePermissionsActivity.class,
                waitForStart(LibMyRolePermissionsActivity.class)).setup().get();
        // Each right is checked through the visibility of its mark, not by reading a text.
        assertEquals("Viewer", ((TextView) role.findViewById(R.id.tv_lib_setting_role)).getText().toString());
        assertEquals(View.VISIBLE, role.findViewById(R.id.iv_lib_setting_role_preview).getVisibility());
        assertEquals(View.VISIBLE, role.findViewById(R.id.iv_lib_setting_role_download).getVisibility());
        assertEquals(View.GONE, role.findViewById(R.id.iv_lib_setting_role_upload).getVisibility());
        assertEquals(View.GONE, role.findViewById(R.id.iv_lib_setting_role_del).getVisibility());
    }

    /**
     * Sets a folder's rights for one member and for one department, checking the exact sets of
     * rights stored per folder entry.
     */
    @Test
    public void setAFoldersPermissionsForAMemberAndADepartment() throws Exception {
        // The Store is read directly to find the folder entry and check its rights afterwards.
        Store store = StandInApp.server().getStore();
        // libraries.get(0) is the library opened below by name, and sketches is the Store entry of
        // its folder.
        Store.Library design = store.teams.get(0).libraries.get(0);
        // The entry is looked up by its path with a trailing slash, the key under which the
        // folder's rights are stored.
        FileStore.Entry sketches = store.files.get(design.mountId, "Sketches/");
        // Runs as the administrator, who may change folder rights.
        MainViewActivity main = logIn("alice", "wonderland");
        final FileListActivity files = openLibrary(main, "Design").get();
        // row() is inherited; the wait ensures the folder's row exists before its more button is
        // clicked.
        waitUntil("file list", () -> row(files, "Sketches") != null);
        // The more button opens the folder's action sheet.
        row(files, "Sketches").findViewById(R.id.file_item_drop_down_control_more).performClick();
        // Idling lets the action sheet appear before one of its items is picked.
        shadowOf(Looper.getMainLooper()).idle();
        // pickSheetItem is inherited; it picks the permissions action from the sheet.
        pickSheetItem(R.id.action_permissions);
        // Page 0 of this screen lists the library's members and page 1 its departments.
        final PermissionSelectActivity select = Robolectric.buildActivity(PermissionSelectActivity.class,
                waitForStart(PermissionSelectActivity.class)).setup().get();

        // Dora, a viewer: may upload into the folder, no longer download.
        final ListView members = (ListView) select.getCurrentFragment(0).getView().findViewById(R.id.list);
        // Exactly four members must be listed before a row is clicked.
        waitUntil("members", () -> members.getAdapter() != null && members.getAdapter().getCount() == 4);
        // memberRow() locates the row by the name's index among member rows.
        memberRow(members, "Dora Lind").performClick();
        // The folder-rights screen for this member is built from the started intent.
        Activity dora = Robolectric.buildActivity(FolderPermissionsActivity.class,
                waitForStart(FolderPermissionsActivity.class)).setup().get();
        // Download starts on for a viewer; the two clicks then turn upload on and download off.
        assertTrue(((SwitchCompat) dora.findViewById(R.id.btn_setting_permission_download)).isChecked());
        dora.findViewById(R.id.btn_setting_permission_upload).performClick();
        dora.findViewById(R.id.btn_setting_permission_download).performClick();
        // The OK item saves the rights, and the screen finishes once the server has them.
        shadowOf(dora).clickMenuItem(R.id.btn_menu_ok);
        // The Store is read only after the screen finishes.
        waitUntil("saved", () -> dora.isFinishing());
        // The stored set is copied into a list and sorted, so the check does not depend on set
        // order.
        assertEquals("[file_list, file_preview, file_upload]",
                sorted(new ArrayList<>(store.contacts.memberFolderPermissions.get(sketches).get(store.findAccount("dora")))));
        // The result the app expects from the rights screen is handed back by hand, so the member
        // list reloads and its row description shows the new upload right.
        shadowOf(select).receiveResult(shadowOf(select).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The label is read from the app's string resource, so the check follows its wording.
        String upload = select.getString(R.string.folder_permission_upload);
        // A fresh row view is read each time, so the wait sees the reloaded data.
        waitUntil("member list reloaded", () -> ((TextView) memberRow(members, "Dora Lind").findViewById(R.id.yk_member_list_desc_tv))
                .getText().toString().contains(upload));

        // The Design Team department, editors: listing off clears all, then preview only.
        ((CustomViewPager) select.findViewById(R.id.pager)).setCurrentItem(1);
        // The department page must be selected before its fragment is read.
        final ListView departments = (ListView) select.getCurrentFragment(1).getView().findViewById(R.id.department_list);
        // Exactly one department row must be present before it is clicked.
        waitUntil("departments", () -> departments.getAdapter() != null && departments.getAdapter().getCount() == 1);
        // The department row opens the same rights screen, this time for the department.
        departments.performItemClick(departments.getAdapter().getView(0, null, departments), 0, 0);
        Activity team = Robolectric.buildActivity(FolderPermissionsActivity.class,
                waitForStart(FolderPermissionsActivity.class)).setup().get();
        // The screen names the department, confirming it opened for the right target.
        assertTrue(showsText(team.getWindow().getDecorView(), "Design Team"));
        // Switching the list right off turns the editor switch off too, as the assertion checks;
        // turning preview on afterwards stores the list right together with preview.
        team.findViewById(R.id.btn_setting_permission_list).performClick();
        assertFalse(((SwitchCompat) team.findViewById(R.id.btn_setting_permission_editor)).isChecked());
        team.findViewById(R.id.btn_setting_permission_preview).performClick();
        // The department's rights are saved through the same OK item.
        shadowOf(team).clickMenuItem(R.id.btn_menu_ok);
        waitUntil("saved", () -> team.isFinishing());
        // The department's rights are stored per folder entry, under the department looked up in
        // the Store.
        assertEquals("[file_list, file_preview]",
                sorted(new ArrayList<>(store.contacts.groupFolderPermissions.get(sketches).get(department("Design Team")))));
    }

    /**
     * Shows a library's members with their roles and its departments, changes a department's role,
     * removes the department, then searches the members.
     */
    @Test
    public void aLibrarysMembersAndDepartments() throws Exception {
        // The Store is read directly to check role changes and removal.
        Store store = StandInApp.server().getStore();
        // Runs as the administrator, who may manage the library.
        MainViewActivity main = logIn("alice", "wonderland");
        // Opens the library's member screen through its settings.
        final LibMemberActivity members = libraryMembers(main, "Design").get();
        final ListView list = (ListView) members.findViewById(R.id.yk_library_member_normal_lv);
        // The member list is read only after it has loaded.
        waitUntil("members", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Names are compared sorted, so the adapter's order is not part of the check.
        assertEquals("[Alice Chen, Bob Novak, Dora Lind, Erin Park]", sorted(names(list)));
        // The role shown for each member is read from the row's description text.
        assertEquals("Editor", ((TextView) memberRow(list, "Bob Novak").findViewById(R.id.yk_member_list_desc_tv)).getText().toString());
        assertEquals("Viewer", ((TextView) memberRow(list, "Dora Lind").findViewById(R.id.yk_member_list_desc_tv)).getText().toString());
        ((CustomViewPager) members.findViewById(R.id.pager)).setCurrentItem(1);
        // The department list lives on page 1 of the same screen's pager.
        final ListView departments = (ListView) members.findViewById(R.id.department_list);
        // The department list is read only after it has loaded.
        waitUntil("departments", () -> departments.getAdapter() != null && departments.getAdapter().getCount() > 0);
        // Only one department has been given access to this library.
        assertEquals("[Design Team]", names(departments).toString());

        // The department: from editor to viewer, then removed after the question.
        departments.performItemClick(departments.getAdapter().getView(0, null, departments), 0, 0);
        // The department's detail screen is built from the started intent.
        final Activity detail = Robolectric.buildActivity(LibDepartmentDetailActivity.class,
                waitForStart(LibDepartmentDetailActivity.class)).setup().get();
        // The first row opens the role picker; its result is produced by pickRole and delivered to
        // this screen by hand, and the assertion below shows index 2 yields the viewer role.
        detail.findViewById(R.id.detail_first_row_ll).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).peekNextStartedActivityForResult().intent,
                Activity.RESULT_OK, pickRole(2));
        // The screen shows the new role once the server has applied it.
        waitUntil("role changed", () -> showsText(detail.getWindow().getDecorView(), "Viewer"));
        Store.Library design = store.teams.get(0).libraries.get(0);
        // groupsOf maps each department with access to its role name for this library.
        assertEquals("viewer", store.contacts.groupsOf(design).get(department("Design Team")));
        // The department is removed only after the confirmation question is answered.
        detail.findViewById(R.id.detail_remove_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The screen finishing signals the server has removed the department.
        waitUntil("removed", () -> detail.isFinishing());
        // No department keeps access to the library once the only one is removed.
        assertTrue(store.contacts.groupsOf(design).isEmpty());

        // Back on the members, the search finds those whose names hold "or".
        ((CustomViewPager) members.findViewById(R.id.pager)).setCurrentItem(0);
        // The search item is read from the screen's toolbar menu.
        MenuItem search = menu(members).findItem(R.id.btn_lib_member_search);
        // The action view must be expanded before its SearchView receives a query; passing false
        // sets the text without submitting it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("or", false);
        // Search results appear in a separate list from the full member list.
        final ListView found = (ListView) members.findViewById(R.id.yk_library_member_search_lv);
        // The results are read only once the search has produced at least one row.
        waitUntil("search", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertEquals("[Dora Lind]", names(found).toString());
    }

    /**
     * Changes one member's role in a library and removes another member, checking the library's
     * member map in the Store.
     */
    @Test
    public void changeAMembersRoleAndRemoveAMember() throws Exception {
        // libraries.get(0) is the library opened by name below.
        Store.Library design = StandInApp.server().getStore().teams.get(0).libraries.get(0);
        // Runs as the administrator, who may change library roles.
        MainViewActivity main = logIn("alice", "wonderland");
        // Opens the library's member screen through its settings.
        final LibMemberActivity members = libraryMembers(main, "Design").get();
        final ListView list = (ListView) members.findViewById(R.id.yk_library_member_normal_lv);
        // The member list must load before a row can be clicked.
        waitUntil("members", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Dora: from viewer to editor, picked from the team's roles.
        memberRow(list, "Dora Lind").performClick();
        // A controller is built for the first member's detail so it stays reachable while the role
        // picker runs.
        ActivityController<LibMemberDetailActivity> doraController = Robolectric.buildActivity(
                LibMemberDetailActivity.class, waitForStart(LibMemberDetailActivity.class)).setup();
        // The activity is read from the controller for the role change that follows.
        final LibMemberDetailActivity dora = doraController.get();
        // As on the department detail, the first row opens the role picker; here index 1 yields
        // the editor role.
        dora.findViewById(R.id.detail_first_row_ll).performClick();
        shadowOf(dora).receiveResult(shadowOf(dora).peekNextStartedActivityForResult().intent,
                Activity.RESULT_OK, pickRole(1));
        // The screen shows the new role once the server has applied it.
        waitUntil("role changed", () -> showsText(dora.getWindow().getDecorView(), "Editor"));
        // The library's member map stores each member's role by account name.
        assertEquals("editor", design.members.get("dora"));

        // Erin: removed after the question.
        memberRow(list, "Erin Park").performClick();
        // The second member's detail screen is built from the newly started intent.
        final Activity erin = Robolectric.buildActivity(LibMemberDetailActivity.class,
                waitForStart(LibMemberDetailActivity.class)).setup().get();
        // Removal goes through the confirmation dialog before the server is called.
        erin.findViewById(R.id.detail_remove_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The screen finishing signals the server has removed the member.
        waitUntil("removed", () -> erin.isFinishing());
        // The member is gone from the library's member map.
        assertFalse(design.members.containsKey("erin"));
    }

    /**
     * Adds two members as editors and a department as viewers to a library, checking the Store and
     * the refreshed lists.
     */
    @Test
    public void addMembersAndADepartmentToALibrary() throws Exception {
        // The Store is read directly to check the new roles afterwards.
        Store store = StandInApp.server().getStore();
        // libraries.get(1) is the library opened by name below.
        Store.Library contracts = store.teams.get(0).libraries.get(1);
        // Runs as the administrator, who may add to a library.
        MainViewActivity main = logIn("alice", "wonderland");
        // The controller is kept so the intents that the pickers return can be delivered to the
        // same member screen.
        ActivityController<LibMemberActivity> controller = libraryMembers(main, "Contracts");
        // The activity is read from the controller for the menu actions that follow.
        final LibMemberActivity members = controller.get();
        final ListView list = (ListView) members.findViewById(R.id.yk_library_member_normal_lv);
        // The library starts with two members; the wait below expects four after adding two.
        waitUntil("members", () -> list.getAdapter() != null && names(list).size() == 2);

        // Dora and Erin join as editors.
        members.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_add_member));
        // The two members are picked in the organization tab of the member picker.
        MemberSelectActivity select = pickInOrganization("Dora Lind", "Erin Park");
        // The role row of the picker asks for a role before confirming; the picked role applies to
        // every member chosen.
        select.findViewById(R.id.select_container_role_ll).performClick();
        shadowOf(select).receiveResult(shadowOf(select).peekNextStartedActivityForResult().intent,
                Activity.RESULT_OK, pickRole(1));
        // Confirming adds both members and restarts the member screen.
        select.findViewById(R.id.select_container_member_selected_confirm_btn).performClick();
        // newIntent hands the restart to the open member screen.
        controller.newIntent(waitForStart(LibMemberActivity.class));
        // Both new members are stored with the picked role.
        assertEquals("editor", contracts.members.get("dora"));
        assertEquals("editor", contracts.members.get("erin"));
        // The member list reloads to four rows.
        waitUntil("members reloaded", () -> names(list).size() == 4);

        // The Legal department joins as viewers.
        members.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_add_department));
        // The department picker is built from the started intent.
        Activity departments = Robolectric.buildActivity(DepartmentSelectActivity.class,
                waitForStart(DepartmentSelectActivity.class)).setup().get();
        // The picker's list must be loaded before its rows can be clicked.
        final ListView groups = (ListView) departments.findViewById(R.id.list);
        // Exactly two departments must be listed before one is ticked.
        waitUntil("departments", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        // The row is found by name rather than by a fixed position, since only one of the two
        // departments is wanted.
        groups.getAdapter().getView(position(groups, "Legal"), null, groups).findViewById(R.id.department_select_item_check_ll).performClick();
        // After OK, the department picker starts the role picker for a result, and that result
        // goes back to the department picker, not to the member screen.
        shadowOf(departments).clickMenuItem(R.id.btn_ok_menu);
        shadowOf(departments).receiveResult(shadowOf(departments).peekNextStartedActivityForResult().intent,
                Activity.RESULT_OK, pickRole(2));
        // The department is added only after the role has been picked.
        controller.newIntent(waitForStart(LibMemberActivity.class));
        // The department's role for this library is stored in groupsOf.
        assertEquals("viewer", store.contacts.groupsOf(contracts).get(department("Legal")));
        ((CustomViewPager) members.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView shown = (ListView) members.findViewById(R.id.department_list);
        // The member screen's department page shows the added department once reloaded.
        waitUntil("departments shown", () -> shown.getAdapter() != null && names(shown).contains("Legal"));
    }

    /** The role picker as the app starts it, with the role at index chosen; its result. */
    private Intent pickRole(int index) throws Exception {
        // The role picker must already have been started by the screen that wants a role; only its
        // result is returned, and the caller passes it to receiveResult on that screen.
        Activity roles = Robolectric.buildActivity(RoleSelectedActivity.class, waitForStart(RoleSelectedActivity.class)).setup().get();
        // The list of roles the team offers.
        ListView roleList = (ListView) roles.findViewById(R.id.list);
        // The list index is also passed as the item id.
        roleList.performItemClick(roleList.getAdapter().getView(index, null, roleList), index, index);
        // The next item sets the picker's result.
        shadowOf(roles).clickMenuItem(R.id.btn_menu_next);
        // The result intent is read from the picker's shadow.
        return shadowOf(roles).getResultIntent();
    }

    /**
     * Builds a fresh row for the named member and returns its inner item layout, which holds the
     * click listener and the role description text.
     */
    private static View memberRow(ListView list, String name) {
        // The name must be listed; position() then gives its index.
        int i = position(list, name);
        // getView with no recycled view builds a new row for that index.
        return list.getAdapter().getView(i, null, list).findViewById(R.id.yk_member_list_item_ll);
    }

    /**
     * Returns the first department in the server's Store with that exact name, or null when none
     * matches, which tests use to check that a department is gone.
     */
    private static Contacts.Department department(String name) {
        // Scans the Store's departments in order.
        for (Contacts.Department department : StandInApp.server().getStore().contacts.departments) {
            if (department.name.equals(name)) {
                return department;
            }
        }
        // Null means no department has that name.
        return null;
    }

    /**
     * Turns accounts into their account names in list order, so assertions also check the order in
     * which members were stored.
     */
    private static String accounts(List<Store.Account> accounts) {
        List<String> names = new ArrayList<>();
        // Keeps each account's login name, in order.
        for (Store.Account account : accounts) {
            names.add(account.account);
        }
        // The list's text form is what the assertions compare against.
        return names.toString();
    }
}
