/*
 * Animates its own alpha to draw a gender-coloured glow as a self-driving chain: a fade-in, then
 * repeated 500 ms pulses while a keep-alive flag is set, then a fade-out. Each step is started by
 * a Handler message (1 fade-in, 2 pulse, 3 fade-out), and onAnimationEnd picks the next message
 * from isShowing. startBreath sets the flag and arms a five-second timer that clears it.
 * stopKeepAlive clears the flag so the current step finishes and then fades out, while resetBreath
 * cuts the chain and hides the view at once.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;

public class UnionLinkHostHeadBreathLightView extends ImageView implements Animator.AnimatorListener {
    private ImageView breathImage;
    /**
     * Stays true from the start of the first step until a fade-out ends with the flag cleared or a
     * step is cancelled; startBreath checks it so it never launches a second chain.
     */
    private Boolean isAnimating = false;//当前是否在动画中
    private Boolean isShowing = false;//是否展示
    /**
     * -1 matches no gender value, so the first startBreath always loads a drawable.
     */
    private int gender = -1;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view. A new animator is created for each step.
     */
    public Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //淡入
                    pulseInAnimator = ObjectAnimator.ofFloat(breathImage, "alpha", 0, 1);
                    pulseInAnimator.setDuration(500);
                    pulseInAnimator.addListener(UnionLinkHostHeadBreathLightView.this);
                    pulseInAnimator.start();
                    break;
                case 2:
                    //呼吸
                    pulseOutAnimator = ObjectAnimator.ofFloat(breathImage, "alpha", 1, 0.3f, 1);
                    pulseOutAnimator.setDuration(500);
                    pulseOutAnimator.setInterpolator(new DecelerateInterpolator());
                    pulseOutAnimator.addListener(UnionLinkHostHeadBreathLightView.this);
                    pulseOutAnimator.start();
                    break;
                case 3:
                    //淡出
                    fadeOutAnimator = ObjectAnimator.ofFloat(breathImage, "alpha", 1, 0);
                    fadeOutAnimator.setDuration(500);
                    fadeOutAnimator.addListener(UnionLinkHostHeadBreathLightView.this);
                    fadeOutAnimator.start();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ObjectAnimator pulseInAnimator;//出来的动画
    private ObjectAnimator pulseOutAnimator;//呼吸动画
    private ObjectAnimator fadeOutAnimator;//消失的动画
    private Animator currentAnimator;
    /**
     * Only clears the flag. The glow goes on until the running step ends and onAnimationEnd sends
     * the fade-out.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            isShowing = false;
        }
    };

    public UnionLinkHostHeadBreathLightView(Context context) {
        super(context);
        breathImage = this;
        // The view starts transparent and becomes visible only through a fade-in.
        breathImage.setAlpha(0f);
    }

    public UnionLinkHostHeadBreathLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        breathImage = this;
        breathImage.setAlpha(0f);
    }

    public UnionLinkHostHeadBreathLightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        breathImage = this;
        breathImage.setAlpha(0f);
    }

    public void startBreath(int gender) {
        if (this.gender != gender) {
            this.gender = gender;
            if (this.gender == 0) {
                breathImage.setImageResource(R.drawable.inke_union_link_host_breath_light_red);
            } else {
                breathImage.setImageResource(R.drawable.inke_union_link_host_breath_light_blue);
            }
            breathImage.setScaleType(ScaleType.FIT_XY);
        }
        // A running chain is not restarted; setting isShowing below is enough to keep it pulsing.
        if (!isAnimating) {
            Message message = new Message();
            message.what = 1;
            animHandler.sendMessage(message);
        }
        isShowing = true;
        // The timer is removed before it is posted again, so only one is ever pending and the
        // window runs five seconds from the latest call. Example: calls at 0 s and 3 s keep the
        // glow showing until 8 s; the pulse that ends after that sends the fade-out, so the glow
        // is gone by about 9 s.
        animHandler.removeCallbacks(hideRunnable);
        animHandler.postDelayed(hideRunnable, 5000);
    }

    /**
     * Ends the keep-alive early without cancelling anything: the current step finishes, then a
     * fade-out follows.
     */
    public void stopKeepAlive() {
        isShowing = false;
        animHandler.removeCallbacks(hideRunnable);
    }

    public void resetBreath() {
        // isShowing is cleared before the cancel. The steps that the cancel's end callback or an
        // earlier end queued are dropped, so the light hides at once.
        isShowing = false;
        if (null != currentAnimator) {
            currentAnimator.cancel();
        }
        animHandler.removeMessages(2);
        animHandler.removeMessages(3);
        setAlpha(0f);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        currentAnimator = animation;
        isAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The fade-in and the pulse both end at alpha 1, so either one is followed by another
        // pulse or by a fade-out, depending on the flag.
        if (animation != fadeOutAnimator) {
            if (isShowing) {
                Message message = new Message();
                message.what = 2;
                animHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 3;
                animHandler.sendMessage(message);
            }
        } else if (isShowing) {
            // startBreath was called during the fade-out, so the chain continues with a fade-in.
            Message message = new Message();
            message.what = 1;
            animHandler.sendMessage(message);
        } else {
            // Only here does the chain finish normally, which lets the next startBreath send a new
            // fade-in.
            isAnimating = false;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A step queued by the end callback can still start afterwards and set the flag again.
        isAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
