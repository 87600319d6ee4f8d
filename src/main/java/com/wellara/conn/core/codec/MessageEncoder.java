/*
 * Writes a Message2 into a new heap buffer in the same field order MessageDecoder reads. When the
 * byte arrays are empty, body and header are filled in from decodedBody and decodedHeader.
 * bodyLength and headerLength are recomputed from the arrays, so the message object itself is
 * changed while it is encoded.
 */
package com.wellara.conn.core.codec;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.wellara.conn.core.Message2;
import com.wellara.conn.core.flags.PacketFlags;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.GzipUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

/**
 * @description: Message encoder
 */
public class MessageEncoder extends MessageToMessageEncoder<Message2> {
    public MessageEncoder() {
        super(Message2.class);
    }

    @Override protected void encode(ChannelHandlerContext ctx, Message2 message, List<Object> out) {
        ByteBuf buffer = encodeToBuffer(message);
        out.add(buffer);
    }

    /**
     * Encode message data to a byte buffer.
     *
     * @param message a Message2 instance
     * @return a byte buffer contains the encoded data
     */
    @NonNull public ByteBuf encodeToBuffer(Message2 message) {
        // totalLength only sets the initial capacity; the buffer grows as bytes are written.
        ByteBuf buffer = Unpooled.buffer(message.totalLength());

        // 1
        message.flags.writeTo(buffer);
        // 2
        message.version.writeTo(buffer);
        // 3
        message.type.writeTo(buffer);
        // 4
        message.command.writeTo(buffer);
        // 5
        message.subCommand.writeTo(buffer);
        // 6
        message.sequenceId.writeTo(buffer);
        // 7
        message.timestamp.writeTo(buffer);
        // 8
        message.resultCode.writeTo(buffer);

        // 9,10
        if (CoreUtils.isEmpty(message.body)) {
            String decodedBody = message.decodedBody;
            if (!TextUtils.isEmpty(decodedBody)) {
                message.body = CoreUtils.encodeUtf8(decodedBody);
            }
        }
        // bodyLength is overwritten from the real array, so a stale value set by the caller never
        // reaches the wire.
        message.bodyLength = UInt16.of(message.body.length);
        message.bodyLength.writeTo(buffer);
        buffer.writeBytes(message.body);

        // 11,12
        if (PacketFlags.isHighBitSet(message.flags.toInt())) {
            if (CoreUtils.isEmpty(message.header)) {
                String decodedHeader = message.decodedHeader;
                if (!TextUtils.isEmpty(decodedHeader)) {
                    // Header text is gzip-compressed, matching the gunzip step in MessageDecoder.
                    message.header = GzipUtils.gzip(CoreUtils.encodeUtf8(decodedHeader));
                }
            }
            message.headerLength = UInt32.of(message.header.length);
            message.headerLength.writeTo(buffer);
            buffer.writeBytes(message.header);
        }
        return buffer;
    }
}
