/*
 * Plays a preview of a cloud file's video in a GSY player, choosing the source from a local cached
 * copy, a download URL fetched by file hash, or a transcoded stream. loadPreviewContent starts one
 * async request, and its result comes back through onReceivedData, which either builds the player
 * at once or starts a background thread. That thread polls the transcoding status every 500 ms and
 * posts the outcome to a main-looper handler, which then builds the player. The polling thread and
 * the UI thread share mTransStatus, mTransId, isThreadRunning and mVideoOpenPath. Panel and
 * orientation changes drive the system UI flags, the action bar and the menu. onDetach cancels
 * requests, stops the polling loop and drops pending messages.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.FileUrlData;
import com.velvovik.cloud.data.VideoTransData;
import com.velvovik.cloud.fileinterface.OnPanelStateListener;
import com.velvovik.cloud.tansinterface.YKHttpEngine;
import com.velvovik.cloud.tansinterface.YKUtil;
import com.velvovik.cloud.tansinterface.YKUtilFile;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.exception.FileOperationException;
import com.velvovik.library.util.Util;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

public class VideoPreviewFragment
        extends PreviewFragment
        implements View.OnClickListener, OnPanelStateListener, HttpEngine.DataListener {

    private static final String TAG = "VideoPreviewActivity";
    /**
     * What codes the polling thread posts to mHandler; MyHandler switches on them to show an error
     * or start playback.
     */
    private static final int MSG_VIDEO_TRANS_FAIL = 0;
    private static final int MSG_VIDEO_TRANS_SUCCESS = 1;
    /**
     * Sleep between status polls, in milliseconds.
     */
    private static final int TIMER_FREQUENT_PERIOD = 500;
    private String mVideoOpenPath;
    private StandardGSYVideoPlayer mGSY_videoPlayer;
    private RelativeLayout mRL_contentView;
    private View mLl_DocActionBottom;
    /**
     * Last panel state seen by panelStateChange; onConfigurationChanged reads it to decide whether
     * to touch navigation visibility.
     */
    private SlidingUpPanelLayout.PanelState mPanelState;
    /**
     * Pending requests are kept so onDetach can cancel them.
     */
    private AsyncTask mFileUrlTask;
    private AsyncTask mVideoTransTask;
    private OrientationUtils mOrientationUtils;
    private boolean isExpanded;
    private boolean isOrientationLandScape;
    private boolean isPause;
    /**
     * Set only once the player reports onPrepared; gates the player's configuration handling and
     * its release in onDestroy.
     */
    private boolean isPlay;

    private boolean isHideMenu = true;

    /**
     * Transcoding state: 0 while unknown or converting, 1 on success, -1 on failure; any non-zero
     * value ends the polling loop, and resetThread sets it back to 0.
     */
    private volatile int mTransStatus = 0;
    /**
     * When empty, the status is queried by mVideoOpenPath; otherwise it is queried by mount id and
     * this id.
     */
    private volatile String mTransId = "";
    /**
     * Cleared by onDetach so the polling loop exits at its next condition check.
     */
    private volatile boolean isThreadRunning = false;//初始没运行

    /**
     * While non-null, initThread will not start another polling thread.
     */
    private Thread mGetTransStatusThread;
    private final Handler mHandler = new MyHandler(this);

    /**
     * Builds the polling thread. Example: the server answers status 0, then 0, then 1 with a URL,
     * so the loop sleeps twice (about one second), stores the URL and posts
     * MSG_VIDEO_TRANS_SUCCESS carrying it. If the network is unavailable when the thread starts,
     * it does nothing and posts nothing.
     */
    private Thread createThread() {
        return new Thread() {
            @Override
            public void run() {
                if (Util.isNetworkAvailableEx()) {
                    // A null response is treated like "still converting", so polling continues
                    // until the status changes or isThreadRunning is cleared.
                    while (mTransStatus == 0 && isThreadRunning) {
                        VideoTransData data = null;
                        if (TextUtils.isEmpty(mTransId)) {
                            data = YKHttpEngine.getInstance().getTransStatus(mVideoOpenPath);
                        } else {
                            data = YKHttpEngine.getInstance().getTransStatus(fileData.getMountId(), mTransId);
                        }
                        if (data != null) {
                            // A response that is not OK counts as failure, whatever its status
                            // value.
                            if (!data.isOK()) {
                                mTransStatus = -1;
                                break;
                            } else if (data.getStatus() != 0) {
                                mTransStatus = data.getStatus();
                                if (mTransStatus == 1) {//转换成功
                                    mVideoOpenPath = data.getUrl();
                                }
                                break;
                            } else {
                                //状态值为0，转换中
                            }
                        }
                        // An interrupt only ends the current sleep early; the exception is printed
                        // and the loop keeps going while its condition holds.
                        try {//间隔0.5秒发生请求
                            sleep(TIMER_FREQUENT_PERIOD);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only 1 and -1 post a message; any other status value, or stopping via
                    // isThreadRunning while still at 0, ends the thread silently.
                    if (mTransStatus == 1) {
                        Message msg = new Message();
                        msg.what = MSG_VIDEO_TRANS_SUCCESS;
                        msg.obj = mVideoOpenPath;
                        mHandler.sendMessage(msg);
                    } else if (mTransStatus == -1) {
                        mHandler.sendEmptyMessage(MSG_VIDEO_TRANS_FAIL);
                    }
                }
            }
        };
    }

    /**
     * Synchronized so two callers cannot both see a null reference and start two threads.
     * isThreadRunning is set before start so the loop condition holds on its first check.
     */
    private synchronized void initThread() {
        if (mGetTransStatusThread == null) {
            mGetTransStatusThread = createThread();
            isThreadRunning = true;
            mGetTransStatusThread.start();
        }
    }


    /**
     * 初始化视频播放器
     */
    private void initVideoPlayerViewFromNet(String url) {
        // Hides whichever loading indicator the current mode shows before the player becomes
        // visible.
        if (isDetailMode){
            detailProgressView.setVisibility(View.GONE);
        }else{
            infoView.setVisibility(View.GONE);
        }
        loadFailed=false;
        mGSY_videoPlayer.setVisibility(View.VISIBLE);
        //init title
        mGSY_videoPlayer.getTitleTextView().setVisibility(View.GONE);
        //set the back button visibiity
        mGSY_videoPlayer.getBackButton().setVisibility(View.GONE);
        //init utils
        mOrientationUtils = new OrientationUtils(this.getActivity(), mGSY_videoPlayer);
        // Rotation stays off until onPrepared, so the screen cannot turn to full screen before
        // anything plays.
        mOrientationUtils.setEnable(false);//手动旋转全屏
        //set config
        new GSYVideoOptionBuilder()
                //set player config
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)//是否开启全屏动画
                .setNeedLockFull(true)
                .setUrl(url)
                .setCacheWithPlay(false)
                .setVideoTitle("")
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    // Marks playback as started; from here on onConfigurationChanged forwards
                    // rotation to the player and onDestroy releases it.
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        mOrientationUtils.setEnable(true);
                        isPlay = true;
                    }

                    // Returns the screen to portrait when the player leaves full screen.
                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if (mOrientationUtils != null) {
                            mOrientationUtils.backToProtVideo();
                        }
                    }
                })
                .setLockClickListener(new LockClickListener() {
                    // Locking the player also disables orientation following; unlocking turns it
                    // back on.
                    @Override
                    public void onClick(View view, boolean lock) {
                        if (mOrientationUtils != null) {
                            //配合下方的onConfigurationChanged
                            mOrientationUtils.setEnable(!lock);
                        }
                    }
                })
                .build(mGSY_videoPlayer);
        //设置全屏按键功能
        mGSY_videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            // Rotates via the orientation helper and then opens the player's window full screen.
            @Override
            public void onClick(View v) {
                mOrientationUtils.resolveByClick();
                mGSY_videoPlayer.startWindowFullscreen(getActivity(), true, true);
            }
        });
    }

    /**
     * Binds the views the rest of the fragment uses; it must run before any of those fields are
     * read.
     */
    private void initView(View view) {
        mLl_DocActionBottom = view.findViewById(R.id.file_detail_action_bottom_ll);
        mRL_contentView = (RelativeLayout) view.findViewById(R.id.video_preview_content_rl);
        mGSY_videoPlayer = (StandardGSYVideoPlayer) view.findViewById(R.id.gsy_video_player);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_video_preview, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In detail mode, the bottom action bar is shown as soon as the activity exists.
        if (isDetailMode) {
            mLl_DocActionBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始加载预览内容
     */
    @Override
    protected void loadPreviewContent() {
        // Without a host preview activity nothing is loaded and no request is sent.
        if (previewActivity == null) {
            return;
        }
        // previewType selects which menu item onCreateOptionsMenu hides: 2 hides the function
        // item, 1 hides share, and any other value hides save-to-library.
        previewType = previewActivity.getIntent().getIntExtra("preview_type", 0);
        int mountId = fileData.getMountId();
        previewActivity.setTitle(fileData.getFilename());

        if (YKUtil.isCacheFileExist(fileData.getFilehash(), fileData.getFilesize(), fileData.getFilename())) {
            String openTempPath = YKConfig.getOpenTempPath(fileData.getFilehash(), fileData.getFilename());
            mVideoOpenPath = "file://" + openTempPath;
            try {
                YKUtil.copyToOpenTempPath(openTempPath, fileData.getFilehash(), fileData.getFilesize());
            } catch (FileOperationException e) {
                showErrorMsg(previewActivity.getString(R.string.tip_open_file_with_excepiton));
                return;
            }
            initVideoPlayerViewFromNet(mVideoOpenPath);
            return;
        }

        // File names that need transcoding ask for a transcode job; all other files ask for a
        // download URL by file hash.
        if (YKUtilFile.isVideoTransFile(fileData.getFilename())) {//视频文件,请求转码
            mVideoTransTask = YKHttpEngine.getInstance().addVideoFileTrans(
                    mountId, fileData.getFullpath(), fileData.getFilehash(), dialogId, messageId, this);
        } else {
            mFileUrlTask = YKHttpEngine.getInstance().getUrlByFileHash(
                    mountId, fileData.getFilehash(), "", true, this);
        }
    }

    /**
     * Each call hides exactly one item. In detail mode with the panel expanded (isHideMenu false),
     * the function item is shown and save-to-library is hidden; otherwise the function item is
     * hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.yk_menu_video_preview, menu);
        MenuItem menuItem = null;
        if (isDetailMode) {
            if (!isHideMenu) {
                menuItem = menu.findItem(R.id.menu_btn_function);
                menuItem.setVisible(true);
                menuItem = menu.findItem(R.id.menu_btn_save_to_library);
            } else {
                menuItem = menu.findItem(R.id.menu_btn_function);
            }
        } else {
            if (previewType == 2) {
                menuItem = menu.findItem(R.id.menu_btn_function);
            } else if (previewType == 1) {
                menuItem = menu.findItem(R.id.menu_btn_share);
            } else {
                menuItem = menu.findItem(R.id.menu_btn_save_to_library);
            }
        }
        menuItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected long getMaxFileSize() {
        return -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Collapsing shows navigation, fades the bottom bar in and hides the menu item. Expanding
     * fades the bar out and lets the function item show. Other states return before the menu is
     * rebuilt.
     */
    @Override
    public void panelStateChange(SlidingUpPanelLayout.PanelState newState) {
        mPanelState = newState;
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            setNavVisibility(true);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            mLl_DocActionBottom.setAnimation(animation);
            mLl_DocActionBottom.setVisibility(View.VISIBLE);
            isExpanded = false;
            isHideMenu = true;
        } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            mLl_DocActionBottom.setAnimation(animation);
            mLl_DocActionBottom.setVisibility(View.INVISIBLE);
            isExpanded = true;
            isHideMenu = false;
        } else {
            return;
        }
        // Rebuilds the options menu so onCreateOptionsMenu runs again with the new isHideMenu
        // value.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape update the stored orientation; any other value keeps the
        // previous one.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            isOrientationLandScape = (newConfig.orientation == Configuration
                    .ORIENTATION_LANDSCAPE);

            // Navigation is adjusted only while the panel is expanded: hidden in landscape, shown
            // in portrait. A collapsed panel is left as is.
            if (isOrientationLandScape && mPanelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                setNavVisibility(false);
            } else if (mPanelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                setNavVisibility(true);
            }
        }

        // The player is told about rotation only while it has started and is not paused.
        if (isPlay && !isPause) {
            mGSY_videoPlayer.onConfigurationChanged(getActivity(), newConfig, mOrientationUtils, true, true);
        }
    }

    /**
     * Builds system UI flags from orientation and visibility. Example: landscape with visible
     * false gives LAYOUT_FULLSCREEN, LAYOUT_STABLE, FULLSCREEN and LOW_PROFILE; portrait with
     * visible true gives 0, which clears all flags. The action bar stays hidden in landscape even
     * when visible is true.
     */
    private void setNavVisibility(boolean visible) {
        int newVis = 0;
        if (isOrientationLandScape) {
            newVis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (!visible) {
            newVis = newVis | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getActivity().getWindow().getDecorView().setSystemUiVisibility(newVis);
        if (getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            if (isOrientationLandScape || !visible) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released only if it got as far as onPrepared.
        if (isPlay) {
            mGSY_videoPlayer.getCurrentPlayer().release();
        }
        if (mOrientationUtils != null) {
            mOrientationUtils.releaseListener();
        }
    }

    /**
     * Returns true when the player was in window full screen and has left it, so the caller should
     * consume the back press. The orientation reset runs first in every case.
     */
    public boolean onBackPressed() {
        if (mOrientationUtils != null) {
            mOrientationUtils.backToProtVideo();
        }
        if (GSYVideoManager.backFromWindowFull(getActivity())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        fragmentOptionMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // isPause is read by onConfigurationChanged to skip forwarding rotation while paused.
        mGSY_videoPlayer.getCurrentPlayer().onVideoPause();
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume() {
        mGSY_videoPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        isPause = false;
    }

    /**
     * Cancels whichever request is still pending and stops the polling loop. Removing both message
     * codes keeps an already posted result from building the player after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mFileUrlTask != null) {
            mFileUrlTask.cancel(true);
            mFileUrlTask = null;
        }
        if (mVideoTransTask != null) {
            mVideoTransTask.cancel(true);
            mVideoTransTask = null;
        }
        isThreadRunning = false;
        mHandler.removeMessages(MSG_VIDEO_TRANS_FAIL);
        mHandler.removeMessages(MSG_VIDEO_TRANS_SUCCESS);
    }

    /**
     * Handles results of both requests; errorType 1 shows the network message whatever the request
     * was. Each failing branch sets errorMsg and falls through to showErrorMsg, while success
     * branches return early.
     */
    @Override
    public void onReceivedData(int requestType, Object returnData, int errorType) {
        if (errorType == 1) {
            showErrorMsg(previewActivity.getString(R.string.tip_net_is_not_available));
            return;
        }
        String errorMsg;
        switch (requestType) {
            // A null result, a not-OK result or an empty URL list all end in an error message;
            // otherwise the first URL is played.
            case 49://取Url
                if (returnData == null) {
                    errorMsg = previewActivity.getString(R.string.tip_connect_server_failed);
                } else {
                    FileUrlData data = (FileUrlData) returnData;
                    if (!data.isOK()) {
                        errorMsg = data.getErrorMsg();
                    } else {
                        String[] urls = data.getUrls();
                        if (urls == null || urls.length <= 0) {
                            errorMsg = previewActivity.getString(R.string.tip_connect_server_failed);
                        } else {
                            mVideoOpenPath = urls[0];
                            initVideoPlayerViewFromNet(mVideoOpenPath);
                            return;
                        }
                    }
                }
                break;
            // Checks run in order: not OK gives an error; a non-empty server value starts polling
            // by path; a non-empty URL with status 1 plays at once; status -1 gives an error.
            // Anything else, for example an empty server and URL with status 0, stores the job id
            // and starts polling by mount id and that id.
            case YKHttpEngine.API_ID_ADD_TRANS:
                if (returnData != null) {
                    VideoTransData data = (VideoTransData) returnData;
                    if (!data.isOK()) {
                        errorMsg = data.getErrorMsg();
                    } else if (!TextUtils.isEmpty(data.getServer())) {//连接转码服务器
                        mVideoOpenPath = data.getServer();
                        resetThread();
                        return;
                    } else if (!TextUtils.isEmpty(data.getUrl()) && data.getStatus() == 1) {
                        mVideoOpenPath = data.getUrl();
                        initVideoPlayerViewFromNet(mVideoOpenPath);
                        return;
                    } else {
                        /*
                        * 已转换过后的文件，判断是否转码成功
                        * 成功后播放
                        * */
                        if (data.getStatus() == -1) {
                            errorMsg = previewActivity.getString(R.string.yk_video_file_trans_fail);
                        } else {
                            mTransId = data.getId();
                            resetThread();
                            return;
                        }
                    }
                } else {
                    errorMsg = previewActivity.getString(R.string.tip_connect_server_failed);
                }
                break;
            default:
                return;
        }
        showErrorMsg(errorMsg);
    }

    private void showErrorMsg(String msg) {
        showError(msg);
    }

    /**
     * Drops the reference to any running thread so initThread is free to create a new one, and
     * puts the status back to 0 so the new loop's condition holds.
     */
    private void resetThread() {
        if (mGetTransStatusThread != null) {
            mGetTransStatusThread.interrupt();
            mGetTransStatusThread = null;
        }
        mTransStatus = 0;
        initThread();
    }

    /**
     * Holds the fragment only weakly and runs on the main looper, so the player is built on the UI
     * thread. Messages are ignored once the fragment is gone or no longer attached to an activity.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VideoPreviewFragment> mActivity;

        public MyHandler(VideoPreviewFragment activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<VideoPreviewFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPreviewFragment _this = mActivity.get();
            if (_this == null || _this.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_VIDEO_TRANS_FAIL:
                    _this.showErrorMsg(GKApplication.getInstance().getString(R.string.yk_video_file_trans_fail));
                    break;
                case MSG_VIDEO_TRANS_SUCCESS:
                    String openPath = (String) msg.obj;
                    _this.initVideoPlayerViewFromNet(openPath);
                    break;
            }
        }
    }

}
