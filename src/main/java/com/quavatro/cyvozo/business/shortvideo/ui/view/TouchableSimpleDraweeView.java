/*
 * Image view that reports touch-down and touch-up to an optional listener, so a caller can react
 * while a finger rests on the image.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;

public class TouchableSimpleDraweeView extends SimpleDraweeView {

    public interface LongTouchListener {
        boolean onTouchUp(MotionEvent event);

        boolean onTouchDown(MotionEvent event);
    }

    private LongTouchListener longTouchListener;

    public TouchableSimpleDraweeView(Context context) {
        super(context);
    }

    public TouchableSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLongTouchListener(LongTouchListener listener) {
        longTouchListener = listener;
    }


    /**
     * Returning true on down keeps the later move and up events coming to this view. The
     * listener's boolean results are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (longTouchListener != null) {
                    longTouchListener.onTouchDown(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (longTouchListener != null) {
                    longTouchListener.onTouchUp(ev);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (longTouchListener != null) {

                }
                break;
            // Cancel is reported as onTouchUp, so an interrupted gesture also ends with that
            // callback, and it then falls through to the image view's own handling.
            case MotionEvent.ACTION_CANCEL:
                if (longTouchListener != null) {
                    longTouchListener.onTouchUp(ev);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
