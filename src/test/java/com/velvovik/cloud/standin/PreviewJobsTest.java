package com.velvovik.cloud.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.activitys.FileListActivity;
import com.velvovik.cloud.activitys.FileRemarkActivity;
import com.velvovik.cloud.activitys.LinkSettingActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.gallery.touchview.UrlTouchImageView;
import com.velvovik.cloud.gallery.touchwedgit.GalleryViewPager;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.velvovik.library.activitys.AudioRecordActivity;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.velvovik.stubserver.FileStore;
import com.velvovik.stubserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The preview jobs: a file opened from the file list of Design (with the pictures, media and
 * other files put into its Media/ folder on the stand-in server) shows in the preview screen.
 */
public class PreviewJobsTest extends StandInTest {

    /** A 1x1 PNG; a second picture differs by a trailing byte. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private static void put(String path, byte[] bytes) {
        Store store = StandInApp.server().getStore();
        // The server reads and writes this store on its own thread, so the write holds the store's
        // monitor. savedBytes locks the same object while it polls.
        synchronized (store) {
            files().putFile(mountOf("Design"), path, bytes, store.accounts.get(0), Store.now());
        }
    }

    /** Logs alice in, opens Design and its Media folder. */
    private FileListActivity openMedia() throws Exception {
        // openLibrary's future yields Design's file list. Clicking the Media row makes the list
        // move into that folder, which is where every test puts its files.
        FileListActivity activity = openLibrary(logIn("alice", "wonderland"), "Design").get();
        waitForRow(activity, "Media").findViewById(R.id.file_item_rl).performClick();
        return activity;
    }

    /** Clicks the file's row and starts the preview screen the app asks for. */
    private PreviewActivity open(FileListActivity list, String name) throws Exception {
        waitForRow(list, name).findViewById(R.id.file_item_rl).performClick();
        // The preview is not launched by the click itself. Robolectric only records the started
        // intent, so the test waits for it and builds the activity from it.
        Intent intent = waitForStart(PreviewActivity.class);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Half a second of looper time runs the work the preview posts while it loads, such as its
        // first fetch of the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return preview;
    }

    /**
     * Two pictures in one folder give the gallery two pages, so the indexer reads "1 of 2" and a
     * swipe has a next page to reach.
     */
    @Test
    public void pictureShowsInTheGalleryAndSwipesToTheNext() throws Exception {
        put("Media/one.png", PNG);
        // copyOf pads the copy with one zero byte. The second file therefore has other content and
        // is one byte longer, and the album check relies on that length.
        byte[] two = java.util.Arrays.copyOf(PNG, PNG.length + 1);
        put("Media/two.png", two);
        FileListActivity list = openMedia();
        final PreviewActivity preview = open(list, "one.png");
        final GalleryViewPager pager = (GalleryViewPager) preview.findViewById(R.id.viewer);
        // Gives the pager a fixed 1080 by 1600 size, so its pages have a width to scroll across
        // and the swipe has a distance to be measured against.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1600);
        waitForPicture(pager);
        View title = preview.getSupportActionBar().getCustomView();
        assertEquals("1 of 2", ((TextView) title.findViewById(R.id.gallery_indexer_tv)).getText().toString());
        assertEquals("one.png", ((TextView) title.findViewById(R.id.gallery_title_tv)).getText().toString());

        // A swipe to the left turns to the next picture of the folder.
        long t = SystemClock.uptimeMillis();
        // The swipe starts at x 900 and moves left in steps of 100. The moves land at x 800
        // through 200 at t+10 through t+70 ms, since (900 - x) / 10 gives 10 for 800 and 70 for
        // 200. The finger lifts at t+80, so it travels 700 px in 80 ms.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 800, 0));
        for (int x = 800; x >= 200; x -= 100) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + (900 - x) / 10, MotionEvent.ACTION_MOVE, x, 800, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 200, 800, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The swipe has already picked page 1, the second picture, even though the scroll towards
        // it is still running.
        assertEquals(1, pager.getCurrentItem());
        final TextView indexer = (TextView) title.findViewById(R.id.gallery_indexer_tv);
        // The title only reads "2 of 2" once the scroll has ended. Each poll sizes the pager
        // again, advances the clock and steps the scroll.
        waitUntil("second picture current", new Callable<Boolean>() {
            public Boolean call() {
                pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                pager.layout(0, 0, 1080, 1600);
                // Its scroll runs on at each frame drawn (computeScroll), with the clock moving on.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                pager.computeScroll();
                return indexer.getText().toString().equals("2 of 2");
            }
        });
        // The second page loads its picture on its own, so the test waits for it again before it
        // reads the title.
        waitForPicture(pager);
        assertEquals("two.png", ((TextView) title.findViewById(R.id.gallery_title_tv)).getText().toString());

        // Alice, Design's owner, saves the picture into the phone's album.
        shadowOf(preview).clickMenuItem(R.id.menu_btn_add_cellphone_photo);
        // The saved copy is expected under the camera folder of external storage and keeps the
        // file's name.
        final File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/two.png");
        waitUntil("picture in the album", new Callable<Boolean>() {
            public Boolean call() {
                // The app handles the file 100 ms after the download ends.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Only the second picture has this length, one byte more than the first. A
                // matching length means this file has been written, and the bytes are compared
                // after the wait.
                return album.length() == two.length;
            }
        });
        assertArrayEquals(two, Files.readAllBytes(album.toPath()));
    }

