/*
 * Declares the four logging levels used by the connection code and supplies AndroidLogger, which
 * sends each level to the matching android.util.Log method; defaultLogger is one shared
 * AndroidLogger instance.
 */
package com.wellara.conn.core.util;

import android.support.annotation.Nullable;
import android.util.Log;

public interface Logger {

    Logger defaultLogger = new AndroidLogger();

    void error(String tag, String text, @Nullable Throwable error);
    void warn(String tag, String text);
    void info(String tag, String text);
    void debug(String tag, String text);

    class AndroidLogger implements Logger {

        @Override
        public void error(String tag, String text, Throwable error) {
            // A null error is passed straight through to Log.e along with the text.
            Log.e(tag,text,error);
        }

        @Override
        public void warn(String tag, String text) {
            Log.w(tag, text);
        }

        @Override
        public void info(String tag, String text) {
            Log.i(tag,text);
        }

        @Override
        public void debug(String tag, String text) {
            Log.d(tag,text);
        }
    }

}
