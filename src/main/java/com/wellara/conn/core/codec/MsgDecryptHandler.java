/*
 * Inbound handler that runs a Message2 body through the injected decryptor, stores the result as
 * UTF-8 text in decodedBody and forwards the message. Empty bodies and the handshake,
 * handshake-ack and plain-notify commands are not decrypted. If the decryptor or UTF-8 decoding
 * throws, the error is logged and a DecryptFailure event is sent to the connection. The message
 * still continues down the pipeline.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Arrays;
import java.util.List;

import xin.banana.base.Codec;

/**
 * @description: 解密消息
 */
public class MsgDecryptHandler extends SimpleChannelInboundHandler {
    public static class DecryptFailure {
        public final Throwable cause;
        public final Message2 message;

        DecryptFailure(Throwable cause, Message2 message) {
            this.cause = cause;
            this.message = message;
        }
    }

    /**
     * Applied to the raw body bytes; its output is treated as UTF-8 text.
     */
    private final Codec<byte[], byte[]> decryptor;
    private final InkeConnection connection;

    private static final List<UInt16> skipDecryptIds = Arrays.asList(HandshakeConfig.CMD_HANDSHAKE_ACK,
                                                                     HandshakeConfig.CMD_HANDSHAKE,
                                                                     HandshakeConfig.CMD_PLAIN_NOTIFY);

    public MsgDecryptHandler(InkeConnection connection, Codec<byte[], byte[]> decryptor) {
        super(Message2.class);
        this.connection = connection;
        this.decryptor = decryptor;
    }

    @Override protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        handleMessage(ctx, (Message2) msg);
    }

    protected void handleMessage(ChannelHandlerContext ctx, Message2 protocol) {
        // 解密body
        decryptBody(protocol);
        // The message is forwarded even after a failed decrypt, with decodedBody unchanged.
        ctx.fireChannelRead(protocol);
    }

    private void decryptBody(Message2 protocol) {
        if (CoreUtils.isEmpty(protocol.body)) {
            // ignore
        } else if (skipDecryptIds.contains(protocol.command)) {
            // 在不需要解密的消息列表中
        } else {
            try {
                byte[] decrypted = decryptor.apply(protocol.body);
                protocol.decodedBody = CoreUtils.decodeUtf8(decrypted);
            } catch (Exception e) {
                LogHelper.error("MsgDecrypt", "decrypt failed", e);
                connection.dispatchEvent(new DecryptFailure(e, protocol));
            }
        }
    }


}
