/*
 * Fades a text banner in and out on a caller-supplied Handler. scheduleShow posts showRunnable
 * after 500 ms; show makes the view visible and fades alpha 0 to 1 over 500 ms, and its end
 * callback posts hideRunnable 1000 ms later; hide fades 1 to 0 over 500 ms and then sets GONE.
 * From one scheduleShow the view appears at 0.5 s, is fully opaque at 1 s, starts fading at 2 s
 * and is gone at 2.5 s. The handler field is shared by these steps and by cancelScheduled.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShortVideoEditTextAccomplishView extends CustomBaseViewLinear implements View.OnClickListener {
    private static JoinPoint.StaticPart clickPoint;

    private TextView contentText;
    private RelativeLayout container;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private AccomplishListener listener;
    /**
     * Handler from the last accepted scheduleShow; all posts and removals of the two runnables use
     * it.
     */
    private Handler handler;

    static {
        initClickPoint();
    }

    public interface AccomplishListener {
    }

    public ShortVideoEditTextAccomplishView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortVideoEditTextAccomplishView(Context context) {
        super(context);
    }

    public void setListener(AccomplishListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shortvideo_edit_text_accomplish;
    }

    /**
     * contentText is only looked up in initViews, so this and scheduleShow need initViews to have
     * run first.
     */
    public void setContent(String text) {
        contentText.setText(text);
    }

    @Override
    public void initViews() {
        container = (RelativeLayout) findViewById(R.id.container);
        container.setOnClickListener(this);
        contentText = (TextView) findViewById(R.id.tv_text);
    }

    private static void initClickPoint() {
        Factory factory = new Factory("ShortVideoEditTextAccomplishView.java", ShortVideoEditTextAccomplishView.class);
        clickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.shortvideo.ui.view.ShortVideoEditTextAccomplishView", "android.view.View", "v", "", "void"), 57);
    }

    static final void onViewClickedBody(ShortVideoEditTextAccomplishView view, View v, JoinPoint joinPoint) {
        v.getId();
    }

    @Override
    public void onClick(View v) {
        VisitorChecker
                .aspectOf().aroundOnClick(new ShortVideoEditTextAccomplishViewClickClosure(new Object[]{this, v, Factory.makeJP(clickPoint, this, this, v)}).linkClosureAndJoinPoint(69648));
    }

    public void scheduleShow(Handler handler) {
        // Blank text after trimming, or a null handler, makes this a no-op that keeps any earlier
        // handler and schedule.
        if (!TextUtils.isEmpty(contentText.getText().toString().trim()) && handler != null) {
            if (this.handler != null) {
                // A hide pending on the earlier handler is dropped so it cannot fade out the new
                // showing.
                this.handler.removeCallbacks(hideRunnable);
            }
            this.handler = handler;
            this.handler.postDelayed(showRunnable, 500);
        }
    }

    public void cancelScheduled() {
        if (handler != null) {
            // Both runnables are removed from the stored handler; with no earlier scheduleShow
            // there is nothing to remove.
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(hideRunnable);
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }

    }

    private void show() {
        setVisibility(VISIBLE);
        // The animator and its listener are created on the first show and reused, so the listener
        // is added only once.
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{0, 1});
            showAnimator.setDuration(500);
            showAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (handler != null) {
                        // Removing first keeps at most one hide pending when show runs again
                        // before the earlier hide fires.
                        handler.removeCallbacks(hideRunnable);
                        handler.postDelayed(hideRunnable, 1000);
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
        showAnimator.start();
    }

    private void hide() {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[]{1, 0});
            hideAnimator.setDuration(500);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE after the fade, so the transparent view takes no layout space and
                    // receives no touches.
                    setVisibility(GONE);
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

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Rechecked at run time because setContent can clear the text during the 500 ms delay.
            if (!TextUtils.isEmpty(contentText.getText().toString().trim())) {
                show();
            }
        }
    };

}
