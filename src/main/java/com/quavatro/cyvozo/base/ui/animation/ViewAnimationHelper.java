package com.quavatro.cyvozo.base.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

/**
 * Small view animations: fade and scale in, fade and scale out, and a repeating breath.
 */
public final class ViewAnimationHelper {

    private ViewAnimationHelper() {
    }

    /**
     * Makes the view visible, then fades and scales it in from half size over duration ms.
     */
    public static void showWithAnimation(Context context, View view, Animator.AnimatorListener listener, long duration) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1.0f),
                ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1.0f));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Fades and scales the view out to half size over duration ms; the view stays as it is at the
     * end, so the listener decides what to do with it.
     */
    public static void hideWithAnimation(Context context, View view, Animator.AnimatorListener listener, long duration) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.5f),
                ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.5f));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Scales the view up to scale and back, once per period ms, while the view is attached to its
     * window; it stops when the view is detached and starts again when it is attached again.
     */
    public static void breathe(View view, float scale, long period) {
        if (view == null) {
            return;
        }
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scale, 1.0f);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scale, 1.0f);
        x.setRepeatCount(ValueAnimator.INFINITE);
        y.setRepeatCount(ValueAnimator.INFINITE);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        set.setDuration(period);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                set.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                set.cancel();
            }
        });
        set.start();
    }
}
