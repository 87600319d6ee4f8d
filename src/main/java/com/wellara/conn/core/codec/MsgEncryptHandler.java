package com.wellara.conn.core.codec;

import android.text.TextUtils;

import com.wellara.conn.core.InkeConnection;
import com.wellara.conn.core.Message2;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.CoreUtils;
import com.wellara.conn.core.util.LogHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.Arrays;
import java.util.List;

import xin.banana.base.Codec;

/**
 * @description: 当客户端需要发送消息时，对消息进行加密
 */
public class MsgEncryptHandler extends ChannelOutboundHandlerAdapter {

    public static class EncryptFailure {
        public final Throwable cause;
        public final Message2 message;

        EncryptFailure(Throwable cause, Message2 message) {
            this.cause = cause;
            this.message = message;
        }
    }

    private final Codec<byte[], byte[]> encryptor;
    private final InkeConnection connection;

    private static final List<UInt16> skipEncryptIds = Arrays.asList(HandshakeConfig.CMD_HANDSHAKE,
                                                                     HandshakeConfig.CMD_HANDSHAKE_ACK);

    public MsgEncryptHandler(InkeConnection connection, Codec<byte[], byte[]> encryptor) {
        this.connection = connection;
        this.encryptor = encryptor;
    }

    @Override public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Message2) {
            encryptBody((Message2) msg);
        }
        super.write(ctx, msg, promise);
    }

    private void encryptBody(Message2 protocol) {
        if (skipEncryptIds.contains(protocol.command)) {
            // 不加密的消息列表
            return;
        }

        if (CoreUtils.isEmpty(protocol.body)) {
            String decodedBody = protocol.decodedBody;
            if (!TextUtils.isEmpty(decodedBody)) {
                protocol.body = CoreUtils.encodeUtf8(decodedBody);
            }
        }
        if (CoreUtils.isEmpty(protocol.body)) {
            return;
        }

        try {
            protocol.body = encryptor.apply(protocol.body);
        } catch (Exception e) {
            LogHelper.error("MsgEncrypt", "encrypt", e);
            connection.dispatchEvent(new EncryptFailure(e, protocol));
        }
    }


}
