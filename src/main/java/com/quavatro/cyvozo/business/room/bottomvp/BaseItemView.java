/*
 * Base for pager pages that inflate their layout and set up their views inside the constructor,
 * through inflateContent.
 */
package com.quavatro.cyvozo.business.room.bottomvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A page of the creator's bottom pager. It inflates its layout and then calls initViews.
 */
public abstract class BaseItemView extends FrameLayout {

    public BaseItemView(Context context) {
        super(context);
        inflateContent();
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateContent();
    }

    /**
     * Runs from the superclass constructor, so getLayoutId and initViews execute before a
     * subclass's own field initializers and must not rely on those fields. A layout id of -1 skips
     * inflation, but initViews still runs.
     */
    private void inflateContent() {
        if (getLayoutId() != -1) {
            LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        }
        initViews();
    }

    protected abstract int getLayoutId();

    protected void initViews() {
    }
}
