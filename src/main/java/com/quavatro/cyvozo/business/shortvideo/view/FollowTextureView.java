/*
 * A TextureView sized to a video's aspect ratio within given maxima, which the user can drag.
 * setVideoWidthHeight supplies the sizes and bounds that onMeasure reads. Touches become a drag
 * once movement passes the system touch slop, and moveView then shifts the view by translation,
 * held inside the screen by a top margin and a side margin. The down position and start
 * translation are shared state across one touch sequence.
 */
package com.quavatro.cyvozo.business.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewConfiguration;

import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.common.widget.ScreenUtils;

public class FollowTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;
    private int widthMax;
    private int heightMax;
    /**
     * Distance in pixels a finger must travel before a press turns into a drag.
     */
    private int touchSlop;
    private boolean dragging;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, the origin for drag deltas.
     */
    private int downX;
    private int downY;
    private int sideMargin;
    private int topMargin;
    /**
     * Translation when the drag began; each move adds the total finger delta to it rather than
     * adding up small steps.
     */
    private int startTranslationX;
    private int startTranslationY;
    private int screenWidth;
    private int screenHeight;

    public FollowTextureView(Context context) {
        super(context);
        initValues(context, null);
    }

    public FollowTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initValues(context, attrs);
    }

    public FollowTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initValues(context, attrs);
    }


    private void initValues(Context context, AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        topMargin = DensityUtils.dpToPx(context, 17);
        sideMargin = DensityUtils.dpToPx(context, 10);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
    }

    /**
     * onMeasure falls back to the parent's specs until both dimensions are positive; layout is
     * only re-requested once the view has been measured, since a first measure reads the new
     * values anyway.
     */
    public void setVideoWidthHeight(int videoWidth, int videoHeight, int widthMax, int heightMax) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.widthMax = widthMax;
        this.heightMax = heightMax;
        if (getMeasuredWidth() > 0) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoHeight > 0 && videoWidth > 0) {
            if (videoWidth > videoHeight) {
                // Landscape example: a 1920×1080 video with widthMax 600 gets a height of 600 ×
                // 1080/1920 = 337 px.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (widthMax * 1f * ((float) videoHeight / videoWidth)), MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthMax, MeasureSpec.EXACTLY);
            } else {
                // Portrait or square: the height is pinned to heightMax and the width scaled, e.g.
                // 720×1280 with heightMax 800 gives a width of 450 px.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightMax, MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightMax * 1f * ((float) videoWidth / videoHeight)), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-based, so they stay stable while the view's own translation
        // changes under the finger.
        int currentX = (int) event.getRawX();
        int currentY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = currentX;
                downY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts when either axis passes the slop; the translation is captured
                // then, and because deltas are measured from the down point, the view catches up
                // with the finger's full travel.
                if (!dragging
                        && (Math.abs(currentX - downX) > touchSlop || Math.abs(currentY - downY) > touchSlop)) {
                    dragging = true;
                    startTranslationX = (int) getTranslationX();
                    startTranslationY = (int) getTranslationY();
                }
                if (dragging) {
                    moveView(currentX, currentY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Always consumes the event so later moves and the up keep coming here.
        return true;
    }

    // keeps the view inside the screen, with margins, while it follows the finger
    private void moveView(int finalX, int finalY) {
        // Example: left 0, width 300, screen width 1080 and a margin of 30 px keep translationX
        // between 30 and 750.
        int translationX = startTranslationX + (finalX - downX);
        if (getLeft() + translationX < sideMargin) {
            translationX = sideMargin - getLeft();
        } else if (getLeft() + translationX > screenWidth - sideMargin - getWidth()) {
            translationX = screenWidth - sideMargin - getWidth() - getLeft();
        }

        int translationY = startTranslationY + (finalY - downY);
        if (getTop() + translationY < topMargin) {
            translationY = topMargin - getTop();
        } else if (getTop() + translationY > screenHeight - sideMargin - getHeight()) {
            translationY = screenHeight - sideMargin - getHeight() - getTop();
        }
        setTranslationX(translationX);
        setTranslationY(translationY);
    }

}
