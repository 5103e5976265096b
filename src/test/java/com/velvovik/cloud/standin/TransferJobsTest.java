package com.velvovik.cloud.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.ActivitySend;
import com.velvovik.cloud.activitys.FileDownloadNetworkChangeDialogActivity;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FileModifyActivity;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.FileUploadActivity;
import com.velvovik.cloud.activitys.OfflineFileActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.activitys.TransManagerActivity;
import com.velvovik.cloud.cache.CacheEncryptHelper;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.library.activitys.ImageGridActivity;
import com.velvovik.library.util.Util;
import com.velvovik.stubserver.FileStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Uploads, downloads, offline files and the transfer screens, from the launcher through the real
 * screens against the stand-in server, which stores the uploaded bytes and serves them back.
 */
public class TransferJobsTest extends StandInTest {

    /** Whether the server holds the file with its bytes (the server works on its own threads). */
    private static boolean stored(int mountId, String path) {
        // The store is read under its own monitor, the same lock the tests take when they change
        // it.
        synchronized (StandInApp.server().getStore()) {
            FileStore.Entry entry = files().get(mountId, path);
            // A file counts as stored only when its entry exists and the entry has a current
            // version.
            return entry != null && entry.current() != null;
        }
    }

    /**
     * The file list's controller is kept so that startLargeDownloadThenMoveToMobile can pause the
     * screen and leave no screen in front.
     */
    private org.robolectric.android.controller.ActivityController<FileListActivity> library;

    /** Logs alice in and opens the library from the main view's library list. */
    private FileListActivity openLibrary(String name) throws Exception {
        // This overload logs in first, then calls the base class's openLibrary with the main view.
        library = openLibrary(logIn("alice", "wonderland"), name);
        FileListActivity activity = library.get();
        // palette.txt is in the library's root, so its row appearing shows that the listing has
        // loaded.
        waitForRow(activity, "palette.txt");
        return activity;
    }

