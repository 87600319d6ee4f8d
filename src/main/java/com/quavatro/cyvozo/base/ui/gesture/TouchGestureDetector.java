package com.quavatro.cyvozo.base.ui.gesture;

/**
 * The gesture codes of {@link com.quavatro.cyvozo.base.ui.gesture.TouchGestureListener}, for
 * callers that subclass it and take the codes through their own listener type.
 */
public class TouchGestureDetector extends com.quavatro.cyvozo.base.ui.gesture.TouchGestureListener {

    public interface TouchGestureListener {
        void onGesture(int gesture);
    }

    public void setGestureListener(final TouchGestureListener gestureListener) {
        if (gestureListener == null) {
            setListener(null);
            return;
        }
        setListener(new GestureListener() {
            @Override
            public void onGesture(int action) {
                gestureListener.onGesture(action);
            }
        });
    }
}
