/*
 * Base FrameLayout for gift views. Each constructor gives it a default ViewParam and makes it
 * clickable. Subclasses inflate their layout into it through setContentView. It also carries a
 * page name that subclasses set and an optional link to a parent view of the same type.
 */
package com.cyvozo.gift.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class CyvoZoBaseView extends FrameLayout {

    protected LayoutInflater inflater;

    protected String pageName = "";

    protected ViewParam viewParam;

    protected boolean attached = false;

    private CyvoZoBaseView parentView;// 可以为空

    @SuppressLint("NewApi")
    public CyvoZoBaseView(Context context) {
        super(context);
        init();
    }

    public CyvoZoBaseView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private ViewCallback callback = new ViewCallback() {

    };

    /**
     * Both constructors run this, so viewParam is non-null right after construction; it can only
     * become null later through setViewParam(null).
     */
    private void init() {
        if (viewParam == null) {
            viewParam = new ViewParam();
        }

        // A clickable view consumes the touches that land on it, so they do not reach the views
        // underneath.
        this.setClickable(true);
    }

    /**
     * 设置page的名字，由子类控制
     */
    protected void setPageName(String name) {
        this.pageName = name;
    }

    public ViewParam getViewParam() {
        return viewParam;
    }

    public void setViewParam(ViewParam viewParam) {
        if (this.viewParam != viewParam) {
            this.viewParam = viewParam;
        }
    }

    protected void setContentView(int layoutRsId) {
        inflater = LayoutInflater.from(getContext());
        try {
            // attachToRoot is true, so the inflated views become children of this FrameLayout
            // itself rather than a separate root.
            inflater.inflate(layoutRsId, this, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setParentView(CyvoZoBaseView parentView) {
        this.parentView = parentView;
    }

    public CyvoZoBaseView getParentView() {
        return this.parentView;
    }
}
