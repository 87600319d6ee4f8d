/*
 * A PtrFrameLayout whose constructors all install an InkePullRefreshHeaderView and the same fixed
 * pull settings. startRefresh, finishRefresh, completeRefresh and stopRefresh all end a refresh
 * through refreshComplete, isInRefresh and isPullRefreshing both report isRefreshing, and
 * beginRefresh starts one from code. setPullRefreshEnable gates touch handling in
 * dispatchTouchEvent.
 */
package com.quavatro.cyvozo.base.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class InkePullToRefresh extends PtrFrameLayout{

    private boolean pullRefreshEnabled = true;

    public InkePullToRefresh(Context context) {
        super(context);

        initHeaderView();
    }

    public InkePullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);

        initHeaderView();
    }

    public InkePullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initHeaderView();
    }

    private void initHeaderView() {
        // The header is both the frame's header view and a UI handler, so it receives the refresh
        // callbacks.
        InkePullRefreshHeaderView header = new InkePullRefreshHeaderView(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
        //下拉的时候图片阻尼系数
        setResistance(2.0f);
        //如果是true，刷新过程中保持头部显示
        setKeepHeaderWhenRefresh(true);

        //用于设置头视图拉出多少距离触发刷新
        setRatioOfHeaderHeightToRefresh(1.0f);
        setDurationToClose(100);
        setDurationToCloseHeader(600);
        // False makes a refresh start on release past the trigger distance, not as soon as that
        // distance is reached; horizontal drags are not taken as pulls.
        setPullToRefresh(false);
        disableWhenHorizontalMove(true);
    }

    /**
     * Ends the refresh, as {@link #refreshComplete()} (LiveAdsPullToRefresh's startRefresh does the same).
     */
    public void startRefresh() {
        refreshComplete();
    }

    public void beginRefresh() {
        autoRefresh();
    }

    /**
     * Ends the refresh and hides the header, as {@link #refreshComplete()}.
     */
    public void finishRefresh() {
        refreshComplete();
    }

    public void completeRefresh() {
        refreshComplete();
    }

    public void stopRefresh() {
        refreshComplete();
    }

    public boolean isInRefresh() {
        return isRefreshing();
    }

    public boolean isPullRefreshing() {
        return isRefreshing();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // While disabled, events take dispatchTouchEventSupper instead of the frame's own
        // dispatch; UP and CANCEL still go through the frame, so it sees each gesture end.
        if (!pullRefreshEnabled && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return dispatchTouchEventSupper(event);
        }

        return super.dispatchTouchEvent(event);
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        pullRefreshEnabled = pullRefreshEnable;
    }
}
