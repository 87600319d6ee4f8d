/*
 * Starts a refresh when a touch goes down while the list is at its top and lifts at least 60dp
 * lower, still at the top. startUpdate runs onUpdateStart on the calling thread, onUpdate on a new
 * thread and onUpdateEnd back on the main thread. The refreshing flag blocks further pulls until
 * the owner calls onRefreshComplete, which onUpdateEnd alone does not do.
 */
package com.quavatro.cyvozo.common.widget.refreshlistview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that refreshes when pulled down from its top: the update task starts on the main
 * thread, updates off it, and ends on the main thread; onRefreshComplete lets the next pull in.
 */
public class RefreshableListView extends ListView {

    public interface OnUpdateListener {
        void onUpdateStart();

        void onUpdate();

        void onUpdateEnd();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnUpdateListener updateListener;

    private boolean refreshing;

    /**
     * -1 means no pull is being tracked; a real touch y is 0 or more.
     */
    private float downY = -1;

    private final int pullThreshold;

    public RefreshableListView(Context context) {
        this(context, null);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
    }

    public void setOnUpdateTask(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    private boolean atTop() {
        // An empty list counts as at the top; otherwise the first row must be visible and not
        // scrolled above the top padding.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // E.g. at density 2 the threshold is 120px: down at 100 and up at 250 moves 150
                // and refreshes.
                if (downY >= 0 && ev.getY() - downY >= pullThreshold && atTop()) {
                    startUpdate();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
            default:
                break;
        }
        // The list still scrolls as usual; a pull never consumes the touch.
        return super.onTouchEvent(ev);
    }

    /** Runs the update task, unless one is running. */
    public void startUpdate() {
        if (refreshing || updateListener == null) {
            return;
        }
        refreshing = true;
        // A final local, so the end callback reaches the listener that started, even if
        // setOnUpdateTask changes it meanwhile.
        final OnUpdateListener listener = updateListener;
        listener.onUpdateStart();
        new Thread("RefreshableListView") {
            @Override
            public void run() {
                listener.onUpdate();
                // Posted to the main looper, so onUpdateEnd may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateEnd();
                    }
                });
            }
        }.start();
    }

    public void onRefreshComplete() {
        refreshing = false;
    }
}
