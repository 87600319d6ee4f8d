/*
 * Turns raw touch events on one view into numbered gestures sent to a GestureListener. A
 * main-thread Handler runs four kinds of timed task: long press after 500ms, over-long press after
 * setTimeout's value, tap dispatch 300ms after each quick release, and rapid-tap checks 400ms
 * after each release. onTouch and these tasks share the counters and inside/outside flags. A new
 * down cancels the pending tap dispatch so taps build up, and cancel drops every posted task.
 * Codes sent: 0, 10, 11, 13 for taps; 1, 9, 2, 7, 3 to 6 for long presses; 8 for a quick release;
 * 12 for rapid taps.
 */
package com.quavatro.cyvozo.base.ui.gesture;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class TouchGestureListener implements View.OnTouchListener {

    private static final String LOG_TAG = TouchGestureListener.class.getSimpleName();
    private boolean touchOutside = false;// 状态，离开View 时值变为 true

    private boolean touchInside = false;// 状态，在 View 的范围内，时值变为 true

    /**
     * Set only by LongPressThreeMuchTask; it chooses between codes 3/4 and 6/5 on release and
     * gates code 2 on move.
     */
    private boolean longPressThreeMuch = false;// 长按超过预计时间值变为 true

    private boolean moveNotified = false;

    private int downRawX;// 按下时的x坐标

    private int downRawY;
    private int rawX;// 当前的x坐标

    private int rawY;
    private int clickCount = 0;// 连续点击次数
    /**
     * -1 means no long press has fired yet in this press; LongPressThreeMuchTask skips its work
     * then.
     */
    private long longPressTime = -1; // 开始长按的时间

    private long longPressTimeout;// 长按超时时间，大于0时才生效


    private long downTime;// down时间
    private Handler handler = new Handler();
    private LongPressTask longPressTask; // 长按runable
    private LongPressThreeMuchTask threeMuchTask; // 长按超过预计时间runnable
    private ClickDispatchTask clickTask; // 点击次数触发逻辑
    private ClickCountResetTask clickResetTask; // 快速连击检测逻辑
    private long lastClickTime = 0;// 连续点击过程中的上次点击事件
    /**
     * Counts every release; it is cleared only when code 12 is sent or by cancel.
     */
    private AtomicInteger rapidClickCount = new AtomicInteger(0);

    /**
     * 手势监听listener
     */
    public interface GestureListener {
        public void onGesture(int action);
    }

    private GestureListener listener;

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Sets how long a long press may last before 9 is sent; 0 or less sends none.
     */
    public void setTimeout(long timeout) {
        this.longPressTimeout = timeout;
    }

    /**
     * Drops every pending timer and gathered tap.
     */
    public void cancel() {
        // All timed tasks go through this one handler, so this clears every one of them.
        handler.removeCallbacksAndMessages(null);
        clickCount = 0;
        longPressTime = -1;
        rapidClickCount.set(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent evt) {
        // Screen coordinates, so they compare with getLocationOnScreen in isPointInView and with
        // the down position in isMoved.
        rawX = (int) evt.getRawX();
        rawY = (int) evt.getRawY();
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveNotified = false;
                float tx = evt.getRawX();
                float ty = evt.getRawY();
                if (isPointInView(v, tx, ty)) {
                    touchInside = true;
                    touchOutside = false;
                } else {
                    touchInside = false;
                    touchOutside = true;
                }
                downRawX = (int) evt.getRawX();
                downRawY = (int) evt.getRawY();
                downTime = Calendar.getInstance().getTimeInMillis();
                longPressTime = -1;
                longPressThreeMuch = false;
                // Taps build up here: removing the pending ClickDispatchTask means a down within
                // 300ms of the last quick release adds to the same count.
                clickCount++;
                if (clickTask != null)
                    handler.removeCallbacks(clickTask);
                longPressTask = new LongPressTask();
                // Same 500ms threshold as the release check below.
                handler.postDelayed(longPressTask, 500);
                break;
            case MotionEvent.ACTION_UP:// 点击后抬起事件
                Log.i(LOG_TAG, "onTouch: ACTION_UP");
                long now = System.currentTimeMillis();
                rapidClickCount.incrementAndGet();
                clickResetTask = new ClickCountResetTask(now);
                // Posted for long releases too, so both kinds of release count toward code 12.
                handler.postDelayed(clickResetTask, getDoubleClickInterval());
                // ACTION_DOWN 到 ACTION_UP 总耗时小于预计的长按时间，触发click事件
                if (Calendar.getInstance().getTimeInMillis() - downTime <= 500) {
                    Log.i(LOG_TAG, "onTouch: \u53d6\u6d88\u957f\u6309\u4e8b\u4ef6  \u89e6\u53d1click");
                    handler.removeCallbacks(longPressTask);
                    longPressTask = null;
                    clickTask = new ClickDispatchTask();
                    handler.postDelayed(clickTask, 300);
                    // ACTION_DOWN 到 ACTION_UP 总耗时大于预计的长按时间，抬起触发 上次长按停留在区域外or 触发 上次长按停留在区域内
                } else {
                    Log.i(LOG_TAG, "onTouch: \u957f\u6309\u62ac\u8d77");
                    if (threeMuchTask != null)
                        handler.removeCallbacks(threeMuchTask);

                    // A long release always sends 7 first, then exactly one of 3, 6, 4 or 5.
                    if (listener != null)
                        listener.onGesture(7);

                    float tx2 = evt.getRawX();
                    float ty2 = evt.getRawY();
                    if (isPointInView(v, tx2, ty2)) {
                        touchInside = true;
                        touchOutside = false;
                    } else {
                        touchInside = false;
                        touchOutside = true;
                    }
                    Log.i(LOG_TAG, "onTouch: TOUCH_UP--touchInSide--"
                            + touchInside + "---longClickThreeMuch-"
                            + longPressThreeMuch);
                    // 超时长按后在范围外抬起
                    if (touchOutside && longPressThreeMuch) {
                        if (listener != null)
                            listener.onGesture(3);
                        break;
                        // 长按后在范围外抬起
                    } else if (touchOutside && !longPressThreeMuch) {
                        if (listener != null)
                            listener.onGesture(6);
                        break;
                        // 超时长按后在范围内抬起
                    } else if (touchInside && longPressThreeMuch) {
                        if (listener != null)
                            listener.onGesture(4);
                        break;
                        // 长按后在范围内抬起
                    } else if (touchInside && !longPressThreeMuch) {
                        if (listener != null)
                            listener.onGesture(5);
                        break;
                    }
                }

                // 点击抬起事件
                if (listener != null)
                    listener.onGesture(8);
                resetState();
                break;
            case MotionEvent.ACTION_MOVE:

                float tx3 = evt.getRawX();
                float ty3 = evt.getRawY();
                if (isPointInView(v, tx3, ty3)) {
                    touchInside = true;
                    touchOutside = false;
                } else {
                    touchInside = false;
                    touchOutside = true;
                }
                // 长按超过预计长按时间，移动到外部触发onMove事件，仅触发一次
                if (longPressThreeMuch && touchOutside && !moveNotified && listener != null) {
                    listener.onGesture(2);
                    moveNotified = true;
                }

                if (isMoved()) {
                    // Example: a drag of 15px in x sets the count to 0, so the tap dispatch after
                    // release sends nothing.
                    clickCount = 0;
                    Log.i(LOG_TAG, "SHF onTouch: move--mClickCount--"
                            + clickCount);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                if (longPressTask != null)
                    handler.removeCallbacks(longPressTask);
                longPressTask = null;
                if (threeMuchTask != null)
                    handler.removeCallbacks(threeMuchTask);
                // A pending ClickDispatchTask is not removed, but with the count at 0 it sends
                // nothing.
                clickCount = 0;
                resetState();
                break;
        }
        return true;
    }

    private void resetState() {
        touchOutside = false;
        touchInside = false;
        longPressThreeMuch = false;
        longPressTime = -1;
        moveNotified = false;
    }

    private boolean isMoved() {
        // 必须要有一个移动的距离
        Log.i(LOG_TAG, "isMoved: mDownInScreenX---" + downRawX
                + "---mCurrentInScreenX---" + rawX);
        // Moving more than 10px on either axis from the down point counts as a move.
        return Math.abs(downRawX - rawX) > 10 || Math.abs(downRawY - rawY) > 10;
    }

    private boolean isPointInView(View v, float x, float y) {
        boolean isInView = false;
        if (v != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int sx = location[0];
            int sy = location[1];
            // Built from the view's on-screen position and size; Rect.contains excludes the right
            // and bottom edges.
            Rect frame = new Rect(sx, sy, sx + v.getWidth(), sy + v.getHeight());
            isInView = frame.contains((int) x, (int) y);
        }
        return isInView;
    }

    // 长按动作触发事件
    private class LongPressTask implements Runnable {

        @Override
        public void run() {
            // Without a listener, no code 1 is sent and longPressTime stays -1, so no over-long
            // press can follow.
            if (listener != null) {
                if (longPressTimeout > 0) {
                    threeMuchTask = new LongPressThreeMuchTask();
                    handler.postDelayed(threeMuchTask, longPressTimeout);
                }
                listener.onGesture(1);
                longPressTime = Calendar.getInstance().getTimeInMillis();
            }
            // Zeroing the count stops a long press from also counting as a tap.
            clickCount = 0;
            Log.i(LOG_TAG, "run: longpress--mClickCount--" + clickCount);
        }

    }

    // 长按超过预计长按时间，标记状态并通知
    private class LongPressThreeMuchTask implements Runnable {

        @Override
        public void run() {
            if (longPressTime != -1) {
                longPressThreeMuch = true;

                listener.onGesture(9);
            }
        }
    }

    // 点击过程事件传递
    private class ClickDispatchTask implements Runnable {

        @Override
        public void run() {

            // Example: three quick taps give a count of 3, which sends only 11; seven or more send
            // 11 and then 13.
            if (clickCount == 1 && listener != null) {
                listener.onGesture(0);
            }

            if (clickCount == 2 && listener != null) {
                listener.onGesture(10);//简单连续点击click事件
                listener.onGesture(11);
            } else if (clickCount > 2 && listener != null) {
                listener.onGesture(11);
            }

            if (clickCount >= 7 && listener != null) {
                listener.onGesture(13);
            }

            clickCount = 0;
            Log.i(LOG_TAG, "run: clickpress--mClickCount--" + clickCount);
        }
    }

    // 快速连续点击检测
    private class ClickCountResetTask implements Runnable {

        long timestamp;

        ClickCountResetTask(long ts) {
            timestamp = ts;
        }

        @Override
        public void run() {
            // lastClickTime holds the up time of the previous task's tap, so 12 is sent only when
            // this up follows that one within getDoubleClickInterval().
            if (timestamp - lastClickTime <= getDoubleClickInterval()) {
                // Example: releases at t and t+250ms; the first task finds a large gap and just
                // stores t, and the second finds 250 <= 400 with a count of 2 and sends 12.
                if (rapidClickCount.get() >= 2) {
                    if (listener != null) {
                        listener.onGesture(12);
                        rapidClickCount.set(0);
                    }
                }
                lastClickTime = timestamp;
            } else {
                lastClickTime = timestamp;
            }
        }

    }

    /**
     * Used both as the delay before each rapid-tap check and as the largest gap between releases
     * that still counts as rapid; subclasses can override it.
     */
    protected int getDoubleClickInterval() {
        return 400;
    }

}
