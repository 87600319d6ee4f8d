/*
 * Static logging front end: each of the four level methods passes a numbered level to
 * formatAndPrint. formatAndPrint fills the message's %s placeholders through StringFormatter and
 * hands the text to printLevel, where a switch picks the matching Mars xlog Log call.
 */
package com.quavatro.cyvozo.logger.print;

import com.quavatro.cyvozo.logger.util.StringFormatter;
import com.tencent.mars.xlog.Log;

public class LogPrinter {
    public static void debug(String tag, String msg, Object... args) {
        formatAndPrint(tag, 0, msg, args);
    }

    public static void info(String tag, String msg, Object... args) {
        formatAndPrint(tag, 1, msg, args);
    }

    public static void warn(String tag, String msg, Object... args) {
        formatAndPrint(tag, 2, msg, args);
    }

    public static void error(String tag, String msg, Object... args) {
        formatAndPrint(tag, 3, msg, args);
    }

    static void formatAndPrint(String tag, int level, String msg, Object... args) {
        printLevel(tag, level, StringFormatter.format(msg, args));
    }

    // level: 0 debug, 1 info, 2 warn, 3 error
    static void printLevel(String tag, int level, String formattedString) {
        // A level outside 0 to 3 matches no case, so the message is dropped without any output.
        switch (level) {
            case 0: {
                Log.d(tag, formattedString);
            }
            break;
            case 1: {
                Log.i(tag, formattedString);
            }
            break;
            case 2: {
                Log.w(tag, formattedString);
            }
            break;
            case 3: {
                Log.e(tag, formattedString);
            }
            break;
        }
    }
}
