/*
 * Splits the inbound byte stream into whole frames, so that split or merged reads each yield
 * exactly one frame. Netty calls decode, which hands the cumulated buffer to decodeFrame. That
 * method peeks at the flag byte and reads the body length at a fixed offset. When the flag's high
 * bit is set, it also reads a second header length field placed after the body. Only when every
 * byte is present does it cut out the frame and consume it. Subclasses may override decodeFrame
 * but must call this version, which returns null to mean wait for more data.
 */
package com.wellara.conn.core.codec;

import android.support.annotation.CallSuper;

import com.wellara.conn.core.flags.PacketFlags;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteOrder;
import java.util.List;

/**
 * 负责解析byte，判断消息是否会粘包或者拆包。
 * decodeFrame -> Object (a frame)
 * decodeMessage -> Message2
 */
public abstract class FrameDecoder extends ByteToMessageDecoder {
    private final ByteOrder byteOrder;
    private final int lengthFieldOffset;
    private final int bodyLengthFieldLength;
    private final int bodyLengthFieldEnd;
    private final int headerLengthFieldLength;

    public FrameDecoder(ByteOrder byteOrder,
                        int lengthFieldOffset,
                        int bodyLengthFieldLength,
                        int headerLengthFieldLength) {
        this.byteOrder = byteOrder;
        this.lengthFieldOffset = lengthFieldOffset;
        this.bodyLengthFieldLength = bodyLengthFieldLength;
        bodyLengthFieldEnd = lengthFieldOffset + bodyLengthFieldLength;
        this.headerLengthFieldLength = headerLengthFieldLength;
    }

    @Override protected void decode(ChannelHandlerContext channelHandlerContext,
                                    ByteBuf byteBuf,
                                    List<Object> list) throws Exception {
        Object decoded = decodeFrame(channelHandlerContext, byteBuf);
        // A null result adds nothing, and ByteToMessageDecoder keeps the unread bytes and calls
        // decode again when more data arrives.
        if (null != decoded) list.add(decoded);
    }

    /**
     * Create a frame out of the {@link ByteBuf} and return it.
     *
     * @param ctx the {@link ChannelHandlerContext} which this {@link ByteToMessageDecoder} belongs to
     * @param in  the {@link ByteBuf} from which to read data
     * @return frame the {@link ByteBuf} which represent the frame or {@code null}
     * if no frame could be created.
     */
    @CallSuper
    protected Object decodeFrame(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        // 至少需要读到一个字节
        if (in.readableBytes() < 1) {
            return null;
        }

        // 判断后面是否还有header
        final boolean hasHeader = hasHeaderFlag(in);

        // pos counts bytes from the start of the frame and begins at the body length field, so the
        // fixed prefix before it is part of the frame length.
        int pos = lengthFieldOffset;

        // 读取bodyLength
        if (in.readableBytes() < pos + bodyLengthFieldLength) {
            return null;
        }

        // Example with MessageDecoder's settings: offset 18 and a 2-byte field holding 10 give pos
        // = 18 + 2 + 10 = 30.
        int bodyLength = readLength(in, in.readerIndex() + pos, bodyLengthFieldLength);
        pos += bodyLengthFieldLength + bodyLength;

        // The header length field sits after the body, so it can only be found once the body
        // length is known; a 4-byte header length of 5 moves pos from 30 to 30 + 4 + 5 = 39.
        if (hasHeader) {
            // 读取headerLength
            if (in.readableBytes() < pos + headerLengthFieldLength) {
                return null;
            }

            int headerLength = readLength(in, in.readerIndex() + pos, headerLengthFieldLength);
            pos += headerLengthFieldLength + headerLength;
        }
        // else ignore

        if (in.readableBytes() < pos) {
            // The whole bytes were not received yet - return null
            return null;
        } else {
            final int actualFrameLength = pos;

            // retainedSlice shares memory with the input and raises its reference count, so
            // whoever receives the frame must release it. Advancing the reader index afterwards
            // consumes these bytes, so the next call starts at the following frame.
            final ByteBuf frame = in.retainedSlice(in.readerIndex(), actualFrameLength);
            in.readerIndex(in.readerIndex() + actualFrameLength);

            return frame;
        }
    }

    private boolean hasHeaderFlag(ByteBuf in) {
        byte flagByte = in.getByte(in.readerIndex());
        return PacketFlags.isHighBitSet(flagByte);
    }

    /**
     * Reads an unsigned length of 1, 2, 3 or 4 bytes, or an 8-byte long, at an absolute offset in
     * the configured byte order without moving the reader index.
     */
    private int readLength(ByteBuf buf, int offset, int length) {
        buf = buf.order(byteOrder);
        final long frameLength;

        switch (length) {
            case 1:
                frameLength = buf.getUnsignedByte(offset);
                break;

            case 2:
                frameLength = buf.getUnsignedShort(offset);
                break;

            case 3:
                frameLength = buf.getUnsignedMedium(offset);
                break;

            case 4:
                frameLength = buf.getUnsignedInt(offset);
                break;

            case 8:
                frameLength = buf.getLong(offset);
                break;

            default:
                throw new DecoderException(
                        "unsupported lengthFieldLength: " + bodyLengthFieldLength +
                                " (expected: 1, 2, 3, 4, or 8)");
        }

        // This guard makes the int cast below keep the value; for example, a 4-byte field of
        // 0xFFFFFFFF (4294967295) is rejected here.
        if (frameLength > Integer.MAX_VALUE) {
            throw new CorruptedFrameException("too long len: " + frameLength + ", exceed"
                                                      + Integer.MAX_VALUE);
        }
        return (int) frameLength;
    }
}
