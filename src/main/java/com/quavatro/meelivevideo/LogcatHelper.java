/*
 * One shared instance, made lazily, holds an appending FileWriter on media_sdk.log. start opens
 * the writer, stop closes it, and addLogString writes one time-stamped line and flushes it. All
 * three are synchronized on the instance, so lines from different threads cannot mix and stop
 * cannot close the writer in the middle of a write.
 */
package com.quavatro.meelivevideo;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Collects the media engine's log lines in a file under VideoManager.mLogPath between start() and
 * stop(); lines added while it is stopped are dropped.
 */
public class LogcatHelper {
    private static LogcatHelper sInstance;

    private String mDir;
    private FileWriter mWriter;
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private LogcatHelper(String dir) {
        mDir = dir;
    }

    /** The context is not needed; the folder is VideoManager.mLogPath. */
    public static synchronized LogcatHelper getInstance(Context context) {
        // The folder is read once, when the instance is made. A later change to
        // VideoManager.mLogPath does not move the log.
        if (sInstance == null) {
            sInstance = new LogcatHelper(VideoManager.mLogPath);
        }
        return sInstance;
    }

    public synchronized void start() {
        // A second start keeps the first writer. An empty folder path means there is no file log
        // at all.
        if (mWriter != null || TextUtils.isEmpty(mDir)) {
            return;
        }
        File dir = new File(mDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try {
            // true opens in append mode, so each start continues the same file instead of
            // truncating it.
            mWriter = new FileWriter(new File(dir, "media_sdk.log"), true);
        } catch (IOException e) {
            mWriter = null;
        }
    }

    public synchronized void stop() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException ignored) {
            }
            mWriter = null;
        }
    }

    public synchronized void addLogString(String line) {
        if (mWriter == null) {
            return;
        }
        try {
            mWriter.write(mTimeFormat.format(new Date()) + " " + line + "\n");
            mWriter.flush();
        } catch (IOException e) {
            // A failed write closes and drops the writer, so later lines are dropped until start
            // is called again.
            stop();
        }
    }
}
