/*
 * Forwards each scroll change to the listener and re-arms a 200 ms delayed message on a Handler
 * bound to this view. Only when no further change arrives within that time does handleMessage run
 * and report the x that last message carried as the stop position.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.quavatro.cyvozo.R;

/**
 * Horizontal scroll view that reports scroll changes and the position where scrolling stopped
 */
public class ObservableScrollView extends HorizontalScrollView implements Handler.Callback {

    private ScrollViewListener scrollListener = null;
    /**
     * Built with this view as its callback, so delayed messages come back to handleMessage on the
     * constructing thread's looper.
     */
    private Handler handler;

    public ObservableScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        handler = new Handler(this);
    }

    /*
     * Setter for the scroll listener
     */
    public void setOnMyScrollChangeListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    /*
     * Notifies the listener and restarts the 200 ms timer that detects the end of scrolling
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, oldX, oldY);
        }
        // Removing the pending message before sending a new one is what debounces; e.g. changes at
        // 0, 50 and 120 ms leave one message firing near 320 ms with the x from 120 ms.
        handler.removeMessages(R.id.stopped);
        handler.sendMessageDelayed(handler.obtainMessage(R.id.stopped, x, y), 200);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (scrollListener != null) {
            // arg1 carries the x stored when the message was sent; the y in arg2 is not passed on.
            scrollListener.onScrollStopped(msg.arg1);
        }
        return false;
    }

    /*
     * Listener for scroll changes and scroll stops
     */
    public interface ScrollViewListener {
        void onScrolled(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
        void onScrollStopped(int x);
    }
}
