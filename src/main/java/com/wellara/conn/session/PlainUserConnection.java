/*
 * User connection with no handshake or encryption: the login is sent as soon as the channel
 * becomes active, and a successful LoginResultEvent is only logged. Its pipeline adds a body
 * decoder and the inbound duplicate filter after the decoder, and the outbound duplicate filter
 * after the encoder. Both filters share the connection's MsgIdDeduplicator.
 */
package com.wellara.conn.session;

import com.wellara.conn.core.codec.MsgBodyDecodeHandler;
import com.wellara.conn.core.flags.ProtocolVersions;
import com.wellara.conn.core.login.LoginHandler;
import com.wellara.conn.core.login.LoginResultEvent;
import com.wellara.conn.core.session.unique.UniqueInboundHandler;
import com.wellara.conn.core.session.unique.UniqueOutboundHandler;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.LogHelper;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

public class PlainUserConnection extends UserConnection {
    private final LoginHandler loginHandler = new LoginHandler(this);

    PlainUserConnection(UInt32 uid) {
        super(uid, ProtocolVersions.WITHOUT_HANDSHAKE);
        addObserver(loginHandler);
    }

    @Override
    protected void onChannelActive(ChannelHandlerContext ctx) {
        // super stores the context first, unless shut down, so the login write has a channel to
        // use.
        super.onChannelActive(ctx);
        LogHelper.info("UaWithoutHandshake", "1. channel active, start login");
        loginHandler.sendLogin();
    }

    @Override
    protected void onEvent(Object evt) {
        super.onEvent(evt);
        boolean loginOk = evt instanceof LoginResultEvent && ((LoginResultEvent) evt).success;
        if (loginOk) {
            LogHelper.info("UaWithoutHandshake", "2. login success, prepared for business msg. Oh Ye!");
        }
    }

    @Override
    protected void addDecoderHandlers(ChannelPipeline pipeline) {
        super.addDecoderHandlers(pipeline);
        // Body decoding comes before the duplicate filter, so the filter sees decoded messages.
        pipeline.addLast("inke-decode-body", new MsgBodyDecodeHandler(this));
        pipeline.addLast("unique-msg", new UniqueInboundHandler(getDedupFilter()));
    }

    @Override
    protected void addEncoderHandlers(ChannelPipeline pipeline) {
        super.addEncoderHandlers(pipeline);
        pipeline.addLast("reliable-support", new UniqueOutboundHandler(getDedupFilter()));
    }
}
