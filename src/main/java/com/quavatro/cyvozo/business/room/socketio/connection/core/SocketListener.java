package com.quavatro.cyvozo.business.room.socketio.connection.core;

import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;

/**
 * Callbacks of one message sent on a connection: it was written, its answer arrived, or it could
 * not be sent.
 */
public interface SocketListener {
    void onSent();

    void onResponse(ProtocolMessage message);

    void onError();
}
