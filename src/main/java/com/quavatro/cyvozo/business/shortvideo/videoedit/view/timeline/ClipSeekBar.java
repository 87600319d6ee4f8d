/*
 * Draws a trim bar with two draggable handles over a track inset by handlePadding on each side of
 * the view, and reports the selected range as fractions of the track width. onLayout builds the
 * handle, touch, selection and mask rects. Touch events then set a dragging flag on ACTION_DOWN,
 * move that handle on ACTION_MOVE through the same clamped move methods used by
 * setScreenTimeLength, and report release fractions on UP or CANCEL. onDraw renders the shared
 * rects, so every change to a handle updates all of them together before invalidating. minGapPx
 * ties pixels to screenTimeLength, and it is only recomputed when that length is positive.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;

public class ClipSeekBar extends View {

    /**
     * Both are converted from dp in init; handlePadding is the gap between each view edge and the
     * outer edge of its handle, and the track that percentages are measured on lies between the
     * two paddings.
     */
    private int handleWidth, handlePadding;
    // Pixel width that corresponds to the minimum clip length of 3000 ms
    private int minGapPx, progressLineWidth, progressColor;
    private Paint paint;

    /**
     * Each touch area reaches one handleWidth past both sides of its handle, so the grab target is
     * three handles wide, e.g. 36 px handle gives a 108 px target.
     */
    private final Rect leftTouchArea = new Rect();
    private final Rect rightTouchArea = new Rect();
    private final Rect leftHandleRect = new Rect();
    private final Rect rightHandleRect = new Rect();
    private final Rect selectedRect = new Rect();
    private final Rect bitmapRect = new Rect();
    private final Rect leftMaskRect = new Rect();
    private final Rect rightMaskRect = new Rect();

    /**
     * X of the playback line in view pixels; every layout pass resets it to the left handle's
     * right edge.
     */
    private int progressX;
    private Bitmap handleBitmap;
    /**
     * Time span of the whole track, in the same unit as the 3000 ms minimum used with minGapPx.
     */
    private long screenTimeLength;
    private int frameStrokeWidth;
    private TrimListener trimListener;
    /**
     * Set only by ACTION_DOWN inside a touch area and cleared on UP or CANCEL; at most one is set
     * because the left area is tested first.
     */
    private boolean leftDragging, rightDragging;
    private int maskColor;

    public ClipSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public ClipSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClipSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        handleWidth = DensityUtils.dpToPx(context, 12.0f);
        handlePadding = DensityUtils.dpToPx(context, 16.0f);
        progressLineWidth = DensityUtils.dpToPx(context, 3.0f);
        progressColor = Color.parseColor("#11E4D3");
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        frameStrokeWidth = DensityUtils.dpToPx(context, 1.6f);
        maskColor = Color.parseColor("#80262626");

        // bitmapRect covers the whole bitmap so drawBitmap scales it into each handle rect.
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_cut_drag);
        bitmapRect.set(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Turns the parent-relative bounds into view-local ones: right becomes the width and
        // bottom the height.
        right -= left;
        bottom -= top;
        left = 0;
        top = 0;

        // Every layout pass puts both handles back at the track ends; e.g. width 1080, padding 48,
        // handle 36 gives left handle 48..84 and right handle 996..1032.
        leftHandleRect.set(handlePadding + left, top, left + handleWidth + handlePadding, bottom);
        rightHandleRect.set(right - handleWidth - handlePadding, top, right - handlePadding, bottom);

        leftTouchArea.set(
            leftHandleRect.left - handleWidth,
            top,
            leftHandleRect.right + handleWidth,
            bottom
        );
        rightTouchArea.set(
            rightHandleRect.left - handleWidth,
            top,
            rightHandleRect.right + handleWidth,
            bottom
        );
        // The selection spans the outer edges of both handles; each mask covers the strip between
        // a view edge and the nearest handle.
        selectedRect.set(leftHandleRect.left, top, rightHandleRect.right, bottom);
        leftMaskRect.set(left, top, leftHandleRect.left, bottom);
        rightMaskRect.set(rightHandleRect.right, top, right, bottom);
        progressX = leftHandleRect.right;
        if (screenTimeLength > 0) {
            // Pixel gap matching 3000 ms; e.g. selected width 984 px and screenTimeLength 15000
            // gives 984 * 3000 / 15000 = 196 px.
            minGapPx = (int) (selectedRect.width() * 1.0f * 3000 / (screenTimeLength));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is shared and onDraw ends in FILL style, so colour, style and width are set
        // again before each shape.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(frameStrokeWidth);
        canvas.drawRect(selectedRect, paint);

        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(progressColor);
        // Still STROKE style here, so the line width is progressLineWidth.
        canvas.drawLine(progressX, 0, progressX, getHeight(), paint);

        paint.setColor(Color.WHITE);
        canvas.drawBitmap(handleBitmap, bitmapRect, leftHandleRect, paint);
        canvas.drawBitmap(handleBitmap, bitmapRect, rightHandleRect, paint);

        // Masks come last with FILL style so they dim only the strips outside the handles.
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(leftMaskRect, paint);
        canvas.drawRect(rightMaskRect, paint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates come from the pointer at the action index, in view-local pixels.
        final int index = MotionEventCompat.getActionIndex(event);
        final int x = (int) event.getX(index);
        final int y = (int) event.getY(index);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Overlapping areas resolve to the left handle because it is checked first.
                if (leftTouchArea.contains(x, y)) {
                    leftDragging = true;
                } else if (rightTouchArea.contains(x, y)) {
                    rightDragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (leftDragging) {
                    moveLeftHandle(x);
                } else if (rightDragging) {
                    moveRightHandle(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released callbacks report the clamped handle position for whichever handle
                // was being dragged.
                if (trimListener != null) {
                    if (leftDragging) {
                        trimListener.onLeftHandleReleased(this, getLeftPercent());
                    }
                    if (rightDragging) {
                        trimListener.onRightHandleReleased(this, getRightPercent());
                    }
                }
                leftDragging = false;
                rightDragging = false;
                break;
        }
        // Returning true while a handle is dragged keeps the MOVE and UP events coming; after
        // release both flags are false and the result falls back to super.
        return leftDragging || rightDragging || super.onTouchEvent(event);
    }

    public void setScreenTimeLength(long screenTimeLength) {
        this.screenTimeLength = screenTimeLength;
        if (this.screenTimeLength > 0) {
            // Same formula as onLayout, but the width is the measured width minus both paddings,
            // so it depends on the view having been measured; e.g. 1080 - 96 = 984 px.
            minGapPx = (int) ((getMeasuredWidth() - (handlePadding * 2)) * 1.0f * 3000 / (this.screenTimeLength));
        }

        // Selection shorter than 3000 ms: reset both handles to the full range
        if ((getRightPercent() - getLeftPercent()) * this.screenTimeLength < 3000) {
            // Both calls are clamped to the track ends and each fires its onLeftHandleMoved or
            // onRightHandleMoved callback.
            moveLeftHandle(0);
            moveRightHandle(getMeasuredWidth());
        }
    }

    /**
     * Maps a 0..1 fraction onto the track; e.g. 0.5 with width 1080 and padding 48 gives 48 + 984
     * * 0.5 = 540.
     */
    public void setProgress(float progress) {
        int width = getMeasuredWidth() - (handlePadding * 2);
        progressX = (int) (handlePadding + width * progress);
        // Only the upper end is clamped, to the track's right edge.
        if (progressX > getWidth() - handlePadding) {
            progressX = getWidth() - handlePadding;
        }
        invalidate();
    }


    /**
     * Uses the outer edge of each handle, so handles at the track ends report 0 and 1.
     */
    public float getLeftPercent() {
        return pixelToPercent(leftHandleRect.left);
    }

    public float getRightPercent() {
        return pixelToPercent(rightHandleRect.right);
    }

    private void moveLeftHandle(int x) {
        // First keeps the left edge at least minGapPx before the right handle's left edge, then
        // clamps to the track start; the second clamp runs last, so it wins when both apply.
        if (x > rightHandleRect.left - minGapPx) {
            x = rightHandleRect.left - minGapPx;
        }
        if (x < handlePadding) {
            x = handlePadding;
        }

        if (trimListener != null) {
            // The listener gets the clamped position before the rects change.
            trimListener.onLeftHandleMoved(this, pixelToPercent(x));
        }

        leftHandleRect.left = x;
        leftHandleRect.right = x + handleWidth;
        leftTouchArea.right = leftHandleRect.right + handleWidth;
        leftTouchArea.left = leftHandleRect.left - handleWidth;
        selectedRect.left = leftHandleRect.left;
        // The mask is rebuilt from the view's left edge to the handle with the current height.
        leftMaskRect.set(0, 0, leftHandleRect.left, getHeight());
        invalidate();
    }

    public int getAvalibleWidth() {
        // Track width between the two paddings, the same denominator pixelToPercent uses.
        return getMeasuredWidth() - 2 * handlePadding;
    }

    private void moveRightHandle(int x) {
        // Keeps the right edge at least minGapPx past the left handle's right edge, then clamps to
        // the track end, which wins when both apply.
        if (x < leftHandleRect.right + minGapPx) {
            x = leftHandleRect.right + minGapPx;
        }
        if (x > getWidth() - handlePadding) {
            x = getWidth() - handlePadding;
        }

        if (trimListener != null) {
            trimListener.onRightHandleMoved(this, pixelToPercent(x));
        }

        rightHandleRect.right = x;
        rightHandleRect.left = x - handleWidth;
        rightTouchArea.left = rightHandleRect.left - handleWidth;
        rightTouchArea.right = rightHandleRect.right + handleWidth;
        selectedRect.right = rightHandleRect.right;
        rightMaskRect.set(rightHandleRect.right, 0, getWidth(), getHeight());
        invalidate();
    }

    /**
     * Subtracts the padding and divides by the track width, clamped to 0..1; e.g. pixel 540,
     * padding 48, width 1080 gives 492 / 984 = 0.5.
     */
    private float pixelToPercent(int pixel) {
        return Math.min(
            1.0f,
            Math.max(0, pixel - handlePadding) * 1.0f / (getMeasuredWidth() - 2 * handlePadding)
        );
    }

    public void setOnTrimChangeListener(TrimListener listener) {
        this.trimListener = listener;
    }

    /**
     * Moved callbacks fire on every clamped move, including those from setScreenTimeLength;
     * released callbacks fire once per drag on UP or CANCEL.
     */
    interface TrimListener {

        void onLeftHandleMoved(ClipSeekBar bar, float percent);

        void onRightHandleMoved(ClipSeekBar bar, float percent);

        void onLeftHandleReleased(ClipSeekBar bar, float percent);

        void onRightHandleReleased(ClipSeekBar bar, float percent);
    }
}
