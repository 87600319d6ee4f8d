// Stand-in for serenegiant's UIThreadHelper (com.serenegiant.utils), which no registry serves:
// runs a task on the main thread.
package com.serenegiant.utils;

import android.os.Handler;
import android.os.Looper;

public class UIThreadHelper {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sHandler.post(task);
        }
    }
}