    /** What the stand-in microphone hears: every sample at this level. */
    private volatile int level = 1;

    /**
     * The recorder's input is faked, and the level field sets each sample's value. The levels
     * found in a saved take then show which stretches of recording it kept.
     */
    @Test
    public void recordVoiceNotesAndSaveThemIntoAFolder() throws Exception {
        put("Media/one.mp3", new byte[] {1});
        FileListActivity list = openMedia();
        waitForRow(list, "one.mp3");
        // The recorder screen needs the microphone permission before it records.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // The stand-in microphone: 441 samples every 10 ms (a second of sound a second).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Ignores size and always fills 441 samples from offset, all at the current level.
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // The 10 ms sleep paces the source like a live microphone. An interrupt while
                    // sleeping returns 0 samples.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < 441; i++) {
                    data[offset + i] = (short) level;
                }
                return 441;
            }
        });
        // First take: named "take" after "one" is refused, because one.mp3 is already listed. It
        // holds only level 1 samples.
        byte[] first = record(list, "one", "take", false);
        assertArrayEquals(first, savedBytes(list, "Media/take.mp3"));
        // Second take: recorded with the restart and continue steps, and saved with no clash.
        byte[] second = record(list, null, "take two", true);
        assertArrayEquals(second, savedBytes(list, "Media/take two.mp3"));
        // Longer than 44 bytes means the take holds samples beyond its header. It must also differ
        // from the first take.
        assertTrue(first.length > 44 && !java.util.Arrays.equals(first, second));
        // The take recorded again holds what was heard after it restarted, and after it continued.
        assertEquals("[3, 4]", levels(second));
    }

    /** The sample levels a recording holds, in order of first appearance. */
    private static String levels(byte[] wav) {
        // A LinkedHashSet keeps each level once, in the order it first appears.
        java.util.Set<Integer> levels = new java.util.LinkedHashSet<>();
        // Skips the 44-byte header, then reads 16-bit little-endian samples. Bytes 03 00 read as
        // 3. The high byte is sign-extended, so negative samples keep their sign. A lone trailing
        // byte is not read.
        for (int i = 44; i + 1 < wav.length; i += 2) {
            levels.add((wav[i] & 0xff) | (wav[i + 1] << 8));
        }
        return levels.toString();
    }

    /**
     * Add, record audio: records, pauses (again: records again at level 2, restarts, records at 3,
     * pauses and continues at 4), saves under name (after a clashing name, if given, is refused)
     * and hands the screen's result back to the file list; returns the recorded bytes.
     */
    private byte[] record(FileListActivity list, String clash, String name, boolean again) throws Exception {
        // The list's add button gets a down and an up 10 ms apart rather than a click. A bottom
        // sheet then offers the audio item.
        View add = list.findViewById(R.id.filelist_add_btn);
        add.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        pickSheetItem(R.id.action_audio);
        // Robolectric records the start for a result without running it. The recorder is built
        // from that intent, and its result goes back through receiveResult at the end.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, intent).setup().get();
        View button = recorder.findViewById(R.id.record_start_iv);
        // A take that will be restarted first records at level 2. The restart must drop those
        // samples, so they never show up in the saved take.
        level = again ? 2 : 1;
        // The first click starts recording and the second pauses it. The 200 ms between them lets
        // the recording side read samples.
        button.performClick();
        Thread.sleep(200);
        button.performClick();
        if (again) {
            // A click while paused brings up a sheet. Here restart is picked and its confirm
            // dialog accepted, which empties the take.
            button.performClick();
            pickSheetItem(R.id.record_restart);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            level = 3;
            button.performClick();
            Thread.sleep(200);
            button.performClick();
            // Level 4 is set before the sheet's continue is picked, so everything heard after
            // continuing is at 4. The expected levels are then [3, 4].
            level = 4;
            button.performClick();
            pickSheetItem(R.id.record_continue_start);
            Thread.sleep(200);
            button.performClick();
        }
        // The menu's upload item asks for a name in a dialog. Its edit text and check line are
        // read below.
        recorder.onOptionsItemSelected(new RoboMenuItem(R.id.btn_menu_upload));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        if (clash != null) {
            edit.setText(clash);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // A name clashing with a listed file leaves the dialog open with the "same file name
            // exists" message, and the recorder does not finish.
            assertEquals(recorder.getString(R.string.same_file_name_exist),
                    ((TextView) dialog.findViewById(R.id.dialog_check)).getText().toString());
            assertFalse(recorder.isFinishing());
        }
        edit.setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        // The result intent carries the path of the recorded file. Its bytes are read before the
        // list handles the result, and are then compared with what the server stored.
        byte[] bytes = Files.readAllBytes(new File(result.getStringExtra("extra_audio_path")).toPath());
        shadowOf(list).receiveResult(intent, shadowOf(recorder).getResultCode(), result);
        return bytes;
    }

    /** Waits for the saved file's row and returns the bytes the server holds for it. */
    private static byte[] savedBytes(FileListActivity list, final String path) throws Exception {
        // The file only counts as saved once its entry has a current version. An entry alone is
        // not enough.
        waitUntil("stored " + path, new Callable<Boolean>() {
            public Boolean call() {
                synchronized (StandInApp.server().getStore()) {
                    FileStore.Entry entry = files().get(mountOf("Design"), path);
                    return entry != null && entry.current() != null;
                }
            }
        });
        // Cuts the path after its first slash, so "Media/take two.mp3" gives the row "take
        // two.mp3". Returning only after the row shows keeps the next take from racing the list's
        // refresh.
        waitForRow(list, path.substring(path.indexOf('/') + 1));
        return files().get(mountOf("Design"), path).current().bytes;
    }

    @Test
    public void noteShowsItsTextAndAnotherTypeOffersOpenWith() throws Exception {
        // Four files, each sent down a different path: a UTF-8 note, a type with no preview, a
        // markdown note, and bytes that are not valid text.
        put("Media/notes.txt", "Shoot at noon\nBring the blue lens".getBytes("UTF-8"));
        put("Media/tiles.dat", new byte[] {1, 2, 3, 4});
        put("Media/plan.md", "# Plan\nShoot at *noon*".getBytes("UTF-8"));
        put("Media/odd.txt", new byte[] {'a', (byte) 0xFF, (byte) 0xFF, 'b'});
        FileListActivity list = openMedia();
        final PreviewActivity preview = open(list, "notes.txt");
        waitUntil("note text", new Callable<Boolean>() {
            public Boolean call() {
                TextView text = (TextView) preview.findViewById(R.id.note_plain_text_tv);
                return text != null && text.getText().length() > 0;
            }
        });
        assertEquals("Shoot at noon\nBring the blue lens",
                ((TextView) preview.findViewById(R.id.note_plain_text_tv)).getText().toString());
        preview.finish();

        // Text in no encoding that is tried shows in the default one, and so does "automatic".
        final PreviewActivity odd = open(list, "odd.txt");
        // Waits for the note view to exist and hold text, since odd.txt takes the same plain-text
        // path as notes.txt.
        waitUntil("odd note text", () -> odd.findViewById(R.id.note_plain_text_tv) != null
                && ((TextView) odd.findViewById(R.id.note_plain_text_tv)).getText().length() > 0);
        // Picking the automatic encoding must give the same text as decoding the four bytes as
        // GBK.
        shadowOf(odd).clickMenuItem(R.id.menu_code_auto);
        assertEquals(new String(new byte[] {'a', (byte) 0xFF, (byte) 0xFF, 'b'}, "GBK"),
                ((TextView) odd.findViewById(R.id.note_plain_text_tv)).getText().toString());
        odd.finish();

        // A markdown note: its text goes into the app's markdown page.
        final PreviewActivity markdown = open(list, "plan.md");
        // A markdown note shows in a WebView. The check waits until the app has loaded HTML into
        // it with a base URL.
        waitUntil("markdown page", () -> markdown.findViewById(R.id.webview) != null
                && shadowOf((WebView) markdown.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf((WebView) markdown.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // The page must be HTML and carry the note's markdown unchanged.
        assertTrue(page, page.contains("<html>") && page.contains("# Plan\nShoot at *noon*"));
        markdown.finish();

        // A file of a type with no preview: its screen offers other apps through "more".
        PreviewActivity other = open(list, "tiles.dat");
        // The unsupported-type message is searched for anywhere in the window's view tree.
        assertTrue(showsText(other.getWindow().getDecorView(), other.getString(R.string.unsupported_to_preview)));
        other.findViewById(R.id.file_detail_more_ll).performClick();
        pickSheetItem(R.id.action_file_detail_open_in_other_app);
        // Opening in another app goes through a chooser. The ACTION_VIEW intent it wraps points at
        // the file through the app's file provider.
        Intent chooser = waitForStart(Intent.ACTION_CHOOSER);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.file_provider_authorities), view.getData().getAuthority());
        // The temp copy's path comes from the file's hash and name. The provider URI must end in
        // that file's name, and the copy must hold the stored bytes.
        String opened = YKConfig.getOpenTempPath(files().get(mountOf("Design"), "Media/tiles.dat").current().filehash, "tiles.dat");
        assertTrue(view.getData().getPath().endsWith(new File(opened).getName()));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(new File(opened).toPath()));
    }

    @Test
    public void videoAndAudioPlayersGetTheFileAndTheirControlsRespond() throws Exception {
        put("Media/clip.mp4", new byte[] {5, 6, 7});
        put("Media/song.mp3", new byte[] {8, 9});
        // A one-slot array lets the create listener, a lambda, hand out the player. It holds the
        // last MediaPlayer created.
        final MediaPlayer[] audio = new MediaPlayer[1];
        // The stand-in decoder: every source plays for 65 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> audio[0] = player);
        FileListActivity list = openMedia();

        PreviewActivity video = open(list, "clip.mp4");
        final StandardGSYVideoPlayer player = (StandardGSYVideoPlayer) video.findViewById(R.id.gsy_video_player);
        waitUntil("video player", new Callable<Boolean>() {
            public Boolean call() {
                return player.getVisibility() == View.VISIBLE;
            }
        });
        // The player was handed the address of the clip. Fetching it must return the stored bytes.
        String clipUrl = player.getUrl();
        assertArrayEquals(new byte[] {5, 6, 7}, get(clipUrl));
        // find counts matches from 0, so index 1 is the second ImageView inside the player, depth
        // first. Each click moves the player's state, first to 2 and then to 5.
        View start = find(player, ImageView.class, 1);
        start.performClick();
        assertEquals(2, player.getCurrentState());
        start.performClick();
        assertEquals(5, player.getCurrentState());
        video.finish();

        // On a phone set to a zone half an hour off the hour, the track still lasts 1:05.
        TimeZone zone = TimeZone.getDefault();
        // Kolkata is UTC+05:30. If 65000 ms were formatted as a clock time in that zone, it would
        // read 05:31:05 and the minutes would be wrong, so the check catches any zone leaking into
        // the duration.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        final PreviewActivity song;
        try {
            song = open(list, "song.mp3");
            final View play = song.findViewById(R.id.mp3_preview_detail_play_tv);
            waitUntil("audio ready", new Callable<Boolean>() {
                public Boolean call() {
                    return play.getVisibility() == View.VISIBLE;
                }
            });
            play.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(audio[0].isPlaying());
            assertEquals("01:05", ((TextView) song.findViewById(R.id.mp3_song_duration)).getText().toString());
        } finally {
            // Restores the zone even when an assertion fails, so later tests run in the usual
            // zone.
            TimeZone.setDefault(zone);
        }
        // The player's source (Robolectric keeps it unexposed) is the address of the song's bytes.
        java.lang.reflect.Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        // getDataSource gives Robolectric's DataSource, and the private field holds the address
        // string the player was given.
        String songUrl = (String) source.get(shadowOf(audio[0]).getDataSource());
        assertArrayEquals(new byte[] {8, 9}, get(songUrl));
        // The play-pause button toggles playback: the first click stops it, the second resumes it.
        song.findViewById(R.id.mp3_playpause_btn_iv).performClick();
        assertFalse(audio[0].isPlaying());
        song.findViewById(R.id.mp3_playpause_btn_iv).performClick();
        assertTrue(audio[0].isPlaying());
    }

    @Test
    public void remarkAndShareLinkFromThePreviewsActionBar() throws Exception {
        put("Media/notes.txt", "Shoot at noon".getBytes("UTF-8"));
        FileListActivity list = openMedia();
        PreviewActivity preview = open(list, "notes.txt");
        // Like the preview, the remarks screen is built by hand from the intent the app started.
        preview.findViewById(R.id.file_detail_remark_ll).performClick();
        final FileRemarkActivity remarks = Robolectric.buildActivity(FileRemarkActivity.class,
                waitForStart(FileRemarkActivity.class)).setup().get();
        final TextView count = (TextView) remarks.findViewById(R.id.remark_message_count);
        // An empty count means the remarks have not been fetched yet. Sending before that could
        // race the load.
        waitUntil("remarks loaded", new Callable<Boolean>() {
            public Boolean call() {
                return count.getText().length() > 0;
            }
        });
        ((EditText) remarks.findViewById(R.id.remark_edit)).setText("Bring the blue lens");
        remarks.findViewById(R.id.remark_send_btn).performClick();
        waitUntil("remark sent", new Callable<Boolean>() {
            public Boolean call() {
                // The count matches the one-remark string only after the server has accepted the
                // remark and the screen has refreshed.
                return count.getText().toString().equals(remarks.getString(R.string.yk_file_remark_count, 1));
            }
        });
        // The first remark in the store belongs to the file and keeps its message and the author's
        // account.
        FileStore.Remark remark = files().get(mountOf("Design"), "Media/notes.txt").remarks.get(0);
        assertEquals("Bring the blue lens", remark.message);
        assertEquals("alice", remark.member.account);
        assertNotNull(waitForRow(remarks, "Bring the blue lens"));
        remarks.finish();

        // Share, copy link: a download link with a password, copied for the user.
        preview.findViewById(R.id.file_detail_share_ll).performClick();
        pickSheetItem(R.id.action_link);
        final LinkSettingActivity settings = Robolectric.buildActivity(LinkSettingActivity.class,
                waitForStart(LinkSettingActivity.class)).setup().get();
        ((CompoundButton) settings.findViewById(R.id.link_setting_download_sc)).setChecked(true);
        ((EditText) settings.findViewById(R.id.link_setting_password_et)).setText("blue");
        // The send item is fired through onOptionsItemSelected, and the screen finishes once the
        // link exists.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.send_btn));
        waitUntil("link made", new Callable<Boolean>() {
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        FileStore.Link link = files().links.get(0);
        assertEquals("Media/notes.txt", link.entry.fullpath);
        assertEquals("download", link.auth);
        assertEquals("blue", link.password);
        // The screen's default: the link lasts 7 days.
        long days = (Long.parseLong(link.deadline) - System.currentTimeMillis() / 1000) / 3600 / 24;
        assertTrue(days == 6 || days == 7);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must end in the path of the link just made, whatever host comes before
        // it.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/link/" + link.code));
    }

    /** The n-th view of that type under view, depth first. */
    private static <T extends View> T find(View view, Class<T> type, int n) {
        // Throws IndexOutOfBoundsException if fewer than n + 1 views of that type are found.
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found.get(n);
    }

    /**
     * Walks the tree in pre-order, so a view is counted before its children and children are
     * counted in index order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The bytes at an address the app was given. */
    private static byte[] get(String url) throws Exception {
        // Reads the stream one byte at a time until -1. try-with-resources closes the stream even
        // when a read fails.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) >= 0) {
                out.write(read);
            }
            return out.toByteArray();
        }
    }

    /** Waits for the app to start an activity by action (it may start it after a delay). */
    private Intent waitForStart(final String action) throws Exception {
        // A one-slot array lets the anonymous check hand back the intent it found.
        final Intent[] found = new Intent[1];
        waitUntil("start of " + action, new Callable<Boolean>() {
            public Boolean call() {
                // The app may start the activity from a delayed task, so each poll first advances
                // the looper by 100 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next;
                // Drains the queue of started activities. Intents with other actions are consumed
                // and not seen again.
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (action.equals(next.getAction())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits until the pager's current page shows its picture. */
    private static void waitForPicture(final GalleryViewPager pager) throws Exception {
        // The label takes the page index at the time of the call. Pages are tagged "iv" plus their
        // index, and a BitmapDrawable in the image view means the picture has loaded.
        waitUntil("picture " + pager.getCurrentItem(), new Callable<Boolean>() {
            public Boolean call() {
                UrlTouchImageView page = (UrlTouchImageView) pager.findViewWithTag("iv" + pager.getCurrentItem());
                return page != null && page.getImageView().getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    /**
     * Both a PDF and a Word file reach the reader through the converter, which here stores the
     * bytes it receives as the PDF.
     */
    @Test
    public void documentsRunThroughTheConverterToTheReader() throws Exception {
        put("Media/brief.pdf", "%PDF-1.4 brief".getBytes("UTF-8"));
        put("Media/plan.docx", "plan of the shoot".getBytes("UTF-8"));
        FileListActivity list = openMedia();
        for (String name : new String[] {"brief.pdf", "plan.docx"}) {
            PreviewActivity preview = open(list, name);
            final ViewGroup content = (ViewGroup) preview.findViewById(R.id.preview_convert_content_ll);
            waitUntil("reader of " + name, new Callable<Boolean>() {
                public Boolean call() {
                    // idle runs every task due now without moving the clock, so the reader is
                    // added once its download has finished.
                    shadowOf(Looper.getMainLooper()).idle();
                    return content.getChildCount() == 1 && content.getChildAt(0) instanceof MuPDFReaderView;
                }
            });
            // The converter fetched the file from the address the app sent and made its PDF; the
            // reader opened the PDF the app downloaded from the converter.
            FileStore.Version file = files().get(mountOf("Design"), "Media/" + name).current();
            assertArrayEquals(file.bytes, StandInApp.server().getStore().docs.pdfs.get(file.filehash));
            assertArrayEquals(file.bytes, Files.readAllBytes(new File(YKConfig.getOpenTempPDFPath(file.filehash)).toPath()));
            preview.finish();
        }
        // One converted entry per document: the two files have different bytes, so they get
        // different hashes.
        assertEquals(2, StandInApp.server().getStore().docs.pdfs.size());
    }
}
