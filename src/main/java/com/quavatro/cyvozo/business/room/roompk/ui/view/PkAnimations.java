/*
 * Builds one-shot entrance animations for a PK screen. Two avatar containers slide in from
 * opposite sides, overshoot, settle, hold, and slide back out, and a text label travels from one
 * point to another while shrinking and fading. Each method creates fresh animators, starts them at
 * once and returns no handle, so the only hooks back to callers are the listeners they pass in.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

public class PkAnimations {
    /**
     * Measuring with UNSPECIFIED gives the container's natural width even before layout. With
     * width 160 the keyframes are -160, 0, 20, 0 over 600 ms, then after a 3200 ms hold it returns
     * to -160, about 4400 ms in all.
     */
    public static void startBlueAvatarAnim(View blueAvatarContainer) {
        blueAvatarContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Animates translationX. The overshoot uses integer division, so a width of 165 gives 20,
        // and the AccelerateInterpolator set below shapes the whole keyframe run as one fraction.
        PropertyValuesHolder translationY01 = PropertyValuesHolder.ofFloat("translationX", -blueAvatarContainer.getMeasuredWidth(), 0, blueAvatarContainer.getMeasuredWidth() / 8, 0);
        ObjectAnimator objectAnimator01 = ObjectAnimator.ofPropertyValuesHolder(blueAvatarContainer, translationY01);
        objectAnimator01.setDuration(600);
        objectAnimator01.setInterpolator(new AccelerateInterpolator());

        PropertyValuesHolder translationY03 = PropertyValuesHolder.ofFloat("translationX", 0, -blueAvatarContainer.getMeasuredWidth());
        ObjectAnimator objectAnimator03 = ObjectAnimator.ofPropertyValuesHolder(blueAvatarContainer, translationY03);
        objectAnimator03.setDuration(600);
        objectAnimator03.setStartDelay(3200);

        AnimatorSet mStarAnimSet;
        mStarAnimSet = new AnimatorSet();
        // playSequentially makes the 3200 ms delay count from the end of the entrance, so the exit
        // begins that long after the avatar settles.
        mStarAnimSet.playSequentially(objectAnimator01, objectAnimator03);
        mStarAnimSet.start();
    }

    public static void flyTextAlongBezier(TextView textView, PointF start, PointF end, AnimatorListenerAdapter listener) {
        textView.setVisibility(View.INVISIBLE);
        // Starting hidden and appearing 100 ms later lets the update listener move the label onto
        // its path first, so it is not seen at its previous position.
        textView.postDelayed(() -> textView.setVisibility(View.VISIBLE), 100);

        ValueAnimator mBezierAnim;
        BezierEvaluator bezierEvaluator = new BezierEvaluator();
        mBezierAnim = ValueAnimator.ofObject(bezierEvaluator, start, end);
        mBezierAnim.setDuration(1400);
        // This interpolator keeps the fraction within 0 to 1, which quadraticPoint requires; a
        // fraction outside that range would make it throw.
        mBezierAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mBezierAnim.addUpdateListener(valueAnimator -> {
            float floatFraction = valueAnimator.getAnimatedFraction();
            PointF pointF = (PointF) valueAnimator.getAnimatedValue();

            textView.setX(pointF.x);
            textView.setY(pointF.y);
            // Scale and alpha fall linearly with the animated fraction, e.g. 0.5 gives half size
            // at half opacity, and both reach 0 so the label vanishes as it lands.
            textView.setScaleX(1 - floatFraction);
            textView.setScaleY(1 - floatFraction);
            textView.setAlpha(1 - floatFraction);
        });
        // The listener sits on the value animator itself, so its end callback fires when the 1400
        // ms flight ends.
        mBezierAnim.addListener(listener);

        AnimatorSet mStarAnimSet;
        mStarAnimSet = new AnimatorSet();
        mStarAnimSet.playTogether(mBezierAnim);
        mStarAnimSet.start();
    }

    /**
     * Mirror of startBlueAvatarAnim from the right: it starts screenWidth to the right, overshoots
     * left by -width/8 (-165/8 truncates to -20), and exits back to screenWidth. The listener is
     * on the whole set, so its end arrives only after the exit, about 4400 ms after the start.
     */
    public static void startRedAvatarAnim(View redAvatarContainer, long screenWidth, AnimatorListenerAdapter listener) {
        redAvatarContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PropertyValuesHolder translationY01 = PropertyValuesHolder.ofFloat("translationX", screenWidth, 0, -redAvatarContainer.getMeasuredWidth() / 8, 0);
        ObjectAnimator objectAnimator01 = ObjectAnimator.ofPropertyValuesHolder(redAvatarContainer, translationY01);
        objectAnimator01.setDuration(600);
        objectAnimator01.setInterpolator(new AccelerateInterpolator());

        PropertyValuesHolder translationY03 = PropertyValuesHolder.ofFloat("translationX", 0, screenWidth);
        ObjectAnimator objectAnimator03 = ObjectAnimator.ofPropertyValuesHolder(redAvatarContainer, translationY03);
        objectAnimator03.setDuration(600);
        objectAnimator03.setStartDelay(3200);

        AnimatorSet mStarAnimSet;
        mStarAnimSet = new AnimatorSet();
        mStarAnimSet.playSequentially(objectAnimator01, objectAnimator03);
        mStarAnimSet.addListener(listener);
        mStarAnimSet.start();
    }

    /**
     * Raw TypeEvaluator that expects PointF start and end values; any other type fails the casts.
     * Each call allocates a new PointF.
     */
    public static class BezierEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return quadraticPoint(fraction, (PointF) startValue, (PointF) endValue);
        }

        // t取值0 ~ 1, p0开始点，p2结束点，p1是其中一个控制点,不是贝塞尔曲线真正上的点
        // 通过枚举t值，可以计算出B(t)的结果（P点集合）.
        public PointF quadraticPoint(float time, PointF startValue, PointF endValue) {
            // With the control point at the midpoint of start and end, the formula reduces to
            // (1-t)P0 + tP2, a straight line: from (0,0) to (100,200) at t=0.5 it yields (50,100).
            PointF point1 = new PointF(
                    (startValue.x + endValue.x) / 2,
                    (startValue.y + endValue.y) / 2);
            float one_time = 1 - time;
            if (time < 0 || time > 1) {
                throw new IllegalArgumentException("time must between 0 and 1");
            }
            // B(t) = (1-t)^2 * P0+2t(1-t)P1+t^2P2,0<=t<=1
            // 二次贝塞尔曲线
            PointF pointF = new PointF();
            pointF.x = one_time * one_time * startValue.x
                    + 2 * time * one_time * point1.x
                    + time * time * endValue.x;
            pointF.y = one_time * one_time * startValue.y
                    + 2 * time * one_time * point1.y
                    + time * time * endValue.y;
            return pointF;
        }
    }
}
