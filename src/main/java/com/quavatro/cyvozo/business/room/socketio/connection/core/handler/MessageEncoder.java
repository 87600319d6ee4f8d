/*
 * Serializes each outgoing ProtocolMessage into one heap buffer, writing the header fields in the
 * same order the decoder reads them, followed by the body.
 */
package com.quavatro.cyvozo.business.room.socketio.connection.core.handler;

import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class MessageEncoder extends MessageToMessageEncoder<ProtocolMessage> implements Stoppable {
    public MessageEncoder() {
        super(ProtocolMessage.class);
    }

    @Override
    public void stop() {

    }

    @Override
    protected void encode(ChannelHandlerContext channelHandlerContext, ProtocolMessage protocolMessage, List<Object> outList) {
        // getTotalLength only sets the starting capacity, and the buffer grows if the writes need
        // more.
        ByteBuf buffer = Unpooled.buffer(protocolMessage.getTotalLength());

        protocolMessage.mark.write(buffer);
        protocolMessage.version.write(buffer);
        protocolMessage.basic.write(buffer);
        protocolMessage.cmd.write(buffer);
        protocolMessage.seq.write(buffer);
        protocolMessage.uid.write(buffer);
        protocolMessage.session.write(buffer);
        protocolMessage.rescode.write(buffer);

        // bodyLength is recomputed from body and stored back on the message, overriding any value
        // the caller set. A 3-byte body writes 3 and then those 3 bytes.
        protocolMessage.bodyLength = UInt16.of(protocolMessage.body.length);
        protocolMessage.bodyLength.write(buffer);
        buffer.writeBytes(protocolMessage.body);

        outList.add(buffer);
    }
}
