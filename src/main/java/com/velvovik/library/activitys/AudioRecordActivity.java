/*
 * Records audio to an MP3 file through MP3RecorderUtil and draws the live samples in a waveform
 * view. It lets the user play back, discard or name the take, then returns the file's path to the
 * caller. Taps on the record button drive a three-state machine held in state, which also decides
 * through invalidateOptionsMenu and onPrepareOptionsMenu whether the upload item is enabled. A
 * chronometer tracks elapsed recording time across pauses using a saved negative offset. Playback
 * runs in a bottom sheet whose MediaPlayer is polled by a self-reposting runnable on the main
 * handler and released when the sheet is dismissed.
 */
package com.velvovik.library.activitys;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.velvovik.library.R;
import com.velvovik.library.dialog.DialogHelper;
import com.velvovik.library.dialog.YKBottomSheetDialog;
import com.velvovik.library.util.MP3RecorderUtil;
import com.velvovik.library.util.Util;
import com.velvovik.library.views.WaveformView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * 创建音频文件, 回调中会得到录音的保存路径和文件名, 文件夹名称需要自己创建.
 **/

public class AudioRecordActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Values for state: a take moves from STATE_NOT_START to STATE_RECORDING, toggles with
     * STATE_PAUSE, and returns to STATE_NOT_START only after a failed start or a confirmed
     * restart.
     */
    private static final int STATE_NOT_START = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_PAUSE = 3;

    private MP3RecorderUtil mRecorder;
    private String mFolderPath = null;
    private WaveformView mRealTimeWaveformView;
    /**
     * Names already taken in the target folder, replaced in initData by the intent's list;
     * finishAudio compares each entry with the typed name plus ".mp3".
     */
    private ArrayList<String> fileNameList = new ArrayList<>();
    /**
     * Chronometer base minus the clock at the last pause, so it holds the elapsed recording time
     * as a negative number; continueRecord adds it to the clock to rebuild the base.
     */
    private long timeWhenStopped = 0;

    private int state = STATE_NOT_START;
    private View mBtn_Ok;
    private ImageView mIV_Play_Start;
    private ImageView mIV_Record_Start;
    /**
     * Recorder's output file, captured when the user confirms a name and then renamed into
     * mFolderPath.
     */
    private File finalFile;
    private Dialog mConfirmDialog;
    private Chronometer mChronometer_Time;
    private Dialog mConfirmQuitDialog;

    /**
     * Runs the playback refresh loop on the UI thread, so the runnable may touch the sheet's views
     * directly.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextView mTv_mMp3ElapsedTime;

    private TextView mTv_mMp3Duration;

    private SeekBar mSb_mMp3SeekBar;

    private ImageView mIv_mMp3PlayPauseBtn;

    /**
     * Path handed to MediaPlayer; it keeps its last value when the recorder reports no file.
     */
    private String mMp3OpenPath;

    /**
     * Formats millisecond positions as minutes and seconds; onCreate sets it to UTC so the value
     * is read as a pure duration, e.g. 65000 ms prints "01:05" in any device time zone.
     */
    private SimpleDateFormat mTimeSDF = new SimpleDateFormat("mm:ss");

    private YKBottomSheetDialog mBottomSheetDialog;

    public MediaPlayer mMediaPlayer;

    /**
     * Copies elapsed time, duration and position from mMediaPlayer into the sheet and reposts
     * itself every 100 ms until closeMediaPlay removes it; that removal must come before the
     * player is nulled, since each tick reads it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mTv_mMp3ElapsedTime.setText(mTimeSDF.format(mMediaPlayer.getCurrentPosition()));
            mTv_mMp3Duration.setText(mTimeSDF.format(mMediaPlayer.getDuration()));
            mSb_mMp3SeekBar.setProgress(mMediaPlayer.getCurrentPosition());
            mSb_mMp3SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; the setProgress call above also fires this
                    // listener, and seeking on it would feed the player's own position back into
                    // it.
                    if (fromUser) {
                        mMediaPlayer.seekTo(seekBar.getProgress());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            mainHandler.postDelayed(runnable, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTimeSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
        setContentView(R.layout.yk_activity_audio_record);
        setSwipeBackEnable(false);
        initChronometer();
        initData();
        setTitle(getString(R.string.audio_record));
        // RECORD_AUDIO is checked with request code 1221; when it is not yet granted, initView
        // waits for onRequestPermissionsResult with the same code.
        if (Util.checkPermission(this, new String[]{"android.permission.RECORD_AUDIO"}, 1221)) {
            initView();
        }
        // Each chunk of samples the recorder delivers is pushed straight into the waveform view.
        mRecorder = new MP3RecorderUtil(new MP3RecorderUtil.AudioDataReceivedListener() {
            @Override
            public void onAudioDataReceived(short[] data) {
                mRealTimeWaveformView.setSamples(data);
            }
        });

        // Playback sheet is built once here and reused on every showAudioSheet; its views are
        // looked up in the inflated layout, not in the activity.
        mBottomSheetDialog = new YKBottomSheetDialog(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.yk_activity_audio_sheet, null, false);
        mBottomSheetDialog.setContentView(layout);
        mTv_mMp3ElapsedTime = (TextView) layout.findViewById(R.id.mp3_song_elapsed_time);
        mTv_mMp3Duration = (TextView) layout.findViewById(R.id.mp3_song_duration);
        mSb_mMp3SeekBar = (SeekBar) layout.findViewById(R.id.mp3_song_progress);
        mIv_mMp3PlayPauseBtn = (ImageView) layout.findViewById(R.id.mp3_playpause_btn_iv);
        mIv_mMp3PlayPauseBtn.setOnClickListener(this);
        // Peek height is in pixels, and the behavior is taken from the inflated layout's parent
        // rather than from the layout itself.
        BottomSheetBehavior.from((View) layout.getParent()).setPeekHeight(600);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);

        // Dismissing the sheet releases the player, which also stops the refresh loop, and shows
        // again the play icon that showAudioSheet hid.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closeMediaPlay();
                mIV_Play_Start.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initChronometer() {
        mChronometer_Time = (Chronometer) findViewById(R.id.audio_chronometer);
        mChronometer_Time.setText("00:00:00");
        mChronometer_Time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer arg0) {
                // Splits elapsed milliseconds into two-digit hours, minutes and seconds: 3725000
                // ms gives hour 1, minute 2, second 5, shown as "01:02:05".
                long minus = SystemClock.elapsedRealtime() - arg0.getBase();
                int hour = (int) (minus / 3600000);
                int minute = (int) ((minus - hour * 3600000) / 60000);
                int second = (int) ((minus - hour * 3600000 - minute * 60000) / 1000);
                String hh = hour < 10 ? "0" + hour : hour + "";
                String mm = minute < 10 ? "0" + minute : minute + "";
                String ss = second < 10 ? "0" + second : second + "";
                arg0.setText(hh + ":" + mm + ":" + ss);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // The folder path goes to the recorder and serves as the rename target; the list feeds the
        // duplicate-name check.
        mFolderPath = intent.getStringExtra("extra_aduio_root_path");
        fileNameList = intent.getStringArrayListExtra("extra_audio_filename_list");
    }

    private void initView() {
        mIV_Play_Start = (ImageView) findViewById(R.id.audio_start_iv);
        // The play button stays hidden until a take is paused, when there is a recording to play.
        mIV_Play_Start.setVisibility(View.GONE);
        mIV_Play_Start.setAlpha(178);
        mIV_Record_Start = (ImageView) findViewById(R.id.record_start_iv);
        mRealTimeWaveformView = (WaveformView) findViewById(R.id.audio_waveformview);
        mIV_Play_Start.setOnClickListener(this);
        mIV_Record_Start.setOnClickListener(this);
    }

    /**
     * Asks before leaving: confirming stops the chronometer and the recorder and finishes the
     * activity, while cancelling re-activates the waveform view if it was deactivated.
     */
    private void confirmQuitDialog() {

        DialogHelper helper = DialogHelper.build(this);
        helper.setTitle(getString(R.string.tip));
        helper.setMessage(getString(R.string.audio_dialog_message_exit));
        helper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                mChronometer_Time.stop();
                mRecorder.stop();
                finish();
            }
        }).setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                if (mRealTimeWaveformView != null && !mRealTimeWaveformView.isActivated()) {
                    mRealTimeWaveformView.setActivated(true);
                }
                dialog.dismiss();
            }
        });

        mConfirmQuitDialog = helper.create();
        mConfirmQuitDialog.show();
    }

    /**
     * Runs after onClick has set STATE_RECORDING; if the recorder throws IOException, the record
     * icon and state are rolled back and the chronometer is never started, so the next tap tries a
     * fresh start.
     */
    private void startRecord() {
        mIV_Record_Start.setImageResource(R.drawable.ic_record_stop);
        mIV_Play_Start.setVisibility(View.GONE);
        mRealTimeWaveformView.setVisibility(View.VISIBLE);

        mRecorder.setFolderPath(mFolderPath);
        try {
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            mIV_Record_Start.setImageResource(R.drawable.ic_record_start);
            state = STATE_NOT_START;
            return;
        }

        // Base is set to now so a fresh take counts from zero.
        mChronometer_Time.setBase(SystemClock.elapsedRealtime());
        mChronometer_Time.start();

        // This requests another onPrepareOptionsMenu pass so the upload item can follow the state.
        // onClick sets STATE_RECORDING just before calling this method.
        invalidateOptionsMenu();

    }

    private void continueRecord() {
        // Rebuilds the base from the saved offset: a pause after 5000 ms stores -5000, and
        // resuming at clock 20000 sets base 15000, so the display carries on from 00:00:05.
        mChronometer_Time.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
        mChronometer_Time.start();
        mIV_Record_Start.setImageResource(R.drawable.ic_record_stop);
        mIV_Play_Start.setVisibility(View.GONE);
        mRecorder.resume();
    }


    private void pauseRecord() {
        // The offset is read before the chronometer stops, so the elapsed time counts up to the
        // tap and no further.
        if (mRecorder != null) {
            timeWhenStopped = mChronometer_Time.getBase() - SystemClock.elapsedRealtime();
            mChronometer_Time.stop();
            mIV_Record_Start.setImageResource(R.drawable.ic_record_start);
            mIV_Play_Start.setVisibility(View.VISIBLE);
            mIV_Play_Start.setImageResource(R.drawable.ic_audio_play);
            mRecorder.pause();
        }
    }

    /**
     * Opens the naming dialog for the take, pausing first if still recording so the file and the
     * chronometer stop advancing while the user types.
     */
    private void finishAudio() {
        if (state == STATE_RECORDING) {
            pauseRecord();
            state = STATE_PAUSE;
        }
        View stringView = getLayoutInflater().inflate(R.layout.alert_dialog_edit_with_check, null);
        final EditText editText = (EditText) stringView.findViewById(R.id.dialog_edit);
        editText.setText(mRecorder.getOriginName());
        // Cursor goes after the prefilled name so typing extends it.
        editText.setSelection(mRecorder.getOriginName().length());
        final TextView errorView = (TextView) stringView.findViewById(R.id.dialog_check);
        DialogHelper helper = DialogHelper.build(this);
        helper.setTitle(getString(R.string.name_file)).setView(stringView);
        // Buttons do not close the dialog by themselves, so a rejected name leaves it open with
        // errorView explaining why.
        helper.setAutoDismiss(false);
        helper.setOnNegativeListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {

            }
        }).setOnPositiveListener(new DialogHelper.DialogBtnListener() {
            @Override
            public void onClick(DialogInterface dialog) {

                if (mRecorder.getRecordFile() != null) {
                    finalFile = mRecorder.getRecordFile();
                }
                String name = editText.getText().toString().trim();
                if (TextUtils.isEmpty(name.trim())) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.name_invalid_file_name);
                    return;
                }

                // The duplicate check is exact and case-sensitive: typing "memo" fails when the
                // list holds "memo.mp3" but passes when it holds only "Memo.mp3".
                String finalName = name + ".mp3";
                for (int i = 0, length = fileNameList.size(); i < length; i++) {
                    String filename = fileNameList.get(i);
                    if (filename.equals(finalName)) {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.same_file_name_exist);
                        return;
                    }
                }

                // The recorder is stopped before the move so the file is complete; the rename is
                // attempted only when both the folder and the recorded file exist.
                mRecorder.stop();
                File dirFile = new File(mFolderPath);
                File finishFile = new File(dirFile, finalName);
                if (!TextUtils.isEmpty(name) && dirFile.exists() && finalFile.exists()) {
                    finalFile.renameTo(finishFile);
                }

                Intent intent = new Intent();

                // The named file's path is returned under extra_audio_path with RESULT_OK.
                intent.putExtra("extra_audio_path", finishFile.getAbsolutePath());
                setResult(RESULT_OK, intent);
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }).setAutoDismiss(false);

        helper.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button is fetched here because it can be reached only once the
                // dialog is shown; the watcher is attached after the prefill, so OK starts enabled
                // and validation begins with the first edit.
                mBtn_Ok = ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        boolean isTipName = Util.isContainSpecail(s.toString());
                        boolean isContainExpression = Util.isContainExpression(s);
                        boolean isFilterString = Util.isInvalidName(s.toString());
                        // Special-character and expression matches take priority over the
                        // invalid-name message when both apply.
                        if (isTipName || isContainExpression) {
                            errorView.setText(R.string.tip_name_contain_special_char);
                        } else if (isFilterString) {
                            errorView.setText(R.string.name_invalid_file_name);
                        }
                        errorView.setVisibility(isTipName || isFilterString || isContainExpression ? View.VISIBLE : View.GONE);
                        // OK is enabled only for non-blank text that passes all three checks.
                        mBtn_Ok.setEnabled(!isTipName && !isContainExpression && !TextUtils.isEmpty(s.toString().trim()) && !isFilterString && s.length() > 0);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });

        mConfirmDialog = helper.create();
        mConfirmDialog.show();
        Util.showSoftKeyBoard(this, editText);
    }

    private void restartRecord() {
        // Restart applies only once a take exists; in STATE_NOT_START there is nothing to discard,
        // so a tap does nothing.
        if (state == STATE_RECORDING || state == STATE_PAUSE) {

            DialogHelper helper = DialogHelper.build(this);
            helper.setTitle(getString(R.string.tip));
            helper.setMessage(getString(R.string.audio_dialog_message_cancel));
            helper.setOnPositiveListener(new DialogHelper.DialogBtnListener() {
                @Override
                public void onClick(DialogInterface dialog) {
                    mIV_Play_Start.setVisibility(View.GONE);
                    // Discarding deletes the recorded file, resets the display to zero, stops the
                    // recorder and hides the waveform.
                    File recordFile = mRecorder.getRecordFile();
                    if (recordFile != null) {
                        Util.deleteFile(recordFile.getAbsolutePath());
                    }
                    mIV_Record_Start.setImageResource(R.drawable.ic_record_start);
                    mChronometer_Time.stop();
                    mChronometer_Time.setText("00:00:00");
                    mRecorder.stop();
                    state = STATE_NOT_START;
                    // Refreshes the menu so upload is disabled again for STATE_NOT_START.
                    invalidateOptionsMenu();
                    mRealTimeWaveformView.setVisibility(View.GONE);
                }
            }).setOnNegativeListener(new DialogHelper.DialogBtnListener() {
                @Override
                public void onClick(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            helper.create().show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the naming dialog before the window is torn down keeps it from leaking.
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }
        super.onDestroy();
        closeMediaPlay();
        // The recorder is stopped only if a take was started; the folder path the recorder
        // reports, if any, is then deleted.
        if (state != STATE_NOT_START) {
            mRecorder.stop();
        }
        String fileFolderPath = mRecorder.getRecordFolderPath();
        if (fileFolderPath != null) {
            Util.deleteFile(fileFolderPath);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through confirmQuitDialog whenever a recorder exists.
        if (mRecorder != null) {
            confirmQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_record, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Upload is usable once a take exists, recording or paused; this is checked again on each
        // invalidateOptionsMenu call.
        if (state != STATE_NOT_START) {
            MenuItem item = menu.findItem(R.id.btn_menu_upload);
            item.setEnabled(true);
        } else {
            MenuItem item = menu.findItem(R.id.btn_menu_upload);
            item.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            if (mRecorder != null) {
                confirmQuitDialog();
            } else {
                finish();
            }
        }
        if (id == R.id.btn_menu_upload) {
            finishAudio();
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Record-button taps: not started starts, recording pauses, paused opens a
        // continue-or-restart sheet.
        if (id == R.id.record_start_iv) {
            if (state == STATE_NOT_START) {
                state = STATE_RECORDING;
                startRecord();
            } else if (state == STATE_RECORDING) {
                pauseRecord();
                state = STATE_PAUSE;
            } else if (state == STATE_PAUSE) {
                // A tap while paused offers continue or restart. A restart sets the state itself
                // once the user confirms it.
                new BottomSheet.
                        Builder(this).
                        title(R.string.sheetrecord).
                        sheet(R.menu.menu_sheet_record).
                        listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int index) {
                                if (index == R.id.record_continue_start) {
                                    continueRecord();
                                    // State is set only after continueRecord has resumed the
                                    // recorder.
                                    state = STATE_RECORDING;
                                } else if (index == R.id.record_restart) {
                                    restartRecord();
                                }
                            }
                        }).build().show();

            }
        } else if (id == R.id.audio_start_iv) {
            showAudioSheet();
        } else if (id == R.id.mp3_playpause_btn_iv) {
            playOrPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1221:
                // Views are wired only when the first result is a grant; a denial leaves the
                // buttons without listeners.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initView();
                }
                break;
        }
    }

    /**
     * Opens the playback sheet, starts playing the current take and hides the play icon until the
     * sheet is dismissed.
     */
    private void showAudioSheet() {
        if (!mBottomSheetDialog.isShowing()) {
            mBottomSheetDialog.show();
        }
        initMediaPlayer();
        mIV_Play_Start.setVisibility(View.GONE);
    }

    public void initMediaPlayer() {
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }
            // A player that is still playing is released and replaced before it gets a new data
            // source.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mMediaPlayer = new MediaPlayer();
            }
            if (mRecorder.getRecordFile() != null) {
                mMp3OpenPath = mRecorder.getRecordFile().getPath();
            }
            mMediaPlayer.setDataSource(mMp3OpenPath);
            // prepare runs synchronously, so the duration is known when playMp3 reads it; any
            // failure in this block is caught and printed, leaving the sheet open without
            // playback.
            mMediaPlayer.prepare();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });

            // On completion the icon returns to play and the player stays alive, so playOrPause
            // can start it again.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mIv_mMp3PlayPauseBtn.setImageResource(R.drawable.ic_audio_play);
                    mMediaPlayer.pause();
                }
            });

            playMp3();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeMediaPlay() {
        if (mMediaPlayer != null) {
            // The refresh loop is removed first because each tick reads mMediaPlayer, which is
            // nulled below.
            mainHandler.removeCallbacks(runnable);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Toggles playback and swaps the icon to show the action the next tap will take; with no
     * player it does nothing.
     */
    public void playOrPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mIv_mMp3PlayPauseBtn.setImageResource(R.drawable.ic_audio_play);
                mMediaPlayer.pause();
            } else {
                mIv_mMp3PlayPauseBtn.setImageResource(R.drawable.ic_audio_pause);
                mMediaPlayer.start();
            }
        }
    }

    public void playMp3() {
        mIv_mMp3PlayPauseBtn.setImageResource(R.drawable.ic_audio_pause);
        mSb_mMp3SeekBar.setProgress(mMediaPlayer.getCurrentPosition());
        // The seek bar's max is the duration in milliseconds, so progress values map directly onto
        // seekTo positions.
        mSb_mMp3SeekBar.setMax(mMediaPlayer.getDuration());
        // Starts the 100 ms refresh loop that keeps the sheet in step with the player.
        mainHandler.post(runnable);
        mMediaPlayer.start();
    }

}
