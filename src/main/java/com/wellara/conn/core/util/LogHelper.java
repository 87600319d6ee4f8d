/*
 * Forwards each log call to whatever ConnectionManager.getEnvironment() returns at the moment of
 * the call, so the current environment decides where messages go.
 */
package com.wellara.conn.core.util;

import android.support.annotation.Nullable;

import com.wellara.conn.ConnectionManager;

public abstract class LogHelper {
    public static void error(String tag, String text, @Nullable Throwable error) {
        ConnectionManager.getEnvironment().error(tag, text, error);
    }
    public static void warn(String tag, String text) {
        ConnectionManager.getEnvironment().warn(tag, text);
    }
    public static void info(String tag, String text) {
        ConnectionManager.getEnvironment().info(tag, text);
    }
    public static void debug(String tag, String text) {
        ConnectionManager.getEnvironment().debug(tag, text);
    }
}
