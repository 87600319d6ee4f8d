/*
 * Clears the window and decor backgrounds in onCreate and creates a SwipeBackLayout there. The
 * layout is attached only in onPostCreate, which runs after the subclass's onCreate has set its
 * content.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;

/**
 * A base activity whose page can be swiped away from the left edge to go back.
 */
public class SwipeBackActivity extends CyvoZoBaseActivity {

    /**
     * Null until onCreate runs; the getter and the swipe methods rely on it being set.
     */
    private SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackLayout.attachToActivity(this);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        // Views not found in the window are looked up in the swipe layout. The null check covers
        // calls made before onCreate creates it.
        if (view == null && swipeBackLayout != null) {
            return swipeBackLayout.findViewById(id);
        }
        return view;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    /**
     * Slides the page away, then finishes.
     */
    public void scrollToFinishActivity() {
        swipeBackLayout.scrollToFinishActivity();
    }
}
