/*
 * Adds a stream bitrate monitor and a toggle button to the room when the SDK debug flag equals 1.
 * The views are inflated in onInitView, and the other methods guard on debugRateView, so with the
 * flag off they do nothing. Visibility follows the shared DebugSwitch: runPendingActions applies
 * it and binds the player and live ids, the button turns it on or off, and StreamStatusEvent posts
 * show the panel again while the switch is on. The module registers with EventBus in onStart and
 * unregisters and stops refreshing in onStop.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.debuglive.DebugSwitch;
import com.quavatro.cyvozo.business.room.debuglive.event.StreamStatusEvent;
import com.quavatro.cyvozo.business.room.debuglive.widget.DebugRateView;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.meelivevideo.VideoPlayer;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import de.greenrobot.event.EventBus;

/**
 * 独立模块: Debug 码率监控面板 (仅 SDK 调试标志开启时可见).
 */
public class DebugStreamPanel extends BaseRoomModule {

    @Nullable
    private DebugRateView debugRateView;

    public DebugStreamPanel(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    // ---- debug 区域 UI ----

    @Override
    public void onInitView(View rootView) {
        super.onInitView(rootView);

        // Only a flag value of exactly 1 inflates the views. Any other value leaves debugRateView
        // null.
        if (SDKToolkit.getSdkDebugFlag() == 1) {
            ViewStub stub = (ViewStub) getRootView().findViewById(R.id.room_debug_btn_stub);
            View debugBtn = stub.inflate();
            debugBtn.setVisibility(View.VISIBLE);
            debugBtn.setOnClickListener(this::onDebugButtonClick);
            ViewStub streamStub = (ViewStub) getRootView().findViewById(R.id.room_debug_stream_stub);
            debugRateView = (DebugRateView) streamStub.inflate();
        }
    }

    // ---- 绑定直播数据 ----

    public void runPendingActions() {
        if (debugRateView == null) return;

        if (DebugSwitch.getInstance().isEnabled()) {
            debugRateView.setVisibility(View.VISIBLE);
            debugRateView.startRefresh();
        } else {
            debugRateView.setVisibility(View.GONE);
        }
        VideoPlayer videoPlayer = getRoomActivity().getVideoPlayer();
        LiveModel mLiveModel = getLiveModel();
        // The player, the live id and the creator id are bound whatever the switch state is.
        debugRateView.bindLive(videoPlayer, mLiveModel.id, String.valueOf(mLiveModel.creator.id));
    }

    public void setVideoPlayer(VideoPlayer videoPlayer) {
        if (debugRateView != null) {
            debugRateView.setVideoPlayer(videoPlayer);
        }
    }

    // ---- onDebugButtonClick: 切换调试面板显隐 ----

    private void onDebugButtonClick(View v) {
        // A GONE panel counts as off. The switch is enabled first because showDebugRate refuses to
        // show while the switch is disabled.
        if (debugRateView == null || debugRateView.getVisibility() == View.GONE) {
            DebugSwitch.getInstance().setEnabled(true);
            showDebugRate();
        } else {
            hideDebugRate();
        }
    }

    // ---- onStart: 注册EventBus ----

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    // ---- onStop: 解注册EventBus ----

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (debugRateView != null) {
            debugRateView.stopRefresh();
        }
    }

    private void showDebugRate() {
        if (debugRateView == null || !DebugSwitch.getInstance().isEnabled()) return;
        debugRateView.setVisibility(View.VISIBLE);
        // Refresh is stopped before it is started, so showing an already visible panel restarts
        // its refresh.
        debugRateView.stopRefresh();
        debugRateView.startRefresh();
    }

    public void hideDebugRate() {
        // When the switch is already off this returns without hiding anything, so it only acts on
        // a panel that the switch had turned on.
        if (debugRateView == null || !DebugSwitch.getInstance().isEnabled()) {
            return;
        }
        debugRateView.stopRefresh();
        debugRateView.setVisibility(View.GONE);
        DebugSwitch.getInstance().setEnabled(false);
    }

    // ---- 流状态事件: 显示码率面板 ----

    public void onEventMainThread(StreamStatusEvent streamStatusEvent) {
        // Any non-null status event tries to show the panel, but showDebugRate ignores it unless
        // the switch is enabled.
        if (streamStatusEvent == null) return;
        showDebugRate();
    }
}
