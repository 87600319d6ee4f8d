/*
 * Adapts the handshake listener's decrypt to the Function interface for MsgDecryptHandler; apply
 * casts its input to byte[], so any other type throws ClassCastException, and returns the
 * listener's result.
 */
package com.wellara.conn.session;

import com.wellara.conn.core.session.handshake.HandshakeListener;

import xin.banana.function.Function;

final class DecryptFunction implements Function {
    private final HandshakeListener handler;

    private DecryptFunction(HandshakeListener handler) {
        this.handler = handler;
    }

    static Function create(HandshakeListener handler) {
        return new DecryptFunction(handler);
    }

    @Override
    public Object apply(Object byteBuf) {
        return handler.decrypt((byte[]) byteBuf);
    }
}
