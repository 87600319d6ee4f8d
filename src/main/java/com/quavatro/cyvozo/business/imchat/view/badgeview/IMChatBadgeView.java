package com.quavatro.cyvozo.business.imchat.view.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The unread count of private messages drawn on the top right corner of an entrance (the room's
 * chat button); nothing shows for 0.
 */
public class IMChatBadgeView extends View {
    private final BadgeViewHelper helper;

    public IMChatBadgeView(Context context) {
        this(context, null);
    }

    public IMChatBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new BadgeViewHelper(this, context, attrs);
    }

    /**
     * Lays the badge over the target. A FrameLayout target takes it as a child; any other target is
     * wrapped in a FrameLayout in its place.
     */
    public void setTargetView(View target) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (target instanceof FrameLayout) {
            ((FrameLayout) target).addView(this, params);
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout wrapper = new FrameLayout(getContext());
        parent.addView(wrapper, index, targetParams);
        wrapper.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.addView(this, params);
    }

    public void setCount(int count) {
        helper.setCount(count);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        helper.measure(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        helper.draw(canvas);
    }
}
