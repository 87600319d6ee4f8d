/*
 * Fits a video TextureView to the video's aspect ratio inside this frame and can round the frame's
 * corners. setRealHW stores the player area and the video size, then requests layout. onLayout
 * rebuilds the rounded clip path. If the first child is a TextureView, it checks the sizes,
 * resizes the area to the video's height/width ratio, applies that size as the child's layout
 * params, positions the child by showType and reports the result to the listener.
 * adjustSizeToRatio overwrites the stored area, so later passes start from the fitted size rather
 * than the values given to setRealHW.
 */
package com.quavatro.cyvozo.business.room.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.logger.IKLog;

public class RoomSurfaceControlLayout extends FrameLayout {
    private static final String TAG = RoomSurfaceControlLayout.class.getSimpleName();
    /**
     * Target area for the video; set by setRealHW and overwritten by adjustSizeToRatio with the
     * ratio-fitted size.
     */
    private float playerParentHeight;
    private float playerParentWidth;
    private int videoWidth;
    private int videoHeight;
    private OnLayoutCompleteListener layoutCompleteListener;
    /**
     * Selects the positioning branch in layoutWithShowType (1, 2, 3, anything else centres); 3
     * also turns off the tall-video stretch in adjustSizeToRatio.
     */
    private int showType;
    private RectF clipRect = new RectF();
    /**
     * Rebuilt on every onLayout from the measured size and roundLayoutRadius; null until the first
     * layout, which draw checks for.
     */
    private Path clipPath;
    private int roundLayoutRadius = 0;

    public RoomSurfaceControlLayout(Context context) {
        super(context);
        init();
    }

    public RoomSurfaceControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnLayoutCompleteListener(OnLayoutCompleteListener layoutCompleteListener) {
        IKLog.debug("setOnLayoutCompleteListener isNull? " + (layoutCompleteListener == null));
        this.layoutCompleteListener = layoutCompleteListener;
    }

    private String getObjectString() {
        return hashCode() + " ";
    }

    private void init() {
        // Clears the will-not-draw flag so the framework calls draw(Canvas), where the rounded
        // clip is applied.
        setWillNotDraw(false);
        IKLog.debug("init: " + getObjectString());
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The clip covers the whole measured view with the current radius; setRoundLayoutRadius
        // requests layout so that a new radius reaches this point.
        clipRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath = new Path();
        clipPath.addRoundRect(clipRect, roundLayoutRadius, roundLayoutRadius, Path.Direction.CW);


        // Only the first child is sized, and only when it is a TextureView; otherwise the pass
        // ends once the clip path is built.
        if (getChildCount() < 1) {
            return;
        }
        View child = getChildAt(0);
        if (!(child instanceof TextureView)) {
            return;
        }
        layoutTextureView((TextureView) child);

    }


    /**
     * Uses showType 0, which takes the branch that centres on both axes.
     */
    public void setRealHW(int playerWidth, int playerHeight, int vWidth, int vHeight) {
        setRealHW(0, playerWidth, playerHeight, vWidth, vHeight);
    }

    public void setRealHW(int showType, int playerParentWidth, int playerParentHeight, int videoWidth,
                          int videoHeight) {
        this.showType = showType;

        this.playerParentHeight = playerParentHeight;
        this.playerParentWidth = playerParentWidth;

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        // Layout is requested so onLayout re-fits the TextureView with the new sizes.
        requestLayout();

        IKLog.debug(getObjectString() + getPlayerParentWHDebugArgs()
                + getVideoWHDebugArgs()
        );
    }

    @NonNull
    private String getMethodTag() {
        return "initPlayer:---> ";
    }


    private void layoutTextureView(TextureView mTextureView) {
        if (isParamsIllegal(mTextureView)) {
            return;
        }

        // If the area's ratio is within 0.05 of the video's and the child already measures exactly
        // the video's pixel size, the child is left alone and the listener gets the area with zero
        // offsets.
        if (isRatioMatched(mTextureView, getVideoRatio())) {
            notifyFullLayout();
            return;
        }


        adjustSizeToRatio(getVideoRatio(), mTextureView);

        applyLayoutParams(mTextureView);

        layoutWithShowType(mTextureView);

    }

    /**
     * A zero size would make the ratios meaningless or the layout empty, so the pass stops here
     * without notifying the listener.
     */
    private boolean isParamsIllegal(TextureView mTextureView) {
        boolean isIllegal = mTextureView == null
                || this.getMeasuredWidth() == 0
                || this.getMeasuredHeight() == 0
                || this.videoHeight == 0
                || this.videoWidth == 0
                || this.playerParentHeight == 0
                || this.playerParentWidth == 0;
        IKLog.debug("isIllegal? " + isIllegal);
        return isIllegal;
    }

    private boolean isRatioMatched(TextureView mTextureView, float hwRatio) {
        return Math.abs(hwRatio - playerParentHeight / playerParentWidth) < 0.05
                && (mTextureView.getMeasuredWidth() == this.videoWidth
                && mTextureView.getMeasuredHeight() == this.videoHeight);
    }

