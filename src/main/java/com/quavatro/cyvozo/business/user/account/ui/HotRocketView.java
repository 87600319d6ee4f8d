/*
 * Drives a floating rocket button that lets a live-room viewer apply for a boost and then counts
 * down the boost time. loadHotRemain records the live model and fetches the remaining allowance; a
 * positive value loads the images, starts the auto-collapse timer and asks PriorityViewManager to
 * show the view. Tapping the expanded rocket fetches its state and opens a dialog, whose confirm
 * button calls applyHotUp2; a successful apply runs playHotUpAnimation and a one-second countdown
 * that ends in hideRocket. All timers run on one main-thread handler, and the expanded flag
 * decides whether a tap opens the dialog or expands the folded rocket.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyvozo.gift.floating.PriorityViewManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.business.user.account.model.OpenPlatformModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveRocket;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * As a PriorityView it leaves the decision to appear to PriorityViewManager:
 * refreshVisibility(this, true) after a positive allowance and refreshVisibility(this, false) once
 * hideRocket finishes.
 */
public class HotRocketView extends CustomBaseViewRelative implements View.OnClickListener, PriorityViewManager.PriorityView {
    private SimpleDraweeView allBgImage;
    private SimpleDraweeView bgImage;
    private SimpleDraweeView rocketImage;
    private TextView countDownText;
    private TextView countDownUseText;
    private ImageView hintImage;
    private RelativeLayout container;
    private SimpleDateFormat timeFormat;
    /**
     * Horizontal shift that parks the folded rocket to the left, equal to the 45 dp rocket width
     * rounded to whole pixels; at density 2.0 this is -(int)(90 + 0.5) = -90 px. It is the end of
     * the collapse slide and the start of the expand slide.
     */
    private final int rocketOffsetX = -(int) (AndroidUnit.DP.toPx(45.0f) + 0.5f);

    /**
     * Bound to the main looper so the collapse and countdown runnables touch the views on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private LiveModel liveModel;
    /**
     * Seconds left in the running boost, set from end_time minus start_time and decremented once
     * per countdown tick.
     */
    private long remainingSeconds;
    /**
     * True while the rocket is shown full size; a tap then requests the rocket state, otherwise
     * the tap expands the folded rocket.
     */
    private boolean expanded = true;

    public HotRocketView(Context context) {
        super(context);
    }

    public HotRocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads each image only when its URL is present, sized in dp to 45x45, 70x12 and 80x45, and
     * shows the rocket and its small background; a null model or null data leaves the view
     * unchanged.
     */
    public void showHotRemain(OpenPlatformModel.HotRemainJsonModel m) {
        if (m != null && m.data != null) {
            if (m.data.rocket_url != null)
                ImageLoader2.displayBannerDp(m.data.rocket_url, rocketImage, 0, 45, 45);
            if (m.data.rocket_bg_url != null)
                ImageLoader2.displayBannerDp(m.data.rocket_bg_url, bgImage, 0, 70, 12);
            if (m.data.rocket_all_bg_url != null)
                ImageLoader2.displayBannerDp(m.data.rocket_all_bg_url, allBgImage, 0, 80, 45);

            bgImage.setVisibility(View.VISIBLE);
            rocketImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the container and the rocket to transparent while lifting both by 20 dp over 300 ms,
     * after hiding the small background at once.
     */
    public void hideRocket() {
        bgImage.setVisibility(View.GONE);
        ObjectAnimator a = ObjectAnimator.ofFloat(container, ALPHA, 1.0f, 0.0f);
        a.setInterpolator(new LinearInterpolator());
        a.setDuration(300);

        ObjectAnimator a2 = ObjectAnimator.ofFloat(rocketImage, ALPHA, 1.0f, 0.0f);
        a2.setInterpolator(new LinearInterpolator());
        a2.setDuration(300);

        ObjectAnimator t1 = ObjectAnimator.ofFloat(container, TRANSLATION_Y, 0f, -(int) (AndroidUnit.DP.toPx(20.0f) + 0.5f));
        t1.setInterpolator(new LinearInterpolator());
        t1.setDuration(300);

        ObjectAnimator t2 = ObjectAnimator.ofFloat(rocketImage, TRANSLATION_Y, 0f, -(int) (AndroidUnit.DP.toPx(20.0f) + 0.5f));
        t2.setInterpolator(new LinearInterpolator());
        t2.setDuration(300);
        // The listener sits on the last-started animator of the same 300 ms length, so the manager
        // is told to hide the view only after the fade has run.
        t2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                PriorityViewManager.getInstance().refreshVisibility(HotRocketView.this, false);
            }
        });

