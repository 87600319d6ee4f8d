package com.quavatro.cyvozo.monitor.biz.anr;

import android.os.Looper;

/**
 * An error whose stack trace is the main thread's at the moment the ANR was seen.
 */
public class ANRError extends Error {

    private ANRError(String message, StackTraceElement[] stackTrace) {
        super(message);
        setStackTrace(stackTrace);
    }

    public static ANRError NewMainOnly() {
        Thread mainThread = Looper.getMainLooper().getThread();
        return new ANRError("Application Not Responding: " + mainThread.getName(), mainThread.getStackTrace());
    }
}
