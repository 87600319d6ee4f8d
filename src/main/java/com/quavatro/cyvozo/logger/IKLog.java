/*
 * Static logging front end over the Xlog library. init stores the config and listener. setup then
 * loads native libraries, resolves the tag, the log and recorder directories and the file prefix,
 * trims the log folder, opens Xlog, and sets the initialized flag once a test line succeeds. Once
 * initialized, the level methods route through LogPrinter with listener hooks around each call;
 * before that they fall back to android.util.Log under the tag BadIKLog. The Throwable error
 * overload writes only to android.util.Log.
 */
package com.quavatro.cyvozo.logger;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.logger.config.LogConfig;
import com.quavatro.cyvozo.logger.config.LogConstants;
import com.quavatro.cyvozo.logger.safe.SafeLogImp;
import com.quavatro.cyvozo.logger.print.LogPrinter;
import com.quavatro.cyvozo.logger.util.FileUtils2;
import com.quavatro.cyvozo.logger.util.StringFormatter;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;

/**
 * 使用方法：使用之前必须在主动调用IKLog.init初始化
 * <p>
 * 1. IKLog.info或者其他方法进行打log操作<br/>
 *
 */
public class IKLog {

    /** 日志配置 */
    private static LogConfig   config;

    /** TAG */
    private static String      tag            = IKLog.class.getSimpleName();

    /** 日志文件名前缀 */
    private static String      namePrefix     = IKLog.class.getSimpleName();

    /** 日志文件夹 */
    private static String      logDir;

    /** recorder日志文件夹 */
    private static String      recorderDir;

    /** 是否可以记日志 */
    private static boolean     initialized    = false;

    /** 日志监听 **/
    private static LogListener listener;

    /**
     * The hooks run before and after each leveled write with level codes 1 debug, 2 info, 3 warn
     * and 4 error. They are not called before initialization or by the Throwable error overload.
     */
    public interface LogListener {

        public void beforeLog(int level, String loggerMessage, Object... args);

        public void afterLog(int level, String loggerMessage, Object... args);

    }

    /**
     * Init LOG
     * <p>
     * 请在配置完成后使用该方法
     * </p>
     *
     * @param config 配置信息
     */
    public static void init(Context context, LogConfig config, LogListener listener)
                                                                                    throws IllegalStateException,
                                                                                    IllegalArgumentException {
        // config is assigned before setup runs, so init can be called only once, even when setup
        // returns early and logging stays uninitialized.
        if (IKLog.config != null) {
            throw new IllegalStateException("IKLog has been inited already!");
        }

        if (context == null || config == null) {
            throw new IllegalArgumentException("Context or config can not be null!");
        }

        IKLog.config = config;
        IKLog.listener = listener;
        setup(context, IKLog.config);
    }

    private IKLog() {
    }

