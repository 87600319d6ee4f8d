/*
 * Writes a log line for each state change of the one user connection it is given when built, and
 * puts that connection in every line.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.userconnection;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.ConnectionListener;

/**
 * Logs the state changes of the user connection.
 */
class UserConnectionListener extends ConnectionListener.Adapter {
    private final UserConnection connection;

    UserConnectionListener(UserConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onChannelActive() {
        Logger.info("user connection active: %s", connection);
    }

    @Override
    public void onChannelInactive() {
        Logger.info("user connection inactive: %s", connection);
    }

    @Override
    public void onChannelError(Throwable cause) {
        // onChannelError covers an error on a channel that is already open, while onError below is
        // logged as a connect that failed.
        Logger.warn("user connection error: %s, %s", connection, cause);
    }

    @Override
    public void onError(Throwable cause) {
        Logger.warn("user connection failed to connect: %s, %s", connection, cause);
    }
}
