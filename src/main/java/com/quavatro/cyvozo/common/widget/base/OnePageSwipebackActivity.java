/*
 * Sets up a swipe-back activity with R.layout.container as content and shows CyvoZoBaseView pages
 * in R.id.container. onCreate configures the swipe layout, calls initLayout (which runs initPage
 * for subclasses), paints the window background and plays the slide-in. finish plays the
 * slide-out. showView builds a page through ViewFactory, adds it, marks it ready and shows it, and
 * activity results go to the last page shown.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.audio.ViewFactory;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.swipelayout.SwipeBackLayout;

/**
 * Hosts CyvoZoBaseView pages in R.id.container, with swipe-back plus slide-in and slide-out
 * transitions.
 */
public abstract class OnePageSwipebackActivity extends SwipeBackActivity implements SwipeBackLayout.SwipeListener {
    
    private SwipeBackLayout swipeLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        swipeLayout = getSwipeBackLayout();
        // Edge tracking is set to 1 here and again in onResume, so it is restored each time the
        // activity returns.
        swipeLayout.setEdgeTrackingEnabled(1);
        swipeLayout.addSwipeListener(this);
        int edgeSize = ScreenUtils.getEdgeSize(this);
        swipeLayout.setEdgeSize(edgeSize);
        initLayout();
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, getBackgroundColorRes())));
        applyEnterAnimation();
    }
    
    /**
     * Color resource for the window background set in onCreate; subclasses override it to change
     * the color.
     */
    protected int getBackgroundColorRes() {
        return R.color.inke_color_29;
   }
    
    @Override
    protected void onResume() {
        super.onResume();
        swipeLayout.setEdgeTrackingEnabled(1);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    protected void applyEnterAnimation() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
    }
    
    protected void applyExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }
    
    /**
     * Sets up the page once the container is in place; by default it runs initPage.
     */
    protected void initLayout() {
        initPage();
    }

    protected void initPage() {
    }
    
    @Override
    public void onScrollOverThreshold() {
        
    }
    
    @Override
    public void onScrollPercentChanged(float fractionAnchor) {
        
    }
    
    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition must follow finish() directly to apply to this activity's
        // exit.
        applyExitAnimation();
    }
    
    @Override
    public void onEdgeTouch(int edgeFlag) {
        
    }
    
    @Override
    public void onScrollStateChange(int state, float fractionAnchor) {}
    
    protected ViewGroup getContainer() {
        return (ViewGroup) this.findViewById(R.id.container);
    }
    
    /**
     * Creates the view for the given class and adds it to the container.
     */
    protected void showView(Class<?> cls, ViewParam viewParam) {
        if (cls == null)
            return;
        // When the factory returns null, currentView becomes null and the method returns, so
        // onActivityResult then forwards nothing.
        currentView = ViewFactory.createView(this, cls, viewParam);
        if (currentView == null) {
            return;
        } else {
            ViewGroup mContainer = getContainer();
            // Views are only ever added, so repeated calls stack them.
            mContainer.addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // markReady runs before onShow, so initialized is already true when the page's
            // onViewShow runs.
            currentView.markReady();
            currentView.onShow();
        }
    }
    
    protected void showPage(Class<?> cls, ViewParam viewParam) {
        showView(cls, viewParam);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the most recently shown page receives the result, even when earlier pages are still
        // in the container.
        super.onActivityResult(requestCode, resultCode, data);
        // 交给当前view处理
        if (currentView != null)
            currentView.onActivityResult(this, requestCode, resultCode, data);
    }
}
