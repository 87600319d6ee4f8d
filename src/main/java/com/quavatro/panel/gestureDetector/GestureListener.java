package com.quavatro.panel.gestureDetector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touch listener for guide overlays: a single tap, a vertical swipe (up or down) and a touch of
 * two fingers (its start and end, with both fingers' positions) each reach one method, which
 * subclasses override; by default none consumes the gesture.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private final GestureDetector detector;
    private final int minSwipeDistance;

    public GestureListener(Context context) {
        detector = new GestureDetector(context, this);
        minSwipeDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() >= 2
                && (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)) {
            int x0 = (int) event.getX(0);
            int y0 = (int) event.getY(0);
            int x1 = (int) event.getX(1);
            int y1 = (int) event.getY(1);
            return action == MotionEvent.ACTION_POINTER_DOWN
                    ? onMultiTouchStart(action, event.getPointerCount(), x0, y0, x1, y1)
                    : onMultiTouchEnd(action, event.getPointerCount(), x0, y0, x1, y1);
        }
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // the later events of the gesture only come when the first is taken
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dy) < minSwipeDistance || Math.abs(dy) < Math.abs(e2.getX() - e1.getX())) {
            return false;
        }
        return dy < 0 ? onSwipeUp() : onSwipeDown();
    }

    public boolean onSwipeUp() {
        return false;
    }

    public boolean onSwipeDown() {
        return false;
    }

    public boolean onMultiTouchStart(int touchAction, int pointerCount, int x0, int y0, int x1, int y1) {
        return false;
    }

    public boolean onMultiTouchEnd(int touchAction, int pointerCount, int x0, int y0, int x1, int y1) {
        return false;
    }
}
