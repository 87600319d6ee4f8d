/*
 * Draws a red round-ended badge, either a plain dot or a number, over a corner of another view.
 * bindTarget puts the dot in a FrameLayout on top of the target. Setters change the look and
 * invalidate; show makes the view visible, and onDraw paints the badge through drawBadge, which
 * also records the badge's rectangle. hide(true) copies that rectangle into a bitmap for
 * RedDotExplodeAnimator, whose drawing onDraw prefers while it runs; finishHide finally makes the
 * view GONE.
 */
package com.quavatro.cyvozo.mechanism.red.dot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A red dot (or a number badge) drawn over the corner of a target view. bindTarget puts the
 * target and the dot in one frame in the target's place; hide(true) bursts the dot.
 */
public class RedDotView extends View implements RedDotCallback {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private View target;
    private int badgeNumber = -1;
    private boolean exactMode;
    /**
     * The default corner is top-right, or top-left in right-to-left layouts, because END is
     * resolved against the layout direction at draw time.
     */
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private float padding;
    /**
     * Set by show and cleared by hide; onDraw paints the badge only while it is true.
     */
    private boolean shown;
    private RedDotExplodeAnimator animator;

    public RedDotView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(10));
        padding = dp(3.5f);
        // Starts GONE, so nothing shows until show is called.
        setVisibility(GONE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public RedDotView bindTarget(View target) {
        this.target = target;
        // A target without a ViewGroup parent is only remembered, and the dot is never put on
        // screen.
        ViewParent parent = target.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            group.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            // The target goes in first, so the dot added after it is drawn on top. The frame takes
            // the target's index and layout params, so the surrounding layout is unchanged.
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            group.addView(frame, index, params);
        }
        return this;
    }

    /**
     * -1 draws a plain dot, 0 hides the number, above 0 draws it ("99+" past 99 unless exact).
     */
    public RedDotView setBadgeNumber(int number) {
        this.badgeNumber = number;
        invalidate();
        return this;
    }

    public RedDotView setExactMode(boolean exact) {
        this.exactMode = exact;
        invalidate();
        return this;
    }

    public RedDotView setGravityOffset(float x, float y, boolean isDp) {
        this.offsetX = isDp ? dp(x) : x;
        this.offsetY = isDp ? dp(y) : y;
        invalidate();
        return this;
    }

    public RedDotView setBadgeGravity(int gravity) {
        this.badgeGravity = gravity;
        invalidate();
        return this;
    }

    public RedDotView setBadgePadding(float value, boolean isDp) {
        this.padding = isDp ? dp(value) : value;
        invalidate();
        return this;
    }

    public RedDotView setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public void show() {
        shown = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void hide(boolean animate) {
        // The burst needs a badge that has been drawn at least once, because badgeRect is filled
        // only by drawBadge, and a zero-sized view leaves nothing to copy; otherwise the hide is
        // immediate.
        if (animate && shown && getWidth() > 0 && getHeight() > 0 && badgeRect.width() > 0) {
            Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(badgeRect.width()), (int) Math.ceil(badgeRect.height()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Shifting by the badge's corner puts the badge at the bitmap's origin, so only its
            // own pixels are copied.
            canvas.translate(-badgeRect.left, -badgeRect.top);
            drawBadge(canvas);
            // Cleared before the animator starts, so once the animation stops, onDraw no longer
            // paints the badge.
            shown = false;
            animator = new RedDotExplodeAnimator(bitmap, new PointF(badgeRect.centerX(), badgeRect.centerY()), this);
            animator.start();
            return;
        }
        finishHide();
    }

    public void onExplodeAnimationEnd() {
        finishHide();
    }

    public void onDismissAnimationEnd() {
        finishHide();
    }

    private void finishHide() {
        shown = false;
        animator = null;
        setVisibility(GONE);
    }

    private String badgeText() {
        // Both -1 and 0 give no text. Example: 150 gives "99+", or "150" in exact mode.
        if (badgeNumber <= 0) {
            return null;
        }
        return (!exactMode && badgeNumber > 99) ? "99+" : String.valueOf(badgeNumber);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null && animator.isRunning()) {
            animator.draw(canvas);
            return;
        }
        // A badgeNumber of 0 draws nothing at all, while -1 draws the plain dot.
        if (shown && badgeNumber != 0) {
            drawBadge(canvas);
        }
    }

    private void drawBadge(Canvas canvas) {
        String text = badgeText();
        // Example with the default 10dp text and 3.5dp padding: a plain dot is 7dp square; "5" is
        // 17dp high and at least 17dp wide, growing wider with longer text.
        float height = text == null ? padding * 2 : textPaint.getTextSize() + padding * 2;
        float width = text == null ? height : Math.max(height, textPaint.measureText(text) + padding * 2);
        // Anything but an absolute LEFT, including centre, puts the badge at the right edge;
        // vertically, only BOTTOM moves it down, and otherwise it sits at the top.
        float left = (Gravity.getAbsoluteGravity(badgeGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                ? offsetX : getWidth() - width - offsetX;
        float top = (badgeGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                ? getHeight() - height - offsetY : offsetY;
        badgeRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(badgeRect, height / 2, height / 2, backgroundPaint);
        if (text != null) {
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on the
            // rectangle's middle.
            canvas.drawText(text, badgeRect.centerX(), badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2, textPaint);
        }
    }
}
