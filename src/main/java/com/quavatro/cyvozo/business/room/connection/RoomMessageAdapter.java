/*
 * Bridges the connection library's listener to the room dispatcher: every received JSON message is
 * passed to RoomMessageDispatcher.dispatch, and Observable updates go to the library's
 * ObserverAdapter.
 */
package com.quavatro.cyvozo.business.room.connection;

import com.wellara.conn.core.message.ConnMessageListener;
import com.wellara.conn.core.message.ObserverAdapter;

import java.util.Observable;

import org.json.JSONObject;

/**
 * 房间连接监听
 */
final class RoomMessageAdapter implements ConnMessageListener {

    private final RoomMessageDispatcher dispatcher;

    RoomMessageAdapter(RoomMessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onMessage(JSONObject msg) {
        dispatcher.dispatch(msg); // 消息分发
    }

    @Override
    public void update(Observable o, Object arg) {
        ObserverAdapter.forwardUpdate(this, o, arg);
    }
}
