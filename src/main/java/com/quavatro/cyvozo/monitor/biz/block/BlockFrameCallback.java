/*
 * Measures the gap between consecutive Choreographer frames and buffers the janky part of each gap
 * for the current activity. doFrame records a gap and re-posts itself until stopPost is set, and
 * postFrameCallback and the remove methods start and stop that loop. Gaps are stored in
 * milliseconds with one decimal and capped at period times 60 entries. They are passed with the
 * activity class name to the listener when the buffer is full or a flush is forced, then cleared.
 */
package com.quavatro.cyvozo.monitor.biz.block;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Choreographer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.api.BlockMonitor;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于监控Activity卡顿情况
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BlockFrameCallback implements Choreographer.FrameCallback {

    /**
     * Checked in doFrame after each frame; while true the callback is not re-posted.
     */
    boolean stopPost;

    private static final int FRAME_PER_SECOND = 60;

    /**
     * Activity创建过程中的帧间隔单独处理，减去创建耗时获得单独卡顿时长
     */
    public boolean mActivityCreating = false;

    /**
     * -1 means no frame has been seen yet; it is not reset when posting resumes, so the first gap
     * after a pause is usually long and, at 3 s or more, dropped.
     */
    private long mLastFrameTimeNanos = -1;

    private WeakReference<Activity> curActivity;

    List<Double> intervals = new CopyOnWriteArrayList();

    BlockMonitor.OnePageListener onePageListener;
    private int period;

    public BlockFrameCallback(int period, BlockMonitor.OnePageListener onePageListener) {
        this.onePageListener = onePageListener;
        this.period = period;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Locks on the class, so all instances share one lock for processing and re-posting.
        synchronized (BlockFrameCallback.class) {
            processFrameTime(frameTimeNanos);
            if (!stopPost) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    }

    public void setCurActivity(Activity activity) {
        this.curActivity = new WeakReference<>(activity);
    }

    public void removeFrameCallback() {
        forceNotifyBlockData();
        stopPost = true;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public void removeFrameCallbackNotNotify() {
        stopPost = true;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public void postFrameCallback() {
        stopPost = false;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * 每采集满period秒的帧数据，回调通知外部
     */
    public void notifyBlockData() {
        // With period 5 the threshold is 5 * 60 = 300 entries.
        if (intervals.size() >= period * FRAME_PER_SECOND) {
            if (onePageListener != null && curActivity != null && curActivity.get() != null) {
                forceNotifyBlockData();
            }
        }
    }

    public void forceNotifyBlockData() {
        if (onePageListener != null && curActivity != null && curActivity.get() != null && intervals.size() > 0) {
            // The listener gets the live list, which is cleared right after onResult returns, so
            // anything it keeps must be copied.
            onePageListener.onResult(curActivity.get().getClass().getName(), intervals);
            intervals.clear();
        }
    }

    /**
     * 获得double的一位小数，格式化失败时返回0
     */
    private double getTwoDecimal(double value) {
        double ret = 0.0;
        try {
            // US symbols force a dot separator so Double.valueOf can parse the text; 16.666
            // formats as "16.7".
            DecimalFormat df = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
            String doubleStr = df.format(value);
            Double outDoubleFormat = Double.valueOf(doubleStr);
            ret = outDoubleFormat;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

    /**
     * 处理两帧数据之间的间隔
     */
    private void processFrameTime(long currFrameTimeNanos) {
        if (mLastFrameTimeNanos <= -1) {
            mLastFrameTimeNanos = currFrameTimeNanos;
            return;
        }
        long value = currFrameTimeNanos - mLastFrameTimeNanos;
        mLastFrameTimeNanos = currFrameTimeNanos;
        // Gaps of 3 s or more (3000 ms expressed in nanoseconds) are discarded entirely.
        if (value < 3000 * 1000000L) {
            double interval = (value / 1000000.0);
            if (mActivityCreating) {
                // During creation 700 ms is allowed: a gap of 850 ms records 150.0, while 500 ms
                // becomes 0 and is not recorded.
                if (interval >= 700) {
                    interval = interval - 700;
                } else {
                    interval = 0;
                }
            }
            if (interval > 0) {
                // Once full, new gaps are dropped until a notify clears the buffer, and notifying
                // needs a non-null current activity.
                if (intervals.size() < period * FRAME_PER_SECOND) {
                    intervals.add(getTwoDecimal(interval));
                    //每采集满period秒的帧数据，回调通知外部
                    notifyBlockData();
                }
            }
        }
    }


}
