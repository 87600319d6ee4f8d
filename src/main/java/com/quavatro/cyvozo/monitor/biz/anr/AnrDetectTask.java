package com.quavatro.cyvozo.monitor.biz.anr;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavatro.cyvozo.monitor.api.AnrMonitor;
import com.quavatro.cyvozo.monitor.model.anr.AnrModel;

import java.util.TimerTask;

/**
 * Each timer run posts a tick to the main thread. If the tick has not advanced by the next run,
 * the main thread did not run the posted Runnable in between, and this is reported as an ANR.
 */
public class AnrDetectTask extends TimerTask {

    private final Handler _uiHandler = new Handler(Looper.getMainLooper());
    private volatile int _tick = 0;
    private volatile int lastTick = -1;

    private final Runnable _ticker = new Runnable() {
        public void run() {
            // Only change matters; the counter wraps only on int overflow, so queued tickers cannot restore an old value.
            _tick = _tick + 1;
        }
    };

    private AnrMonitor.AnrListener mListener;

    public AnrDetectTask(AnrMonitor.AnrListener listener) {
        this.mListener = listener;
    }

    @Override
    public void run() {
        // If we're checking the same tick, there's no new tick since last
        // check, we've clearly ANRed.

        if (_tick == lastTick) {

            // Captures the main-thread stack as it is at detection time.
            ANRError e = ANRError.NewMainOnly();
            String stack = throwableToString(e);

            if (this.mListener != null) {
                AnrModel anrModel = new AnrModel();
                anrModel.anrTime = System.currentTimeMillis();
                anrModel.anrStackTrace = "Note: All the \"Caused by\" are not really the cause of the exception\n" + stack;
                mListener.onAnrHappen(anrModel);
            }
        }
        // Stores the tick before posting, so the next run compares against the value seen now.
        lastTick = _tick;
        _uiHandler.post(_ticker);
    }

    private String throwableToString(Throwable e) {
        return Log.getStackTraceString(e);
    }

}
