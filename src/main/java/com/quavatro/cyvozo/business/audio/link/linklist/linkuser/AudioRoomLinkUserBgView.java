/*
 * An ImageView that pulses its own image by alternating fade-in and fade-out animations, then
 * settles into an idle look. startCycle starts a daemon Timer that posts phases 1 and 2 to
 * animHandler every 800 ms, and the handler runs the fades on its own thread. setPosition or
 * detaching stops the timer and sets stopped. After that, the listeners of the running fade finish
 * in the final state: hidden for position 0, and the idle drawable for any other position.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkuser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;

import java.util.Timer;
import java.util.TimerTask;

public class AudioRoomLinkUserBgView extends ImageView {
    private Context context;
    private boolean cycling = true;
    private boolean stopped = false;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Last phase sent by the timer. It runs 1, 2, 1, 2, and startCycle does not reset it, so a
     * restart carries on from the previous value.
     */
    private int phase = 0;
    /**
     * Serves both as each fade's length and as the timer period, in milliseconds.
     */
    private final int animDuration = 800;
    private ImageView bgImage;//动画view
    /**
     * Slot index set by setPosition. With 0 the final fade-out hides the view; any other value
     * swaps in the idle drawable.
     */
    private int position;

    public AudioRoomLinkUserBgView(Context context) {
        super(context);
        this.context = context;
        bgImage = this;
    }


    public AudioRoomLinkUserBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bgImage = this;
    }

    public AudioRoomLinkUserBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        bgImage = this;
    }

    /**
     * 淡入动画
     */
    private Animation getFadeIn() {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.alpha_fade_in);
        fadeIn.setDuration(animDuration);
        fadeIn.setStartOffset(100);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only after a stop does a finished fade-in post phase 2. That runs one last
                // fade-out, whose listener then applies the idle state.
                if (stopped) {
                    Message message = new Message();
                    message.what = 2;
                    animHandler.sendMessage(message);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return fadeIn;
    }

    /**
     * 淡出动画
     */
    private Animation getFadeOut() {
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.alpha_fade_out);
        fadeOut.setDuration(animDuration);
        fadeOut.setStartOffset(100);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (stopped) {
                    if (position == 0) {
                        bgImage.setVisibility(View.INVISIBLE);
                    } else {
                        bgImage.setImageResource(R.drawable.audio_link_unuser_bg);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return fadeOut;
    }


    public void startCycle(boolean stopped) {
        bgImage.setVisibility(View.VISIBLE);
        bgImage.setImageResource(R.drawable.audio_home_zhuuser_bg);
        // Cancels any earlier timer first, so repeated calls do not leave two timers posting
        // phases.
        stopTimers();
        // The true argument makes the timer thread a daemon, so it does not keep the process
        // alive.
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // From phase 0 the first tick sends 1 (fade in) and the next sends 2 (fade out).
                // At 2 the phase wraps to 0 and is then incremented, so the third tick sends 1
                // again.
                if (cycling) {
                    if (phase == 2) {
                        phase = 0;
                    }
                    phase = phase + 1;
                    Message message = new Message();
                    message.what = phase;
                    // This task runs on the timer thread, so the view work is handed to
                    // animHandler instead of being done here.
                    animHandler.sendMessage(message);
                }

            }
        };
        timer.schedule(timerTask, 0, animDuration);
        this.stopped = stopped;
    }

    /**
     * Records the slot and stops the timer without touching the running animation. With state
     * true, that animation's end listener applies the final look for this position.
     */
    public void setPosition(boolean state, int position) {
        this.position = position;
        stopTimers();
        this.stopped = state;
    }


    private void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (this.timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimers();
        // The timer is cancelled, the view is marked stopped, the animation is cleared and all
        // queued messages are removed. Together these keep posts that were already queued from
        // animating a view that is no longer attached.
        stopped = true;
        if (bgImage != null) {
            bgImage.clearAnimation();
        }
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the view. Message 1 starts a fade-in and 2 a fade-out, and each replaces the
     * previous animation.
     */
    public Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    bgImage.clearAnimation();
                    bgImage.setAnimation(getFadeIn());
                    break;
                case 2:
                    bgImage.clearAnimation();
                    bgImage.setAnimation(getFadeOut());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