        a.start();
        a2.start();
        t1.start();
        t2.start();
    }

    /**
     * Turns the rocket and its background 45 degrees and fades in the large background and both
     * countdown texts, all over 300 ms, then starts the countdown from the boost length. A null
     * model, or a start or end time of zero, returns before any animation.
     */
    public void playHotUpAnimation(OpenPlatformModel.HotUpJsonModel m) {
        if (m == null || m.data.start_time == 0 || m.data.end_time == 0) {
            return;
        }
        ObjectAnimator b1 = ObjectAnimator.ofFloat(rocketImage, ROTATION, 0f, 45f);
        b1.setInterpolator(new LinearInterpolator());
        b1.setDuration(300);

        ObjectAnimator b2 = ObjectAnimator.ofFloat(bgImage, ROTATION, 0f, 45f);
        b2.setInterpolator(new LinearInterpolator());
        b2.setDuration(300);

        ObjectAnimator c = ObjectAnimator.ofFloat(allBgImage, ALPHA, 0f, 1f);
        c.setInterpolator(new LinearInterpolator());
        c.setDuration(300);

        ObjectAnimator d = ObjectAnimator.ofFloat(countDownText, ALPHA, 0f, 1f);
        d.setInterpolator(new LinearInterpolator());
        d.setDuration(300);

        ObjectAnimator e = ObjectAnimator.ofFloat(countDownUseText, ALPHA, 0f, 1f);
        e.setInterpolator(new LinearInterpolator());
        e.setDuration(300);

        b1.start();
        b2.start();
        c.start();
        d.start();
        e.start();

        // Length of the boost in seconds; for example start_time 880 and end_time 1000 give 120,
        // shown as 02:00.
        remainingSeconds = m.data.end_time - m.data.start_time;

        // An end before the start means nothing is left to count, so the rocket is hidden instead.
        if (remainingSeconds < 0) {
            hideRocket();
        } else {
            countDownText.setText(formatTime(remainingSeconds));
            // The first tick runs a second after the initial value is shown; each tick then posts
            // the next one.
            handler.postDelayed(countDownRunnable, 1000);
        }
    }

    /**
     * Reverses collapseRocket: over 400 ms the rocket slides back from rocketOffsetX to 0 and
     * turns from 90 to 0 degrees, which are the exact values collapseRocket ends on.
     */
    public void expandRocket() {
        expanded = true;

        ObjectAnimator az = ObjectAnimator.ofFloat(rocketImage, TRANSLATION_X, (float) rocketOffsetX, 0);
        az.setInterpolator(new LinearInterpolator());
        az.setDuration(400);

        ObjectAnimator bz = ObjectAnimator.ofFloat(rocketImage, ROTATION, 90f, 0.0f);
        bz.setInterpolator(new LinearInterpolator());
        bz.setDuration(400);

        ObjectAnimator a = ObjectAnimator.ofFloat(bgImage, SCALE_X, 0.5f, 1.0f);
        a.setInterpolator(new LinearInterpolator());
        // The 420 ms delay lets the 400 ms slide and turn finish before the small background
        // widens from half to full width over 100 ms.
        a.setStartDelay(360 + 60);
        a.setDuration(100);

        az.start();
        bz.start();
        a.start();

        // The background reappears only when the widening starts, and the auto-collapse timer
        // restarts when it ends, so the expanded rocket folds again five seconds later unless a
        // tap cancels it.
        a.addListener(new ObjectAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                bgImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scheduleAutoHide();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Hides the small background at once, then turns the rocket to -90 degrees in 300 ms while it
     * slides left by rocketOffsetX in 400 ms.
     */
    public void collapseRocket() {
        expanded = false;
        bgImage.setVisibility(View.GONE);
        ObjectAnimator a = ObjectAnimator.ofFloat(rocketImage, ROTATION, 0.0f, -90f);
        a.setInterpolator(new LinearInterpolator());
        a.setDuration(300);

        ObjectAnimator az = ObjectAnimator.ofFloat(rocketImage, TRANSLATION_X, 0, (float) rocketOffsetX);
        az.setInterpolator(new LinearInterpolator());
        az.setDuration(400);

        // After the 450 ms delay, once the slide is done, a quick 100 ms turn from -90 to 90
        // degrees leaves the rocket at the rotation expandRocket starts from.
        ObjectAnimator b = ObjectAnimator.ofFloat(rocketImage, ROTATION, -90f, 90f);
        b.setInterpolator(new LinearInterpolator());
        b.setStartDelay(350 + 100);
        b.setDuration(100);

        a.start();
        az.start();
        b.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lv_hotup;
    }

    @Override
    protected void initViews() {
        container = (RelativeLayout) findViewById(R.id.hot_rocket_container);
        allBgImage = (SimpleDraweeView) findViewById(R.id.hot_rocket_all_bg);
        bgImage = (SimpleDraweeView) findViewById(R.id.hot_rocket_bg);
        rocketImage = (SimpleDraweeView) findViewById(R.id.hot_rocket_icon);
        rocketImage.setOnClickListener(HotRocketView.this);

        countDownText = (TextView) findViewById(R.id.tv_hot_rocket_count_down);
        countDownUseText = (TextView) findViewById(R.id.tv_hot_rocket_count_down_use);

        hintImage = (ImageView) findViewById(R.id.img_hot_rocket_hint);
        // Seconds are scaled to milliseconds and formatted as a time, so mm:ss reads as minutes
        // and seconds; a zone offset of whole hours leaves both fields unchanged.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("ETC/GMT-8"));

        hintImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hintImage.setVisibility(GONE);
            }
        });

        // The hint is shown only while the first_hotup_tip preference is still true, its default;
        // the flag is written false and committed straight away, so later inits keep the hint
        // hidden even if it is never tapped.
        if (shouldShowHint()) {
            markHintShown();
            setHintImageVisibility(true);
        } else {
            setHintImageVisibility(false);
        }
    }

    /**
     * Folds the rocket; posted only through scheduleAutoHide and removed when the expanded rocket
     * is tapped.
     */
    Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            collapseRocket();
        }
    };

    /**
     * One countdown tick: with remainingSeconds at 1 it shows 00:00 and posts again; the next tick
     * drops the value to -1 and hides the rocket instead of rescheduling.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds < 0) {
                hideRocket();
            } else {
                countDownText.setText(formatTime(remainingSeconds));
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Multiplies by 1000 to get milliseconds and formats the absolute value; 125 becomes 125000
     * ms, shown as 02:05. Because mm is minutes within an hour, 3700 seconds shows as 01:40.
     */
    public String formatTime(long totalTime) {
        totalTime *= 1000;
        return timeFormat.format(Math.abs(totalTime));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hot_rocket_icon:
                if (expanded) {
                    getHotRocketState();
                    // Cancelling the pending collapse keeps the rocket expanded while the state
                    // request and its dialog are open; every outcome except a successful apply
                    // posts it again.
                    handler.removeCallbacks(collapseRunnable);
                } else {
                    // expand rocket image
                    expandRocket();
                }
                break;
            default:
        }
    }

    private void setHintImageVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        hintImage.setVisibility(visibility);
    }

    private boolean shouldShowHint() {
        return PreferenceManager.getInstance().getBoolean("first_hotup_tip", true);
    }

    private void markHintShown() {
        PreferenceManager.getInstance().putBoolean("first_hotup_tip", false);
        PreferenceManager.getInstance().commit();
    }

    /**
     * Asks the server for the rocket's current state and turns the result into a dialog or a
     * restarted collapse timer.
     */
    private void getHotRocketState() {
        OpenPlatformModel.getInstance()
                .getHotRocketState(new HttpCallback() {
                    @Override
                    public void onSuccess(final BaseHttpResponse rep) {
                        handleStateResponse((ObjectResponse<OpenPlatformModel.HotRocketStateJsonModel>) rep);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        scheduleAutoHide();
                    }

                    public void handleStateResponse(ObjectResponse<OpenPlatformModel.HotRocketStateJsonModel> rsp) {
                        if (rsp == null || rsp.getResult() == null) {
                            scheduleAutoHide();
                            return;
                        }

                        OpenPlatformModel.HotRocketStateJsonModel m = rsp.getResult();

                        if (m.data == null) {
                            scheduleAutoHide();
                            return;
                        }

                        // States 1 and 2 offer a confirm dialog that can apply the boost, 3 and 4
                        // only show a notice, and 0 or any other value just restarts the collapse
                        // timer.
                        switch (m.data.state) {
                            case 1:
                            case 2: {
                                // State 1 labels the confirm button with
                                // hot_uo_rocket_dialog_confirm, state 2 with
                                // hot_uo_rocket_dialog_confirm_sure.
                                String typeString = m.data.state == 1 ? getContext().getString(R.string.hot_uo_rocket_dialog_confirm) : getContext().getString(R.string.hot_uo_rocket_dialog_confirm_sure);

                                // Tracked only when the live room and its creator are known; the
                                // type is the state prefixed with rocket_, for example rocket_2.
                                if (liveModel != null && liveModel.creator != null) {
                                    TrackLiveRocket trackLiveRocket = new TrackLiveRocket();
                                    trackLiveRocket.live_id = liveModel.id;
                                    trackLiveRocket.live_uid = Integer.toString(liveModel.creator.id);
                                    trackLiveRocket.type = "rocket_" + Integer.toString(m.data.state);
                                    Trackers.getTracker().trackEvent(trackLiveRocket);
                                }

                                final InkeDialogTwoButton dialogOne = new InkeDialogTwoButton(getContext());
                                dialogOne.hideTitle();
                                dialogOne.setContent(m.data.title);
                                dialogOne.setLeftBtnText(getContext().getString(R.string.hot_uo_rocket_dialog_no_confirm));
                                dialogOne.setRightBtnText(typeString);
                                // Not cancelable, so the dialog closes only through a button, and
                                // each button leads on to a collapse timer or an apply request.
                                dialogOne.setCancelable(false);
                                dialogOne.setRightBtnTextColor(getContext().getResources().getColor(R.color.inke_color_1));
                                dialogOne.setOnBtnClickListener(new InkeDialogTwoButton.ButtonListener() {

                                    @Override
                                    public void onLeftBtnClicked(InkeDialogTwoButton dialog) {
                                        dialogOne.dismiss();

                                        scheduleAutoHide();
                                    }

                                    @Override
                                    public void onRightBtnClicked(InkeDialogTwoButton dialog) {
                                        dialogOne.dismiss();
                                        applyHotUp2();
                                    }
                                });
                                dialogOne.show();
                                break;
                            }
                            case 3:
                            case 4: {
                                final InkeDialogOneButton tipDialog = InkeDialogOneButton.newInstance(getContext());

                                if (liveModel != null && liveModel.creator != null) {
                                    TrackLiveRocket trackLiveRocket = new TrackLiveRocket();
                                    trackLiveRocket.live_id = liveModel.id;
                                    trackLiveRocket.live_uid = Integer.toString(liveModel.creator.id);
                                    trackLiveRocket.type = "rocket_" + Integer.toString(m.data.state);
                                    Trackers.getTracker().trackEvent(trackLiveRocket);
                                }

                                tipDialog.setContent(m.data.title);
                                // This notice also closes only through its button, which restarts
                                // the collapse timer.
                                tipDialog.setCancelable(false);
                                tipDialog.setCanceledOnTouchOutside(false);
                                tipDialog.hideTitle();
                                tipDialog.setRightBtnTextColor(getContext().getResources().getColor(R.color.inke_color_1));
                                tipDialog.setBtnText(getContext().getString(R.string.hot_uo_rocket_dialog_right));
                                tipDialog.setOnConfirmListener(new InkeDialogOneButton.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                        tipDialog.dismiss();
                                        scheduleAutoHide();
                                    }
                                });
                                tipDialog.show();
                                break;
                            }
                            case 0:
                            default:
                                scheduleAutoHide();
                                break;
                        }

                    }
                }).subscribe();
    }

    /**
     * Sends the apply request; only a result of success with data present plays the boost
     * animation and countdown. Every failure restarts the collapse timer, with a toast for a
     * failed call or a non-success result.
     */
    private void applyHotUp2() {
        OpenPlatformModel.getInstance()
                .applyHotUp(new HttpCallback() {
                    @Override
                    public void onSuccess(final BaseHttpResponse rep) {
                        handleApplyResponse((ObjectResponse<OpenPlatformModel.HotUpJsonModel>) rep);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        scheduleAutoHide();
                        ToastUtils.show(getContext().getString(R.string.hot_uo_rocket_apply_fail));
                    }

                    public void handleApplyResponse(ObjectResponse<OpenPlatformModel.HotUpJsonModel> rsp) {
                        if (rsp == null || rsp.getResult() == null) {
                            scheduleAutoHide();
                            return;
                        }

                        OpenPlatformModel.HotUpJsonModel m = rsp.getResult();
                        if (m.data != null && "success".equals(m.data.result)) {
                            playHotUpAnimation(m);
                        } else {
                            scheduleAutoHide();
                            ToastUtils.show(getContext().getString(R.string.hot_uo_rocket_apply_fail));
                        }
                    }
                }).subscribe();
    }

    /**
     * Stores the live model for later tracking events and requests the remaining allowance; a
     * failed request leaves the view as it was.
     */
    public void loadHotRemain(LiveModel model) {
        liveModel = model;
        OpenPlatformModel.getInstance()
                .getHotRemain(new HttpCallback() {
                    @Override
                    public void onSuccess(final BaseHttpResponse rep) {
                        handleRemainResponse((ObjectResponse<OpenPlatformModel.HotRemainJsonModel>) rep);
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }

                    public void handleRemainResponse(ObjectResponse<OpenPlatformModel.HotRemainJsonModel> rsp) {
                        if (rsp == null || rsp.getResult() == null) {
                            return;
                        }

                        OpenPlatformModel.HotRemainJsonModel m = rsp.getResult();
                        // A remain of zero or less, or missing data, hides the view directly
                        // through onHide instead of going through the manager.
                        if (m.data != null && m.data.remain > 0) {
                            showHotRemain(m);
                            // Starts the five-second timer so the newly shown rocket folds on its
                            // own.
                            scheduleAutoHide();
                            PriorityViewManager.getInstance().refreshVisibility(HotRocketView.this, true);
                        } else {
                            onHide();
                        }
                    }
                }).subscribe();
    }

    @Override public void onShow() {
        setVisibility(VISIBLE);
    }

    @Override public void onHide() {
        setVisibility(GONE);
    }

    /**
     * Removing before posting keeps at most one collapse pending, so each call restarts a full
     * 5000 ms wait.
     */
    private void scheduleAutoHide() {
        handler.removeCallbacks(collapseRunnable);
        handler.postDelayed(collapseRunnable, 5000);
    }
}
