package com.wellara.conn;

import com.wellara.conn.broadcast.MessageDispatcher;
import com.wellara.conn.core.message.ConnMessageListener;
import com.wellara.conn.session.UserMsgCenter;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Entry for the app's listeners of the long connection: a listener gets the messages of the user
 * connection and of the broadcast (room) connection.
 */
public class ConnManager {
    private static final ConnManager instance = new ConnManager();

    private ConnManager() {
    }

    public static ConnManager getInstance() {
        return instance;
    }

    public static ScheduledExecutorService getExecutor() {
        return ConnectionManager.getExecutor();
    }

    public void addListener(ConnMessageListener listener) {
        UserMsgCenter.getInstance().subscribe(listener);
        MessageDispatcher.getInstance().subscribe(listener);
    }

    public void removeListener(ConnMessageListener listener) {
        UserMsgCenter.getInstance().unsubscribe(listener);
        MessageDispatcher.getInstance().unsubscribe(listener);
    }

    public void addMessageListener(ConnMessageListener listener) {
        addListener(listener);
    }
}
