/*
 * Press-and-hold button that records a voice message. A touch down vibrates and checks the
 * first-run and permission gates. It then starts an AudioRecorder and a countdown timer, and shows
 * a guide layer after 200 ms. Sliding the finger up past CANCEL_DISTANCE marks the take as
 * cancelling. While a recording runs, release, a cancelled gesture or the timer running out lead
 * to finishRecord, which deletes cancelled or sub-second takes and passes longer ones to the
 * VoiceListener with their length in seconds. isRecording and isCanceling are shared by the touch
 * handlers and the timer.
 */
package com.quavatro.cyvozo.business.imchat.ui.view.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.imchat.util.ChatUtils;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.common.audio.AudioRecorder;
import com.quavatro.cyvozo.common.audio.TouchToHearPlayer;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessTool;

public class MessageVoiceButton extends AppCompatImageButton {

    /**
     * Upward travel in pixels beyond which the take is marked cancelling; 60 dp is 180 px at 3×
     * density.
     */
    private static final int CANCEL_DISTANCE = DensityUtils.dipToPx(AppContexts.getAppContext(), 60);

    private boolean isRecording;
    private boolean isCanceling;
    private long maxRecordDuration;
    private RecordCountDownTimer countDownTimer;
    private VoiceListener voiceListener;
    private VoiceGuideLayer guideLayer;
    private int remainingSeconds;

    private int startY;
    private AudioRecorder audioRecorder;

    private Vibrator vibrator;

    private boolean permissionRequested;


    public MessageVoiceButton(Context context) {
        super(context);
        init(context, null);
    }

