/*
 * Header for InkePullToRefresh, which registers it both as its header view and as a UI handler, so
 * the frame calls onUIRefreshPrepare and onUIRefreshComplete on it. The base class inflates
 * inke_refresh_header_view and runs initViews inside the constructor, so headerImage is found
 * before any callback can use it. The other callbacks do nothing or only log.
 */
package com.quavatro.cyvozo.base.ui.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.quavatro.cyvozo.base.ui.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Refresh header that plays the pull_refresh frame animation in onUIRefreshPrepare and shows a still frame in
 * onUIRefreshComplete.
 */
public class InkePullRefreshHeaderView extends CustomBaseViewRelative implements PtrUIHandler {

    private ImageView headerImage;

    /**
     * Taken from headerImage in onUIRefreshPrepare and kept so that onUIRefreshComplete can stop
     * it.
     */
    private AnimationDrawable loadingAnimation;

    public InkePullRefreshHeaderView(Context context) {
        super(context);
    }

    public InkePullRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.inke_refresh_header_view;
    }

    @Override
    protected void initViews() {
        headerImage = (ImageView) findViewById(R.id.header_image);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // The cast below requires pull_refresh to be an animation-list drawable.
        headerImage.setImageResource(R.drawable.pull_refresh);

        loadingAnimation = (AnimationDrawable) headerImage.getDrawable();
        // AnimationDrawable.start does nothing while the animation already runs, so stopping it
        // first makes it replay from the first frame.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        headerImage.setImageDrawable(loadingAnimation);
        loadingAnimation.start();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

        // The null check covers onUIRefreshComplete being called before onUIRefreshPrepare has ever assigned the animation.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }

        // Replacing the drawable takes the animation off the view until onUIRefreshPrepare sets it again.
        headerImage.setImageResource(R.drawable.beta_inke_loading_1);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Logs each position change; the drag state is not used otherwise.
        Log.d("InkeRefreshHeaderView", "isUnderTouch：" + isUnderTouch);
    }
}
