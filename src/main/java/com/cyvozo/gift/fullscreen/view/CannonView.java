/*
 * Plays the cannon gift as one view: the constructor puts a small round ball at the bottom centre,
 * and play runs a rise followed by a burst. It tells the AnimationCallback once when the whole
 * sequence starts and once when it ends.
 */
package com.cyvozo.gift.fullscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The cannon gift: a shot rises from the bottom of the screen and bursts; the end of the burst
 * reports completion.
 */
public class CannonView extends FrameLayout {
    /**
     * Both are milliseconds, so one shot lasts 1500 + 800 = 2300 ms from start to the finish
     * callback.
     */
    private static final int SHOT_DURATION = 1500;
    private static final int BURST_DURATION = 800;

    private final com.cyvozo.gift.animation.callback.AnimationCallback callback;
    private final View shotView;

    public CannonView(Context context, com.cyvozo.gift.animation.callback.AnimationCallback callback) {
        super(context);
        this.callback = callback;
        shotView = new View(context);
        GradientDrawable ball = new GradientDrawable();
        ball.setShape(GradientDrawable.OVAL);
        ball.setColor(0xFFFFC107);
        shotView.setBackground(ball);
        // 40 dp turned into pixels; at a density of 2.0 the ball is 80 px square.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        // The bottom-centre gravity sets the resting place that a translationY of 0 refers to.
        addView(shotView, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void play() {
        // Uses the display height, not this view's height, so the climb is the same whatever size
        // the view is given.
        int height = getResources().getDisplayMetrics().heightPixels;
        // On a 1920 px tall display the ball moves up to translationY -960, half the screen above
        // its start.
        ObjectAnimator rise = ObjectAnimator.ofFloat(shotView, "translationY", 0, -height / 2f);
        rise.setDuration(SHOT_DURATION);
        ObjectAnimator burstX = ObjectAnimator.ofFloat(shotView, "scaleX", 1f, 4f);
        ObjectAnimator burstY = ObjectAnimator.ofFloat(shotView, "scaleY", 1f, 4f);
        ObjectAnimator fade = ObjectAnimator.ofFloat(shotView, "alpha", 1f, 0f);
        AnimatorSet burst = new AnimatorSet();
        // The ball grows to four times its size while fading out; setDuration on the set gives all
        // three animators the same 800 ms.
        burst.playTogether(burstX, burstY, fade);
        burst.setDuration(BURST_DURATION);
        AnimatorSet all = new AnimatorSet();
        // Running the two parts in sequence makes the burst begin only where the rise stops.
        all.playSequentially(rise, burst);
        // The listener sits on the outer set, so start and finish fire once per play rather than
        // once per part; AnimatorSet also calls onAnimationEnd after a cancel, so the finish
        // report comes then too.
        all.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // With a null callback the animation still plays, but nothing is reported.
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationFinish();
                }
            }
        });
        // Every animator names its start value, so a second play starts again from the bottom at
        // full size and opacity.
        all.start();
    }
}
