package com.quavatro.cyvozo.logger.config;

import java.util.regex.Pattern;

/**
 * Constants of the logger.
 */
public final class LogConstants {

    /** The native libraries of the xlog writer, in the order they load. */
    public static final String[] LIBRARY_NAMES = {"c++_shared", "marsxlog"};

    /** The suffix of an anonymous or inner class ("$1", "$Inner$2"), stripped from tags. */
    public static final Pattern CLASS_NAME_STRIP_PATTERN = Pattern.compile("(\\$\\w+)+$");

    public static final int LEVEL_VERBOSE = 0;

    public static final int LEVEL_DEBUG = 1;

    public static final int LEVEL_INFO = 2;

    public static final int LEVEL_WARNING = 3;

    public static final int LEVEL_ERROR = 4;

    /** 50 MB. */
    public static final long DEFAULT_MAX_LOG_SIZE = 50L * 1024 * 1024;

    private LogConstants() {
    }
}
