/*
 * Animates a RecyclerView row's height between its last measured height and its current content
 * height, then fades one child view in or out. collapse and expand change the child's visibility
 * first. buildHeightAnimator then remeasures the row and returns a ValueAnimator that writes the
 * height into the layout params on every frame. When that animator ends, the params go back to
 * MATCH_PARENT and WRAP_CONTENT, and the alpha animation starts. While each animator runs, the
 * holder is marked non-recyclable so the RecyclerView does not rebind the row mid-animation.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 改变viewHolder中itemview高度的动画辅助类
 */
public class ExpandAnimationHelper {
    public static void collapse(final RecyclerView.ViewHolder holder, final View viewToHideInAnimation,
                                boolean animate) {
        if (animate) {
            // 在动画开始前，就将内容隐藏
            viewToHideInAnimation.setVisibility(View.GONE);
            // Must come after the visibility change: the remeasure inside buildHeightAnimator then
            // excludes the hidden view, giving the smaller target height.
            Animator heightAnimator = buildHeightAnimator(holder);
            // Null only when the holder or its itemView is null; the view then stays GONE with its
            // alpha untouched.
            if (heightAnimator != null) {
                heightAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fade to 0 starts only after the height change ends, so the stored
                        // alpha ends up matching the hidden state.
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewToHideInAnimation,
                                View.ALPHA, 0f);
                        alphaAnimator.addListener(new RecyclableToggleListener(holder));
                        alphaAnimator.start();
                    }
                });
                heightAnimator.start();
            }
        } else {
            // Jumps straight to the same end state the animated path reaches, with no recyclable
            // toggling.
            viewToHideInAnimation.setVisibility(View.GONE);
            viewToHideInAnimation.setAlpha(0f);
        }
    }

    public static void expand(final RecyclerView.ViewHolder holder, final View viewToShowInAnimation, boolean animate) {
        if (animate) {
            // Made visible before measuring so the target height includes this view; it keeps its
            // current alpha until the fade to 1 runs after the height change.
            viewToShowInAnimation.setVisibility(View.VISIBLE);
            Animator heightAnimator = buildHeightAnimator(holder);
            if (heightAnimator != null) {
                heightAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(viewToShowInAnimation,
                                View.ALPHA, 1f);
                        alphaAnimator.addListener(new RecyclableToggleListener(holder));
                        alphaAnimator.start();
                    }
                });
                heightAnimator.start();
            }
        } else {
            viewToShowInAnimation.setVisibility(View.VISIBLE);
            viewToShowInAnimation.setAlpha(1f);
        }
    }

    public static Animator buildHeightAnimator(RecyclerView.ViewHolder holder) {
        Animator animator = null;
        if (holder != null && holder.itemView != null) {
            // The height from the last layout pass becomes the animation's start value.
            int previousHeight = holder.itemView.getMeasuredHeight();
            // Remeasures with width bounded by the current width and height unbounded, so the
            // result is the full content height, e.g. 120 before and 360 after.
            holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(holder.itemView.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED));
            int fullyLaidOutHeight = holder.itemView.getMeasuredHeight();
            animator = ExpandAnimationHelper.HeightAnimatorFactory.createHeightAnimator(holder.itemView, previousHeight, fullyLaidOutHeight);
            // Two listeners: one keeps the holder unrecyclable while running, the other removes
            // the fixed pixel height at the end so the row resizes on its own afterwards.
            animator.addListener(new ExpandAnimationHelper.RecyclableToggleListener(holder));
            animator.addListener(new ExpandAnimationHelper.SizeRestoreListener(holder.itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return animator;
    }

    public static class SizeRestoreListener extends AnimatorListenerAdapter {
        private final int paramsWidth;
        private final int paramsHeight;
        private final View view;

        public SizeRestoreListener(View view, int paramsWidth, int paramsHeight) {
            this.view = view;
            this.paramsWidth = paramsWidth;
            this.paramsHeight = paramsHeight;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Mutates the view's existing params object and reapplies it, which requests a fresh
            // layout.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = paramsWidth;
            params.height = paramsHeight;
            view.setLayoutParams(params);
        }
    }


    public static class HeightAnimatorFactory {

        /**
         * For every height update, the animator listener receives onAnimationUpdate() callback.
         */
        public static Animator createHeightAnimator(View view, int start, int end) {
            // Interpolates whole pixel heights from start to end, e.g. 120 to 360, using the
            // animator's default duration and interpolator.
            ValueAnimator animator = ValueAnimator.ofInt(start, end);
            animator.addUpdateListener(new ExpandAnimationHelper.HeightAnimatorFactory.HeightUpdateListener(view));
            return animator;
        }

        public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
            private final View targetView;

            public HeightUpdateListener(View view) {
                this.targetView = view;
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = targetView.getLayoutParams();
                // The value is an Integer because the animator was built with ofInt; setting it on
                // each frame relayouts the row at that height.
                lp.height = (Integer) animation.getAnimatedValue();
                targetView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Brackets an animation with setIsRecyclable(false) and then (true). RecyclerView counts these
     * calls, so the height and alpha animators on the same holder each balance their own pair.
     */
    public static class RecyclableToggleListener implements Animator.AnimatorListener {
        private RecyclerView.ViewHolder holder;

        public RecyclableToggleListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            holder.setIsRecyclable(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            holder.setIsRecyclable(true);
        }

        /**
         * A cancelled animation also releases the holder, so it is not left pinned as
         * non-recyclable.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            holder.setIsRecyclable(true);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
