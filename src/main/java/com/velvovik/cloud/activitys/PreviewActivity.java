/*
 * Chooses one preview fragment from a type string and places it in a sliding panel, with the
 * file's details and a cache switch above it in detail mode. The hosted fragment drives this
 * activity through the public methods: it collapses or expands the panel, refreshes the shown
 * file, sets the switch and sets the read right. Panel state changes go back to the fragment when
 * it implements OnPanelStateListener. Turning the switch on asks the fragment to cache the file,
 * turning it off deletes the cached copy, and both mark the result OK.
 */
package com.velvovik.cloud.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velvovik.cloud.Constants;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.database.DatabaseColumns;
import com.velvovik.cloud.fileinterface.OnPanelStateListener;
import com.velvovik.cloud.fragmentitem.DocPreviewFragment;
import com.velvovik.cloud.fragmentitem.GalleryPreviewFragment;
import com.velvovik.cloud.fragmentitem.Mp3PreviewFragment;
import com.velvovik.cloud.fragmentitem.NotePreviewFragment;
import com.velvovik.cloud.fragmentitem.OtherFileTypeFragment;
import com.velvovik.cloud.fragmentitem.PreviewFragment;
import com.velvovik.cloud.fragmentitem.VideoPreviewFragment;
import com.velvovik.cloud.net.FileDataBaseManager;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.activitys.BaseActionBarActivity;
import com.velvovik.library.util.Util;
import com.velvovik.library.util.UtilDialog;

/**
 * Hosts the preview fragment picked by "preview_file_type". In detail mode ("file_detail", unless
 * full-screen preview is set) the preview sits collapsed in a sliding panel below the file's
 * details and an offline-cache switch; it expands on request and back collapses it again.
 */
public class PreviewActivity extends BaseActionBarActivity implements CompoundButton.OnCheckedChangeListener {

    private SlidingUpPanelLayout mSlidingLayout;
    private SwitchCompat mCacheSwitch;
    private FileData mFileData;
    /**
     * Fixed in onCreate; outside detail mode the detail block is hidden and the panel stays
     * expanded.
     */
    private boolean isDetailMode;
    /**
     * Whether the file may be read; without it, turning caching on is refused.
     */
    private boolean mFileRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mFileData = getIntent().getParcelableExtra("filedata");
        mFileRead = getIntent().getBooleanExtra("file_read", false);
        // Same rule as PreviewFragment: full-screen preview overrides detail mode.
        isDetailMode = getIntent().getBooleanExtra("file_detail", false) && !YKConfig.getSettingFullScreenPreview(this);

        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.preview_sliding_layout);
        // With touch off, the panel moves only through setSlidingLayoutCollapse and the back key.
        mSlidingLayout.setTouchEnabled(false);
        mSlidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Only the fragment in the container hears state changes, and only if it
                // implements OnPanelStateListener.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.file_detail_fragment_container);
                if (fragment instanceof OnPanelStateListener) {
                    ((OnPanelStateListener) fragment).panelStateChange(newState);
                }
            }
        });
        mCacheSwitch = (SwitchCompat) findViewById(R.id.preview_detail_cache_sc);
        if (isDetailMode) {
            // The listener is set before refreshFileDetail, which sets the switch through
            // setSwitchCacheOption, so the first value does not run the handler.
            mCacheSwitch.setOnCheckedChangeListener(this);
            refreshFileDetail(mFileData);
        } else {
            findViewById(R.id.preview_detail_ll).setVisibility(View.GONE);
            // Without details, the preview takes the whole screen from the start.
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }

        // On recreation the fragment manager restores the fragment, so it is added only on first
        // creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.file_detail_fragment_container, createFragment(getIntent().getStringExtra("preview_file_type")))
                    .commit();
        }
    }

    /**
     * A missing or unknown type falls back to OtherFileTypeFragment; equals is called on the
     * constants, so a null type is handled.
     */
    private Fragment createFragment(String previewFileType) {
        if (Constants.EXTRA_KEY_PREVIEW_FILE_TYPE_DOC.equals(previewFileType)) {
            return new DocPreviewFragment();
        } else if (Constants.EXTRA_KEY_PREVIEW_FILE_TYPE_IMAGE.equals(previewFileType)) {
            return new GalleryPreviewFragment();
        } else if (Constants.EXTRA_KEY_PREVIEW_FILE_TYPE_VIDEO.equals(previewFileType)) {
            return new VideoPreviewFragment();
        } else if (Constants.EXTRA_KEY_PREVIEW_FILE_TYPE_MUSIC.equals(previewFileType)) {
            return new Mp3PreviewFragment();
        } else if (Constants.EXTRA_KEY_PREVIEW_FILE_TYPE_TXT.equals(previewFileType)) {
            return new NotePreviewFragment();
        }
        return new OtherFileTypeFragment();
    }

    /**
     * Collapsed shows the details with the preview below them; expanded gives the preview the
     * whole screen.
     */
    public void setSlidingLayoutCollapse(boolean collapse) {
        mSlidingLayout.setPanelState(collapse ? SlidingUpPanelLayout.PanelState.COLLAPSED
                : SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Sets the cache switch without running its listener.
     */
    public void setSwitchCacheOption(boolean checked) {
        // Detaching the listener keeps a programmatic change from caching or deleting the file.
        mCacheSwitch.setOnCheckedChangeListener(null);
        mCacheSwitch.setChecked(checked);
        mCacheSwitch.setOnCheckedChangeListener(this);
    }

    public void setIsFileRead(boolean fileRead) {
        mFileRead = fileRead;
    }

    /**
     * Shows the details of the given file, e.g. the picture now shown in the gallery.
     */
    public void refreshFileDetail(FileData fileData) {
        mFileData = fileData;
        // mFileData is updated even outside detail mode, so the switch handler always acts on the
        // latest file.
        if (!isDetailMode || fileData == null) {
            return;
        }
        ((TextView) findViewById(R.id.preview_detail_name_tv)).setText(fileData.getFilename());
        ((TextView) findViewById(R.id.preview_detail_size_tv)).setText(Util.formatFileSize(this, fileData.getFilesize()));
        ((TextView) findViewById(R.id.preview_detail_modify_tv)).setText(
                Util.formateTime(fileData.getDateline() * 1000, "yyyy-MM-dd HH:mm", this) + "  " + fileData.getLastMemberName());
        // The switch shows whether a cached copy matching this hash, size and name exists.
        setSwitchCacheOption(YKUtil.isCacheFileExist(fileData.getFilehash(), fileData.getFilesize(), fileData.getFilename()));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (mFileData == null) {
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.file_detail_fragment_container);
        // Checking casts the hosted fragment to PreviewFragment to cache the file; unchecking
        // deletes the cached file by hash and name and marks the file synced.
        if (checked) {
            if (!mFileRead) {
                UtilDialog.showNormalToast(R.string.yk_no_right_to_operate);
                // Flips the switch back without entering this handler again.
                setSwitchCacheOption(false);
                return;
            }
            ((PreviewFragment) fragment).cachePreviewFile(mFileData);
        } else {
            Util.deleteFile(YKUtil.getFileCachePath(mFileData.getFilehash(), mFileData.getFilename()));
            FileDataBaseManager.getInstance().updateFileState(mFileData, DatabaseColumns.SyncStatus.SYNCED);
        }
        // The file list shows the cache state, so the caller refreshes it.
        setResult(RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        // In detail mode the first back collapses an expanded preview and a second back leaves.
        if (isDetailMode && mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            setSlidingLayoutCollapse(true);
            return;
        }
        super.onBackPressed();
    }
}
