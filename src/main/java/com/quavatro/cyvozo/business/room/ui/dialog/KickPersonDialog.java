/*
 * Shows a dialog that the back key cannot close, driven by two one-second tickers on a main-looper
 * Handler. show starts the leave ticker, which counts the leave button down from 5, then calls the
 * listener's onLeave and dismisses. startCountdown separately shows a remaining time, and that
 * ticker dismisses the dialog once the time drops below zero. Tapping the leave button calls
 * onLeave at once. dismiss cancels every pending tick and drops the listener, so nothing calls
 * onLeave after the dialog closes.
 */
package com.quavatro.cyvozo.business.room.ui.dialog;

import org.aspectj.lang.JoinPoint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.common.audio.StringUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class KickPersonDialog extends CommonDialog {

    private long countdownTime;
    /**
     * Seconds left before the automatic leave; show does not reset it, so a later show continues
     * from the value the last count stopped at.
     */
    private long kickCountdown = 5L;
    private TextView countdownText; // 倒计时
    private TextView hintText; // 提示文字
    private TextView leaveButton; // 离开房间
    private KickListener listener;
    private SimpleDateFormat dateFormat;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each tick decrements first, then shows the value. Starting at 5, the button reads 4, 3, 2,
     * 1. On the fifth tick it reads 0, calls onLeave and dismisses.
     */
    Runnable kickTicker = new Runnable() {
        @Override
        public void run() {
            --kickCountdown;
            leaveButton.setText(String.format(getContext().getResources().getString(R.string.kick_person_leave_time), kickCountdown));
            if (kickCountdown <= 0L) {
                if (listener != null) {
                    listener.onLeave();
                }
                handler.removeCallbacks(kickTicker);
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Example: a countdown of 3 shows 2, 1 and 0 on the first three ticks and dismisses on the
     * fourth. This path never calls onLeave.
     */
    Runnable countdownTicker = new Runnable() {
        @Override
        public void run() {
            --KickPersonDialog.this.countdownTime;
            if (countdownTime < 0L) {
                // Clearing every callback also cancels the leave ticker.
                handler.removeCallbacksAndMessages(null);
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                countdownText.setText(formatTime(countdownTime));
                handler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * @param objectLiveIsGameRoom 当前房间 是否游戏横版房间
     */
    public KickPersonDialog(Activity context, boolean objectLiveIsGameRoom) {
        super(context);

        setOwnerActivity(context);
        setContentView(R.layout.dialog_kick_person);
        // The back key cannot cancel it, leaving the leave button, the two tickers or an outside
        // dismiss call to close it.
        setCancelable(false);
        initViews();
    }


    /**
     * 开始倒计时
     *
     * @param countdown 倒计时的时间
     * @param hint      提示文字
     */
    public void startCountdown(long countdown, String hint) {
        if (!StringUtils.isBlank(hint)) {
            hintText.setText(hint);
        }
        // Zero or negative values update only the hint; no time is shown or scheduled.
        if (countdown > 0L) {
            this.countdownTime = countdown;
            countdownText.setText(formatTime(countdownTime));
            handler.postDelayed(countdownTicker, 1000L);
        }
    }

    public void setListener(KickListener listener) {
        // A null listener is ignored and any earlier one is kept.
        if (listener != null) {
            this.listener = listener;
        }
    }

    private void initViews() {
        countdownText = (TextView) findViewById(R.id.tv_kick_count_down_time); // 倒计时
        hintText = (TextView) findViewById(R.id.tv_kick_hint_test); // 文字

        leaveButton = (TextView) findViewById(R.id.tv_kick_leave);
        leaveButton.setOnClickListener(this);
        // The text is filled before show, so the first second shows the full starting count.
        leaveButton.setText(String.format(getContext().getResources().getString(R.string.kick_person_leave_time), kickCountdown));

        dateFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_kick_leave:
                if (listener != null) {
                    listener.onLeave();
                }
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private String formatTime(long totalTime) {
        // Seconds are turned into milliseconds and formatted as a clock time in the zone set in
        // initViews. The absolute value stops a negative count from formatting a time before the
        // epoch.
        return dateFormat.format(Math.abs(totalTime * 1000L));
    }

    @Override
    public void show() {
        super.show();
        // The leave count starts only when the dialog is shown, not in the constructor or in
        // startCountdown.
        handler.postDelayed(kickTicker, 1000L);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing all callbacks stops both tickers; clearing the listener means a late tick or
        // click cannot call onLeave again.
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }


    /**
     * Called by the leave button and when the leave count reaches zero.
     */
    public interface KickListener {
        void onLeave();
    }

    /**
     * The leave action, under the name the room pages implement.
     */
    public interface OnKickListener extends KickListener {
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void onClickBody(KickPersonDialog target, View v, JoinPoint joinPoint) {
        target.onClick(v);
    }
}
