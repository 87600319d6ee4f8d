/*
 * Drives a breathing glow over a seat's avatar by chaining alpha animators that all report to this
 * one listener. show picks a blue drawable when gender is 1 and a red one otherwise, with a
 * separate pair when the host flag is set. It starts a 500 ms fade-in if nothing is animating and
 * marks the light active for up to 5 seconds. Each finished fade-in or pulse starts another pulse
 * while active, and a fade-out once it is not. hide only clears the flag so the chain fades out by
 * itself, while reset cancels the chain at once and hides the view.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;

public class UnionLinkUserHeadBreathLightView extends ImageView implements Animator.AnimatorListener {


    /**
     * Static and created when the class loads, so it uses the looper of that thread. Every
     * instance posts to it, which is why each view removes only its own runnables.
     */
    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler();

    private ImageView imageView;
    private Animator currentAnimator;
    private ObjectAnimator alphaInAnimator;//渐现
    private ObjectAnimator alphaPulseAnimator;//脉冲减速
    private ObjectAnimator alphaOutAnimator;//渐隐

    /**
     * True from the start of any step until a fade-out ends or an animation is cancelled. It stops
     * show from starting a second fade-in over a running chain.
     */
    private Boolean animating = false;
    private Boolean active = false;
    private Boolean isHost = false;

    /**
     * -1 means no drawable has been chosen yet, so the first show always loads one. After that the
     * image reloads only when gender changes, so calling setIsHost alone does not swap it.
     */
    private int gender = -1;

    public UnionLinkUserHeadBreathLightView(Context context) {
        super(context);
        imageView = this;
        imageView.setAlpha(0.0f);
    }

    public UnionLinkUserHeadBreathLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = this;
        imageView.setAlpha(0.0f);
    }

    public UnionLinkUserHeadBreathLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = this;
        imageView.setAlpha(0.0f);
    }

    public void show(int gender) {
        if(this.gender != gender){
            this.gender = gender;
            int resId = this.gender ==1 ?
                    (isHost ?R.drawable.inke_union_link_h_user_breath_light_blue:R.drawable.inke_union_link_user_breath_light_blue):
                    (isHost ?R.drawable.inke_union_link_h_user_breath_light_red:R.drawable.inke_union_link_user_breath_light_red);
            imageView.setImageResource(resId);
            imageView.setScaleType(ScaleType.FIT_XY);

        }

        if (!animating) {
            handler.post(fadeInRunnable);
        }
        active = true;
        //保底机制,5秒后自动停止动画
        handler.removeCallbacks(clearActiveRunnable);
        // Removing the pending callback first makes each show restart the 5-second window, so
        // calls less than 5 seconds apart keep the light pulsing.
        handler.postDelayed(clearActiveRunnable, 5000L);
    }

    public void setIsHost(boolean isHost) {
        this.isHost = isHost;
    }

    private Runnable clearActiveRunnable = new Runnable() {
        @Override
        public void run() {
            active = false;
        }
    };


    /**
     * A running fade-in or pulse still finishes, and its end callback then posts the fade-out.
     */
    public void hide() {
        active = false;
        handler.removeCallbacks(clearActiveRunnable);
    }

    public void reset(){
        active = false;
        // Cancelling a fade-in or pulse also fires onAnimationEnd, which posts fadeOutRunnable
        // because active is already false. The removals that follow take that post back out, so
        // they must stay after the cancel.
        if(currentAnimator != null)currentAnimator.cancel();
        handler.removeCallbacks(pulseRunnable);
        handler.removeCallbacks(fadeOutRunnable);
        animating = false;
        setAlpha(0f);
    }

    public boolean isActive() {
        return active;
    }


    private Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            if (alphaInAnimator == null) {
                // Each animator is built once, reused, and registers this view so that its end
                // drives the next step.
                alphaInAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f);
                alphaInAnimator.setDuration(500);
                alphaInAnimator.addListener(UnionLinkUserHeadBreathLightView.this);
            }
            alphaInAnimator.start();
        }
    };

    private Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            if (alphaPulseAnimator == null) {
                // One 500 ms dip from full opacity to 0.3 and back, slowing toward the end;
                // repeating it makes the breathing effect.
                alphaPulseAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.3f, 1.0f);
                alphaPulseAnimator.setDuration(500);
                alphaPulseAnimator.setInterpolator(new DecelerateInterpolator());
                alphaPulseAnimator.addListener(UnionLinkUserHeadBreathLightView.this);
            }

            alphaPulseAnimator.start();
        }
    };

    private Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (alphaOutAnimator == null) {
                alphaOutAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f);
                alphaOutAnimator.setDuration(500);
                alphaOutAnimator.addListener(UnionLinkUserHeadBreathLightView.this);
            }
            alphaOutAnimator.start();
        }
    };

    @Override
    public void onAnimationStart(Animator animation) {
        currentAnimator = animation;
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Fade-in and pulse both lead here. Without a cancel, animating clears only after a
        // fade-out completes.
        if (animation != alphaOutAnimator) {//alphaIn & alphaPulse
            //完成渐入后根据状态继续
            if (active) {
                handler.post(pulseRunnable);
            } else {
                handler.post(fadeOutRunnable);
            }

        } else {//fadeOut
            animating = false;
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Removes the listeners so that no ended animation chains another step, and drops this view's
     * runnables still posted to the shared handler.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (alphaInAnimator != null) {
            alphaInAnimator.removeAllListeners();
            alphaInAnimator.cancel();
            alphaInAnimator = null;
        }

        if (alphaPulseAnimator != null) {
            alphaPulseAnimator.removeAllListeners();
            alphaPulseAnimator.cancel();
            alphaPulseAnimator = null;
        }

        if (alphaOutAnimator != null) {
            alphaOutAnimator.removeAllListeners();
            alphaOutAnimator.cancel();
            alphaOutAnimator = null;
        }
        // Set directly because the listeners were removed before each cancel, so onAnimationCancel
        // is never reached.
        animating = false;

        if (handler != null) {
            handler.removeCallbacks(fadeInRunnable);
            handler.removeCallbacks(pulseRunnable);
            handler.removeCallbacks(fadeOutRunnable);
            handler.removeCallbacks(clearActiveRunnable);
        }
    }
}
