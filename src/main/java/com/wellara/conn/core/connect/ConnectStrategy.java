package com.wellara.conn.core.connect;

import com.wellara.conn.core.InkeConnection;

import io.netty.bootstrap.Bootstrap;

/**
 * How a connection opens its channel: connect reports back to the connection, isConnecting tells
 * whether an attempt is running and cancel stops it.
 */
public interface ConnectStrategy {
    void connect(Bootstrap bootstrap, InkeConnection conn);

    boolean isConnecting();

    void cancel();
}
