/*
 * Touch delegate that, on each ACTION_DOWN, swaps the click listener of a view and the item click
 * listener of an adapter view for its inner TrackClickListener. When a click fires, that wrapper
 * lets the ClickInterceptorManager see it first, then runs the captured original unless the click
 * was intercepted, calls the after hook, and restores the originals. ACTION_CANCEL asks
 * TrackIntegrator to re-add delegates for the root content view after 1500 ms. Every event is also
 * passed to any previously installed TouchDelegate, whose answer becomes the return value.
 */
package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AdapterView;

import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;

public class TrackTouchDelegate extends TouchDelegate {
    /* 被监听的原始view */
    private final AdapterView<?> mOriginalAdapterView;
    private final View mOriginalView;
    private final View mRootContentView;
    private final TouchDelegate mOriginalTouchDelegate;
    private final TrackClickListener mTrackClickListener;
    private final String mPageId;

    /* 拦截器 */
    private ClickInterceptorManager mClickInterceptorManager;

    /**
     * Captured at ACTION_DOWN and put back by resetWrapClickListener; they stay set after a
     * restore and are overwritten at the next capture.
     */
    private AdapterView.OnItemClickListener mOriginalAdapterViewListener;
    private View.OnClickListener mOriginalViewClickListener;
    /**
     * The listeners the wrapper forwards to; each is set to the same object as the original
     * captured in the same DOWN.
     */
    private AdapterView.OnItemClickListener mWrapAdapterViewListener;
    private View.OnClickListener mWrapViewClickListener;

    public TrackTouchDelegate(AdapterView<?> originalAdapterView, View originalView, View rootContentView, ClickInterceptorManager interceptorManager, TouchDelegate touchDelegate, String pageId) {
        // The empty Rect gives the base class no touch area; all behaviour comes from the
        // overridden onTouchEvent.
        super(new Rect(), originalView);
        this.mOriginalAdapterView = originalAdapterView;
        this.mOriginalView = originalView;
        this.mRootContentView = rootContentView;
        this.mClickInterceptorManager = interceptorManager;
        this.mOriginalTouchDelegate = touchDelegate;
        this.mTrackClickListener = new TrackClickListener();
        this.mPageId = pageId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any failure while swapping listeners is logged, and the event is still forwarded to the
        // previous delegate below.
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                setWrapClickListener();
            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                TrackIntegrator.getInstance().postAddDelegate(mRootContentView, this.mPageId, 1500L);
            }
        } catch (Throwable e) {
            AutoTrackLogger.e(e.toString());
        }
        boolean result = false;
        // Returns false unless a previous delegate exists and accepts the event.
        if (this.mOriginalTouchDelegate != null) {
            result = mOriginalTouchDelegate.onTouchEvent(ev);
        }
        return result;
    }

    private void setWrapClickListener() {
        if (this.mOriginalAdapterView != null) {
            AdapterView.OnItemClickListener curAdapterViewListener = this.mOriginalAdapterView.getOnItemClickListener();
            // The instanceof check keeps the wrapper from capturing itself as the original, which
            // would make a click call the wrapper again and recurse; a TrackClickListener from any
            // delegate is skipped.
            if (curAdapterViewListener != null && !(curAdapterViewListener instanceof TrackClickListener)) {
                mOriginalAdapterViewListener = curAdapterViewListener;
                mWrapAdapterViewListener = mOriginalAdapterViewListener;
                this.mOriginalAdapterView.setOnItemClickListener(this.mTrackClickListener);
            }
        }
        if (this.mOriginalView != null) {
            View.OnClickListener curonClickListener = TrackReflector.getInstance().getOnClickListener(this.mOriginalView);
            // Here only this delegate's own wrapper is excluded, by identity. If no click followed
            // an earlier DOWN, the wrapper is still installed, and this check stops the next DOWN
            // from capturing it as the original.
            if (curonClickListener != null && curonClickListener != this.mTrackClickListener) {
                this.mOriginalViewClickListener = curonClickListener;
                this.mWrapViewClickListener = mOriginalViewClickListener;
                TrackReflector.getInstance().setOnClickListener(this.mOriginalView, this.mTrackClickListener);
            }
        }
    }

    /**
     * Puts back whatever was captured; it runs after every wrapped click, whether or not the click
     * was intercepted.
     */
    private void resetWrapClickListener() {
        if (this.mOriginalAdapterView != null && this.mOriginalAdapterViewListener != null) {
            this.mOriginalAdapterView.setOnItemClickListener(this.mOriginalAdapterViewListener);
        }
        if (this.mOriginalView != null && this.mOriginalViewClickListener != null) {
            TrackReflector.getInstance().setOnClickListener(this.mOriginalView, this.mOriginalViewClickListener);
        }
    }

    /**
     * An inner class, so both callbacks reach the enclosing delegate's interceptor, captured
     * listeners and page id; one instance serves both the view and the adapter view.
     */
    public class TrackClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean intercepted = false;
            if (TrackTouchDelegate.this.mClickInterceptorManager != null) {
                intercepted = TrackTouchDelegate.this.mClickInterceptorManager.handleOnItemClick(parent, view, position, id, TrackTouchDelegate.this.mPageId);
            }
            // if not intercepted, call origin
            if (TrackTouchDelegate.this.mWrapAdapterViewListener != null && !intercepted) {
                TrackTouchDelegate.this.mWrapAdapterViewListener.onItemClick(parent, view, position, id);
                // The after hook runs only when the original listener was called, never for an
                // intercepted click.
                if (TrackTouchDelegate.this.mClickInterceptorManager != null) {
                    TrackTouchDelegate.this.mClickInterceptorManager.handleOnItemClickAfter(parent, view, position, id);
                }
            }
            // Restoring here means each wrap covers a single click; the next ACTION_DOWN wraps
            // again.
            TrackTouchDelegate.this.resetWrapClickListener();
        }

        @Override
        public void onClick(View view) {
            boolean intercepted = false;
            if (TrackTouchDelegate.this.mClickInterceptorManager != null) {
                // Unlike the item-click path, the page id is not passed to handleOnClick.
                intercepted = TrackTouchDelegate.this.mClickInterceptorManager.handleOnClick(view);
            }
            // if not intercepted, call origin
            if (TrackTouchDelegate.this.mWrapViewClickListener != null && !intercepted) {
                TrackTouchDelegate.this.mWrapViewClickListener.onClick(view);
                if (TrackTouchDelegate.this.mClickInterceptorManager != null) {
                    TrackTouchDelegate.this.mClickInterceptorManager.handleOnClickAfter(view);
                }
            }
            TrackTouchDelegate.this.resetWrapClickListener();
        }
    }
}
