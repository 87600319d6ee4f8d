/*
 * Heartbeat handler whose messages carry CMD_QUINARY, while the base class decides when they are
 * sent.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.heartbeat;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.room.socketio.connection.core.SeqGenerator;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;

public class AuthHeartbeatHandler extends BaseHeartbeatHandler {
    public AuthHeartbeatHandler(@NonNull SocketUid uid, int periodInSeconds) {
        super(uid, periodInSeconds);
    }

    @Override
    protected ProtocolMessage createMessage(SocketUid uid) {
        // A new message is built on every tick, so each one takes its own seq from SeqGenerator
        // along with the given uid and status STATUS_OK.
        ProtocolMessage message = new ProtocolMessage();
        message.basic = ProtocolConstants.BasicCodes.TYPE_NONE;
        message.version = ProtocolConstants.VersionCodes.VERSION_SECOND;
        message.cmd = ProtocolConstants.CommandCodes.CMD_QUINARY;
        message.seq = SeqGenerator.nextSeq();
        message.uid = uid;
        message.rescode = ProtocolConstants.StatusCodes.STATUS_OK;

        // bodyLength is set to 0 to match EMPTY_BODY, though the encoder recomputes it from body
        // anyway.
        message.bodyLength = UInt16.of(0);
        message.body = ProtocolMessage.EMPTY_BODY;

        return message;
    }
}
