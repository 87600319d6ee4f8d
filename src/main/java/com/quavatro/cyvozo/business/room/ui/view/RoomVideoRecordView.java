/*
 * A recording panel for a room: it slides a record button in and out, drives a progress bar from a
 * 30 ms tick timer, and reports each step to a LiveRecordListener as an integer state. State 0
 * means ready, 5 means started, 1 means finished, 3 means aborted and 4 means hidden. Touches on
 * the start button pass through RecordStateHandler, which logs a tracking event, checks whether
 * phone binding is needed, and maps gesture codes onto the flags startRequested and finishing. An
 * external caller then starts the take with beginRecording. The take ends by auto-finish at
 * maxRecordMillis, by a release gesture, or by cancel. Touches outside the panel and the cancel
 * button (routed through an aspect) share one rule: abort if the timer is running, otherwise hide.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.animation.ViewAnimationHelper;
import com.quavatro.cyvozo.base.ui.gesture.TouchGestureDetector;
import com.quavatro.cyvozo.business.shortvideo.phonebind.PhoneBindManager;
import com.quavatro.cyvozo.business.shortvideo.phonebind.ShortVideoPhoneBindDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveScreenStart;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import rx.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class RoomVideoRecordView extends RelativeLayout implements View.OnClickListener {
    /**
     * Built once by the static initializer and passed to Factory.makeJP on every click.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    /**
     * Attached to the touch_out layer in initViews.
     */
    private View.OnTouchListener outerTouchListener = new View.OnTouchListener() {

        // ACTION_DOWN outside the panel aborts a running take, or otherwise
        // dismisses the widget. The down is consumed in both cases.
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int[] location = new int[2];
                    RoomVideoRecordView.this.startButton.getLocationOnScreen(location);
                    if (RoomVideoRecordView.this.isRecording) {
                        RoomVideoRecordView.this.abortRecording();
                    } else {
                        RoomVideoRecordView.this.hideRecordWidget();
                        RoomVideoRecordView.this.resetRecordButton();
                    }
                    return true;
                default:
                    return false;
            }
        }
    };
    /**
     * Attached to touch_in, the animated panel, so it claims a down that lands on the panel
     * itself.
     */
    private View.OnTouchListener innerTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                default:
                    return false;
            }
        }
    };
    Activity activity;
    private ImageView circleStroke;
    private String liveId;
    private LiveRecordListener recordListener;
    private Subscription recordTimer;
    private ProgressBar progressBar;
    private Subscription pendingSubscription;
    private RecordStateHandler stateHandler;
    private TextView tipText;
    private ImageView startButton;
    private RelativeLayout touchInLayout;
    private String type;
    private int uid;
    /**
     * Holds the argument of showRecordButton; only beginRecording reads it, and no view is given
     * this value.
     */
    private int visibility;
    /**
     * True from showRecordButton until hideRecordWidget starts; isVisible reports it.
     */
    private boolean visible = false;
    /**
     * Set by gesture 1 so that repeated 1s send one ready notice. Cleared by gestures 0 and 8,
     * abortRecording and showRecordButton.
     */
    private boolean startRequested = false;
    private boolean recordArmed = false;
    /**
     * Also the progress bar maximum, so progress is in milliseconds; 30% of it is the shortest
     * take kept.
     */
    private int maxRecordMillis = 10000;
    /**
     * Grows by 30 per timer tick; setProgress overwrites it, and setProgress(0) restarts the
     * count.
     */
    private volatile int elapsedMillis = 0;
    /**
     * Becomes true on the first timer tick, not in beginRecording. It is cleared by stopTimer
     * (when a live timer was cancelled) and by hideRecordWidget.
     */
    private volatile boolean isRecording = false;
    /**
     * Set by beginRecording and cleared by resetRecordButton; it decides whether gesture 0 means
     * ready or stop.
     */
    private boolean finishing = false;

    static {
        initJoinPointSignatures();
    }

    public RoomVideoRecordView(Context context) {
        super(context);
        initViews();
    }

    public RoomVideoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RoomVideoRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public interface LiveRecordListener {
        void onRecordState(int state);
    }

    public void setUid(int value) {
        this.uid = value;
    }

    public void setLiveid(String value) {
        this.liveId = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setOnLiveRecordListener(LiveRecordListener listener) {
        this.recordListener = listener;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Inflates the layout into this view and wires the listeners; every constructor runs it before
     * any other method can touch the child views.
     */
    private void initViews() {
        View rootLayout = LayoutInflater.from(getContext()).inflate(R.layout.room_video_record_layout, this);
        RelativeLayout touchOuLayout = (RelativeLayout) rootLayout.findViewById(R.id.touch_out);
        this.touchInLayout = (RelativeLayout) rootLayout.findViewById(R.id.touch_in);
        this.progressBar = (ProgressBar) rootLayout.findViewById(R.id.progress_record);
        TextView cancelBtn = (TextView) rootLayout.findViewById(R.id.record_cancle);
        this.tipText = (TextView) rootLayout.findViewById(R.id.record_tip);
        this.startButton = (ImageView) rootLayout.findViewById(R.id.record_start);
        this.circleStroke = (ImageView) rootLayout.findViewById(R.id.circle_strock);
        touchOuLayout.setOnTouchListener(this.outerTouchListener);
        this.touchInLayout.setOnTouchListener(this.innerTouchListener);
        // The handler keeps only a weak reference back to this view.
        this.stateHandler = new RecordStateHandler(this);
        this.startButton.setOnTouchListener(this.stateHandler);
        cancelBtn.setOnClickListener(this);
        this.progressBar.setMax(this.maxRecordMillis);
    }

    /**
     * The argument is stored for beginRecording. This view itself is always made VISIBLE, and
     * stale progress and pending starts are cleared before the panel animates in over 300 ms.
     */
    public void showRecordButton(int visibility) {
        setVisibility(View.VISIBLE);
        this.visible = true;
        this.visibility = visibility;
        setProgress(0);
        // Drops a start request left from the previous showing so the next gesture 1 can notify
        // ready again.
        resetPending();
        ViewAnimationHelper.showWithAnimation(getContext(), this.touchInLayout, null, 300L);
    }

    public void cancelRecord() {
        abortRecording();
    }

    /**
     * onGesture reads activityRef without a null check, so this must run before the first gesture
     * reaches the start button.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        this.stateHandler.bindActivity(this.activity);
    }

    /**
     * Keeps the take only when at least 30% of the maximum has elapsed. For example, 2700 ms is
     * below 3000, so it shows the too-short tip and aborts; 3000 ms finishes.
     */
    private void finishOrAbort() {
        if (isMinDurationReached()) {
            finishRecording();
            return;
        }
        showTip(getResources().getString(R.string.record_time_too_few));
        abortRecording();
    }

    private void resetPending() {
        this.startRequested = false;
    }

    // Woven click: the aspect decides whether handleRecordCancelClick runs.
    @Override
    public void onClick(View v) {
        // The closure carries this view, the clicked view and the join point, and the aspect's
        // aroundOnClick receives it.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        aspectOf.aroundOnClick(new RoomVideoRecordViewClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Acts only on the cancel button: it aborts a running take, otherwise hides the panel and
     * resets the button, as the outer touch listener does.
     */
    static final void handleRecordCancelClick(RoomVideoRecordView roomVideoRecordView, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.record_cancle:
                if (roomVideoRecordView.isRecording) {
                    roomVideoRecordView.abortRecording();
                    return;
                } else {
                    roomVideoRecordView.hideRecordWidget();
                    roomVideoRecordView.resetRecordButton();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Stops the timer and clears finishing through resetRecordButton, zeroes progress and reports
     * 3. The panel stays visible.
     */
    public void abortRecording() {
        resetRecordButton();
        setProgress(0);
        this.startRequested = false;
        if (this.recordListener != null) {
            this.recordListener.onRecordState(3);
        }
    }

    /**
     * Registers the method-execution signature of onClick(View) for the join points made in
     * onClick.
     */
    private static void initJoinPointSignatures() {
        Factory factory = new Factory("RoomVideoRecordView.java", RoomVideoRecordView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.RoomVideoRecordView", "android.view.View", "v", "", "void"), 387);
    }

    /**
     * Gesture detector on the start button, with a 3000 ms timeout passed to its base class. The
     * view and the activity are held only weakly.
     */
    private static class RecordStateHandler extends TouchGestureDetector {
        private WeakReference<Activity> activityRef;
        private TouchGestureDetector.TouchGestureListener touchListener = new TouchGestureDetector.TouchGestureListener() {

            @Override
            public void onGesture(int gesture) {
                if (RecordStateHandler.this.widgetRef != null) {
                    RoomVideoRecordView widget = RecordStateHandler.this.widgetRef.get();
                    if (widget != null) {
                        RecordStateHandler.this.trackStart(widget);
                        Activity activity = RecordStateHandler.this.activityRef.get();
                        if (PhoneBindManager.getInstance().needPhoneBind()) {
                            if (activity != null) {
                                new ShortVideoPhoneBindDialog(activity).show();
                            }
                        } else {
                            RecordStateHandler.this.dispatchAction(gesture, widget);
                        }
                    }
                }
            }
        };
        private WeakReference<RoomVideoRecordView> widgetRef;

        RecordStateHandler(RoomVideoRecordView roomVideoRecordView) {
            this.widgetRef = new WeakReference<>(roomVideoRecordView);
            super.setGestureListener(this.touchListener);
            super.setTimeout(3000L);
        }

        public void bindActivity(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * The numeric uid becomes a string by concatenation, e.g. 42 becomes "42".
         */
        private void trackStart(RoomVideoRecordView widget) {
            TrackLiveScreenStart trackLiveScreenStart = new TrackLiveScreenStart();
            trackLiveScreenStart.live_id = widget.liveId;
            trackLiveScreenStart.live_uid = "" + widget.uid;
            trackLiveScreenStart.role = widget.type;
            Trackers.getTracker().track(trackLiveScreenStart);
        }

        /**
         * Gesture 0 before a take clears both flags and reports ready; during a take it ends the
         * take by the same 30% rule as finishOrAbort. Gesture 1 reports ready once until the flags
         * are cleared. Gestures 3 and 6 abort only while the timer runs, 4 and 5 finish or abort,
         * 8 clears the start request, and all other codes are ignored.
         */
        private void dispatchAction(int gesture, RoomVideoRecordView widget) {
            switch (gesture) {
                case 0:
                    if (!widget.finishing) {
                        widget.startRequested = false;
                        widget.recordArmed = false;
                        widget.notifyReady();
                        return;
                    } else if (widget.isMinDurationReached()) {
                        widget.finishRecording();
                        return;
                    } else {
                        widget.showTip(widget.getResources().getString(R.string.record_time_too_few));
                        widget.abortRecording();
                        return;
                    }
                case 1:
                    if (!widget.finishing && !widget.startRequested) {
                        widget.startRequested = true;
                        widget.recordArmed = true;
                        widget.notifyReady();
                        return;
                    }
                    return;
                case 2:
                default:
                    return;
                case 3:
                    if (widget.isRecording) {
                        widget.abortRecording();
                        return;
                    }
                    return;
                case 4:
                    widget.finishOrAbort();
                    return;
                case 5:
                    widget.finishOrAbort();
                    return;
                case 6:
                    if (widget.isRecording) {
                        widget.abortRecording();
                        return;
                    }
                    return;
                case 8:
                    widget.resetPending();
                    return;
            }
        }
    }

    /**
     * Only reports state 0; starting the timer is left to beginRecording.
     */
    private void notifyReady() {
        if (this.recordListener != null) {
            this.recordListener.onRecordState(0);
        }
    }

    /**
     * Every step is inside the listener check, so with no listener the panel stays shown and the
     * timer keeps running.
     */
    private void finishRecording() {
        if (this.recordListener != null) {
            this.recordListener.onRecordState(1);
            hideRecordWidget();
            resetRecordButton();
            this.recordArmed = false;
        }
    }

    public void beginRecording() {
        // Set first so that a gesture 0 arriving from now on ends the take instead of re-arming
        // it.
        this.finishing = true;
        if (this.visibility == 0) {
        }
        if (this.uid != UserManager.getInstance().getUid()) {
        }
        if (this.recordListener != null) {
            this.recordListener.onRecordState(5);
        }
        // Pulses the ring with scale 1.2 and 800 ms, turns the button red, then starts counting.
        ViewAnimationHelper.breathe(this.circleStroke, 1.2f, 800L);
        this.startButton.setBackgroundResource(R.drawable.red_record_circle_selector);
        startTimer();
    }

    /**
     * visible and isRecording drop at once. GONE and the progress reset wait for the 300 ms
     * hide animation to end.
     */
    private void hideRecordWidget() {
        // Listeners get state 4 before the flags drop and before the animation starts.
        if (this.recordListener != null) {
            this.recordListener.onRecordState(4);
        }
        this.visible = false;
        this.isRecording = false;
        ViewAnimationHelper.hideWithAnimation(getContext(), this.touchInLayout, new Animator.AnimatorListener() {

            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                RoomVideoRecordView.this.setVisibility(View.GONE);
                RoomVideoRecordView.this.setProgress(0);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        }, 300L);
    }

    /**
     * Clears finishing and restores the default button background; stopping the timer here is what
     * ends the ticks.
     */
    private void resetRecordButton() {
        this.finishing = false;
        this.startButton.setBackgroundResource(R.drawable.default_record_circle_selector);
        stopTimer();
    }

    public boolean isRecording() {
        return this.isRecording;
    }

    /**
     * Zeroes the count and cancels any earlier timer, so two timers never add to elapsedMillis
     * together. Ticks come every 30 ms and the steps below run on the main thread.
     */
    private void startTimer() {
        setProgress(0);
        stopTimer();
        this.recordTimer = Observable.interval(30L, TimeUnit.MILLISECONDS).onBackpressureBuffer(1000L).onBackpressureDrop().observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Long>() {

            @Override
            public void call(Long aLong) {
                // The first tick, 30 ms after beginRecording, is where isRecording turns true.
                RoomVideoRecordView.this.isRecording = true;
                RoomVideoRecordView.this.elapsedMillis = RoomVideoRecordView.this.elapsedMillis + 30;
            }
        }).doOnNext(new Action1<Long>() {

            @Override
            public void call(Long aLong) {
                RoomVideoRecordView.this.setProgress(RoomVideoRecordView.this.elapsedMillis);
            }
        }).filter(new Func1<Long, Boolean>() {

            @Override
            public Boolean call(Long aLong) {
                // Passes at the first tick with elapsedMillis >= 10000. Tick 333 gives 9990, so
                // tick 334, at 10020 ms, triggers the auto-finish.
                return RoomVideoRecordView.this.elapsedMillis >= RoomVideoRecordView.this.maxRecordMillis;
            }
        }).doOnNext(new Action1<Long>() {

            @Override
            public void call(Long aLong) {
                if (RoomVideoRecordView.this.recordListener != null) {
                    // Listeners then get 1 here followed by 4 from hideRecordWidget.
                    RoomVideoRecordView.this.recordListener.onRecordState(1);
                }
                RoomVideoRecordView.this.hideRecordWidget();
            }
        }).doOnNext(new Action1<Long>() {

            @Override
            public void call(Long aLong) {
                // Unsubscribes this same chain from inside its own step, so no further ticks
                // arrive.
                RoomVideoRecordView.this.resetRecordButton();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Long>() {

            @Override
            public void onNext(Long aLong) {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * isRecording is cleared here only when a live timer was actually cancelled.
     */
    private void stopTimer() {
        if (this.recordTimer != null && !this.recordTimer.isUnsubscribed()) {
            this.recordTimer.unsubscribe();
            this.recordTimer = null;
            this.isRecording = false;
        }
    }

    /**
     * Synchronized write of the counter and the bar together; the null check covers calls before
     * initViews has set the bar.
     */
    private synchronized void setProgress(int num) {
        this.elapsedMillis = num;
        if (this.progressBar != null) {
            this.progressBar.setProgress(num);
        }
    }

    /**
     * Empty text is ignored. The tip pops in with alpha and scale from 0 to 1 over 300 ms, then
     * shakes 10 px up and down over 500 ms, then fades out over 500 ms and is set to GONE, about
     * 1300 ms in all.
     */
    private void showTip(String tip) {
        if (this.tipText != null && !TextUtils.isEmpty(tip)) {
            // Cancels a view Animation still attached to the tip before replaying the sequence.
            if (this.tipText.getAnimation() != null) {
                this.tipText.getAnimation().cancel();
            }
            this.tipText.setText(tip);
            this.tipText.setVisibility(View.VISIBLE);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f);
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.0f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.0f);
            ObjectAnimator objectAnimatorShow = ObjectAnimator.ofPropertyValuesHolder(this.tipText, pvhAlpha, pvhX, pvhY).setDuration(300L);
            objectAnimatorShow.start();
            final ObjectAnimator translationY = ObjectAnimator.ofFloat(this.tipText, View.TRANSLATION_Y, 0.0f, -10.0f, 0.0f, 10.0f, 0.0f);
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.tipText, View.ALPHA, 1.0f, 0.0f).setDuration(500L);
            translationY.setDuration(500L);
            translationY.addListener(new Animator.AnimatorListener() {

                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    objectAnimator.start();
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
            objectAnimatorShow.addListener(new Animator.AnimatorListener() {

                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    translationY.start();
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
            objectAnimator.addListener(new Animator.AnimatorListener() {

                public void onAnimationStart(Animator animator) {
                }

                public void onAnimationEnd(Animator animator) {
                    RoomVideoRecordView.this.tipText.setVisibility(View.GONE);
                }

                public void onAnimationCancel(Animator animator) {
                }

                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

    private boolean isMinDurationReached() {
        // The multiplication happens before the division, so 10000 * 3 / 10 gives exactly 3000 ms.
        return this.elapsedMillis >= (this.maxRecordMillis * 3) / 10;
    }

    /**
     * Cancels the timer, any pending subscription and the gesture handler's timeout work; the
     * panel is neither hidden nor reported.
     */
    public void release() {
        stopTimer();
        if (!(this.pendingSubscription == null || this.pendingSubscription.isUnsubscribed())) {
            this.pendingSubscription.unsubscribe();
            this.pendingSubscription = null;
        }
        if (this.stateHandler != null) {
            this.stateHandler.cancel();
        }
    }

    /**
     * The four-argument RelativeLayout constructor needs API 21.
     */
    @TargetApi(21)
    public RoomVideoRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }
}
