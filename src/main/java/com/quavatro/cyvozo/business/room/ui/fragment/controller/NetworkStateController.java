/*
 * Listens for dispatcher message 2050 between onStart and onStop. On each message, if a network is
 * available and it is a mobile connection, it shows the room_live_net_2g toast.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.mechanism.config.AppConfig2;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.network.Network;

public class NetworkStateController extends BaseRoomModule {

    /**
     * -1 means no time has been recorded yet; otherwise it holds the millisecond time of the last
     * update.
     */
    private long lastNetworkTipTime = -1;

    // 网络切换通知
    private final MessageListener networkListener = (what, arg1, arg2, obj) -> runPendingActions();

    public NetworkStateController(@NonNull RoomFragment fragment) {
        super(fragment);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop with the same listener instance, so messages
        // arrive only while the module is started.
        MessageDispatcher.getInstance().register(2050, networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        MessageDispatcher.getInstance().unregister(2050, networkListener);
    }

    private void runPendingActions() {
        // 网络可用且为移动网络时弹toast提示
        if (Network.getNetworkMode() != Network.NetworkMode.NO_AVAILABLE_NETWORK) {
            if (Network.isMobileType(AppConfig2.appContext)) {
                ToastUtils.show(ResourceUtils.getString(R.string.room_live_net_2g));
            }

            // The time is refreshed only when none is stored or more than 3000 ms have passed;
            // e.g. a call 2000 ms after the last update leaves it unchanged.
            if (-1 == lastNetworkTipTime || System.currentTimeMillis() - lastNetworkTipTime > 3000) {
                lastNetworkTipTime = System.currentTimeMillis();
            } 

        } 
    }
}