    public MessageVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MessageVoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        guideLayer = new VoiceGuideLayer(context);
        // Converts ChatRemindManager's limit from seconds to milliseconds, so a limit of 60 gives
        // 60000.
        maxRecordDuration = ChatRemindManager.getInstance().getSoundUplimit() * 1000L;
        guideLayer.setMaxVoiceLength(maxRecordDuration);

    }

    public void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Returning true for every action keeps the whole gesture on this view, so MOVE, UP and
        // CANCEL arrive after DOWN.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                startRecord(event);
                break;
            case MotionEvent.ACTION_UP:
                stopRecord();
                setPressed(false);
                break;
            case MotionEvent.ACTION_MOVE:
                moveRecord(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Marked as canceling before stopRecord, so a cancelled gesture stops the recorder
                // and deletes its file without sending the recording.
                isCanceling = true;
                stopRecord();
                isCanceling = false;
                setPressed(false);
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    /**
     * On the first recording only prepares the recorder and returns true.
     */
    private boolean tryStartRecorder() {

            // record_audio defaults to true and is set false here or when a permission request is
            // made, so this branch runs at most once. On that first press the recorder is only
            // prepared, and the caller returns without recording.
            Boolean firstRecord = LocalStorage.getInstance().getBoolean(
                    "record_audio", true);
            if (firstRecord) {
                audioRecorder = new AudioRecorder();
                audioRecorder.prepare();

                LocalStorage.getInstance().putBoolean("record_audio", false);
                LocalStorage.getInstance().commit();

                return true;
            }

        return false;
    }

    private void startRecord(MotionEvent event) {
        if (vibrator == null) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }

        if (vibrator != null) {
            // API 21+ takes a duration with audio attributes. Older releases use a pattern: wait
            // 100 ms, vibrate 100 ms, with -1 meaning no repeat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                vibrator.vibrate(100, new AudioAttributes.Builder().build());
            } else {
                vibrator.vibrate(new long[]{100, 100}, -1);
            }
        }

        startY = (int) event.getY();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            boolean requesting = tryStartRecorder();
            if (requesting) {
                return;
            }
        } else {
            // On API 23+ without the record permission, the request is shown with request code 101
            // and the press ends here. record_audio is cleared so that a later press skips the
            // prepare-only step.
            if (!InkePermission.hasPermission(NetworkState.recordPermission)) {
                if (!permissionRequested) {
                    String[] strs = NetworkState.getDeniedPermissions(getContext(), NetworkState.recordPermission);
                    if (!ChatUtils.isAllGranted(strs)) {
                        InkePermission.requestPermissions(getContext(), AppContexts.getString(R.string.apply_for_permission), 101, strs);
                        LocalStorage.getInstance().putBoolean("record_audio", false);
                        LocalStorage.getInstance().commit();
                        return;
                    }
                }
            }
        }

        // On API 23+ the first-run gate runs only after the permission check has passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = tryStartRecorder();
            if (b) {
                return;
            }
        }

        TouchToHearPlayer.getInstance().stopPlaying();

        isRecording = true;

        // The timer is made once with a 500 ms tick and restarted on each press, so the cap read
        // in init applies to every take.
        if (null == countDownTimer) {
            countDownTimer = new RecordCountDownTimer(maxRecordDuration, 500);
        }
        countDownTimer.start();

        // Stops any earlier recorder, such as the one tryStartRecorder prepared, before a fresh
        // one starts.
        if (null != audioRecorder) {
            audioRecorder.stop();
            audioRecorder = null;
        }
        // voiceListener must be set before the first press, because it is called without a null
        // check here and in finishRecord.
        voiceListener.onRecordStart();
        audioRecorder = new AudioRecorder();
        audioRecorder.start();

        // The guide layer appears only if the finger is still down after 200 ms, so a quick tap
        // shows nothing. It is attached full width and bottom-aligned to the great-grandparent,
        // which must be a ViewGroup.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM;
                    guideLayer.attachTo((ViewGroup) getParent().getParent().getParent(), lp);
                    guideLayer.updateProgress(0);
                }
            }
        }, 200);
    }

    private void moveRecord(MotionEvent event) {
        // Positive when the finger moved up. From y 500 to 300 is 200 px, past 180 px at 3×
        // density, so the take is cancelling; moving back down clears it.
        if (startY - event.getY() > CANCEL_DISTANCE) {
            isCanceling = true;
        } else {
            isCanceling = false;
        }
        guideLayer.setIsCanceling(isCanceling);
    }

    private void stopRecord() {
        // The guide is dismissed even when no recording started, for example after an early return
        // from startRecord.
        guideLayer.dismiss();
        if (isRecording) {
            finishRecord();
        }
    }

    private void finishRecord() {
        guideLayer.dismiss();

        isRecording = false;
        if (!isCanceling && audioRecorder != null) {
            audioRecorder.stop();

            // Takes under 1000 ms are discarded and reported as a plain click. Longer ones are
            // rounded up to whole seconds, so 2300 ms is sent as 3.
            if (audioRecorder.getDuration() < 1000) {
                audioRecorder.deleteRecordFile();
                ToastUtil.show(getContext().getString(R.string.chat_audio_record_short));
                voiceListener.onVoiceButtonClick(this);
            } else {
                TrackMessTool trackTool = new TrackMessTool();
                trackTool.tool = "5";
                Trackers.sendTrackData(trackTool);
                voiceListener.onRecordFinish(audioRecorder.getFilePath(), (int) Math.ceil(audioRecorder.getDuration() / 1000.0));
            }


        } else {   //cancel
            if (audioRecorder != null) {
                audioRecorder.stop();
                audioRecorder.deleteRecordFile();
            }
        }
        // countDownTimer is non-null here, because isRecording is only set after the timer exists.
        countDownTimer.cancel();
        isCanceling = false;
    }

    class RecordCountDownTimer extends CountDownTimer {

        RecordCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, truncated: 45600 ms gives 45, so with a 60000 ms cap the
            // progress is 60 − 45 = 15.
            remainingSeconds = (int) (millisUntilFinished / 1000.0f);
            // If the recording has already ended, the timer stops itself; onFinish then does
            // nothing because isRecording is false.
            if (!isRecording) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
            if (guideLayer != null) {
                guideLayer.updateProgress(Math.max(0, (int) (maxRecordDuration / 1000 - remainingSeconds)));
            }
        }

        @Override
        public void onFinish() {
            // Reaching the cap sends the take even if the finger is in the cancel zone, because
            // isCanceling is cleared first.
            if (isRecording) {
                isCanceling = false;
                finishRecord();
            }
        }
    }

}
