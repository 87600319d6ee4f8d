/*
 * Fades its own image in and out as a breathing light, using handler messages that each start one
 * alpha animator. Message 1 fades in from 0 to 1 over 500 ms, message 2 pulses 1 → 0.5 → 1 over
 * 1000 ms, and message 3 fades out from 1 to 0 over 500 ms. startBreathing sets keepLit and starts
 * a five-second timer that clears it. As each animator ends, onAnimationEnd picks the next
 * message, so pulses repeat until keepLit drops and then a fade-out follows. The flags animating
 * and keepLit are shared between the callers, the handler and the listener callbacks.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;

/**
 * The view is its own light: lightView is always this, and it starts fully transparent with the
 * host drawable stretched to fit.
 */
public class MakeFriendLinkHostHeadBreathLightView extends ImageView implements Animator.AnimatorListener {

    private ImageView lightView;
    private Animator currentAnimator;
    private ObjectAnimator pulseAnimator;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * Set from the fade-in request until a fade-out finishes or an animator is cancelled, so
     * concurrent startBreathing calls queue only one chain.
     */
    private Boolean animating = false;
    private Boolean keepLit = false;

    public MakeFriendLinkHostHeadBreathLightView(Context context) {
        super(context);
        lightView = this;
        lightView.setAlpha(0f);
        lightView.setImageResource(R.drawable.make_friend_link_host_breath_light_bg);
        lightView.setScaleType(ScaleType.FIT_XY);
    }

    public MakeFriendLinkHostHeadBreathLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lightView = this;
        lightView.setAlpha(0f);
        lightView.setImageResource(R.drawable.make_friend_link_host_breath_light_bg);
        lightView.setScaleType(ScaleType.FIT_XY);
    }

    public MakeFriendLinkHostHeadBreathLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lightView = this;
        lightView.setAlpha(0f);
        lightView.setImageResource(R.drawable.make_friend_link_host_breath_light_bg);
        lightView.setScaleType(ScaleType.FIT_XY);
    }

    public void startBreathing() {
        // A fade-in is queued only when no chain is running. Otherwise the call just keeps the
        // current chain lit.
        if (!animating) {
            animating = true;
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        keepLit = true;
        // Each call pushes the five-second deadline back. For example, calls at 0 s and 3 s clear
        // keepLit at 8 s; the pulse running then finishes and a fade-out follows.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000);
    }

    /**
     * Clears keepLit at once, so the running chain fades out after its current pulse or fade-in,
     * and drops the pending timer.
     */
    public void stopBreathing() {
        keepLit = false;
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Cancelling the current animator clears animating through onAnimationCancel. Alpha is then
     * forced to 0 so the view is hidden even mid-fade.
     */
    public void reset() {
    	keepLit = false;
    	if (currentAnimator != null) {
    		currentAnimator.cancel();	
    	}
    	
    	lightView.setAlpha(0f);
    }
    
    @Override
    public void onAnimationStart(Animator animation) {
        // Records the latest started animator so reset can cancel it.
        currentAnimator = animation;
        animating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only the end of the fade-out clears animating, unless keepLit asks for a new fade-in.
        // After a show or a pulse, keepLit picks the next step. A cancelled animator queues nothing.
        if (!animating) {
            return;
        }
        if (animation != hideAnimator) {
            if (keepLit) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
            }
        } else if (keepLit) {
            handler.sendEmptyMessage(1);
        } else {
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
     * The handler is created with the no-argument constructor, so it runs on the looper of the
     * thread that builds the view. Each message creates a fresh animator with this view as its
     * listener.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    showAnimator = ObjectAnimator.ofFloat(lightView, "alpha", 0, 1);
                    showAnimator.setDuration(500);
                    showAnimator.addListener(MakeFriendLinkHostHeadBreathLightView.this);
                    showAnimator.start();
                }
                break;
                case 2: {
                    // The pulse dips to half opacity and back, decelerating over one second.
                    pulseAnimator = ObjectAnimator.ofFloat(lightView, "alpha", 1, 0.5f, 1);
                    pulseAnimator.setDuration(1000);
                    pulseAnimator.setInterpolator(new DecelerateInterpolator());
                    pulseAnimator.addListener(MakeFriendLinkHostHeadBreathLightView.this);
                    pulseAnimator.start();
                }
                break;
                case 3: {
                    hideAnimator = ObjectAnimator.ofFloat(lightView, "alpha", 1, 0);
                    hideAnimator.setDuration(500);
                    hideAnimator.addListener(MakeFriendLinkHostHeadBreathLightView.this);
                    hideAnimator.start();
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only clears the flag. The fade-out itself comes from onAnimationEnd once the current step
     * finishes.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            keepLit = false;
        }
    };

}
