package com.quavatro.cyvozo.base.ui.gesture;

/**
 * A touch listener that reports the gesture codes of {@link TouchGestureListener} to an
 * {@link OnGestureListener}.
 */
public class GestureTouchListener extends TouchGestureListener {

    public interface OnGestureListener {
        void onGesture(int actionType);
    }

    public void setOnGestureListener(final OnGestureListener onGestureListener) {
        if (onGestureListener == null) {
            setListener(null);
            return;
        }
        setListener(new GestureListener() {
            @Override
            public void onGesture(int action) {
                onGestureListener.onGesture(action);
            }
        });
    }
}