    /**
     * 初始化日志，包括加载所需so库，配置xlog底层日志各项参数
     *
     * @param context app上下文
     * @param config 配置参数
     */
    private static void setup(Context context, LogConfig config) {
        try {
            // The libraries load only when both presence checks pass; if either check fails, setup
            // continues without loading them. A Throwable from checking or loading ends setup with
            // initialized still false.
            if (FileUtils2.isLibraryPresent(context, LogConstants.LIBRARY_NAMES[0])
                    && FileUtils2.isLibraryPresent(context, LogConstants.LIBRARY_NAMES[1])) {
                System.loadLibrary(LogConstants.LIBRARY_NAMES[0]);
                System.loadLibrary(LogConstants.LIBRARY_NAMES[1]);
            }
        } catch (Throwable e) {
            Log.e(resolveTag(), "IKLog Init Failed");
            e.printStackTrace();
            return;
        }

        // TAG
        if (!TextUtils.isEmpty(config.tag)) {
            tag = config.tag;
        }

        // 日志文件夹
        if (!TextUtils.isEmpty(config.logDir)) {
            logDir = config.logDir;
        } else {
            // Without configured directories, the defaults sit under the app's internal files
            // directory.
            logDir = context.getFilesDir() + "/log";
        }

        // recorder日志文件夹
        if (!TextUtils.isEmpty(config.recorderDir)) {
            recorderDir = config.recorderDir;
        } else {
            recorderDir = context.getFilesDir() + "/recorder_log";
        }

        // 前缀
        if (!TextUtils.isEmpty(config.namePrefix)) {
            namePrefix = config.namePrefix;
        }

        // Runs after the directories are resolved but before Xlog opens. It trims only a
        // configured logDir, never the default one.
        clearOldLogs(config);

        // 初始化日志配置
        try {
            // A failure opening Xlog is printed, and setup still goes on to install the log
            // implementation and write the test line.
            Xlog.open(false,
                    config.logLevel,
                    Xlog.AppednerModeAsync, recorderDir,
                    logDir,
                    namePrefix, // 日志前缀
                    config.pubKey);

            // 日志打印开关
            Xlog.setConsoleLogOpen(config.consoleLogOpen);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 设置日志实现
        com.tencent.mars.xlog.Log.setLogImp(new SafeLogImp(new Xlog()));

        try {
            // 确认日志是否正常输出
            com.tencent.mars.xlog.Log.i(tag, "-- " + tag + " Logger Recorder Init --");
            // initialized becomes true only after the test line is written without an Error; until
            // then every level method uses the BadIKLog fallback.
            initialized = true;
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Debug级别log
     *
     * @param logContent 日志内容
     * @param args 日志参数
     */
    public static void debug(String logContent, Object... args) {
        // Before initialization the fallback writes logContent unformatted and drops args.
        if (initialized) {
            if (listener != null)
                listener.beforeLog(1, logContent, args);
            // resolveTag is called from inside this method, so its stack walk skips the IKLog
            // frames and lands on the caller.
            LogPrinter.debug(resolveTag(), logContent, args);
            if (listener != null)
                listener.afterLog(1, logContent, args);
        } else
            android.util.Log.d("BadIKLog", logContent);
    }

    /**
     * The same as {@link #info(String, Object...)}.
     */
    public static void log(String logContent, Object... args) {
        // Delegates to info, so listeners see level 2.
        info(logContent, args);
    }

    /**
     * info级别log
     *
     * @param logContent 日志内容
     * @param args 日志参数
     */
    public static void info(String logContent, Object... args) {
        if (initialized) {
            if (listener != null)
                listener.beforeLog(2, logContent, args);
            LogPrinter.info(resolveTag(), logContent, args);
            if (listener != null)
                listener.afterLog(2, logContent, args);
        } else
            android.util.Log.i("BadIKLog", logContent);
    }

    /**
     * warn级别log
     *
     * @param logContent 日志内容
     * @param args 日志参数
     */
    public static void warn(String logContent, Object... args) {
        if (initialized) {
            if (listener != null)
                listener.beforeLog(3, logContent, args);
            LogPrinter.warn(resolveTag(), logContent, args);
            if (listener != null)
                listener.afterLog(3, logContent, args);
        } else
            android.util.Log.w("BadIKLog", logContent);
    }

    /**
     * error级别log
     *
     * @param throwable 异常内容
     * @param logContent 日志内容
     * @param args 日志参数
     */
    public static void error(Throwable throwable, String logContent, Object... args) {
        // Before init, resolveTag falls back to the plain tag. This overload bypasses
        // Xlog and the listener and writes only to android Log.
        android.util.Log.e(resolveTag(), StringFormatter.format(logContent, args), throwable);
    }

    /**
     * error级别log
     *
     * @param logContent 日志内容
     * @param args 日志参数
     */
    public static void error(String logContent, Object... args) {
        if (initialized) {
            if (listener != null)
                listener.beforeLog(4, logContent, args);
            LogPrinter.error(resolveTag(), logContent, args);
            if (listener != null)
                listener.afterLog(4, logContent, args);
        } else
            android.util.Log.e("BadIKLog", logContent);
    }

    /**
     * 检查LOG文件夹大小，如果文件大小超过{@link LogConfig}中设置的最大文件大小，则按修改时间升序删除文件直到符合要求为止
     *
     * @param config 日志配置条件
     */
    private static void clearOldLogs(LogConfig config) {
        if (!TextUtils.isEmpty(config.logDir)) {
            File logFolder = new File(config.logDir);
            long folderSize = FileUtils2.getFolderSize(logFolder);
            // A folder exactly at maxLogSize is left alone. Otherwise the oldest files are deleted
            // first, and the folder size is recomputed after each deletion, stopping as soon as it
            // falls strictly below the limit. Example: with a 10 MB limit and files of 3, 3 and 8
            // MB from oldest to newest, deleting the first leaves 11 MB, deleting the second
            // leaves 8 MB, and the loop stops.
            if (folderSize > config.maxLogSize) {
                if (logFolder.isDirectory()) {
                    File[] children = logFolder.listFiles();
                    Arrays.sort(children, new FileTimeComparator());// 按照修改时间升序排序

                    int numFiles = children.length;
                    if (numFiles > 0) {
                        for (int i = 0; i < numFiles; i++) {
                            String filePath = children[i].getAbsolutePath();
                            FileUtils2.deletePath(filePath);
                            long newFolderSize = FileUtils2.getFolderSize(logFolder);
                            if (newFolderSize < config.maxLogSize) {// 如果小于配置的最大日志大小，就返回。
                                break;
                            }
                        }
                    }
                }
            } else {
                Log.d(resolveTag(), "no need to clear logs");
            }
        }
    }

    /**
     * Resolve what tag to use for the logging methods based on call stack
     */
    private static String resolveTag() {
        // With tagWithClassName set, a fresh stack trace supplies the caller. For example, a call
        // from a class MainActivity in package a.b gives the tag IKLog:MainActivity when no tag is
        // configured and the strip pattern does not match.
        if (config != null && config.tagWithClassName) {
            final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            // Uses the first frame outside IKLog in the call stack. If there is none, the plain
            // tag is used.
            for (StackTraceElement element : stackTrace) {
                if (!IKLog.class.getName().equals(element.getClassName())) {
                    return tag + ":" + simpleClassName(element);
                }
            }
        }
        return tag;
    }

    /**
     * 简写类名
     */
    private static String simpleClassName(StackTraceElement element) {
        String tag = element.getClassName();
        final Matcher m = LogConstants.CLASS_NAME_STRIP_PATTERN.matcher(tag);
        if (m.find())
            tag = m.replaceAll("");
        // Keeps only the text after the last dot; with no dot, lastIndexOf returns -1 and the
        // whole name is kept.
        tag = tag.substring(tag.lastIndexOf('.') + 1);
        // Below Android N, tags longer than 23 characters are cut to 23, the platform's tag length
        // limit on those releases.
        if ((tag.length() > 23) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N))
            tag = tag.substring(0, 23);
        return tag;
    }

    /**
     * Raw Comparator over File objects, used by clearOldLogs to sort files oldest first.
     */
    static class FileTimeComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareModified((File) o1, (File) o2);
        }

        public int compareModified(File file1, File file2) {
            // Returning only the sign, instead of casting the long difference to int, avoids
            // overflow for widely separated modification times.
            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public boolean equals(Object obj) {
            return true;
        }
    }

}
