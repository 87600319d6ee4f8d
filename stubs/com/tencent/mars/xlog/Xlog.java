package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Tencent Mars xlog SDK's Xlog (no registry serves it; the real one is native):
 * the called members only. It writes plain text lines at or above the opened level to
 * logDir/prefix_yyyyMMdd.xlog, and to android.util.Log while the console is open.
 */
public class Xlog implements Log.LogImp {

    public static final int AppednerModeAsync = 0;

    public static final int AppednerModeSync = 1;

    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E", "F"};

    private static int level = 6;

    private static String logDir;

    private static String namePrefix;

    private static boolean consoleLogOpen;

    private static Writer writer;

    private static String writerDay;

    /**
     * Only the level, directory and prefix are kept. The mode, cache directory and public key are
     * ignored, so nothing is buffered in the cache directory or encrypted. isLoadLib loads no
     * native library, unlike Mars's open, which loads its library when it is true.
     */
    public static synchronized void open(boolean isLoadLib, int logLevel, int mode, String cacheDir,
                                         String dir, String prefix, String pubKey) {
        level = logLevel;
        logDir = dir;
        namePrefix = prefix;
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        consoleLogOpen = isOpen;
    }

    private static synchronized void write(int lineLevel, String tag, String log) {
        if (lineLevel < level) {
            return;
        }
        if (consoleLogOpen) {
            android.util.Log.println(android.util.Log.VERBOSE + lineLevel, tag, log);
        }
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        try {
            if (writer == null || !day.equals(writerDay)) {
                closeWriter();
                File dir = new File(logDir);
                dir.mkdirs();
                writer = new FileWriter(new File(dir, namePrefix + "_" + day + ".xlog"), true);
                writerDay = day;
            }
            // Each line is written as plain text, while Mars writes compressed and optionally
            // encrypted records, so xlog decoding tools cannot read this file.
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                    + LEVEL_NAMES[lineLevel] + "/" + tag + ": " + log + "\n");
        } catch (IOException e) {
            closeWriter();
        }
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    @Override
    public void logV(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(0, tag, log);
    }

    @Override
    public void logI(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(2, tag, log);
    }

    @Override
    public void logD(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(1, tag, log);
    }

    @Override
    public void logW(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(3, tag, log);
    }

    @Override
    public void logE(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(4, tag, log);
    }

    @Override
    public void logF(String tag, String filename, String funcname, int line, int pid, long tid, long maintid, String log) {
        write(5, tag, log);
    }

    @Override
    public int getLogLevel() {
        return level;
    }

    @Override
    public void appenderClose() {
        synchronized (Xlog.class) {
            closeWriter();
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (Xlog.class) {
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    closeWriter();
                }
            }
        }
    }
}
