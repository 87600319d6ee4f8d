/*
 * Records microphone audio into a per-user cache file and reports how long recording ran. The
 * constructor builds and configures a MediaRecorder that writes to filePath. prepare, start and
 * stop then drive that single recorder, and stop releases it and nulls the field after a 300 ms
 * delay, so an instance records only once. If external storage is not mounted, the recorder stays
 * null: prepare does nothing, and start and stop only take timestamps. getDuration is the gap
 * between the start and stop calls, not the length of the file.
 */
package com.quavatro.cyvozo.common.audio;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.storage.CacheDirs;

import java.io.File;

public class AudioRecorder {
    private MediaRecorder recorder;
    private long startTime;
    private long stopTime;
    /**
     * The name is the MD5 hex of the construction time in milliseconds, so each instance gets its
     * own file. filePath is built from it in the next initialiser, so this field must stay
     * declared first.
     */
    private String fileName = (Md5Utils.md5OfString("" + System.currentTimeMillis()) + "");
    private String filePath = (CacheDirs.getAudioDir() + UserViewHelper.getUserContactPath() + this.fileName);
    private boolean recordFailed = false;
    private static final String baseDir = (CacheDirs.getAudioDir() + UserViewHelper.getUserContactPath() + "");

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Creates the per-user audio folder if needed and removes any old file at the given path
     * before pointing the recorder at it. It must run before prepare or start.
     */
    public void setOutputFile(String name) {
        File base = new File(CacheDirs.getAudioDir() + UserViewHelper.getUserContactPath());
        if (base != null && !base.exists()) {
            base.mkdirs();
        }
        File file = new File(name);
        if (file != null && file.exists()) {
            file.delete();
        }
        this.recorder.setOutputFile(name);
    }

    private void initRecorder() {
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ToastUtil.show(AppContexts.getApplication().getString(R.string.acco_download_sdcard_unavailable));
            return;
        }
        File base = new File(CacheDirs.getAudioDir() + UserViewHelper.getUserContactPath());
        if (base != null && !base.exists()) {
            base.mkdirs();
        }
        this.recorder = new MediaRecorder();
        // The values 1, 0 and 3 are MediaRecorder's AudioSource.MIC, OutputFormat.DEFAULT and
        // AudioEncoder.AAC. MediaRecorder needs the source, then the format, then the encoder and
        // output file, in this order.
        this.recorder.setAudioSource(1);
        this.recorder.setOutputFormat(0);
        this.recorder.setAudioEncoder(3);
        // Removing a leftover file keeps an earlier recording from surviving under this path.
        File file = new File(this.filePath);
        if (file != null && file.exists()) {
            file.delete();
        }
        this.recorder.setOutputFile(this.filePath);
    }

    /**
     * Prepares the recorder without recording (the first press asks for the microphone this way).
     */
    public void prepare() {
        if (this.recorder != null) {
            try {
                this.recorder.prepare();
            } catch (Exception e) {
                // Once this is set, stop leaves the recorder untouched.
                this.recordFailed = true;
                e.printStackTrace();
            }
        }
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
        if (this.recorder != null) {
            try {
                this.recorder.prepare();
                this.recorder.start();
            } catch (Exception e) {
                this.recordFailed = true;
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        // stopTime is taken now, before the delayed stop, so getDuration measures between the two
        // calls. The Handler posts to the calling thread's Looper, so this must be called on a
        // thread that has one.
        this.stopTime = System.currentTimeMillis();
        if (!this.recordFailed && this.recorder != null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        AudioRecorder.this.recorder.stop();
                        AudioRecorder.this.recorder.reset();
                        AudioRecorder.this.recorder.release();
                        // Nulling the field makes later prepare and start calls on this instance
                        // do nothing.
                        AudioRecorder.this.recorder = null;
                    } catch (Exception e) {
                    }
                }
            }, 300);
        }
    }

    public void record() {
        setOutputFile(this.filePath);
        start();
        stop();
    }

    /**
     * The result is in milliseconds: a start at 1000 and a stop at 4500 give 3500. Until stop is
     * called, stopTime is 0, so the result is negative.
     */
    public long getDuration() {
        return this.stopTime - this.startTime;
    }

    public void deleteRecordFile() {
        // The 500 ms delay is longer than stop's 300 ms, so when both are called together the file
        // is deleted after the recorder has been released.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                File file = new File(AudioRecorder.this.filePath);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }, 500);
    }

    public AudioRecorder() {
        initRecorder();
    }
}
