/*
 * Lists every regular file found recursively under the offline-file directory. onCreate shows a
 * loading layout and scans on a background AsyncTask, filling offlineFiles and picPaths, and each
 * file found posts message 1 to messageHandler, which shows the running count. When the scan ends,
 * showFileList swaps in the list layout, and tapping an image opens PreviewActivity with all
 * collected image paths. destroyed, set in onDestroy, is checked by the scan loop and by
 * onPostExecute so work stops once the screen is gone.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.AppConfig;
import com.velvovik.cloud.R;
import com.velvovik.cloud.adapter.OfflineFileAdapter;
import com.velvovik.cloud.data.LocalFileData;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.imageutils.ImageFetcher;

import java.io.File;
import java.util.ArrayList;

public class OfflineFileActivity extends BaseActionBarActivity {

    private ListView listView;
    private OfflineFileAdapter adapter;

    /**
     * offlineFiles is written by the background scan and read by the handler for its count and by
     * the adapter afterwards; picPaths keeps only image paths, in scan order.
     */
    private ArrayList<LocalFileData> offlineFiles;
    private boolean destroyed;
    private ImageFetcher fileHelper;
    private ArrayList<String> picPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.offline_file);
        offlineFiles = new ArrayList<>();
        picPaths = new ArrayList<>();
        setContentView(R.layout.loading_view);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String cacheDir = AppConfig.getOfflineFileDir();
                File file = new File(cacheDir);
                scanFiles(file);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Skips building the list if the activity was destroyed or is finishing while the
                // scan ran.
                if (destroyed || isFinishing()) {
                    return;
                }
                showFileList();
            }

        }.execute();

        // The fetcher is created right after the task starts; it is only handed to the adapter in
        // onPostExecute, which runs later on the main thread.
        fileHelper = getNewImageFetcher();
    }

    private void showFileList() {
        setContentView(R.layout.listview_layout_commen);
        listView = (ListView) findViewById(R.id.list);
        TextView emptyHintTV = (TextView) findViewById(R.id.empty);

        emptyHintTV.setText(R.string.tip_no_cache_file);
        adapter = new OfflineFileAdapter(this, offlineFiles, listView, fileHelper);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalFileData offlineFileInfo = (LocalFileData) parent.getItemAtPosition(position);
                // Taps on non-image files are ignored.
                if (YKUtilFile.isImageFile(offlineFileInfo.getFilename())) {
                    Intent intent = new Intent(OfflineFileActivity.this, PreviewActivity.class);
                    intent.putExtra("localFilePath", offlineFileInfo.getFullpath());

                    // Passes the whole image list together with the tapped path, so the preview
                    // can page through every image found.
                    intent.putExtra("pic_array_list", OfflineFileActivity.this.picPaths);
                    intent.putExtra("gallery_mode", 2);
                    intent.putExtra("preview_file_type", "image");
                    startActivity(intent);
                }
            }
        });
        // When the list is empty the empty view with the tip text set above is shown.
        listView.setEmptyView(findViewById(R.id.empty_ll));
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //显示已经扫描到多少文件;
                    TextView loadingTV = (TextView) findViewById(R.id.loading_view_progress_tv);
                    if (loadingTV != null) {
                        loadingTV.setVisibility(View.VISIBLE);
                        loadingTV.setText(String.format(getResources().getString(R.string.format_find_many_in_total),
                                offlineFiles.size()));
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private void scanFiles(File file) {
        if (file.isDirectory()) {
            File[] listfiles = file.listFiles();
            // Any exception, including a null listFiles result for an unreadable directory, ends
            // the scan of that directory but keeps the files already added.
            try {
                for (File tempFile : listfiles) {
                    // Checked before each entry so a long scan stops soon after the activity is
                    // destroyed or finishing.
                    if (destroyed || isFinishing()) {
                        return;
                    }
                    if (!tempFile.isDirectory()) {
                        File realFile = new File(tempFile.getAbsolutePath());
                        LocalFileData offlineFile = new LocalFileData();
                        offlineFile.setFilename(realFile.getName());
                        offlineFile.setFilesize(realFile.length());
                        offlineFile.setFullpath(realFile.getPath());
                        offlineFile.setDateline(realFile.lastModified());
                        offlineFiles.add(offlineFile);
                        if (YKUtilFile.isImageFile(realFile.getName())) {
                            this.picPaths.add(realFile.getPath());
                        }
                        // Dropping the queued update before sending a new one keeps at most one
                        // pending; the handler reads the current size when it runs, so many files
                        // found quickly produce only a few label updates.
                        messageHandler.removeMessages(1);
                        messageHandler.sendEmptyMessage(1);
                    } else {
                        // Subdirectories are scanned depth-first, before the remaining entries of
                        // the current directory.
                        scanFiles(tempFile);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the background scan and onPostExecute see it as early as
        // possible.
        destroyed = true;
        super.onDestroy();
    }
}
