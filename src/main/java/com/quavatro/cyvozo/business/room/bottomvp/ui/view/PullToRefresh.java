/*
 * A PtrFrameLayout that uses a PullRefreshHeaderView as both its header and its UI handler. It
 * adds wrappers to start and end a refresh from code, and a flag that can turn pulling off for
 * touch input.
 */
package com.quavatro.cyvozo.business.room.bottomvp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PullToRefresh extends PtrFrameLayout {
    private boolean pullRefreshEnabled = true;
    private PullRefreshHeaderView headerView;

    public PullToRefresh(Context context) {
        super(context);

        initView();
    }

    public PullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public PullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        // The header view is both drawn and told about each pull state.
        headerView = new PullRefreshHeaderView(getContext());
        setHeaderView(headerView);
        addPtrUIHandler(headerView);

        setResistance(2.0f);
        // With ratio 1.0 the header must be pulled its full height before a release starts a
        // refresh; resistance 2.0 makes the content move more slowly than the finger.
        setRatioOfHeaderHeightToRefresh(1.0f);
        // While refreshing, the header is held 60 dp open.
        setOffsetToKeepHeaderWhileLoading(dp2px(getContext(), 60f));
        setDurationToClose(100);
        setDurationToCloseHeader(600);
        setPullRefreshEnable(true);
        // false means the refresh starts on release, not during the pull.
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);
        // Horizontal drags do not start a pull.
        disableWhenHorizontalMove(true);
    }

    public void triggerRefresh() {
        // Starts a refresh without a pull; the frame then calls its handler's onRefreshBegin.
        autoRefresh();
    }

    public void completeRefresh() {
        refreshComplete();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        // With pull-refresh disabled, every event except UP and CANCEL goes to dispatchTouchEventSupper(e) rather than
        // the frame's own dispatch. UP and CANCEL always reach super, so a gesture can still end.
        return !pullRefreshEnabled && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL ? dispatchTouchEventSupper(e) : super.dispatchTouchEvent(e);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5 + 0.5 = 18.0, cast to 18.
        return (int) (dpValue * scale + 0.5f);
    }
}
