/*
 * Process-wide singleton that registers listeners with UserMsgCenter only. Unlike
 * ConnManager.addListener, it never subscribes them to MessageDispatcher.
 */
package com.wellara.conn;

import com.wellara.conn.core.message.ConnMessageListener;
import com.wellara.conn.session.UserMsgCenter;

/**
 * Watches the messages of the user connection, such as the answers to requests.
 */
public class InkeConnectionManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final InkeConnectionManager instance = new InkeConnectionManager();

    private InkeConnectionManager() {
    }

    public static InkeConnectionManager getInstance() {
        return instance;
    }

    public void addObserver(ConnMessageListener listener) {
        UserMsgCenter.getInstance().subscribe(listener);
    }

    public void removeObserver(ConnMessageListener listener) {
        UserMsgCenter.getInstance().unsubscribe(listener);
    }
}
