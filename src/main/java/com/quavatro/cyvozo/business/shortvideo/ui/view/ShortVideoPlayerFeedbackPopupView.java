/*
 * Shows an animated popup and then hides it on its own. show() makes the container visible and
 * starts the show animation. When that animation ends, a 3000 ms delay is posted, then the hide
 * animation runs, and its end sets the container to GONE. setHide() skips that sequence and makes
 * the container GONE at once. setTitle() can be called at any point to change the text.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

public class ShortVideoPlayerFeedbackPopupView extends CustomBaseViewLinear {
    /**
     * Target of both animations and of every visibility change; the title view is never shown or
     * hidden directly.
     */
    private RelativeLayout containerLayout;

    private TextView titleView;

    public ShortVideoPlayerFeedbackPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortVideoPlayerFeedbackPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shortvideo_play_feedback_view;
    }

    @Override
    public void initViews() {
        this.containerLayout = (RelativeLayout) this.findViewById(R.id.container);
        this.titleView = (TextView) this.findViewById(R.id.tv_title);
    }

    /**
     * Sets VISIBLE before animating so the show animation has something to draw; the automatic
     * hide is chained from the show listener.
     */
    public void show() {
        containerLayout.setVisibility(VISIBLE);
        startShowAnimation();
    }

    /**
     * A null or empty title is ignored, so the previous text stays on screen.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private void startShowAnimation() {
        Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tip_dialog_show);
        showAnimation.setAnimationListener(showAnimationListener);
        containerLayout.startAnimation(showAnimation);
    }

    private void startHideAnimation() {
        Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tip_dialog_hide);
        hideAnimation.setAnimationListener(hideAnimationListener);
        containerLayout.startAnimation(hideAnimation);
    }

    /**
     * The null check lets this run before initViews has found the container; clearAnimation stops
     * any show or hide animation that is still running.
     */
    public void setHide() {
        if (containerLayout != null) {
            containerLayout.setVisibility(GONE);
            containerLayout.clearAnimation();
        }
    }

    /**
     * Once the show animation finishes, the popup stays for 3000 ms (3 seconds) and then starts
     * the hide animation.
     */
    Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    startHideAnimation();
                }
            }, 3000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * A view animation does not change visibility by itself, so the container is set to GONE when
     * the hide animation ends.
     */
    Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            containerLayout.setVisibility(GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
}
