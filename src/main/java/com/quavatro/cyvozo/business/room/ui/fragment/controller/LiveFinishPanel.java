/*
 * Fills a room container with an end-of-live view, either a personal finish view or a channel
 * finish view. runPendingActions must first find the container by the view id the fragment
 * supplies, and until that succeeds both show methods return without doing anything. Each show
 * replaces the container's children with one new view that fills the container. clearFinish
 * empties the container, and releaseFinish releases the last personal view.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.view.ChannelLiveFinishView;
import com.quavatro.cyvozo.business.room.ui.view.LiveFinishUserView;

/**
 * 独立模块: 直播结束面板
 */
public class LiveFinishPanel extends BaseRoomModule {

    private ViewGroup findFinishViewGroup;
    private LiveFinishUserView finishUserView;
    private ChannelLiveFinishView otherLiveFinishView;

    public LiveFinishPanel(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    /**
     * 懒查找容器.
     */
    public void runPendingActions() {
        // The lookup succeeds at most once. A null root view, a null fragment or a view id of 0
        // leaves the container unset, so a later call can try again.
        if (findFinishViewGroup != null) return;
        View rootView = getRootView();
        if (rootView == null) return;
        RoomFragment roomFragment = getFragment();
        if (roomFragment == null) return;
        int resId = roomFragment.getRoomViewId();
        if (resId == 0) return;
        findFinishViewGroup = (ViewGroup) rootView.findViewById(resId);
    }

    /**
     * 展示个人直播结束面板.
     */
    public void showLiveFinish(long startLiveTime) {
        if (findFinishViewGroup == null) return;
        RoomFragment roomFragment = getFragment();
        if (roomFragment == null) return;
        RoomActivity roomActivity = getRoomActivity();
        if (roomActivity == null) return;

        // The previous personal view is released before it is replaced, so only the newest one
        // stays unreleased.
        if (finishUserView != null) {
            finishUserView.release();
        }
        finishUserView = new LiveFinishUserView(roomActivity);
        finishUserView.loadLive(getRoomName(), roomFragment, startLiveTime);
        RelativeLayout.LayoutParams finishParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // removeAllViews leaves exactly one finish view in the container and drops any earlier
        // personal or channel view.
        findFinishViewGroup.removeAllViews();
        findFinishViewGroup.addView(finishUserView, finishParams);
    }

    /**
     * 展示频道结束面板.
     */
    public void showChannelFinish(String channelName, String period, String channelId) {
        if (findFinishViewGroup == null) return;
        RoomFragment roomFragment = getFragment();
        if (roomFragment == null) return;
        RoomActivity roomActivity = getRoomActivity();
        if (roomActivity == null) return;

        otherLiveFinishView = new ChannelLiveFinishView(roomActivity);
        otherLiveFinishView.show(roomFragment, channelName, period, channelId);
        RelativeLayout.LayoutParams finishParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the channel path forces the container visible; the personal path keeps whatever
        // visibility the container already has.
        if (findFinishViewGroup.getVisibility() != View.VISIBLE) {
            findFinishViewGroup.setVisibility(View.VISIBLE);
        }
        findFinishViewGroup.removeAllViews();
        findFinishViewGroup.addView(otherLiveFinishView, finishParams);
    }

    /**
     * 清除容器.
     */
    public void clearFinish() {
        if (findFinishViewGroup != null) {
            findFinishViewGroup.removeAllViews();
        }
    }

    /**
     * 释放直播结束 View.
     */
    public void releaseFinish() {
        // This only releases the view. It stays referenced and in the container until clearFinish
        // or another show removes it.
        if (finishUserView != null) {
            finishUserView.release();
        }
    }
}
