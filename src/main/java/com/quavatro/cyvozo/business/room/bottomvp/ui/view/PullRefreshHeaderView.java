/*
 * Header that PullToRefresh shows above the contributor list: one icon that spins with the
 * rotate_crown animation while a refresh runs. The frame calls the PtrUIHandler methods as a pull
 * passes through reset, prepare, begin and complete. Each of these methods stops or starts the
 * animation and sets the rotation back to 0.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.log.Logger;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 贡献榜向下刷新
 */

public class PullRefreshHeaderView extends CustomBaseViewRelative implements PtrUIHandler {
    private final String TAG = PullRefreshHeaderView.class.getName();

    /**
     * Last pull fraction read from the indicator; it is public and updated on each position
     * change.
     */
    public float pullPercent;

    /**
     * Cleared in reset and prepare; a refresh begin starts the animation only while it is false.
     */
    private boolean animating;
    private ImageView iconView;
    private Animation rotateAnimation;

    public PullRefreshHeaderView(Context context) {
        super(context);
    }

    public PullRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        iconView = (ImageView) findViewById(R.id.iv_refresh_icon);

        // Loaded once and reused for every refresh.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_crown);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contributor_refresh_header_view;
    }

    /**
     * Puts the icon back visible, unrotated and still.
     */
    @Override
    public void onUIReset(PtrFrameLayout frame) {
        Logger.info(TAG, "onUIReset");
        iconView.clearAnimation();
        iconView.setVisibility(VISIBLE);
        iconView.setRotation(0.0f);

        animating = false;
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        Logger.info(TAG, "onUIRefreshPrepare");
        animating = false;
        iconView.clearAnimation();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        Logger.info(TAG, "onUIRefreshBegin");
        iconView.setRotation(0.0f);
        if (!animating) {
            iconView.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        Logger.info(TAG, "onUIRefreshComplete");
        // Stops the spin as soon as the refresh ends; onUIReset later makes the icon visible
        // again.
        iconView.clearAnimation();
        iconView.setRotation(0.0f);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        Logger.info(TAG, "onUIPositionChange");

        // Without an indicator there is no percent to read.
        if (ptrIndicator == null) {
            return;
        }

        pullPercent = ptrIndicator.getCurrentPercent();

        // In status 2 the header is redrawn on every position change.
        if (status == 2) {
            if (pullPercent > 0.3f && pullPercent <= 0.82f) {

            }
            invalidate();
        }
    }
}
