/*
 * Inbound handler that gunzips a Message2 body, stores it as UTF-8 text in decodedBody, then
 * forwards the same message. Empty bodies and the handshake, handshake-ack and plain-notify
 * commands pass through without decompression. A failure is logged and reported to the connection
 * as a DecodeFailure event. The message is still forwarded, with decodedBody left as it was.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.GzipUtils;
import com.wellara.conn.core.util.LogHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Arrays;
import java.util.List;

/**
 * @description: 消息体解压: Gunzip
 */
public class MsgBodyDecodeHandler extends SimpleChannelInboundHandler {
    /**
     * Event payload sent through the connection, holding the exception and the message whose body
     * could not be decompressed.
     */
    public static class DecodeFailure {
        public final Exception cause;
        public final Message2 message;

        DecodeFailure(Exception cause, Message2 message) {
            this.cause = cause;
            this.message = message;
        }
    }

    private final InkeConnection connection;

    /**
     * Commands whose bodies are forwarded as they are; the contains lookup depends on UInt16
     * equality against these constants.
     */
    private static final List<UInt16> skipDecodeIds = Arrays.asList(HandshakeConfig.CMD_HANDSHAKE_ACK,
                                                                    HandshakeConfig.CMD_HANDSHAKE,
                                                                    HandshakeConfig.CMD_PLAIN_NOTIFY);


    public MsgBodyDecodeHandler(InkeConnection connection) {
        super(Message2.class);
        this.connection = connection;
    }

    @Override protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleMessage(ctx, (Message2) msg);
    }

    protected void handleMessage(ChannelHandlerContext ctx, Message2 message) {
        // 解压
        decodeBody(message);
        // The message is forwarded whether or not decoding succeeded, so later handlers must cope
        // with decodedBody not being set.
        ctx.fireChannelRead(message);
    }

    public void decodeBody(Message2 message) {
        if (CoreUtils.isEmpty(message.body)) {
            // ignore
        } else if (skipDecodeIds.contains(message.command)) {
            // 直接跳过

        } else {
            try {
                // 消息体解压
                byte[] gunzip = GzipUtils.gunzip(message.body);
                message.decodedBody = CoreUtils.decodeUtf8(gunzip);
            } catch (Exception e) {
                LogHelper.error("MsgBodyDecoder", "解压消息体失败: " + message, e);
                connection.dispatchEvent(new DecodeFailure(e, message));
            }
        }
    }
}
