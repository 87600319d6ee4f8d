/*
 * Turns flings on the SDK's live preview window into previous or next filter calls on one
 * listener. A GestureDetector built in init reads every touch first, and any event it does not
 * consume goes on to NvsLiveWindow's own handling.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.meicam.sdk.NvsLiveWindow;

/**
 * The edit page's preview window. A horizontal fling changes the filter: to the right the
 * previous one, to the left the next one.
 */
public class VideoTextureView extends NvsLiveWindow {

    public interface FillListener {
        void onPreviousFilter();

        void onNextFilter();
    }

    private FillListener fillListener;
    private GestureDetector gestureDetector;

    public VideoTextureView(Context context) {
        super(context);
        init(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true consumes the down, so onTouchEvent returns true for it and the
                // view keeps receiving the move and up events the detector needs to see a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can report a fling without its down event, leaving e1 null. With no
                // listener or a missing event, false leaves the gesture unconsumed.
                if (fillListener == null || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Only a mostly horizontal fling changes the filter.
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // Example: a fling from x 300 to x 100 with little vertical travel gives dx -200,
                // so it is leftward and selects the next filter.
                if (dx > 0) {
                    fillListener.onPreviousFilter();
                } else {
                    fillListener.onNextFilter();
                }
                return true;
            }
        });
    }

    public void setOnFillListener(FillListener listener) {
        this.fillListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The window's own touch handling runs only for events the detector does not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
