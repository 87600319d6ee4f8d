package com.quavatro.cyvozo.business.user.album.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The scroll view of a user page with the album on top: pulling down while at the top stretches
 * the album, which the listener hears as a ratio of its width (1 at rest, at most 1.5); letting
 * go brings it back to 1.
 */
public class AlbumScrollVIew extends NestedScrollView {

    /** Told the album's size as a ratio of its normal size. */
    public interface ScrollRatioListener {
        void onRatioChanged(float ratio);
    }

    private static final float MAX_RATIO = 1.5f;

    private ScrollRatioListener ratioListener;
    private float downY = -1;
    private float ratio = 1f;

    public AlbumScrollVIew(Context context) {
        super(context);
    }

    public AlbumScrollVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatioChangedListener(ScrollRatioListener listener) {
        this.ratioListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                float pulled = ev.getY() - downY;
                if (getScrollY() == 0 && pulled > 0 && getWidth() > 0) {
                    setRatio(Math.min(MAX_RATIO, 1f + pulled * 0.5f / getWidth()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                setRatio(1f);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setRatio(float newRatio) {
        if (newRatio == ratio) {
            return;
        }
        ratio = newRatio;
        if (ratioListener != null) {
            ratioListener.onRatioChanged(ratio);
        }
    }
}
