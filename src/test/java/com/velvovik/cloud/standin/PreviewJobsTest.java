package com.velvovik.cloud.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.gallery.touchview.UrlTouchImageView;
import com.velvovik.cloud.gallery.touchwedgit.GalleryViewPager;
import com.velvovik.stubserver.FileStore;
import com.velvovik.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

/**
 * The preview jobs: a file opened from the file list of Design (with the pictures, media and
 * other files put into its Media/ folder on the stand-in server) shows in the preview screen.
 */
public class PreviewJobsTest extends StandInTest {

    /** A 1x1 PNG; a second picture differs by a trailing byte. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private static int design() {
        for (Store.Library l : StandInApp.server().getStore().teams.get(0).libraries) {
            if (l.name.equals("Design")) {
                return l.mountId;
            }
        }
        throw new AssertionError("Design");
    }

    private static FileStore files() {
        return StandInApp.server().getStore().files;
    }

    private static void put(String path, byte[] bytes) {
        Store store = StandInApp.server().getStore();
        synchronized (store) {
            files().putFile(design(), path, bytes, store.accounts.get(0), Store.now());
        }
    }

    /** Logs alice in, opens Design and its Media folder. */
    private FileListActivity openMedia() throws Exception {
        MainViewActivity main = logIn("alice", "wonderland");
        ExpandableListView libraries = (ExpandableListView) main.findViewById(R.id.library_list_view);
        ExpandableListAdapter adapter = libraries.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object child = adapter.getChild(g, c);
                if (child instanceof CompareMount && ((CompareMount) child).getOrgName().equals("Design")) {
                    libraries.expandGroup(g);
                    int flat = libraries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    libraries.performItemClick(null, flat, adapter.getChildId(g, c));
                }
            }
        }
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class,
                waitForStart(FileListActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitForRow(activity, "Media").findViewById(R.id.file_item_rl).performClick();
        return activity;
    }

    private static View waitForRow(final Activity activity, final String name) throws Exception {
        final View[] row = new View[1];
        waitUntil("row " + name, new Callable<Boolean>() {
            public Boolean call() {
                row[0] = row(activity, name);
                return row[0] != null;
            }
        });
        return row[0];
    }

    private static View row(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.list);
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

    /** Clicks the file's row and starts the preview screen the app asks for. */
    private PreviewActivity open(FileListActivity list, String name) throws Exception {
        waitForRow(list, name).findViewById(R.id.file_item_rl).performClick();
        Intent intent = waitForStart(PreviewActivity.class);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return preview;
    }

    @Test
    public void pictureShowsInTheGalleryAndSwipesToTheNext() throws Exception {
        put("Media/one.png", PNG);
        byte[] two = java.util.Arrays.copyOf(PNG, PNG.length + 1);
        put("Media/two.png", two);
        FileListActivity list = openMedia();
        final PreviewActivity preview = open(list, "one.png");
        final GalleryViewPager pager = (GalleryViewPager) preview.findViewById(R.id.viewer);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        waitForPicture(pager);
        View title = preview.getSupportActionBar().getCustomView();
        assertEquals("1 of 2", ((TextView) title.findViewById(R.id.gallery_indexer_tv)).getText().toString());
        assertEquals("one.png", ((TextView) title.findViewById(R.id.gallery_title_tv)).getText().toString());

        // A swipe to the left turns to the next picture of the folder.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 800, 0));
        for (int x = 800; x >= 200; x -= 100) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + (900 - x) / 10, MotionEvent.ACTION_MOVE, x, 800, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 200, 800, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        waitForPicture(pager);
        assertEquals("2 of 2", ((TextView) title.findViewById(R.id.gallery_indexer_tv)).getText().toString());
        assertEquals("two.png", ((TextView) title.findViewById(R.id.gallery_title_tv)).getText().toString());
        assertEquals("Media/one.png", StandInApp.server().getStore().previews.opens.get(0).fullpath);
    }

    /** Waits until the pager's current page shows its picture. */
    private static void waitForPicture(final GalleryViewPager pager) throws Exception {
        waitUntil("picture " + pager.getCurrentItem(), new Callable<Boolean>() {
            public Boolean call() {
                UrlTouchImageView page = (UrlTouchImageView) pager.findViewWithTag("iv" + pager.getCurrentItem());
                return page != null && page.getImageView().getDrawable() instanceof BitmapDrawable;
            }
        });
    }
}
