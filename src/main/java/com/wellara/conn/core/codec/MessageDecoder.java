/*
 * Turns each complete frame from FrameDecoder into a Message2. It reads the fixed fields in wire
 * order, then the body, then, when flagged, a gzip-compressed header that is gunzipped and decoded
 * as UTF-8. decodeFrame is overridden to go through decodeMessage. decodeMessage gets the framed
 * slice from the base class, parses it and releases it.
 */
package com.wellara.conn.core.codec;

import android.support.annotation.NonNull;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.flags.PacketFlags;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt8;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.GzipUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.nio.ByteOrder;

/**
 * @description: 消息解码：
 * flags           1字节
 * version         2字节
 * type            1字节
 * command         2字节
 * subCommand      2字节
 * sequenceId      4字节
 * timestamp       4字节
 * resultCode      2字节
 * bodyLength      2字节
 * body
 * headerLength    4字节（仅当flags标记有header时）
 * header(Gzip数据)
 */
public class MessageDecoder extends FrameDecoder {
    @Override public Object decodeFrame(ChannelHandlerContext ctx, ByteBuf buffer) throws Exception {
        return decodeMessage(ctx, buffer);
    }

    public MessageDecoder() {
        // The body length field starts 1+2+1+2+2+4+4+2 = 18 bytes in, is 2 bytes wide, and is
        // followed by a 4-byte header length when flagged; everything is big-endian, as in the
        // layout above.
        super(ByteOrder.BIG_ENDIAN,
                1 + 2 + 1 + 2 + 2 + 4 + 4 + 2,
                2,
                4);
    }

    public Message2 decodeMessage(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        // Returns null while bytes are still missing, and in that case decodeMessage returns null
        // too, so nothing is emitted.
        ByteBuf frame = (ByteBuf) super.decodeFrame(ctx, in);
        Message2 message = null;
        if (frame == null) {
        } else {
            try {
                message = parseMessage(frame);
            } finally {
                // Released in finally so the retained slice is freed even when parsing throws, for
                // example when the header cannot be gunzipped.
                ReferenceCountUtil.release(frame);
            }
            if (ConnectionManager.isDebug()) {
                message.printDebug();
            }
        }
        return message;
    }

    @NonNull private Message2 parseMessage(ByteBuf frame) throws IOException {
        Message2 message = new Message2();
        // 1
        UInt8 flags = UInt8.readFrom(frame);
        message.flags = flags;
        // 2
        message.version = UInt16.readFrom(frame);
        // 3
        message.type = UInt8.readFrom(frame);
        // 4
        message.command = UInt16.readFrom(frame);
        // 5
        message.subCommand = UInt16.readFrom(frame);
        // 6
        message.sequenceId = UInt32.readFrom(frame);
        // 7
        message.timestamp = UInt32.readFrom(frame);
        // 8
        message.resultCode = UInt16.readFrom(frame);
        // 9
        message.bodyLength = UInt16.readFrom(frame);

        // 10
        byte[] body = new byte[message.bodyLength.toInt()];
        frame.readBytes(body);
        message.body = body;

        // 11
        boolean hasHeader = PacketFlags.isHighBitSet(flags.toInt());
        if (hasHeader) {
            message.headerLength = UInt32.readFrom(frame);
            ByteBuf hFrame = frame.slice(frame.readerIndex(), message.headerLength.value);
            byte[] headerBuffer = new byte[hFrame.readableBytes()];
            hFrame.readBytes(headerBuffer);
            message.header = headerBuffer;

            // The header is gzip-compressed UTF-8 text; a gunzip failure propagates out of
            // decodeMessage after the frame is released.
            message.decodedHeader = CoreUtils.decodeUtf8(GzipUtils.gunzip(headerBuffer));
        }
        return message;
    }
}
