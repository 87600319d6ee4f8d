package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * Base frame layout that inflates getLayoutId() into itself and then calls initViews().
 */
public abstract class CustomBaseViewFrameLayout extends FrameLayout {

    public LayoutInflater inflater;

    public CustomBaseViewFrameLayout(Context context) {
        this(context, null);
    }

    public CustomBaseViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs inside the superclass constructor, before subclass field initializers, so
        // overrides must not rely on their own fields.
        onInitAttributes(context, attrs);
        inflater = LayoutInflater.from(context);
        try {
            // A value of -1 means there is no layout to inflate.
            if (getLayoutId() != -1) {
                inflater.inflate(getLayoutId(), this);
            }
        } catch (OutOfMemoryError e) {
            IKLog.debug(e.getMessage());
            throw e;
        }
        // This runs only when inflation did not fail with OutOfMemoryError.
        initViews();
    }

    protected void onInitAttributes(Context context, AttributeSet attrs) {

    }

    /**
     * Finds the views once the layout is in; by default it runs initViews2, the name some
     * subclasses use.
     */
    protected void initViews() {
        initViews2();
    }

    protected void initViews2() {
    }

    protected abstract int getLayoutId();

}
