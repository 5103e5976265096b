/*
 * Plays an MP3 file inside a preview screen, either from a cached local copy or from a URL looked
 * up by file hash. loadPreviewContent picks the source: a cache hit goes straight to
 * initMediaPlayer, and a miss sends an HTTP request whose answer arrives in onReceivedData, which
 * takes the first URL and then calls initMediaPlayer. The player prepares asynchronously. In
 * detail mode the prepared callback reveals a play label, and otherwise playMp3 starts at once.
 * playMp3 posts a runnable that refreshes the name, times and seek bar every 100 ms on the main
 * looper until onDestroy removes it. Panel state and orientation changes drive the system UI
 * flags, the action bar and the options menu.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.FileUrlData;
import com.velvovik.cloud.fileinterface.OnPanelStateListener;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.exception.FileOperationException;
import com.velvovik.library.util.UtilDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Locale;

public class Mp3PreviewFragment extends PreviewFragment implements View.OnClickListener, OnPanelStateListener, HttpEngine.DataListener {

    private static final String TAG = "Mp3PreviewFragment";
    private boolean isExpanded;
    /**
     * Updated only by onConfigurationChanged and read by setNavVisibility, so it stays false until
     * the first configuration change.
     */
    private boolean isOrientationLandScape;
    /**
     * Exists from construction, so onClick and playOrPause can query it before any source is set;
     * initMediaPlayer replaces it when it is null or already playing, and onDestroy releases it.
     */
    public MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Bound to the main looper so the progress runnable touches views on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first panelStateChange, so before then onConfigurationChanged changes no UI.
     */
    private SlidingUpPanelLayout.PanelState mPanelState;
    /**
     * Starts true so that in detail mode the function menu item stays hidden until the panel is
     * first expanded.
     */
    private boolean isHideMenu = true;
    private View mLl_DocActionBottom;
    private RelativeLayout mRL_contentView;
    private View mLl_Mp3PreviewView;
    private TextView mTv_PlayMp3;
    private String mMp3OpenPath;
    private TextView mTv_mMp3Name;
    private TextView mTv_mMp3Desc;
    private TextView mTv_mMp3Duration;
    private TextView mTv_mMp3ElapsedTime;
    private SeekBar mSb_mMp3SeekBar;
    private ImageView mIv_mMp3PlayPauseBtn;
    private ProgressBar mProgressBar;

    private void initView(View view) {
        mLl_DocActionBottom = view.findViewById(R.id.file_detail_action_bottom_ll);
        mRL_contentView = (RelativeLayout) view.findViewById(R.id.mp3_preview_content_rl);
        mTv_PlayMp3 = (TextView) view.findViewById(R.id.mp3_preview_detail_play_tv);
        mProgressBar = (ProgressBar) view.findViewById(R.id.mp3_loading_pb);
        mLl_Mp3PreviewView = view.findViewById(R.id.mp3_preview_detail_view_ll);
        mTv_mMp3Name = (TextView) view.findViewById(R.id.mp3_name_tv);
        mTv_mMp3Desc = (TextView) view.findViewById(R.id.mp3_desc_tv);
        mTv_mMp3ElapsedTime = (TextView) view.findViewById(R.id.mp3_song_elapsed_time);
        mTv_mMp3Duration = (TextView) view.findViewById(R.id.mp3_song_duration);
        mSb_mMp3SeekBar = (SeekBar) view.findViewById(R.id.mp3_song_progress);
        mIv_mMp3PlayPauseBtn = (ImageView) view.findViewById(R.id.mp3_playpause_btn_iv);

        // Both clicks are dispatched by id in onClick.
        mTv_PlayMp3.setOnClickListener(this);
        mIv_mMp3PlayPauseBtn.setOnClickListener(this);

    }

    /**
     * Landscape always starts from LAYOUT_FULLSCREEN, and hiding adds stable, fullscreen and
     * low-profile. For example, portrait with newValue true gives flags 0 and shows the action
     * bar, while landscape hides the action bar even when newValue is true.
     */
    private void setNavVisibility(boolean newValue) {
        int uiOptions = isOrientationLandScape ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0;
        if (!newValue) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // Needs an attached activity; getActivity() is dereferenced without a null check.
        final View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            if (isOrientationLandScape || !newValue) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            }
        }
    }

    private void setViewProgress(boolean isShow) {
        mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showErrorMsg(String message) {
        showError(message);
    }

    /**
     * Integer division truncates to whole seconds. For example, 3725000 ms is 3725 s and gives
     * "1:02:05", 65000 gives "01:05", and any value under 1000, including -1, gives "00:00".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected long getMaxFileSize() {
        return  -1;
    }

    public void initMediaPlayer() {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }

            // A player that is not playing keeps its instance; a playing one is stopped, released
            // and rebuilt before it gets the new source.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.setDataSource(mMp3OpenPath);

            } else {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(mMp3OpenPath);
            }
            // Any exception in this method hides the progress and shows an error; playback does
            // not start.
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    setViewProgress(false);
                    UtilDialog.showNormalToast(previewActivity.getString(R.string.yk_mp3_preview_error_exception));
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // resets the icon to play.
                    return false;
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mIv_mMp3PlayPauseBtn.setImageResource(R.drawable.ic_audio_play);
                    // Because the player is not stopped, a later start() from playOrPause can
                    // replay it without preparing again.
                    mMediaPlayer.pause();  //播放结束不停止，暂停
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Detail mode waits for the user to tap the play label, which is only made
                    // visible once preparation is done.
                    if (isDetailMode) {
                        mTv_PlayMp3.setVisibility(View.VISIBLE);
                    } else {
                        playMp3();
                    }
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            setViewProgress(false);
            UtilDialog.showNormalToast(previewActivity.getString(R.string.yk_mp3_preview_error_exception));
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bottom action bar shows only in detail mode; panelStateChange fades it in or out
        // afterwards.
        if (isDetailMode) {
            mLl_DocActionBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.mp3_playpause_btn_iv) {
            // The icon is chosen from the state before toggling, so a playing player gets the play
            // icon and is then paused.
            mIv_mMp3PlayPauseBtn.setImageResource(mMediaPlayer.isPlaying() ?
                    R.drawable.ic_audio_play : R.drawable.ic_audio_pause);
            playOrPause();
        } else if (v.getId() == R.id.mp3_preview_detail_play_tv) {
            mTv_PlayMp3.setVisibility(View.INVISIBLE);
            // The spinner shown here is hidden again by the progress runnable's first run after
            // playMp3 posts it.
            setViewProgress(true);
            if (previewActivity != null) {
                previewActivity.setSlidingLayoutCollapse(false);
            }
            playMp3();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are handled, and only while the panel is expanded: landscape
        // hides the navigation and portrait shows it. A collapsed panel is left as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isOrientationLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isOrientationLandScape && mPanelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                setNavVisibility(false);
            } else if (mPanelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                setNavVisibility(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.yk_menu_video_preview, menu);
        // In detail mode the function item is visible only while the panel is expanded, and
        // save-to-library is then hidden. Otherwise previewType 2 hides function, 1 hides share,
        // and any other value hides save-to-library.
        if (isDetailMode) {
            if (!isHideMenu) {
                menu.findItem(R.id.menu_btn_function).setVisible(true);
                menu.findItem(R.id.menu_btn_save_to_library).setVisible(false);
            } else {
                menu.findItem(R.id.menu_btn_function).setVisible(false);
            }
        } else {
            if (previewType == 2) {
                menu.findItem(R.id.menu_btn_function).setVisible(false);
            } else if (previewType == 1) {
                menu.findItem(R.id.menu_btn_share).setVisible(false);
            } else {
                menu.findItem(R.id.menu_btn_save_to_library).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_mp3_preview, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Callbacks are removed before release so the runnable never reads positions from a
        // released player.
        handler.removeCallbacks(runnable);
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions go to the shared handler first, then to the default handling.
        fragmentOptionMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReceivedData(int requestType, Object data, int dataSourceType) {
        // Source type 1 is reported as no network and ends handling before the data is read.
        if (dataSourceType == 1) {
            showErrorMsg(previewActivity.getString(R.string.tip_net_is_not_available));
            return;
        }

        // Null data or an empty URL list gives the connect-failed text, and a non-OK reply gives
        // the server's own message. Only the first URL is played.
        String errorMsg = null;
        if (data != null) {
            FileUrlData fileUrlData = (FileUrlData) data;
            if (fileUrlData.isOK()) {
                String[] urls = fileUrlData.getUrls();
                //关闭进度条
                View jindu = isDetailMode ? detailProgressView : infoView;
                jindu.setVisibility(View.GONE);

                if (urls != null && urls.length > 0) {
                    mMp3OpenPath = urls[0];
                    initMediaPlayer();
                } else {
                    errorMsg = previewActivity.getString(R.string.tip_connect_server_failed);
                }
            } else {
                errorMsg = fileUrlData.getErrorMsg();
            }
        } else {

            errorMsg = previewActivity.getString(R.string.tip_connect_server_failed);
        }
        if (errorMsg != null) {
            showErrorMsg(errorMsg);
        }
    }

    @Override
    public void panelStateChange(SlidingUpPanelLayout.PanelState panelState) {
        // The stored state is what onConfigurationChanged checks on later rotations.
        mPanelState = panelState;
        // Collapsing shows the navigation and fades the bottom bar in, and expanding fades it out.
        // Any other state returns before the menu is rebuilt.
        if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            setNavVisibility(true);
            setViewProgress(false);
            mLl_DocActionBottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            mLl_DocActionBottom.setVisibility(View.VISIBLE);
            isExpanded = false;
            isHideMenu = true;
        } else if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mLl_DocActionBottom.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            mLl_DocActionBottom.setVisibility(View.INVISIBLE);
            isExpanded = true;
            isHideMenu = false;
        } else {
            return;
        }
        // Rebuilding the menu lets onCreateOptionsMenu read the new isHideMenu value.
        getActivity().supportInvalidateOptionsMenu();

    }

    /**
     * Reposts itself every 100 ms, so the labels and seek bar track the player until onDestroy
     * removes it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Hiding the spinner on every tick is what clears the one shown when the play label is
            // tapped.
            setViewProgress(false);
            mTv_mMp3Name.setText(fileData.getFilename());
            mTv_mMp3Desc.setText(fileData.getLastMemberName());
            mTv_mMp3ElapsedTime.setText(formatTime(mMediaPlayer.getCurrentPosition()));
            mTv_mMp3Duration.setText(formatTime(mMediaPlayer.getDuration()));
            mSb_mMp3SeekBar.setProgress(mMediaPlayer.getCurrentPosition());
            // The listener is replaced on each tick; only the latest one is active.
            mSb_mMp3SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Seeking only on user changes keeps the runnable's own setProgress calls from
                    // seeking back.
                    if (fromUser) {
                        mMediaPlayer.seekTo(seekBar.getProgress());
                    }
                }
            });

            handler.postDelayed(runnable, 100);
        }
    };

    public void playMp3() {
        mLl_Mp3PreviewView.setVisibility(View.VISIBLE);
        mIv_mMp3PlayPauseBtn.setImageResource(R.drawable.ic_audio_pause);
        mSb_mMp3SeekBar.setProgress(mMediaPlayer.getCurrentPosition());
        // The max is the duration in milliseconds, so the progress values and seekTo share one
        // unit.
        mSb_mMp3SeekBar.setMax(mMediaPlayer.getDuration());
        // The runnable is posted before start so the labels are filled on the next main-loop pass.
        handler.post(runnable);
        mMediaPlayer.start();
    }

    public void playOrPause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    /**
     * 加载预览内容
     */
    @Override
    protected void loadPreviewContent() {
        // A missing extra gives 0, which onCreateOptionsMenu treats as the default case.
        previewType = previewActivity.getIntent().getIntExtra("preview_type", 0);
        int mountId = fileData.getMountId();
        previewActivity.setTitle(fileData.getFilename());

        // A cache hit is matched on hash, size and name, and the file is copied to the open temp
        // path before it is played.
        if (YKUtil.isCacheFileExist(fileData.getFilehash(), fileData.getFilesize(), fileData.getFilename())) {
            String localPath = YKConfig.getOpenTempPath(fileData.getFilehash(), fileData.getFilename());
            mMp3OpenPath = "file://" + localPath;

            try {
                YKUtil.copyToOpenTempPath(localPath, fileData.getFilehash(), fileData.getFilesize());
            } catch (FileOperationException e) {
                showErrorMsg(previewActivity.getString(R.string.tip_open_file_with_excepiton));
                // A copy failure shows an error and returns, so no player is prepared.
                return;
            }
            if (isDetailMode) {
                progressContentView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.GONE);
            }
            initMediaPlayer();

        } else {
            // On a cache miss this fragment is the listener, so the URL result arrives in
            // onReceivedData.
            urlTask = YKHttpEngine.getInstance().getUrlByFileHash(mountId, fileData.getFilehash(), "", true, this);
        }
    }
}
