/*
 * Registers itself as the room-message timer listener. On each tick, it refreshes the room user
 * list while the socket is disconnected and the user is in a room, at most once every 10 seconds.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomMsgTimerManager;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.business.room.ui.view.RoomUsersView;

public class RoomUsersModule extends BaseRoomModule implements RoomMsgTimerManager.TimerPeriodListener {
    private final Supplier2<RoomUsersView> userListView;
    /**
     * A value of -1 means no refresh yet, so the first qualifying tick refreshes at once.
     */
    private long lastRefreshTime = -1;

    public RoomUsersModule(@NonNull final RoomFragment fragment, final Supplier2<RoomUsersView> userListView) {
        super(fragment);
        this.userListView = userListView;
    }

    public void runPendingActions() {
        RoomMsgTimerManager.getInstance().setListener(this);
    }

    // fetch users at most once every 10 seconds while the socket is disconnected
    @Override
    public void onTimerPeriod() {
        long curTime = System.currentTimeMillis();
        boolean shouldRefresh = !RoomManager.ins().isSioConnected && RoomManager.ins().isInRoom &&
                (this.lastRefreshTime == -1 || curTime - this.lastRefreshTime >= 10_000L);
        // The time is recorded only when the room id is non-empty, so an empty id does not start
        // the 10-second wait.
        if (shouldRefresh && !TextUtils.isEmpty(this.userListView.get().getRoomId())) {
            this.lastRefreshTime = System.currentTimeMillis();
            this.userListView.get().refreshUsers();
        }
    }
}
