package sensetime.util;

import android.util.Log;

/** The effect engine's log, under one tag. */
public class STLog {
    private static final String TAG = "SenseTime";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
