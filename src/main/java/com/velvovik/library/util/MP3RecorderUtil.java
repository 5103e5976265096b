package com.velvovik.library.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone with AudioRecord into a file in a private folder under the folder set
 * with setFolderPath, and hands every block of samples to a listener (for a live waveform).
 * Recording can be paused and resumed; stop closes the file. The platform has no MP3 encoder, so
 * the file holds 16-bit mono PCM in a WAV container, which MediaPlayer plays whatever the file's
 * extension.
 */
public class MP3RecorderUtil {
    private static final String LOG_TAG = "MP3RecorderUtil";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int WAV_HEADER_SIZE = 44;

    public interface AudioDataReceivedListener {
        void onAudioDataReceived(short[] data);
    }

    private final AudioDataReceivedListener mListener;
    private final Object mLock = new Object();
    private String mFolderPath;
    private File mRecordFolder;
    private File mRecordFile;
    private String mOriginName = "";
    private AudioRecord mAudioRecord;
    private RandomAccessFile mOutput;
    private Thread mRecordThread;
    private volatile boolean mRecording;
    private volatile boolean mPaused;
    private long mDataBytes;

    public MP3RecorderUtil(AudioDataReceivedListener listener) {
        mListener = listener;
    }

    public void setFolderPath(String folderPath) {
        mFolderPath = folderPath;
    }

    /**
     * Starts a new recording file; does nothing while a recording is running.
     */
    public void start() throws IOException {
        if (mRecording) {
            return;
        }
        if (mRecordFolder == null) {
            mRecordFolder = new File(mFolderPath, "record_" + System.currentTimeMillis());
        }
        if (!mRecordFolder.isDirectory() && !mRecordFolder.mkdirs()) {
            throw new IOException("cannot create " + mRecordFolder);
        }
        mOriginName = "Record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        mRecordFile = new File(mRecordFolder, mOriginName + ".mp3");

        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        final int bufferSize = Math.max(minBufferSize, SAMPLE_RATE / 10 * 2);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,
                bufferSize);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            mAudioRecord = null;
            throw new IOException("AudioRecord could not be initialized");
        }

        try {
            mOutput = new RandomAccessFile(mRecordFile, "rw");
            mOutput.setLength(0);
            mDataBytes = 0;
            writeWavHeader();
        } catch (IOException e) {
            closeOutput();
            mAudioRecord.release();
            mAudioRecord = null;
            throw e;
        }
        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            closeOutput();
            mAudioRecord.release();
            mAudioRecord = null;
            throw new IOException(e.getMessage());
        }

        mPaused = false;
        mRecording = true;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop(bufferSize / 2);
            }
        }, LOG_TAG);
        mRecordThread.start();
    }

    private void recordLoop(int samplesPerRead) {
        short[] buffer = new short[samplesPerRead];
        byte[] bytes = new byte[samplesPerRead * 2];
        while (mRecording) {
            synchronized (mLock) {
                while (mPaused && mRecording) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (!mRecording) {
                break;
            }
            int read = mAudioRecord.read(buffer, 0, buffer.length);
            if (read <= 0 || mPaused) {
                continue;
            }
            for (int i = 0; i < read; i++) {
                bytes[i * 2] = (byte) (buffer[i] & 0xff);
                bytes[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xff);
            }
            try {
                mOutput.write(bytes, 0, read * 2);
                mDataBytes += read * 2;
            } catch (IOException e) {
                DebugFlag.logException(LOG_TAG, "write:" + e.getMessage());
                mRecording = false;
                break;
            }
            if (mListener != null) {
                short[] samples = new short[read];
                System.arraycopy(buffer, 0, samples, 0, read);
                mListener.onAudioDataReceived(samples);
            }
        }
    }

    public void pause() {
        if (!mRecording || mPaused) {
            return;
        }
        mPaused = true;
        try {
            mAudioRecord.stop();
        } catch (IllegalStateException e) {
            DebugFlag.logException(LOG_TAG, "pause:" + e.getMessage());
        }
    }

    public void resume() {
        if (!mRecording || !mPaused) {
            return;
        }
        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            DebugFlag.logException(LOG_TAG, "resume:" + e.getMessage());
            return;
        }
        synchronized (mLock) {
            mPaused = false;
            mLock.notifyAll();
        }
    }

    /**
     * Ends the recording and completes the file; the file stays in place.
     */
    public void stop() {
        if (!mRecording && mRecordThread == null) {
            return;
        }
        synchronized (mLock) {
            mRecording = false;
            mPaused = false;
            mLock.notifyAll();
        }
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (IllegalStateException e) {
                DebugFlag.logException(LOG_TAG, "stop:" + e.getMessage());
            }
        }
        if (mRecordThread != null) {
            try {
                mRecordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        try {
            writeWavHeader();
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "header:" + e.getMessage());
        }
        closeOutput();
    }

    public File getRecordFile() {
        return mRecordFile;
    }

    /**
     * The private folder the recordings are written to; null before the first start.
     */
    public String getRecordFolderPath() {
        return mRecordFolder == null ? null : mRecordFolder.getAbsolutePath();
    }

    /**
     * Name of the current recording without extension, e.g. "Record_20240501_093000".
     */
    public String getOriginName() {
        return mOriginName;
    }

    private void writeWavHeader() throws IOException {
        if (mOutput == null) {
            return;
        }
        int channels = 1;
        int bitsPerSample = 16;
        int byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
        byte[] header = new byte[WAV_HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, (int) (mDataBytes + WAV_HEADER_SIZE - 8));
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, channels);
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, byteRate);
        putShort(header, 32, channels * bitsPerSample / 8);
        putShort(header, 34, bitsPerSample);
        putAscii(header, 36, "data");
        putInt(header, 40, (int) mDataBytes);
        long position = mOutput.getFilePointer();
        mOutput.seek(0);
        mOutput.write(header);
        if (position > WAV_HEADER_SIZE) {
            mOutput.seek(position);
        }
    }

    private void closeOutput() {
        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOutput = null;
        }
    }

    private static void putAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value & 0xff);
        target[offset + 1] = (byte) ((value >> 8) & 0xff);
        target[offset + 2] = (byte) ((value >> 16) & 0xff);
        target[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void putShort(byte[] target, int offset, int value) {
        target[offset] = (byte) (value & 0xff);
        target[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}
