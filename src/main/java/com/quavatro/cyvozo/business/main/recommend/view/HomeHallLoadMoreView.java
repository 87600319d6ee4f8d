/*
 * Footer for the hall list that is hidden, shows a loading tip, or shows a finished tip with a
 * button. showLoading, showFinish and hideAll switch between these states by toggling this view
 * and its two inner layouts, and the footer starts hidden. The finish button calls the listener
 * and then sends two tracking records tagged with the tab key. Every showLoading call sends a
 * load-more tracking event.
 */
package com.quavatro.cyvozo.business.main.recommend.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.log.HallTrackLog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallLoadmoreTip;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackRecRefresh;

public class HomeHallLoadMoreView extends FrameLayout {

    private String tabKey;
    private LoadFinishClickListener listener;

    private ViewGroup loadMoreLayout;
    private ViewGroup finishLayout;
    private TextView finishTip;
    private Button finishButton;

    public HomeHallLoadMoreView(@NonNull Context context, String tabkey) {
        super(context);
        this.tabKey = tabkey;
        initView();
    }


    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_homehallloadmore, this);

        // loadmore tip
        loadMoreLayout = (ViewGroup) rootView.findViewById(R.id.loadmore);

        // finish tip
        finishLayout = (ViewGroup) rootView.findViewById(R.id.loadmore_finish);
        // The listener is optional; the click is tracked even when no listener is set.
        finishLayout.findViewById(R.id.tip_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoadFinishClick();
                }

                //上报点击
                trackRefreshClick();
            }
        });

        finishTip = (TextView) findViewById(R.id.tv_finish_tip);
        finishButton = (Button) findViewById(R.id.tip_btn);

        // Starts hidden until a caller picks a state.
        hideAll();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        loadMoreLayout.setVisibility(VISIBLE);
        finishLayout.setVisibility(GONE);

        // 显示之后，上报
        trackLoadMoreTip();
    }

    public void showFinish() {
        setVisibility(VISIBLE);
        finishLayout.setVisibility(VISIBLE);
        loadMoreLayout.setVisibility(GONE);

    }

    public void hideAll() {
        setVisibility(GONE);
        loadMoreLayout.setVisibility(GONE);
        finishLayout.setVisibility(GONE);

    }

    public boolean isFinishShown() {
        // Requires both this view and the finish layout to be visible.
        return getVisibility() == VISIBLE && finishLayout.getVisibility() == VISIBLE;
    }

    public void setOnLoadFinishClickListener(LoadFinishClickListener listener) {
        this.listener = listener;
    }

    public interface LoadFinishClickListener {
        void onLoadFinishClick();
    }

    /**
     * Each finish-button click produces two records: a refresh event and a tab refresh entry for
     * this tab.
     */
    private void trackRefreshClick() {
        TrackRecRefresh event = new TrackRecRefresh();
        event.pos = "2";
        Trackers.sendTrackData(event);

        // track tab按钮
        HallTrackLog.trackTabRefresh(tabKey, "5");
    }

    // loadmore track
    private void trackLoadMoreTip(){
        // Sent on every showLoading call, including repeat calls while the footer is already
        // loading.
        TrackHallLoadmoreTip event = new TrackHallLoadmoreTip();
        event.tab_key = tabKey;
        Trackers.sendTrackData(event);
    }
}