    /**
     * Keeps the area width and sets height to width times the ratio. Example: area 1080x1920 with
     * a 720x1280 video (ratio about 1.78) gives height 1920, which is not short, so 1080x1920
     * stays. An area of 1080x2400 would give a short height, and because the ratio is above 1.6
     * and showType is not 3, height becomes 2400 and width 2400/1.78, about 1350, wider than the
     * area.
     */
    private void adjustSizeToRatio(float hwRatio, TextureView mTextureView) {

        if (hwRatio != 0) {
            float tmpHeight = playerParentWidth * hwRatio;
            float tmpWidth = playerParentWidth;

            boolean is129or169 = hwRatio > 1.6;
            if (showType != 3 && is129or169 && tmpHeight < playerParentHeight) {
                tmpHeight = this.playerParentHeight;
                tmpWidth = this.playerParentHeight / hwRatio;
            }
            this.playerParentHeight = tmpHeight;
            this.playerParentWidth = tmpWidth;
        }

    }

    private void applyLayoutParams(TextureView mTextureView) {
        // The casts truncate fractional sizes, so 1349.9 becomes 1349.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) this.playerParentWidth, (int) this.playerParentHeight);
        mTextureView.setLayoutParams(lp);

        mTextureView.setKeepScreenOn(true);
    }

    private void layoutWithShowType(TextureView mTextureView) {
        // Half of the overflow past this view's measured size; negated, it centres the child.
        // Example: an area 1350 wide in a view 1080 wide gives marginLeft 135, so the child spans
        // -135 to 1215.
        final int marginLeft = (int) ((playerParentWidth - this.getMeasuredWidth()) / 2);
        final int marginTop = (int) ((playerParentHeight - this.getMeasuredHeight()) / 2);
        // Type 3 pins the child to the top-left corner, yet still reports the centring left offset
        // to the listener.
        if (showType == 3) {
            mTextureView.layout(0, 0,
                    (int) playerParentWidth, (int) playerParentHeight);

            notifyLayoutComplete(
                    (int) playerParentWidth, (int) playerParentHeight,
                    -marginLeft, 0, videoHeight);
            return;

        }


        // Type 1 centres horizontally and aligns to the top.
        if (showType == 1) {

            mTextureView.layout(-marginLeft, 0,
                    (int) playerParentWidth - marginLeft, (int) playerParentHeight);

            notifyLayoutComplete(
                    (int) playerParentWidth, (int) playerParentHeight,
                    -marginLeft, 0, videoHeight);
            return;
        }


        // Type 2 shifts by twice the overflow, so the child's right and bottom edges line up with
        // this view's.
        if (showType == 2) {

            mTextureView.layout(-marginLeft * 2, -marginTop * 2,
                    (int) playerParentWidth - marginLeft * 2, (int) playerParentHeight - marginTop * 2);

            notifyLayoutComplete(
                    (int) playerParentWidth, (int) playerParentHeight,
                    -marginLeft * 2, -marginTop * 2, videoHeight);
            return;
        }


        // Any other type, including the default 0, centres the child on both axes.
        mTextureView.layout(-marginLeft, -marginTop,
                (int) playerParentWidth - marginLeft, (int) playerParentHeight - marginTop);

        notifyLayoutComplete(
                (int) playerParentWidth, (int) playerParentHeight,
                -marginLeft, -marginTop, videoHeight);
    }

    /**
     * Reports the stored area with no offset, for the case where the child already matches.
     */
    private void notifyFullLayout() {
        notifyLayoutComplete(
                (int) playerParentWidth, (int) playerParentHeight,
                0, 0, videoHeight);
    }

    @NonNull
    private String getRatioDebugArgs() {
        float hwRatio = getVideoRatio();
        return "hwRatio--" + hwRatio;
    }

    @NonNull
    private String getShowTypeDebugArgs() {
        return "--showType--" + showType;
    }

    private float getVideoRatio() {
        return this.videoHeight / (float) videoWidth;
    }

    @NonNull
    private String getVideoWHDebugArgs() {
        return "--mVideoWidth--" + videoWidth
                + "--mVideoHeight--" + videoHeight;
    }

    @NonNull
    private String getSelfWHDebugArgs() {
        return "--width--" + getMeasuredWidth()
                + "--height--" + getMeasuredHeight();
    }

    @NonNull
    private String getPlayerParentWHDebugArgs() {
        return "--mPlayerParentWidth--" + playerParentWidth
                + "--mPlayerParentHeight--" + playerParentHeight;
    }

    /**
     * The listener is optional; without one the result is only logged.
     */
    private void notifyLayoutComplete(int mPlayerParentWidth, int mPlayerParentHeight, int marginLeft, int marginTop, int mVideoHeight) {
        IKLog.debug("onLayoutComplete: " + marginLeft + " " + marginTop + "listener isNull?: " + (layoutCompleteListener == null));

        if (layoutCompleteListener != null) {
            layoutCompleteListener.onLayoutComplete(mPlayerParentWidth, mPlayerParentHeight, marginLeft, marginTop, mVideoHeight);
        }
    }


    @Override
    public void draw(Canvas canvas) {
        // Clips only when the radius is positive and a layout has built the path; an exception
        // from clipPath is printed and drawing goes on.
        if (roundLayoutRadius > 0 && clipPath != null) {
            try {

                canvas.clipPath(clipPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.draw(canvas);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public interface OnLayoutCompleteListener {
        void onLayoutComplete(int width, int height, int marginLeft, int marginTop, int videoHeight);
    }

    /**
     * Layout must be requested because the clip path is only rebuilt in onLayout.
     */
    public void setRoundLayoutRadius(int roundLayoutRadius) {
        this.roundLayoutRadius = roundLayoutRadius;
        requestLayout();
    }
}
