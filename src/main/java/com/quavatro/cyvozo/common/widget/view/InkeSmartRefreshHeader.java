/*
 * A pull-to-refresh header that inflates an image layout, slides it into view by moving its top
 * margin with the drag percentage, and plays a frame animation while the user pulls. The two
 * percent callbacks set the margin. The state callback starts the animation when the new state is
 * PullDownToRefresh. The callback that takes a success flag stops the animation and shows a still
 * frame. The AnimationDrawable is loaded on the first pull and reused after that.
 */
package com.quavatro.cyvozo.common.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quavatro.cyvozo.common.R;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class InkeSmartRefreshHeader extends FrameLayout implements g{

    /**
     * The two percent callbacks share this field, but each one reads the current params again
     * before writing, so it carries no value from one call to the next.
     */
    private FrameLayout.LayoutParams headerParams;

    private ImageView headerImage;
    private View headerView;

    /**
     * Loaded lazily on the first PullDownToRefresh and kept, so later pulls restart the same
     * drawable.
     */
    private AnimationDrawable loadingAnimation;

    public InkeSmartRefreshHeader(@NonNull Context context) {
        super(context);
        initView(null);
    }

    public InkeSmartRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public InkeSmartRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @SuppressLint("ResourceType")
    void initView(AttributeSet attrs) {
        // The layout is inflated with a null parent, so its layout params come from the addView
        // call below. That call gives it match-parent width and wrap-content height as FrameLayout
        // params, which the margin code later casts to.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.inke_refresh_header_view, null);
        headerImage = (ImageView)headerView.findViewById(R.id.header_image);

        addView(headerView, -1, -2);
    }

    @Override
    @NonNull public View getView() {
        return this;
    }

    @Override
    @NonNull public SpinnerStyle getSpinnerStyle() {
        return null;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void a(@NonNull i kernel, int height, int maxDragHeight) {
        FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
        // Places the header above the top by its full height. For example, a height of 120 gives a
        // topMargin of -120.
        headerParams.topMargin = -height;
    }

    @Override
    public void a(float percent, int offset, int height, int extendHeight) {
        headerParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
        // The margin moves from -height at percent 0 to 0 at percent 1. With a height of 200,
        // percent 0.25 gives -(0.75 × 200) = -150, and percent 1.5 gives +100, pushing the header
        // below the top.
        headerParams.topMargin = (int) (-(1 - percent) * height);
        headerView.setLayoutParams(headerParams);
    }

    @Override
    public void b(float percent, int offset, int height, int extendHeight) {
        headerParams = (FrameLayout.LayoutParams) headerView.getLayoutParams();
        // Uses the same margin rule as the other percent callback, so both callbacks place the
        // header in the same way.
        headerParams.topMargin = (int) (-(1 - percent) * height);
        headerView.setLayoutParams(headerParams);
    }

    @Override
    public void a(j refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void b(@NonNull j refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int a(@NonNull j layout, boolean success) {
        // Stops the pull animation if it is running and shows a fixed frame. The method returns 0
        // whatever the success flag is.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        headerImage.setImageResource(R.drawable.beta_inke_loading_1);
        return 0;
    }

    @Override
    public void a(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean a() {
        return false;
    }


    @Override
    public void a(j refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState){
            case PullDownToRefresh:
                if (loadingAnimation == null) {
                    // Loaded once from resources. The cast needs pull_refresh to be an
                    // animation-list drawable.
                    loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.pull_refresh);
                }
                if (loadingAnimation != null && loadingAnimation.isRunning()) {
                    // When the animation is not running, start() begins again from the first
                    // frame, so stopping a running animation here makes each pull replay it from
                    // the start.
                    loadingAnimation.stop();
                }
                headerImage.setImageDrawable(loadingAnimation);
                loadingAnimation.start();
                break;
            // Other states leave the image as it is.
            default:
                break;
        }
    }
}
