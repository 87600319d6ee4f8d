/*
 * Adapts the handshake listener's encrypt to the Function interface for MsgEncryptHandler; apply
 * casts its input to byte[], so any other type throws ClassCastException, and returns the
 * listener's result.
 */
package com.wellara.conn.session;

import com.wellara.conn.core.session.handshake.HandshakeListener;

import xin.banana.function.Function;

final class EncryptFunction implements Function {
    private final HandshakeListener handler;

    private EncryptFunction(HandshakeListener handler) {
        this.handler = handler;
    }

    static Function create(HandshakeListener handler) {
        return new EncryptFunction(handler);
    }

    @Override
    public Object apply(Object byteBuf) {
        return handler.encrypt((byte[]) byteBuf);
    }
}