    private static void layout(View view) {
        // This uses the same fixed size as row() in the base class, so the list creates its child
        // views.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Taps the add button and picks the item of the bottom sheet it shows. */
    private static void addSheetItem(Activity activity, int itemId) {
        View add = activity.findViewById(R.id.filelist_add_btn);
        // The tap is delivered as a touch down and a touch up, 10 ms apart, at the view's origin.
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        pickSheetItem(itemId);
    }

    /** Clicks the item at position of the list dialog the screen shows. */
    private static void pickListItem(int position) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's RecyclerView creates view holders only when laid out. Without layout(),
        // findViewHolderForAdapterPosition would return null.
        RecyclerView list = dialog.getRecyclerView();
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File localFile(String name, int size) throws Exception {
        // The bytes are random but seeded with the size, so a file of a given size always gets the
        // same content. A 3000-byte file is the same in every run.
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        // Files go in the app's external files directory, where the picker and the upload threads
        // can read them.
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] read(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /** Add, upload a file, any type: the system picker answers with the files. */
    private void queueUploads(Activity activity, File... files) throws Exception {
        addSheetItem(activity, R.id.action_file);
        // The third item of the list dialog is the one that uploads files of any type.
        pickListItem(2);
        FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, waitForStart(FileUploadActivity.class))
                .setup().get();
        // FileUploadActivity starts the system picker for a result. The test takes that request
        // and answers it itself.
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The first file creates the ClipData and the rest are appended as items, so at least one
        // file must be given.
        ClipData clip = ClipData.newRawUri("files", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The picker's answer is delivered to the upload activity as an OK result carrying the
        // URIs.
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, picked);
    }

    @Test
    public void uploadLocalFilesIntoAFolder() throws Exception {
        final FileListActivity activity = openLibrary("Design");
        final int design = mountOf("Design");
        final File notes = localFile("notes.txt", 3000);
        // The PDF is 1,300,000 bytes, much larger than the text file, so its transfer takes
        // longer.
        final File scan = localFile("scan.pdf", 1300000);

        // Opening the Sketches folder first makes the uploads land in Sketches/ on the server.
        row(activity, "Sketches").findViewById(R.id.file_item_rl).performClick();
        waitForRow(activity, "logo.svg");
        // The upload pool held, as the app holds it while it queues a batch: the rows show first.
        GKApplication.getInstance().pauseUploadTask();
        queueUploads(activity, notes, scan);

        // Back to the library and into the folder again: the queued files show, with progress.
        ((ListView) activity.findViewById(R.id.list)).findViewById(R.id.file_list_return).performClick();
        waitForRow(activity, "Sketches").findViewById(R.id.file_item_rl).performClick();
        View queued = waitForRow(activity, "scan.pdf");
        // A queued file's row shows an upload progress bar before any bytes reach the server.
        assertEquals(View.VISIBLE, queued.findViewById(R.id.file_item_uploading_progress_pb).getVisibility());
        assertNotNull(row(activity, "notes.txt").findViewById(R.id.file_item_uploading_progress_pb));
        // Nothing of the file is on the server yet, because the pool is still paused.
        assertNull(files().get(design, "Sketches/scan.pdf"));

        // Resuming the pool lets the queued uploads run.
        GKApplication.getInstance().resumeUploadTask();
        waitUntil("uploaded", new Callable<Boolean>() {
            public Boolean call() {
                // Both paths are relative to the library root and include the folder.
                return stored(design, "Sketches/scan.pdf") && stored(design, "Sketches/notes.txt");
            }
        });
        // The server's current version must hold exactly the local file's bytes.
        assertArrayEquals(read(notes), files().get(design, "Sketches/notes.txt").current().bytes);
        assertArrayEquals(read(scan), files().get(design, "Sketches/scan.pdf").current().bytes);
        waitUntil("rows of uploaded files", new Callable<Boolean>() {
            public Boolean call() {
                View row = row(activity, "scan.pdf");
                // A row gets a size field only after it turns from a queued upload into a file
                // row.
                return row != null && row.findViewById(R.id.file_item_size) != null;
            }
        });
        // The size column reads the formatted byte count followed by a comma.
        assertEquals(Util.formatFileSize(activity, scan.length()) + ",",
                ((TextView) row(activity, "scan.pdf").findViewById(R.id.file_item_size)).getText().toString());
    }

    /** Opens the row's sheet of file actions (the "more" button) and picks an item. */
    private static void fileAction(Activity activity, String name, int itemId) {
        // The row's more button opens the file action sheet, which is shown once the looper runs.
        row(activity, name).findViewById(R.id.file_item_drop_down_control_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickSheetItem(itemId);
    }

    /** The file the app hands to another app, once it has started it. */
    private Uri waitForSent() throws Exception {
        final Intent[] sent = new Intent[1];
        waitUntil("file sent to another app", new Callable<Boolean>() {
            public Boolean call() {
                // The app hands the file on 100 ms after the download ends.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(app).getNextStartedActivity();
                // The app may wrap the hand-off in a chooser, so the inner intent is taken from
                // EXTRA_INTENT.
                if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                    next = next.getParcelableExtra(Intent.EXTRA_INTENT);
                }
                // Only an intent carrying EXTRA_STREAM counts as the hand-off. Any other started
                // activity read here is consumed and dropped.
                if (next != null && next.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                    sent[0] = next;
                }
                return sent[0] != null;
            }
        });
        // The stream extra is the URI of the file the other app would read.
        return sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private byte[] read(Uri uri) throws Exception {
        // As the other app reads it (the descriptor is left to the collector: closing it needs
        // access to java.io that Robolectric's interceptor lacks on JDK 17).
        android.os.ParcelFileDescriptor descriptor = app.getContentResolver().openFileDescriptor(uri, "r");
        try (java.io.InputStream in = new java.io.FileInputStream(descriptor.getFileDescriptor())) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reading stops when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void downloadFilesAndOpenThemInAnotherApp() throws Exception {
        FileListActivity activity = openLibrary("Design");
        int design = mountOf("Design");

        fileAction(activity, "palette.txt", R.id.action_send);
        // The handed-over file must equal the server's current version, byte for byte.
        assertArrayEquals(files().get(design, "palette.txt").current().bytes, read(waitForSent()));

        // With the transfer pools paused (as while a batch is queued), a new download resumes them.
        GKApplication.getInstance().pausePoolManager();
        // While paused, getDownloadStatus reports true.
        assertTrue(GKApplication.getInstance().getDownloadStatus());
        fileAction(activity, "brief.txt", R.id.action_send);
        // Starting a new download with the pools paused resumes them and tells the user so by
        // toast.
        assertEquals(activity.getString(R.string.tip_downloading_is_resume), ShadowToast.getTextOfLatestToast());
        assertFalse(GKApplication.getInstance().getDownloadStatus());
        assertArrayEquals(files().get(design, "brief.txt").current().bytes, read(waitForSent()));
        // The pools are resumed so that no paused state is left behind for waitForTransfers.
        GKApplication.getInstance().resumePoolManager();
    }

    @Test
    public void markFilesForOfflineUseAndSeeThemOnTheOfflineScreen() throws Exception {
        final FileListActivity activity = openLibrary("Design");
        int design = mountOf("Design");
        // The current versions give the hash and size that the cache is keyed by.
        final FileStore.Version palette = files().get(design, "palette.txt").current();
        final FileStore.Version brief = files().get(design, "brief.txt").current();

        // Marking a file for offline use caches it in the background, so the test waits for both
        // copies.
        fileAction(activity, "palette.txt", R.id.action_cache);
        fileAction(activity, "brief.txt", R.id.action_cache);
        waitUntil("both offline", new Callable<Boolean>() {
            public Boolean call() {
                // A cached copy is looked up by the file's hash, size and name.
                return YKUtil.isCacheFileExist(palette.filehash, palette.size, "palette.txt")
                        && YKUtil.isCacheFileExist(brief.filehash, brief.size, "brief.txt");
            }
        });
        File copy = new File(app.getCacheDir(), "palette.copy");
        // The cached copy is stored encrypted. Decrypting it into a separate file lets the bytes
        // be compared with the server's.
        CacheEncryptHelper.getInstance().decrypt(new File(YKUtil.getFileCachePath(palette.filehash, "palette.txt")), copy);
        assertArrayEquals(palette.bytes, read(copy));
        // The copy is as long as the file, and the file opens from it without a new download.
        assertEquals(palette.size, new File(YKUtil.getFileCachePath(palette.filehash, "palette.txt")).length());
        // The server's download count is taken now. Opening the cached file must not raise it.
        int downloads = StandInApp.server().getStore().uploads.downloads.size();
        waitUntil("palette's row cached", new Callable<Boolean>() {
            public Boolean call() {
                // The clock is moved forward on each round, so the row's delayed refresh runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                // The row's cache progress bar is gone once the file is fully cached.
                return row(activity, "palette.txt").findViewById(R.id.file_item_cache_progress_pb) == null;
            }
        });
        row(activity, "palette.txt").findViewById(R.id.file_item_rl).performClick();
        // Opening a text file starts PreviewActivity, which shows its text in the note view.
        final PreviewActivity note = Robolectric.buildActivity(PreviewActivity.class, waitForStart(PreviewActivity.class)).setup().get();
        waitUntil("note text", new Callable<Boolean>() {
            public Boolean call() {
                TextView text = (TextView) note.findViewById(R.id.note_plain_text_tv);
                // The preview must show the file's whole text.
                return text != null && text.getText().toString().equals("blue, white");
            }
        });
        // The unchanged count shows the preview was read from the cache.
        assertEquals(downloads, StandInApp.server().getStore().uploads.downloads.size());

        // The offline screen is built without an intent, as the app's menu would open it.
        final OfflineFileActivity offline = Robolectric.buildActivity(OfflineFileActivity.class).setup().get();
        waitUntil("offline list", new Callable<Boolean>() {
            public Boolean call() {
                // At least two rows are expected; copies from other files may also be listed.
                return offline.findViewById(R.id.list) != null
                        && ((ListView) offline.findViewById(R.id.list)).getAdapter().getCount() >= 2;
            }
        });
        // The offline folder holds the copies under their file hashes.
        assertNotNull(row(offline, palette.filehash));
        // Rows are looked up by file hash, the name under which the copies are listed.
        assertNotNull(row(offline, brief.filehash));
    }

    @Test
    public void transferManagerListsRunningAndFinishedTransfers() throws Exception {
        FileListActivity activity = openLibrary("Design");
        final int design = mountOf("Design");
        fileAction(activity, "palette.txt", R.id.action_send);
        // A finished download is in the transfer list before the uploads are queued.
        waitForSent();
        GKApplication.getInstance().pauseUploadTask();
        queueUploads(activity, localFile("minutes.txt", 3000), localFile("plan.txt", 2000));
        waitUntil("queued", new Callable<Boolean>() {
            public Boolean call() {
                // The queue toast names the number of files added, so a "2" in it means both files
                // were queued.
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("2");
            }
        });

        // The transfer manager lists the paused uploads and the finished download together.
        TransManagerActivity transfers = Robolectric.buildActivity(TransManagerActivity.class).setup().get();
        ListView list = (ListView) transfers.findViewById(R.id.list);
        // The row count is remembered so that it can be compared once the uploads finish.
        int listed = list.getAdapter().getCount();
        assertNotNull(row(transfers, "minutes.txt"));
        assertNotNull(row(transfers, "plan.txt"));
        assertNotNull(row(transfers, "palette.txt"));

        GKApplication.getInstance().resumeUploadTask();
        waitUntil("uploaded", new Callable<Boolean>() {
            public Boolean call() {
                // The files land in the library root, because queueUploads ran from the root
                // listing.
                return stored(design, "minutes.txt") && stored(design, "plan.txt");
            }
        });
        // The screen is built anew after the uploads. An equal count means finished uploads stay
        // listed instead of being removed.
        transfers = Robolectric.buildActivity(TransManagerActivity.class).setup().get();
        list = (ListView) transfers.findViewById(R.id.list);
        assertEquals(listed, list.getAdapter().getCount());
        // A finished upload opens its local file.
        View notes = row(transfers, "minutes.txt");
        // The row is clicked at its child index within the list, with id 0.
        list.performItemClick(notes, list.indexOfChild(notes), 0);
        // The app wraps the VIEW intent in a chooser, so the inner intent is taken from
        // EXTRA_INTENT.
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI the app opens must hold the bytes now on the server.
        assertArrayEquals(files().get(design, "minutes.txt").current().bytes, read(view.getData()));
    }

    @Test
    public void shareFilesFromAnotherAppIntoAFolder() throws Exception {
        logIn("alice", "wonderland");
        final int design = mountOf("Design");
        final File notes = localFile("call-notes.txt", 4000);
        final File photo = localFile("whiteboard.jpg", 20000);
        // A share of two files from another app, with any type.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new java.util.ArrayList<>(java.util.Arrays.asList(Uri.fromFile(notes), Uri.fromFile(photo))));
        // The component is the first activity the package manager finds for this share intent, as
        // the system would resolve it.
        share.setComponent(app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.getComponentName());
        Robolectric.buildActivity(ActivitySend.class, share).setup();

        // The share screen starts FolderActivity so the user can choose where the files go.
        final FolderActivity picker = Robolectric.buildActivity(FolderActivity.class, waitForStart(FolderActivity.class))
                .setup().get();
        // The library list is found inside the pinned_list view, wherever it sits in that tree.
        final ListView libraries = find(picker.findViewById(R.id.pinned_list), ListView.class);
        waitUntil("library list", new Callable<Boolean>() {
            public Boolean call() {
                return libraries.getAdapter() != null && libraries.getAdapter().getCount() > 0;
            }
        });
        for (int i = 0; i < libraries.getAdapter().getCount(); i++) {
            Object item = libraries.getAdapter().getItem(i);
            if (item instanceof CompareMount && ((CompareMount) item).getOrgName().equals("Design")) {
                // The Design library is clicked at its position, using the position as the id too.
                libraries.performItemClick(null, i, i);
            }
        }
        waitForRow(picker, "Archive").performClick();
        final TextView title = (TextView) picker.findViewById(R.id.folder_path_title_tv);
        // The title shows the folder's name once the picker has opened it.
        waitUntil("Archive open", new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().equals("Archive");
            }
        });
        // The OK menu item confirms the chosen folder and starts the uploads.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.btn_ok_menu));
        waitUntil("shared files uploaded", new Callable<Boolean>() {
            public Boolean call() {
                // The uploads must land in Archive/ under their own names.
                return stored(design, "Archive/call-notes.txt") && stored(design, "Archive/whiteboard.jpg");
            }
        });
        assertArrayEquals(read(notes), files().get(design, "Archive/call-notes.txt").current().bytes);
        assertArrayEquals(read(photo), files().get(design, "Archive/whiteboard.jpg").current().bytes);
    }

    /**
     * The chosen network type becomes the active, connected network that the connectivity manager
     * reports.
     */
    private static void setNetwork(int type) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** A 6 MB file downloading (the server held) when the phone moves from Wi-Fi to mobile data. */
    private FileListActivity startLargeDownloadThenMoveToMobile(boolean inFront) throws Exception {
        // The download starts on Wi-Fi, so that the move to mobile data is a change the app sees.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        com.velvovik.stubserver.Store store = StandInApp.server().getStore();
        int design = mountOf("Design");
        // 6 × 1024 × 1024 = 6,291,456 bytes, seeded with 6 so the content is the same in every
        // run.
        byte[] footage = new byte[6 * 1024 * 1024];
        new Random(6).nextBytes(footage);
        synchronized (store) {
            // The file is added to the server under the store's lock, credited to the same account
            // the test logs in with.
            files().putFile(design, "footage.mov", footage, store.findAccount("alice"), com.velvovik.stubserver.Store.now());
        }
        FileListActivity activity = openLibrary("Design");
        waitForRow(activity, "footage.mov");

        // The server is held while the download starts and the phone moves to mobile data.
        synchronized (store) {
            fileAction(activity, "footage.mov", R.id.action_send);
            if (!inFront) {
                // Pausing the file list leaves no screen in front, which makes the app use the
                // notification path.
                library.pause();
            }
            setNetwork(ConnectivityManager.TYPE_MOBILE);
            // The broadcast tells the app's receiver that the connection changed. Running the
            // looper delivers it.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // The network change pauses the transfers; this is seen before the server lock is
            // released.
            assertTrue(GKApplication.getInstance().getDownloadStatus());
        }
        return activity;
    }

    @Test
    public void switchToMobileDataDuringDownloadsAsksFirst() throws Exception {
        FileListActivity activity = startLargeDownloadThenMoveToMobile(true);
        byte[] footage = files().get(mountOf("Design"), "footage.mov").current().bytes;
        FileDownloadNetworkChangeDialogActivity ask = Robolectric.buildActivity(FileDownloadNetworkChangeDialogActivity.class,
                waitForStart(FileDownloadNetworkChangeDialogActivity.class)).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The tip names the remaining download size, formatted by the app's own size formatter.
        assertEquals(activity.getString(R.string.yk_library_file_multi_cache_network_tip, Util.formatFileSize(activity, footage.length)),
                dialog.getContentView().getText().toString());
        // Agreeing resumes the downloads and closes the asking screen, and the download then
        // finishes.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(GKApplication.getInstance().getDownloadStatus());
        assertTrue(ask.isFinishing());
        assertArrayEquals(footage, read(waitForSent()));
    }

    @Test
    public void switchToMobileDataWithNoScreenInFrontPostsANotification() throws Exception {
        FileListActivity activity = startLargeDownloadThenMoveToMobile(false);
        android.app.Notification notification = shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.yk_library_file_multi_cache_network_tip, Util.formatFileSize(activity, 6 * 1024 * 1024)),
                shadowOf(notification).getContentText().toString());
        // Tapping the notification opens the same asking screen as in the foreground case.
        assertEquals(FileDownloadNetworkChangeDialogActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The pools are resumed so that the paused download can finish before the next test.
        GKApplication.getInstance().resumePoolManager();
    }

