package com.quavatro.cyvozo.business.room.socketio.connection.userconnection;

import com.quavatro.cyvozo.business.room.socketio.connection.core.ConnectionListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Brings the user connection back: a channel that goes inactive, or a connect that fails, is
 * reconnected two seconds later unless the connection was shut down.
 */
class UserConnectionCallback extends ConnectionListener.Adapter {
    private static final long RECONNECT_DELAY_SECONDS = 2;
    private final UserConnection connection;

    UserConnectionCallback(UserConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onChannelInactive() {
        scheduleReconnect();
    }

    @Override
    public void onError(Throwable cause) {
        scheduleReconnect();
    }

    private void scheduleReconnect() {
        Observable.timer(RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS)
                .subscribe(tick -> connection.reconnectIfNeeded(false), error -> { });
    }
}
