/*
 * A draggable FrameLayout that follows the finger and, on release, animates to a fixed inset from
 * the left or right screen edge. ACTION_DOWN records start positions and time, refreshes the
 * bounds and stops any running animation. ACTION_MOVE applies the finger's raw delta, clamped
 * vertically. ACTION_UP starts the snap and calls the onClick2 hook after a short press. maxX
 * feeds both the left/right test and the snap target, so it is refreshed on every press.
 */
package com.quavatro.cyvozo.common.widget.floatingview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;

/**
 * 自定义用户级悬浮球
 *
 */
public class FloatingMagnetView extends FrameLayout {
    /**
     * 悬浮球x坐标的最大值
     */
    protected int maxX;
    /**
     * These hold the view position and the raw finger position at ACTION_DOWN. Moves are offsets
     * from them, so the grab point stays under the finger.
     */
    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;
    private int screenHeight;
    private long pressTime;
    protected MoveAnimator animator;
    private int statusBarHeight;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    private void init() {
        animator = new MoveAnimator();
        statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
        setClickable(true);
        // getWidth() is normally 0 before the first layout, so maxX equals the full screen width
        // until a press refreshes it.
        updateBounds();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordDown(event);
                    updateBounds();
                    animator.stop();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveToTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    snapToEdge();
                    if (isClick()) {
                        onClick2();
                    }
                    break;
                default:
                    break;
            }
        }
        // Every event is consumed, including actions such as ACTION_CANCEL, which fall to default
        // and do not snap.
        return true;
    }

    protected void onClick2() {
    }

    protected boolean isClick() {
        // A click is judged only by duration, not by movement: any release within 150 ms of
        // ACTION_DOWN counts, even after a quick drag.
        return (System.currentTimeMillis() - pressTime) < 150;
    }

    /**
     * 移动到手指触摸的位置
     *
     * @param event
     */
    private void moveToTouch(MotionEvent event) {
        setX(downX + event.getRawX() - downRawX);
        float targetY = downY + event.getRawY() - downRawY;
        // Example: statusBarHeight 72, screenHeight 2000 and view height 150 clamp targetY to
        // 72..1850. The 15 px shift then gives y 57..1835.
        if (targetY < statusBarHeight) {
            targetY = statusBarHeight;
        }
        if (targetY > screenHeight - getHeight()) {
            targetY = screenHeight - getHeight();
        }
        setY(targetY - 15f);
    }

    /**
     * 记录下悬浮球的位置以及按下的时间
     *
     * @param event
     */
    private void recordDown(MotionEvent event) {
        downX = getX();
        downY = getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        pressTime = System.currentTimeMillis();
    }

    /**
     * 更新x边界的最大值和屏幕高度
     */
    protected void updateBounds() {
        maxX = DensityUtils.getScreenWidth(getContext()) - getWidth();
        screenHeight = ScreenUtils.getScreenHeight(getContext());
    }

    /**
     * Move the floating view to the nearest horizontal edge
     */
    public void snapToEdge() {
        // Example: screen width 1080 and view width 150 give maxX 930 and a midpoint of 465. A
        // view at x 400 snaps to 15, and one at x 600 snaps to 915.
        float moveDistance = isOnLeftSide() ? 15 : maxX - 15;
        animator.startMove(moveDistance, getY());
    }

    /**
     * 自动移动动画实现
     */
    protected class MoveAnimator implements Runnable {

        private float targetX;
        private float targetY;
        private long startTime;
        private Handler handler = new Handler(Looper.getMainLooper());

        void startMove(float x, float y) {
            this.targetX = x;
            this.targetY = y;
            startTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // Each frame moves by the remaining distance times the elapsed share of 400 ms, so
            // motion eases out. The frame at progress 1 lands exactly on the target.
            float progress = Math.min(1, (System.currentTimeMillis() - startTime) / 400f);
            float deltaX = (targetX - getX()) * progress;
            float deltaY = (targetY - getY()) * progress;
            moveBy(deltaX, deltaY);
            if (progress < 1) {
                handler.post(this);
            }
        }

        private void stop() {
            handler.removeCallbacks(this);
        }
    }


    /**
     * Check current floating view is on left side of screen or not
     *
     * @return true - left, false - right
     */
    protected boolean isOnLeftSide() {
        return getX() < maxX / 2;
    }

    private void moveBy(float dx, float dy) {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    protected void onDragEnd() {

    }

    public void onForegroundChanged(boolean isForeground) {

    }

}
