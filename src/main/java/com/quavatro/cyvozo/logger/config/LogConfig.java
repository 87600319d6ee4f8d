package com.quavatro.cyvozo.logger.config;

/**
 * Settings that {@link com.quavatro.cyvozo.logger.IKLog#init} takes: the tag, where the log files
 * go and how large their folder may grow, the lowest level written and whether lines also go to
 * the console.
 */
public class LogConfig {

    /** Tag of every line; the class name of IKLog when empty. */
    public String tag;

    /** Folder of the log files; the app's files/log when empty. */
    public String logDir;

    /** Folder of the recorder's cache files; the app's files/recorder_log when empty. */
    public String recorderDir;

    /** Prefix of the log file names. */
    public String namePrefix;

    /** Lowest level written, as the xlog levels count: 0 verbose ... 5 fatal. */
    public int logLevel = LogConstants.LEVEL_INFO;

    /** Public key that the log files are encrypted with; empty writes them in plain text. */
    public String pubKey = "";

    /** Whether lines also go to the console. */
    public boolean consoleLogOpen;

    /** Size in bytes past which the oldest files of logDir are deleted at init. */
    public long maxLogSize = LogConstants.DEFAULT_MAX_LOG_SIZE;

    /** Whether the tag is followed by the simple name of the calling class. */
    public boolean tagWithClassName;
}
