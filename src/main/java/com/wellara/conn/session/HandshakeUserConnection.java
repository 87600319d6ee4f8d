/*
 * User connection that completes a handshake before logging in and encrypts traffic in its
 * pipeline. When the channel becomes active the handshake is sent. A successful
 * HandshakeResultEvent triggers the login, and a successful LoginResultEvent only logs that
 * business messages can flow. The handshake listener also backs the encrypt and decrypt functions,
 * and both duplicate-filter handlers share the connection's MsgIdDeduplicator.
 */
package com.wellara.conn.session;

import com.wellara.conn.core.codec.MsgDecryptHandler;
import com.wellara.conn.core.codec.MsgEncryptHandler;
import com.wellara.conn.core.flags.HandshakeConfig;
import com.wellara.conn.core.flags.ProtocolVersions;
import com.wellara.conn.core.session.handshake.HandshakeListener;
import com.wellara.conn.core.session.handshake.HandshakeResultEvent;
import com.wellara.conn.core.login.LoginHandler;
import com.wellara.conn.core.login.LoginResultEvent;
import com.wellara.conn.core.session.unique.UniqueInboundHandler;
import com.wellara.conn.core.session.unique.UniqueOutboundHandler;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.LogHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import xin.banana.function.Function;

public class HandshakeUserConnection extends UserConnection {
    private final LoginHandler loginHandler = new LoginHandler(this);
    private final HandshakeListener handshakeHandler = new HandshakeListener(this, HandshakeConfig.HANDSHAKE);

    /**
     * These addObserver calls run after the UserConnection constructor has added its observers, so
     * the handshake and login handlers join the end of the list.
     */
    HandshakeUserConnection(UInt32 uid) {
        super(uid, ProtocolVersions.WITH_HANDSHAKE);
        addObserver(handshakeHandler);
        addObserver(loginHandler);
    }

    @Override
    protected void onChannelActive(ChannelHandlerContext ctx) {
        // super runs first so that, unless shut down, the channel context is stored and observers
        // are notified before the handshake is written.
        super.onChannelActive(ctx);
        LogHelper.info("UaWithHandshake", "1. channelActive, start handshake");
        handshakeHandler.sendHandshake();
    }

    @Override
    protected void onEvent(Object evt) {
        // Observers, including both handlers, see the event before the next step is chosen here; a
        // failed result takes no action in this method.
        super.onEvent(evt);
        boolean handshakeOk = evt instanceof HandshakeResultEvent && ((HandshakeResultEvent) evt).success;
        if (handshakeOk) {
            LogHelper.info("UaWithHandshake", "2. handshake success, start login");
            loginHandler.sendLogin();
            return;
        }

        boolean loginOk = evt instanceof LoginResultEvent && ((LoginResultEvent) evt).success;
        if (loginOk) {
            LogHelper.info("UaWithHandshake", "3. login success, prepared for business msg. Oh Ye!");
        }
    }

    @Override
    protected void addDecoderHandlers(ChannelPipeline pipeline) {
        super.addDecoderHandlers(pipeline);

        // Inbound order after the decoder is decrypt, then the duplicate filter, so duplicates are
        // checked on decrypted messages.
        Function decrypt = DecryptFunction.create(handshakeHandler);
        pipeline.addLast("inke-decrypt", new MsgDecryptHandler(this, decrypt));

        UniqueInboundHandler inboundHandler = new UniqueInboundHandler(getDedupFilter());
        pipeline.addLast("unique-msg", inboundHandler);
    }

    @Override
    protected void addEncoderHandlers(ChannelPipeline pipeline) {
        super.addEncoderHandlers(pipeline);

        // Both go after the encoder, so writes from the watch handler reach inke-encrypt first,
        // then reliable-support, then the encoder.
        UniqueOutboundHandler outboundHandler = new UniqueOutboundHandler(getDedupFilter());
        pipeline.addLast("reliable-support", outboundHandler);

        Function encrypt = EncryptFunction.create(handshakeHandler);
        pipeline.addLast("inke-encrypt", new MsgEncryptHandler(this, encrypt));
    }
}
