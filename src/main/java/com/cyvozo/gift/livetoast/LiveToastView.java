/*
 * Shows queued text messages one after another as an animated banner: the background strip slides
 * in from the left while the text slides in from the right, then the bell icon shakes and settles.
 * addToast queues text and starts playback when nothing is showing. When the bell reset ends, this
 * view's own animator callback waits three seconds, hides the banner and pulls the next text, so
 * isShowing and toastQueue keep banners sequential.
 */
package com.cyvozo.gift.livetoast;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;

import java.util.ArrayList;

/**
 * 直播间toast view
 */
public class LiveToastView extends CustomBaseViewLinear implements Animator.AnimatorListener {

    private static final String TAG = LiveToastView.class.getSimpleName();

    private View toastContainer;// toast条 布局

    private ImageView bgImage; // 背景

    private View toastTextLayout;// 文字布局

    private ImageView ringIcon;// 铃铛

    private TextView toastText;// 文字描述

    /**
     * Built once in initAnimators and reused by every AnimatorSet that playAnimators creates.
     */
    ObjectAnimator slideBgAnimator;

    ObjectAnimator slideTextAnimator;

    ObjectAnimator ringShakeAnimator;

    ObjectAnimator ringResetAnimator;

    private AnimatorSet animatorSet;

    /**
     * Set when the background slide starts and cleared by the delayed hide; addToast checks it to
     * choose between starting now and just queueing.
     */
    private boolean isShowing = false;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Pending texts in arrival order; showNextToast takes index 0.
     */
    private ArrayList<String> toastQueue = new ArrayList<>();

    public LiveToastView(Context context) {
        super(context);
    }

    public LiveToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_live_toast;
    }

    @Override
    protected void initViews() {
        toastContainer = this.findViewById(R.id.view_livetoast);
        bgImage = (ImageView) this.findViewById(R.id.img_livetoast_bg);
        toastTextLayout = this.findViewById(R.id.layout_livetoast_txt);
        ringIcon = (ImageView) this.findViewById(R.id.img_ring_icon);
        toastText = (TextView) this.findViewById(R.id.tv_livetoast);

        initAnimators();
    }

    /**
     * Needs ringIcon and the other views bound by initViews first. Both slides stop 12dp from the
     * start, rounded to whole pixels: at density 2.0 that is (int)(24 + 0.5) = 24 px.
     */
    public void initAnimators() {
        // 铃铛宽度
        final int ringWidth = ringIcon.getLayoutParams().width;

        // 从屏幕外滑入，停在距左边12dp处
        slideBgAnimator = ObjectAnimator.ofFloat(bgImage, View.TRANSLATION_X, -ResourceUtils.getInstance()
                .getScreenWidth(), (int) (AndroidUnit.DP.toPx(12) + 0.5f));
        slideBgAnimator.setInterpolator(new LinearInterpolator());
        slideBgAnimator.setDuration(500);


        slideTextAnimator = ObjectAnimator.ofFloat(toastTextLayout, View.TRANSLATION_X, ResourceUtils
                .getInstance().getScreenWidth(), (int) (AndroidUnit.DP.toPx(12) + 0.5f));
        slideTextAnimator.setInterpolator(new LinearInterpolator());
        slideTextAnimator.setDuration(500);

        // repeatCount 3 with REVERSE gives four 120 ms legs (16 to -16, back to 16, to -16, back
        // to 16), so 480 ms ending at 16 degrees, exactly where ringResetAnimator starts.
        ringShakeAnimator = ObjectAnimator.ofFloat(ringIcon, View.ROTATION, 16, -16);
        ringIcon.setPivotX(ringWidth / 2);
        ringShakeAnimator.setRepeatMode(Animation.REVERSE);
        ringShakeAnimator.setRepeatCount(3);
        ringShakeAnimator.setDuration(120);

        ringResetAnimator = ObjectAnimator.ofFloat(ringIcon, View.ROTATION, 16, 0);
        ringIcon.setPivotX(ringWidth / 2);
        ringResetAnimator.setDuration(80);

        slideBgAnimator.addListener(this);
        ringResetAnimator.addListener(this);
    }

    public void playAnimators() {
        // A new set per toast: both slides run 500 ms together, the shake follows the background
        // slide and the 80 ms reset follows the shake, about 1060 ms in all.
        animatorSet = new AnimatorSet();
        animatorSet.play(slideBgAnimator).with(slideTextAnimator);
        animatorSet.play(ringShakeAnimator).after(slideBgAnimator);
        animatorSet.play(ringResetAnimator).after(ringShakeAnimator);

        animatorSet.start();
    }

    public void addToast(String toast) {
        if (!TextUtils.isEmpty(toast)) {
            toastQueue.add(toast);
            // While a banner shows, the text waits; the delayed hide calls showNextToast later.
            if (!isShowing) {
                showNextToast();
            }
        }
    }

    public void showNextToast() {
        // An empty queue ends the chain until addToast runs again.
        if (toastQueue == null || toastQueue.size() <= 0) {
            return;
        }

        String toast = toastQueue.remove(0);
        toastText.setText(toast);

        playAnimators();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // isShowing turns true only once the background slide starts, not when playAnimators is
        // called.
        if (toastContainer != null && animation == slideBgAnimator) {
            // 背景滑入动画开始时显示toast条
            toastContainer.setVisibility(View.VISIBLE);
            isShowing = true;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        if (toastContainer != null && animation == ringResetAnimator) {
            // 铃铛复位动画结束3秒后隐藏toast条，并显示下一条
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag before showNextToast lets a later addToast restart
                    // playback if the queue is empty now.
                    isShowing = false;
                    toastContainer.setVisibility(View.GONE);
                    showNextToast();
                }
            }, 3000);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
