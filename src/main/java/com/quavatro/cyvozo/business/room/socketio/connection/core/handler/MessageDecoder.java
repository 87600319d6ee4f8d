package com.quavatro.cyvozo.business.room.socketio.connection.core.handler;

import android.support.annotation.NonNull;

import com.quavatro.cyvozo.base.utils.log.Logger;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolConstants;
import com.quavatro.cyvozo.business.room.socketio.connection.core.message.ProtocolMessage;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.SocketUid;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt16;
import com.quavatro.cyvozo.business.room.socketio.connection.core.primitives.UInt8;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.util.ReferenceCountUtil;

/**
 * Frames keep their full header, so decodeMessage reads it again from the start. The fields before
 * bodyLength must total 18 bytes to match the length-field offset.
 */
public class MessageDecoder extends LengthFieldBasedFrameDecoder implements Stoppable {
    public MessageDecoder() {
        // frames up to 1 MiB, 2-byte body length field at offset 18
        super(1048576, 18, 2, 0, 0);
    }

    @Override
    public Object decode(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf) throws Exception {
        // A null result means a full frame has not arrived yet. Returning null waits for more
        // bytes.
        ByteBuf frame = (ByteBuf) super.decode(channelHandlerContext, byteBuf);

        if (frame == null) {
            return null;
        }

        ProtocolMessage message;

        // ReferenceCountUtil.release is in the finally block, so it runs on the frame even when
        // decodeMessage throws.
        try {
            message = decodeMessage(frame);
        } finally {
            ReferenceCountUtil.release(frame);
        }

        // A non-none rescode is only logged; the message is still passed on.
        if (message.rescode != ProtocolConstants.StatusCodes.STATUS_NONE) {
            Logger.warnRecord(true, "decode: resCode != SUCCESS 的消息", new Object[]{message});
        }

        return message;
    }

    @NonNull
    private ProtocolMessage decodeMessage(ByteBuf frame) {
        ProtocolMessage message = new ProtocolMessage();
        message.mark = UInt8.read(frame);
        message.version = UInt16.read(frame);
        message.basic = UInt8.read(frame);
        message.cmd = UInt16.read(frame);
        message.seq = UInt16.read(frame);
        message.uid = SocketUid.read(frame);
        message.session = SocketUid.read(frame);
        message.rescode = UInt16.read(frame);
        message.bodyLength = UInt16.read(frame);

        byte[] body = ProtocolMessage.EMPTY_BODY;

        // The body is copied into a new array, so message.body does not depend on the frame after
        // the finally block. When frame has no readable bytes, the shared EMPTY_BODY is kept.
        if (frame.readableBytes() > 0) {
            ByteBuf bodyBuffer = frame.slice(frame.readerIndex(), message.bodyLength.intValue());
            body = new byte[bodyBuffer.readableBytes()];
            bodyBuffer.readBytes(body);
        }

        message.body = body;
        return message;
    }

    @Override
    public void stop() {

    }
}
