/*
 * Bottom panel offering lock, unlock and change-password actions for an audio room. Each click
 * posts a LockRoomRequestEvent on the default EventBus, leaving the handling to whoever
 * subscribes. setLiveModel chooses which buttons show from the room's lock flag. onAttached slides
 * the panel up from one panel height below and fades it in, while slideIn slides it back down and
 * fades it out, then tells the BottomViewCallback so its owner can remove it. Both animations use
 * the height measured once in initViews.
 */
package com.quavatro.cyvozo.business.audio.lock.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.audience.ui.view.BottomView2;
import com.quavatro.cyvozo.business.audio.audience.ui.view.BottomViewCallback;
import com.quavatro.cyvozo.business.audio.event.LockRoomRequestEvent;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.logger.IKLog;

import de.greenrobot.event.EventBus;

public class AudioRoomLockView extends CustomBaseViewLinear implements View.OnClickListener, BottomView2 {

    /**
     * Called only when the slide-down animation in slideIn finishes.
     */
    private BottomViewCallback callback;

    @Override
    public void slideIn() {
        IKLog.debug("AudioRoomLockView.hideViewWithAnim():" + getMeasuredHeight());

        // Built once and reused, so the distance captured here stays fixed even if the panel's
        // height changes later.
        if(hideAnimator == null) {
            hideAnimator = new AnimatorSet();
            // Moves the panel down by its own measured height; a 300 px tall panel ends 300 px
            // below its laid-out position while fading from opaque to transparent over 500 ms.
            ObjectAnimator moveIn = ObjectAnimator.ofFloat(this, "translationY", 0, viewHeight);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);

            hideAnimator.play(alpha).with(moveIn);
            hideAnimator.setDuration(500);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs only after the panel has finished moving down and is fully transparent.
                    if (callback != null) {
                        callback.onViewAction();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        hideAnimator.start();
    }

    @Override
    public void setCallBack(BottomViewCallback callBack) {
        this.callback = callBack;
    }

    @Override
    public void onAttached() {
        IKLog.debug("AudioRoomLockView.showViewWithAnim():" + getMeasuredHeight());
        // Unlike the hide animation, this one has no listener, so nothing is notified when the
        // panel has finished appearing.
        if(showAnimator == null) {
            showAnimator = new AnimatorSet();
            // The reverse of the hide path: starts one panel height below and moves back to its
            // laid-out position.
            ObjectAnimator moveIn = ObjectAnimator.ofFloat(this, "translationY", viewHeight, 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0, 1f);

            showAnimator.play(alpha).with(moveIn);
            showAnimator.setDuration(500);

        }
        showAnimator.start();
    }

    @Override
    public void setLiveModel(LiveModel model) {
        liveModel = model;
        // A null model leaves the buttons in whatever state they were last given.
        if (liveModel != null) {
            setUIWithFlag(liveModel.isLock);
        }
    }

    /**
     * Filled once in initViews from an unconstrained measure; both animations read it as their
     * travel distance.
     */
    private int viewHeight;

    private LiveModel liveModel;

    private AnimatorSet hideAnimator;

    private AnimatorSet showAnimator;

    TextView cancelView;
    TextView lockView;
    TextView unlockView;
    TextView clockView;

    View lockLine;

    public AudioRoomLockView(Context context) {
        super(context);
    }

    public AudioRoomLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRoomLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_lock;
    }

    @Override
    protected void initViews() {
        // Only the lock, unlock and change views get this view as their click listener.
        cancelView = (TextView) findViewById(R.id.room_lock_cancel);
        lockView = (TextView) findViewById(R.id.room_lock);
        lockView.setOnClickListener(this);
        unlockView = (TextView) findViewById(R.id.room_unlock);
        unlockView.setOnClickListener(this);
        lockLine = findViewById(R.id.room_lock_line);
        clockView = (TextView) findViewById(R.id.room_clock);
        clockView.setOnClickListener(this);

        // Starts in the unlocked layout until setLiveModel reports the room's real flag.
        setUIWithFlag(false);

        // Measuring with UNSPECIFIED specs gives the content's natural height before any layout
        // pass, so the animations have a distance even before the panel is laid out.
        int specWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int specHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(specWidth, specHeight);
        viewHeight = getMeasuredHeight();
        IKLog.debug("AudioRoomLockView.initView():" + viewHeight);
    }

    @Override
    public void onClick(View v) {
        // Stays UNKNOWN for any view id other than the three handled below, and the event is still
        // posted.
        LockRoomRequestEvent.Type type = LockRoomRequestEvent.Type.UNKNOWN;
        switch (v.getId()) {
            case R.id.room_lock:
                type = LockRoomRequestEvent.Type.LOCK;
                break;
            case R.id.room_unlock:
                type = LockRoomRequestEvent.Type.UNLOCK;
                break;
            case R.id.room_clock:
                type = LockRoomRequestEvent.Type.CHANGE;
                break;
        }

        EventBus.getDefault().post(new LockRoomRequestEvent(type));

    }

    /**
     * A true flag means the room is already locked: lock is hidden and unlock, the separator line
     * and change are shown; false shows only lock.
     */
    public void setUIWithFlag(boolean l) {
        if (l) { //已经房间锁上了
            lockView.setVisibility(GONE);
            unlockView.setVisibility(VISIBLE);
            lockLine.setVisibility(VISIBLE);
            clockView.setVisibility(VISIBLE);
        } else {
            lockView.setVisibility(VISIBLE);
            unlockView.setVisibility(GONE);
            lockLine.setVisibility(GONE);
            clockView.setVisibility(GONE);
        }
    }
}
