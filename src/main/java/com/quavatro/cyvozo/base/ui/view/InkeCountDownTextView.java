/*
 * Shows a verification-code button that disables itself once clicked, counts down second by
 * second, and then restores its idle text and background. A click does nothing until setTime has
 * run, because startCountDown and reset act only when a timer exists. reset rebuilds the timer
 * from the stored total, so the next click counts from the start again.
 */
package com.quavatro.cyvozo.base.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

/**
 * <h1>倒计时TextView</h1>
 */
public class InkeCountDownTextView extends TextView {

    private CountDownTimer countDownTimer;
    private int totalTime;

    public InkeCountDownTextView(Context context) {
        super(context);
        initView();
    }

    public InkeCountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InkeCountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setText("获取验证码");
        setEnabled(true);
        setBackgroundResource(R.drawable.bg_btn_count_down);
    }

    public void setTime(int timeCount) {
        this.totalTime = timeCount;
        // The timer runs for timeCount seconds and ticks once per second. The shown value is
        // integer-divided, so 59999 ms left shows as 59s.
        countDownTimer = new CountDownTimer(timeCount * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                InkeCountDownTextView.this.setEnabled(true);
                InkeCountDownTextView.this.setClickable(true);
                InkeCountDownTextView.this.setBackgroundResource(R.drawable
                        .bg_btn_count_down);
                InkeCountDownTextView.this.setText("获取验证码");
            }
        };
    }

    @Override
    public boolean performClick() {
        // The countdown starts before any listener runs, so listeners already see the disabled
        // state.
        startCountDown();
        return super.performClick();
    }

    //开始倒计时
    private void startCountDown() {
        if (countDownTimer != null) {
            InkeCountDownTextView.this.setEnabled(false);
            InkeCountDownTextView.this.setClickable(false);
            InkeCountDownTextView.this.setBackgroundResource(R.drawable
                    .btn_count_down_disable);
            countDownTimer.start();
        }
    }


    //重置 -> 可以让控件倒计时重新开始
    public void reset() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            InkeCountDownTextView.this.setText("获取验证码");
            InkeCountDownTextView.this.setEnabled(true);
            InkeCountDownTextView.this.setClickable(true);
            InkeCountDownTextView.this.setBackgroundResource(R.drawable
                    .bg_btn_count_down);
            // The cancelled timer is replaced by a fresh one with the same total, ready for the
            // next click.
            setTime(totalTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countDownTimer != null) {
            // Stops ticks from updating a view that is no longer on screen.
            countDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
