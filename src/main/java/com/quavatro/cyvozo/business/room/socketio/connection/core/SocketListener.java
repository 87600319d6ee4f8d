package com.quavatro.cyvozo.business.room.socketio.connection.core;

import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;

/**
 * Callbacks for the open, per-message delivery and close of a socket.
 */
public interface SocketListener {
    void onOpen();
    void onMessage(ProtocolMessage message);
    void onClose();
}
