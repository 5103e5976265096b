package com.velvovik.cloud.standin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.StartActivity;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.cloud.net.DownloadRunnable;
import com.velvovik.cloud.net.UploadRunnable;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.stubserver.FileStore;
import com.velvovik.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * What the job tests share: the app as started on a device (storage mounted, leader pages and
 * privacy terms seen) against the stand-in server that StandInApp starts, and the steps through
 * the real screens (the launcher, logging in, waiting for the app's own threads).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public abstract class StandInTest {

    /**
     * This is the StandInApp instance Robolectric created for the current test. It is set anew in
     * each setUp.
     */
    protected Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage mounted, leader pages and privacy terms seen before: the login form shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The guide pages and privacy terms are recorded as seen. Otherwise the launcher would
        // show them instead of the login form.
        YKConfig.saveLeaderPageVersion(app);
        YKConfig.setShowDisclaimer(app, true);
    }

    /** A transfer still running when the next test's app closes the databases would fail there. */
    @After
    public void waitForTransfers() throws Exception {
        waitUntil("transfers to end", new Callable<Boolean>() {
            public Boolean call() {
                // Every live thread's stack is scanned. A frame of UploadRunnable or
                // DownloadRunnable means a transfer is still running its code, while pool threads
                // idle in their queues do not hold the wait.
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().equals(UploadRunnable.class.getName())
                                || frame.getClassName().equals(DownloadRunnable.class.getName())) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    protected StartActivity launch() {
        // The intent is the one the launcher would send, taken from the package manager, so
        // StartActivity starts as it does on a device.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // The main looper's clock moves ahead one second, running tasks the launcher posts with
        // delays up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return start;
    }

    /**
     * The fields are filled and the button tapped, with no waiting. Callers wait for whatever the
     * login leads to.
     */
    protected void clickLogin(StartActivity start, String userName, String password) {
        ((EditText) start.findViewById(R.id.login_username_et)).setText(userName);
        ((EditText) start.findViewById(R.id.login_password_et)).setText(password);
        start.findViewById(R.id.login_loginbtn).performClick();
    }

    /** From the launcher to the main view with the account loaded, as the app goes there. */
    protected MainViewActivity logIn(String userName, String password) throws Exception {
        clickLogin(launch(), userName, password);
        // Robolectric only records activity starts, so each screen the app opens is built here
        // from its recorded intent, in the order the app starts them.
        Robolectric.buildActivity(AuthenticatorActivity.class, waitForStart(AuthenticatorActivity.class)).setup();
        final MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class,
                waitForStart(MainViewActivity.class)).setup().get();
        // The main view's loading service (Robolectric records service starts; run it).
        Intent service;
        // The recorded service starts are consumed until CompareService. Any other service started
        // before it is dropped and never run.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !service.getComponent().getClassName().equals(CompareService.class.getName())) {
            // other services
        }
        // The loop ends with null if CompareService was never started, and that fails here.
        assertNotNull(service);
        // The service is created and started with flags 0 and start id 1, so its loading runs as
        // on a device.
        Robolectric.buildService(CompareService.class, service).create().startCommand(0, 1);
        waitUntil("main view loaded", new Callable<Boolean>() {
            public Boolean call() {
                // The pager only exists once the main view has loaded its content.
                return main.findViewById(R.id.pager) != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** The mount id of the team library on the server. */
    protected static int mountOf(String library) {
        // Only the first team's libraries are searched. A library of another team, or an unknown
        // name, ends in the AssertionError naming it.
        for (Store.Library l : StandInApp.server().getStore().teams.get(0).libraries) {
            if (l.name.equals(library)) {
                return l.mountId;
            }
        }
        throw new AssertionError(library);
    }

    protected static FileStore files() {
        return StandInApp.server().getStore().files;
    }

    /** Taps the library in the main view's library list and starts the file list the app opens. */
    protected ActivityController<FileListActivity> openLibrary(MainViewActivity main, String name) throws Exception {
        // Every child of every group is searched for a CompareMount with that name. No loop stops
        // at a match, so each matching child is clicked.
        ExpandableListView libraries = (ExpandableListView) main.findViewById(R.id.library_list_view);
        ExpandableListAdapter adapter = libraries.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object child = adapter.getChild(g, c);
                if (child instanceof CompareMount && ((CompareMount) child).getOrgName().equals(name)) {
                    // The group is expanded first, because flat list positions count only the
                    // children of expanded groups.
                    libraries.expandGroup(g);
                    int flat = libraries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // A null view is passed; the click goes to the list's item-click handling at
                    // that flat position and child id.
                    libraries.performItemClick(null, flat, adapter.getChildId(g, c));
                }
            }
        }
        // Robolectric records the start the click caused, and the file list is built from that
        // intent.
        ActivityController<FileListActivity> files = Robolectric.buildActivity(FileListActivity.class,
                waitForStart(FileListActivity.class)).setup();
        // The fragment binds its views 100 ms after they are made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return files;
    }

    protected Intent waitForStart(final Class<? extends Activity> activity) throws Exception {
        // The one-element array carries the match out of the anonymous Callable, which can only
        // use effectively final locals.
        final Intent[] found = new Intent[1];
        waitUntil("start of " + activity.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                // Recorded starts are consumed as they are checked. Starts of other activities are
                // dropped, so a later waitForStart for one of them would not find it.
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
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Each wait gets a 20-second deadline, counted by wall clock from the call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is run before each check, so results that background threads posted to
            // the main thread take effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The latest toast is added to the failure message because the app reports many
                // errors only by toast.
                fail("Timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // A 20 ms pause lets the app's and the server's threads run between checks.
            Thread.sleep(20);
        }
    }

    protected static boolean showsText(View view, String text) {
        // A view that is not VISIBLE is skipped together with all its children, so text inside
        // hidden or gone containers never matches.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only a TextView whose whole text equals the given text matches. A substring does not.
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

    /**
     * The form must already be URL-encoded; it is sent as UTF-8 bytes. The whole response body is
     * returned as one string. getInputStream throws an IOException for an error status.
     */
    protected static String post(String url, String form) throws Exception {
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

    /** Picks the item of the bottom sheet the screen shows. */
    protected static void pickSheetItem(int itemId) {
        // The latest dialog is taken as the sheet, so this must be called right after the screen
        // showed it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first AbsListView in the sheet's window, found depth-first, holds the menu items.
        AbsListView items = find(sheet.getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            Object item = items.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                // A fresh row view from the adapter is passed with the click, along with the
                // item's position and id.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                // What the item opens is shown once the main looper runs.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No item with that id in the sheet fails the test here.
        throw new AssertionError("no sheet item " + itemId);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        // The search goes depth-first, checking each view before its children. It returns the
        // first match, or null when no view in the tree is of the type.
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


    /** The screen's list of files. */
    protected static ListView list(Activity activity) {
        // Some screens name their list R.id.list and others lib_recycle_lv. The result is null
        // when a screen has neither.
        View list = activity.findViewById(R.id.list);
        return (ListView) (list != null ? list : activity.findViewById(R.id.lib_recycle_lv));
    }

    /** Waits until the file list shows a row of that name. */
    protected static View waitForRow(final Activity activity, final String name) throws Exception {
        final View[] row = new View[1];
        waitUntil("row " + name, new Callable<Boolean>() {
            public Boolean call() {
                // The row is looked up again on each round, because the list lays out new rows as
                // data arrives.
                row[0] = row(activity, name);
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** The row view of the file list that shows name, or null. */
    protected static View row(Activity activity, String name) {
        ListView list = list(activity);
        // The list is measured and laid out at 1080 by 4000 pixels, because a ListView creates its
        // row views only during layout. Rows past that height are never created and cannot be
        // found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched with showsText, so the name must be the whole text of a visible
            // TextView inside the row.
            if (showsText(list.getChildAt(i), name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
