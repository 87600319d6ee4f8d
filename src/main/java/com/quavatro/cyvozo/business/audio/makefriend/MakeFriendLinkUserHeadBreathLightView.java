/*
 * Animates a linked user's head light with the same chain as the host light: message 1 fades in,
 * message 2 pulses and message 3 fades out, and keepLit decides each next step in onAnimationEnd.
 * The drawable is chosen from the gender on the first startBreathing call and kept after that. The
 * pulse dips to 0.3 over 500 ms. Unlike the host light, onAnimationEnd has no animating guard, so
 * reset also drops queued pulse and fade-out messages.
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

public class MakeFriendLinkUserHeadBreathLightView extends ImageView implements Animator.AnimatorListener {

    private ImageView lightView;
    private Animator currentAnimator;
    private ObjectAnimator pulseAnimator;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private Boolean animating = false;
    private Boolean keepLit = false;
    /**
     * -1 means no drawable has been chosen yet. The first startBreathing call with a different
     * value fixes it.
     */
    private int currentGender = -1;

    public MakeFriendLinkUserHeadBreathLightView(Context context) {
        super(context);
        lightView = this;
        lightView.setAlpha(0f);
    }

    public MakeFriendLinkUserHeadBreathLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lightView = this;
        lightView.setAlpha(0f);
    }

    public MakeFriendLinkUserHeadBreathLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lightView = this;
        lightView.setAlpha(0f);
    }

    public void startBreathing(int gender) {

        // Later gender arguments are ignored. For example, startBreathing(0) followed by
        // startBreathing(1) keeps the make_friend_link_user_breath_light_red drawable. Passing -1
        // leaves the gender unset, so the next call chooses again.
        if (currentGender == -1) {
            // 初始化性别
            currentGender = gender;

            // 根据性别选择呼吸灯
            if (currentGender == 0) {
                lightView.setImageResource(R.drawable.make_friend_link_user_breath_light_red);
            } else {
                lightView.setImageResource(R.drawable.make_friend_link_user_breath_light_blue);
            }
            lightView.setScaleType(ScaleType.FIT_XY);
        }

        // A fade-in is queued only when no chain is running. Each call still renews keepLit and
        // restarts the five-second timer that clears it.
        if (!animating) {
            animating = true;
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        keepLit = true;
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 5000);
    }

    /**
     * The chain fades out after its current step, and the pending timer is dropped.
     */
    public void stopBreathing() {
        keepLit = false;
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Android invokes onAnimationEnd when an animator is cancelled, and this class's
     * onAnimationEnd queues a pulse or fade-out even then. Removing messages 2 and 3 after the
     * cancel drops that queued step. Alpha is then forced to 0.
     */
    public void reset() {
        keepLit = false;
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        handler.removeMessages(2);
        handler.removeMessages(3);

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
        // Runs on cancellation too, because nothing here checks animating first.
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
        } else {
            // A fade-in queued here keeps animating set, so startBreathing queues no second one.
            animating = keepLit;
            if (keepLit) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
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
     * Bound to the looper of the thread that builds the view. Each message creates a fresh
     * animator with this view as its listener.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    showAnimator = ObjectAnimator.ofFloat(lightView, "alpha", 0, 1);
                    showAnimator.setDuration(500);
                    showAnimator.addListener(MakeFriendLinkUserHeadBreathLightView.this);
                    showAnimator.start();
                }
                break;
                case 2: {
                    // The pulse dips to 0.3 opacity and back over 500 ms, twice as fast as the
                    // host light's pulse.
                    pulseAnimator = ObjectAnimator.ofFloat(lightView, "alpha", 1, 0.3f, 1);
                    pulseAnimator.setDuration(500);
                    pulseAnimator.setInterpolator(new DecelerateInterpolator());
                    pulseAnimator.addListener(MakeFriendLinkUserHeadBreathLightView.this);
                    pulseAnimator.start();
                }
                break;
                case 3: {
                    hideAnimator = ObjectAnimator.ofFloat(lightView, "alpha", 1, 0);
                    hideAnimator.setDuration(500);
                    hideAnimator.addListener(MakeFriendLinkUserHeadBreathLightView.this);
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
     * Only clears the flag. The fade-out comes from onAnimationEnd after the current step.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            keepLit = false;
        }
    };


}
