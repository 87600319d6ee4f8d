package com.quavatro.cyvozo.business.room.link.ui;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.rey.material.app.BottomSheetDialog;

public abstract class InkeBaseBottomSheetDialog extends BottomSheetDialog {
    public InkeBaseBottomSheetDialog(Context context) {
        super(context);
        // These overrides run before subclass field initializers and constructor body, so they
        // must not rely on subclass fields. The layout is set first so initView can find views.
        setContentView(getLayoutId());
        initView();
        onContentCreated();
        configure();
    }


    /**
     * 动画时长、动画插值器.
     */
    protected void configure() {
        inDuration(300);
        outDuration(300);
        inInterpolator(new AccelerateDecelerateInterpolator());
        outInterpolator(new AccelerateDecelerateInterpolator());
        cancelable(true);
    }

    /**
     * 初始化View. Dialogs that name it initViews override that one instead.
     */
    protected void initView() {
        initViews();
    }

    protected void initViews() {
    }

    /**
     * Runs once the layout is set and its views are found.
     */
    protected void onContentCreated() {
    }


    /**
     * get view layout id
     */
    protected abstract int getLayoutId();
}
