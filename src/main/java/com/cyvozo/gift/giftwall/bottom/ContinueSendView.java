/*
 * Continue-send overlay. After a gift is sent, show displays a button that counts down from 100 in
 * 150 ms steps, and each tap on it resets the count and sends the chosen gift again through
 * ContinueSendListener. The countdown ends when the count runs out, when finishCountdown is
 * called, or when stopCountdown sets the stopped flag, in which case the next tick of the task
 * reports it. Each of these ends calls onCountdownFinished once.
 */
package com.cyvozo.gift.giftwall.bottom;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;

/**
 * 新版连续赠送
 */
public class ContinueSendView extends FrameLayout {

    // 用于显示赠送数字的button
    private Button sendButton;
    /**
     * Single Runnable reused for every countdown, so removeCallbacks can cancel a pending tick.
     */
    private CountdownTask countdownTask;
    /**
     * Read by each tick. Setting it to true makes the next tick report the end and stop posting.
     */
    private boolean stopped = false; // 是否停止倒计时
    /**
     * Remaining ticks. It counts from 100 down to 0, which takes about 15 seconds at 150 ms per
     * tick.
     */
    private int remainingCount = 100;

    private GiftModel chosenGift;

    public interface ContinueSendListener {
        void onCountdownFinished();

        void onSendGift(GiftModel chosenGift);
    }

    private ContinueSendListener listener;


    public ContinueSendView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.refactor_layout_giftwall_continue, this);
        sendButton = (Button) findViewById(R.id.gift_btn_continue_send);
        // A tap anywhere on the root only sets the stop flag; the pending tick then notifies the
        // listener.
        findViewById(R.id.rl_root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCountdown();
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each extra send restarts the countdown at 100 without posting another task.
                resetCount();
                if (listener != null && chosenGift != null) {
                    listener.onSendGift(chosenGift);
                }
            }
        });
        countdownTask = new CountdownTask();
    }

    public void startCountdown() {
        resetCount();
        stopped = false;
        if (countdownTask != null) {
            // Removes any pending tick first, so restarting never runs two countdown loops at
            // once.
            removeCallbacks(countdownTask);
        }
        post(countdownTask);
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stopCountdown() {
        stopped = true;
    }

    public void resetCount() {
        remainingCount = 100;
    }

    public void setContinueSendListener(ContinueSendListener continueSendListener) {
        this.listener = continueSendListener;
    }

    /**
     * Hides the overlay. Because this goes through stopCountdown, a countdown that is still
     * running reports onCountdownFinished on its next tick.
     */
    public void setChosenGift(GiftModel chosenGift, boolean valid) {
        this.chosenGift = chosenGift;

        stopCountdown();
        sendButton.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void setGift(GiftModel gift) {
        this.chosenGift = gift;
    }

    public void show(){
        sendButton.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        startCountdown();
    }

    /**
     * 赠送倒计时处理类
     */
    private class CountdownTask implements Runnable {
        @Override
        public void run() {
            // The label is updated before the stop check, so the value shown is the one from the
            // last tick.
            sendButton.setText(getContext().getString(R.string.room_live_contine_send, remainingCount));
            if (stopped) {
                if (listener != null) {
                    listener.onCountdownFinished();
                }
                removeCallbacks(countdownTask);
            } else {
                // The check uses the value before the decrement. At 0 the label shows 0, the end
                // is reported and nothing more is posted.
                if (remainingCount-- <= 0) {
                    if (listener != null) {
                        listener.onCountdownFinished();
                    }
                    stopped = true;
                    return;
                }
                postDelayed(this, 150);
            }
        }
    }

    /**
     * Returns early if already stopped, so the listener is not notified twice. Otherwise it
     * notifies, cancels the pending tick and marks the countdown stopped.
     */
    public void finishCountdown() {
        if (isStopped()) {
            return;
        }
        if (listener != null) {
            listener.onCountdownFinished();
        }
        if (countdownTask != null) {
            removeCallbacks(countdownTask);
        }
        stopped = true;
    }
}
