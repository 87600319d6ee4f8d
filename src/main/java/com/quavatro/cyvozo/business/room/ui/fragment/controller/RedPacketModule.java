/*
 * Shows an ad red-packet view once the main thread is idle. runPendingActions raises a flag and
 * queues an idle task. That task inflates the view from its stub and registers it with
 * PriorityViewManager under 1.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;

import com.cyvozo.gift.floating.PriorityViewManager;
import com.cyvozo.gift.floating.packet.view.RoomAdRedPacketView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.helper.IdleTasks;
import com.quavatro.cyvozo.mechanism.http.HttpParamsManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class RedPacketModule extends BaseRoomModule {
    private RoomAdRedPacketView adRedPacketView;
    private AtomicBoolean pendingShow = new AtomicBoolean(false);


    public RedPacketModule(@NonNull final RoomFragment fragment) {
        super(fragment);
    }

    public void runPendingActions() {
        this.pendingShow.set(true);
        IdleTasks.runOnIdle(() -> {
            // compareAndSet lets only the first queued task act, so several calls before the
            // thread goes idle produce a single inflate and show.
            if (pendingShow.compareAndSet(true, false)) {
                inflateRedPacketView();
                showRedPacketView();
            }
        });
    }

    private void inflateRedPacketView() {
        // Needs the HTTP params instance and a current user. If either is missing, or the root
        // view or stub is missing, the view stays null and nothing is shown; a later call tries
        // again.
        if (this.adRedPacketView == null && HttpParamsManager.getInstance() != null && UserManager.getInstance().getCurrentUser() != null) {
            View rootView = this.getRootView();
            if (rootView != null) {
                ViewStub stub = ((ViewStub) rootView.findViewById(R.id.adred_packet_stub));
                if (stub != null) {
                    this.adRedPacketView = (RoomAdRedPacketView) stub.inflate();
                }
            }
        }
    }

    private void showRedPacketView() {
        if (this.adRedPacketView != null) {
            LiveModel liveModel = this.getLiveModel();
            // Registration happens only when a live model is present.
            if (liveModel != null) {
                this.adRedPacketView.setNeedInfo(false, liveModel);
                PriorityViewManager.getInstance().register
                        (1, this.adRedPacketView, false);
            }
        }
    }
}
