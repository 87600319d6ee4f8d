/*
 * Text view that counts down whole seconds, formatting each value with the link_invite_count_down
 * string, and tells a listener when the count ends. setSecondAndCountDown cancels any running
 * timer before starting a new one, so only one countdown ever drives the text. cancelCountDown
 * stops the countdown without notifying the listener.
 */
package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class LinkCountDownTextView extends TextView {

    private int seconds = 0;
    private CountDownTimer countDownTimer = null;
    private OnCountDownListener onCountDownListener;

    public LinkCountDownTextView(Context context) {
        super(context);
    }

    public LinkCountDownTextView(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkCountDownTextView(Context context,
                                 AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSecondAndCountDown(int second) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        seconds = second;
        // Values under 5 are raised to 5, e.g. 3 counts from 5 while 10 counts from 10.
        if (seconds < 5) {
            seconds = 5;
        }
        // Shows the starting value at once instead of waiting for the first tick.
        setCountDownText(seconds);
        // seconds * 1000 is int arithmetic, so values above 2147483 overflow before reaching the
        // timer.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies to millisUntilFinished before dividing, and integer division
                // truncates, e.g. 4987 ms shows 4.
                setCountDownText((int) millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // The listener is read when the timer finishes, so one set after the start is
                // still called; the last tick's text stays on screen.
                if (onCountDownListener != null) {
                    onCountDownListener.onCountDownFinish();
                }
            }
        };
        countDownTimer.start();
    }

    private void setCountDownText(int sec) {
        setText(String.format(getContext().getResources().getString(R.string.link_invite_count_down), sec));
    }

    public OnCountDownListener getOnCountDownListener() {
        return onCountDownListener;
    }

    public void setOnCountDownListener(OnCountDownListener onCountDownListener) {
        this.onCountDownListener = onCountDownListener;
    }

    /**
     * The view does not stop the timer by itself, so callers end it here; nulling it lets a later
     * start skip the cancel.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public interface OnCountDownListener {
        void onCountDownFinish();
    }
}
