/*
 * Touch delegate placed on a tracked view so it sees each touch before the view handles it. On
 * ACTION_DOWN it swaps the view's click listener, and the item listener of a parent AdapterView,
 * for its own TrackClickListener. That listener asks the ClickInterceptorManager whether to block
 * the click, calls the original listener and an after-hook if not, and then puts the originals
 * back. On ACTION_CANCEL it asks TrackIntegrator to rescan the root 1.5 seconds later. The return
 * value always comes from the delegate that was there before, so the view's own touch handling is
 * unchanged.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AdapterView;

import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

public class TrackTouchDelegate extends TouchDelegate {

    private final AdapterView<?> mOriginalAdapterView;
    private final View mOriginalView;
    private final TrackClickListener mTrackClickListener;
    private final TouchDelegate mOriginalTouchDelegate;
    private final View mRootContentView;
    private final String mPageId;
    private AdapterView.OnItemClickListener mOriginalAdapterViewListener;
    private AdapterView.OnItemClickListener mWrapAdapterViewListener;
    private View.OnClickListener mOriginalViewClickListener;
    private View.OnClickListener mWrapViewClickListener;
    private ClickInterceptorManager mClickInterceptorManager;


    public TrackTouchDelegate(AdapterView<?> parentList, View targetView, View rootContentView, ClickInterceptorManager clickInterceptorManager, TouchDelegate originalDelegate, String pageId) {
        // The empty Rect gives the base class no bounds. onTouchEvent is fully overridden and
        // never calls super, so those bounds are never used.
        super(new Rect(), targetView);
        mOriginalAdapterView = parentList;
        mOriginalView = targetView;
        mRootContentView = rootContentView;
        mClickInterceptorManager = clickInterceptorManager;
        mOriginalTouchDelegate = originalDelegate;
        mTrackClickListener = new TrackClickListener();
        mPageId = pageId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setWrapClickListener();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture triggers a delayed rescan of the root, so views that
                // appeared in the meantime also get delegates.
                TrackIntegrator.getInstance().postAddDelegate(mRootContentView, mPageId, 1500);
            }
        } catch (Throwable e) {
            MonitorLogger.e(e.toString());
        }
        // False lets the view go on to process the touch as a normal click, which then reaches the
        // swapped-in listener.
        return mOriginalTouchDelegate != null ? mOriginalTouchDelegate.onTouchEvent(event) : false;
    }

    private void setWrapClickListener() {
        if (mOriginalAdapterView != null) {
            AdapterView.OnItemClickListener itemClickListener = mOriginalAdapterView.getOnItemClickListener();
            // Skipping an existing TrackClickListener prevents wrapping the wrapper, which would
            // make it call itself.
            if (itemClickListener != null && !(itemClickListener instanceof TrackClickListener)) {
                mOriginalAdapterViewListener = itemClickListener;
                mWrapAdapterViewListener = mOriginalAdapterViewListener;
                mOriginalAdapterView.setOnItemClickListener(mTrackClickListener);
            }
        }

        if (mOriginalView != null) {
            View.OnClickListener clickListener = TrackReflector.getInstance().getOnClickListener(mOriginalView);
            // Checked against this delegate's own listener, so a second ACTION_DOWN before any
            // click does not store the wrapper as the original.
            if (clickListener != null && clickListener != mTrackClickListener) {
                mOriginalViewClickListener = clickListener;
                mWrapViewClickListener = mOriginalViewClickListener;
                TrackReflector.getInstance().setOnClickListener(mOriginalView, mTrackClickListener);
            }
        }
    }

    /**
     * Run after every click so the view goes back to its own listeners between touches. A touch
     * that never becomes a click leaves the wrapper in place until the next click.
     */
    private void resetWrapClickListener() {
        if (mOriginalAdapterView != null && mOriginalAdapterViewListener != null) {
            mOriginalAdapterView.setOnItemClickListener(mOriginalAdapterViewListener);
        }

        if (mOriginalView != null && mOriginalViewClickListener != null) {
            TrackReflector.getInstance().setOnClickListener(mOriginalView, mOriginalViewClickListener);
        }
    }

    public class TrackClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean isIntercept = false;
            if (mClickInterceptorManager != null) {
                isIntercept = mClickInterceptorManager.handleOnItemClick(parent, view, position, id, mPageId);
            }
            // The after-hook runs only when the original listener actually ran; an intercepted
            // click skips both.
            if (mWrapAdapterViewListener != null && !isIntercept) {
                mWrapAdapterViewListener.onItemClick(parent, view, position, id);
                if (mClickInterceptorManager != null) mClickInterceptorManager.handleOnItemClickAfter(parent, view, position, id);
            }
            // The original listeners are restored even when the click was intercepted or there was
            // no original listener.
            resetWrapClickListener();
        }

        @Override
        public void onClick(View v) {
            boolean isIntercept = false;
            if (mClickInterceptorManager != null) {
                isIntercept = mClickInterceptorManager.handleOnClick(v);
            }
            if (mWrapViewClickListener != null && !isIntercept) {
                mWrapViewClickListener.onClick(v);
                if (mClickInterceptorManager != null) mClickInterceptorManager.handleOnClickAfter(v);
            }
            resetWrapClickListener();
        }
    }
}
