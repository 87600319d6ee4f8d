/*
 * Reports a broadcast push whose body could not be decoded, keeping the original message and the
 * exception thrown while decoding it.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler.sa;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;

public class SaMsgParseFailEvent implements ProguardKeep {
    public final ProtocolMessage msg;
    public final Throwable cause;

    SaMsgParseFailEvent(final ProtocolMessage msg, final Throwable cause) {
        this.msg = msg;
        this.cause = cause;
    }
}
