/*
 * Hosts one bottom panel at a time, chosen by an integer type from 1 to 4 and aligned to the
 * parent's bottom edge. setViewType clears the children, then updateCurrentView takes the panel
 * from the per-type cache or builds it. It then gives the panel the live model and a callback that
 * forwards to this view's callback, and adds it. showCurrentView asks the attached panel to slide
 * in. The cache lasts until the view is detached from its window, and every panel must implement
 * BottomView2 for the casts to work.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.business.audio.audience.ui.dialog.MultiAnnouncementEditView;
import com.quavatro.cyvozo.business.audio.lock.ui.AudioRoomLockView;
import com.quavatro.cyvozo.business.audio.playlist.ui.MusicOperView;
import com.quavatro.cyvozo.business.audio.share.ShareToHallView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.logger.IKLog;

public class AudioRoomWithBottomView extends RelativeLayout {

    /**
     * Defaults to type 1, but no panel exists until setViewType runs.
     */
    private int viewType = 1;

    public AudioRoomWithBottomView(Context context) {
        super(context);
    }

    public AudioRoomWithBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRoomWithBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private LiveModel liveModel;

    public void setViewType(int type, LiveModel liveModel) {
        viewType = type;
        this.liveModel = liveModel;
        // Failures are only logged. For type 5 the cache misses and the else branch throws; the
        // exception is logged, currentView stays null and the layout is left empty.
        try {
            removeAllViews();
        } catch (Exception e) {
            IKLog.debug(e.getMessage());
        }

        try {
            updateCurrentView();
        } catch (Exception e) {
            IKLog.debug(e.getMessage());
        }
    }

    View currentView = null;
    /**
     * Keyed by view type, so switching from 1 to 3 and back to 1 reuses the first ShareToHallView
     * instead of building a new one.
     */
    SparseArray<View> viewCache = new SparseArray<>();

    private void updateCurrentView() throws IllegalAccessException {
        currentView = viewCache.get(viewType);
        if (currentView == null) {
            if (viewType == 1) {
                currentView = new ShareToHallView(getContext());
            } else if (viewType == 2) {
                currentView = new MultiAnnouncementEditView(getContext());
            } else if (viewType == 3) {
                currentView = new MusicOperView(getContext());
            } else if (viewType == 4) {
                currentView = new AudioRoomLockView(getContext());
            } else {
                throw new IllegalAccessException("Wrong view type is set:" + viewType);
            }
            viewCache.put(viewType, currentView);
        }
        ((BottomView2) currentView).setLiveModel(liveModel);
        ((BottomView2) currentView).setCallBack(new BottomViewCallback() {
            @Override
            public void onViewAction() {
                if (callBack != null) {
                    callBack.onViewAction();
                }
            }
        });
        // A cached panel may still have a parent other than this layout; addView throws if the
        // child already has one.
        if (currentView.getParent() != null) {
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(currentView, layoutParams);

        ((BottomView2) currentView).onAttached();
    }

    /**
     * Does nothing until a setViewType call has succeeded.
     */
    public void showCurrentView() {
        if (currentView != null) {
            ((BottomView2) currentView).slideIn();
        }
    }

    private BottomViewCallback callBack;

    public void setCallBack(BottomViewCallback callback) {
        this.callBack = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the cache means a later setViewType after reattachment builds fresh panels.
        viewCache.clear();
        super.onDetachedFromWindow();
    }
}
