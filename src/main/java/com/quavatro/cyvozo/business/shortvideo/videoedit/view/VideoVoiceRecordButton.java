/*
 * Voice-over record button that handles its own touches. A press vibrates and, if idle, schedules
 * a start 100 ms later through a Handler bound to this view. Lifting the finger starts recording
 * at once if still idle, or finishes an ongoing recording, and a cancel also finishes it. As a
 * result, holding the button records until release, while a quick tap starts recording and a
 * second tap ends it. The RecordListener decides whether a start succeeds; selected and activated
 * are cleared while recording and set again when it ends.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class VideoVoiceRecordButton extends ImageView implements Handler.Callback {

    /**
     * True from a successful onRecordStart until finishRecording; it decides how each touch is
     * handled.
     */
    private boolean recording;

    public interface RecordListener {
        boolean onRecordStart();
        void onRecordEnd();
    }

    private Handler handler;
    private RecordListener recordListener;

    public VideoVoiceRecordButton(Context context) {
        super(context);
        initHandler(context, null);
    }

    public VideoVoiceRecordButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initHandler(context, attrs);
    }

    public VideoVoiceRecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler(context, attrs);
    }

    private void initHandler(Context context, AttributeSet attrs)  {
        handler = new Handler(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                vibrate();
                if (!recording) {
                    // Message 0 is the delayed start: handleMessage runs startRecording when it
                    // arrives, and finishRecording removes it.
                    handler.sendEmptyMessageDelayed(0, 100);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!recording) {
                    startRecording();
                } else {
                    finishRecording();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    finishRecording();
                }
                break;
        }
        // Returning true for every action keeps the later up and cancel events coming to this
        // view.
        return true;
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(3L);
        }
    }

    private void finishRecording() {
        // Dropping any pending delayed start means cancelRecording within the first 100 ms of a
        // press also prevents the start.
        handler.removeMessages(0);
        if (recording) {
            recording = false;
            setSelected(true);
            setActivated(true);
            if(recordListener != null) {
                recordListener.onRecordEnd();
            }
        }
    }

    private void startRecording() {
        if (!recording) {
            if (recordListener != null) {
                // With no listener, recording stays false, so both states below are set to true.
                recording = recordListener.onRecordStart();
            }
            setSelected(!recording);
            setActivated(!recording);
        }
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }


    @Override
    public boolean handleMessage(Message msg) {
        startRecording();
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    public void cancelRecording() {
        finishRecording();
    }
}
