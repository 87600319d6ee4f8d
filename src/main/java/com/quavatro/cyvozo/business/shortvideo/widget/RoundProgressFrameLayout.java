/*
 * Turns touches on a record button into start and stop messages, handled through a Handler bound
 * to the looper of the thread that built the view. A press queues a start message after 300 ms.
 * That message is not removed on release, so a short tap also starts recording, and a later
 * release while recording queues a stop. handleMessage checks isRunning again, then starts or
 * stops the recording and notifies the ActionListener. While recording, two alpha animations on
 * the progress bar chain into each other until stopRecording clears them.
 */
package com.quavatro.cyvozo.business.shortvideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.panel.view.CircleRecordView;
import com.quavatro.panel.view.RoundProgressBar;

public class RoundProgressFrameLayout extends FrameLayout implements Handler.Callback,
        View.OnTouchListener {

    public interface ActionListener {

        void onRecordStart();

        void onRecordStop();
    }

    /**
     * Each fade step lasts 1000 ms.
     */
    private final int animDuration = 1000;
    private boolean isRunning;
    private CircleRecordView recordView;
    public RoundProgressBar progressBar;
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation zoomInAnimation;
    /**
     * These message codes must stay compile-time constants because handleMessage uses them as case
     * labels.
     */
    private final int startMessage = 0;
    private final int stopMessage = 1;
    private Handler handler;
    private ActionListener actionListener;

    public RoundProgressFrameLayout(Context context) {
        super(context);
        initView();
    }

    public RoundProgressFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundProgressFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.record_round_progress_layout, this, true);
        recordView = (CircleRecordView) root.findViewById(R.id.circle_record);
        // Runs once after the first layout to pass the record view's measured width to the
        // progress bar, then unregisters itself. progressBar is assigned below but is already set
        // when this callback fires.
        recordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recordView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                progressBar.setCenterSize(recordView.getMeasuredWidth());
            }
        });
        progressBar = (RoundProgressBar) root.findViewById(R.id.roundProgressBar);
        handler = new Handler(this);
        setOnTouchListener(this);
    }

    public void startRecording() {
        // The guard keeps a second call from restarting the bar's animations while recording.
        if (!isRunning) {
            isRunning = true;
            progressBar.setIsRunning(isRunning);
            progressBar.playBreathAnimation();
            // Each start builds fresh animations whose end callbacks start each other, cycling
            // alpha between 1 and 0.2 for as long as isRunning stays true.
            zoomInAnimation = new AlphaAnimation(0.2f, 1);
            zoomInAnimation.setDuration(animDuration);
            fadeOutAnimation = new AlphaAnimation(1, 0.2f);
            fadeOutAnimation.setDuration(animDuration);
            zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (isRunning && progressBar != null) {
                        progressBar.startAnimation(fadeOutAnimation);
                    }
                }
            });
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (isRunning && progressBar != null) {
                        progressBar.startAnimation(zoomInAnimation);
                    }
                }
            });
            progressBar.startAnimation(fadeOutAnimation);
        }
    }

    public void stopRecording() {
        if (isRunning) {
            // isRunning is cleared before clearAnimation so any end callback fired by the clear
            // does not chain the next fade.
            isRunning = false;
            progressBar.setIsRunning(isRunning);
            progressBar.clearAnimation();
            progressBar.playShrinkAnimation();
        }
    }

    public void setActionListener(ActionListener listener){
        this.actionListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {

        switch (m.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (! isRunning) {
                    // The start is delayed rather than sent directly; it fires 300 ms after the
                    // press whether or not the finger has lifted.
                    handler.sendEmptyMessageDelayed(startMessage, 300);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isRunning) {
                    handler.sendEmptyMessage(stopMessage);
                } else {
                    // A release with no recording running is reported as a click.
                    performClick();
                }
                break;
        }
        // Returning true consumes every event, so this view keeps receiving the up and cancel
        // events for the gesture.
        return true;
    }

    @Override
    public boolean callOnClick() {
        super.callOnClick();
        // Queues an immediate start and always reports the click as handled.
        handler.sendEmptyMessage(startMessage);
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch(msg.what){
            case startMessage:{
                // Checked again here because a start can arrive through the delayed message after
                // recording has already begun.
                if (! isRunning) {
                    startRecording();
                    if (actionListener != null) {
                        actionListener.onRecordStart();
                    }
                }
                break;
            }
            case stopMessage:
                if (isRunning) {
                    stopRecording();
                    if (actionListener != null) {
                        actionListener.onRecordStop();
                    }
                }
                break;
            default:
                break;
        }
        // Returning false also lets the Handler's own handleMessage run; the plain Handler created
        // in initView does nothing there.
        return false;
    }
}
