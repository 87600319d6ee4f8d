/*
 * Pull-to-refresh frame for the live ads video area that installs its own header view and tunes
 * the library's pull behaviour once at construction. A boolean switch decides whether touch
 * gestures reach the pull handling or bypass it.
 */
package com.quavatro.cyvozo.business.room.adsvideo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class LiveAdsPullToRefresh extends PtrFrameLayout {

    private boolean pullRefreshEnabled = true;
    private LiveAdsPullRefreshHeaderView headerView;

    public LiveAdsPullToRefresh(Context context) {
        super(context);
        initView();
    }

    public LiveAdsPullToRefresh(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public LiveAdsPullToRefresh(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView();
    }

    /**
     * Shared by all three constructors. The header view is both the drawn header and a UI handler,
     * so it receives the frame's pull state changes.
     */
    private void initView() {
        headerView = new LiveAdsPullRefreshHeaderView(getContext());
        setHeaderView(headerView);
        addPtrUIHandler(headerView);
        setResistance(2.0f);
        setRatioOfHeaderHeightToRefresh(1.0f);
        setOffsetToKeepHeaderWhileLoading(dpToPx(getContext(), 35));
        setDurationToClose(100);
        setDurationToCloseHeader(600);
        setPullRefreshEnable(true);
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(false);
        disableWhenHorizontalMove(true);
    }

    public void startRefresh() {
        refreshComplete();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // UP and CANCEL always reach the pull handling. A gesture that began while pulling was
        // enabled therefore still ends there, even if pulling was turned off mid-gesture.
        if (pullRefreshEnabled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return super.dispatchTouchEvent(ev);
        } else {
            return this.dispatchTouchEventSupper(ev);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, so 35 dp at density 1.5 gives 52.5 + 0.5 = 53.
        return (int) (dp * scale + 0.5f);
    }

}