    /** The device's media store, as the image picker reads it: the photos of PHOTOS. */
    public static class MediaStand extends android.content.ContentProvider {
        /**
         * The list is static and shared between the test and the provider instance. It is cleared
         * at the start of the test that fills it.
         */
        static final java.util.List<File> PHOTOS = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are the projection the caller asks for. addRow throws unless
            // that projection has exactly seven columns, matching the values added.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            // Only URIs whose path contains "images" get the photos. Any other query, such as one
            // for videos, gets an empty cursor.
            for (File photo : uri.getPath().contains("images") ? PHOTOS : new java.util.ArrayList<File>()) {
                // The values are name, path, size, a fixed 640 by 480 size, JPEG type, and the
                // modification time converted from milliseconds to seconds.
                cursor.addRow(new Object[] {photo.getName(), photo.getPath(), photo.length(), 640, 480, "image/jpeg",
                        photo.lastModified() / 1000});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Apart from query, the provider returns null or 0 for every operation.
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uploadPhotosPickedInTheImagePicker() throws Exception {
        FileListActivity activity = openLibrary("Design");
        final int design = mountOf("Design");
        MediaStand.PHOTOS.clear();
        MediaStand.PHOTOS.add(localFile("beach.jpg", 30000));
        MediaStand.PHOTOS.add(localFile("sunset.jpg", 40000));
        // A '#' in a photo's name is part of the name, not the start of a fragment.
        MediaStand.PHOTOS.add(localFile("beach #2.jpg", 35000));
        // The provider is registered under the media authority, so media store queries on that
        // authority reach it.
        Robolectric.setupContentProvider(MediaStand.class, "media");
        // The media permissions are granted so the image picker can query without asking.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");

        addSheetItem(activity, R.id.action_photo);
        // The photo action starts the image picker for a result. Its request is taken from the
        // file list activity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        final ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        final android.widget.GridView photos = find(grid.getWindow().getDecorView(), android.widget.GridView.class);
        waitUntil("photos", new Callable<Boolean>() {
            public Boolean call() {
                // The grid must show four items: the camera and the three photos.
                return photos.getAdapter().getCount() == 4;
            }
        });
        // The camera comes first, then the photos.
        photos.performItemClick(null, 1, 1);
        photos.performItemClick(null, 2, 2);
        photos.performItemClick(null, 3, 3);
        // Menu item id 1 is the grid's action that ends the picking and sets its result.
        grid.onOptionsItemSelected(new RoboMenuItem(1));
        // The grid's result is passed back to the file list by hand, because Robolectric does not
        // route results between built activities.
        shadowOf(activity).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        waitUntil("photos uploaded", new Callable<Boolean>() {
            public Boolean call() {
                // The photos are uploaded into the library root.
                return stored(design, "beach.jpg") && stored(design, "sunset.jpg") && stored(design, "beach #2.jpg");
            }
        });
        // PHOTOS keeps the order the photos were added in, which gives each expected content.
        assertArrayEquals(read(MediaStand.PHOTOS.get(0)), files().get(design, "beach.jpg").current().bytes);
        assertArrayEquals(read(MediaStand.PHOTOS.get(1)), files().get(design, "sunset.jpg").current().bytes);
        assertArrayEquals(read(MediaStand.PHOTOS.get(2)), files().get(design, "beach #2.jpg").current().bytes);
    }

    @Test
    public void fileSavedInAnotherAppIsOfferedForUploadOnResume() throws Exception {
        final int design = mountOf("Design");
        com.velvovik.stubserver.Store store = StandInApp.server().getStore();
        synchronized (store) {
            // A three-byte file is added to Sketches on the server before the app starts listing
            // it.
            files().putFile(design, "Sketches/tiles.dat", new byte[] {1, 2, 3}, store.findAccount("alice"),
                    com.velvovik.stubserver.Store.now());
        }
        FileListActivity activity = openLibrary("Design");
        row(activity, "Sketches").findViewById(R.id.file_item_rl).performClick();
        waitForRow(activity, "tiles.dat").findViewById(R.id.file_item_rl).performClick();
        org.robolectric.android.controller.ActivityController<PreviewActivity> preview =
                Robolectric.buildActivity(PreviewActivity.class, waitForStart(PreviewActivity.class)).setup();
        // Half a second of looper time lets the preview finish its delayed setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // More, open in another app: the app records the copy it hands over.
        preview.get().findViewById(R.id.file_detail_more_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickSheetItem(R.id.action_file_detail_open_in_other_app);
        waitUntil("file opened outside", new Callable<Boolean>() {
            public Boolean call() {
                // The app opens the file a moment after its download ends.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The app sets this flag when it hands the downloaded copy to another app.
                return YKConfig.getFileIsOutsideOpened(app);
            }
        });

        // The other app saves the file; back in the app, the prompt offers the upload.
        File opened = new File(YKConfig.getFileModifyPath(app));
        byte[] saved = {1, 2, 3, 4, 5};
        java.nio.file.Files.write(opened.toPath(), saved);
        // The modification time moves forward 5 seconds, so the saved file counts as changed even
        // when written within the same second.
        opened.setLastModified(opened.lastModified() + 5000);
        // Pausing and resuming the preview makes it check the handed-over file, and it then starts
        // the prompt.
        preview.pause().resume();
        FileModifyActivity prompt = Robolectric.buildActivity(FileModifyActivity.class,
                waitForStart(FileModifyActivity.class)).setup().get();
        assertEquals("tiles.dat", ((TextView) prompt.findViewById(R.id.file_moidfy_name)).getText().toString());
        // The upload choice sends the changed file as a new version of the same server path.
        prompt.findViewById(R.id.file_modify_upload_ll).performClick();
        waitUntil("saved file uploaded", new Callable<Boolean>() {
            public Boolean call() {
                synchronized (StandInApp.server().getStore()) {
                    // The server's current version is compared under the store's lock while it may
                    // still be changing.
                    return java.util.Arrays.equals(saved, files().get(design, "Sketches/tiles.dat").current().bytes);
                }
            }
        });
        // A new version of the same file, and the prompt opens its folder.
        assertEquals(2, files().get(design, "Sketches/tiles.dat").versions.size());
        // The flag is cleared once the change has been uploaded.
        assertFalse(YKConfig.getFileIsOutsideOpened(app));
        Intent folder = waitForStart(FileListActivity.class);
        // The folder list is opened with the uploaded file's full path in the fullpath extra.
        assertEquals("Sketches/tiles.dat", folder.getStringExtra("fullpath"));
    }
}
