/*
 * Turns a text view into a send-code button that counts down after a click. setTime builds a
 * CountDownTimer for the given number of seconds. Each later performClick disables the button,
 * switches its background and starts that timer. Ticks show the remaining seconds, and the finish
 * restores the idle label and state; reset and detaching from the window cancel the timer.
 */
package com.quavatro.cyvozo.business.login.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;

public class LoginDialogCountDownTextView extends AppCompatTextView {

    private CountDownTimer countDownTimer;
    private int countdownSeconds;

    public LoginDialogCountDownTextView(Context context) {
        super(context);
        initView();
    }

    public LoginDialogCountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoginDialogCountDownTextView(Context context, @Nullable AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setText("发验证码");
        setEnabled(true);
        setBackgroundResource(R.drawable.bg_login_count_down);
    }

    public void setTime(final int timeCount) {
        this.countdownSeconds = timeCount;
        // Seconds are converted to milliseconds with one-second ticks; for example, 60 gives 60000
        // ms.
        this.countDownTimer = new CountDownTimer(timeCount * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down to whole seconds, so 59999 ms shows "59s".
                setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setClickable(true);
                setBackgroundResource(R.drawable.bg_btn_count_down);
                setText("发验证码");
            }
        };
    }

    @Override
    public boolean performClick() {
        // The countdown starts before the click listeners run. Without a prior setTime there is no
        // timer, and the click only reaches the listeners.
        startCountDown();
        return super.performClick();
    }

    private void startCountDown() {
        if (this.countDownTimer != null) {
            // Disabling the view and making it unclickable keeps further taps from starting the
            // timer again while it runs.
            setEnabled(false);
            setClickable(false);
            setBackgroundResource(R.drawable.btn_count_down_disable);
            this.countDownTimer.start();
        }
    }

    /**
     * Stops a running count down and makes the button ready to send a code again, as when the
     * count down ends; used when the code could not be sent.
     */
    public void reset() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        setEnabled(true);
        setClickable(true);
        setBackgroundResource(R.drawable.bg_btn_count_down);
        setText("发验证码");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops ticks and the finish callback from changing a view that is off screen.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

}
